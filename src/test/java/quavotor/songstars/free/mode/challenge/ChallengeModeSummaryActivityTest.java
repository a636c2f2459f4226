/*
 * Checks that ChallengeModeSummaryActivity posts a game result and shows the new total score and
 * star fill. result builds the same intent for both tests: 250 points, 2 of 8 right, the good
 * answers "train||ready" and the bad answer "plane". assertPosted checks the score and answer
 * stats that the stub server stored for user 1. The second test stops the server so the post
 * fails, then starts a new one and retries through the alert.
 */
package quavotor.songstars.free.mode.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;

import quavotor.songstars.free.AppTestCase;
import quavotor.songstars.free.R;
import quavotor.songstars.stub.GameServer;

public class ChallengeModeSummaryActivityTest extends AppTestCase {

	@Test
	public void theResultIsSentAndTheNewScoreAndStarShow() {
		logIn(1, "token-anna");
		Activity summary = start(ChallengeModeSummaryActivity.class, result());
		// The words-ok line comes from the intent extras alone, so it shows before any request
		// completes.
		assertEquals("2/8 " + app.getString(R.string.activity_challenge_mode_summary_words_ok), text(summary, R.id.challengeModeSummaryWordsOkTextView));
		waitForRequests();
		assertPosted();
		// The total is the server's total after the post: user 1's 4200, as shown in the progress
		// summary, plus 250 gives 4450.
		assertEquals(yourScore(4450), text(summary, R.id.challengeModeSummaryYourScoreTextView));
		// One second of looper time lets the star take its final height.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View star = summary.findViewById(R.id.challengeModeSummaryStarFrameLayout);
		int frameHeight = ((View) star.getParent()).getHeight();
		assertTrue(frameHeight > 0);
		// The star fill is 450 out of 2000 of its parent's height, what 4450 leaves above two full
		// steps of 2000. With a height of 400, for example, (int)(0.225 * 400) is 90.
		assertEquals((int) (450 / 2000f * frameHeight), star.getLayoutParams().height);

		// OK ends the summary with RESULT_OK, which is what the game waits for.
		summary.findViewById(R.id.challengeModeSummaryOkButton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(summary).getResultCode());
		assertTrue(summary.isFinishing());
	}

	@Test
	public void aDeadServerOffersToTryAgainWithTheSameResult() {
		logIn(1, "token-anna");
		// With the server down, posting fails and an alert offers cancel or try again.
		server.stop();
		Activity summary = start(ChallengeModeSummaryActivity.class, result());
		assertEquals(app.getString(R.string.failed_to_connect_to_the_server), alertMessage());
		AlertDialog dialog = alert();
		assertEquals(app.getString(R.string.cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertEquals(app.getString(R.string.try_again_question_mark), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		// Port 0 lets the new stub pick a free port, and the property points the app at it before
		// the retry.
		server = GameServer.start(0);
		System.setProperty("songstars.server", server.baseUrl());
		// Trying again must post the same result and show the same new total.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(summary, R.id.challengeModeSummaryYourScoreTextView).equals(yourScore(4450)));
		assertPosted();
	}

	private void assertPosted() {
		assertEquals(4450, server.score(1));
		// Good answers are stored with the "||" separator, just as they were sent.
		assertEquals("train||ready", server.lastStats(1).get("good_answers"));
		assertEquals("plane", server.lastStats(1).get("bad_answers"));
	}

	private String yourScore(int score) {
		return app.getString(R.string.activity_challenge_mode_summary_your_score_collons) + " " + score;
	}

	private Intent result() {
		return new Intent(app, ChallengeModeSummaryActivity.class).putExtra("score", 250).putExtra("answeredCorrectly", 2).putExtra("numberOfQuestions", 8)
				.putExtra("goodAnswers", "train||ready").putExtra("badAnswers", "plane");
	}

}
