/*
 * Callbacks for a room socket: opening, closing and closed with code and reason, failure, and text
 * or binary frames.
 */
package app.tordazo.ksong.service;

import okio.ByteString;

public interface RoomSocketListener {
    void onOpened();

    void onClosing(int code, String reason);

    void onClosed(int code, String reason);

    void onFailure();

    void onText(String text);

    void onBinary(ByteString data);
}
