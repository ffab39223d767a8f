/*
 * Shared error handling for repositories: a table maps some error codes to localized strings, and
 * notifyError turns a code into a message for a Callback, also broadcasting one code on the event
 * bus.
 */
package app.tordazo.im.repository;

import app.tordazo.R;
import app.tordazo.im.config.CountLabel;

import tordazo.app.base.AppContext;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseRepository {
    public static final HashMap<Integer, Integer> errorStringIds = new HashMap<>();
    static {
        errorStringIds.put(9508, R.string.public_server_error_and_retry2);
        errorStringIds.put(6014, R.string.public_server_error_and_retry1);
        errorStringIds.put(-1, R.string.public_json_error);
        errorStringIds.put(-2, R.string.public_network_error);
    }

    public interface Callback<T> {
        void onSuccess(T t);
        void onError(int errorCode, String errorMsg);
    }

    /**
     * Known codes yield their mapped localized string and drop the message; others become text
     * such as "IM:42|timeout" for code 42.
     */
    protected String toErrorMessage(int code, String message) {
        if (errorStringIds.containsKey(code)) {
            return AppContext.getInstance().getString(errorStringIds.get(code));
        }
        return "IM:" + code + "|" + message;
    }

    protected <T> void notifyError(int code, String message, Callback<T> callback) {
        // 错误码 6014 额外通过事件总线广播
        if (code == 6014) {
            // Posted even when callback is null, and before onError runs.
            EventBus.getDefault().post(new CountLabel(code,
                    AppContext.getInstance().getString(errorStringIds.get(code))));
        }

        if (callback != null) {
            callback.onError(code, toErrorMessage(code, message));
        }
    }
}
