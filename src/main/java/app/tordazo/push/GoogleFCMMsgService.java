/*
 * Gets token refreshes from Firebase Cloud Messaging and passes each new token to FcmTokenManager,
 * which saves it and registers it again.
 */
package app.tordazo.push;

import com.google.firebase.messaging.FirebaseMessagingService;

import common.app.core.log.Logger;

/**
 * 监听 FCM 的 token 是否更新
 */
public class GoogleFCMMsgService extends FirebaseMessagingService {

  private final String tag = GoogleFCMMsgService.class.getSimpleName();

  @Override public void onNewToken(String token) {
    super.onNewToken(token);
    Logger.info(tag, "google fcm onNewToken : " + token);
    FcmTokenManager.updateToken(token);
  }
}
