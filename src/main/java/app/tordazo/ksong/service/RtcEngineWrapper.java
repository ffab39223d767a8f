/*
 * Drives a single Agora RtcEngine. The engine is created lazily by joinChannel, and the public
 * methods return true only when the matching engine call returns 0. As the engine's
 * IRtcEngineEventHandler, it also receives engine events. Most of these are only logged; the ones
 * that matter are posted to the UI thread and handed to a weakly held Callback. Bookkeeping is
 * kept in one PlayRequest, songState, which records the joined channel, the role, the video and
 * mute flags, the song being mixed, the track list and any active recording. When mixing stops or
 * fails, the mixing handler saves a finished recording and moves on to the next queued track.
 * Until joinChannel has created an engine, and again after release, most methods return false, 0
 * or null without acting.
 */
package app.tordazo.ksong.service;

import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.ViewGroup;

import app.tordazo.R;
import app.tordazo.ksong.KSongHelper;
import app.tordazo.ksong.bean.KSongSoundBoxEnum;
import app.tordazo.ksong.display.PlayRequest;
import app.tordazo.model.SongInfo;
import app.tordazo.user.UserManager;
import app.tordazo.util.BroadcastUtils;
import app.tordazo.util.FileUtils;

import tordazo.app.base.util.ToastUtil;
import tordazo.app.base.AppContext;
import common.app.core.log.Logger;

import io.agora.rtc.IAudioEffectManager;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

public class RtcEngineWrapper extends IRtcEngineEventHandler {
    private static final String TAG = "n";
    /**
     * Null before the first successful create and again after release. Most public methods test it
     * first and then return false, 0 or null.
     */
    private RtcEngine engine;
    /**
     * Every method here is invoked from inside a runOnUiThread block in the event handlers below,
     * so implementations run on the UI thread.
     */
    public interface Callback {
        void onRtcError(int err);
        void onTokenRequest(String token);
        void onRtcJoinFailed();

        void onAudioVolume(AudioVolumeInfo[] speakers, int totalVolume);
    }
    /**
     * Held weakly so that the wrapper does not keep the callback alive. Each dispatch checks both
     * the reference and the object it points to, and drops the event silently if either is null.
     */
    private WeakReference<Callback> listener;
    /**
     * songState's fields are reused for engine bookkeeping: songId holds the app id,
     * songName/artist/duration hold the joined token, channel and uid, lyrics holds the id of the
     * song being mixed, mode holds the role, ended holds whether video is enabled, and favorite
     * holds the remote-audio mute.
     */
    private PlayRequest songState = new PlayRequest();

    /**
     * Keeps the current engine when it was built for the same app id. A different app id first
     * runs release, which leaves the channel, destroys the engine and resets songState. The new
     * engine starts in live-broadcast profile as audience with high-quality stereo music audio. If
     * anything in the try block throws, the message is toasted instead. When create itself fails,
     * engine stays null and joinChannel stops there.
     */
    private void initEngine(String appId) {
        if (engine != null) {
            if (TextUtils.equals(songState.getSongId(), appId)) return;
            release();
        }

        try {
            engine = RtcEngine.create(AppContext.getInstance(), appId, this);
            engine.setChannelProfile(io.agora.rtc.Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
            engine.setClientRole(io.agora.rtc.Constants.CLIENT_ROLE_AUDIENCE);
            engine.setAudioProfile(io.agora.rtc.Constants.AUDIO_PROFILE_MUSIC_HIGH_QUALITY_STEREO, io.agora.rtc.Constants.AUDIO_SCENARIO_GAME_STREAMING);
            engine.setParameters("{\"che.audio.morph.earsback\" : true}");
            if (AppContext.getInstance().isDebug() || AppContext.getInstance().isTestMode())
                engine.setParameters("{\"che.audio.start_debug_recording\":\"noname\"}");

            // Recorded only after every setup step succeeds. A partly failed setup therefore
            // leaves the id unmatched, and the next call with the same app id releases and
            // recreates the engine instead of returning early.
            songState.setSongId(appId);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(e.getMessage());
        }
    }

    public void setListener(Callback listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Has no null check. Both callers, joinChannel and release, only reach it once engine is known
     * to be non-null.
     */
    private void leaveChannel() {
        engine.leaveChannel();
    }

    public boolean setLocalVoiceChanger(int voiceChanger) {
        if (engine == null) return false;
        return engine.setLocalVoiceChanger(voiceChanger) == 0;
    }

    public boolean setLocalVoiceReverb(int reverb) {
        if (engine == null) return false;
        return engine.setLocalVoiceReverbPreset(reverb) == 0;
    }

    public boolean setClientRole(int role) {
        if (engine == null) return false;

        // The role is stored only when the engine accepts it. getRole reads it back and falls back
        // to audience while there is no engine.
        boolean res = engine.setClientRole(role) == 0;
        if (res) songState.setMode(role);
        return res;
    }

    public boolean setupLocalVideoView(ViewGroup videoView) {
        if (engine == null) return false;

        // The container is emptied before a fresh SurfaceView is added, so repeated calls replace
        // the preview instead of stacking surfaces.
        videoView.removeAllViews();
        SurfaceView videoSurface = RtcEngine.CreateRendererView(videoView.getContext());
        videoSurface.setZOrderMediaOverlay(true);
        videoView.addView(videoSurface);

        int res = engine.setupLocalVideo(new VideoCanvas(videoSurface, VideoCanvas.RENDER_MODE_HIDDEN, 0));
        if (res != 0)
            ToastUtil.showToast(AppContext.getInstance().getString(R.string.ksong_enable_video_fail_format, res));

        return res == 0;
    }

    public boolean setupRemoteVideoView(ViewGroup videoView, long uid) {
        if (engine == null) return false;

        videoView.removeAllViews();
        SurfaceView videoSurface = RtcEngine.CreateRendererView(videoView.getContext());
        videoView.addView(videoSurface);
        // The uid is narrowed to int because the canvas takes an int id. joinChannel narrows the
        // local uid the same way.
        int res = engine.setupRemoteVideo(new VideoCanvas(videoSurface, VideoCanvas.RENDER_MODE_HIDDEN, (int) uid));

        if (res != 0)
            ToastUtil.showToast(AppContext.getInstance().getString(R.string.ksong_enable_video_fail_format, res));

        return res == 0;
    }

    public boolean startMixing(String songId, String channelName, String path, boolean isPlayback, int mixingFlags, int mixingCycle) {
        if (engine == null) return false;

        // Plays the file from the path without loopback or replacing the microphone, repeating
        // mixingCycle times. Recording, the song id and the start broadcast follow only if mixing
        // started, and the result of startRecording is ignored.
        boolean res = engine.startAudioMixing(path, false, false, mixingCycle) == 0;
        if (res) {
            if (isPlayback) startRecording(channelName, mixingFlags);
            songState.setLyrics(songId);
            BroadcastUtils.sendStringBroadcast("app.tordazo.KSONG_START_AUDIO", songId);
        }

        return res;
    }

    public boolean playSongAt(List<SongInfo> songs, int index) {
        if (engine == null) return false;
        SongInfo bean = songs.get(index);

        // Plays the chosen track once. Storing the song id together with the whole list lets
        // onAudioMixingStateChanged find the next track when this one ends. An index outside the
        // list throws from List.get before the engine is touched.
        boolean res = engine.startAudioMixing(bean.music, false, false, 1) == 0;
        if (res) {
            songState.setLyricsTracks(bean.songId, songs);
            BroadcastUtils.sendStringBroadcast("app.tordazo.KSONG_START_AUDIO", bean.songId);
        }

        return res;
    }

    public boolean startRecording(String channelName, int mixingFlags) {
        if (engine == null) return false;

        String path = FileUtils.productCachePath();
        // Recording is started by passing a JSON parameter string to the engine, which carries the
        // cache path, the sample rate, the quality and the tuning time offset.
        String parameters = String.format(Locale.getDefault(),
                "{\"che.audio.start_recording\": {" +
                        "\"filePath\":\"%s\"," +              //录制文件路径
                        "\"sampleRate\":%d," +               //采样率
                        "\"quality\":%d," +                 //录制质量
                        "\"msTimeOffset\":%d" +              //录制起始时间偏移（单位ms）
                        "}}",
                path,
                32,
                2,
                KSongHelper.getTuningSetting().timeOffset);

        boolean res = engine.setParameters(parameters) == 0;
        // The start time is stamped here, and onAudioMixingStateChanged subtracts it to get the
        // recording length. Passing false, null, 0, null, 0 there clears this state again.
        if (res) songState.setPlayback(true, channelName, mixingFlags, path, System.currentTimeMillis());
        return res;
    }

    public boolean stopMixing() {
        if (engine == null) return false;
        // The song id is cleared and the stop broadcast sent only when the engine accepts the
        // stop. On a failure the previous id stays readable through getChannelName.
        boolean res = engine.stopAudioMixing() == 0;

        if (res) {
            songState.setLyrics(null);
            BroadcastUtils.sendBroadcast("app.tordazo.KSONG_STOP_AUDIO");
        }

        return res;
    }

    public boolean stopRecording() {
        if (engine == null) return false;

        return engine.stopAudioRecording() == 0;
    }

    public boolean stopAllEffects2() {
        if (engine == null) return false;

        IAudioEffectManager effectManager = engine.getAudioEffectManager();
        return effectManager.stopAllEffects() == 0;
    }

    public boolean switchCamera() {
        if (engine == null) return false;

        int res = engine.switchCamera();
        if (res != 0)
            ToastUtil.showToast(AppContext.getInstance().getString(R.string.ksong_switch_camera_fail_format, res));

        return res == 0;
    }

    public boolean setMixingVolume(int volume) {
        if (engine == null) return false;
        return engine.adjustAudioMixingVolume(volume) == 0;
    }

    public boolean enableVolumeIndication(boolean enable) {
        if (engine == null) return false;
        // Reports volumes every 200 ms when enabled, and an interval of 0 turns the reports off.
        // The smoothing factor is 3 and voice-activity detection is off. Results arrive through
        // onAudioVolumeIndication.
        int interval = enable ? 200 : 0;
        return engine.enableAudioVolumeIndication(interval, 3, false) == 0;
    }

    public boolean setVoicePitch(float pitch) {
        if (engine == null) return false;
        return engine.setLocalVoicePitch(pitch) == 0;
    }

    public boolean setRecordingVolume(int volume) {
        if (engine == null) return false;
        return engine.adjustRecordingSignalVolume(volume) == 0;
    }

    public void joinChannel(String appId, String token, String channel) {
        initEngine(appId);

        if (engine == null) return;

        long uid = UserManager.getInstance().getUid();
        // Returns without rejoining when the token, channel and uid all match the values stored by
        // the last call. These values are stored before the engine's join is attempted, and only
        // release, through songState.reset, clears them.
        if (TextUtils.equals(songState.getSongName(), token)
                && TextUtils.equals(songState.getArtist(), channel)
                && songState.getDuration() == uid)
            return;

        // Leaves any current channel first, so that switching channels goes out of the old one
        // before joining the new one.
        leaveChannel();
        songState.setSongName(token);
        songState.setArtist(channel);
        songState.setDuration(uid);
        engine.setDefaultAudioRoutetoSpeakerphone(true);
        engine.joinChannel(token, channel, null, (int) uid);
    }

    public void release() {
        if (engine == null) return;

        // Order matters: video and the channel are shut down while the engine still exists, then
        // it is destroyed and nulled. Resetting songState clears the app id, so the next
        // initEngine builds a new engine.
        disableVideo();
        leaveChannel();
        RtcEngine.destroy();
        engine = null;
        songState.reset();
    }

    public boolean disableVideo() {
        if (engine == null) return false;

        int res = engine.disableVideo();
        // The video flag is cleared even when the engine reports an error, so the next enable
        // request calls enableVideo again.
        songState.setEnded(false);
        return res == 0;
    }

    public boolean enableInEarMonitoring(boolean enabled) {
        if (engine == null) return false;
        return engine.enableInEarMonitoring(enabled) == 0;
    }

    public boolean enableLocalVideo(boolean enabled) {
        if (engine == null) return false;

        // Video is turned on first if it is not on yet. Since enableVideo switches local capture
        // off, the enableLocalVideo call that follows sets the final state that was asked for.
        if (enabled && !songState.isEnded()) enableVideo();

        return engine.enableLocalVideo(enabled) == 0;
    }

    public boolean enableVideo() {
        if (engine == null) return false;

        // Uses 480x360 at 30 fps and a 980 kbps bitrate, fixed in portrait orientation.
        VideoEncoderConfiguration configuration = new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_480x360,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30,
                980,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT);
        engine.setVideoEncoderConfiguration(configuration);

        int res = engine.enableVideo();
        // On success the flag is set, local capture is switched off and all remote video is muted.
        // enableLocalVideo and muteAllRemoteVideo then turn on what is needed.
        if (res == 0) {
            songState.setEnded(true);
            engine.enableLocalVideo(false);
            engine.muteAllRemoteVideoStreams(true);
            return true;
        }


        ToastUtil.showToast(AppContext.getInstance().getString(R.string.ksong_enable_video_fail_format, res));
        return false;
    }

    public int getMixingPosition() {
        if (engine == null) return 0;
        return engine.getAudioMixingCurrentPosition();
    }

    public int getMixingDuration() {
        if (engine == null) return 0;
        return engine.getAudioMixingDuration();
    }

    public String getChannelName() {
        if (engine == null) return null;
        // Returns the id of the song being mixed, as set by startMixing or playSongAt. It is null
        // after stopMixing or a failed advance.
        return songState.getLyrics();
    }

    /**
     * Written on the UI thread after every mixing state callback, including the states that do not
     * stop the mixing.
     */
    private int lastState;

    public int getLastState() { return lastState; }

    public int getRole() {
        if (engine == null) return io.agora.rtc.Constants.CLIENT_ROLE_AUDIENCE;
        return songState.getMode();
    }

    public boolean isConnected() {
        if (engine == null) return false;

        // Reports the remote-audio mute flag that muteAllRemoteAudio last applied successfully. It
        // is false after release.
        return songState.isFavorite();
    }

    @Override
    public void onAudioMixingStateChanged(int state, int errCode) {
        Logger.info(TAG, String.format("onAudioMixingStateChanged state:%s errorCode:%s", state, errCode));
        AppContext.getInstance().runOnUiThread(()-> {
            // 713: mixing stopped, 714: mixing failed
            if (state == 713 || state == 714) {
                // A recording is saved only if one was started with the mixing. Its length is
                // measured in wall-clock time: a recording started at 1,000,000 ms that ends at
                // 1,185,000 ms is saved as 185,000 ms.
                if (songState.isMuted()) {
                    stopRecording();
                    String url = songState.getFormat();
                    int flag = songState.getQuality();
                    int duration = (int) (System.currentTimeMillis() - songState.getTimestamp());
                    KSongHelper.saveLocalRecording(url, duration, songState.getUrl(), flag);

                    songState.setPlayback(false, null, 0, null, 0);
                }

                List<SongInfo> songs = songState.getTracks();
                if (songs == null || songs.isEmpty()) {
                    songState.setLyrics(null);
                    BroadcastUtils.sendBroadcast("app.tordazo.KSONG_STOP_AUDIO");
                } else {
                    // The index starts at 1, so the loop stops one past the current song. With
                    // tracks A, B, C and current B it reaches 2 and plays C. With current C it
                    // reaches 3, which wraps to 0 and plays A.
                    int index = 1;
                    String songId = songState.getLyrics();
                    for (SongInfo bean : songs) {
                        if (TextUtils.equals(songId, bean.songId)) break;

                        ++index;
                    }
                    // This also covers a song id that is not in the list. The loop then ends at
                    // size+1, so playback restarts from the first track.
                    if (index >= songs.size()) index = 0;

                    boolean res = playSongAt(songs, index);
                    if (!res) {
                        songState.setLyrics(null);
                        BroadcastUtils.sendBroadcast("app.tordazo.KSONG_STOP_AUDIO");
                    }
                }
            }

            lastState = state;
        });
    }

    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
        AppContext.getInstance().runOnUiThread(() -> {
            if (listener == null) return;
            Callback _listener = listener.get();
            if (_listener == null) return;

            _listener.onAudioVolume(speakers, totalVolume);
        });
    }

    @Override
    public void onClientRoleChanged(int oldRole, int newRole) {
        Logger.info(TAG, String.format("onLeaveChannel oldRole:%s newRole:%s", oldRole, newRole));
    }

    @Override
    public void onConnectionLost() {
        Logger.info(TAG, "onConnectionLost");
    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {
        Logger.info(TAG, String.format("onConnectionStateChanged state:%s reason:%s", state, reason));

        AppContext.getInstance().runOnUiThread(() -> {
            // Only this single pair, state 5 with reason 4, is passed on, as onRtcJoinFailed. All
            // other connection changes are only logged.
            if (state == 5 && reason == 4) {
                if (listener == null) return;
                Callback _listener = listener.get();
                if (_listener == null) return;

                _listener.onRtcJoinFailed();
            }
        });
    }

    @Override
    public void onError(int err) {
        Logger.info(TAG, String.format("onError err:%s", err));
        // 18: leave channel rejected, not reported
        if (err == 18) return;

        AppContext.getInstance().runOnUiThread(() -> {
            if (listener == null) return;
            Callback _listener = listener.get();
            if (_listener == null) return;

            _listener.onRtcError(err);
        });
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        Logger.info(TAG, String.format("onJoinChannelSuccess channel:%s uid:%s elapsed:%s", channel, uid, elapsed));
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
        Logger.info(TAG, String.format("onLeaveChannel stats:%s", stats));
    }

    @Override
    public void onLocalVideoStateChanged(int localVideoState, int error) {
        Logger.info(TAG, "onLocalVideoStateChanged localVideoState:" + localVideoState + ", error:" + error);
    }

    @Override
    public void onNetworkTypeChanged(int type) {
        Logger.info(TAG, String.format("onNetworkTypeChanged type%s", type));
    }

    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
        Logger.info(TAG, String.format("onRejoinChannelSuccess channel:%s uid:%s elapsed:%s", channel, uid, elapsed));
    }

    @Override
    public void onRequestToken() {
        Logger.info(TAG, "onRequestToken");
        // Only shows a toast. Unlike onTokenPrivilegeWillExpire, it does not notify the listener.
        ToastUtil.showToast(R.string.ksong_token_expired);
    }

    @Override
    public void onTokenPrivilegeWillExpire(String token) {
        Logger.info(TAG, "onTokenPrivilegeWillExpire");
        AppContext.getInstance().runOnUiThread(() -> {
            if (listener == null) return;
            Callback _listener = listener.get();
            if (_listener == null) return;

            // Passes the current token to the listener. renewToken is the method that hands a new
            // token to the engine.
            _listener.onTokenRequest(token);
        });
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        Logger.info(TAG, String.format("onUserJoined uid:%s elapsed:%s", uid, elapsed));
    }

    @Override
    public void onUserMuteAudio(int uid, boolean muted) {
        Logger.info(TAG, String.format("onUserMuteAudio uid:%s muted:%s", uid, muted));
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        Logger.info(TAG, String.format("onUserOffline uid:%s reason:%s", uid, reason));
    }

    @Override
    public void onWarning(int warn) {
        Logger.info(TAG, String.format("onWarning warn:%s", warn));
    }

    public boolean muteAllRemoteAudio(boolean muted) {
        if (engine == null) return false;

        boolean res = engine.muteAllRemoteAudioStreams(muted) == 0;
        // The flag is stored only when the engine accepts the call, and isConnected returns it.
        if (res) songState.setFavorite(muted);
        return res;
    }

    public boolean muteAllRemoteVideo(boolean muted) {
        if (engine == null) return false;

        // Unmuting first turns video on if it is off. Because enableVideo mutes all remote video,
        // the mute call that follows sets the final state.
        if (!muted && !songState.isEnded()) enableVideo();

        return engine.muteAllRemoteVideoStreams(muted) == 0;
    }

    public boolean playSoundEffect(KSongSoundBoxEnum songSoundBox) {
        if (engine == null) return false;

        IAudioEffectManager effectManager = engine.getAudioEffectManager();
        // Any playing effect is stopped first, so only one plays at a time. The enum's name
        // resource id is used as the sound id, and the effect plays once at normal pitch, centred,
        // at full gain and published to the channel.
        effectManager.stopAllEffects();
        return effectManager.playEffect(songSoundBox.getNameResId(), songSoundBox.getPath(), 0, 1.0, 0, 100, true) == 0;
    }

    public boolean renewToken(String token) {
        if (engine == null) return false;

        return engine.renewToken(token) == 0;
    }

    public boolean setMixingPitch(int pitch) {
        if (engine == null) return false;

        return engine.setAudioMixingPitch(pitch) == 0;
    }

    public boolean setBeautyEffect(boolean enabled, BeautyOptions beautyOptions) {
        if (engine == null) return false;

        return engine.setBeautyEffectOptions(enabled, beautyOptions) == 0;
    }
}
