package app.tordazo.ksong;

public class KSongRankUtil {
    // type 2 is the song queue, which has no day/week/month tabs
    public static boolean isSupportedType(int type) {
        // Returns true for every other type, including 0 and 1.
        return type != 2;
    }
}
