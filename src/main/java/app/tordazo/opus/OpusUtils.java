/*
 * Static helpers for lists of works: compact count labels, dropping invalid items, sharing a post
 * with a toast for the outcome, and opening the chat card for a user.
 */
package app.tordazo.opus;

import android.content.Context;

import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.opus.manager.OpusItem;

import tordazo.app.base.AppContext;
import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.ToastUtil;

import java.util.Iterator;
import java.util.List;

/**
 * 作品工具类
 */
public class OpusUtils {
    /**
     * Integer division truncates. 999 gives "999", 1500 gives "1K", 999999 gives "999K" and
     * 2500000 gives "2M". Negative counts take the first branch unchanged.
     */
    public static String formatCount(long count) {
        if (count < 1000) {
            return String.valueOf(count);
        } else if (count < 1000 * 1000) {
            return (count / 1000) + "K";
        } else {
            return (count / 1000000) + "M";
        }
    }

    public static void removeDeleted(List<OpusItem> opusItems) {
        if (opusItems == null || opusItems.isEmpty())
            return;
        // Removal goes through the iterator, so the list is filtered in place without a concurrent
        // modification error. The list must support remove.
        Iterator<OpusItem> iter = opusItems.iterator();
        while (iter.hasNext()) {
            if (iter.next().isInvalid()) {
                iter.remove();
            }
        }
    }

    public static void share(long postId, String content) {
        ApiClient.shareSongPost(postId, content, new BaseRequest.ResponseCallback() {
            // Success shows a fixed app string, while errors show the message passed to onError.
            @Override public void onSuccess(String body) {
                ToastUtil.showToast(AppContext.getInstance().getString(R.string.public_share_success));
            }

            @Override public void onError(int code, String msg) {
                ToastUtil.showToast(msg);
            }
        });
    }

    public static void showChatDialog(Context context, long userId) {
        final OpusChatDialog chatDialog = new OpusChatDialog(context);
        chatDialog.setUser(userId);
        chatDialog.show();
    }
}
