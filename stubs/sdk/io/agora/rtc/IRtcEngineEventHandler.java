/*
 * Stand-in for Agora RTC's io.agora.rtc.IRtcEngineEventHandler (3.x API). The served Agora SDK
 * cannot be used here: its engine is native code that does not load on a desktop JVM. The handler
 * keeps the callbacks our code overrides; the stand-in RtcEngine calls them.
 */
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /**
     * One speaker's volume in a volume indication; uid 0 is the local user.
     */
    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    /**
     * Call statistics reported on leaving a channel.
     */
    public static class RtcStats {
    }

    public void onWarning(int warn) {
    }

    public void onError(int err) {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onClientRoleChanged(int oldRole, int newRole) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onConnectionStateChanged(int state, int reason) {
    }

    public void onConnectionLost() {
    }

    public void onTokenPrivilegeWillExpire(String token) {
    }

    public void onRequestToken() {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onAudioMixingStateChanged(int state, int reasonCode) {
    }

    public void onLocalVideoStateChanged(int localVideoState, int error) {
    }

    public void onNetworkTypeChanged(int type) {
    }
}
