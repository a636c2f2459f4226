package quavotor.songstars.free.mode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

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
		LanguagesAndVulgarismsHelper.saveVulgarisms(app, new HashSet<>(Arrays.asList("stale")));
		Activity explore = start(ExploreGenreListActivity.class);
		waitForRequests();
		assertEquals(Arrays.asList("Pop", "Rock", "Jazz"), rows(explore, R.id.genreListListView, R.id.genreNameTextView));
		assertEquals(new HashSet<>(Arrays.asList("darn", "heck")), LanguagesAndVulgarismsHelper.loadVulgarisms(app));
		assertOpens(explore, 1, ExploreSongListActivity.class, 2, "Rock");

		Activity challenge = start(ChallengeGenreListActivity.class);
		waitForRequests();
		assertOpens(challenge, 0, ChallengeSongListActivity.class, 1, "Pop");
	}

	private void assertOpens(Activity list, int position, Class<?> songList, int genreId, String genreName) {
		shadowOf((ListView) list.findViewById(R.id.genreListListView)).performItemClick(position);
		Intent intent = nextStarted(list);
		assertEquals(songList.getName(), intent.getComponent().getClassName());
		assertEquals(genreId, intent.getIntExtra("genreId", -1));
		assertEquals(genreName, intent.getStringExtra("genreName"));
	}

}
