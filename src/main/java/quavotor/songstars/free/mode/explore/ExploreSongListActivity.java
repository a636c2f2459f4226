package quavotor.songstars.free.mode.explore;

import android.content.Intent;

import quavotor.songstars.free.additionalclass.Song;
import quavotor.songstars.free.mode.SongListActivity;

import java.util.ArrayList;

public class ExploreSongListActivity extends SongListActivity {



	/**
	 * Request code that ties the game's result back to this list in onActivityResult.
	 */
	private static final int PLAY_SONG = 1234;
	
	@Override
	protected void startGame(Song tempSong) {
		Intent myIntent = new Intent(this, ExploreModeActivity.class);
		myIntent.putExtra("selectedSong", tempSong);
		startActivityForResult(myIntent, PLAY_SONG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a game that ends with RESULT_OK and nextSong set moves on to another song. A
		// missing lastSongId arrives as -1, matches no song, and so falls back to the first one.
		if(requestCode==PLAY_SONG){
			if(resultCode==RESULT_OK){
				if(data!=null){
					boolean nextSong = data.getBooleanExtra("nextSong", false);
					if(nextSong==true){
						int lastSongId = data.getIntExtra("lastSongId", -1);
						findNextSong(lastSongId);
					}
				}
			}
		}
	}

	private void findNextSong(int lastSongId) {
		ArrayList<Song> tempSongsArrayList = this.getSongsArrayList();

		Song nextSong=null;

		// The list wraps around. With three songs, finishing the song at index 2 starts the one at
		// index 0.
		for(int i = 0; i<tempSongsArrayList.size(); i++){
			if(tempSongsArrayList.get(i).getId()==lastSongId){
				//The next song is the one on the next position of the list
				if(i+1<tempSongsArrayList.size()){
					nextSong = tempSongsArrayList.get(i+1);
				}else{
					//This is the last song of the list, take the first one as the next song
					nextSong = tempSongsArrayList.get(0);
				}
			}
		}

		if(nextSong==null && tempSongsArrayList.size()>0){
			//The last song isn't found for some reason, take the first one as the next song
			nextSong = tempSongsArrayList.get(0);
		}
		
		startGame(nextSong);
	}

	@Override
	protected String getGameType() {
		return "Explore";
	}	


}
