/*
 * Starts ExploreSongListActivity for a given genre, passing its id and name as the "genreId" and
 * "genreName" Intent extras.
 */
package quavotor.songstars.free.mode.explore;

import android.content.Intent;

import quavotor.songstars.free.additionalclass.Genre;
import quavotor.songstars.free.mode.GenreListActivity;

public class ExploreGenreListActivity extends GenreListActivity{



	@Override
	protected void openSongList(Genre tempGenre) {
		Intent myIntent = new Intent(this, ExploreSongListActivity.class);
		myIntent.putExtra("genreId", tempGenre.getId());
		myIntent.putExtra("genreName", tempGenre.getName());
		startActivity(myIntent);
	}






}
