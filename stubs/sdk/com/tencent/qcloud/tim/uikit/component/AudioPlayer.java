/*
 * Stand-in for AudioPlayer of Tencent's chat UI kit TUIKit (com.tencent.qcloud.tim.uikit), a source
 * module that no reachable registry serves. The kit plays voice messages through it; our code only
 * stops it when a chat closes and never starts a playback through it, so there is never anything
 * to stop.
 */
package com.tencent.qcloud.tim.uikit.component;

/**
 * The shared voice-message player.
 */
public class AudioPlayer {

    private static final AudioPlayer INSTANCE = new AudioPlayer();

    private AudioPlayer() {
    }

    public static AudioPlayer getInstance() {
        return INSTANCE;
    }

    /**
     * Stops the playback in progress. Nothing in our code starts one, so this has nothing to stop.
     */
    public void stopPlay() {
    }
}
