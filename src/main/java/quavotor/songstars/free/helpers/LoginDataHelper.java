package quavotor.songstars.free.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user, kept in preferences named like SettingsDataHelper's: the app label joined
 * with "LoginData". Guests have a negative id.
 */
public class LoginDataHelper {

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(SettingsDataHelper.getApplicationName(context) + "LoginData", Context.MODE_PRIVATE);
	}

	public static boolean saveUserData(Context context, int id, String name, String facebookId, boolean viaFacebook, String token) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putBoolean("IsLoggedIn", true);
		editor.putInt("UserId", id);
		editor.putString("UserName", name);
		editor.putString("FacebookId", facebookId);
		editor.putBoolean("ViaFacebook", viaFacebook);
		editor.putString("Token", token);
		return editor.commit();
	}

	public static boolean logOutUser(Context context) {
		return getPreferences(context).edit().clear().commit();
	}

	public static boolean loadUserIsLoggedIn(Context context) {
		return getPreferences(context).getBoolean("IsLoggedIn", false);
	}

	/**
	 * -1 when no user is stored.
	 */
	public static int loadUserId(Context context) {
		return getPreferences(context).getInt("UserId", -1);
	}

	public static boolean loadViaFacebook(Context context) {
		return getPreferences(context).getBoolean("ViaFacebook", false);
	}

	/**
	 * Sent with every request; empty when none is stored.
	 */
	public static String loadToken(Context context) {
		return getPreferences(context).getString("Token", "");
	}

}
