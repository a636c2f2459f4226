/*
 * Persists per-user settings in a private SharedPreferences file whose name joins the app label,
 * "SettingsData" and the user id that LoginDataHelper.loadUserId returns. The file that is read or
 * written therefore follows whichever user is logged in at call time. Each save method opens that
 * file, puts one key and commits synchronously, returning commit's success flag. Each load method
 * reopens the file and returns the stored value, or a fixed default when the key is absent. No
 * state is kept between calls, and every call builds the file name again.
 */
package quavotor.songstars.free.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All members are static, so callers pass a Context on every call; both the label lookup and the
 * user id need it.
 */
public class SettingsDataHelper {

	/**
	 * The label is part of every settings file name, so changing the label resource makes earlier
	 * saved settings unreachable. LoginDataHelper and LanguagesAndVulgarismsHelper name their
	 * preferences from it too.
	 */
	static String getApplicationName(Context context) {
		// labelRes is the label's resource id, and getString resolves it under the current
		// configuration, so a label translated per locale gives a different file name in each
		// locale.
		int stringId = context.getApplicationInfo().labelRes;
		return context.getString(stringId);
	}

	public static boolean saveLanguage(Context context, String language) {
		// For a label of App and user id 7 the file is AppSettingsData7; once a different user
		// logs in, the same call writes to that user's file instead.
		SharedPreferences.Editor editor = context.getSharedPreferences((getApplicationName(context) + "SettingsData" + LoginDataHelper.loadUserId(context)), Context.MODE_PRIVATE).edit();
		editor.putString("Language", language);
		// commit writes to disk before returning and yields false if the write fails, which gives
		// callers a result they can check.
		return editor.commit();
	}

	public static String loadLanguage(Context context) {
		// Returns en until a language has been saved for the current user, which includes right
		// after a user switch.
		return context.getSharedPreferences((getApplicationName(context) + "SettingsData" + LoginDataHelper.loadUserId(context)), Context.MODE_PRIVATE).getString("Language", "en");
	}

	public static boolean saveTranslation(Context context, String translation) {
		SharedPreferences.Editor editor = context.getSharedPreferences((getApplicationName(context) + "SettingsData" + LoginDataHelper.loadUserId(context)), Context.MODE_PRIVATE).edit();
		editor.putString("Translation", translation);
		return editor.commit();
	}

	public static String loadTranslation(Context context) {
		// Translation falls back to en on its own, separately from the Language key.
		return context.getSharedPreferences((getApplicationName(context) + "SettingsData" + LoginDataHelper.loadUserId(context)), Context.MODE_PRIVATE).getString("Translation", "en");
	}

	public static boolean saveSoundEffects(Context context, boolean soundEffects) {
		SharedPreferences.Editor editor = context.getSharedPreferences((getApplicationName(context) + "SettingsData" + LoginDataHelper.loadUserId(context)), Context.MODE_PRIVATE).edit();
		editor.putBoolean("SoundEffects", soundEffects);
		return editor.commit();
	}

	public static boolean loadSoundEffects(Context context) {
		// Sound effects default to on when no value is stored.
		return context.getSharedPreferences((getApplicationName(context) + "SettingsData" + LoginDataHelper.loadUserId(context)), Context.MODE_PRIVATE).getBoolean("SoundEffects", true);
	}

	public static boolean saveEmail(Context context, String email) {
		SharedPreferences.Editor editor = context.getSharedPreferences((getApplicationName(context) + "SettingsData" + LoginDataHelper.loadUserId(context)), Context.MODE_PRIVATE).edit();
		// Stored under EmailSettings, not Email; loadEmail reads the same key and returns an empty
		// string when none is saved.
		editor.putString("EmailSettings", email);
		return editor.commit();
	}

	public static String loadEmail(Context context) {
		return context.getSharedPreferences((getApplicationName(context) + "SettingsData" + LoginDataHelper.loadUserId(context)), Context.MODE_PRIVATE).getString("EmailSettings", "");
	}

	public static boolean saveRemindDays(Context context, int remindDays) {
		SharedPreferences.Editor editor = context.getSharedPreferences((getApplicationName(context) + "SettingsData" + LoginDataHelper.loadUserId(context)), Context.MODE_PRIVATE).edit();
		editor.putInt("RemindDays", remindDays);
		return editor.commit();
	}

	public static int loadRemindDays(Context context) {
		// Integer defaults are RemindDays 9 here, RemindSongs 60, SongsToChallenge 30 and
		// SongLength 10; getInt throws ClassCastException if a key was stored with another type.
		return context.getSharedPreferences((getApplicationName(context) + "SettingsData" + LoginDataHelper.loadUserId(context)), Context.MODE_PRIVATE).getInt("RemindDays", 9);
	}

	public static boolean saveRemindSongs(Context context, int remindSongs) {
		SharedPreferences.Editor editor = context.getSharedPreferences((getApplicationName(context) + "SettingsData" + LoginDataHelper.loadUserId(context)), Context.MODE_PRIVATE).edit();
		editor.putInt("RemindSongs", remindSongs);
		return editor.commit();
	}

	public static int loadRemindSongs(Context context) {
		return context.getSharedPreferences((getApplicationName(context) + "SettingsData" + LoginDataHelper.loadUserId(context)), Context.MODE_PRIVATE).getInt("RemindSongs", 60);
	}

	public static boolean saveSongsToChallenge(Context context, int songsToChallenge) {
		SharedPreferences.Editor editor = context.getSharedPreferences((getApplicationName(context) + "SettingsData" + LoginDataHelper.loadUserId(context)), Context.MODE_PRIVATE).edit();
		editor.putInt("SongsToChallenge", songsToChallenge);
		return editor.commit();
	}

	public static int loadSongsToChallenge(Context context) {
		return context.getSharedPreferences((getApplicationName(context) + "SettingsData" + LoginDataHelper.loadUserId(context)), Context.MODE_PRIVATE).getInt("SongsToChallenge", 30);
	}

	public static boolean saveSongLength(Context context, int songLength) {
		SharedPreferences.Editor editor = context.getSharedPreferences((getApplicationName(context) + "SettingsData" + LoginDataHelper.loadUserId(context)), Context.MODE_PRIVATE).edit();
		editor.putInt("SongLength", songLength);
		return editor.commit();
	}

	public static int loadSongLength(Context context) {
		return context.getSharedPreferences((getApplicationName(context) + "SettingsData" + LoginDataHelper.loadUserId(context)), Context.MODE_PRIVATE).getInt("SongLength", 10);
	}

}
