package tordazo.app.base;

/**
 * String resources of the base library that its request code reports.
 */
public class Strings {
    public static final int public_json_error = R.string.public_json_error;
    public static final int public_network_error = R.string.public_network_error;
}
