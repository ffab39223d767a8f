/*
 * Pairs a config key with an enabled flag; both stay public and mutable after construction.
 */
package app.tordazo.im.config;

public class ConfigItem {
    public String key;
    public boolean enabled;

    public ConfigItem(String key, boolean enabled, String value) {
        this.key = key;
        this.enabled = enabled;
        // other values not used
    }
}
