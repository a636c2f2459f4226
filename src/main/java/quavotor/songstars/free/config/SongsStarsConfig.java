package quavotor.songstars.free.config;

/**
 * Values shared between screens while the app runs.
 */
public class SongsStarsConfig {

	/**
	 * Translation language code that SettingsActivity sets and explore mode shows. Null until a
	 * translation is chosen or loaded from the settings.
	 */
	public static String language = null;

}
