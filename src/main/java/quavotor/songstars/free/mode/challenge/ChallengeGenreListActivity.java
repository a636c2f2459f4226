/*
 * Opens the challenge song list for the genre the user picks, passing its id and name as the
 * "genreId" and "genreName" extras.
 */
package quavotor.songstars.free.mode.challenge;

import android.content.Intent;

import quavotor.songstars.free.additionalclass.Genre;
import quavotor.songstars.free.mode.GenreListActivity;

public class ChallengeGenreListActivity extends GenreListActivity {

	@Override
	protected void openSongList(Genre tempGenre) {
		Intent intent = new Intent(ChallengeGenreListActivity.this, ChallengeSongListActivity.class);
		intent.putExtra("genreId", tempGenre.getId());
		intent.putExtra("genreName", tempGenre.getName());
		startActivity(intent);
	}

}
