/*
 * Ends a challenge game. It reads the score, the correct-answer count, the question count and the
 * good and bad answer strings from the launching intent, shows the correct-answer ratio at once,
 * and posts the result to the stats endpoint. The reply holds level, stars, score and best players
 * and is kept as a GameSummary. It drives the score label and an animated star whose height shows
 * progress within the current 2000-point band. If the post gets no reply, the user can retry with
 * the same parameters. OK returns RESULT_OK to the caller, and invite friends opens a Facebook
 * request dialog for Facebook logins.
 */
package quavotor.songstars.free.mode.challenge;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

import quavotor.songstars.free.R;
import quavotor.songstars.free.additionalclass.GameSummary;
import quavotor.songstars.free.additionalclass.Player;
import quavotor.songstars.free.additionalclass.TabletOrientationActivity;
import quavotor.songstars.free.helpers.AlertDialogHelper;
import quavotor.songstars.free.helpers.LoginDataHelper;
import quavotor.songstars.free.net.ServerPostAsyncTask;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeModeSummaryActivity extends TabletOrientationActivity {

	/**
	 * Holds the running send task. Null means no send is in flight; sendGameResult checks this and
	 * the task's callbacks restore it.
	 */
	private SendGameResultAsyncTask mSendGameResultAsyncTask = null;
	/**
	 * Set only after a successful reply is parsed; stays null if the send fails or the reply can't
	 * be parsed.
	 */
	private GameSummary mGameSummary = null;

	private FrameLayout challengeModeSummaryStarFrameLayout;
	private Button challengeModeSummaryOkButton;
	private TextView challengeModeSummaryYourScoreTextView;
	private TextView challengeModeSummaryWordsOkTextView;
	private Button challengeModeSummaryInviteFriendsButton;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_challenge_mode_summary);

		challengeModeSummaryStarFrameLayout = (FrameLayout) findViewById(R.id.challengeModeSummaryStarFrameLayout);
		challengeModeSummaryOkButton = (Button) findViewById(R.id.challengeModeSummaryOkButton);
		challengeModeSummaryYourScoreTextView = (TextView) findViewById(R.id.challengeModeSummaryYourScoreTextView);
		challengeModeSummaryWordsOkTextView = (TextView) findViewById(R.id.challengeModeSummaryWordsOkTextView);
		challengeModeSummaryInviteFriendsButton = (Button) findViewById(R.id.challengeModeSummaryInviteFriendsButton);

		challengeModeSummaryOkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playClick();
				setResult(RESULT_OK);
				finish();
			}
		});

		challengeModeSummaryInviteFriendsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playClick();
				// Invites are offered only to users who logged in through Facebook; for others the
				// button just plays the click.
				if (LoginDataHelper.loadViaFacebook(ChallengeModeSummaryActivity.this)) {
					Bundle params = new Bundle();
					params.putString("message", getString(R.string.activity_challenge_mode_summary_facebook_invitation_text));
					showDialogWithoutNotificationBar("apprequests", params);
				}
			}
		});

		// Bundle.getInt returns 0 for a missing key, so an absent score or count is shown and sent
		// as 0.
		Bundle b = getIntent().getExtras();
		int score = b.getInt("score");
		int answeredCorrectly = b.getInt("answeredCorrectly");
		int numberOfQuestions = b.getInt("numberOfQuestions");
		String goodAnswers = b.getString("goodAnswers");
		String badAnswers = b.getString("badAnswers");

		// The ratio comes straight from the intent; the score label and the star wait for the
		// server reply.
		showWordOk(answeredCorrectly, numberOfQuestions);
		sendGameResult(score, goodAnswers, badAnswers);
	}

	protected void onResume() {
		super.onResume();

		// Checked on every resume, so if the user logged out elsewhere this screen closes when
		// they come back.
		if (!LoginDataHelper.loadUserIsLoggedIn(this)) {
			finish();
		}
	}

	private void showDialogWithoutNotificationBar(String action, Bundle params) {
		// Uses only a cached Facebook session. If none is cached or it is no longer open, the
		// session-expired alert replaces the dialog.
		Session session = Session.openActiveSessionFromCache(this);
		if (session != null) {
			if (session.isOpened()) {
				WebDialog dialog = (new WebDialog.Builder(this, session, action, params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {
						// Returned values are ignored. A user cancel stays silent, and any other
						// Facebook error shows the no-connection dialog.
						if (error != null) {
							if (!(error instanceof FacebookOperationCanceledException)) {
								AlertDialogHelper.showNoConnectionDialog(ChallengeModeSummaryActivity.this);
							}
						}
					}

				}).build();
				// The fullscreen flag is set on the dialog's window before show, so the dialog
				// covers the notification bar.
				Window dialog_window = dialog.getWindow();
				dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				dialog.show();
			} else {
				AlertDialogHelper.displayAlertDialog(getString(R.string.activity_challenge_mode_summary_facebook_session_has_expired), this);
			}
		} else {
			AlertDialogHelper.displayAlertDialog(getString(R.string.activity_challenge_mode_summary_facebook_session_has_expired), this);
		}
	}

	private void showWordOk(int answeredCorrectly, int numberOfQuestions) {
		challengeModeSummaryWordsOkTextView.setText(answeredCorrectly + "/" + numberOfQuestions + " " + getString(R.string.activity_challenge_mode_summary_words_ok));
	}

	private void showStarProgress(int points) {
		// The height is read when the reply arrives and is used as the full-star height.
		final int maxHeight = challengeModeSummaryStarFrameLayout.getHeight();
		// points is expected in 0..1999 because the caller passes score % 2000; 500 points on a
		// 400-pixel frame gives (500 / 2000) * 400 = 100 pixels.
		final int targetHeight = (int) ((points / 2000.0f) * maxHeight);

		// The vertical scale grows from 0 to full over 500 ms with the pivot at maxHeight pixels
		// on both axes, while the horizontal scale stays at 1.
		ScaleAnimation sa = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, maxHeight, maxHeight);
		sa.setDuration(500);
		sa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// When the animation begins, the frame becomes visible and takes targetHeight, so
				// the growth plays out on the new height rather than the full one.
				challengeModeSummaryStarFrameLayout.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams params = challengeModeSummaryStarFrameLayout.getLayoutParams();
				params.height = targetHeight;
				challengeModeSummaryStarFrameLayout.setLayoutParams(params);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		challengeModeSummaryStarFrameLayout.startAnimation(sa);
	}

	private void sendGameResult(int score, String goodAnswers, String badAnswers) {
		// A call while a send is still running is ignored.
		if (mSendGameResultAsyncTask == null) {
			ArrayList<BasicNameValuePair> bnvr = new ArrayList<BasicNameValuePair>();

			bnvr.add(new BasicNameValuePair("user_id", LoginDataHelper.loadUserId(this) + ""));
			bnvr.add(new BasicNameValuePair("score", score + ""));
			bnvr.add(new BasicNameValuePair("good_answers", goodAnswers));
			bnvr.add(new BasicNameValuePair("bad_answers", badAnswers));

			BasicNameValuePair[] params = bnvr.toArray(new BasicNameValuePair[bnvr.size()]);

			// The same params array is handed to the task so a retry can resend exactly these
			// values.
			mSendGameResultAsyncTask = new SendGameResultAsyncTask("https://game-server.example/api/challenge/stats", this, getString(R.string.activity_challenge_mode_summary_sending_results_ellipsis), false, params);
			mSendGameResultAsyncTask.execute(params);
		}
	}

	/**
	 * Reached from the retry button, after the previous task has finished and cleared the field,
	 * so it starts a fresh task without the null check.
	 */
	private void sendGameResultAgain(BasicNameValuePair[] params) {
		mSendGameResultAsyncTask = new SendGameResultAsyncTask("https://game-server.example/api/challenge/stats", this, getString(R.string.activity_challenge_mode_summary_sending_results_ellipsis), false, params);
		mSendGameResultAsyncTask.execute(params);
	}

	private class SendGameResultAsyncTask extends ServerPostAsyncTask<Void> {

		/**
		 * The exact pairs that were sent, kept for the try-again button.
		 */
		private BasicNameValuePair[] params;

		public SendGameResultAsyncTask(String url, Context context, String progressDialogText, boolean progressDialogCancelable, BasicNameValuePair[] params) {
			super(url, context, progressDialogText, progressDialogCancelable);
			this.params = params;
		}

		@Override
		protected void processResults(String result) {
			System.out.println("piosenki " + result);
			// A null result offers a retry. A "status" is an error code, and -99 gets the
			// authorization-failed dialog instead of the generic one.
			if (result != null) {
				try {
					JSONObject resultJson = new JSONObject(result);
					if (!resultJson.has("status")) {
						parseRespond(resultJson);
					} else {
						int status = resultJson.getInt("status");
						if (status == -99) {
							AlertDialogHelper.displayAutorizationFailedAlertDialog(ChallengeModeSummaryActivity.this);
						} else
							AlertDialogHelper.displayAlertDialog(getResources().getString(R.string.failed_to_connect_to_the_server) + ": #" + status, ChallengeModeSummaryActivity.this);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					AlertDialogHelper.displayAlertDialog(getResources().getString(R.string.failed_to_connect_to_the_server) + ": #-3", ChallengeModeSummaryActivity.this);
				}
			} else {
				// Cancel only closes the dialog; try again posts the stored params through
				// sendGameResultAgain.
				AlertDialogHelper.displayAlertDialog(getString(R.string.failed_to_connect_to_the_server), ChallengeModeSummaryActivity.this, getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}, getString(R.string.try_again_question_mark), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendGameResultAgain(params);
					}
				});
			}
			
			// Cleared on every path so a later send or retry can run.
			mSendGameResultAsyncTask = null;
		}

		@Override
		protected void processOnCancelled() {
			mSendGameResultAsyncTask = null;
		}

	}
	
	/**
	 * Reads level, stars, score and best_players, and each player needs id, name and score. A
	 * missing key throws back to processResults, which shows code -3 and leaves mGameSummary as it
	 * was.
	 */
	private void parseRespond(JSONObject resultJson) throws JSONException {
		int level = resultJson.getInt("level");
		int stars = resultJson.getInt("stars");
		int score = resultJson.getInt("score");
		JSONArray best_players = resultJson.getJSONArray("best_players");

		ArrayList<Player> players = new ArrayList<Player>();

		for (int i = 0; i < best_players.length(); i++) {
			JSONObject tempJo = best_players.getJSONObject(i);
			players.add(new Player(tempJo.getInt("id"), tempJo.getString("name"), tempJo.getInt("score")));
		}
		
		mGameSummary = new GameSummary(level, stars, score, players);
		
		showInfoOnScreen();
	}

	private void showInfoOnScreen() {
		// A score of 4500 gives 4500 % 2000 = 500, a quarter of the full star height. The label
		// shows the score from the server, not the one from the intent.
		showStarProgress(mGameSummary.getScore()%2000);
		challengeModeSummaryYourScoreTextView.setText(getString(R.string.activity_challenge_mode_summary_your_score_collons) + " " + mGameSummary.getScore());
	}

}
