/*
 * Lets a user log in or register with an email address and password; a checkbox shows the extra
 * register fields (username and repeated password) and decides which request is sent. The send
 * button runs checkFields, which validates inputs in a fixed order, stops at the first failing
 * field, then starts either a CmsLogin or a CmsRegister post. Each task is held in a field while
 * it runs so a second tap cannot start a duplicate, and the task clears that field when it
 * finishes or is cancelled. A successful reply stores the user id, name and token through
 * LoginDataHelper and closes the activity.
 */
package quavotor.songstars.free.login;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import quavotor.songstars.free.R;
import quavotor.songstars.free.additionalclass.TabletOrientationActivity;
import quavotor.songstars.free.helpers.AlertDialogHelper;
import quavotor.songstars.free.helpers.LoginDataHelper;
import quavotor.songstars.free.net.ServerPostAsyncTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginViaEmailActivity extends TabletOrientationActivity {

	private CheckBox loginViaEmailRegisterCheckBox;
	private LinearLayout loginViaEmailRegisterLinearLayout;
	private EditText loginViaEmailEmailEditText;
	private EditText loginViaEmailPasswordEditText;
	private EditText loginViaEmailUsernameEditText;
	private EditText loginViaEmailRepeatPasswordEditText;

	/**
	 * Non-null only while a request is in flight; attemptCmsLogin and attemptCmsRegister start a
	 * task only when their field is null, and the task itself resets the field.
	 */
	private CmsLogin mCmsLogin = null;
	private CmsRegister mCmsRegister = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_via_email);

		loginViaEmailRegisterCheckBox = (CheckBox) findViewById(R.id.loginViaEmailRegisterCheckBox);
		loginViaEmailRegisterLinearLayout = (LinearLayout) findViewById(R.id.loginViaEmailRegisterLinearLayout);
		loginViaEmailRegisterCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						playClick();
						// GONE removes the register fields from the layout, but checkFields still
						// reads their contents; it validates them only when the box is checked.
						if (isChecked)
							loginViaEmailRegisterLinearLayout
									.setVisibility(View.VISIBLE);
						else
							loginViaEmailRegisterLinearLayout
									.setVisibility(View.GONE);
					}
				});

		findViewById(R.id.loginViaEmailSendButton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playClick();
						checkFields();
					}
				});

		loginViaEmailEmailEditText = (EditText) findViewById(R.id.loginViaEmailEmailEditText);
		loginViaEmailUsernameEditText = (EditText) findViewById(R.id.loginViaEmailUsernameEditText);
		loginViaEmailPasswordEditText = (EditText) findViewById(R.id.loginViaEmailPasswordEditText);
		loginViaEmailRepeatPasswordEditText = (EditText) findViewById(R.id.loginViaEmailRepeatPasswordEditText);

		findViewById(R.id.loginViaEmailScrollView).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning false lets the scroll view still handle the touch, so
						// scrolling keeps working while the keyboard is dismissed.
						hideSoftKeyboard();
						return false;
					}
				});

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// On a configuration change any running request is cancelled and its field is cleared, so
		// a later tap on send can start a new one.
		if (mCmsLogin != null) {
			mCmsLogin.cancel(true);
			mCmsLogin = null;
		}

		if (mCmsRegister != null) {
			mCmsRegister.cancel(true);
			mCmsRegister = null;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Each field's window token is passed so the keyboard closes whichever field opened it.
		imm.hideSoftInputFromWindow(loginViaEmailEmailEditText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(loginViaEmailPasswordEditText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(loginViaEmailUsernameEditText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(loginViaEmailRepeatPasswordEditText.getWindowToken(), 0);
	}

	private void checkFields() {

		// Errors from the previous attempt are cleared first, so only the field that fails this
		// time shows a message.
		loginViaEmailEmailEditText.setError(null);
		loginViaEmailPasswordEditText.setError(null);
		loginViaEmailUsernameEditText.setError(null);
		loginViaEmailRepeatPasswordEditText.setError(null);

		String login = loginViaEmailEmailEditText.getText().toString();
		String password = loginViaEmailPasswordEditText.getText().toString();
		String username = loginViaEmailUsernameEditText.getText().toString();
		String repeatPassword = loginViaEmailRepeatPasswordEditText.getText().toString();

		// Checks run in the order email present, email format, password present; the first failure
		// marks that field, focuses it and ends the method without sending any request.
		if (TextUtils.isEmpty(login)) {
			loginViaEmailEmailEditText.setError(getString(R.string.activity_login_via_email_error_field_required));
			loginViaEmailEmailEditText.requestFocus();
		} else if (!Patterns.EMAIL_ADDRESS.matcher(login).matches()) {
			loginViaEmailEmailEditText.setError(getString(R.string.activity_login_via_email_error_invalid_email));
			loginViaEmailEmailEditText.requestFocus();
		} else if (TextUtils.isEmpty(password)) {
			loginViaEmailPasswordEditText.setError(getString(R.string.activity_login_via_email_error_field_required));
			loginViaEmailPasswordEditText.requestFocus();
		} else {
			// In register mode the checks go on with repeat password present, both passwords
			// equal, then username present, and each failure returns early. For example, password
			// abc and repeat abd differ, so compareTo is nonzero and the mismatch error is shown.
			if (loginViaEmailRegisterCheckBox.isChecked()) {
				if (TextUtils.isEmpty(repeatPassword)) {
					loginViaEmailRepeatPasswordEditText.setError(getString(R.string.activity_login_via_email_error_field_required));
					loginViaEmailRepeatPasswordEditText.requestFocus();
					return;
				} else if (password.compareTo(repeatPassword) != 0) {
					loginViaEmailRepeatPasswordEditText.setError(getString(R.string.activity_login_via_email_error_password_match));
					loginViaEmailRepeatPasswordEditText.requestFocus();
					return;
				} else if (TextUtils.isEmpty(username)) {
					loginViaEmailUsernameEditText.setError(getString(R.string.activity_login_via_email_error_field_required));
					loginViaEmailUsernameEditText.requestFocus();
					return;
				}
			}

			// Reached only when every applicable check passed; the checkbox state at this moment
			// picks register or login.
			if (loginViaEmailRegisterCheckBox.isChecked())
				attemptCmsRegister(login, password, username);
			else
				attemptCmsLogin(login, password);

		}

	}

	private void attemptCmsLogin(String email, String password) {
		// While a login is running this call does nothing, so repeated taps send one request.
		if (mCmsLogin == null) {
			mCmsLogin = new CmsLogin(
					"https://quizapp.example/api/user/login",
					this, getString(R.string.loading_ellipsis), false);
			mCmsLogin.execute(new BasicNameValuePair("email", email),
					new BasicNameValuePair("password", password)
			);
		}
	}

	private void attemptCmsRegister(String email, String password, String username) {
		if (mCmsRegister == null) {
			mCmsRegister = new CmsRegister(
					"https://quizapp.example/api/user/register",
					this, getString(R.string.loading_ellipsis), false);
			mCmsRegister.execute(new BasicNameValuePair("email", email),
					new BasicNameValuePair("password", password),
					new BasicNameValuePair("name", username)
			);
		}
	}

	private class CmsLogin extends ServerPostAsyncTask<Void> {

		public CmsLogin(String url, Context context,
						String progressDialogText, boolean progressDialogCancelable) {
			super(url, context, progressDialogText, progressDialogCancelable);
		}

		@Override
		protected void processResults(String result) {
			// A null result is reported as connection failure code -4; JSON that cannot be parsed
			// or lacks a field is reported as code -3.
			if (result == null)
				AlertDialogHelper
						.displayAlertDialog(getResources().getString(
								R.string.failed_to_connect_to_the_server)
								+ ": #-4", LoginViaEmailActivity.this);
			else {
				try {
					JSONObject loginJson = new JSONObject(result);

					int id = loginJson.getInt("id");
					// The id field doubles as a status: -1 marks a wrong email or password, -2 an
					// unknown email, and any other value is taken as the user's id.
					switch (id) {
						case -1:
							loginViaEmailEmailEditText
									.setError(getString(R.string.activity_login_via_email_error_incorrect_email_or_password));
							loginViaEmailEmailEditText.requestFocus();
							break;
						case -2:
							loginViaEmailEmailEditText.setError(getString(R.string.activity_login_via_email_the_user_with_the_given_email_address_does_not_exist));
							loginViaEmailEmailEditText.requestFocus();
							break;
						default:
							String name = loginJson.getString("name");
							String token = loginJson.getString("token");
							// The id, name and token are stored through LoginDataHelper before
							// finish closes the screen.
							LoginDataHelper.saveUserData(
									getApplicationContext(), id, name, "", false, token);
							finish();
							break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
					AlertDialogHelper
							.displayAlertDialog(getResources().getString(
									R.string.failed_to_connect_to_the_server)
									+ ": #-3", LoginViaEmailActivity.this);
				}
			}
			// Cleared on every path, including errors, so the user can try again.
			mCmsLogin = null;
		}

		@Override
		protected void processOnCancelled() {
			mCmsLogin = null;
		}

	}

	private class CmsRegister extends ServerPostAsyncTask<Void> {

		public CmsRegister(String url, Context context,
						   String progressDialogText, boolean progressDialogCancelable) {
			super(url, context, progressDialogText, progressDialogCancelable);
		}

		@Override
		protected void processResults(String result) {
			if (result == null)
				AlertDialogHelper
						.displayAlertDialog(getResources().getString(
								R.string.failed_to_connect_to_the_server)
								+ ": #-4", LoginViaEmailActivity.this);
			else {
				try {
					JSONObject loginJson = new JSONObject(result);

					// A status key means registration failed: 1 marks an existing user and 2 a
					// general error, both shown on the email field, and any other status shows
					// nothing. Without a status key, the reply is read as id, name and token, as
					// for a login.
					if (loginJson.has("status")) {
						int status = loginJson.getInt("status");
						switch (status) {
							case 1:
								loginViaEmailEmailEditText.setError(getString(R.string.activity_login_via_email_the_user_with_the_given_login_name_already_exists));
								loginViaEmailEmailEditText.requestFocus();
								break;
							case 2:
								loginViaEmailEmailEditText.setError(getString(R.string.error_occurred));
								loginViaEmailEmailEditText.requestFocus();
								break;
						}
					} else {
						int id = loginJson.getInt("id");
						String name = loginJson.getString("name");
						String token = loginJson.getString("token");
						LoginDataHelper.saveUserData(
								getApplicationContext(), id, name, "", false, token);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					AlertDialogHelper
							.displayAlertDialog(getResources().getString(
									R.string.failed_to_connect_to_the_server)
									+ ": #-3", LoginViaEmailActivity.this);
				}
			}
			// Cleared after each reply so another registration can be attempted.
			mCmsRegister = null;
		}

		@Override
		protected void processOnCancelled() {
			mCmsRegister = null;
		}

	}

}
