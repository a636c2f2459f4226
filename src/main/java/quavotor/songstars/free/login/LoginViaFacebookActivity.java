package quavotor.songstars.free.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import quavotor.songstars.free.R;
import quavotor.songstars.free.additionalclass.TabletOrientationActivity;
import quavotor.songstars.free.helpers.AlertDialogHelper;
import quavotor.songstars.free.helpers.LoginDataHelper;
import quavotor.songstars.free.net.ServerPostAsyncTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in through a Facebook session: the user's Facebook id and name go to the server, which
 * answers with the app's user. On success it stores the returned user and closes.
 */
public class LoginViaFacebookActivity extends TabletOrientationActivity {

	private TextView loginViaFacebookStateTextView;

	/**
	 * At most one server login runs at a time. The field is non-null only while the request is
	 * pending and is cleared on result or cancel.
	 */
	private CmsFacebookLogin mCmsFacebookLogin = null;

	private Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_via_facebook);

		loginViaFacebookStateTextView = (TextView) findViewById(R.id.loginViaFacebookStateTextView);

		findViewById(R.id.loginViaFacebookLoginButton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playClick();
						loginViaFacebookStateTextView.setText("");
						Session.openActiveSession(LoginViaFacebookActivity.this, true, statusCallback);
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		// An open session asks for the user; a failed or closed one shows the failure.
		if (session.isOpened()) {
			requestUserData(session);
		} else {
			loginViaFacebookStateTextView.setText(getString(R.string.activity_login_via_facebook_login_with_facebook_failed));
		}
	}

	private void requestUserData(Session session) {
		Request.newMeRequest(session, new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				if (user != null)
					attemptCmsFacebookLogin(user.getId(), user.getName());
				else
					loginViaFacebookStateTextView.setText(getString(R.string.activity_login_via_facebook_getting_user_data_from_facebook_failed));
			}
		}).executeAsync();
	}

	private void attemptCmsFacebookLogin(String facebookId, String name) {
		// A second login is ignored while a request is pending.
		if (mCmsFacebookLogin == null) {
			mCmsFacebookLogin = new CmsFacebookLogin(
					"https://quizapp.example/api/user/facebook",
					this, getString(R.string.loading_ellipsis), false, facebookId);
			mCmsFacebookLogin.execute(new BasicNameValuePair("facebook_id", facebookId),
					new BasicNameValuePair("name", name)
			);
		}
	}

	private class CmsFacebookLogin extends ServerPostAsyncTask<Void> {

		private String facebookId;

		public CmsFacebookLogin(String url, Context context,
								String progressDialogText, boolean progressDialogCancelable,
								String facebookId) {
			super(url, context, progressDialogText, progressDialogCancelable);
			this.facebookId = facebookId;
		}

		@Override
		protected void processResults(String result) {
			// A null result shows error #-4. A body that is not the expected JSON shows #-3.
			if (result == null)
				AlertDialogHelper
						.displayAlertDialog(getResources().getString(
								R.string.failed_to_connect_to_the_server)
								+ ": #-4", LoginViaFacebookActivity.this);
			else {
				try {
					JSONObject loginJson = new JSONObject(result);

					// Missing "id", "name" or "token" raises JSONException and ends in #-3.
					int id = loginJson.getInt("id");
					String name = loginJson.getString("name");
					String token = loginJson.getString("token");
					// Stores the returned user with its Facebook id, then closes this screen.
					LoginDataHelper.saveUserData(
							getApplicationContext(), id, name, facebookId, true, token);
					finish();

				} catch (JSONException e) {
					e.printStackTrace();
					AlertDialogHelper
							.displayAlertDialog(getResources().getString(
									R.string.failed_to_connect_to_the_server)
									+ ": #-3", LoginViaFacebookActivity.this);
				}
			}
			// Cleared after every result, success or error, so the user can log in again.
			mCmsFacebookLogin = null;
		}

		@Override
		protected void processOnCancelled() {
			mCmsFacebookLogin = null;
		}

	}

}
