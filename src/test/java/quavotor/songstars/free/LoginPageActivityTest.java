/*
 * Runs the login page under Robolectric, presetting or omitting a stored login through
 * LoginDataHelper, and checks which activity the page starts next. A registered login moves on to
 * the main menu. A guest login (id -10, empty token) is cleared and the page stays. The play-now
 * button instead stores that guest login and leads to a menu without the logout or progress
 * buttons. One case removes the network and expects the connection alert to come back as a new
 * dialog after each cancel.
 */
package quavotor.songstars.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;

import quavotor.songstars.free.helpers.LoginDataHelper;

public class LoginPageActivityTest extends AppTestCase {

	@Test
	public void showsTheThreeLoginChoices() {
		// Nothing is stored here, so the page must not start anything on its own. The null from
		// nextStarted shows that it stays put.
		LoginPageActivity page = start(LoginPageActivity.class);
		assertEquals(app.getString(R.string.activity_login_page_log_in_with_facebook), text(page, R.id.loginPageLogInWithFacebookButton));
		assertEquals(app.getString(R.string.activity_login_page_log_in_with_email), text(page, R.id.loginPageLogInWithEmailButton));
		assertEquals(app.getString(R.string.activity_login_page_play_now_sign_up_later), text(page, R.id.loginPagePlayNowSignUpLaterButton));
		assertNull(nextStarted(page));
	}

	@Test
	public void withoutConnectionTheDialogShowsAgainWhenCancelled() {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info the app sees no connection. The login is stored afterwards,
		// so only the missing network keeps the page from moving on.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		logIn(1, "token-anna");
		LoginPageActivity page = start(LoginPageActivity.class);
		AlertDialog first = alert();
		assertEquals(app.getString(R.string.helper_alert_dialog_internet_connection_is_not_detected_turn_it_on_and_try_again), shadowOf(first).getMessage().toString());
		assertNull(nextStarted(page));

		// Cancelling and idling the main looper lets the page react. A different dialog that is
		// showing means a new alert was built rather than the old one reopened.
		first.cancel();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlertDialog second = alert();
		assertNotSame(first, second);
		assertTrue(second.isShowing());
	}

	@Test
	public void registeredLoginOpensTheMainMenu() {
		logIn(1, "token-anna");
		LoginPageActivity page = start(LoginPageActivity.class);
		assertEquals(MainMenuActivity.class.getName(), nextStarted(page).getComponent().getClassName());
	}

	@Test
	public void guestLoginIsLoggedOutAndThePageStays() {
		// This is the same guest login that the play-now button stores in the next test. Starting
		// the page with it must log out instead of opening the menu.
		LoginDataHelper.saveUserData(app, -10, "Tester", "", false, "");
		LoginPageActivity page = start(LoginPageActivity.class);
		assertFalse(LoginDataHelper.loadUserIsLoggedIn(app));
		assertNull(nextStarted(page));
		assertFalse(page.isFinishing());
	}

	@Test
	public void guestPlaysWithoutLogoutProgressOrChallenge() {
		LoginPageActivity page = start(LoginPageActivity.class);
		page.findViewById(R.id.loginPagePlayNowSignUpLaterButton).performClick();
		assertEquals(-10, LoginDataHelper.loadUserId(app));
		assertTrue(LoginDataHelper.loadUserIsLoggedIn(app));
		Intent menuIntent = nextStarted(page);
		assertEquals(MainMenuActivity.class.getName(), menuIntent.getComponent().getClassName());

		// Robolectric only records started intents, so the recorded menu intent is launched by
		// hand.
		MainMenuActivity menu = start(MainMenuActivity.class, menuIntent);
		assertEquals(View.GONE, menu.findViewById(R.id.mainMenuLogoutButton).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.mainMenuProgressSummaryButton).getVisibility());
		// A guest gets an alert asking them to log in, and no challenge screen is started.
		menu.findViewById(R.id.mainMenuChallengeButton).performClick();
		assertEquals(app.getString(R.string.activity_main_menu_login_to_unlock_challenge_mode), alertMessage());
		assertNull(nextStarted(menu));
	}

}
