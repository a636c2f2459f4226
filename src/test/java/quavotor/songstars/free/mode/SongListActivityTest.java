/*
 * Checks the explore and challenge song lists against the stub server. The open helper starts a
 * list with genreId and genreName extras and waits for its requests, and rows reads the song names
 * shown. The tests cover the search filter, the dialog for an empty genre, and the error messages
 * for a status reply and for broken JSON. For those, a local HttpServer answers with a chosen body
 * and records the path and body of each request.
 */
package quavotor.songstars.free.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import quavotor.songstars.free.AppTestCase;
import quavotor.songstars.free.R;
import quavotor.songstars.free.mode.challenge.ChallengeSongListActivity;
import quavotor.songstars.free.mode.explore.ExploreSongListActivity;

public class SongListActivityTest extends AppTestCase {

	/**
	 * The three genre-1 songs in the order the server lists them, written as "Artist - Title".
	 */
	private static final List<String> POP = Arrays.asList("The Stand-ins - Morning Train", "Demo Duo - Blue Window", "The Stand-ins - Paper Boats");

	@Test
	public void songsOfTheGenreShowAndTheSearchFiltersThem() {
		logIn(1, "token-anna");
		Activity explore = open(ExploreSongListActivity.class, 1, "Pop");
		assertEquals(POP, rows(explore));
		EditText search = explore.findViewById(R.id.songListSearchEditText);
		search.setText("stand-INS");
		assertEquals(Arrays.asList(POP.get(0), POP.get(2)), rows(explore));
		search.setText("blue");
		assertEquals(Arrays.asList(POP.get(1)), rows(explore));
		// Clearing the search brings back the full list.
		search.setText("");
		assertEquals(POP, rows(explore));

		assertEquals(Arrays.asList("Loud Placeholders - Rainy Street", "Loud Placeholders - Open Road"), rows(open(ChallengeSongListActivity.class, 2, "Rock")));
	}

	@Test
	public void aGenreWithoutSongsShowsTheNoSongsDialogThatClosesTheScreen() {
		logIn(1, "token-anna");
		// Genre 3 has no songs. The alert is titled with the genre name, and its positive button
		// finishes the list.
		Activity list = open(ExploreSongListActivity.class, 3, "Jazz");
		assertEquals(app.getString(R.string.activity_songs_list_there_are_no_songs_in_this_genre), alertMessage());
		assertEquals("Jazz", shadowOf(alert()).getTitle().toString());
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The finish is only seen after the main looper has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.isFinishing());
	}

	@Test
	public void aStatusReplyOrBrokenJsonShowsItsMessage() throws Exception {
		logIn(1, "token-anna");
		// reply[0] is the body the stub sends back. reply[1] records the request path, "?", and
		// the request body, which is where the list's parameters arrive.
		String[] reply = { "{\"status\":5}", "" };
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", ex -> {
			reply[1] = ex.getRequestURI().getPath() + "?" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] body = reply[0].getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		other.start();
		// Redirects the app to this stub; the finally block stops the stub even when an assertion
		// fails.
		System.setProperty("songstars.server", "http://127.0.0.1:" + other.getAddress().getPort());
		try {
			open(ChallengeSongListActivity.class, 2, "Rock");
			// A reply carrying {"status":5} shows the connection failure message with ": #5"
			// appended.
			assertEquals(app.getString(R.string.failed_to_connect_to_the_server) + ": #5", alertMessage());
			assertEquals("/api/challenge/index?genre_id=2&user_id=1&language=en", reply[1]);
			// A truncated JSON body gives the same message ending in "#-3", and the explore list
			// uses the /api/songs/index path.
			reply[0] = "{\"songs\":";
			open(ExploreSongListActivity.class, 1, "Pop");
			assertEquals(app.getString(R.string.failed_to_connect_to_the_server) + ": #-3", alertMessage());
			assertEquals("/api/songs/index?genre_id=1&user_id=1&language=en", reply[1]);
		} finally {
			other.stop(0);
		}
	}

	/**
	 * Starts a list for the given genre and returns it once its requests are done.
	 */
	private Activity open(Class<? extends Activity> songList, int genreId, String genreName) {
		Intent intent = new Intent(app, songList).putExtra("genreId", genreId).putExtra("genreName", genreName);
		Activity list = start(songList, intent);
		waitForRequests();
		return list;
	}

	private List<String> rows(Activity list) {
		return rows(list, R.id.songListListView, R.id.songNameTextView);
	}

}
