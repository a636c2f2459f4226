/*
 * Checks logging in with Facebook, failing to log in, and inviting friends. The Facebook user is
 * set through the static Session.setSignedInUserForTest hook, and the @After method resets it
 * after every test. The first test follows the login button from the login page into
 * LoginViaFacebookActivity, on to the main menu, and then through logout. The second test uses
 * tapLogin to read the state text after each failed attempt. The third test clicks the invite
 * button on the challenge summary for a signed-in Facebook user, then for an expired session, then
 * for a saved user that is not a Facebook user.
 */
package quavotor.songstars.free.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.widget.WebDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import quavotor.songstars.free.AppTestCase;
import quavotor.songstars.free.LoginPageActivity;
import quavotor.songstars.free.MainMenuActivity;
import quavotor.songstars.free.R;
import quavotor.songstars.free.helpers.LoginDataHelper;
import quavotor.songstars.free.mode.challenge.ChallengeModeSummaryActivity;

public class LoginViaFacebookActivityTest extends AppTestCase {

	/**
	 * The signed-in user lives in static Session state, so it is cleared here or the next test
	 * would start logged in to Facebook.
	 */
	@After
	public void signOutOfFacebook() {
		Session.setSignedInUserForTest(null, null);
	}

	@Test
	public void facebookLoginOpensTheMenuAndLogoutClosesTheSession() {
		// The user is signed in before the page is built so that the login button finds a Facebook
		// user with a name.
		Session.setSignedInUserForTest("fb-42", "Dana");
		ActivityController<LoginPageActivity> page = Robolectric.buildActivity(LoginPageActivity.class).setup();
		page.get().findViewById(R.id.loginPageLogInWithFacebookButton).performClick();
		// Clicking the page's Facebook button starts LoginViaFacebookActivity, and the intent it
		// started is used to launch that screen.
		LoginViaFacebookActivity login = start(LoginViaFacebookActivity.class, nextStarted(page.get()));
		login.findViewById(R.id.loginViaFacebookLoginButton).performClick();
		// The login finishes the screen only after its requests complete, so the test polls
		// isFinishing rather than asserting at once.
		waitFor(login::isFinishing);
		// The stored app user id is 4, not the Facebook id fb-42.
		assertEquals(4, LoginDataHelper.loadUserId(app));
		assertTrue(LoginDataHelper.loadViaFacebook(app));

		// Pausing and resuming the login page makes it see the stored login and start the main
		// menu, which nextStarted then picks up.
		page.pause().resume();
		MainMenuActivity menu = start(MainMenuActivity.class, nextStarted(page.get()));
		waitForRequests();
		// Once the menu's requests are done, no alert is showing.
		assertNull(alert());
		// Logout must do three things: finish the menu, clear the stored login, and leave no
		// Facebook session to reopen from cache.
		menu.findViewById(R.id.mainMenuLogoutButton).performClick();
		assertTrue(menu.isFinishing());
		assertFalse(LoginDataHelper.loadUserIsLoggedIn(app));
		assertNull(Session.openActiveSessionFromCache(app));
	}

	@Test
	public void failedSessionOrUserRequestShowsWhyAndStoresNothing() {
		// No user is signed in here, so the session step fails first.
		assertEquals(app.getString(R.string.activity_login_via_facebook_login_with_facebook_failed), tapLogin());
		// A user with a null name opens a session, but the user-data step then fails with its own
		// message.
		Session.setSignedInUserForTest("fb-42", null);
		assertEquals(app.getString(R.string.activity_login_via_facebook_getting_user_data_from_facebook_failed), tapLogin());
		// Neither failure leaves a stored login behind.
		assertFalse(LoginDataHelper.loadUserIsLoggedIn(app));
	}

	@Test
	public void inviteFriendsNeedsAnOpenSessionOfAFacebookUser() {
		// Saves user 1 with the Facebook id fb-1 and the flag set to true, and opens a matching
		// active session, so the invite button has what it needs.
		LoginDataHelper.saveUserData(app, 1, "Anna", "fb-1", true, "token-anna");
		Session.setSignedInUserForTest("fb-1", "Anna");
		Session.openActiveSession(null, true, null);
		// The extras are the ones a finished challenge game sends to its summary.
		ChallengeModeSummaryActivity summary = start(ChallengeModeSummaryActivity.class, new Intent(app, ChallengeModeSummaryActivity.class)
				.putExtra("score", 300).putExtra("answeredCorrectly", 2).putExtra("numberOfQuestions", 3).putExtra("goodAnswers", "train").putExtra("badAnswers", "ready"));
		// The summary's own requests finish before the invite button is clicked.
		waitForRequests();
		summary.findViewById(R.id.challengeModeSummaryInviteFriendsButton).performClick();
		Dialog invitation = ShadowDialog.getLatestDialog();
		assertTrue(invitation instanceof WebDialog && invitation.isShowing());
		// The invitation text is read from the first child of the dialog's content view.
		TextView shown = (TextView) ((ViewGroup) invitation.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shown.getText().toString().contains(app.getString(R.string.activity_challenge_mode_summary_facebook_invitation_text)));
		// Dismissing the invitation must not open anything else: the latest dialog is still the
		// invitation, and no alert has appeared.
		invitation.dismiss();
		idle();
		assertSame(invitation, ShadowDialog.getLatestDialog());
		assertNull(alert());

		// Removing the signed-in user makes the same button report that the session has expired.
		Session.setSignedInUserForTest(null, null);
		summary.findViewById(R.id.challengeModeSummaryInviteFriendsButton).performClick();
		assertEquals(app.getString(R.string.activity_challenge_mode_summary_facebook_session_has_expired), alertMessage());
		Dialog expired = alert();
		expired.dismiss();

		// The saved user is overwritten with an empty Facebook id and the flag set to false.
		// Clicking now opens no dialog, so the dismissed expired alert stays the latest one.
		LoginDataHelper.saveUserData(app, 1, "Anna", "", false, "token-anna");
		summary.findViewById(R.id.challengeModeSummaryInviteFriendsButton).performClick();
		idle();
		assertSame(expired, ShadowDialog.getLatestDialog());
	}

	/**
	 * Each call starts a new login screen and drains the main looper after the click. A failed
	 * attempt must leave the screen open, and the call returns the state text it shows.
	 */
	private String tapLogin() {
		LoginViaFacebookActivity login = start(LoginViaFacebookActivity.class);
		login.findViewById(R.id.loginViaFacebookLoginButton).performClick();
		idle();
		assertFalse(login.isFinishing());
		return text(login, R.id.loginViaFacebookStateTextView);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

}
