/*
 * Drives the email login and registration screen against the server's seeded accounts. It covers
 * field checks, refusals from the server, a good login, a new registration and an unreachable
 * server. send fills every field and ticks the register box only when a repeat password is given.
 * It then presses send, waits until the request's progress dialog is gone, and reads the error
 * shown on one chosen field. Server refusals are expected as errors on the email field, while a
 * failed connection is expected as an alert.
 */
package quavotor.songstars.free.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import quavotor.songstars.free.AppTestCase;
import quavotor.songstars.free.LoginPageActivity;
import quavotor.songstars.free.MainMenuActivity;
import quavotor.songstars.free.R;
import quavotor.songstars.free.helpers.LoginDataHelper;

public class LoginViaEmailActivityTest extends AppTestCase {

	/**
	 * Assigned by each test before send or field is used.
	 */
	private LoginViaEmailActivity screen;

	/** Fills the fields (null leaves the register box unchecked), sends and returns the error shown on the given field. */
	private String send(String email, String password, String repeat, String name, int errorField) {
		field(R.id.loginViaEmailEmailEditText).setText(email);
		field(R.id.loginViaEmailPasswordEditText).setText(password);
		((CheckBox) screen.findViewById(R.id.loginViaEmailRegisterCheckBox)).setChecked(repeat != null);
		// The repeat and username fields are filled even for a plain login, where null leaves them
		// empty.
		field(R.id.loginViaEmailRepeatPasswordEditText).setText(repeat);
		field(R.id.loginViaEmailUsernameEditText).setText(name);
		screen.findViewById(R.id.loginViaEmailSendButton).performClick();
		waitForRequests();
		// The error is read after requests finish, so it reflects both the local checks and the
		// server's answer. Null means no error was set on that field.
		CharSequence error = field(errorField).getError();
		return error == null ? null : error.toString();
	}

	private EditText field(int id) {
		return (EditText) screen.findViewById(id);
	}

	private String string(int id) {
		return app.getString(id);
	}

	@Test
	public void eachEmptyOrInvalidFieldShowsItsError() {
		screen = start(LoginViaEmailActivity.class);
		String required = string(R.string.activity_login_via_email_error_field_required);
		// Each call trips one check: empty email, malformed email, empty password, then for a
		// registration an empty or different repeat and an empty name. No alert may follow, and no
		// login may be stored.
		assertEquals(required, send("", "x", null, null, R.id.loginViaEmailEmailEditText));
		assertEquals(string(R.string.activity_login_via_email_error_invalid_email), send("anna@", "x", null, null, R.id.loginViaEmailEmailEditText));
		assertEquals(required, send("anna@example.com", "", null, null, R.id.loginViaEmailPasswordEditText));
		assertEquals(required, send("new@example.com", "pw", "", "Neo", R.id.loginViaEmailRepeatPasswordEditText));
		assertEquals(string(R.string.activity_login_via_email_error_password_match), send("new@example.com", "pw", "pw2", "Neo", R.id.loginViaEmailRepeatPasswordEditText));
		assertEquals(required, send("new@example.com", "pw", "pw", "", R.id.loginViaEmailUsernameEditText));
		assertNull(alert());
		assertFalse(LoginDataHelper.loadUserIsLoggedIn(app));
	}

	@Test
	public void wrongPasswordAndUnknownEmailShowTheirMessages() {
		screen = start(LoginViaEmailActivity.class);
		// The known email with the wrong password and an unknown email must give two different
		// messages, both on the email field.
		assertEquals(string(R.string.activity_login_via_email_error_incorrect_email_or_password), send("anna@example.com", "bob123", null, null, R.id.loginViaEmailEmailEditText));
		assertEquals(string(R.string.activity_login_via_email_the_user_with_the_given_email_address_does_not_exist), send("nobody@example.com", "anna123", null, null, R.id.loginViaEmailEmailEditText));
		assertFalse(screen.isFinishing());
		assertFalse(LoginDataHelper.loadUserIsLoggedIn(app));
	}

	@Test
	public void goodLoginIsStoredAndTheLoginPageOpensTheMenu() {
		// The page is built through its controller so it can be paused and resumed later. The
		// intent from its email button opens this screen.
		ActivityController<LoginPageActivity> page = Robolectric.buildActivity(LoginPageActivity.class).setup();
		page.get().findViewById(R.id.loginPageLogInWithEmailButton).performClick();
		screen = start(LoginViaEmailActivity.class, nextStarted(page.get()));
		send("anna@example.com", "anna123", null, null, R.id.loginViaEmailEmailEditText);
		assertTrue(screen.isFinishing());
		// The user name is read straight from the preferences file named after the app name plus
		// LoginData, since no helper for reading it is used here.
		SharedPreferences login = app.getSharedPreferences(string(R.string.app_name) + "LoginData", 0);
		assertEquals(1, LoginDataHelper.loadUserId(app));
		assertEquals("Anna", login.getString("UserName", null));
		assertEquals("token-anna", LoginDataHelper.loadToken(app));

		// Pausing and resuming the page makes it look at the stored login again, and now it must
		// start the main menu.
		page.pause().resume();
		assertEquals(MainMenuActivity.class.getName(), nextStarted(page.get()).getComponent().getClassName());
	}

	@Test
	public void deadServerShowsMinus4() {
		server.stop();
		screen = start(LoginViaEmailActivity.class);
		send("anna@example.com", "anna123", null, null, R.id.loginViaEmailEmailEditText);
		// With the server stopped, the alert must be the connection failure text followed by ":
		// #-4".
		assertEquals(string(R.string.failed_to_connect_to_the_server) + ": #-4", alertMessage());
		assertFalse(LoginDataHelper.loadUserIsLoggedIn(app));
	}

	@Test
	public void registrationRefusesATakenEmailThenStoresTheNewUser() {
		screen = start(LoginViaEmailActivity.class);
		// An email the server already has is refused with the name-taken message on the email
		// field, and the screen stays open.
		assertEquals(string(R.string.activity_login_via_email_the_user_with_the_given_login_name_already_exists), send("bob@example.com", "pw", "pw", "Neo", R.id.loginViaEmailEmailEditText));
		assertFalse(screen.isFinishing());

		send("neo@example.com", "pw", "pw", "Neo", R.id.loginViaEmailEmailEditText);
		assertTrue(screen.isFinishing());
		// The server gives the new account id 4 and a token that starts with "token-".
		assertEquals(4, LoginDataHelper.loadUserId(app));
		assertTrue(LoginDataHelper.loadToken(app).startsWith("token-"));
	}

}
