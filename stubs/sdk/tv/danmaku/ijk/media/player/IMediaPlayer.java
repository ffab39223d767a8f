/*
 * Stand-in for IMediaPlayer of ijkplayer (tv.danmaku.ijk.media.player), which no reachable registry
 * serves. ijkplayer is a native video player, so it gets a plain stand-in; this holds the two
 * listener types our code registers.
 */
package tv.danmaku.ijk.media.player;

/**
 * The player interface, here only its listeners.
 */
public interface IMediaPlayer {

    /**
     * Told when the player has prepared its source and can start.
     */
    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    /**
     * Told when the source cannot be played; what and extra are the error codes.
     */
    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
