/*
 * Loads settings once, on first use of the class, from the running package's manifest meta-data
 * into public static fields. If any step throws, the error is printed and the fields not yet set
 * keep their defaults of null or 0.
 */
package app.tordazo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import tordazo.app.base.AppContext;

public class AppConfig {
    public static String wechatAppSecret;
    public static String wechatAppId;
    public static String shareHost;
    public static int timAppId;
    public static String appVersion;
    public static String defaultRoomCoverUrl;
    public static String defaultOpusCoverUrl;
    public static String lineChannelId;
    public static String serverHost;
    public static String ugcLicenceUrl;
    public static String ugcKey;

    static {
        Context context = AppContext.getInstance();

        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            serverHost = applicationInfo.metaData.getString("serverHost");
            shareHost = applicationInfo.metaData.getString("shareHost");
            timAppId = applicationInfo.metaData.getInt("timAppId");
            wechatAppId = applicationInfo.metaData.getString("wechatAppId");
            wechatAppSecret = applicationInfo.metaData.getString("wechatAppSecret");
            // The channel id is stored as an int and turned into text, so a missing key yields
            // "0".
            lineChannelId = applicationInfo.metaData.getInt("lineChannelId") + "";
            ugcLicenceUrl = applicationInfo.metaData.getString("UGC_LICENCE_URL");
            ugcKey = applicationInfo.metaData.getString("UGC_KEY");
            appVersion = "1.4.2";
            // Both cover URLs are built from serverHost, so they must come after it is read; a
            // missing serverHost gives URLs that start with "null".
            defaultRoomCoverUrl = serverHost + "/app/images/default-room-cover.png";
            defaultOpusCoverUrl = serverHost + "/app/images/default-opus-cover.png";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
