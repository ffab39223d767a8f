/*
 * Operations a room screen performs on the karaoke player: attaching video and sound box views,
 * audio controls such as pitch, tone, speed, mic and reverb, queue editing and lookup, chat, and
 * state queries. KSongService creates the instance and hands it out through its binder. Events
 * come back through the listener given to setListener. Most commands report their outcome as a
 * boolean.
 */
package app.tordazo.ksong.service;

import android.view.ViewGroup;

import app.tordazo.ksong.bean.KSongSoundBoxEnum;
import app.tordazo.ksong.bean.BeautyConfig;
import app.tordazo.ksong.bean.RtcRoom;
import app.tordazo.ksong.bean.RoomMember;
import app.tordazo.ksong.bean.MusicMessage;
import app.tordazo.ksong.bean.SeatStatus;
import app.tordazo.model.SongInfo;

import java.util.List;

public interface KSongPlayer {
    boolean attachVideo(ViewGroup parent, long channelId);

    boolean setPitch(int pitch);

    boolean setTone(int tone);

    boolean setVocalOn(boolean flag);

    boolean setMicMuted(boolean flag);

    boolean setAccompanimentOnly(boolean flag);

    boolean selectSong(int position);

    boolean deleteSong(int position);

    void setListener(KSongEventListener listener);

    boolean isBusy();

    boolean isRecording();

    boolean switchTrack(boolean playMainVocal, boolean soundOnOff);

    boolean setSpeed(int speed);

    boolean setBeauty(BeautyConfig beauty);

    List<SeatStatus> getMembers();

    List<RoomMember> getHistory();

    List<RoomMember> getQueue();

    boolean setAutoPlay(boolean autoPlay);

    int getQueueSize();

    boolean isQueueEmpty();

    /**
     * KSongService calls stop and then release when its client unbinds.
     */
    void stop();

    void release();

    String getRoomId();

    Long getChannelId();

    /**
     * Queue entries are reached by position or by song id, and indexOf maps an id to a position
     * for the position-based calls.
     */
    RoomMember getSongAt(int index);
    int indexOf(long songId);

    RtcRoom getCurrentEffect();

    boolean setSoundBoxMode(KSongSoundBoxEnum mode);

    void notifyUser(String type, String userId);

    boolean sendChat(String text, boolean showText);

    boolean attachSoundBox(ViewGroup parent);

    boolean insertSongs(List<SongInfo> songs, int index);

    boolean setMicGain(float gain);

    boolean setReverb(boolean on);

    boolean isConnected();

    boolean isSinging();

    boolean isPaused();

    boolean isLooping();

    boolean isReverbOn();

    boolean isMuted();

    boolean isMicOn();

    int getSpeed();

    int getPitch();

    RoomMember findSong(long songId);

    boolean removeAt(int index);

    List<Long> getSongIds();

    List<MusicMessage> getSoundEffects();
}
