/*
 * Starts a challenge game from the song list. Picking a song posts the user id and song id to the
 * challenge songs endpoint, and the reply is parsed into Song objects, each with its own timed
 * multiple-choice questions. When every song parses, the game screen is launched with them as
 * numbered extras. A running-task field allows one request at a time. Errors become alert dialogs:
 * -4 for no reply, -3 for unparseable JSON, or the server's status, with -99 showing the
 * authorization-failed dialog.
 */
package quavotor.songstars.free.mode.challenge;

import android.content.Context;
import android.content.Intent;

import quavotor.songstars.free.R;
import quavotor.songstars.free.additionalclass.ChallengeModeQuestion;
import quavotor.songstars.free.additionalclass.Song;
import quavotor.songstars.free.helpers.AlertDialogHelper;
import quavotor.songstars.free.helpers.LoginDataHelper;
import quavotor.songstars.free.mode.SongListActivity;
import quavotor.songstars.free.net.ServerPostAsyncTask;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeSongListActivity extends SongListActivity {

	/**
	 * Emptied on each startGame and filled from the reply, in the order of the server's "songs"
	 * array.
	 */
	private ArrayList<Song> challengeModeSongs;

	private GetChallengeSongsAsyncTask mGetChallengeSongsAsyncTask = null;

	@Override
	protected void startGame(Song tempSong) {
		// Reset before each request so songs from an earlier pick are not passed on with the new
		// ones.
		challengeModeSongs = new ArrayList<Song>();
		getChallengeSongs(tempSong.getId());
	}

	private void getChallengeSongs(int songId) {
		// Ignored while a request is running; the field is cleared when the task finishes or is
		// cancelled.
		if (mGetChallengeSongsAsyncTask == null) {
			mGetChallengeSongsAsyncTask = new GetChallengeSongsAsyncTask("https://game-server.example/api/challenge/songs", this, getString(R.string.loading_ellipsis), false);

			ArrayList<BasicNameValuePair> bnvp = new ArrayList<BasicNameValuePair>();
			bnvp.add(new BasicNameValuePair("user_id", LoginDataHelper.loadUserId(this) + ""));
			bnvp.add(new BasicNameValuePair("song_id", songId + ""));

			BasicNameValuePair[] params = bnvp.toArray(new BasicNameValuePair[bnvp.size()]);
			mGetChallengeSongsAsyncTask.execute(params);
		}
	}

	private class GetChallengeSongsAsyncTask extends ServerPostAsyncTask<Void> {

		public GetChallengeSongsAsyncTask(String url, Context context, String progressDialogText, boolean progressDialogCancelable) {
			super(url, context, progressDialogText, progressDialogCancelable);
		}

		@Override
		protected void processResults(String result) {
			System.out.println("piosenki");
			if (result == null) {
				AlertDialogHelper.displayAlertDialog(getResources().getString(R.string.failed_to_connect_to_the_server) + ": #-4", ChallengeSongListActivity.this);
			} else {
				try {
					JSONObject resultJson = new JSONObject(result);
					if (!resultJson.has("status")) {
						JSONArray songsJA = resultJson.getJSONArray("songs");
						for (int i = 0; i < songsJA.length(); i++) {
							JSONObject tempJO = songsJA.getJSONObject(i);

							ArrayList<ChallengeModeQuestion> tempQuestionsArray = new ArrayList<ChallengeModeQuestion>();

							// Every song needs a "questions" array, and each question needs
							// timestamp, word, options and an int points. Without them parsing
							// stops with code -3 and no game starts.
							JSONArray questions = tempJO.getJSONArray("questions");
							for (int k = 0; k < questions.length(); k++) {
								JSONObject tempQuestion = questions.getJSONObject(k);
								String timestamp = tempQuestion.getString("timestamp");
								String word = tempQuestion.getString("word");

								JSONArray options = tempQuestion.getJSONArray("options");
								// Options keep the server's order; an empty options array gives an
								// empty String[].
								String[] optionsString = new String[options.length()];
								for (int j = 0; j < options.length(); j++) {
									optionsString[j] = options.getString(j);
								}

								ChallengeModeQuestion tempChallengeModeQuestion = new ChallengeModeQuestion(timestamp, word, optionsString, tempQuestion.getInt("points"));
								tempQuestionsArray.add(tempChallengeModeQuestion);
							}

							// Takes id, title, band, language, text_file, file and movie from the
							// reply, then the parsed questions; any missing field stops parsing
							// with code -3.
							Song tempSong = new Song(tempJO.getInt("id"), tempJO.getString("title"), tempJO.getString("band"), tempJO.getString("language"), tempJO.getString("text_file"), tempJO.getString("file"), tempJO.getString("movie"), tempQuestionsArray);
							challengeModeSongs.add(tempSong);
						}

						Intent intent = new Intent(ChallengeSongListActivity.this, ChallengeModeActivity.class);
						// Each song goes in its own extra, "selectedSong0" to "selectedSong" +
						// (count - 1), with the count under "songArrayLength"; the game screen
						// must read the same keys. Song goes in as a Parcelable.
						intent.putExtra("songArrayLength", challengeModeSongs.size());
						for (int i = 0; i < challengeModeSongs.size(); i++) {
							intent.putExtra("selectedSong" + i, challengeModeSongs.get(i));
						}

						startActivity(intent);
					} else {
						int status = resultJson.getInt("status");
						if (status == -99) {
							AlertDialogHelper.displayAutorizationFailedAlertDialog(ChallengeSongListActivity.this);
						} else
							AlertDialogHelper.displayAlertDialog(getResources().getString(R.string.failed_to_connect_to_the_server) + ": #" + status, ChallengeSongListActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					AlertDialogHelper.displayAlertDialog(getResources().getString(R.string.failed_to_connect_to_the_server) + ": #-3", ChallengeSongListActivity.this);
				}
			}

			// Cleared on every path so the next song pick can start a new request.
			mGetChallengeSongsAsyncTask = null;
		}

		@Override
		protected void processOnCancelled() {
			mGetChallengeSongsAsyncTask = null;
		}

	}

	@Override
	protected String getGameType() {
		// The game-type string this list hands to SongListActivity.
		return "Challenge";
	}
}
