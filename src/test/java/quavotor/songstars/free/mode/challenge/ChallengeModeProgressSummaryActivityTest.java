/*
 * Checks the challenge progress summary for logged-in user 1 against the stub server. It covers
 * the English-skills text and bar, the star count, and the best-players list. Rows are built
 * straight from the adapter, and only the user's own row uses the highlight colour.
 */
package quavotor.songstars.free.mode.challenge;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;

import quavotor.songstars.free.AppTestCase;
import quavotor.songstars.free.R;

public class ChallengeModeProgressSummaryActivityTest extends AppTestCase {

	@Test
	public void showsLevelStarsAndBestPlayersWithTheUserHighlighted() {
		logIn(1, "token-anna");
		ChallengeModeProgressSummaryActivity summary = start(ChallengeModeProgressSummaryActivity.class);
		waitForRequests();
		// The label and the bar both show 40 for this user.
		assertEquals(app.getString(R.string.activity_challenge_mode_progress_summary_english_skills_collons) + " 40%",
				text(summary, R.id.challengeModeProgressSummaryEnglishSkillsTextView));
		assertEquals(40, ((ProgressBar) summary.findViewById(R.id.challengeModeProgressSummaryEnglishSkillsProgressBar)).getProgress());
		assertEquals("2", text(summary, R.id.challengeModeProgressSummaryStarsCountTextView));

		ListView list = summary.findViewById(R.id.challengeModeProgressSummaryBestPlayersListView);
		String[] names = { "Bob", "Anna", "Cleo" };
		String[] scores = { "6100", "4200", "2500" };
		// Each row is built with getView and a null convertView, so no layout pass is needed. Row
		// 1, Anna, is user 1 and is coloured list_highlight; the other rows are white.
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView name = row.findViewById(R.id.playerNameTextView);
			TextView score = row.findViewById(R.id.playerPointsTextView);
			assertEquals(names[i], name.getText().toString());
			assertEquals(scores[i], score.getText().toString());
			int colour = app.getColor(i == 1 ? R.color.list_highlight : android.R.color.white);
			assertEquals(colour, name.getCurrentTextColor());
			assertEquals(colour, score.getCurrentTextColor());
		}
	}

}
