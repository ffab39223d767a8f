/*
 * Runs one karaoke room session by tying together a room WebSocket, an RTC audio/video engine
 * wrapper and an in-memory RoomState. Incoming text frames are dispatched by their "type" field in
 * onText to handlers that update RoomState, adjust the engine and forward events to a weakly held
 * KSongEventListener. Two java.util.Timer loops post their work to the UI thread: a 10 s ping that
 * also detects a dead socket, and a 1 s song-progress tick. Socket drops trigger reconnect, which
 * retries with doubling delays until it gives up and calls leaveRoom. The webSocket field being
 * null is the shared signal, checked by timers, callbacks and reconnects, that the session has
 * ended.
 */
package app.tordazo.ksong.service;

import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;

import app.tordazo.R;
import app.tordazo.api.ApiClient.ApiRequest;
import app.tordazo.dao.TordazoDataBase;
import app.tordazo.ksong.KSongHelper;
import app.tordazo.ksong.bean.AudioConfig;
import app.tordazo.ksong.bean.BeautyConfig;
import app.tordazo.ksong.bean.ChannelInfo;
import app.tordazo.ksong.bean.ChatMessage;
import app.tordazo.ksong.bean.ControlMessage;
import app.tordazo.ksong.bean.EggKnockInfo;
import app.tordazo.ksong.bean.ErrorResponse;
import app.tordazo.ksong.bean.GameProgress;
import app.tordazo.ksong.bean.GiftMessage;
import app.tordazo.ksong.bean.HammerMessage;
import app.tordazo.ksong.bean.KSongSoundBoxEnum;
import app.tordazo.ksong.bean.MusicMessage;
import app.tordazo.ksong.bean.MusicQueue;
import app.tordazo.ksong.bean.Progress;
import app.tordazo.ksong.bean.RedPacketInfo;
import app.tordazo.ksong.bean.ResultMessage;
import app.tordazo.ksong.bean.RoomMember;
import app.tordazo.ksong.bean.RtcRoom;
import app.tordazo.ksong.bean.SeatStatus;
import app.tordazo.ksong.bean.TextMessage2;
import app.tordazo.ksong.bean.TrackStatus;
import app.tordazo.ksong.bean.VideoAccess;
import app.tordazo.ksong.display.RoomState;
import app.tordazo.model.BaseUserInfo;
import app.tordazo.model.SongInfo;
import app.tordazo.user.UserManager;

import tordazo.app.base.AppContext;
import common.app.core.log.Logger;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.okhttp.HttpClient;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.video.BeautyOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;
import okhttp3.WebSocket;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives socket events through RoomSocketListener and engine events through
 * RtcEngineWrapper.Callback, and exposes public setters and queries that mostly delegate to the
 * engine or to songData.
 */
public class KSongManager implements RoomSocketListener, RtcEngineWrapper.Callback {

    private static final String TAG = "m";
    /**
     * Non-null only while a session is open; closeWebSocket and leaveRoom set it back to null, and
     * most callbacks and timer ticks return early when it is null.
     */
    private WebSocket webSocket;
    /**
     * Held weakly so the manager does not keep the UI alive; every use reads it with get() and
     * skips the callback when the referent is gone.
     */
    private WeakReference<KSongEventListener> listener;
    private RoomState songData;
    private Timer pingTimer;
    private Timer mixingTimer;
    /**
     * Uid of the user whose song the mixing timer is tracking; 0 means no song is tracked, and
     * stopMixingTimer resets it to 0.
     */
    private long playingSongId;
    /**
     * For another user's song this holds the song's total duration in ms, not a position, and is
     * reported as the duration in onProgress.
     */
    private int mixingPosition;
    /**
     * Milliseconds left in another user's song, counted down by 1000 on each mixing tick and
     * corrected by micqueue.progress messages.
     */
    private int mixingRemain;
    /**
     * Time of the last frame of any kind; starts at 0, but onText sets it before channel.init
     * starts the ping timer, so the first check does not see a stale value.
     */
    private long lastPongTime = 0;
    /**
     * Reconnect delay in seconds, doubled before each attempt and reset to 2 when a channel is
     * (re)initialised or the room changes.
     */
    private int reconnectDelay = 2;
    /**
     * True while a reconnect attempt is posted and has not run yet.
     */
    private boolean reconnectPending;
    private RtcEngineWrapper engine;
    /**
     * The pending CloseTicketTask posted by onVideoStop, kept so a later video.stop or a queue
     * change can cancel it.
     */
    private CloseTicketTask ticketCloseTask;

    /**
     * Maps a percentage (0..100) onto the range [min, max].
     */
    private int scale(int value, int min, int max) {
        // Integer math truncates, e.g. value 50 with range 0..400 gives 50*400=20000, then
        // 20000/100=200, plus min 0 = 200; value 33 with range 0..100 gives 33.
        value = value * (max - min);
        value = value / 100;
        return value + min;
    }

    private void startMixingTimer(long uid, int position, int remain) {
        if (webSocket == null) {
            return;
        }
        // stopMixingTimer clears playingSongId and mixingRemain, so the new values must be
        // assigned after it, not before.
        stopMixingTimer();
        this.playingSongId = uid;
        this.mixingPosition = position;
        this.mixingRemain = remain;
        final TimerTask mixingTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer thread; posting to the UI thread keeps all reads and
                // writes of the manager's fields on one thread.
                AppContext.getInstance().runOnUiThread(() -> {
                    // A tick that was posted before stopMixingTimer cancelled the timer still
                    // runs; playingSongId being 0 makes it a no-op.
                    if (0 == playingSongId) {
                        return;
                    }
                    final long uid = UserManager.getInstance().getUid();
                    if (webSocket == null || 0 == uid) {
                        stopMixingTimer();
                        return;
                    }
                    int duration, position;
                    if (playingSongId != uid) {
                        // another user is singing: count the remaining time down locally
                        duration = mixingPosition;
                        mixingRemain -= 1000;
                        if (mixingRemain < 0) {
                            mixingRemain = 0;
                            stopMixingTimer();
                        }
                        position = mixingRemain;
                    } else {
                        // Local singer: progress comes from the engine, and position here is the
                        // time left (duration minus current position) rather than the elapsed
                        // time.
                        duration = engine.getMixingDuration();
                        position = duration - engine.getMixingPosition();
                        final int state = engine.getLastState();
                        // The song is treated as over when at most 1 ms remains or the engine
                        // reports stopped or failed; the failure case gets its own toast, and
                        // either way a mic-leave message tells the server this user is done.
                        if (position <= 1 || state == Constants.AUDIO_MIXING_STATE_STOPPED || state == Constants.AUDIO_MIXING_STATE_FAILED) {
                            if (state == Constants.AUDIO_MIXING_STATE_FAILED) {
                                ToastUtil.showToast(R.string.ksong_play_music_fail);
                            } else
                                ToastUtil.showToast(songData.isReady() ? R.string.ksong_recording_finished : R.string.ksong_singing_finished);
                            stopMixingTimer();
                            sendMessage(KSongHelper.buildMicLeaveMessage(), false);
                        }
                    }
                    // The report is sent for both branches, every second, until the timer stops.
                    final KSongEventListener listener = KSongManager.this.listener == null ? null : KSongManager.this.listener.get();
                    if (listener != null) listener.onProgress(playingSongId, duration, position);
                });
            }
        };
        final Timer mixingTimer = new Timer("AudioMixing");
        this.mixingTimer = mixingTimer;
        // First tick after 1 s, then every 1 s; callers that need an immediate report call
        // onProgress themselves.
        mixingTimer.schedule(mixingTask, 1000, 1000);
    }

    private void startPingTimer() {
        if (webSocket == null) {
            return;
        }
        stopPingTimer();
        final TimerTask pingTask = new TimerTask() {
            @Override
            public void run() {
                AppContext.getInstance().runOnUiThread(() -> {
                    // The ping timer ends itself once the session is closed or the user logs out;
                    // leaveRoom does not cancel it directly.
                    if (webSocket == null || 0 == UserManager.getInstance().getUid()) {
                        stopPingTimer();
                        return;
                    }
                    // More than 30 s without any frame counts as a dead connection; Math.abs also
                    // treats a backwards clock jump of over 30 s as a timeout.
                    if (Math.abs(System.currentTimeMillis() - lastPongTime) > 30 * 1000) {
                        stopPingTimer();
                        reconnect();
                    } else {
                        // Besides the ping, a progress message is sent only while a song is
                        // tracked and the engine reports it is actively mixing.
                        sendMessage(KSongHelper.buildPingMessage(), false);
                        if (0 != playingSongId && engine.getLastState() == Constants.AUDIO_MIXING_STATE_PLAYING) {
                            final int duration = engine.getMixingDuration(), position = engine.getMixingPosition();
                            sendMessage(KSongHelper.buildMicProgressMessage(duration, position), false);
                        }
                    }
                });
            }
        };
        final Timer pingTimer = new Timer("channel.ping");
        this.pingTimer = pingTimer;

        // First ping after 10 s, then every 10 s, so a dead socket is noticed within roughly 30 to
        // 40 s of the last frame.
        pingTimer.schedule(pingTask, 10 * 1000, 10 * 1000);
    }

    @Override
    public void onBinary(ByteString bytes) {
        // Any binary frame only refreshes the liveness time used by the ping timer; its content is
        // ignored.
        this.lastPongTime = System.currentTimeMillis();
    }

    @Override
    public void onClosing(int code, String reason) {
        // 1000 is the normal WebSocket close code, which closeWebSocket itself uses, so closes
        // started by this class never trigger a reconnect.
        if (code == 1000) {
            return;
        }
        reconnect();
    }

    @Override
    public void onClosed(int code, String reason) {
        if (code == 1000) {
            return;
        }
        reconnect();
    }

    @Override
    public void onFailure() {
        reconnect();
    }

    @Override
    public void onOpened() {
    }

    @Override
    public void onTokenRequest(String token) {
        // The token passed in is not used; the refresh message is built by KSongHelper, and the
        // new RTC token arrives later as a token.refresh frame.
        sendMessage(KSongHelper.buildTokenRefreshMessage(), false);
    }

    @Override
    public void onRtcJoinFailed() {
        // After leaveRoom the socket is null, so engine failures reported after leaving are
        // ignored instead of tearing down twice.
        if (webSocket == null) {
            return;
        }
        ToastUtil.showToast(R.string.ksong_connect_closed);
        // Session teardown runs before the listener hears about the error, and the error carries
        // an empty channel id with reason "rtcJoinFail".
        leaveRoom();
        final KSongEventListener listener = KSongManager.this.listener == null ? null : KSongManager.this.listener.get();
        if (listener != null) {
            ErrorResponse error = new ErrorResponse();
            error.reason = "rtcJoinFail";
            listener.onError("", error);
        }
    }

    @Override
    public void onAudioVolume(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        final KSongEventListener listener = KSongManager.this.listener == null ? null : KSongManager.this.listener.get();
        if (listener != null) listener.onVolumeChanged(speakers, totalVolume);
    }

    @Override
    public void onRtcError(int error) {
        if (webSocket == null) {
            return;
        }
        // Same teardown as onRtcJoinFailed, but the toast includes the numeric engine error and
        // the reason is "rtcError".
        ToastUtil.showToast(AppContext.getInstance().getString(R.string.ksong_rtc_fail, error));
        leaveRoom();
        final KSongEventListener listener = KSongManager.this.listener == null ? null : KSongManager.this.listener.get();
        if (listener != null) {
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.reason = "rtcError";
            listener.onError("", errorResponse);
        }
    }

    /**
     * Posted by onVideoStop; when it runs it clears the hosting and owner flags only if the
     * current user is at index 0 of the members, then asks the listener to reset.
     */
    private class CloseTicketTask implements Runnable {

        final WeakReference<KSongEventListener> listenerRef;

        public CloseTicketTask(KSongEventListener listener) {
            // Captures the listener present when video.stop arrived, weakly, so a listener
            // replaced in the meantime is not the one notified.
            this.listenerRef = listener == null ? null : new WeakReference<>(listener);
        }

        @Override
        public void run() {
            final long uid = UserManager.getInstance().getUid();
            if (0 == uid) return;
            // Index 0 is checked; a logged-out user or one at any other index leaves songData
            // untouched and the listener is not called.
            final int seat = getSeatIndexOf(uid);
            if (seat != 0) return;
            songData.setHosting(false);
            songData.setOwner(false);
            final KSongEventListener listener = listenerRef == null ? null : listenerRef.get();
            if (listener != null) listener.onReset();
        }
    }

    private void stopMixingTimer() {
        // These resets happen even when no timer exists, so callers can use this method just to
        // mark that no song is tracked.
        playingSongId = 0L;
        mixingRemain = 0;
        final Timer timer = this.mixingTimer;
        if (timer == null){
            return;
        }
        timer.cancel();
        this.mixingTimer = null;
    }

    private int getAudioRemain(MusicMessage message) {
        // Both fields are compared with System.currentTimeMillis, so they are milliseconds: a
        // 240000 ms song started 60000 ms ago leaves 180000; a song already past its end is
        // clamped to 0 and logged.
        int remain = (int) (message.musicDuration - (System.currentTimeMillis() - message.musicStart));
        if (remain < 0) {
            remain = 0;
            Logger.warn(TAG, "getAudioRemain remain: " + remain);
        }
        return remain;
    }

    private void stopPingTimer() {
        final Timer pingTimer = this.pingTimer;
        if (pingTimer == null) {
            return;
        }
        pingTimer.cancel();
        this.pingTimer = null;
    }

    /**
     * keySet and values are parallel lists, the status for keySet.get(i) being values.get(i).
     */
    private void updateRole(List<Long> keySet, List<SeatStatus> values) {
        final long uid = UserManager.getInstance().getUid();
        if (0 == uid) {
            engine.setClientRole(Constants.CLIENT_ROLE_AUDIENCE);
            return;
        }
        boolean president = false;
        final int index = keySet.indexOf(uid);
        if (index >= 0) {
            final SeatStatus status = values.get(index);
            // The user becomes a broadcaster only when present in keySet with a non-null, unmuted
            // status; being absent, having no status or being muted all give the audience role.
            president = status != null && !status.muted;
        }
        engine.setClientRole(president ? Constants.CLIENT_ROLE_BROADCASTER : Constants.CLIENT_ROLE_AUDIENCE);
    }

    /**
     * Volume indication is turned on when at least one slot has a positive uid and is unmuted;
     * slots with uid 0 or below are treated as empty.
     */
    private void updateMuteState(List<Long> keySet, List<SeatStatus> values) {
        boolean enableVolume = false;
        for (int i = 0; i < keySet.size(); i++) {
            final Long l = keySet.get(i);
            final SeatStatus status = values.get(i);
            if (l > 0 && !status.muted) {
                enableVolume = true;
                break;
            }
        }
        engine.enableVolumeIndication(enableVolume);
    }

    private void onMusicChanged(MusicMessage music) {
        refreshRoomState();
    }

    private void onMicJoinStatus(TrackStatus status) {
        refreshRoomState();
    }

    private void refreshRoomState() {
        // Reapplies every saved tuning value to the engine so a new song or mic state starts with
        // the user's settings.
        final AudioConfig config = KSongHelper.getTuningSetting();
        setMicEnabled(config.openEarMonitoring);
        setScoreLevel(config.mixingPitch);
        setVoiceVolume(config.recordingSignalVolume);
        setMusicVolume(config.audioMixingVolume);
        setVoiceGain(config.voicePitch);
        // Negative voice changer or reverb values leave the engine's current setting unchanged.
        if (config.voiceChanger >= 0) setSeatMode(config.voiceChanger);
        if (config.audioReverb >= 0) setSeatVolume(config.audioReverb);
    }

    private void resetAndStartTimers() {
        resetReconnectDelay();
        startPingTimer();
    }

    private void openWebSocket() {
        final RoomState session = songData;
        // With no room id there is nothing to connect to, and any existing socket is kept.
        if (TextUtils.isEmpty(session.getRoomId())) {
            return;
        }
        // The old socket is closed with code 1000 first, so its own close callbacks do not start a
        // reconnect.
        closeWebSocket();
        // The room id is used directly as the connection URL, and a non-empty room name is
        // appended to it as the "password" query parameter.
        String connectUrl = session.getRoomId();
        String password = session.getRoomName();
        if (!TextUtils.isEmpty(password)) {
            connectUrl = Uri.parse(connectUrl).buildUpon().appendQueryParameter("password", password).toString();
        }
        // Only the room id is logged, so the appended password does not reach the log.
        Logger.infoFormat(TAG, "openWebSocket connectUrl: %s", session.getRoomId());

        BaseRequest request = new ApiRequest();
        request.setUrl(connectUrl);
        Request httpRequest = request.build();
        // KSongSocketListener reports this socket's events back through the RoomSocketListener
        // methods of this class.
        webSocket = HttpClient.getClient().newWebSocket(httpRequest, new KSongSocketListener(this));
    }

    private Runnable reconnectRunnable = () -> {
        // Cleared first so a failure of the new socket can queue another attempt.
        reconnectPending = false;
        // A leaveRoom that happened while this was queued leaves the socket null, so the attempt
        // is dropped.
        if (webSocket == null) {
            return;
        }
        ToastUtil.showToast(R.string.ksong_connecting_prompt);
        openWebSocket();
    };

    private void reconnect() {
        if (webSocket == null) {
            return;
        }
        // The listener is notified each time a drop is reported, before the pending and give-up
        // checks below.
        final KSongEventListener listener = this.listener == null ? null : this.listener.get();
        if (listener != null) {
            listener.onConnected();
        }
        Logger.info(TAG, "reConnect mReconnectTime: " + reconnectDelay);
        // onClosing, onClosed and onFailure can all fire for one drop. While an attempt is
        // already queued, the later calls neither queue another nor double the delay.
        if (reconnectPending) {
            return;
        }
        // With the delay starting at 2 and doubled before each attempt, the waits are 4, 8, 16, 32
        // and 64 s; once 64 has been used the next drop finds it above 60, gives up, leaves the
        // room and reports "reConnectFail".
        if (reconnectDelay > 60) {
            Logger.info(TAG, "reConnect fail");
            ToastUtil.showToast(R.string.ksong_connect_closed);
            leaveRoom();
            if (listener != null) {
                ErrorResponse error = new ErrorResponse();
                error.reason = "reConnectFail";
                listener.onError("", error);
            }
            return;
        }
        // exponential back-off between reconnect attempts
        reconnectDelay *= 2;
        reconnectPending = true;
        // Removing first guarantees at most one queued reconnect runnable.
        AppContext.getInstance().removeCallbacks(reconnectRunnable);
        AppContext.getInstance().postDelayed(reconnectRunnable, (reconnectDelay * 1000));
    }

    private void resetReconnectDelay() {
        this.reconnectDelay = 2;
    }

    public KSongManager() {
        // The engine reports back through the Callback methods here, and songData starts empty
        // until channel.init fills it.
        engine = new RtcEngineWrapper();
        engine.setListener(this);
        songData = new RoomState();
    }

    public boolean setScoreLevel(int score) {
        return engine.setMixingPitch(score);
    }

    public boolean hasMicSeat(List<SongInfo> objects, int score) {
        return engine.playSongAt(objects, score);
    }

    public boolean isAccompanimentOn() {
        return engine.switchCamera();
    }

    public boolean playSong(SongInfo opus, int score, boolean earBack) throws FileNotFoundException {
        // A null song, empty path or missing file throws; a stored song whose file is gone is also
        // deleted from the local database.
        if (opus == null || TextUtils.isEmpty(opus.path) || !new File(opus.path).exists()) {
            if (opus != null) TordazoDataBase.getInstance().opusDao().delete(opus);
            throw new FileNotFoundException();
        }
        // Songs whose musicType is "DRAMA" pass 1 as this argument, all others 0.
        final boolean loopback = "DRAMA".equals(opus.musicType);
        return engine.startMixing(opus.songId, opus.name, opus.path, earBack, loopback ? 1 : 0, score);
    }

    private void playLocalSong(MusicMessage musicData) throws FileNotFoundException {
        long uid = UserManager.getInstance().getUid();
        // Only the user named as singer in the message plays the file; others follow the song
        // through the countdown in the mixing timer.
        if (0 != uid && uid == musicData.uid) {
            SongInfo music = TordazoDataBase.getInstance().opusDao().findById(musicData.musicId);
            // A missing database entry gives a null song, which playSong turns into
            // FileNotFoundException; the ready flag decides the ear-back argument.
            playSong(music, 1, songData.isReady());
        }
    }

    /**
     * Stores the flag in songData, where it later selects the finish toast and the ear-back
     * setting; always returns true.
     */
    public boolean setMusicPlaying(boolean hasRecordPermission) {
        songData.setReady(hasRecordPermission);
        return true;
    }

    public boolean requestSeat(boolean asAudience, boolean flag) {
        // The mute message is sent only when the role change succeeded and flag is true; it
        // carries asAudience.
        boolean result = engine.setClientRole(asAudience ? Constants.CLIENT_ROLE_AUDIENCE : Constants.CLIENT_ROLE_BROADCASTER);
        if (result && flag) {
            sendMessage(KSongHelper.buildMuteMessage(asAudience), false);
        }
        return result;
    }

    public boolean setVideoView(ViewGroup viewGroup) {
        return engine.setupLocalVideoView(viewGroup);
    }

    public boolean setRemoteVideoView(ViewGroup viewGroup, long uid) {
        return engine.setupRemoteVideoView(viewGroup, uid);
    }

    public boolean isMixing() {
        return engine.stopMixing();
    }

    public boolean isPublishing() {
        // Returns true when the engine's current role is audience.
        return engine.getRole() == Constants.CLIENT_ROLE_AUDIENCE;
    }

    public boolean isPlayingMusic() {
        return engine.stopAllEffects2();
    }

    public boolean setSeatMode(int id) {
        return engine.setLocalVoiceChanger(id);
    }

    public boolean setSeatVolume(int id) {
        return engine.setLocalVoiceReverb(id);
    }

    public boolean setSoundBox(KSongSoundBoxEnum soundBoxEnum) {
        return engine.playSoundEffect(soundBoxEnum);
    }

    public boolean setAudioEnabled(boolean hasAudioPermission) {
        return engine.muteAllRemoteAudio(hasAudioPermission);
    }

    public boolean setVideoEnabled(boolean hasVideoPermission) {
        return engine.muteAllRemoteVideo(hasVideoPermission);
    }

    public boolean isAudioMuted() {
        return engine.isConnected();
    }

    public boolean setMicEnabled(boolean earBack) {
        return engine.enableInEarMonitoring(earBack);
    }

    public boolean setVoiceVolume(int score) {
        score = scale(score, 0, 400);
        return engine.setRecordingVolume(score);
    }

    public boolean setMusicVolume(int score) {
        score = scale(score, 0, 100);
        return engine.setMixingVolume(score);
    }

    public boolean setVoiceGain(float score) {
        return engine.setVoicePitch(score);
    }

    public boolean setSpeakerEnabled(boolean hasAudioPermission) {
        return engine.enableLocalVideo(hasAudioPermission);
    }

    public boolean setBeauty(BeautyConfig config) {
        // Lightening, smoothness and redness are 0..100 settings scaled to 0..1, e.g. 40 becomes
        // 0.4f; contrastLevel is passed unchanged and the fifth argument is fixed at 0.3f.
        final BeautyOptions options = new BeautyOptions(
                config.contrastLevel,
                config.lightening / 100.0f,
                config.smoothness / 100.0f,
                config.redness / 100.0f,
                0.3f
        );
        return engine.setBeautyEffect(config.enabled, options);
    }

    public void setListener(KSongEventListener eventListener) {
        clearListener();
        // Only a weak reference is kept, so the caller must hold its own strong reference or
        // callbacks silently stop.
        listener = new WeakReference<>(eventListener);
    }

    public void clearListener() {
        if (listener == null) {
            return;
        }
        listener.clear();
        listener = null;
    }

    public void leaveRoom() {
        // The pending reconnect is cancelled first so it cannot reopen the socket after this
        // teardown.
        AppContext.getInstance().removeCallbacks(reconnectRunnable);
        reconnectPending = false;
        // Closing sets webSocket to null, which ends both timers on their next tick and makes
        // later socket and engine callbacks return early.
        closeWebSocket();
        songData.reset();
        engine.release();
    }

    private void closeWebSocket() {
        WebSocket webSocket = this.webSocket;
        if (webSocket == null) {
            return;
        }
        webSocket.close(1000, "Goodbye");
        this.webSocket = null;
    }

    public void changeRoom(String destChannelId, String newPassword) {
        final RoomState session = songData;
        // Nothing happens unless setRoomInfo reports a change; otherwise song tracking and engine
        // mixing stop, the back-off is reset and a socket to the new room is opened.
        if (session.setRoomInfo(destChannelId, newPassword)) {
            stopMixingTimer();
            engine.stopMixing();
            resetReconnectDelay();
            openWebSocket();
        }
    }

    /**
     * Role of the current user, 50 when the user is not in the room.
     */
    public int getMyRole() {
        final RoomMember member = songData.getMember(UserManager.getInstance().getUid());
        if (member == null) {
            return 50;
        }
        return member.role;
    }

    public boolean isOwner() {
        return songData.isOwner();
    }

    public RoomMember getMember(long uid) {
        return songData.getMember(uid);
    }

    public int getMemberCount() {
        return songData.getMemberCount();
    }

    /**
     * Members sorted by role, then by sort value, both descending.
     */
    public List<RoomMember> getSortedMembers() {
        // The list returned by getMembers is sorted in place and that same list is returned.
        final List<RoomMember> members = songData.getMembers();
        Collections.sort(members, (o1, o2) -> {
            final int diff = o2.role - o1.role;
            if (diff == 0) {
                // Ties on role are broken by joinedAt, later joiners first.
                return Long.compare(o2.joinedAt, o1.joinedAt);
            }
            return diff;
        });
        return members;
    }

    public RtcRoom getRoom() {
        return songData.getSession();
    }

    public List<SeatStatus> getSeats() {
        return songData.getSeats();
    }

    public RoomMember getSeatMember(int index) {
        return songData.getMemberAt(index);
    }

    public List<Long> getMemberIds() {
        return songData.getMemberIds();
    }

    public List<RoomMember> getOrderedMembers() {
        return songData.getOrderedMembers();
    }

    public Long getOwnerUid() {
        return songData.getHostId();
    }

    public boolean isActive() {
        return songData.isHosting();
    }

    public List<MusicMessage> getSeatList() {
        return songData.getSeatList();
    }

    public int getMySeatIndex() {
        return songData.indexOfMember(UserManager.getInstance().getUid());
    }

    public boolean isAdmin() {
        final RoomMember member = songData.getMember(UserManager.getInstance().getUid());
        return member != null && KSongHelper.isManagerOrHigher(member.role);
    }

    public boolean isSeatClosed(int index) {
        final SeatStatus status = songData.getSeat(index);
        // An index with no seat status counts as closed.
        return status == null || status.locked;
    }

    public boolean isHost() {
        final RoomMember member = songData.getMember(UserManager.getInstance().getUid());
        return member != null && KSongHelper.isOwner(member.role);
    }

    public boolean isInQueue() {
        return songData.indexOfSeat(UserManager.getInstance().getUid()) >= 0;
    }

    private void onChannelInit(String channelId) {
        // Each channel.init resets the back-off and restarts the ping timer, including after a
        // successful reconnect.
        resetAndStartTimers();
        // The parameter holds the frame's JSON data, parsed here as an RtcRoom.
        final RtcRoom room = JSONUtil.fromJson(channelId, RtcRoom.class);
        final RoomState session = songData;
        if (session.applySession(room)) {
            // The RTC channel is joined, the room update broadcast and the listener told only when
            // applySession accepts the new session.
            engine.joinChannel(room.rtcAppId, room.rtcToken, room.rtcChannel);
            KSongHelper.broadcastRoomUpdate(room.info, session.getMemberCount());
            final KSongEventListener listener = this.listener == null ? null : this.listener.get();
            if (listener != null) listener.onRoomInfo(room.info, session.getMemberCount(), room.isMember);
        }
    }

    public String getRtcToken() {
        // Returns the engine's channel name.
        return engine.getChannelName();
    }

    private void onChannelUpdate(String channelId) throws JSONException {
        // The payload must contain an "info" field; without it getString throws JSONException,
        // which onText catches and logs.
        final ChannelInfo info = JSONUtil.fromJson(new JSONObject(channelId).getString("info"), ChannelInfo.class);
        final RoomState session = songData;
        if (session.updateSessionInfo(info)) {
            KSongHelper.broadcastRoomUpdate(session.getSessionInfo(), session.getMemberCount());
            final KSongEventListener listener = this.listener == null ? null : this.listener.get();
            if (listener != null) listener.onChannelUpdated(info);
        }
    }

    private void onRoomNotice(String channelId) {
        final ChatMessage message = JSONUtil.fromJson(channelId, ChatMessage.class);
        // Notices with an empty message are dropped.
        if (TextUtils.isEmpty(message.message)) {
            return;
        }
        final KSongEventListener listener = this.listener == null ? null : this.listener.get();
        if (listener != null) listener.onChat(message);
    }

    private void onRoomNoticeChat(String data) throws JSONException {
        // The payload's "message" field becomes the room title; an empty one is ignored.
        final String title = new JSONObject(data).getString("message");
        if (TextUtils.isEmpty(title)) {
            return;
        }
        final KSongEventListener listener = this.listener == null ? null : this.listener.get();
        if (listener != null) listener.onTitleChanged(title);
    }

    private void onRoomNoticeNormal(String data) throws JSONException {
        final String message = new JSONObject(data).getString("message");
        if (TextUtils.isEmpty(message)) {
            return;
        }
        final KSongEventListener listener = this.listener == null ? null : this.listener.get();
        if (listener != null) listener.onMessage(message);
    }

    private void onUserJoined(String data) throws JSONException {
        final RoomMember member = JSONUtil.fromJson(new JSONObject(data).getString("user"), RoomMember.class);
        final RoomState session = songData;
        // Broadcasts and listener calls happen only when putMember reports the member as stored;
        // the listener gets the joined member and then the new member count.
        if (session.putMember(member)) {
            KSongHelper.broadcastRoomUpdate(session.getSessionInfo(), session.getMemberCount());
            final KSongEventListener listener = this.listener == null ? null : this.listener.get();
            if (listener != null) {
                listener.onMemberJoined(member);
                listener.onCountdown(session.getMemberCount());
            }
        }
    }

    private void onUserQuit(String data) throws JSONException {
        final RoomMember member = JSONUtil.fromJson(new JSONObject(data).getString("user"), RoomMember.class);
        final RoomState session = songData;
        // Mirrors onUserJoined: only a removal that removeMember reports leads to a broadcast and
        // a count update.
        if (session.removeMember(member)) {
            KSongHelper.broadcastRoomUpdate(session.getSessionInfo(), session.getMemberCount());
            final KSongEventListener listener = this.listener == null ? null : this.listener.get();
            if (listener != null) listener.onCountdown(session.getMemberCount());
        }
    }

    private void onMicStatusChanged(String channelId) {
        final TrackStatus status = JSONUtil.fromJson(channelId, TrackStatus.class);
        if (status == null) {
            return;
        }
        // Saved tuning is reapplied before the listener sees the new mic status.
        onMicJoinStatus(status);
        final KSongEventListener listener = this.listener == null ? null : this.listener.get();
        if (listener != null) listener.onTrackStatus(status);
    }

    private void onChannelClosed(String channelId) {
        final ErrorResponse error = JSONUtil.fromJson(channelId, ErrorResponse.class);
        // The room id is read before leaveRoom because leaveRoom resets songData.
        final String channel = songData.getRoomId();
        leaveRoom();
        ToastUtil.showToast(error.message);
        final KSongEventListener listener = this.listener == null ? null : this.listener.get();
        if (listener != null) listener.onError(channel, error);
    }

    private void onMusicQueueChanged(String data) {
        final MusicQueue queue = JSONUtil.fromJson(data, MusicQueue.class);
        if (queue == null) {
            return;
        }
        final long uid = UserManager.getInstance().getUid();
        if (0 == uid) {
            return;
        }
        RoomState session = songData;
        // A snapshot that applySnapshot rejects leaves the engine, timers and listener untouched.
        if (!session.applySnapshot(queue, uid)) {
            return;
        }
        final boolean inTicket = session.isOwner();
        // These are parallel lists read after the snapshot is applied; index 0 is the slot of the
        // current singer.
        final List<Long> keySet = session.getMemberIds();
        final List<RoomMember> values = session.getOrderedMembers();
        final List<MusicMessage> queueList = session.getSeatList();
        final List<SeatStatus> statuses = session.getSeats();
        updateRole(keySet, statuses);
        updateMuteState(keySet, statuses);
        final KSongEventListener listener = this.listener == null ? null : this.listener.get();
        if (listener != null) {
            listener.onQueueUpdated(inTicket, keySet, values, queueList, statuses);
        }
        final int seat = keySet.indexOf(uid);
        // If the user is no longer at index 0, a pending CloseTicketTask is cancelled.
        if (seat != 0) {
            if (null != ticketCloseTask) {
                AppContext.getInstance().removeCallbacks(ticketCloseTask);
                ticketCloseTask = null;
            }
        }
        // A user not in the list at all stops any local song playback.
        if (seat < 0) {
            engine.stopMixing();
        }
        // keySet.get(0) and queueList.get(0) require slot 0 to exist; an empty slot 0 stops the
        // countdown, and a newly occupied one starts it.
        if (0 == keySet.get(0) && 0 != playingSongId) {
            stopMixingTimer();
        } else if (0 != keySet.get(0) && 0 == playingSongId) {
            // The remaining time comes from the server's start time, e.g. a 200000 ms song that
            // started 50000 ms ago gives remain 150000.
            final MusicMessage message = queueList.get(0);
            int remain = getAudioRemain(message);
            startMixingTimer(message.uid, message.musicDuration, remain);
            // An immediate report is sent because the timer's first tick comes one second later.
            if (listener != null)
                listener.onProgress(message.uid, message.musicDuration, remain);
        }
    }

    private void onUserUpdate(String channelId) {
        final RoomMember member = JSONUtil.fromJson(channelId, RoomMember.class);
        if (member == null || member.isEmpty()) {
            return;
        }
        final RoomState session = songData;
        final RoomMember originUser = session.getMember(member.userId);
        // Updates for users not present in songData are ignored; only the role is copied into the
        // stored member.
        if (originUser == null) {
            return;
        }
        originUser.role = member.role;
        final KSongEventListener listener = this.listener == null ? null : this.listener.get();
        // The listener receives the parsed member, not the stored one.
        if (listener != null) listener.onMemberChanged(member);
    }

    private void onMicJoinConfirm(String data) {
        final MusicMessage musicData = JSONUtil.fromJson(data, MusicMessage.class);
        if (musicData == null || musicData.isEmpty()) {
            return;
        }
        // Hosting is set only when the song has video enabled and the current user is the singer.
        songData.setHosting(musicData.enableVideo && musicData.uid == UserManager.getInstance().getUid());
        onMusicChanged(musicData);
        try {
            // If the local file is missing, this throws before the timer starts, so the catch
            // block sends a mic-leave message and neither the countdown nor onMusic happens.
            playLocalSong(musicData);
            final int remain = getAudioRemain(musicData);
            startMixingTimer(musicData.uid, musicData.musicDuration, remain);
            final KSongEventListener listener = this.listener == null ? null : this.listener.get();
            if (listener != null) listener.onMusic(musicData);
        } catch (FileNotFoundException exception) {
            ToastUtil.showToast(R.string.ksong_play_music_file_not_exist);
            sendMessage(KSongHelper.buildMicLeaveMessage(), false);
        }
    }

    private void onMicProgressChanged(String data) {
        final long uid = UserManager.getInstance().getUid();
        if (0 != uid && 0 != playingSongId) {
            // The local singer's progress comes from the engine, so server progress is applied
            // only to another user's song.
            if (uid == playingSongId) return;
            final Progress progress = JSONUtil.fromJson(data, Progress.class);
            // Corrects the countdown: duration 200000 with progress 50000 sets mixingRemain to
            // 150000, and the next tick counts down from there.
            mixingPosition = progress.duration;
            mixingRemain = progress.duration - progress.progress;
        }
    }

    private void onMicPresidentStatusChanged(String channelId) {
        final VideoAccess access = JSONUtil.fromJson(channelId, VideoAccess.class);
        final KSongEventListener listener = this.listener == null ? null : this.listener.get();
        if (listener != null) listener.onVideoAccess(access);
    }

    private void onRedPacketSet(String data) throws JSONException {
        final JSONObject jsonObject = new JSONObject(data);
        // Both "fromUser" and "packet" must be present; a missing, invalid or empty value on
        // either side drops the packet.
        final BaseUserInfo fromUser = JSONUtil.fromJson(jsonObject.getString("fromUser"), BaseUserInfo.class);
        final RedPacketInfo packet = JSONUtil.fromJson(jsonObject.getString("packet"), RedPacketInfo.class);
        if (null == packet || packet.isInvalid() || null == fromUser || fromUser.isEmpty()) return;
        // The sender's wealth level is copied onto the packet before it is forwarded.
        packet.wealthLevel = fromUser.wealthLevel;
        final KSongEventListener listener = this.listener == null ? null : this.listener.get();
        if (listener != null) listener.onRedPacket(packet);
    }

    private void onTextMessageSent(String data) {
        final GiftMessage message = JSONUtil.fromJson(data, GiftMessage.class);
        if (message == null || message.isInvalid()) {
            return;
        }
        final KSongEventListener listener = this.listener == null ? null : this.listener.get();
        if (listener == null) return;
        final long uid = UserManager.getInstance().getUid();
        // Gifts are forwarded only to a logged-in user who is not the sender.
        if (0 == uid || uid == message.fromUser.userId) return;
        listener.onGiftSent(message);
    }

    private void onTextMessageReceived(String data) {
        final TextMessage2 message2 = JSONUtil.fromJson(data, TextMessage2.class);
        // Messages for which isSenderVisible() returns true are dropped.
        if (message2 == null || message2.isSenderVisible()) {
            return;
        }
        final KSongEventListener listener = this.listener == null ? null : this.listener.get();
        if (listener != null) listener.onTextMessage(message2);
    }

    private void onAnimationMessageReceived(String data) {
        final HammerMessage hammerMessage = JSONUtil.fromJson(data, HammerMessage.class);
        if (hammerMessage == null || hammerMessage.isSenderVisible()) {
            return;
        }
        final KSongEventListener listener = this.listener == null ? null : this.listener.get();
        if (listener != null)
            listener.onHammerMessage(getSeatIndexOf(hammerMessage.from.userId), hammerMessage);
    }

    public int getSeatIndexOf(long uid) {
        return songData.indexOfMember(uid);
    }

    /**
     * Forwarded only when the message has a non-empty fromUser.
     */
    private void onFingerGuessing(String data) {
        final ResultMessage message = JSONUtil.fromJson(data, ResultMessage.class);
        if (message == null || message.fromUser == null || message.fromUser.isEmpty()) {
            return;
        }
        final KSongEventListener listener = this.listener == null ? null : this.listener.get();
        if (listener != null) listener.onResult(message);
    }

    private void onMicWatcherBan(String payload) throws JSONException {
        final JSONObject json = new JSONObject(payload);
        final String status = json.getString("status");
        // Both fields are read before the status check, so a payload missing either throws even
        // when the status is not "forbidden".
        final int minutesRemain = json.getInt("minutes_remain");
        // Only a "forbidden" status forwards the remaining minutes.
        if (!"forbidden".equals(status)) {
            return;
        }
        final KSongEventListener listener = this.listener == null ? null : this.listener.get();
        if (listener != null) listener.onVolumeIndex(minutesRemain);
    }

    private void onMuteUser(String data) throws JSONException {
        final RoomMember member = JSONUtil.fromJson(new JSONObject(data).getString("user"), RoomMember.class);
        if (member == null || member.isEmpty()) {
            return;
        }
        final KSongEventListener listener = this.listener == null ? null : this.listener.get();
        // The parsed member is forwarded through onMemberLeft.
        if (listener != null) listener.onMemberLeft(member);
    }

    public boolean sendMessage(String message, boolean logErrorMessage) {
        // With no socket the toast is shown and false returned, whatever logErrorMessage says.
        if (webSocket == null) {
            ToastUtil.showToast(R.string.ksong_connect_closed);
            return false;
        }
        // OkHttp's send returns false when the message cannot be queued, e.g. when the socket is
        // closing or its outgoing queue is full.
        final boolean result = webSocket.send(message);
        Logger.info(TAG, String.format("%s result:%s", message, result));
        if (!result && logErrorMessage) {
            ToastUtil.showToast(R.string.public_operate_fail);
        }
        return result;
    }

    @Override
    public void onText(String text) {
        // Set before parsing, so even a frame that fails to parse counts as a sign of life for the
        // ping timer.
        lastPongTime = System.currentTimeMillis();
        try {
            final JSONObject jsonObject = new JSONObject(text);
            // Both fields are required; Android's getString coerces non-string values, so each
            // handler receives the data field as text to parse itself.
            final String type = jsonObject.getString("type"), data = jsonObject.getString("data");
            switch (type) {
                case "channel.init":
                    onChannelInit(data);
                    break;
                case "channel.update":
                    onChannelUpdate(data);
                    break;
                case "room.notice":
                    onRoomNotice(data);
                    break;
                case "user.join":
                    onUserJoined(data);
                    break;
                case "user.quit":
                    onUserQuit(data);
                    break;
                case "micqueue.join.status": {
                    onMicStatusChanged(data);
                    break;
                }
                case "channel.close":
                    onChannelClosed(data);
                    break;
                case "micqueue.change":
                    onMusicQueueChanged(data);
                    break;
                case "user.update":
                    onUserUpdate(data);
                    break;
                case "user.text.failed":
                    onMicWatcherBan(data);
                    break;
                case "user.text.forbidden":
                    onMuteUser(data);
                    break;
                case "micqueue.join.confirm":
                    onMicJoinConfirm(data);
                    break;
                case "micqueue.join.ready":
                    onMicPresidentStatusChanged(data);
                    break;
                case "micqueue.progress":
                    onMicProgressChanged(data);
                    break;
                case "room.finger.guessing":
                    onFingerGuessing(data);
                    break;
                case "room.dice.roller":
                    onDiceRoller(data);
                    break;
                case "user.egg.bonus":
                    onEggBonus(data);
                    break;
                case "notification.follow_user":
                    onFollowUser(data);
                    break;
                case "video.status":
                    onVideoStatus(data);
                    break;
                case "token.refresh":
                    onRefreshToken(data);
                    break;
                case "room.notice_chat":
                    onRoomNoticeChat(data);
                    break;
                case "room.notice_normal":
                    onRoomNoticeNormal(data);
                    break;
                case "user.hammer.bonus":
                    onHammerBonus(data);
                    break;
                case "video.stop":
                    onVideoStop(data);
                    break;
                case "room.gift.progress":
                    onGiftProgress(data);
                    break;
                case "user.message.text":
                    onTextMessageReceived(data);
                    break;
                case "user.gift.send":
                    onTextMessageSent(data);
                    break;
                case "user.message.animate":
                    onAnimationMessageReceived(data);
                    break;
                case "user.packet.set":
                    onRedPacketSet(data);
                    break;
                // Unknown types are ignored.
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onGiftProgress(String data) {
        final GameProgress progress = JSONUtil.fromJson(data, GameProgress.class);
        if (progress == null) return;
        final KSongEventListener listener = this.listener == null ? null : this.listener.get();
        if (listener != null) listener.onGameProgress(progress);
    }

    private void onVideoStop(String data) throws JSONException {
        // optInt returns 0 when "after" is missing, so the task is posted with no delay; "after"
        // is in seconds, e.g. 30 gives 30000 ms.
        final int after = new JSONObject(data).optInt("after");
        ToastUtil.showToast(AppContext.getInstance().getString(R.string.ksong_video_tickets_close, after));
        // A newer video.stop replaces any task still pending from an earlier one.
        if (null != ticketCloseTask) {
            AppContext.getInstance().removeCallbacks(ticketCloseTask);
        }
        ticketCloseTask = new CloseTicketTask(this.listener == null ? null : this.listener.get());
        AppContext.getInstance().postDelayed(ticketCloseTask, after * 1000);
    }

    private void onHammerBonus(String data) {
        final EggKnockInfo bonus = JSONUtil.fromJson(data, EggKnockInfo.class);
        if (bonus == null || bonus.isInvalid()) return;
        final KSongEventListener listener = this.listener == null ? null : this.listener.get();
        if (listener != null) listener.onEggKnock(bonus);
    }

    private void onRefreshToken(String data) throws JSONException {
        final String rtcToken = new JSONObject(data).getString("rtc_token");
        // A missing field throws; an empty token is ignored and the engine keeps its current one.
        if (!TextUtils.isEmpty(rtcToken)) {
            engine.renewToken(rtcToken);
        }
    }

    private void onVideoStatus(String data) throws JSONException {
        // The "enable" field is forwarded as the pause flag.
        final boolean pause = new JSONObject(data).getBoolean("enable");
        final KSongEventListener listener = this.listener == null ? null : this.listener.get();
        if (listener != null) listener.onPauseChanged(pause);
    }

    private void onDiceRoller(String data) {
        final ControlMessage message = JSONUtil.fromJson(data, ControlMessage.class);
        // Forwarded only when the message has a non-empty fromUser.
        if (message == null || message.fromUser == null || message.fromUser.isEmpty()) {
            return;
        }
        final KSongEventListener listener = this.listener == null ? null : this.listener.get();
        if (listener != null) listener.onControl(message);
    }

    private void onEggBonus(String data) throws JSONException {
        final String message = new JSONObject(data).getString("message");
        // An empty message is ignored; a non-empty one goes to onError2.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        final KSongEventListener listener = this.listener == null ? null : this.listener.get();
        if (listener != null) listener.onError2(message);
    }

    private void onFollowUser(String data) throws JSONException {
        JSONObject jsonObject = new JSONObject(data);
        // Both "from" and "to" are required; a missing one throws and the event is dropped by
        // onText's catch.
        String from = jsonObject.getString("from");
        String to = jsonObject.getString("to");
        final KSongEventListener listener = this.listener == null ? null : this.listener.get();
        if (listener != null) listener.onUserJoined(from, to);
    }
}
