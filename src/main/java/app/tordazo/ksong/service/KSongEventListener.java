/*
 * Callback interface through which the karaoke player reports room events to the object passed to
 * KSongPlayer.setListener. The events cover connection and room state, member joins and leaves,
 * the song queue and playback progress, results, gifts, chat and text messages, volume levels,
 * errors, control and game messages, and pause, title and reset changes.
 */
package app.tordazo.ksong.service;

import app.tordazo.ksong.bean.RedPacketInfo;
import app.tordazo.ksong.bean.ControlMessage;
import app.tordazo.ksong.bean.ErrorResponse;
import app.tordazo.ksong.bean.ChannelInfo;
import app.tordazo.ksong.bean.GameProgress;
import app.tordazo.ksong.bean.ChatMessage;
import app.tordazo.ksong.bean.RoomMember;
import app.tordazo.ksong.bean.HammerMessage;
import app.tordazo.ksong.bean.TextMessage2;
import app.tordazo.ksong.bean.MusicMessage;
import app.tordazo.ksong.bean.TrackStatus;
import app.tordazo.ksong.bean.SeatStatus;
import app.tordazo.ksong.bean.ResultMessage;
import app.tordazo.ksong.bean.GiftMessage;
import app.tordazo.ksong.bean.EggKnockInfo;
import app.tordazo.ksong.bean.VideoAccess;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.List;

public interface KSongEventListener {

    void onConnected();

    void onMemberChanged(RoomMember member);

    void onMusic(MusicMessage music);

    /**
     * Queue state arrives as one call carrying four lists (ids, members, songs and seats) together
     * with the fromNet flag, not as separate per-item changes.
     */
    void onQueueUpdated(boolean fromNet, List<Long> idQueue, List<RoomMember> queue
            , List<MusicMessage> songQueue
            , List<SeatStatus> userQueue);

    void onVolumeIndex(int index);

    /**
     * Each progress value carries its song id, so a listener can tell which song the progress and
     * duration belong to.
     */
    void onProgress(long songId, int progress, int duration);

    void onCountdown(int countdown);

    void onResult(ResultMessage result);

    void onUserJoined(String title, String content);

    void onRedPacket(RedPacketInfo song);


    // 音量显示
    void onVolumeChanged(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);

    void onGiftSent(GiftMessage gift);

    /**
     * There are two error paths: onError2 passes only a key, while onError passes the request body
     * together with the parsed error response.
     */
    void onError2(String errorKey);

    void onError(String requestBody, ErrorResponse errorResponse);

    void onVideoAccess(VideoAccess access);

    void onMessage(String message);

    void onTextMessage(TextMessage2 message);

    void onEggKnock(EggKnockInfo egg);

    void onRoomInfo(ChannelInfo channelInfo, int onlineUsers, boolean connected);

    void onHammerMessage(int which, HammerMessage message);

    void onMemberLeft(RoomMember member);

    void onChat(ChatMessage chat);

    void onMemberJoined(RoomMember member);

    void onGift(GiftMessage gift);

    void onChannelUpdated(ChannelInfo channel);

    void onTrackStatus(TrackStatus trackStatus);

    void onControl(ControlMessage control);

    void onGameProgress(GameProgress progress);

    void onPauseChanged(boolean pause);

    void onTitleChanged(String title);

    void onReset();
}
