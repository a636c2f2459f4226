package quavotor.songstars.free.youtube;

/**
 * Static container class for holding a reference to your YouTube Developer Key.
 */
public class DeveloperKey {

    /**
     * YouTube API key used by the app.
     */
    public static final String DEVELOPER_KEY = "YOUR_API_KEY";
}
