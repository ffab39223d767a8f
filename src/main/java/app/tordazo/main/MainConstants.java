package app.tordazo.main;

/**
 * Constants shared by the main screen's tabs.
 */
public class MainConstants {

    /**
     * Artist and uploader shown for a song built from a feed entry, which carries neither.
     */
    public static final String DEFAULT_ARTIST = "Unknown";
}
