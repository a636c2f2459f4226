/*
 * Plays challenge-mode games in Robolectric, with every ShadowMediaPlayer reporting 30 s of audio.
 * The field game holds the activity under test, and the helpers read its views: playing reads the
 * play button's "pause" tag, line reads the lyric line, cloudWord reads the one StickerSpan word,
 * answers reads the visible answer texts, and button finds the right or wrong answer by its tag.
 * playUntil steps play in 50 ms slices until a condition holds. The first test goes from the song
 * list through three songs, covering answering, countdowns, pausing, settings and skipping, and
 * ends at the summary's extras and result. The second test covers a song whose lyrics fail to
 * download.
 */
package quavotor.songstars.free.mode.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import quavotor.songstars.free.AppTestCase;
import quavotor.songstars.free.R;
import quavotor.songstars.free.SettingsActivity;
import quavotor.songstars.free.additionalclass.ChallengeModeQuestion;
import quavotor.songstars.free.additionalclass.Song;
import quavotor.songstars.free.additionalclass.StickerSpan;
import quavotor.songstars.free.helpers.LanguagesAndVulgarismsHelper;

public class ChallengeModeActivityTest extends AppTestCase {

	/**
	 * The six answer buttons, scanned in this order by answers and button.
	 */
	private static final int[] BUTTONS = { R.id.challengeModeAnswerButton1, R.id.challengeModeAnswerButton2, R.id.challengeModeAnswerButton3,
			R.id.challengeModeAnswerButton4, R.id.challengeModeAnswerButton5, R.id.challengeModeAnswerButton6 };

	/**
	 * Each test sets this before calling any helper that reads views.
	 */
	private ChallengeModeActivity game;

	@Test
	public void aGameAsksTheQuestionsOfEachSongAndEndsWithTheSummary() {
		logIn(1, "token-anna");
		// Saving "darn" as a vulgarism is what makes it appear as "****" in the later line.
		LanguagesAndVulgarismsHelper.saveVulgarisms(app, new HashSet<>(Arrays.asList("darn")));
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		Activity list = start(ChallengeSongListActivity.class, new Intent(app, ChallengeSongListActivity.class).putExtra("genreId", 1));
		waitForRequests();
		shadowOf((ListView) list.findViewById(R.id.songListListView)).performItemClick(0);
		// The game activity is started after a delay, so the test waits for the started intent
		// before reading it.
		waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		Intent intent = nextStarted(list);
		// The song count and each song ("selectedSong0" and on) travel as separate extras. Song
		// 101 brings three questions.
		assertEquals(3, intent.getIntExtra("songArrayLength", 0));
		Song first = intent.getParcelableExtra("selectedSong0");
		assertEquals(101, first.getId());
		assertEquals(3, first.getChallengeModeQuestionsArrayList().size());

		// A controller is kept so the test can leave the game and come back.
		ActivityController<ChallengeModeActivity> screen = Robolectric.buildActivity(ChallengeModeActivity.class, intent).setup();
		game = screen.get();
		waitFor(() -> playing());
		// There is one progress bar per song: 3.
		assertEquals(3, ((ViewGroup) game.findViewById(R.id.challengeModeSongProgressBarsLinearLayout)).getChildCount());
		playUntil(() -> line().startsWith("The"));
		assertEquals("The morning train is running late", line());
		assertEquals("train", cloudWord());
		assertEquals(set("train", "rain", "plane", "brain"), answers());
		// A right answer scores 100 points and raises the good count to 1.
		answer(true);
		assertEquals("100 pts", text(game, R.id.challengeModePointsTextView));
		assertEquals("1", text(game, R.id.challengeModeGoodAnswerCountTextView));

		// the line changes with "station" unanswered: a 5 s countdown, then the song goes on
		playUntil(() -> line().startsWith("I wait"));
		assertEquals("station", cloudWord());
		// Playback stops when the next line arrives with "station" still open.
		playUntil(() -> !playing());
		// leaving the game holds the countdown, and coming back starts it over
		screen.pause().stop();
		// 6000 ms is longer than the 5 s countdown, yet nothing resumes while the screen is
		// stopped.
		play(6000);
		assertFalse(playing());
		screen.restart().resume();
		// After the return the countdown starts at 5 again, and 1000 ms later it reads 4, with the
		// line unchanged.
		play(50);
		assertEquals("5", text(game, R.id.challengeModeTimeForAnAnswerTextView));
		play(1000);
		assertEquals("4", text(game, R.id.challengeModeTimeForAnAnswerTextView));
		assertTrue(line().startsWith("I wait"));
		// 4100 ms ends the countdown and the song goes on. An unanswered question leaves the wrong
		// count at 0 and clears the countdown text.
		play(4100);
		playUntil(() -> line().startsWith("This"));
		assertEquals("This **** old clock is always slow", line());
		assertEquals("", text(game, R.id.challengeModeTimeForAnAnswerTextView));
		assertEquals("0", text(game, R.id.challengeModeWrongAnswerCountTextView));

		// the song is cut at 10 s with "ready" open; a wrong answer shows the right one in green
		playUntil(() -> line().startsWith("But"));
		assertEquals("ready", cloudWord());
		// 2000 ms later the player has stopped and a countdown is showing.
		play(2000);
		assertFalse(playing());
		assertTrue(text(game, R.id.challengeModeTimeForAnAnswerTextView).length() > 0);
		// The wrong answer's text is kept to compare with the summary's badAnswers.
		String wrong = answer(false).getText().toString();
		assertEquals("1", text(game, R.id.challengeModeWrongAnswerCountTextView));
		assertEquals(R.anim.make_challenge_button_green, shadowOf(button(true).getBackground()).getCreatedFromResId());
		// The bar whose view id is the song id 101 is then set to 10000, and the next song starts
		// playing.
		play(600);
		assertEquals(10000, ((ProgressBar) game.findViewById(101)).getProgress());

		waitFor(() -> playing());
		playUntil(() -> line().startsWith("I paint"));
		// The first click pauses and hides the answer buttons; the second resumes play.
		playButton().performClick();
		assertEquals(View.GONE, game.findViewById(R.id.challengeModeAnswerButtonsLinearLayout).getVisibility());
		playButton().performClick();
		assertTrue(playing());
		assertEquals(set("window", "widow", "willow", "winter"), answers());
		// Opening settings stops playback and starts SettingsActivity.
		game.findViewById(R.id.challengeModeSettingsBtnImageView).performClick();
		assertFalse(playing());
		assertEquals(SettingsActivity.class.getName(), nextStarted(game).getComponent().getClassName());
		// Next moves to the third song; next on the last song ends the game.
		game.findViewById(R.id.challengeModeNextBtnImageView).performClick();
		waitFor(() -> playing());
		game.findViewById(R.id.challengeModeNextBtnImageView).performClick();

		Intent summary = nextStarted(game);
		assertEquals(ChallengeModeSummaryActivity.class.getName(), summary.getComponent().getClassName());
		assertEquals(100, summary.getIntExtra("score", 0));
		assertEquals(1, summary.getIntExtra("answeredCorrectly", 0));
		// 8 counts every question across the three songs, answered or not. goodAnswers holds only
		// "train".
		assertEquals(8, summary.getIntExtra("numberOfQuestions", 0));
		assertEquals("train", summary.getStringExtra("goodAnswers"));
		assertEquals(wrong, summary.getStringExtra("badAnswers"));
		// A RESULT_OK from the summary finishes the game.
		shadowOf(game).receiveResult(summary, Activity.RESULT_OK, null);
		assertTrue(game.isFinishing());
	}

	@Test
	public void aSongWhoseLyricsFailToDownloadSaysSoAndDoesNotStart() {
		logIn(1, "token-anna");
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Every player the game creates is recorded, so its shadow can be made strict later.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Song 104's lyrics path is not served, while its audio path is, and the song has no
		// questions.
		Song song = new Song(104, "Gone", "Nobody", "en", server.baseUrl() + "/files/lyrics/104.lrc", server.baseUrl() + "/files/audio/101.wav", "",
				new ArrayList<ChallengeModeQuestion>());
		game = start(ChallengeModeActivity.class, new Intent(app, ChallengeModeActivity.class).putExtra("songArrayLength", 1).putExtra("selectedSong0", song));
		assertEquals(app.getString(R.string.activity_challenge_mode_failed_to_download_lyrics), alertMessage());
		waitForRequests();
		play(1000);
		assertFalse(playing());
		// as on a device, a player used in a state that does not allow it throws
		players.forEach(shadow -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
		// Next must still reach the summary without using a player in a state that forbids it.
		game.findViewById(R.id.challengeModeNextBtnImageView).performClick();
		assertEquals(ChallengeModeSummaryActivity.class.getName(), nextStarted(game).getComponent().getClassName());
	}

	/**
	 * Tries at most 200 slices of 50 ms, 10 s of play, and then fails if the condition still does
	 * not hold.
	 */
	private void playUntil(BooleanSupplier condition) {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			play(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	private View playButton() {
		return game.findViewById(R.id.challengeModePlayBtnImageView);
	}

	private boolean playing() {
		return "pause".equals(playButton().getTag());
	}

	private String line() {
		return text(game, R.id.challengeModeTextLineTextView);
	}

	/**
	 * Requires exactly one StickerSpan in the line and returns the text it covers.
	 */
	private String cloudWord() {
		Spanned line = (Spanned) ((TextView) game.findViewById(R.id.challengeModeTextLineTextView)).getText();
		StickerSpan[] spans = line.getSpans(0, line.length(), StickerSpan.class);
		assertEquals(1, spans.length);
		return line.subSequence(line.getSpanStart(spans[0]), line.getSpanEnd(spans[0])).toString();
	}

	private static Set<String> set(String... words) {
		return new HashSet<>(Arrays.asList(words));
	}

	/**
	 * Collects the texts of the visible buttons as a set, so button order does not matter.
	 */
	private Set<String> answers() {
		Set<String> answers = new HashSet<>();
		for (int id : BUTTONS) {
			Button button = game.findViewById(id);
			if (button.getVisibility() == View.VISIBLE) {
				answers.add(button.getText().toString());
			}
		}
		return answers;
	}

	/** The shown answer button that is right or wrong. */
	private Button button(boolean right) {
		for (int id : BUTTONS) {
			Button button = game.findViewById(id);
			// The tag is an Integer, and a value above 0 marks the right answer.
			if (button.getVisibility() == View.VISIBLE && ((Integer) button.getTag() > 0) == right) {
				return button;
			}
		}
		throw new AssertionError("no such answer button");
	}

	/**
	 * Returns the clicked button so the caller can read its text.
	 */
	private Button answer(boolean right) {
		Button button = button(right);
		button.performClick();
		return button;
	}

}
