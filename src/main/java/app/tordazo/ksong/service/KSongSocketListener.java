/*
 * Adapts OkHttp WebSocket callbacks to a RoomSocketListener. Each callback logs the event, then
 * posts a runnable through AppContext. That runnable looks up the weakly held listener and
 * forwards a reduced form of the event. The WebSocket and Response objects are never forwarded,
 * and failures pass no details.
 */
package app.tordazo.ksong.service;

import tordazo.app.base.AppContext;
import common.app.core.log.Logger;

import java.lang.ref.WeakReference;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class KSongSocketListener extends WebSocketListener {

    private static final String TAG = "p";

    /**
     * Resolved inside each runnable, at delivery time. If the listener has been collected by then,
     * the event is silently dropped.
     */
    private WeakReference<RoomSocketListener> listenerRef;

    public KSongSocketListener(RoomSocketListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        Logger.log(TAG, "onClosed: " + code + ", " + reason);
        AppContext.getInstance().post(new Runnable() {
            @Override
            public void run() {
                RoomSocketListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onClosed(code, reason);
                }
            }
        });
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        Logger.log(TAG, "onClosing: " + code + ", " + reason);
        AppContext.getInstance().post(new Runnable() {
            @Override
            public void run() {
                RoomSocketListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onClosing(code, reason);
                }
            }
        });
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        // Only the throwable's message is logged. The listener is told that a failure happened,
        // but not why.
        Logger.log(TAG, "onFailure: " + t.getMessage());
        AppContext.getInstance().post(new Runnable() {
            @Override
            public void run() {
                RoomSocketListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        Logger.log(TAG, "onMessage: " + text);
        AppContext.getInstance().post(new Runnable() {
            @Override
            public void run() {
                RoomSocketListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onText(text);
                }
            }
        });
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        Logger.log(TAG, "onMessage: " + bytes.toString());
        AppContext.getInstance().post(new Runnable() {
            @Override
            public void run() {
                RoomSocketListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onBinary(bytes);
                }
            }
        });
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        // Logs the status message of the HTTP upgrade response. The listener receives only the
        // fact that the socket opened.
        Logger.log(TAG, "onOpen: " + response.message());
        AppContext.getInstance().post(new Runnable() {
            @Override
            public void run() {
                RoomSocketListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onOpened();
                }
            }
        });
    }
}
