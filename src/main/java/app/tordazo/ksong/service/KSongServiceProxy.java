/*
 * Implements KSongPlayer by forwarding every call to one KSongManager that the constructor
 * creates. Each override makes exactly one controller call, passes its arguments through unchanged
 * and in order, and returns the controller's result as is. Nothing else is stored here, so all
 * state, validation and side effects live in KSongManager. Because the behaviour of each override
 * is decided only by the controller method it calls, check that target rather than the override's
 * own name before changing a caller or the interface.
 */
package app.tordazo.ksong.service;

import android.view.ViewGroup;

import app.tordazo.ksong.bean.BeautyConfig;
import app.tordazo.ksong.bean.KSongSoundBoxEnum;
import app.tordazo.ksong.bean.MusicMessage;
import app.tordazo.ksong.bean.RoomMember;
import app.tordazo.ksong.bean.RtcRoom;
import app.tordazo.ksong.bean.SeatStatus;
import app.tordazo.model.SongInfo;

import java.util.List;

public class KSongServiceProxy implements KSongPlayer {

    /**
     * The only collaborator. It is created once in the constructor and never reassigned, so each
     * proxy instance drives its own KSongManager and never shares one with another proxy.
     */
    private KSongManager controller;

    public KSongServiceProxy() {
        controller = new KSongManager();
    }

    @Override
    public boolean switchTrack(boolean keepPosition, boolean isPlayback) {
        // Both flags go to requestSeat in the same order, keepPosition first, and its boolean is
        // returned without being checked or changed.
        return controller.requestSeat(keepPosition, isPlayback);
    }

    @Override
    public boolean isLooping() {
        return controller.isInQueue();
    }

    @Override
    public boolean isMuted() {
        return controller.isPublishing();
    }

    @Override
    public boolean setPitch(int index) {
        return controller.isSeatClosed(index);
    }

    @Override
    public void stop() {
        // Only clears the controller's listener through clearListener. Leaving the room is done
        // separately by release, which calls leaveRoom, so calling stop alone keeps the controller
        // in its room.
        controller.clearListener();
    }

    @Override
    public boolean isPaused() {
        return controller.isMixing();
    }

    @Override
    public Long getChannelId() {
        return controller.getOwnerUid();
    }

    @Override
    public boolean insertSongs(List<SongInfo> songs, int position) {
        // The list and position are passed as given. Any bounds or null checks on them happen in
        // hasMicSeat, not here.
        return controller.hasMicSeat(songs, position);
    }

    @Override
    public boolean isRecording() {
        return controller.isOwner();
    }

    @Override
    public boolean selectSong(int position) {
        return controller.setSeatVolume(position);
    }

    @Override
    public boolean setReverb(boolean isPlaying) {
        return controller.setMusicPlaying(isPlaying);
    }

    @Override
    public void notifyUser(String rtcToken, String songName) {
        // The two strings become changeRoom's two arguments, rtcToken first and songName second.
        controller.changeRoom(rtcToken, songName);
    }

    @Override
    public RtcRoom getCurrentEffect() {
        return controller.getRoom();
    }

    @Override
    public boolean sendChat(String chat, boolean anon) {
        return controller.sendMessage(chat, anon);
    }

    @Override
    public boolean isSinging() {
        return controller.isPlayingMusic();
    }

    @Override
    public boolean setMicMuted(boolean muteMic) {
        return controller.setAudioEnabled(muteMic);
    }

    @Override
    public boolean setAccompanimentOnly(boolean accompanimentOnly) {
        return controller.setMicEnabled(accompanimentOnly);
    }

    @Override
    public boolean isReverbOn() {
        return controller.isAccompanimentOn();
    }

    @Override
    public boolean setAutoPlay(boolean playOnConnect) {
        return controller.setSpeakerEnabled(playOnConnect);
    }

    @Override
    public boolean setVocalOn(boolean vocalOn) {
        return controller.setVideoEnabled(vocalOn);
    }

    @Override
    public boolean setTone(int key) {
        return controller.setScoreLevel(key);
    }

    @Override
    public void setListener(KSongEventListener l) {
        // The listener is handed to the controller without being wrapped. The controller decides
        // how it is held and when it is called back.
        controller.setListener(l);
    }

    @Override
    public boolean removeAt(int position) {
        return controller.setSeatMode(position);
    }

    @Override
    public int getSpeed() {
        return controller.getMemberCount();
    }

    @Override
    public boolean isMicOn() {
        return controller.isAdmin();
    }

    @Override
    public boolean setSpeed(int speed) {
        return controller.setVoiceVolume(speed);
    }

    @Override
    public int getPitch() {
        return controller.getMySeatIndex();
    }

    @Override
    public boolean isQueueEmpty() {
        return controller.isHost();
    }

    @Override
    public String getRoomId() {
        return controller.getRtcToken();
    }

    @Override
    public void release() {
        // Delegates teardown to leaveRoom. After this call, the proxy still holds the same
        // controller instance for any later calls.
        controller.leaveRoom();
    }

    @Override
    public boolean setSoundBoxMode(KSongSoundBoxEnum mode) {
        return controller.setSoundBox(mode);
    }

    @Override
    public int getQueueSize() {
        // Returns the local user's role.
        return controller.getMyRole();
    }

    @Override
    public boolean setMicGain(float gain) {
        return controller.setVoiceGain(gain);
    }

    @Override
    public RoomMember getSongAt(int index) {
        return controller.getSeatMember(index);
    }

    @Override
    public boolean isConnected() {
        return controller.isActive();
    }

    @Override
    public List<Long> getSongIds() {
        return controller.getMemberIds();
    }

    @Override
    public List<SeatStatus> getMembers() {
        return controller.getSeats();
    }

    @Override
    public boolean attachVideo(ViewGroup canvas, long uid) {
        // The container and uid go to setRemoteVideoView unchanged. Any narrowing of the uid
        // happens further down the call chain.
        return controller.setRemoteVideoView(canvas, uid);
    }

    @Override
    public int indexOf(long uid) {
        return controller.getSeatIndexOf(uid);
    }

    @Override
    public List<MusicMessage> getSoundEffects() {
        return controller.getSeatList();
    }

    @Override
    public boolean isBusy() {
        return controller.isAudioMuted();
    }

    @Override
    public List<RoomMember> getQueue() {
        return controller.getSortedMembers();
    }

    @Override
    public boolean setBeauty(BeautyConfig beautyConfig) {
        return controller.setBeauty(beautyConfig);
    }

    @Override
    public RoomMember findSong(long songId) {
        return controller.getMember(songId);
    }

    @Override
    public boolean attachSoundBox(ViewGroup videoView) {
        // Only the view group is passed on. This override takes no uid, unlike attachVideo, so the
        // controller chooses whose video the view shows.
        return controller.setVideoView(videoView);
    }

    @Override
    public List<RoomMember> getHistory() {
        return controller.getOrderedMembers();
    }

    @Override
    public boolean deleteSong(int position) {
        return controller.setMusicVolume(position);
    }
}
