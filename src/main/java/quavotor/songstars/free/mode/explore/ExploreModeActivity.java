/*
 * Plays a downloaded song while showing its timed lyric line in the centre view and the line of
 * the chosen translation below it. onCreate starts two downloads, lyrics and audio, and playback
 * begins only once the lyrics are parsed and the player is prepared; the download that finishes
 * last and the player's prepared callback each try to start it. While playing, a 50 ms timer reads
 * the player position on the UI thread and passes it to showLine for both line lists. Finishing
 * the song or pressing next reports it as listened and hands the song id back to the caller.
 */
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
import java.util.Timer;
import java.util.TimerTask;

public class ExploreModeActivity extends TabletOrientationActivity
{

	private TextView exploreModeCenterLineTextView;
	private TextView exploreModeBottomLineTextView;
	private ImageView exploreModePlayBtnImageView;

	private MediaPlayer mediaPlayer;

	private Song song = null;

	/**
	 * Each task field is non-null only while its request is pending; both being null tells
	 * onPrepared and the download results that the other download has finished.
	 */
	private DownloadLyricsTask mDownloadLyricsTask = null;
	private DownloadSongTask mDownloadSongTask = null;
	private SongListenedTask mSongListenedTask = null;
	/**
	 * Raw lyrics text, null until the download succeeds; startPlayingSong and pausePlayingSong do
	 * nothing to the player while it is null.
	 */
	private String lyrics = null;

	private ArrayList<SongTextLine> songTextLineArrayList;

	/**
	 * Null when the song has no translation in translationLanguage.
	 */
	private ArrayList<SongTextLine> translationLineArrayList;
	/**
	 * The language translationLineArrayList was parsed for; compared with SongsStarsConfig.language
	 * on every resume.
	 */
	private String translationLanguage = null;

	/**
	 * True from onPrepared until an error; startPlayingSong refuses to start before it.
	 */
	private boolean playerIsPrepared = false;
	/**
	 * Set once the player has been moved to the song's audio start, before the first start.
	 */
	private boolean songStarted = false;
	private Timer songTimer = null;
	/**
	 * Checked inside each tick's UI runnable, because a tick already posted with runOnUiThread
	 * still runs after the Timer is cancelled.
	 */
	private boolean stopSongCountDownTimer = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The hardware volume keys then change the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explore_mode);

		exploreModeCenterLineTextView = (TextView) findViewById(R.id.exploreModeCenterLineTextView);
		exploreModeBottomLineTextView = (TextView) findViewById(R.id.exploreModeBottomLineTextView);
		exploreModePlayBtnImageView = (ImageView) findViewById(R.id.exploreModePlayBtnImageView);

		mediaPlayer = new MediaPlayer();

		if (getIntent().getExtras() != null)
		{
			song = getIntent().getExtras().getParcelable("selectedSong");
		}

		// Without a song no download starts, so lyrics stays null and the play button never starts
		// anything.
		if (song == null)
		{
			AlertDialogHelper.displayAlertDialog(getString(R.string.activity_explore_mode_failed_to_load_song_data), ExploreModeActivity.this);
		}
		else
		{
			downloadLyrics();
			downloadSong();
		}

		// The screen stays on and the keyguard is dismissed so the lyrics stay visible while the
		// song plays.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		findViewById(R.id.exploreModeSettingsBtnImageView).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				playClick();
				// The tag is "pause" only while a song plays, as set by startPlayingSong, so
				// playback stops before settings open; onResume then applies any translation
				// change.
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
		// may have changed. The logged-in player's saved translation is read each time; it is
		// parsed again only when the language differs.
		SongsStarsConfig.language = SettingsDataHelper.loadTranslation(this);
		// translationLanguage starts null, so with a stored language the first resume after the
		// song arrives always parses the translation.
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
				// isPlaying throws IllegalStateException in some player states; catching it lets
				// onPause always reach super.onPause.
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
		// Set before the player is released, so a tick already queued on the UI thread skips
		// getCurrentPosition.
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
		// The bad-word set is read again on each parse, so it matches the currently stored
		// language.
		songTextLineArrayList = SongTextLine.parseLines(lyrics, LanguagesAndVulgarismsHelper.loadVulgarisms(this));
	}

	private void parseTranslation()
	{
		translationLanguage = SongsStarsConfig.language;
		translationLineArrayList = null;
		exploreModeBottomLineTextView.setText("");
		// optString with a null fallback turns both a missing translation object and a missing
		// language key into the message below.
		String translationText = (song.getTranslate() == null) ? null : song.getTranslate().optString(translationLanguage, null);
		if (translationText == null)
		{
			exploreModeBottomLineTextView.setText(getString(R.string.activity_explore_mode_no_translation_on_server));
		}
		else
		{
			translationLineArrayList = SongTextLine.parseLines(translationText, LanguagesAndVulgarismsHelper.loadVulgarisms(this));
			// A paused song shows the new translation at once; a playing one on its next tick.
			if (playerIsPrepared && songStarted)
			{
				showLine(translationLineArrayList, exploreModeBottomLineTextView, mediaPlayer.getCurrentPosition());
			}
		}
	}

	/**
	 * Shows the line whose time range holds the position: lineTime <= position < nextLineTime, or
	 * the last line (nextLineTime negative) once reached; nothing before the first line.
	 */
	private void showLine(ArrayList<SongTextLine> lineArrayList, TextView textView, int currentPosition)
	{
		if (lineArrayList != null)
		{
			String lineText = "";
			// Takes the first line whose range holds the position; for lines at 0, 12340 and 15000
			// ms, position 13000 falls in the second, because 12340 <= 13000 < 15000.
			for (SongTextLine tempSTL : lineArrayList)
			{
				if (tempSTL.holds(currentPosition))
				{
					lineText = tempSTL.getLineText();
					break;
				}
			}
			// Only a change of line updates the display.
			if (!lineText.contentEquals(textView.getText()))
			{
				textView.setText(lineText);
			}
		}
	}

	private void setSongInMediaPlayer(String path)
	{
		// The dialog cannot be cancelled and is dismissed in onPrepared, onError or the catch
		// below.
		final ProgressDialog tempProgressDialog = ProgressDialog.show(ExploreModeActivity.this, "", getString(R.string.activity_explore_mode_preparing_song_ellipsis), true);
		mediaPlayer.setOnPreparedListener(new OnPreparedListener()
		{
			public void onPrepared(MediaPlayer mp)
			{
				playerIsPrepared = true;
				tempProgressDialog.dismiss();
				// Only when the lyrics download has also finished; otherwise its processResults
				// calls startPlayingSong, which then finds the player prepared.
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
				// A finished song moves on exactly as the next button does.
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
			// The player keeps its own reference to the descriptor, so the stream can be closed
			// right after setDataSource.
			mediaPlayer.setDataSource(fileInputStream.getFD());
			fileInputStream.close();
			mediaPlayer.setVolume(1.0f, 1.0f);
			// Prepares in the background; onPrepared or onError later runs on the main thread.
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
		// Called from the play button, onPrepared and both download results; it only plays once
		// all its preconditions hold.
		if (playerIsPrepared && (lyrics != null))
		{
			exploreModePlayBtnImageView.setImageResource(R.drawable.pause_btn);
			exploreModePlayBtnImageView.setTag("pause");

			if (!songStarted)
			{
				// The first start jumps to the song's audio start in ms, so a value of 5000 skips
				// the first five seconds; later starts resume from the paused position.
				mediaPlayer.seekTo(song.getAudioStartOn());
				songStarted = true;
			}
			mediaPlayer.start();
			// A cancelled Timer cannot be scheduled again, so each start makes a new one.
			songTimer = new Timer();
			stopSongCountDownTimer = false;
			// First tick at once, then one every 50 ms until pausePlayingSong or onDestroy cancels
			// the Timer.
			songTimer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					// Timer ticks run on a background thread, while the player position and the
					// text views are used on the UI thread.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if ((mediaPlayer != null) && (!stopSongCountDownTimer))
							{
								try
								{
									int currentPosition = mediaPlayer.getCurrentPosition();
									showLine(songTextLineArrayList, exploreModeCenterLineTextView, currentPosition);
									showLine(translationLineArrayList, exploreModeBottomLineTextView, currentPosition);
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
		// The same condition as startPlayingSong, so pause is never sent to a player that could
		// not have been started.
		if (playerIsPrepared && (lyrics != null))
		{
			mediaPlayer.pause();
		}
		// The button shows play even when nothing was playing, which keeps the tag check in the
		// listeners consistent.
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
			// The caller reads nextSong and lastSongId to pick the song after this one; with no
			// song the screen just closes with no result.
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
			// A null song task means the audio download already finished; startPlayingSong still
			// waits for onPrepared, which starts playback itself since both tasks are then null.
			if (mDownloadSongTask == null)
			{
				startPlayingSong();
			}
			// Cleared after startPlayingSong, so onPrepared never sees both tasks finished before
			// the lyrics are in.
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
				// Preparation is asynchronous, so the startPlayingSong call below returns without
				// playing and onPrepared starts the song instead.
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
			// Cleared on any reply, so a later song can be reported again.
			mSongListenedTask = null;
		}

		@Override
		protected void processOnCancelled()
		{
			mSongListenedTask = null;
		}
	}

}
