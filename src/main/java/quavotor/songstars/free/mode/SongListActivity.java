/*
 * Loads the songs of one genre, lists them in a ListView with a search box that filters them on
 * the device, and passes the tapped song to the subclass through startGame. The genre comes from
 * intent extras. getSongs picks the endpoint from getGameType and posts genre, user and language.
 * The reply fills songsArrayList, which every search filters by title or band. Touches on the
 * layout or list and focus changes of the search box hide the keyboard. The game type also decides
 * which JSON fields each song is built from.
 */
package quavotor.songstars.free.mode;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import quavotor.songstars.free.R;
import quavotor.songstars.free.additionalclass.Song;
import quavotor.songstars.free.additionalclass.TabletOrientationActivity;
import quavotor.songstars.free.helpers.AlertDialogHelper;
import quavotor.songstars.free.helpers.LoginDataHelper;
import quavotor.songstars.free.helpers.SettingsDataHelper;
import quavotor.songstars.free.listviewadapters.SongsListViewAdapter;
import quavotor.songstars.free.net.ServerPostAsyncTask;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SongListActivity extends TabletOrientationActivity {

	private ListView songListListView;
	private EditText songListSearchEditText;

	private ArrayList<Song> songsArrayList;

	private GetSongsAsyncTask mGetSongsAsyncTask = null;

	/**
	 * -1 means no genre was given; getSongs then omits genre_id from the request.
	 */
	private int genreId = -1;
	private String genreName = "";
	
	String[] myStringArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_song_list);

		// Without extras the defaults stay, so the request is sent without a genre filter.
		if (getIntent().getExtras() != null) {
			genreId = getIntent().getExtras().getInt("genreId", -1);
			genreName = getIntent().getExtras().getString("genreName", "");
		}

		songListListView = (ListView) findViewById(R.id.songListListView);
		songListSearchEditText = (EditText) findViewById(R.id.songListSearchEditText);

		songListListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				playClick();
				// Read from the adapter currently set, so after a search the song comes from the
				// filtered list, not from songsArrayList.
				Song tempSong = (Song) parent.getItemAtPosition(position);
				System.out.println("positionn " + position + " " + myStringArray[position]);
				startGame(tempSong);
			}
		});
		
		findViewById(R.id.songListRootLinearLayout).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(songListSearchEditText.getWindowToken(), 0);
				// Returning false lets the touch continue to normal handling, so scrolling and
				// item clicks still work after the keyboard is hidden.
				return false;
			}
		});
		songListListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(songListSearchEditText.getWindowToken(), 0);
				return false;
			}
		});

		songListSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// IME_NULL covers the Enter key of a hardware keyboard, so both it and the soft
				// keyboard's search button run the search; returning true consumes the action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(songListSearchEditText.getWindowToken(), 0);

					searchSongs(v.getText().toString());

					handled = true;
				}
				return handled;
			}
		});
		// The watcher filters on every change, so results update as the user types, not only when
		// search is pressed.
		songListSearchEditText.addTextChangedListener(new SongsSearchTextWatcher());
		songListSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// hasFocus is not checked, so the keyboard is hidden both when the box gains focus
				// and when it loses it.
				imm.hideSoftInputFromWindow(songListSearchEditText.getWindowToken(), 0);
			}
		});

		getSongs();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!LoginDataHelper.loadUserIsLoggedIn(this))
			finish();
	}

	private void getSongs() {
		if (mGetSongsAsyncTask == null) {
			// A substring test, so any game type containing "Explore" uses the songs endpoint and
			// every other type uses the challenge endpoint.
			if (getGameType().contains("Explore")) {
				mGetSongsAsyncTask = new GetSongsAsyncTask("https://karaoke.example/api/songs/index", this, getString(R.string.loading_ellipsis), false);
			} else {
				mGetSongsAsyncTask = new GetSongsAsyncTask("https://karaoke.example/api/challenge/index", this, getString(R.string.loading_ellipsis), false);
			}

			int userId = LoginDataHelper.loadUserId(this);
			String lang = SettingsDataHelper.loadLanguage(this);

			ArrayList<BasicNameValuePair> bnvr = new ArrayList<BasicNameValuePair>();
			// A parameter is sent only when its value is valid. With genreId -1, userId 5 and an
			// empty language, only user_id=5 is posted.
			if (genreId >= 0)
				bnvr.add(new BasicNameValuePair("genre_id", genreId + ""));
			if (userId >= 0)
				bnvr.add(new BasicNameValuePair("user_id", userId + ""));
			if (lang.length() > 0)
				bnvr.add(new BasicNameValuePair("language", lang));

			BasicNameValuePair params[] = bnvr.toArray(new BasicNameValuePair[bnvr.size()]);

			mGetSongsAsyncTask.execute(params);
		}
	}

	protected ArrayList<Song> getSongsArrayList() {
		return songsArrayList;
	}

	private void searchSongs(String searchText) {
		// Before the first reply arrives there is nothing to filter, so searching does nothing.
		if (songsArrayList != null) {

			ArrayList<Song> tempSongArrayList = new ArrayList<Song>();

			for (Song tempSong : songsArrayList) {
				// A case-insensitive substring match on title or band. "ab" matches the title
				// "Abba Gold", and empty text matches every song, so clearing the box restores the
				// full list.
				if (tempSong.getTitle().toLowerCase().contains(searchText.toLowerCase()) || tempSong.getBand().toLowerCase().contains(searchText.toLowerCase())) {
					tempSongArrayList.add(tempSong);
				}
			}

			SongsListViewAdapter adapter = new SongsListViewAdapter(this, tempSongArrayList);
			songListListView.setAdapter(null);
			songListListView.setAdapter(adapter);

		}
	}

	protected abstract String getGameType();

	protected abstract void startGame(Song tempSong);

	private class GetSongsAsyncTask extends ServerPostAsyncTask<Void> {

		public GetSongsAsyncTask(String serverAdress, Context context, String progressDialogText, boolean progressDialogCancelable) {
			super(serverAdress, context, progressDialogText, progressDialogCancelable);
		}

		@Override
		protected void processResults(String result) {
			System.out.println("piosenki " + result);
			if (result == null) { 
				AlertDialogHelper.displayAlertDialog(getResources().getString(R.string.failed_to_connect_to_the_server) + ": #-4", SongListActivity.this);
			} else { 
				try {
					JSONObject resultJson = new JSONObject(result);
					// A "status" key marks an error reply: -99 shows the authorization-failed
					// dialog, any other value is shown as the error number, and the song list is
					// left untouched.
					if (resultJson.has("status")) {
						int status = resultJson.getInt("status");
						switch (status) {
							case -99:
								AlertDialogHelper.displayAutorizationFailedAlertDialog(SongListActivity.this);
								break;
							default:
								AlertDialogHelper.displayAlertDialog(getResources().getString(R.string.failed_to_connect_to_the_server) + ": #" + status, SongListActivity.this);
								break;
						}
						mGetSongsAsyncTask = null;
						return;
					}
					JSONArray songs = resultJson.getJSONArray("songs");

					// The full list is kept for searchSongs to filter, so each search starts over
					// from every song and not from the previous result.
					songsArrayList = new ArrayList<Song>();
					myStringArray = new String[songs.length()];
					for (int i = 0; i < songs.length(); i++) {
						JSONObject tempSongJo = songs.getJSONObject(i);
						Song tempSong;
						// Explore songs carry a start offset, a backup movie and a translation
						// object; the other game types take only the seven basic fields and the
						// "movie" field.
						if (getGameType().contains("Explore")) {
							int audio_start_on = 0;
							// The empty-string check avoids calling getDouble on "", which would
							// throw. A value in seconds is turned into milliseconds and rounded,
							// so 1.25 becomes 1250, and an empty value stays 0.
							if (tempSongJo.getString("audio_start_on").length() > 0) {
								audio_start_on = (int) Math.round(tempSongJo.getDouble("audio_start_on") * 1000);
							}
							tempSong = new Song(tempSongJo.getInt("id"), tempSongJo.getString("title"), tempSongJo.getString("band"), tempSongJo.getString("language"),
							        tempSongJo.getString("text_file"), tempSongJo.getString("file"), tempSongJo.getString("backup_movie"), tempSongJo.getJSONObject("translate"), 0,
							        audio_start_on);
						} else {
							tempSong = new Song(tempSongJo.getInt("id"), tempSongJo.getString("title"), tempSongJo.getString("band"), tempSongJo.getString("language"),
							        tempSongJo.getString("text_file"), tempSongJo.getString("file"), tempSongJo.getString("movie"));
						}
						songsArrayList.add(tempSong);
					}

					SongsListViewAdapter adapter = new SongsListViewAdapter(SongListActivity.this, songsArrayList);
					songListListView.setAdapter(adapter);

					// An empty genre shows a dialog titled with genreName, and pressing its button
					// closes this screen, since there is nothing to pick.
					if (songsArrayList.size() <= 0) {
						AlertDialogHelper.displayAlertDialog(getString(R.string.activity_songs_list_there_are_no_songs_in_this_genre), genreName, SongListActivity.this,
						        new DialogInterface.OnClickListener() {
							        @Override
							        public void onClick(DialogInterface dialog, int which) {
								        finish();
							        }
						        });
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Any missing or mistyped field in any song ends up here as #-3, and no
					// adapter is set for that reply.
					AlertDialogHelper.displayAlertDialog(getResources().getString(R.string.failed_to_connect_to_the_server) + ": #-3", SongListActivity.this);
				}
			}
			// Released on every completion path, so a later getSongs call can start a new task.
			mGetSongsAsyncTask = null;
		}

		@Override
		protected void processOnCancelled() {
			mGetSongsAsyncTask = null;
		}

	}

	public class SongsSearchTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Filters with the whole current text, not only the changed part, so the result always
			// matches what the box shows.
			searchSongs(s.toString());
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

}
