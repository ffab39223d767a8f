/*
 * Stand-in for ITXVodPlayListener of Tencent LiteAV (com.tencent.rtmp), whose served jar is left
 * off the class path because its native code cannot load on a desktop JVM.
 */
package com.tencent.rtmp;

import android.os.Bundle;

/**
 * Receives a TXVodPlayer's play events (TXLiveConstants.PLAY_EVT_*) and network status.
 */
public interface ITXVodPlayListener {

    void onPlayEvent(TXVodPlayer player, int event, Bundle param);

    void onNetStatus(TXVodPlayer player, Bundle status);
}
