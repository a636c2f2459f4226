package quavotor.songstars.free.additionalclass;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Display;

import quavotor.songstars.free.R;
import quavotor.songstars.free.helpers.SettingsDataHelper;

/**
 * Base of most screens: locks the orientation like ChallengeModeActivity does and plays the click
 * sound when sound effects are on.
 */
public class TabletOrientationActivity extends Activity
{
	private MediaPlayer buttonSound;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Screens below large are locked to portrait. Large ones keep the orientation they start
		// in, with a square display taken as portrait.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else if (getScreenOrientation() == 2)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		buttonSound = MediaPlayer.create(this, R.raw.klik2);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (buttonSound != null)
		{
			buttonSound.release();
		}
	}

	protected void playClick()
	{
		if (SettingsDataHelper.loadSoundEffects(this) && (buttonSound != null))
		{
			buttonSound.start();
		}
	}

	/**
	 * Returns 1 for portrait, 2 for landscape and 3 for a square display.
	 */
	public int getScreenOrientation()
	{
		Display getOrient = getWindowManager().getDefaultDisplay();
		if (getOrient.getWidth() == getOrient.getHeight())
		{
			return 3;
		}
		return (getOrient.getWidth() < getOrient.getHeight()) ? 1 : 2;
	}
}
