package tordazo.app.base.util;

/**
 * File names taken from URLs.
 */
public class FileNameUtil {

    /**
     * The last path segment of a URL, without its query or fragment: "http://h/a/b.png?x=1" gives
     * "b.png". A null URL gives an empty name.
     */
    public static String fileNameOf(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int end = path.indexOf('?');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        end = path.indexOf('#');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
