/*
 * Wraps LocalBroadcastManager on the application context, so senders and receivers share one
 * in-process channel. Each send builds an Intent whose action is the given string. The int, long
 * and String variants put their payload under the one extra key msg_key_data, and the Bundle
 * variant copies all its entries as extras.
 */
package app.tordazo.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import tordazo.app.base.AppContext;

public class BroadcastUtils {

  private static Context appContext() {
    return AppContext.getContext();
  }

  /**
   * All actions go into one filter, so the receiver hears every one of them. Pass the same
   * receiver to unregister to detach it from all of them.
   */
  public static void register(BroadcastReceiver broadcastReceiver, String... actions) {
    IntentFilter intentFilter = new IntentFilter();
    for (String action : actions) {
      intentFilter.addAction(action);
    }
    LocalBroadcastManager.getInstance(appContext())
        .registerReceiver(broadcastReceiver, intentFilter);
  }

  public static void sendBroadcast(String action) {
    Intent intent = new Intent(action);
    LocalBroadcastManager.getInstance(appContext())
        .sendBroadcast(intent);
  }

  /**
   * A receiver must read this with getIntExtra. A long or String sent under the same key is not
   * returned as an int.
   */
  public static void sendIntBroadcast(String action, int data) {
    Intent intent = new Intent(action);
    intent.putExtra("msg_key_data", data);
    LocalBroadcastManager.getInstance(appContext())
        .sendBroadcast(intent);
  }

  public static void sendLongBroadcast(String action, long data) {
    Intent intent = new Intent(action);
    intent.putExtra("msg_key_data", data);
    LocalBroadcastManager.getInstance(appContext())
        .sendBroadcast(intent);
  }

  public static void sendBundleBroadcast(String action, Bundle data) {
    Intent intent = new Intent(action);
    intent.putExtras(data);
    LocalBroadcastManager.getInstance(appContext())
        .sendBroadcast(intent);
  }

  public static void sendStringBroadcast(String action, String data) {
    Intent intent = new Intent(action);
    intent.putExtra("msg_key_data", data);
    LocalBroadcastManager.getInstance(appContext())
        .sendBroadcast(intent);
  }

  public static void unregister(BroadcastReceiver broadcastReceiver) {
    LocalBroadcastManager.getInstance(appContext())
        .unregisterReceiver(broadcastReceiver);
  }
}
