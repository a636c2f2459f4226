package quavotor.songstars.free.mode.explore;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.http.message.BasicNameValuePair;

import quavotor.songstars.free.R;
import quavotor.songstars.free.SettingsActivity;
import quavotor.songstars.free.additionalclass.Song;
import quavotor.songstars.free.additionalclass.SongTextLine;
import quavotor.songstars.free.additionalclass.TabletOrientationActivity;
import quavotor.songstars.free.config.SongsStarsConfig;
import quavotor.songstars.free.helpers.AlertDialogHelper;
import quavotor.songstars.free.helpers.LanguagesAndVulgarismsHelper;
import quavotor.songstars.free.helpers.LoginDataHelper;
import quavotor.songstars.free.helpers.SettingsDataHelper;
import quavotor.songstars.free.net.ServerDownloadFileToTempAsyncTask;
import quavotor.songstars.free.net.ServerGetAsyncTask;
import quavotor.songstars.free.net.ServerPostAsyncTask2;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

public class ExploreModeActivity extends TabletOrientationActivity
{

	private TextView exploreModeCenterLineTextView;
	private TextView exploreModeBottomLineTextView;
	private ImageView exploreModePlayBtnImageView;

	private MediaPlayer mediaPlayer;

	private Song song = null;

	private DownloadLyricsTask mDownloadLyricsTask = null;
	private DownloadSongTask mDownloadSongTask = null;
	private SongListenedTask mSongListenedTask = null;
	private String lyrics = null;

	/**
	 * Index of the shown line in songTextLineArrayList; -1 before the first line.
	 */
	private int currentLineIndex = -1;
	private ArrayList<SongTextLine> songTextLineArrayList;

	/**
	 * Index of the shown line in translationLineArrayList; -1 before the first line.
	 */
	private int currentTranslationLineIndex = -1;
	/**
	 * Null when the song has no translation in translationLanguage.
	 */
	private ArrayList<SongTextLine> translationLineArrayList;
	/**
	 * The language translationLineArrayList was parsed for; compared with SongsStarsConfig.language
	 * on every resume.
	 */
	private String translationLanguage = null;

	private boolean playerIsPrepared = false;
	/**
	 * Set once the player has been moved to the song's audio start, before the first start.
	 */
	private boolean songStarted = false;
	private Timer songTimer = null;
	/**
	 * Set when the song timer is cancelled, so queued ticks are ignored.
	 */
	private boolean stopSongCountDownTimer = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explore_mode);

		exploreModeCenterLineTextView = (TextView) findViewById(R.id.exploreModeCenterLineTextView);
		exploreModeBottomLineTextView = (TextView) findViewById(R.id.exploreModeBottomLineTextView);
		exploreModePlayBtnImageView = (ImageView) findViewById(R.id.exploreModePlayBtnImageView);

		// setSongInMediaPlayer uses this player, so it must exist before a song download result
		// arrives.
		mediaPlayer = new MediaPlayer();

		if (getIntent().getExtras() != null)
		{
			song = (Song) getIntent().getExtras().getParcelable("selectedSong");
		}

		if (song == null)
		{
			AlertDialogHelper.displayAlertDialog(getString(R.string.activity_explore_mode_failed_to_load_song_data), ExploreModeActivity.this);
		}
		else
		{
			downloadLyrics();
			downloadSong();
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		findViewById(R.id.exploreModeSettingsBtnImageView).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				playClick();
				if (exploreModePlayBtnImageView.getTag().toString().contains("pause"))
				{
					pausePlayingSong();
				}
				Intent intent = new Intent(ExploreModeActivity.this, SettingsActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.exploreModeNextSongBtnImageView).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				playClick();
				playNextSong();
			}
		});

		exploreModePlayBtnImageView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				playClick();
				if (exploreModePlayBtnImageView.getTag().toString().contains("pause"))
				{
					pausePlayingSong();
				}
				else
				{
					startPlayingSong();
				}
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Runs after onCreate and again on return from SettingsActivity, where the translation
		// may have changed. The translation is parsed again only when the language differs.
		if (SongsStarsConfig.language == null)
		{
			SongsStarsConfig.language = SettingsDataHelper.loadTranslation(this);
		}
		if ((song != null) && !SongsStarsConfig.language.equals(translationLanguage))
		{
			parseTranslation();
		}
	}

	@Override
	protected void onPause()
	{
		if (mediaPlayer != null)
		{
			try
			{
				if (mediaPlayer.isPlaying())
				{
					pausePlayingSong();
				}
			}
			catch (IllegalStateException e)
			{
				Log.w("onPause mediaPlayer", "mediaPlayer - internal player engine has not been initialized or has been released.");
			}
		}
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		stopSongCountDownTimer = true;
		if (songTimer != null)
		{
			songTimer.cancel();
		}
		if (mediaPlayer != null)
		{
			mediaPlayer.release();
		}
	}

	private void downloadLyrics()
	{
		if (mDownloadLyricsTask == null)
		{
			mDownloadLyricsTask = new DownloadLyricsTask(song.getTextFile(), this, getString(R.string.loading_ellipsis), false);
			mDownloadLyricsTask.execute();
		}
	}

	private void downloadSong()
	{
		if (mDownloadSongTask == null)
		{
			mDownloadSongTask = new DownloadSongTask(song.getFile(), this, getString(R.string.loading_ellipsis), false, "explore_mode_song", "mp3");
			mDownloadSongTask.execute();
		}
	}

	private void parseLyrics()
	{
		songTextLineArrayList = parseTimedText(lyrics);
		currentLineIndex = -1;
	}

	private void parseTranslation()
	{
		translationLanguage = SongsStarsConfig.language;
		translationLineArrayList = null;
		currentTranslationLineIndex = -1;
		exploreModeBottomLineTextView.setText("");
		String translationText = null;
		if ((song.getTranslate() != null) && song.getTranslate().has(translationLanguage))
		{
			translationText = song.getTranslate().optString(translationLanguage, null);
		}
		if (translationText == null)
		{
			exploreModeBottomLineTextView.setText(getString(R.string.activity_explore_mode_no_translation_on_server));
		}
		else
		{
			translationLineArrayList = parseTimedText(translationText);
			// A paused song shows the new translation at once; a playing one on its next tick.
			if (playerIsPrepared && songStarted)
			{
				showTranslationLine(mediaPlayer.getCurrentPosition());
			}
		}
	}

	/**
	 * Parses "[mm:ss.xx]text" lines into SongTextLines, with bad words starred. Used for the lyrics
	 * and for the translation.
	 */
	private ArrayList<SongTextLine> parseTimedText(String text)
	{
		HashSet<String> vulgarismsHashSet = LanguagesAndVulgarismsHelper.loadVulgarisms(ExploreModeActivity.this);
		ArrayList<SongTextLine> lineArrayList = new ArrayList<SongTextLine>();
		String[] splittedString1 = text.split("\\[");
		for (String string : splittedString1)
		{
			// Only chunks carrying a full "[mm:ss.xx]" tag are kept.
			if ((string.contains(":")) && (string.contains(".")) && (string.contains("]")))
			{
				String[] tempSplittedString1 = string.split("\\]");
				String lineText = tempSplittedString1[1];
				String[] tempSplittedString2 = tempSplittedString1[0].replace('.', ':').split(":");
				// For "01:23.45" this is 60000 + 23000 + 450 = 83450 ms.
				int lineTime = (Integer.parseInt(tempSplittedString2[0]) * 60 * 1000) + (Integer.parseInt(tempSplittedString2[1]) * 1000) + (Integer.parseInt(tempSplittedString2[2]) * 10);

				if (lineArrayList.size() > 0)
				{
					// A line ends where the next one starts.
					lineArrayList.get(lineArrayList.size() - 1).setNextLineTime(lineTime);
				}

				for (String vulgarism : vulgarismsHashSet)
				{
					if (lineText.contains(vulgarism))
					{
						// Stars of equal length keep the line length unchanged.
						char[] stars = new char[vulgarism.length()];
						Arrays.fill(stars, '*');
						String replacement = new String(stars);
						lineText = lineText.replace(vulgarism, replacement);
					}
				}
				lineArrayList.add(new SongTextLine(lineTime, lineText.replaceAll("\\r\\n|\\r|\\n", "")));
			}
		}
		return lineArrayList;
	}

	/**
	 * Index of the line whose time range holds the position: lineTime <= position < nextLineTime,
	 * or the last line (nextLineTime negative) once reached. -1 when there is none.
	 */
	private int findLineIndex(ArrayList<SongTextLine> lineArrayList, int currentPosition)
	{
		for (int i = 0; i < lineArrayList.size(); i++)
		{
			SongTextLine tempSTL = lineArrayList.get(i);
			if ((tempSTL.getLineTime() <= currentPosition) && ((tempSTL.getNextLineTime() < 0) || (tempSTL.getNextLineTime() > currentPosition)))
			{
				return i;
			}
		}
		return -1;
	}

	private void showLyricsLine(int currentPosition)
	{
		if (songTextLineArrayList != null)
		{
			int index = findLineIndex(songTextLineArrayList, currentPosition);
			// Only a change of line updates the display.
			if (index != currentLineIndex)
			{
				currentLineIndex = index;
				exploreModeCenterLineTextView.setText((index >= 0) ? songTextLineArrayList.get(index).getLineText() : "");
			}
		}
	}

	private void showTranslationLine(int currentPosition)
	{
		if (translationLineArrayList != null)
		{
			int index = findLineIndex(translationLineArrayList, currentPosition);
			if (index != currentTranslationLineIndex)
			{
				currentTranslationLineIndex = index;
				exploreModeBottomLineTextView.setText((index >= 0) ? translationLineArrayList.get(index).getLineText() : "");
			}
		}
	}

	private void setSongInMediaPlayer(String path)
	{
		final ProgressDialog tempProgressDialog = ProgressDialog.show(ExploreModeActivity.this, "", getString(R.string.activity_explore_mode_preparing_song_ellipsis), true);
		mediaPlayer.setOnPreparedListener(new OnPreparedListener()
		{
			public void onPrepared(MediaPlayer mp)
			{
				playerIsPrepared = true;
				tempProgressDialog.dismiss();
				// Starts only when both downloads have finished and cleared their tasks.
				if ((mDownloadLyricsTask == null) && (mDownloadSongTask == null))
				{
					startPlayingSong();
				}
			}
		});
		mediaPlayer.setOnCompletionListener(new OnCompletionListener()
		{
			public void onCompletion(MediaPlayer mp)
			{
				playNextSong();
			}
		});
		mediaPlayer.setOnErrorListener(new OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				tempProgressDialog.dismiss();
				playerIsPrepared = false;
				AlertDialogHelper.displayAlertDialog(ExploreModeActivity.this.getString(R.string.activity_explore_mode_preparing_song_failed), ExploreModeActivity.this);
				// Handled here, so the completion listener is not called and the screen stays with
				// the alert.
				return true;
			}
		});
		try
		{
			FileInputStream fileInputStream = new FileInputStream(path);
			mediaPlayer.setDataSource(fileInputStream.getFD());
			fileInputStream.close();
			mediaPlayer.setVolume(1.0f, 1.0f);
			mediaPlayer.prepareAsync();
		}
		catch (IOException | RuntimeException e)
		{
			e.printStackTrace();
			tempProgressDialog.dismiss();
			playerIsPrepared = false;
			AlertDialogHelper.displayAlertDialog(getString(R.string.activity_explore_mode_preparing_song_failed), ExploreModeActivity.this);
		}
	}

	private void startPlayingSong()
	{
		// Nothing starts until the player is prepared and lyrics are set. Each download result and
		// onPrepared may call this, and only the last of them starts playback.
		if (playerIsPrepared && (lyrics != null))
		{
			exploreModePlayBtnImageView.setImageResource(R.drawable.pause_btn);
			exploreModePlayBtnImageView.setTag("pause");

			if (!songStarted)
			{
				mediaPlayer.seekTo(song.getAudioStartOn());
				songStarted = true;
			}
			mediaPlayer.start();
			// A cancelled Timer cannot be scheduled again, so each start makes a new one.
			songTimer = new Timer();
			stopSongCountDownTimer = false;
			songTimer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// Runnables already queued can still run after the timer is cancelled;
							// this flag makes them do nothing.
							if ((mediaPlayer != null) && (!stopSongCountDownTimer))
							{
								try
								{
									int currentPosition = mediaPlayer.getCurrentPosition();
									showLyricsLine(currentPosition);
									showTranslationLine(currentPosition);
								}
								catch (IllegalStateException e)
								{
									e.printStackTrace();
								}
							}
						}
					});
				}
			}, 0l, 50l);
		}
	}

	private void pausePlayingSong()
	{
		if (songTimer != null)
		{
			songTimer.cancel();
			stopSongCountDownTimer = true;
		}
		if (playerIsPrepared && (lyrics != null))
		{
			mediaPlayer.pause();
		}
		exploreModePlayBtnImageView.setImageResource(R.drawable.play_btn);
		exploreModePlayBtnImageView.setTag("play");
	}

	/**
	 * Reports the song as listened and returns to the song list, which then starts the next song.
	 */
	private void playNextSong()
	{
		if (song != null)
		{
			reportSongListened();
			Intent intent = new Intent();
			intent.putExtra("nextSong", true);
			intent.putExtra("lastSongId", song.getId());
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	private void reportSongListened()
	{
		// Only registered users are counted; guests have a negative id.
		int userId = LoginDataHelper.loadUserId(this);
		if ((mSongListenedTask == null) && (userId >= 0))
		{
			mSongListenedTask = new SongListenedTask("https://karaoke.example/api/songs/listened", this, null, false);
			mSongListenedTask.execute(new BasicNameValuePair("user_id", String.valueOf(userId)), new BasicNameValuePair("song_id", String.valueOf(song.getId())));
		}
	}

	private class DownloadLyricsTask extends ServerGetAsyncTask<Void>
	{

		public DownloadLyricsTask(final String url, final Context context, final String progressDialogText, final boolean progressDialogCancelable)
		{
			super(url, context, progressDialogText, progressDialogCancelable);
		}

		@Override
		protected void processResults(final String result)
		{
			// On failure lyrics stays null, so the song never starts playing.
			if (result != null)
			{
				lyrics = result;

				parseLyrics();
			}
			else
			{
				AlertDialogHelper.displayAlertDialog(ExploreModeActivity.this.getString(R.string.activity_explore_mode_failed_to_download_lyrics), ExploreModeActivity.this);
			}
			if (mDownloadSongTask == null)
			{
				startPlayingSong();
			}
			mDownloadLyricsTask = null;
		}

		@Override
		protected void processOnCancelled()
		{
			mDownloadLyricsTask = null;
		}
	}

	private class DownloadSongTask extends ServerDownloadFileToTempAsyncTask
	{

		public DownloadSongTask(final String url, final Context context, final String progressDialogText, final boolean progressDialogCancelable, final String filename, final String extension)
		{
			super(url, context, progressDialogText, progressDialogCancelable, filename, extension);
		}

		@Override
		protected void processResults(final String filePath)
		{
			if (filePath != null)
			{
				setSongInMediaPlayer(filePath);
			}
			else
			{
				AlertDialogHelper.displayAlertDialog(ExploreModeActivity.this.getString(R.string.activity_explore_mode_failed_to_download_song), ExploreModeActivity.this);
			}
			if (mDownloadLyricsTask == null)
			{
				startPlayingSong();
			}
			mDownloadSongTask = null;
		}

		@Override
		protected void processOnCancelled()
		{
			mDownloadSongTask = null;
		}
	}

	/**
	 * Tells the server a song was heard. The reply ({"status":0}) is not used.
	 */
	private class SongListenedTask extends ServerPostAsyncTask2<Void>
	{

		public SongListenedTask(final String url, final Context context, final String progressDialogText, final boolean progressDialogCancelable)
		{
			super(url, context, progressDialogText, progressDialogCancelable);
		}

		@Override
		protected void processResults(final String result)
		{
			mSongListenedTask = null;
		}

		@Override
		protected void processOnCancelled()
		{
			mSongListenedTask = null;
		}
	}

}
