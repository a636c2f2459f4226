/*
 * Picks a fixed orientation before the activity is created: screens in a size class below large
 * are always held in portrait, while large and bigger screens keep whichever orientation the
 * display's current width and height show, with a square display held in portrait. Subclasses call
 * playClick from their click listeners; the click player made in onCreate is released in
 * onDestroy.
 */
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
		// The size bits of screenLayout are ordered, so anything below LARGE, such as SMALL or
		// NORMAL, falls into this portrait branch.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// MediaPlayer.create returns null when the sound cannot be prepared, which is why
		// playClick and onDestroy both check for null.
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
	 * Returns Configuration.ORIENTATION_PORTRAIT, ORIENTATION_LANDSCAPE or, for a square display,
	 * ORIENTATION_SQUARE.
	 */
	public int getScreenOrientation()
	{
		Display display = getWindowManager().getDefaultDisplay();
		if (display.getWidth() == display.getHeight())
		{
			return Configuration.ORIENTATION_SQUARE;
		}
		return (display.getWidth() < display.getHeight()) ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
	}
}
