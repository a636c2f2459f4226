/*
 * Shows the player's challenge-mode progress. On creation it posts the logged-in user's id to the
 * rank endpoint, and the reply gives a level, a star count and a best-players list that fill the
 * screen. The field holding the running task allows one request at a time, and the task sets it
 * back to null when it gets a result or is cancelled. Server problems become alert dialogs with a
 * code: -4 for no reply, -3 for unparseable JSON, or the "status" the server sends, where -99 gets
 * the authorization-failed dialog instead.
 */
package quavotor.songstars.free.mode.challenge;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import quavotor.songstars.free.R;
import quavotor.songstars.free.additionalclass.Player;
import quavotor.songstars.free.additionalclass.TabletOrientationActivity;
import quavotor.songstars.free.helpers.AlertDialogHelper;
import quavotor.songstars.free.helpers.LoginDataHelper;
import quavotor.songstars.free.listviewadapters.BestPlayersListViewAdapter;
import quavotor.songstars.free.net.ServerPostAsyncTask;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeModeProgressSummaryActivity extends TabletOrientationActivity {

	private ListView challengeModeProgressSummaryBestPlayersListView;
	private ProgressBar challengeModeProgressSummaryEnglishSkillsProgressBar;
	private TextView challengeModeProgressSummaryEnglishSkillsTextView;
	private TextView challengeModeProgressSummaryStarsCountTextView;

	/**
	 * Non-null only while a request runs; getProgressData checks it so a repeated call starts no
	 * second request, and both task callbacks reset it.
	 */
	private GetProgressDataAsyncTask mGetProgressDataAsyncTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_challenge_mode_progress_summary);

		challengeModeProgressSummaryBestPlayersListView = (ListView) findViewById(R.id.challengeModeProgressSummaryBestPlayersListView);
		challengeModeProgressSummaryEnglishSkillsProgressBar = (ProgressBar) findViewById(R.id.challengeModeProgressSummaryEnglishSkillsProgressBar);
		challengeModeProgressSummaryEnglishSkillsTextView = (TextView) findViewById(R.id.challengeModeProgressSummaryEnglishSkillsTextView);
		challengeModeProgressSummaryStarsCountTextView = (TextView) findViewById(R.id.challengeModeProgressSummaryStarsCountTextView);

		// The level is shown as a percentage, so the bar spans 0 to 100; level 42 fills 42 of 100,
		// and ProgressBar clamps anything above the max.
		challengeModeProgressSummaryEnglishSkillsProgressBar.setMax(100);

		getProgressData();
	}

	private void showProgressDataOnScreen(int level, int stars, ArrayList<Player> bestPlayers) {
		// The label is the localized prefix, a space and the level with a percent sign, e.g.
		// prefix + " 42%".
		challengeModeProgressSummaryEnglishSkillsTextView.setText(getString(R.string.activity_challenge_mode_progress_summary_english_skills_collons) + " " + level + "%");
		challengeModeProgressSummaryEnglishSkillsProgressBar.setProgress(level);
		challengeModeProgressSummaryStarsCountTextView.setText(stars + "");
		
		// The adapter also gets the current user's id, read again from the saved login data.
		BestPlayersListViewAdapter adapter = new BestPlayersListViewAdapter(this, bestPlayers, LoginDataHelper.loadUserId(this));
		challengeModeProgressSummaryBestPlayersListView.setAdapter(adapter);
	}

	private void getProgressData() {
		if (mGetProgressDataAsyncTask == null) {
			// The last argument makes the loading dialog non-cancelable while the request runs.
			mGetProgressDataAsyncTask = new GetProgressDataAsyncTask("https://game-server.example/api/challenge/rank", this, getString(R.string.loading_ellipsis), false);

			ArrayList<BasicNameValuePair> paramsArrayList = new ArrayList<BasicNameValuePair>();
			paramsArrayList.add(new BasicNameValuePair("user_id", LoginDataHelper.loadUserId(this) + ""));

			BasicNameValuePair[] params = paramsArrayList.toArray(new BasicNameValuePair[paramsArrayList.size()]);
			mGetProgressDataAsyncTask.execute(params);
		}
	}

	private class GetProgressDataAsyncTask extends ServerPostAsyncTask<Void> {

		public GetProgressDataAsyncTask(String url, Context context, String progressDialogText, boolean progressDialogCancelable) {
			super(url, context, progressDialogText, progressDialogCancelable);
		}

		@Override
		protected void processResults(String result) {
			System.out.println("piosenki " + result);
			// A null result is treated as a failed connection and reported with code -4.
			if (result == null) {
				AlertDialogHelper.displayAlertDialog(getResources().getString(R.string.failed_to_connect_to_the_server) + ": #-4", ChallengeModeProgressSummaryActivity.this);
			} else {
				try {
					JSONObject resultJson = new JSONObject(result);
					// A reply with a "status" key is an error. Otherwise level, stars and
					// best_players must all be present, and each player needs id, name and score.
					// Any missing or mistyped key lands in the JSONException branch with code -3.
					if (!resultJson.has("status")) {
						int level = resultJson.getInt("level");
						int stars = resultJson.getInt("stars");
						JSONArray best_players = resultJson.getJSONArray("best_players");
						
						ArrayList<Player> players = new ArrayList<Player>();
						
						for (int i = 0; i < best_players.length(); i++) {
							JSONObject tempJo = best_players.getJSONObject(i);
							players.add(new Player(tempJo.getInt("id"), tempJo.getString("name"), tempJo.getInt("score")));
						}
						
						showProgressDataOnScreen(level, stars, players);
					} else {
						int status = resultJson.getInt("status");
						if (status == -99) {
							AlertDialogHelper.displayAutorizationFailedAlertDialog(ChallengeModeProgressSummaryActivity.this);
						} else
							AlertDialogHelper.displayAlertDialog(getResources().getString(R.string.failed_to_connect_to_the_server) + ": #" + status, ChallengeModeProgressSummaryActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					AlertDialogHelper.displayAlertDialog(getResources().getString(R.string.failed_to_connect_to_the_server) + ": #-3", ChallengeModeProgressSummaryActivity.this);
				}
			}
			// Cleared on every path, errors included, so the next getProgressData call can start a
			// new request.
			mGetProgressDataAsyncTask = null;
		}

		@Override
		protected void processOnCancelled() {
			mGetProgressDataAsyncTask = null;
		}

	}

}
