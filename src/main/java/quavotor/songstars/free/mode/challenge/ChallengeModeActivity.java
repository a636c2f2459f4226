/*
 * Runs a timed lyrics quiz over a list of songs passed in the starting intent. For each song in
 * turn it downloads the lyrics and the audio, plays up to a configured number of seconds, and
 * shows the current lyric line; when a line holds a question's timestamp, it hides a word and
 * offers answer buttons. The two download tasks lead into startPlayingSong, whose 50 ms timer
 * drives showLyrics; that method picks the line, asks showQuestion and makeAnswersButtonsClickable
 * for a question, and starts a five-second answer countdown when a new line arrives while a
 * question is still unanswered. The answer listener scores the click and resumes play,
 * playNextSong advances through the list, and after the last song showResultView opens the summary
 * screen. The task fields being null means the downloads are finished, and a non-null
 * answerCountDownTimer means the game is waiting for an answer, which blocks the play, pause and
 * next buttons.
 */
package quavotor.songstars.free.mode.challenge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quavotor.songstars.free.R;
import quavotor.songstars.free.SettingsActivity;
import quavotor.songstars.free.additionalclass.ChallengeModeQuestion;
import quavotor.songstars.free.additionalclass.Song;
import quavotor.songstars.free.additionalclass.SongTextLine;
import quavotor.songstars.free.additionalclass.StickerSpan;
import quavotor.songstars.free.helpers.AlertDialogHelper;
import quavotor.songstars.free.helpers.InternetConnectionHelper;
import quavotor.songstars.free.helpers.LanguagesAndVulgarismsHelper;
import quavotor.songstars.free.helpers.LoginDataHelper;
import quavotor.songstars.free.helpers.SettingsDataHelper;
import quavotor.songstars.free.net.ServerDownloadFileToTempAsyncTask;
import quavotor.songstars.free.net.ServerGetAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ChallengeModeActivity extends Activity
{

	private TextView challengeModeTextLineTextView;
	private Animation animFadein;

	private Button challengeModeAnswerButton1;
	private Button challengeModeAnswerButton2;
	private Button challengeModeAnswerButton3;
	private Button challengeModeAnswerButton4;
	private Button challengeModeAnswerButton5;
	private Button challengeModeAnswerButton6;

	private ImageView challengeModePauseImageView;
	private ImageView challengeModeGoodAnswerImageView;
	private ImageView challengeModeBadAnswerImageView;
	private ImageView challengeModePlayBtnImageView;

	private FrameLayout challengeModeTextLineFrameLayout;

	private LinearLayout challengeModeAnswerButtonsLinearLayout;
	private LinearLayout challengeModeSongProgressBarsLinearLayout;
	private RelativeLayout challengeAnswersRelativeLayout;

	private MediaPlayer mediaPlayer;
	/**
	 * Song length limit in seconds, read from settings; it is multiplied by 1000 wherever it is
	 * compared with player positions or progress bar values.
	 */
	private int maxSongLength;

	/**
	 * Request code for the summary screen, matched in onActivityResult.
	 */
	private int SUMMARY_ACTIVITY = 123;

	private ArrayList<Song> songsArray;

	/**
	 * Index into songsArray of the song being played; the song's id also picks its progress bar.
	 */
	private int currentSongIndex = 0;

	/**
	 * Each task field is non-null while that download runs, and each task's processResults or
	 * processOnCancelled sets it back to null, so both being null means both downloads are done.
	 */
	private DownloadLyricsTask mDownloadLyricsTask = null;
	private DownloadSongTask mDownloadSongTask = null;
	/**
	 * Stays null until the lyrics download succeeds; together with playerIsPrepared it gates
	 * starting and pausing the player.
	 */
	private String lyrics = null;
	private String songPath = null;
	/**
	 * -1 before the first lyric line of the current song has been reached.
	 */
	private int currentLineIndex = -1;
	private ArrayList<SongTextLine> songTextLineArrayList;
	/**
	 * Set only by onPrepared; cleared on errors and for each new song.
	 */
	private boolean playerIsPrepared = false;
	private Timer songTimer = null;
	/**
	 * Set whenever the song timer is cancelled, so a tick already posted to the UI thread does
	 * nothing.
	 */
	private boolean stopSongCountDownTimer = false;

	/**
	 * Index of the last question shown for the current song, -1 before any.
	 */
	private int currentQuestionIndex = -1;

	/**
	 * Texts of the clicked answer buttons, joined with "||" and passed to the summary screen.
	 */
	private String goodAnswers = "";
	private String badAnswers = "";

	private Random rand = new Random();

	private int points = 0;
	private int answeredCorrectly = 0;
	private int answeredWrong = 0;

	/**
	 * True from the moment a line with a question is shown until an answer button is clicked or
	 * the countdown ends.
	 */
	private boolean questionToAnswer = false;

	/**
	 * Non-null while the game is waiting for an answer; the play, pause, next and settings
	 * handlers check it.
	 */
	private CountDownTimer answerCountDownTimer = null;

	private MediaPlayer buttonSound;
	private MediaPlayer goodButtonSound;
	private MediaPlayer badButtonSound;

	private TextView challengeModeTimeForAnAnswerTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		// Screens smaller than large are locked to portrait; large and bigger ones are locked to
		// whatever orientation they have at creation.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)
		{
			if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			else
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		// These sound players are created once here and released in onDestroy.
		buttonSound = MediaPlayer.create(ChallengeModeActivity.this, R.raw.klik2);
		goodButtonSound = MediaPlayer.create(ChallengeModeActivity.this, R.raw.brawa_oklaski);
		badButtonSound = MediaPlayer.create(ChallengeModeActivity.this, R.raw.negatywny_dzwiek);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_challenge_mode);

		if (getIntent().getExtras() != null)
		{
			// The caller passes the songs as "selectedSong0" up to "selectedSong" plus count minus
			// one, with the count under "songArrayLength"; a missing count reads as 0 and gives an
			// empty list.
			final int selectedSongsArrayLength = getIntent().getExtras().getInt("songArrayLength");

			songsArray = new ArrayList<Song>();
			for (int i = 0; i < selectedSongsArrayLength; i++)
			{
				songsArray.add(getIntent().getExtras().getParcelable("selectedSong" + i));
			}
		}

		// With no extras the list stays null; both failure branches only show an alert, and the
		// views are still set up below.
		if (songsArray == null)
		{
			AlertDialogHelper.displayAlertDialog(getString(R.string.activity_challenge_mode_failed_to_load_song_data), ChallengeModeActivity.this);
		}
		else
		{
			if (songsArray.size() <= 0)
			{
				AlertDialogHelper.displayAlertDialog(getString(R.string.activity_challenge_mode_failed_to_load_song_data), ChallengeModeActivity.this);
			}
			else
			{
				// maxSongLength must be loaded before addProgressBars, which uses it for each
				// bar's maximum.
				maxSongLength = SettingsDataHelper.loadSongLength(this);
				challengeModeSongProgressBarsLinearLayout = (LinearLayout) findViewById(R.id.challengeModeSongProgressBarsLinearLayout);
				addProgressBars();

				loadAnimations();

				downloadLyrics();
				downloadSong();
			}
		}

		// setSongInMediaPlayer, reached from the song task's results, sets the data source on this
		// player.
		mediaPlayer = new MediaPlayer();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		challengeModeTextLineTextView = (TextView) findViewById(R.id.challengeModeTextLineTextView);

		challengeModeTextLineFrameLayout = (FrameLayout) findViewById(R.id.challengeModeTextLineFrameLayout);
		challengeAnswersRelativeLayout = (RelativeLayout) findViewById(R.id.challengeAnswersRelativeLayout);

		findViewById(R.id.challengeModeSettingsBtnImageView).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				playClick();
				// The tag is "pause" while a song is playing; the song is paused only when no
				// answer countdown runs, and a pending question's buttons are hidden so it cannot
				// be answered while paused.
				if (challengeModePlayBtnImageView.getTag().toString().contains("pause") && answerCountDownTimer == null)
				{
					pausePlayingSong();
					if (isQuestionToAnswer())
					{
						hideAnswersButtonsAndTextLine();
					}
				}
				Intent intent = new Intent(ChallengeModeActivity.this, SettingsActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.challengeModeNextBtnImageView).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				playClick();
				// Skipping is ignored while the game waits for an answer.
				if (answerCountDownTimer == null)
				{
					playNextSong();
				}
			}
		});

		challengeModePlayBtnImageView = (ImageView) findViewById(R.id.challengeModePlayBtnImageView);

		challengeModePlayBtnImageView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				playClick();
				// The tag shows the current state: "pause" while playing, "play" otherwise; both
				// branches do nothing during an answer countdown.
				if (challengeModePlayBtnImageView.getTag().toString().contains("pause"))
				{
					if (answerCountDownTimer == null)
					{
						pausePlayingSong();
						if (isQuestionToAnswer())
						{
							hideAnswersButtonsAndTextLine();
						}
					}
				}
				else
				{
					if (answerCountDownTimer == null)
					{
						// A question left unanswered at pause has its buttons rebuilt before play
						// resumes.
						if (isQuestionToAnswer())
						{
							showAnswersButtonsAndTextLine();
						}
						startPlayingSong();
					}
				}
			}
		});

		challengeModeAnswerButtonsLinearLayout = (LinearLayout) findViewById(R.id.challengeModeAnswerButtonsLinearLayout);
		challengeModeBadAnswerImageView = (ImageView) findViewById(R.id.challengeModeBadAnswerImageView);
		challengeModeGoodAnswerImageView = (ImageView) findViewById(R.id.challengeModeGoodAnswerImageView);
		challengeModePauseImageView = (ImageView) findViewById(R.id.challengeModePauseImageView);

		challengeModeAnswerButton1 = (Button) findViewById(R.id.challengeModeAnswerButton1);
		challengeModeAnswerButton2 = (Button) findViewById(R.id.challengeModeAnswerButton2);
		challengeModeAnswerButton3 = (Button) findViewById(R.id.challengeModeAnswerButton3);
		challengeModeAnswerButton4 = (Button) findViewById(R.id.challengeModeAnswerButton4);
		challengeModeAnswerButton5 = (Button) findViewById(R.id.challengeModeAnswerButton5);
		challengeModeAnswerButton6 = (Button) findViewById(R.id.challengeModeAnswerButton6);

		challengeModeTimeForAnAnswerTextView = (TextView) findViewById(R.id.challengeModeTimeForAnAnswerTextView);

		// Each answer button's tag holds the question's points on the correct button and 0 on the
		// others, as set in makeAnswersButtonsClickable.
		OnClickListener answerClickListener = new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// Cleared first, so the next line change in showLyrics does not pause again for
				// this question.
				setQuestionToAnswer(false);

				// All six buttons are disabled so that only the first click counts for this
				// question.
				challengeModeAnswerButton1.setClickable(false);
				challengeModeAnswerButton2.setClickable(false);
				challengeModeAnswerButton3.setClickable(false);
				challengeModeAnswerButton4.setClickable(false);
				challengeModeAnswerButton5.setClickable(false);
				challengeModeAnswerButton6.setClickable(false);
				// Example: for a question worth 10 points the correct button's tag is 10, so
				// clicking it adds 10 and a wrong button adds nothing.
				if ((Integer) v.getTag() > 0)
				{
					playGoodClick();
					((Button) v).setBackgroundResource(R.anim.make_challenge_button_green);

					setPoints(getPoints() + (Integer) v.getTag());

					answeredCorrectly++;
					((TextView) findViewById(R.id.challengeModeGoodAnswerCountTextView)).setText("" + answeredCorrectly);
					// The separator is only put between entries, so answers "love" then "heart"
					// give "love||heart".
					if (goodAnswers.length() == 0)
					{
						goodAnswers = goodAnswers + ((Button) v).getText().toString();
					}
					else
					{
						goodAnswers = goodAnswers + "||" + ((Button) v).getText().toString();
					}

					((TextView) findViewById(R.id.challengeModePointsTextView)).setText(getPoints() + " pts");

					challengeModeGoodAnswerImageView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_fade_out));
				}
				else
				{
					playBadClick();
					((Button) v).setBackgroundResource(R.anim.make_challenge_button_red);

					answeredWrong++;
					((TextView) findViewById(R.id.challengeModeWrongAnswerCountTextView)).setText("" + answeredWrong);
					if (badAnswers.length() == 0)
					{
						badAnswers = badAnswers + ((Button) v).getText().toString();
					}
					else
					{
						badAnswers = badAnswers + "||" + ((Button) v).getText().toString();
					}

					challengeModeBadAnswerImageView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_fade_out));

					// After a wrong click, the first button with a positive tag, which is the
					// correct one, is also flashed green.
					if ((Integer) challengeModeAnswerButton1.getTag() > 0)
					{
						challengeModeAnswerButton1.setBackgroundResource(R.anim.make_challenge_button_green);
						((AnimationDrawable) challengeModeAnswerButton1.getBackground()).start();
					}
					else if ((Integer) challengeModeAnswerButton2.getTag() > 0)
					{
						challengeModeAnswerButton2.setBackgroundResource(R.anim.make_challenge_button_green);
						((AnimationDrawable) challengeModeAnswerButton2.getBackground()).start();
					}
					else if ((Integer) challengeModeAnswerButton3.getTag() > 0)
					{
						challengeModeAnswerButton3.setBackgroundResource(R.anim.make_challenge_button_green);
						((AnimationDrawable) challengeModeAnswerButton3.getBackground()).start();
					}
					else if ((Integer) challengeModeAnswerButton4.getTag() > 0)
					{
						challengeModeAnswerButton4.setBackgroundResource(R.anim.make_challenge_button_green);
						((AnimationDrawable) challengeModeAnswerButton4.getBackground()).start();
					}
					else if ((Integer) challengeModeAnswerButton5.getTag() > 0)
					{
						challengeModeAnswerButton5.setBackgroundResource(R.anim.make_challenge_button_green);
						((AnimationDrawable) challengeModeAnswerButton5.getBackground()).start();
					}
					else if ((Integer) challengeModeAnswerButton6.getTag() > 0)
					{
						challengeModeAnswerButton6.setBackgroundResource(R.anim.make_challenge_button_green);
						((AnimationDrawable) challengeModeAnswerButton6.getBackground()).start();
					}
				}

				// By now v's background is one of the two animation drawables set above, so the
				// cast holds.
				AnimationDrawable animation = (AnimationDrawable) v.getBackground();
				animation.start();

				// When the click comes during the answer countdown, the countdown is stopped and,
				// after a 500 ms pause for the animation, the song resumes or moves on; a click
				// while the song is still playing leaves playback alone.
				if (answerCountDownTimer != null)
				{
					answerCountDownTimer.cancel();
					answerCountDownTimer = null;
					new CountDownTimer(500, 250)
					{

						public void onTick(long millisUntilFinished)
						{
						}

						public void onFinish()
						{
							// If the question was on the last lyric line there is nothing more to
							// show, so the next song is loaded.
							if (currentLineIndex >= (songTextLineArrayList.size() - 1))
							{
								playNextSong();
							}
							else
							{
								startPlayingSong();
							}
						}
					}.start();
					challengeModeTimeForAnAnswerTextView.setText("");
				}
			}
		};

		challengeModeAnswerButton1.setOnClickListener(answerClickListener);

		challengeModeAnswerButton2.setOnClickListener(answerClickListener);

		challengeModeAnswerButton3.setOnClickListener(answerClickListener);

		challengeModeAnswerButton4.setOnClickListener(answerClickListener);

		challengeModeAnswerButton5.setOnClickListener(answerClickListener);

		challengeModeAnswerButton6.setOnClickListener(answerClickListener);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// checking if user is logged in
		if (!LoginDataHelper.loadUserIsLoggedIn(this))
		{
			// A user who is no longer logged in leaves the game screen.
			finish();
		}
		else
		{
			// The returned value is not used here.
			InternetConnectionHelper.isInternetOn(this);
		}
		// An answer countdown that onPause stopped starts again from its full time.
		if (answerCountDownTimer != null)
		{
			answerCountDownTimer.start();
		}
	}

	@Override
	protected void onPause()
	{
		// isPlaying throws IllegalStateException on a released player, which is caught and logged
		// instead.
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
				Log.w("onPause mediaPlayer", "mediaPlayer - nternal player engine has not been initialized or has been released.  ");
			}
		}
		// The countdown would resume the song behind another screen when it ends. It stays set,
		// so the game still waits for an answer, and onResume starts it again.
		if (answerCountDownTimer != null)
		{
			answerCountDownTimer.cancel();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The player and timers are stopped here so that no further tick or countdown finish
		// reaches the released players.
		if (mediaPlayer != null)
		{
			mediaPlayer.release();
		}
		if (songTimer != null)
		{
			songTimer.cancel();
		}
		if (answerCountDownTimer != null)
		{
			answerCountDownTimer.cancel();
		}

		buttonSound.release();
		badButtonSound.release();
		goodButtonSound.release();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Both result codes finish this activity once the summary screen returns.
		if (requestCode == SUMMARY_ACTIVITY)
		{
			if (resultCode == RESULT_OK)
			{
				ChallengeModeActivity.this.finish();
			}
			else
			{
				finish();
			}
		}
	}

	private void loadAnimations()
	{
		// This fade-in is replayed by showLine each time a new lyric line appears; its listener
		// does nothing.
		animFadein = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
		animFadein.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
			}
		});
	}

	private void addProgressBars()
	{
		// Adds one equally weighted bar per song; its view id is the song id, which is how
		// playNextSong and the song timer find it, and its maximum is in ms, so 30 seconds gives
		// 30000.
		for (Song tempSong : songsArray)
		{
			ProgressBar pb = (ProgressBar) LayoutInflater.from(this).inflate(R.layout.progressbar, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
			pb.setLayoutParams(lp);
			pb.setId(tempSong.getId());
			pb.setMax(maxSongLength * 1000);
			pb.setProgress(0);
			challengeModeSongProgressBarsLinearLayout.addView(pb);
		}
	}

	/**
	 * Builds the spans for one lyric line. With a non-empty cloudWord, each word that matches it
	 * case-insensitively, ignoring trailing non-letters, is covered by a cloud StickerSpan;
	 * otherwise every word gets an empty clickable span.
	 */
	private void addWordsToLine(final String text, final String cloudWord)
	{
		boolean hasCloudWord = false;
		if (cloudWord.length() > 0)
		{
			hasCloudWord = true;
		}
		// Splitting on single spaces and advancing pos by length plus one keeps pos aligned with
		// text; empty tokens from double spaces still advance it by one.
		String[] splitedText = text.split(" ");
		SpannableString ss = new SpannableString(text);
		int pos = 0;
		for (int i = 0; i < splitedText.length; i++)
		{
			int move = 0;
			if (splitedText[i].length() > 0)
			{
				// Counts trailing non-letter characters: "stars,!" gives move 2, and a token with
				// no letters ends with move equal to its length.
				do
				{
					if (Character.isLetter(splitedText[i].charAt(splitedText[i].length() - (move + 1))))
					{
						break;
					}
					move++;
				}
				while ((splitedText[i].length() - (move + 1)) >= 0);
			}
			if (hasCloudWord)
			{
				// Example: token "Stars," with cloudWord "stars" gives move 1, compares "Stars" as
				// equal, and the sticker spans all 6 characters, comma included.
				String withoutDotsETC = splitedText[i].substring(0, splitedText[i].length() - move);
				if (withoutDotsETC.toLowerCase().compareTo(cloudWord.toLowerCase()) == 0)
				{
					StickerSpan stickerSpan = new StickerSpan(this, getResources().getDrawable(R.drawable.cloud));
					// The cloud is drawn slightly taller than the text, at 1.1 times its size.
					stickerSpan.setDrawableHeight((int) (challengeModeTextLineTextView.getTextSize() * 1.1));
					ss.setSpan(stickerSpan, pos, pos + splitedText[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			else
			{
				// The span stops before trailing punctuation; LinkMovementMethod below lets these
				// spans take touches.
				ss.setSpan(new MyClickableSpan(), pos, pos + splitedText[i].length() - move, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			pos = pos + splitedText[i].length() + 1;
		}
		challengeModeTextLineTextView.setText(ss);
		challengeModeTextLineTextView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void downloadLyrics()
	{
		// Prevents a second lyrics download while one is running; the field is cleared when the
		// task completes or is cancelled.
		if (mDownloadLyricsTask == null)
		{
			mDownloadLyricsTask = new DownloadLyricsTask(songsArray.get(currentSongIndex).getTextFile(), this, getString(R.string.loading_ellipsis), false);
			mDownloadLyricsTask.execute();
		}
	}

	private void parseLyrics()
	{
		// Resetting the line index makes showLyrics search the new song from its first line.
		songTextLineArrayList = SongTextLine.parseLines(lyrics, LanguagesAndVulgarismsHelper.loadVulgarisms(ChallengeModeActivity.this));
		currentLineIndex = -1;
	}

	private void downloadSong()
	{
		// Same guard as in downloadLyrics, for the audio download.
		if (mDownloadSongTask == null)
		{
			File cacheDir = getCacheDir();
			cacheDir.delete();
			mDownloadSongTask = new DownloadSongTask(songsArray.get(currentSongIndex).getFile(), this, getString(R.string.loading_ellipsis), false, "challenge_mode_song", "mp3");
			mDownloadSongTask.execute();
		}
	}

	private void setSongInMediaPlayer(String path)
	{
		// The dialog is dismissed on the prepared path, on the error listener and in every catch
		// block.
		final ProgressDialog tempProgressDialog = ProgressDialog.show(ChallengeModeActivity.this, "", getString(R.string.activity_challenge_mode_preparing_song_ellipsis), true);
		mediaPlayer.setOnPreparedListener(new OnPreparedListener()
		{
			public void onPrepared(MediaPlayer mp)
			{
				playerIsPrepared = true;
				tempProgressDialog.dismiss();
				// Playback starts here only if both downloads have already finished; otherwise it
				// starts from the task that finishes last.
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
				// A song that ends before the length limit is handled the same way as the limit in
				// the song timer: a pending question gets the answer countdown, otherwise the next
				// song is loaded.
				if (answerCountDownTimer == null)
				{
					if (isQuestionToAnswer())
					{
						pausePlayingSong();
						stopSongCountDownTimer = true;
						showAnswerCountDownTimer();
					}
					else
					{
						playNextSong();
					}
				}
			}
		});
		mediaPlayer.setOnErrorListener(new OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				tempProgressDialog.dismiss();
				playerIsPrepared = false;
				AlertDialogHelper.displayAlertDialog(ChallengeModeActivity.this.getString(R.string.activity_challenge_mode_preparing_song_failed), ChallengeModeActivity.this);
				// Returning false makes the player also call the completion listener above after
				// this error.
				return false;
			}
		});
		// The player keeps its own reference to the descriptor, so the stream is closed when the
		// try ends, also when setDataSource throws.
		try (FileInputStream fileInputStream = new FileInputStream(path))
		{
			mediaPlayer.setDataSource(fileInputStream.getFD());
			mediaPlayer.setVolume(1.0f, 1.0f);
			// prepareAsync returns at once, and the onPrepared listener above runs when the player
			// is ready.
			mediaPlayer.prepareAsync();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
			tempProgressDialog.dismiss();
			playerIsPrepared = false;
			AlertDialogHelper.displayAlertDialog(getString(R.string.activity_challenge_mode_preparing_song_failed), ChallengeModeActivity.this);
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
			tempProgressDialog.dismiss();
			playerIsPrepared = false;
			AlertDialogHelper.displayAlertDialog(getString(R.string.activity_challenge_mode_preparing_song_failed), ChallengeModeActivity.this);
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
			tempProgressDialog.dismiss();
			playerIsPrepared = false;
			AlertDialogHelper.displayAlertDialog(getString(R.string.activity_challenge_mode_preparing_song_failed), ChallengeModeActivity.this);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			tempProgressDialog.dismiss();
			playerIsPrepared = false;
			AlertDialogHelper.displayAlertDialog(getString(R.string.activity_challenge_mode_preparing_song_failed), ChallengeModeActivity.this);
		}
	}

	private void playNextSong()
	{

		// Stops the tick before the player it reads from is released.
		if (songTimer != null)
		{
			songTimer.cancel();
		}
		// As in pausePlayingSong, only a player that can have been started is paused; pause
		// throws on one that is idle or only prepared.
		if (playerIsPrepared && (lyrics != null))
		{
			mediaPlayer.pause();
		}
		if (mediaPlayer != null)
		{
			mediaPlayer.release();
		}
		// The finished song's bar is filled to its maximum even when the song stopped early.
		ProgressBar pb = (ProgressBar) challengeModeSongProgressBarsLinearLayout.findViewById(songsArray.get(currentSongIndex).getId());
		pb.setProgress(pb.getMax());
		currentQuestionIndex = -1;
		currentLineIndex = -1;
		// Hides the lyric line, clears any pending question and resets the play button for the
		// next song.
		showLine(null, null);
		setQuestionToAnswer(false);
		challengeModePlayBtnImageView.setImageResource(R.drawable.play_btn);
		challengeModePlayBtnImageView.setTag("play");
		hideAnswersButtons();
		// After the increment, an index equal to the list size means every song has been played.
		currentSongIndex++;
		if (currentSongIndex < songsArray.size())
		{
			// Both flags are reset so that startPlayingSong waits for the new song's downloads.
			playerIsPrepared = false;
			lyrics = null;
			if (mediaPlayer != null)
			{
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			downloadLyrics();
			downloadSong();
			if (songsArray.get(currentSongIndex) == null)
			{
				AlertDialogHelper.displayAlertDialog(getString(R.string.activity_challenge_mode_failed_to_load_song_data), ChallengeModeActivity.this);
			}
		}
		else
		{
			showResultView();
		}
	}

	private void showResultView()
	{
		Intent intent = new Intent(ChallengeModeActivity.this, ChallengeModeSummaryActivity.class);
		intent.putExtra("score", getPoints());
		intent.putExtra("answeredCorrectly", answeredCorrectly);
		// Adds up the questions of all songs, for example 3, none and 2 give 5.
		int numberOfQuestions = 0;
		for (Song tempSong : songsArray)
		{
			// songs without questions have no question list
			if (tempSong.getChallengeModeQuestionsArrayList() != null)
			{
				numberOfQuestions = numberOfQuestions + tempSong.getChallengeModeQuestionsArrayList().size();
			}
		}
		intent.putExtra("numberOfQuestions", numberOfQuestions);
		intent.putExtra("goodAnswers", goodAnswers);
		intent.putExtra("badAnswers", badAnswers);
		// The summary screen's result is handled in onActivityResult.
		startActivityForResult(intent, SUMMARY_ACTIVITY);
	}

	private void startPlayingSong()
	{
		// Does nothing until the player is prepared and the lyrics are loaded; each download
		// completion and onPrepared call this again.
		if (playerIsPrepared && (lyrics != null))
		{
			challengeModePlayBtnImageView.setImageResource(R.drawable.pause_btn);
			challengeModePlayBtnImageView.setTag("pause");

			mediaPlayer.start();
			// A new Timer is made on every start because a cancelled Timer cannot be scheduled
			// again.
			songTimer = new Timer();
			stopSongCountDownTimer = false;
			// Runs every 50 ms from no delay; TimerTask runs off the UI thread, so the work is
			// posted with runOnUiThread.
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
							if ((mediaPlayer != null) && (!stopSongCountDownTimer))
							{
								try
								{
									// Example: with a 30 second limit, positions below 30000 ms
									// update the lyrics and the progress bar; past that point the
									// song is treated as finished.
									if (mediaPlayer.getCurrentPosition() < (maxSongLength * 1000))
									{
										showLyrics(mediaPlayer.getCurrentPosition());
										((ProgressBar) challengeModeSongProgressBarsLinearLayout.findViewById(songsArray.get(currentSongIndex).getId())).setProgress(mediaPlayer.getCurrentPosition());
									}
									else if (answerCountDownTimer == null)
									{
										// A question still open at the limit gets its countdown;
										// otherwise the next song is loaded.
										if (isQuestionToAnswer())
										{
											pausePlayingSong();
											stopSongCountDownTimer = true;
											showAnswerCountDownTimer();
										}
										else
										{
											playNextSong();
										}
									}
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
		// pause is only called on a player that has been started, since pause throws on one that
		// is only idle or prepared.
		if (playerIsPrepared && (lyrics != null))
		{
			mediaPlayer.pause();
		}
		challengeModePlayBtnImageView.setImageResource(R.drawable.play_btn);
		challengeModePlayBtnImageView.setTag("play");
	}

	private void showLyrics(int currentPosition)
	{
		SongTextLine line = null;
		// The old index tells whether the position has moved into a new line.
		int tempCurrentLineIndex = currentLineIndex;
		// Lines only move forward during playback, so the search starts at the current line.
		for (int i = ((currentLineIndex == -1) ? 0 : currentLineIndex); i < songTextLineArrayList.size(); i++)
		{
			SongTextLine tempSTL = songTextLineArrayList.get(i);
			if (tempSTL.holds(currentPosition))
			{
				currentLineIndex = i;
				line = tempSTL;
				break;
			}
		}
		if (line != null)
		{
			// Acting only on a change means each line is handled once, not on every 50 ms tick.
			if (tempCurrentLineIndex != currentLineIndex)
			{
				if (isQuestionToAnswer())
				{
					pausePlayingSong();
					stopSongCountDownTimer = true;
					currentLineIndex = tempCurrentLineIndex;
					mediaPlayer.seekTo(line.getLineTime());
					showAnswerCountDownTimer();
				}
				else
				{
					// Songs without questions have a null question list, so showQuestion is
					// skipped for them.
					if (songsArray.get(currentSongIndex).getChallengeModeQuestionsArrayList() != null)
					{
						String wordFromQuestion = showQuestion(line);
						showLine(line, wordFromQuestion);
					}
					else
					{
						showLine(line, null);
					}
				}
			}
		}
		else
		{
			// Before the first line, a countdown to it is shown; first line at 12500 ms and
			// position 3000 gives 9500 / 1000.0 = 9.5, cast to 9, shown as "  9  ".
			if (currentLineIndex < 0)
			{
				challengeModeTextLineFrameLayout.setVisibility(View.VISIBLE);
				if ((songTextLineArrayList != null) && (songTextLineArrayList.size() > 0))
				{
					challengeModeTextLineTextView.setText("  " + (int) ((songTextLineArrayList.get(0).getLineTime() - currentPosition) / 1000.0) + "  ");
				}
			}
			// Between lines the answer buttons are hidden.
			if (challengeModeAnswerButtonsLinearLayout.getVisibility() != View.GONE)
			{
				hideAnswersButtons();
			}
		}
	}

	private void showAnswerCountDownTimer()
	{
		// Only one countdown exists at a time; it lasts 5000 ms and ticks every 50 ms.
		if (answerCountDownTimer == null)
		{
			answerCountDownTimer = new CountDownTimer(5000, 50)
			{
				public void onTick(long millisUntilFinished)
				{
					// The shown number is rounded, so 4460 ms remaining shows 4.
					challengeModeTimeForAnAnswerTextView.setText(Math.round((millisUntilFinished / 1000.0)) + "");
					// Each tick cancels the song timer again, so it stays stopped during the
					// countdown.
					if (songTimer != null)
					{
						songTimer.cancel();
					}
				}

				public void onFinish()
				{

					// Running out of time leaves the score and answer counts unchanged; the song
					// continues, or moves on after the last line.
					setQuestionToAnswer(false);
					if (currentLineIndex >= (songTextLineArrayList.size() - 1))
					{
						playNextSong();
					}
					else
					{
						startPlayingSong();
					}
					// Cleared after the resume call, so the play, pause and next buttons accept
					// input again.
					answerCountDownTimer = null;
					challengeModeTimeForAnAnswerTextView.setText("");
				}
			};
			answerCountDownTimer.start();
		}
	}

	private void showLine(SongTextLine line, String wordFromQuestion)
	{
		if (line != null)
		{
			challengeModeTextLineFrameLayout.setVisibility(View.VISIBLE);
			// A non-null word makes this line a question, so the game now waits for an answer.
			if (wordFromQuestion != null)
			{
				setQuestionToAnswer(true);
				addWordsToLine(line.getLineText(), wordFromQuestion);
			}
			else
			{
				addWordsToLine(line.getLineText(), "");
			}
			challengeModeTextLineTextView.startAnimation(animFadein);
		}
		else
		{
			// INVISIBLE, unlike GONE, keeps the frame's space in the layout.
			challengeModeTextLineFrameLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Expects a non-null question list for the current song. It searches from the last question
	 * shown for the first one whose timestamp falls inside the line, returns that question's word
	 * only if it is a new question, and hides the buttons when the line has none.
	 */
	private String showQuestion(final SongTextLine line)
	{
		ChallengeModeQuestion question = null;
		String word = null;
		int tempCurrentQuestionIndex = currentQuestionIndex;
		for (int i = ((currentQuestionIndex == -1) ? 0 : currentQuestionIndex); i < songsArray.get(currentSongIndex).getChallengeModeQuestionsArrayList().size(); i++)
		{
			final ChallengeModeQuestion tempCMQ = songsArray.get(currentSongIndex).getChallengeModeQuestionsArrayList().get(i);
			if (line.holds(tempCMQ.getTimestamp()))
			{
				currentQuestionIndex = i;
				question = tempCMQ;
				break;
			}
		}
		if (question != null)
		{
			// Finding the same question again returns null, so the line is shown without a hidden
			// word.
			if (tempCurrentQuestionIndex != currentQuestionIndex)
			{
				makeAnswersButtonsClickable(question);
				word = question.getWord();
			}
		}
		else
		{
			if (challengeModeAnswerButtonsLinearLayout.getVisibility() != View.GONE)
			{
				hideAnswersButtons();
			}
		}
		return word;
	}

	private void makeAnswersButtonsClickable(ChallengeModeQuestion challengeModeQuestion)
	{
		challengeModeAnswerButton1.setClickable(true);
		challengeModeAnswerButton2.setClickable(true);
		challengeModeAnswerButton3.setClickable(true);
		challengeModeAnswerButton4.setClickable(true);
		challengeModeAnswerButton5.setClickable(true);
		challengeModeAnswerButton6.setClickable(true);

		challengeModeAnswerButton1.setBackgroundResource(R.drawable.challenge_btn_normal);
		challengeModeAnswerButton2.setBackgroundResource(R.drawable.challenge_btn_normal);
		challengeModeAnswerButton3.setBackgroundResource(R.drawable.challenge_btn_normal);
		challengeModeAnswerButton4.setBackgroundResource(R.drawable.challenge_btn_normal);
		challengeModeAnswerButton5.setBackgroundResource(R.drawable.challenge_btn_normal);
		challengeModeAnswerButton6.setBackgroundResource(R.drawable.challenge_btn_normal);

		// The correct word plus the wrong options; for example, 3 options give 4 buttons.
		int optionsLength = challengeModeQuestion.getOptions().length + 1;
		// Unused button slots are INVISIBLE or GONE by count: 5 or more answers keep buttons 5 and
		// 6 as reserved space, fewer remove them, and fewer than 3 answers also remove buttons 3
		// and 4; the loop below makes each used button VISIBLE.
		if (optionsLength > 4)
		{
			challengeModeAnswerButton5.setVisibility(View.INVISIBLE);
			challengeModeAnswerButton6.setVisibility(View.INVISIBLE);
		}
		else
		{
			challengeModeAnswerButton5.setVisibility(View.GONE);
			challengeModeAnswerButton6.setVisibility(View.GONE);
		}

		if (optionsLength < 3)
		{
			challengeModeAnswerButton3.setVisibility(View.GONE);
			challengeModeAnswerButton4.setVisibility(View.GONE);
		}
		else
		{
			challengeModeAnswerButton3.setVisibility(View.INVISIBLE);
			challengeModeAnswerButton4.setVisibility(View.INVISIBLE);
		}

		// Chooses the button position of the correct word, from 1 to optionsLength.
		int wordButton = rand.nextInt(optionsLength) + 1;
		int optionsIndex = 0;
		// Buttons are filled from the highest number down; for example, 4 answers with wordButton
		// 2 give button 4 option 0, button 3 option 1, button 2 the word with the points tag, and
		// button 1 option 2.
		for (int i = optionsLength; i > 0; i--)
		{
			int tag = 0;
			String buttonText;
			if (i == wordButton)
			{
				tag = challengeModeQuestion.getPoints();
				buttonText = challengeModeQuestion.getWord();
			}
			else
			{
				buttonText = challengeModeQuestion.getOptions()[optionsIndex];
				optionsIndex++;
			}

			switch (i)
			{
				case 1:
					challengeModeAnswerButton1.setTag(tag);
					challengeModeAnswerButton1.setText(buttonText);
					challengeModeAnswerButton1.setVisibility(View.VISIBLE);
					break;
				case 2:
					challengeModeAnswerButton2.setTag(tag);
					challengeModeAnswerButton2.setText(buttonText);
					challengeModeAnswerButton2.setVisibility(View.VISIBLE);
					break;
				case 3:
					challengeModeAnswerButton3.setTag(tag);
					challengeModeAnswerButton3.setText(buttonText);
					challengeModeAnswerButton3.setVisibility(View.VISIBLE);
					break;
				case 4:
					challengeModeAnswerButton4.setTag(tag);
					challengeModeAnswerButton4.setText(buttonText);
					challengeModeAnswerButton4.setVisibility(View.VISIBLE);
					break;
				case 5:
					challengeModeAnswerButton5.setTag(tag);
					challengeModeAnswerButton5.setText(buttonText);
					challengeModeAnswerButton5.setVisibility(View.VISIBLE);
					break;
				case 6:
					challengeModeAnswerButton6.setTag(tag);
					challengeModeAnswerButton6.setText(buttonText);
					challengeModeAnswerButton6.setVisibility(View.VISIBLE);
					break;
			}
		}

		challengeModeAnswerButtonsLinearLayout.setVisibility(View.VISIBLE);
		challengeModeAnswerButtonsLinearLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
	}

	private void hideAnswersButtons()
	{
		challengeModeAnswerButtonsLinearLayout.setVisibility(View.GONE);
		challengeModeAnswerButton1.setVisibility(View.GONE);
		challengeModeAnswerButton2.setVisibility(View.GONE);
		challengeModeAnswerButton3.setVisibility(View.GONE);
		challengeModeAnswerButton4.setVisibility(View.GONE);
		challengeModeAnswerButton5.setVisibility(View.GONE);
		challengeModeAnswerButton6.setVisibility(View.GONE);
	}

	private void hideAnswersButtonsAndTextLine()
	{
		// Hides the line and buttons while paused and fades in the pause image.
		findViewById(R.id.challengeModeTextLineFrameLayout).setVisibility(View.INVISIBLE);
		hideAnswersButtons();
		challengeModePauseImageView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
	}

	private void showAnswersButtonsAndTextLine()
	{
		findViewById(R.id.challengeModeTextLineFrameLayout).setVisibility(View.VISIBLE);
		// The index check comes first, so the question list is read only after a question has been
		// found for this song, which means the list exists. Rebuilding the buttons picks a new
		// random position for the correct word and makes every button clickable again.
		if ((currentQuestionIndex >= 0) && (currentQuestionIndex < songsArray.get(currentSongIndex).getChallengeModeQuestionsArrayList().size()))
		{
			makeAnswersButtonsClickable(songsArray.get(currentSongIndex).getChallengeModeQuestionsArrayList().get(currentQuestionIndex));
		}
		challengeModePauseImageView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out));
	}

	/**
	 * An empty clickable span; because updateDrawState does not call the superclass, the text
	 * keeps its normal colour and has no underline.
	 */
	class MyClickableSpan extends ClickableSpan
	{
		@Override
		public void onClick(View textView)
		{
		}

		@Override
		public void updateDrawState(TextPaint ds)
		{
			// to remove underline
		}
	}

	public void setPoints(int points)
	{
		this.points = points;
	}

	public int getPoints()
	{
		return points;
	}

	public boolean isQuestionToAnswer()
	{
		return questionToAnswer;
	}

	public void setQuestionToAnswer(boolean questionToAnswer)
	{
		this.questionToAnswer = questionToAnswer;
	}

	/**
	 * Returns Configuration.ORIENTATION_PORTRAIT, ORIENTATION_LANDSCAPE or, for a square display,
	 * ORIENTATION_SQUARE.
	 */
	public int getScreenOrientation()
	{
		// Compares the width and height of the default display at the time of the call; onCreate
		// uses the result on large screens.
		Display display = getWindowManager().getDefaultDisplay();
		int orientation;
		if (display.getWidth() == display.getHeight())
		{
			orientation = Configuration.ORIENTATION_SQUARE;
		}
		else
		{
			if (display.getWidth() < display.getHeight())
			{
				orientation = Configuration.ORIENTATION_PORTRAIT;
			}
			else
			{
				orientation = Configuration.ORIENTATION_LANDSCAPE;
			}
		}
		return orientation;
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
			// On failure lyrics stays null, so startPlayingSong does nothing for this song.
			if (result != null)
			{
				lyrics = result;

				parseLyrics();
			}
			else
			{
				AlertDialogHelper.displayAlertDialog(ChallengeModeActivity.this.getString(R.string.activity_challenge_mode_failed_to_download_lyrics), ChallengeModeActivity.this);
			}
			// If the audio download has already finished, playback is tried now; startPlayingSong
			// still requires the prepared player.
			if (mDownloadSongTask == null)
			{
				startPlayingSong();
			}
			// Cleared last, so a later onPrepared sees both tasks done and starts playback.
			mDownloadLyricsTask = null;
		}

		@Override
		protected void processOnCancelled()
		{
			// Clearing the field lets downloadLyrics start a new task.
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
				// The path is kept in songPath and handed to the player, which is prepared
				// asynchronously.
				songPath = filePath;

				setSongInMediaPlayer(filePath);
			}
			else
			{
				AlertDialogHelper.displayAlertDialog(ChallengeModeActivity.this.getString(R.string.activity_challenge_mode_failed_to_download_song), ChallengeModeActivity.this);
			}
			// startPlayingSong still requires playerIsPrepared, so playback may instead begin from
			// onPrepared.
			if (mDownloadLyricsTask == null)
			{
				startPlayingSong();
			}
			mDownloadSongTask = null;
		}

		@Override
		protected void processOnCancelled()
		{
			// Clearing the field lets downloadSong start a new task.
			mDownloadSongTask = null;
		}
	}

	protected void playClick()
	{
		// The sound effects setting is read on every click, so a change made in settings applies
		// at once.
		if (SettingsDataHelper.loadSoundEffects(ChallengeModeActivity.this))
		{
			buttonSound.start();
		}
	}

	protected void playGoodClick()
	{
		if (SettingsDataHelper.loadSoundEffects(ChallengeModeActivity.this))
		{
			goodButtonSound.start();
		}
	}

	protected void playBadClick()
	{
		if (SettingsDataHelper.loadSoundEffects(ChallengeModeActivity.this))
		{
			badButtonSound.start();
		}
	}

}
