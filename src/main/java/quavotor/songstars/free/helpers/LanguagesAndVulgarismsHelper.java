package quavotor.songstars.free.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Keeps the server's languages (code to label) and the bad words of the chosen language in
 * preferences named from the app label.
 */
public class LanguagesAndVulgarismsHelper {

	private static SharedPreferences getPreferences(Context context, String name) {
		return context.getSharedPreferences(SettingsDataHelper.getApplicationName(context) + name, Context.MODE_PRIVATE);
	}

	public static boolean saveLanguagesHashMap(Context context, HashMap<String, String> languages) {
		SharedPreferences.Editor editor = getPreferences(context, "Languages").edit();
		editor.clear();
		for (Map.Entry<String, String> entry : languages.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		return editor.commit();
	}

	public static boolean saveVulgarisms(Context context, HashSet<String> vulgarisms) {
		return getPreferences(context, "Vulgarisms").edit().putStringSet("Vulgarisms", vulgarisms).commit();
	}

	public static boolean clearVulgarisms(Context context) {
		return getPreferences(context, "Vulgarisms").edit().clear().commit();
	}

	/**
	 * An empty set when none are stored.
	 */
	public static HashSet<String> loadVulgarisms(Context context) {
		return new HashSet<String>(getPreferences(context, "Vulgarisms").getStringSet("Vulgarisms", new HashSet<String>()));
	}

}
