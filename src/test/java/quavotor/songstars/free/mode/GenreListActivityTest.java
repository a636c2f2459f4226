/*
 * Checks both genre lists against the stub game server. The explore and challenge lists must show
 * the server's genres in order, replace the stored vulgarisms with the server's set, and open
 * their own mode's song list with the clicked genre's id and name. The second test shows that
 * requests cut off by leaving the screen are sent again when it comes back; it does this by
 * pointing the "songstars.server" property at a socket that never replies.
 */
package quavotor.songstars.free.mode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import quavotor.songstars.free.AppTestCase;
import quavotor.songstars.free.R;
import quavotor.songstars.free.helpers.LanguagesAndVulgarismsHelper;
import quavotor.songstars.free.mode.challenge.ChallengeGenreListActivity;
import quavotor.songstars.free.mode.challenge.ChallengeSongListActivity;
import quavotor.songstars.free.mode.explore.ExploreGenreListActivity;
import quavotor.songstars.free.mode.explore.ExploreSongListActivity;

public class GenreListActivityTest extends AppTestCase {

	@Test
	public void genresShowBadWordsAreStoredAndAGenreOpensItsModesSongList() {
		logIn(1, "token-anna");
		// A stale saved word shows that loading replaces the set rather than adding to it: only
		// "darn" and "heck" remain.
		LanguagesAndVulgarismsHelper.saveVulgarisms(app, new HashSet<>(Arrays.asList("stale")));
		Activity explore = start(ExploreGenreListActivity.class);
		waitForRequests();
		assertEquals(Arrays.asList("Pop", "Rock", "Jazz"), rows(explore, R.id.genreListListView, R.id.genreNameTextView));
		assertEquals(new HashSet<>(Arrays.asList("darn", "heck")), LanguagesAndVulgarismsHelper.loadVulgarisms(app));
		// Row 1 is Rock, which carries genre id 2 to the explore song list.
		assertOpens(explore, 1, ExploreSongListActivity.class, 2, "Rock");

		Activity challenge = start(ChallengeGenreListActivity.class);
		waitForRequests();
		// The challenge list opens ChallengeSongListActivity instead, here for row 0, Pop, id 1.
		assertOpens(challenge, 0, ChallengeSongListActivity.class, 1, "Pop");
	}

	@Test
	public void requestsCutOffByLeavingTheScreenRunAgainOnReturn() throws Exception {
		logIn(1, "token-anna");
		ActivityController<ExploreGenreListActivity> screen;
		// a server that never answers keeps both requests running until the screen is left
		try (ServerSocket silent = new ServerSocket(0)) {
			// Port 0 binds any free port. The app reads its server address from this property, so
			// both requests hang on the silent socket.
			System.setProperty("songstars.server", "http://127.0.0.1:" + silent.getLocalPort());
			screen = Robolectric.buildActivity(ExploreGenreListActivity.class).setup();
			// The screen is left while both requests are still waiting.
			screen.pause().stop();
			// The real server address is restored before the socket closes, so the rerun requests
			// go to the stub.
			System.setProperty("songstars.server", server.baseUrl());
		}
		// Coming back to the screen must send both requests again and fill the list and the word
		// set.
		screen.restart().resume();
		waitForRequests();
		assertEquals(Arrays.asList("Pop", "Rock", "Jazz"), rows(screen.get(), R.id.genreListListView, R.id.genreNameTextView));
		assertEquals(new HashSet<>(Arrays.asList("darn", "heck")), LanguagesAndVulgarismsHelper.loadVulgarisms(app));
	}

	/**
	 * Clicks a row and checks the started intent's class and its genreId and genreName extras. The
	 * -1 default makes a missing id fail the check.
	 */
	private void assertOpens(Activity list, int position, Class<?> songList, int genreId, String genreName) {
		shadowOf((ListView) list.findViewById(R.id.genreListListView)).performItemClick(position);
		Intent intent = nextStarted(list);
		assertEquals(songList.getName(), intent.getComponent().getClassName());
		assertEquals(genreId, intent.getIntExtra("genreId", -1));
		assertEquals(genreName, intent.getStringExtra("genreName"));
	}

}
