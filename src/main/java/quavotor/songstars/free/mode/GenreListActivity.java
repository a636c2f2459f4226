/*
 * Shows a list of genres loaded from the server and passes the tapped genre to the subclass
 * through openSongList. onCreate starts two requests. One posts the saved language and replaces
 * the stored set of vulgar words with the reply. The other fetches the genres and fills the
 * ListView. Each request's task sits in a field that is non-null only while it runs, and onStop
 * cancels any running task and sets a flag so onRestart can start it again; onResume closes the
 * screen when no user is logged in.
 */
package quavotor.songstars.free.mode;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import quavotor.songstars.free.R;
import quavotor.songstars.free.additionalclass.Genre;
import quavotor.songstars.free.additionalclass.TabletOrientationActivity;
import quavotor.songstars.free.helpers.AlertDialogHelper;
import quavotor.songstars.free.helpers.LanguagesAndVulgarismsHelper;
import quavotor.songstars.free.helpers.LoginDataHelper;
import quavotor.songstars.free.helpers.SettingsDataHelper;
import quavotor.songstars.free.listviewadapters.GenresListViewAdapter;
import quavotor.songstars.free.net.ServerGetAsyncTask;
import quavotor.songstars.free.net.ServerPostAsyncTask;

import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GenreListActivity extends TabletOrientationActivity {

	private ListView genreListListView;

	/**
	 * Rebuilt from scratch on every successful genre reply; it is handed to the adapter and read
	 * nowhere else here.
	 */
	private ArrayList<Genre> genresArrayList;

	/**
	 * Non-null only while a genre request runs: getGenres checks it to avoid starting a second
	 * request, and every end path of the task (result, early return, cancel) sets it back to null.
	 */
	private GetGenresAsyncTask mGetGenresAsyncTask = null;

	private GetVulgarismsAsyncTask mGetVulgarismsAsyncTask = null;

	/**
	 * Set by onStop only when it actually cancelled a running request, so onRestart repeats only
	 * requests that never finished.
	 */
	private boolean vulgarismsRequestCancelled = false;

	private boolean genresRequestCancelled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_genre_list);

		genreListListView = (ListView) findViewById(R.id.genreListListView);
		genreListListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row's Genre comes from the current adapter, so it matches what is on
				// screen.
				playClick();
				Genre tempGenre = (Genre) parent.getItemAtPosition(position);
				openSongList(tempGenre);
			}
		});

		// Both requests start here; one that onStop cancels starts again in onRestart.
		getVulgarisms();
		getGenres();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (vulgarismsRequestCancelled) {
			vulgarismsRequestCancelled = false;
			getVulgarisms();
		}
		if (genresRequestCancelled) {
			genresRequestCancelled = false;
			getGenres();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so a logout made on another screen closes this one as soon as
		// it comes back to the front.
		if (!LoginDataHelper.loadUserIsLoggedIn(this))
			finish();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (mGetVulgarismsAsyncTask != null) {
			// The field is nulled after cancelling because an AsyncTask instance can run only
			// once, and getVulgarisms creates a new task only when the field is null.
			mGetVulgarismsAsyncTask.cancel(true);
			mGetVulgarismsAsyncTask = null;
			vulgarismsRequestCancelled = true;
		}
		if (mGetGenresAsyncTask != null) {
			mGetGenresAsyncTask.cancel(true);
			mGetGenresAsyncTask = null;
			genresRequestCancelled = true;
		}
	}

	private void getVulgarisms() {
		// Guard against a duplicate request if this is called while one is still pending.
		if (mGetVulgarismsAsyncTask == null) {
			mGetVulgarismsAsyncTask = new GetVulgarismsAsyncTask("https://karaoke.example/api/index/badwords", this, getString(R.string.loading_ellipsis), false);
			// The saved language goes as the "lang" parameter, so the word list fetched is for
			// that language.
			mGetVulgarismsAsyncTask.execute(new BasicNameValuePair("lang", SettingsDataHelper.loadLanguage(this)));
		}
	}

	private void getGenres() {
		if (mGetGenresAsyncTask == null) {
			mGetGenresAsyncTask = new GetGenresAsyncTask("https://karaoke.example/api/index/genres", this, getString(R.string.loading_ellipsis), false);
			mGetGenresAsyncTask.execute();
		}
	}

	/**
	 * The subclass decides what opening a genre's songs means, for example which activity to
	 * start.
	 */
	protected abstract void openSongList(Genre tempGenre);

	private class GetVulgarismsAsyncTask extends ServerPostAsyncTask<Void> {

		public GetVulgarismsAsyncTask(String serverAdress, Context context, String progressDialogText, boolean progressDialogCancelable) {
			super(serverAdress, context, progressDialogText, progressDialogCancelable);
		}

		@Override
		protected void processResults(String result) {
			// A null result means no reply was received and is shown as error #-4; a reply that
			// cannot be parsed is shown as #-3, which keeps the two failures apart.
			if (result == null) { 
				AlertDialogHelper.displayAlertDialog(getResources().getString(R.string.failed_to_connect_to_the_server) + ": #-4", GenreListActivity.this);
			} else { 
				try {
					JSONObject resultJson = new JSONObject(result);
					// A status of -99 shows the authorization-failed dialog and any other status
					// is shown as the error number, and the reply is not read further.
					if (resultJson.has("status")) {
						int status = resultJson.getInt("status");
						switch (status) {
							case -99:
								AlertDialogHelper.displayAutorizationFailedAlertDialog(GenreListActivity.this);
								break;
							default:
								AlertDialogHelper.displayAlertDialog(getResources().getString(R.string.failed_to_connect_to_the_server) + ": #" + status, GenreListActivity.this);
								break;
						}
						// Cleared here as well because the early return skips the reset at the end
						// of the method.
						mGetVulgarismsAsyncTask = null;
						return;
					}
					JSONArray vulgarisms = resultJson.getJSONArray("vulgarisms");

					HashSet<String> vulgarismsHashSet = new HashSet<String>();
					for (int i = 0; i < vulgarisms.length(); i++) {
						vulgarismsHashSet.add(vulgarisms.getString(i));
					}

					// Clearing before saving replaces the stored words instead of merging them
					// with older ones. Duplicates in the reply collapse in the HashSet, so
					// ["a","a","b"] saves two words.
					LanguagesAndVulgarismsHelper.clearVulgarisms(GenreListActivity.this);
					LanguagesAndVulgarismsHelper.saveVulgarisms(GenreListActivity.this, vulgarismsHashSet);

				} catch (JSONException e) {
					e.printStackTrace();
					AlertDialogHelper.displayAlertDialog(getResources().getString(R.string.failed_to_connect_to_the_server) + ": #-3", GenreListActivity.this);
				}
			}
			mGetVulgarismsAsyncTask = null;
		}

		@Override
		protected void processOnCancelled() {
			// A cancelled task never reaches processResults, so the field has to be released here
			// instead.
			mGetVulgarismsAsyncTask = null;
		}

	}

	private class GetGenresAsyncTask extends ServerGetAsyncTask<Void> {

		public GetGenresAsyncTask(String serverAdress, Context context, String progressDialogText, boolean progressDialogCancelable) {
			super(serverAdress, context, progressDialogText, progressDialogCancelable);
		}

		@Override
		protected void processResults(String result) {
			// Same error scheme as the word request: #-4 for no reply, #-3 for a bad reply, and
			// the server's own status number otherwise.
			if (result == null) { 
				AlertDialogHelper.displayAlertDialog(getResources().getString(R.string.failed_to_connect_to_the_server) + ": #-4", GenreListActivity.this);
			} else { 
				try {
					JSONObject resultJson = new JSONObject(result);
					if (resultJson.has("status")) {
						int status = resultJson.getInt("status");
						switch (status) {
							case -99:
								AlertDialogHelper.displayAutorizationFailedAlertDialog(GenreListActivity.this);
								break;
							default:
								AlertDialogHelper.displayAlertDialog(getResources().getString(R.string.failed_to_connect_to_the_server) + ": #" + status, GenreListActivity.this);
								break;
						}
						mGetGenresAsyncTask = null;
						return;
					}
					JSONArray genres = resultJson.getJSONArray("genres");

					genresArrayList = new ArrayList<Genre>();

					for (int i = 0; i < genres.length(); i++) {
						JSONObject tempGenreJo = genres.getJSONObject(i);
						// Each element must have an integer "id" and a string "name". A missing
						// key throws JSONException and lands in the catch below before any adapter
						// is set, so the list keeps whatever it showed before.
						Genre tempGenre = new Genre(tempGenreJo.getInt("id"), tempGenreJo.getString("name"));
						genresArrayList.add(tempGenre);
					}

					GenresListViewAdapter adapter = new GenresListViewAdapter(GenreListActivity.this, genresArrayList);
					genreListListView.setAdapter(adapter);

				} catch (JSONException e) {
					e.printStackTrace();
					AlertDialogHelper.displayAlertDialog(getResources().getString(R.string.failed_to_connect_to_the_server) + ": #-3", GenreListActivity.this);
				}
			}
			// Reached on success, on a null result and after a parse error, so the next getGenres
			// call can start a new task.
			mGetGenresAsyncTask = null;
		}

		@Override
		protected void processOnCancelled() {
			mGetGenresAsyncTask = null;
		}

	}

}
