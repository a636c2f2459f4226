/*
 * Checks the main menu against the server's seeded users. It covers what the menu shows once its
 * start-up requests finish, when challenge mode opens, how a rejected token is reported, and what
 * logout and back do. openMenu stores the login first, so the menu's requests carry that token. It
 * then waits until no progress dialog shows before any assertion.
 */
package quavotor.songstars.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import quavotor.songstars.free.helpers.LoginDataHelper;
import quavotor.songstars.free.helpers.SettingsDataHelper;
import quavotor.songstars.free.mode.challenge.ChallengeGenreListActivity;

public class MainMenuActivityTest extends AppTestCase {

	private MainMenuActivity openMenu(int id, String token) {
		logIn(id, token);
		MainMenuActivity menu = start(MainMenuActivity.class);
		waitForRequests();
		return menu;
	}

	@Test
	public void showsLevelAndStarsAndStoresSongsStillToHear() {
		MainMenuActivity menu = openMenu(1, "token-anna");
		assertEquals("40", text(menu, R.id.mainMenuEnglishSkillsTextView));
		assertEquals("2", text(menu, R.id.mainMenuStarsTextView));
		// The count of explore songs still to hear is kept in settings after the menu loads. For
		// seeded user 1 it is 7, which the lock alert below repeats.
		assertEquals(7, SettingsDataHelper.loadSongsToChallenge(app));
		assertNull(alert());
	}

	@Test
	public void challengeIsLockedUntilTheExploreSongsAreHeard() {
		MainMenuActivity menu = openMenu(1, "token-anna");
		menu.findViewById(R.id.mainMenuChallengeButton).performClick();
		assertEquals(app.getString(R.string.activity_main_menu_challenge_locked_text, 7), alertMessage());
		assertNull(nextStarted(menu));

		// openMenu runs again with user 2's login in the same test, and this time the same click
		// opens the genre list instead of the lock alert.
		menu = openMenu(2, "token-bob");
		menu.findViewById(R.id.mainMenuChallengeButton).performClick();
		assertEquals(ChallengeGenreListActivity.class.getName(), nextStarted(menu).getComponent().getClassName());
	}

	@Test
	public void wrongTokenShowsTheAuthorizationDialog() {
		// User 1's id is paired with user 2's token, so authorization fails and the menu shows
		// that alert.
		openMenu(1, "token-bob");
		assertEquals(app.getString(R.string.failed_to_authorize), alertMessage());
	}

	@Test
	public void logoutClearsTheLoginAndLeaves() {
		MainMenuActivity menu = openMenu(1, "token-anna");
		menu.findViewById(R.id.mainMenuLogoutButton).performClick();
		assertFalse(LoginDataHelper.loadUserIsLoggedIn(app));
		assertEquals(-1, LoginDataHelper.loadUserId(app));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void backGoesHome() {
		MainMenuActivity menu = openMenu(1, "token-anna");
		// Back must start the home screen intent and leave the menu running rather than finishing
		// it.
		menu.onBackPressed();
		Intent home = nextStarted(menu);
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(menu.isFinishing());
	}

}
