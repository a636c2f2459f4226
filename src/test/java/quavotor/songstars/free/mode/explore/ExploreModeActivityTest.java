/*
 * Checks the explore player against the stub server, with song length set through songsLast and
 * user 1 logged in before every test. The tests start songs from the Pop list (popSongs, tapSong)
 * or from a hand-built Song (songIntent). They cover lyric and translation timing, pause and
 * settings, per-user translations, the next-song result that the list turns into the following
 * song, download failures, and unlocking the challenge. listened reads the listened-songs count
 * from the server's user endpoint, so the tests can wait for each report.
 */
package quavotor.songstars.free.mode.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import quavotor.songstars.free.AppTestCase;
import quavotor.songstars.free.MainMenuActivity;
import quavotor.songstars.free.R;
import quavotor.songstars.free.SettingsActivity;
import quavotor.songstars.free.additionalclass.Song;
import quavotor.songstars.free.helpers.SettingsDataHelper;
import quavotor.songstars.free.mode.challenge.ChallengeGenreListActivity;

public class ExploreModeActivityTest extends AppTestCase {

	@Before
	public void setUp() {
		// Most tests use 12 s songs; the next-song test shortens them to 2 s so that they end.
		songsLast(12000);
		logIn(1, "token-anna");
	}

	@Test
	public void playsFromTheAudioStartWithStarredLyricsAndTheTranslation() {
		SettingsDataHelper.saveTranslation(app, "pl");
		ExploreModeActivity game = playing(tapSong(popSongs(), 0));
		// Nothing shows for the first 400 ms; the first line and its Polish translation appear
		// within 200 ms more.
		playsTo(game, 400, "", "");
		playsTo(game, 200, "The morning train is running late", "Poranny pociag sie spoznia");
		playsTo(game, 5000, "This **** old clock is always slow", "Ten stary zegar zawsze sie spoznia");
	}

	@Test
	public void pauseAndSettingsStopThePlayerAndANewTranslationShowsOnReturn() {
		ActivityController<ExploreModeActivity> controller = Robolectric.buildActivity(ExploreModeActivity.class, tapSong(popSongs(), 0)).setup();
		ExploreModeActivity game = controller.get();
		waitFor(() -> isPlaying(game));
		// With no translation chosen, the bottom line shows the no-translation message.
		assertEquals(app.getString(R.string.activity_explore_mode_no_translation_on_server), text(game, R.id.exploreModeBottomLineTextView));
		game.findViewById(R.id.exploreModePlayBtnImageView).performClick();
		assertFalse(isPlaying(game));
		game.findViewById(R.id.exploreModePlayBtnImageView).performClick();
		assertTrue(isPlaying(game));
		// Playing 4000 ms moves on to a later line, whose German text is checked after the return.
		play(4000);

		game.findViewById(R.id.exploreModeSettingsBtnImageView).performClick();
		assertFalse(isPlaying(game));
		assertEquals(SettingsActivity.class.getName(), nextStarted(game).getComponent().getClassName());
		// A translation saved while settings is open shows on the same line after pause and
		// resume.
		SettingsDataHelper.saveTranslation(app, "de");
		controller.pause().resume();
		assertEquals("Ich warte am Bahnhofstor", text(game, R.id.exploreModeBottomLineTextView));
	}

	@Test
	public void eachPlayerStartsFromTheirOwnSavedTranslation() {
		SettingsActivity settings = start(SettingsActivity.class);
		waitForRequests();
		// User 1 picks Polish through the settings screen and logs out. User 2 still sees the
		// no-translation message, so the choice is stored per user.
		pickTranslation(settings, "pl");
		start(MainMenuActivity.class).findViewById(R.id.mainMenuLogoutButton).performClick();
		logIn(2, "token-bob");
		ExploreModeActivity game = playing(tapSong(popSongs(), 0));
		assertEquals(app.getString(R.string.activity_explore_mode_no_translation_on_server), text(game, R.id.exploreModeBottomLineTextView));
	}

	@Test
	public void nextOrTheSongsEndReportsItAndTheListPlaysTheFollowingSong() {
		songsLast(2000);
		ExploreSongListActivity list = popSongs();
		// Row 2 is song 103, the last Pop song.
		Intent started = tapSong(list, 2);
		ExploreModeActivity game = playing(started);
		// A 2 s song ends within 600 ms of this test's play time and reports the next song. The
		// listened count goes from 3 to 4.
		play(600);
		assertNextSong(game, 103, 4);
		// After song 103 the list starts Pop's first song, 101. Pressing next there counts as
		// listened too (5), and the list then starts 102.
		started = returnTo(list, started, game);
		game = playing(started);
		game.findViewById(R.id.exploreModeNextSongBtnImageView).performClick();
		assertNextSong(game, 101, 5);
		started = returnTo(list, started, game);
		assertEquals(102, ((Song) started.getParcelableExtra("selectedSong")).getId());

		game = playing(started);
		// Back sends no next-song result, so the list starts nothing.
		game.onBackPressed();
		assertNull(returnTo(list, started, game));
	}

	@Test
	public void missingSongDataOrDownloadsShowTheirFailures() {
		// Without a song extra the player cannot load song data. Missing lyrics and missing audio
		// each have their own message.
		start(ExploreModeActivity.class);
		assertEquals(app.getString(R.string.activity_explore_mode_failed_to_load_song_data), alertMessage());
		alert().dismiss();
		start(ExploreModeActivity.class, songIntent("lyrics/none.lrc", "audio/101.wav"));
		assertEquals(app.getString(R.string.activity_explore_mode_failed_to_download_lyrics), alertMessage());
		alert().dismiss();
		start(ExploreModeActivity.class, songIntent("lyrics/101.lrc", "audio/none.wav"));
		assertEquals(app.getString(R.string.activity_explore_mode_failed_to_download_song), alertMessage());
	}

	@Test
	public void listeningToTheMissingSongsUnlocksTheChallenge() {
		MainMenuActivity menu = start(MainMenuActivity.class);
		waitForRequests();
		menu.findViewById(R.id.mainMenuChallengeButton).performClick();
		// User 1 starts with 3 listened songs and the lock text reports 7 missing. Each next press
		// adds one, so i = 7 brings the count to 10, and the challenge button then opens the genre
		// list.
		assertEquals(app.getString(R.string.activity_main_menu_challenge_locked_text, 7), alertMessage());
		for (int i = 1; i <= 7; i++) {
			playing(songIntent("lyrics/101.lrc", "audio/101.wav")).findViewById(R.id.exploreModeNextSongBtnImageView).performClick();
			int heard = 3 + i;
			waitFor(() -> listened() == heard);
		}
		menu = start(MainMenuActivity.class);
		waitForRequests();
		menu.findViewById(R.id.mainMenuChallengeButton).performClick();
		assertEquals(ChallengeGenreListActivity.class.getName(), nextStarted(menu).getComponent().getClassName());
	}

	private void songsLast(int millis) {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(millis, 0));
	}

	private ExploreSongListActivity popSongs() {
		ExploreGenreListActivity genres = start(ExploreGenreListActivity.class);
		waitForRequests();
		shadowOf((ListView) genres.findViewById(R.id.genreListListView)).performItemClick(0);
		ExploreSongListActivity list = start(ExploreSongListActivity.class, nextStarted(genres));
		waitForRequests();
		return list;
	}

	private Intent tapSong(ExploreSongListActivity list, int row) {
		shadowOf((ListView) list.findViewById(R.id.songListListView)).performItemClick(row);
		return nextStarted(list);
	}

	private Intent songIntent(String lyrics, String audio) {
		String files = server.baseUrl() + "/files/";
		Song song = new Song(101, "Morning Train", "The Stand-ins", "en", files + lyrics, files + audio, "", new JSONObject(), 0, 500);
		return new Intent(app, ExploreModeActivity.class).putExtra("selectedSong", song);
	}

	private ExploreModeActivity playing(Intent intent) {
		ExploreModeActivity game = start(ExploreModeActivity.class, intent);
		waitFor(() -> isPlaying(game));
		return game;
	}

	/**
	 * Playing requires both the "pause" tag and the pause_btn image on the play button.
	 */
	private boolean isPlaying(ExploreModeActivity game) {
		ImageView button = game.findViewById(R.id.exploreModePlayBtnImageView);
		int image = shadowOf(button.getDrawable()).getCreatedFromResId();
		return "pause".equals(button.getTag()) && image == R.drawable.pause_btn;
	}

	/** Plays on, then waits until the lyrics timer shows the line and translation reached. */
	private void playsTo(ExploreModeActivity game, long millis, String line, String translation) {
		play(millis);
		sleep(120);
		waitFor(() -> line.equals(text(game, R.id.exploreModeCenterLineTextView)) && translation.equals(text(game, R.id.exploreModeBottomLineTextView)));
	}

	/**
	 * The finished game must carry RESULT_OK, nextSong = true and the id of the song that ended,
	 * and the server's count must reach the expected value.
	 */
	private void assertNextSong(ExploreModeActivity game, int songId, int heard) {
		assertTrue(game.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
		assertTrue(shadowOf(game).getResultIntent().getBooleanExtra("nextSong", false));
		assertEquals(songId, shadowOf(game).getResultIntent().getIntExtra("lastSongId", -1));
		waitFor(() -> listened() == heard);
	}

	/**
	 * Hands the game's result code and intent to the list as the answer to the intent it started,
	 * and returns whatever the list starts next.
	 */
	private Intent returnTo(ExploreSongListActivity list, Intent started, Activity game) {
		shadowOf(list).receiveResult(started, shadowOf(game).getResultCode(), shadowOf(game).getResultIntent());
		return nextStarted(list);
	}

	/**
	 * Queries the stub with user 1's token. Checked exceptions are wrapped so the call can be used
	 * inside waitFor lambdas.
	 */
	private int listened() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/api/user/edit/1").openConnection();
			connection.setRequestProperty("token", "token-anna");
			return new JSONObject(new String(connection.getInputStream().readAllBytes())).getInt("listened_explore_songs");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
