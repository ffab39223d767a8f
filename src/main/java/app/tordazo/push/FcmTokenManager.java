/*
 * Gets the Firebase instance ID token and passes it to PushTokenManager. fetchToken asks for it
 * asynchronously and, on success, saves it in the shared static field and calls registerToken.
 * updateToken does the same for a token handed in from outside, so the field keeps whichever token
 * arrived last.
 */
package app.tordazo.push;

import app.tordazo.im.PushTokenManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import common.app.core.log.Logger;

/**
 * 向 FCM 注册客户端，获取 token
 */
public class FcmTokenManager {

  /**
   * Stays null until fetchToken succeeds or updateToken runs, so an earlier registerToken passes
   * null.
   */
  private static String token;

  /**
   * 向 FCM 注册服务，获取 token。如果获取成功，将 token 传给 PushTokenManager。
   */
  public static void fetchToken() {
    FirebaseInstanceId.getInstance()
        .getInstanceId()
        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
          @Override public void onComplete(Task<InstanceIdResult> task) {
            if (!task.isSuccessful()) {
              Logger.error("GoogleFCMLoader",
                  "getInstanceId failed exception = " + task.getException());
              // On failure, neither the stored token nor PushTokenManager changes.
              return;
            }

            token = task.getResult().getToken();
            Logger.info("GoogleFCMLoader", "google fcm getToken = " + token);

            registerToken();
          }
        });
  }

  public static void registerToken() {
    PushTokenManager.getInstance().setPushToken(token);
  }

  public static void updateToken(String token) {
    FcmTokenManager.token = token;
    registerToken();
  }
}
