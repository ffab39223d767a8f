/*
 * Reports whether Wi-Fi, mobile or Ethernet networking is up, using the per-type NetworkInfo API.
 * getNetworkState does the shared work: it returns the state of one network type, or null when the
 * device lacks that type or the lookup fails. Each isXConnected method treats CONNECTED and
 * CONNECTING as connected. isNetworkAvailable checks Wi-Fi only when the radio is enabled, then
 * mobile, then Ethernet, and stops at the first true. Any exception makes it return false.
 */
package tordazo.app.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class NetworkUtil {

    public static NetworkInfo.State getNetworkState(Context pContext, int pNetworkID) {
        // null means the state is unknown. Callers compare with ==, so null counts as not
        // connected.
        NetworkInfo.State retValue = null;
        try {
            ConnectivityManager cm = (ConnectivityManager) pContext.getSystemService(pContext.CONNECTIVITY_SERVICE);

            // Returns null when the device has no network of this type.
            NetworkInfo networkInfo = cm.getNetworkInfo(pNetworkID);
            if (networkInfo != null) {
                retValue = networkInfo.getState();
            }
        } catch (Exception e) {
        }
        return retValue;
    }

    public static boolean isEthernetConnected(Context pContext) {
        boolean retValue = false;

        NetworkInfo.State state = getNetworkState(pContext, ConnectivityManager.TYPE_ETHERNET);

        // CONNECTING also counts, so this can return true before the link carries data.
        if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) { // 如果是带宽网络
            retValue = true;
        }

        return retValue;
    }

    public static boolean isMobileConnected(Context pContext) {
        boolean retValue = false;

        NetworkInfo.State state = getNetworkState(pContext, ConnectivityManager.TYPE_MOBILE);

        if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) { // 如果是移动网络的话
            retValue = true;
        }

        return retValue;
    }

    //判断网络是否可用（WiFi、移动网络或以太网）
    public static boolean isNetworkAvailable(Context context) {
        if (context == null)
            return false;

        boolean netState = false;
        try {
            WifiManager wm = (WifiManager) context.getSystemService(context.WIFI_SERVICE);//这里会出空指针异常
            // When the Wi-Fi radio is off, the Wi-Fi state is not checked.
            if (wm.isWifiEnabled())
                netState = isWifiConnected(context);
            if (!netState)
                netState = isMobileConnected(context);//判断移动网络是否可用
            if (!netState) {
                netState = isEthernetConnected(context);//判断以太网是否可用
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return netState;
    }

    public static boolean isWifiConnected(Context pContext) {
        boolean retValue = false;

        NetworkInfo.State state = getNetworkState(pContext, ConnectivityManager.TYPE_WIFI);

        if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) { // 如果是WiFi网络
            retValue = true;
        }

        return retValue;
    }
}
