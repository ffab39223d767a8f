/*
 * Mutable per-page record pairing a player with its cover view, URL and first-frame flag.
 */
package app.tordazo.mvlist;

import android.view.View;

import com.tencent.rtmp.TXVodPlayer;

public class MvPlayerHolder {
    public View coverView;
    public TXVodPlayer player;
    public int playCount;
    public String url;
    public boolean firstFrameShown;
}
