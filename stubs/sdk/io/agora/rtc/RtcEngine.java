/*
 * Stand-in for Agora RTC's io.agora.rtc.RtcEngine (3.x API). The served Agora SDK cannot be used
 * here: its engine is native code that does not load on a desktop JVM. This engine is a device
 * with no network and no microphone: it keeps the channel, role, mute, volume, mixing, effect,
 * video and recording state that callers set, runs a mixing clock for the backing track, and
 * answers through the registered IRtcEngineEventHandler as the engine would after each call.
 * Callbacks are posted to the main looper, never made from inside the call that causes them.
 */
package io.agora.rtc;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceView;

import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class RtcEngine {
    // The SDK's codes for the answers below (io.agora.rtc.Constants of the SDK).
    private static final int ERR_INVALID_ARGUMENT = 2;
    private static final int ERR_LEAVE_CHANNEL_REJECTED = 18;
    private static final int CONNECTION_STATE_DISCONNECTED = 1;
    private static final int CONNECTION_STATE_CONNECTING = 2;
    private static final int CONNECTION_STATE_CONNECTED = 3;
    private static final int CONNECTION_CHANGED_CONNECTING = 0;
    private static final int CONNECTION_CHANGED_JOIN_SUCCESS = 1;
    private static final int CONNECTION_CHANGED_LEAVE_CHANNEL = 5;
    private static final int AUDIO_MIXING_REASON_CAN_NOT_OPEN = 701;
    private static final int AUDIO_MIXING_REASON_STARTED_BY_USER = 720;
    private static final int AUDIO_MIXING_REASON_ALL_LOOPS_COMPLETED = 723;
    private static final int AUDIO_MIXING_REASON_STOPPED_BY_USER = 724;
    private static final int LOCAL_VIDEO_STREAM_STATE_STOPPED = 0;
    private static final int LOCAL_VIDEO_STREAM_STATE_CAPTURING = 1;

    /** The SDK keeps one engine per process; destroy() releases it. */
    private static RtcEngine instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IRtcEngineEventHandler eventHandler;
    private final String appId;

    private int channelProfile;
    private int clientRole = Constants.CLIENT_ROLE_AUDIENCE;
    private int audioProfile, audioScenario;
    private final JSONObject parameters = new JSONObject();

    private String channel, token;
    private int uid;
    private boolean speakerphone;

    private boolean videoEnabled, localVideoEnabled, frontCamera = true;
    private VideoCanvas localCanvas, remoteCanvas;
    private VideoEncoderConfiguration encoderConfiguration;
    private boolean beautyEnabled;
    private BeautyOptions beautyOptions;
    private boolean remoteAudioMuted, remoteVideoMuted;

    private int recordingVolume = 100, mixingVolume = 100, mixingPitch;
    private double voicePitch = 1.0;
    private int voiceChanger, reverbPreset;
    private boolean inEarMonitoring;

    /** The volume report interval in ms, 0 when reports are off. */
    private int volumeInterval;
    private final Runnable volumeReport = new Runnable() {
        @Override
        public void run() {
            reportVolume();
            if (volumeInterval > 0) handler.postDelayed(this, volumeInterval);
        }
    };

    /** The track being mixed, null when no mixing runs. */
    private String mixingPath;
    /** The last track mixed; a recording holds what was mixed. */
    private String lastMixingPath;
    private int mixingDuration, mixingCycle;
    private long mixingStart;
    private final Runnable mixingEnd = () -> {
        mixingPath = null;
        postMixingState(Constants.AUDIO_MIXING_STATE_STOPPED, AUDIO_MIXING_REASON_ALL_LOOPS_COMPLETED);
    };

    /** The file a recording started through setParameters writes to, null when none runs. */
    private String recordingPath;

    private final Set<Integer> playingEffects = new HashSet<>();
    private final IAudioEffectManager effectManager = new IAudioEffectManager() {
        @Override
        public int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish) {
            if (TextUtils.isEmpty(filePath)) return -ERR_INVALID_ARGUMENT;
            playingEffects.add(soundId);
            return 0;
        }

        @Override
        public int stopAllEffects() {
            playingEffects.clear();
            return 0;
        }
    };

    private RtcEngine(String appId, IRtcEngineEventHandler eventHandler) {
        this.appId = appId;
        this.eventHandler = eventHandler;
    }

    /**
     * Creates the process's engine, or returns the existing one until destroy() is called.
     */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (context == null || TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("invalid app id");
        }
        if (instance == null) {
            instance = new RtcEngine(appId, handler);
        }
        return instance;
    }

    /**
     * Leaves the channel, stops the clocks and drops the engine; the next create makes a new one.
     */
    public static synchronized void destroy() {
        final RtcEngine engine = instance;
        if (engine == null) return;
        engine.handler.removeCallbacksAndMessages(null);
        engine.mixingPath = null;
        engine.channel = null;
        instance = null;
    }

    /**
     * The surface a video canvas draws into.
     */
    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int setChannelProfile(int profile) {
        channelProfile = profile;
        return 0;
    }

    public int setClientRole(int role) {
        if (role != Constants.CLIENT_ROLE_BROADCASTER && role != Constants.CLIENT_ROLE_AUDIENCE) {
            return -ERR_INVALID_ARGUMENT;
        }
        final int oldRole = clientRole;
        clientRole = role;
        if (channel != null && oldRole != role) {
            handler.post(() -> eventHandler.onClientRoleChanged(oldRole, role));
        }
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        audioProfile = profile;
        audioScenario = scenario;
        return 0;
    }

    /**
     * Takes a JSON object of engine settings. "che.audio.start_recording" with a "filePath" starts
     * recording into that file; stopAudioRecording ends it.
     */
    public int setParameters(String json) {
        try {
            final JSONObject values = new JSONObject(json);
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                final String key = keys.next();
                parameters.put(key, values.get(key));
            }
            final JSONObject recording = values.optJSONObject("che.audio.start_recording");
            if (recording != null) {
                final String path = recording.optString("filePath");
                if (TextUtils.isEmpty(path)) return -ERR_INVALID_ARGUMENT;
                recordingPath = path;
            }
            return 0;
        } catch (JSONException e) {
            return -ERR_INVALID_ARGUMENT;
        }
    }

    /**
     * Joins as the uid given; the join is answered through onConnectionStateChanged and
     * onJoinChannelSuccess.
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (TextUtils.isEmpty(channelName)) return -ERR_INVALID_ARGUMENT;
        this.token = token;
        this.channel = channelName;
        this.uid = optionalUid;
        handler.post(() -> {
            eventHandler.onConnectionStateChanged(CONNECTION_STATE_CONNECTING, CONNECTION_CHANGED_CONNECTING);
            eventHandler.onConnectionStateChanged(CONNECTION_STATE_CONNECTED, CONNECTION_CHANGED_JOIN_SUCCESS);
            eventHandler.onJoinChannelSuccess(channelName, optionalUid, 0);
        });
        if (volumeInterval > 0) restartVolumeReports();
        return 0;
    }

    /**
     * Leaving outside a channel is rejected through onError(18), as the SDK does.
     */
    public int leaveChannel() {
        if (channel == null) {
            handler.post(() -> eventHandler.onError(ERR_LEAVE_CHANNEL_REJECTED));
            return 0;
        }
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        channel = null;
        token = null;
        handler.removeCallbacks(volumeReport);
        handler.post(() -> {
            eventHandler.onConnectionStateChanged(CONNECTION_STATE_DISCONNECTED, CONNECTION_CHANGED_LEAVE_CHANNEL);
            eventHandler.onLeaveChannel(stats);
        });
        return 0;
    }

    public int renewToken(String token) {
        if (TextUtils.isEmpty(token)) return -ERR_INVALID_ARGUMENT;
        this.token = token;
        return 0;
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        speakerphone = defaultToSpeaker;
        return 0;
    }

    public int adjustRecordingSignalVolume(int volume) {
        if (volume < 0 || volume > 400) return -ERR_INVALID_ARGUMENT;
        recordingVolume = volume;
        return 0;
    }

    /**
     * Reports the speakers every interval ms while in a channel; 0 or less turns reports off.
     */
    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        volumeInterval = Math.max(interval, 0);
        restartVolumeReports();
        return 0;
    }

    private void restartVolumeReports() {
        handler.removeCallbacks(volumeReport);
        if (volumeInterval > 0 && channel != null) handler.postDelayed(volumeReport, volumeInterval);
    }

    /**
     * The device has no microphone: the local user (uid 0) is heard only through the track it
     * mixes, while it broadcasts.
     */
    private void reportVolume() {
        if (channel == null) return;
        final IRtcEngineEventHandler.AudioVolumeInfo local = new IRtcEngineEventHandler.AudioVolumeInfo();
        local.uid = 0;
        local.volume = clientRole == Constants.CLIENT_ROLE_BROADCASTER && mixingPath != null
                ? Math.min(255, mixingVolume * 255 / 100) : 0;
        eventHandler.onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[]{local}, local.volume);
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        remoteAudioMuted = muted;
        return 0;
    }

    public int enableVideo() {
        videoEnabled = true;
        localVideoEnabled = true;
        return 0;
    }

    public int disableVideo() {
        videoEnabled = false;
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        if (config == null) return -ERR_INVALID_ARGUMENT;
        encoderConfiguration = config;
        return 0;
    }

    public int setupLocalVideo(VideoCanvas local) {
        localCanvas = local;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        remoteCanvas = remote;
        return 0;
    }

    /**
     * Starts or stops the camera; the change is answered through onLocalVideoStateChanged while
     * video is enabled.
     */
    public int enableLocalVideo(boolean enabled) {
        final boolean changed = localVideoEnabled != enabled;
        localVideoEnabled = enabled;
        if (changed && videoEnabled) {
            final int state = enabled ? LOCAL_VIDEO_STREAM_STATE_CAPTURING : LOCAL_VIDEO_STREAM_STATE_STOPPED;
            handler.post(() -> eventHandler.onLocalVideoStateChanged(state, 0));
        }
        return 0;
    }

    public int muteAllRemoteVideoStreams(boolean muted) {
        remoteVideoMuted = muted;
        return 0;
    }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        beautyEnabled = enabled;
        beautyOptions = options;
        return 0;
    }

    public int enableInEarMonitoring(boolean enabled) {
        inEarMonitoring = enabled;
        return 0;
    }

    public int setLocalVoicePitch(double pitch) {
        if (pitch < 0.5 || pitch > 2.0) return -ERR_INVALID_ARGUMENT;
        voicePitch = pitch;
        return 0;
    }

    public int setLocalVoiceChanger(int voiceChanger) {
        this.voiceChanger = voiceChanger;
        return 0;
    }

    public int setLocalVoiceReverbPreset(int preset) {
        reverbPreset = preset;
        return 0;
    }

    /**
     * Mixes a local track: cycle is the play count (-1 loops for ever). The start is answered
     * with AUDIO_MIXING_STATE_PLAYING, the end of the last loop with AUDIO_MIXING_STATE_STOPPED,
     * and a track that cannot be opened or read with AUDIO_MIXING_STATE_FAILED.
     */
    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        if (TextUtils.isEmpty(filePath) || cycle == 0 || cycle < -1) return -ERR_INVALID_ARGUMENT;
        handler.removeCallbacks(mixingEnd);
        final int duration = readDuration(filePath);
        if (duration <= 0) {
            mixingPath = null;
            postMixingState(Constants.AUDIO_MIXING_STATE_FAILED, AUDIO_MIXING_REASON_CAN_NOT_OPEN);
            return 0;
        }
        mixingPath = lastMixingPath = filePath;
        mixingDuration = duration;
        mixingCycle = cycle;
        mixingStart = SystemClock.elapsedRealtime();
        postMixingState(Constants.AUDIO_MIXING_STATE_PLAYING, AUDIO_MIXING_REASON_STARTED_BY_USER);
        if (cycle > 0) handler.postDelayed(mixingEnd, (long) duration * cycle);
        return 0;
    }

    public int stopAudioMixing() {
        handler.removeCallbacks(mixingEnd);
        if (mixingPath != null) {
            mixingPath = null;
            postMixingState(Constants.AUDIO_MIXING_STATE_STOPPED, AUDIO_MIXING_REASON_STOPPED_BY_USER);
        }
        return 0;
    }

    public int adjustAudioMixingVolume(int volume) {
        if (volume < 0 || volume > 100) return -ERR_INVALID_ARGUMENT;
        mixingVolume = volume;
        return 0;
    }

    /**
     * The track's length in ms, 0 while nothing is mixed.
     */
    public int getAudioMixingDuration() {
        return mixingPath == null ? 0 : mixingDuration;
    }

    /**
     * The position in the current loop in ms, 0 while nothing is mixed.
     */
    public int getAudioMixingCurrentPosition() {
        if (mixingPath == null) return 0;
        final long elapsed = SystemClock.elapsedRealtime() - mixingStart;
        return (int) (elapsed % mixingDuration);
    }

    public int setAudioMixingPitch(int pitch) {
        if (pitch < -12 || pitch > 12) return -ERR_INVALID_ARGUMENT;
        mixingPitch = pitch;
        return 0;
    }

    public IAudioEffectManager getAudioEffectManager() {
        return effectManager;
    }

    /**
     * Ends the recording started through setParameters. With no microphone, what the device
     * recorded is the track it mixed, written to the recording's file.
     */
    public int stopAudioRecording() {
        final String path = recordingPath;
        recordingPath = null;
        if (path == null || lastMixingPath == null) return 0;
        try (InputStream in = new FileInputStream(lastMixingPath); OutputStream out = new FileOutputStream(path)) {
            final byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
        } catch (IOException e) {
            new File(path).delete();
        }
        return 0;
    }

    public int switchCamera() {
        frontCamera = !frontCamera;
        return 0;
    }

    private void postMixingState(int state, int reason) {
        handler.post(() -> eventHandler.onAudioMixingStateChanged(state, reason));
    }

    /**
     * The length of an audio file in ms, 0 when it cannot be opened or read. The engine decodes
     * MPEG audio itself, so an MP3 the platform's metadata reader knows nothing of still plays.
     */
    private static int readDuration(String path) {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            final String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) return Integer.parseInt(duration);
        } catch (RuntimeException ignored) {
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
        return readMpegDuration(path);
    }

    private static final int[][] MPEG_BITRATES = {
            {32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},   // MPEG-1 layer I
            {32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},      // MPEG-1 layer II
            {32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},       // MPEG-1 layer III
            {32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},      // MPEG-2/2.5 layer I
            {8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};          // MPEG-2/2.5 layer II, III
    private static final int[] MPEG1_SAMPLE_RATES = {44100, 48000, 32000};

    /**
     * Sums the play time of the MPEG audio frames of a file (after an ID3v2 tag), 0 when it holds
     * none.
     */
    private static int readMpegDuration(String path) {
        final byte[] data;
        try (InputStream in = new FileInputStream(path)) {
            data = new byte[(int) new File(path).length()];
            int read = 0;
            for (int n; read < data.length && (n = in.read(data, read, data.length - read)) > 0; ) read += n;
        } catch (IOException | RuntimeException e) {
            return 0;
        }
        int pos = 0;
        if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
        }
        double seconds = 0;
        while (pos + 4 <= data.length) {
            final int header = (data[pos] & 0xff) << 24 | (data[pos + 1] & 0xff) << 16 | (data[pos + 2] & 0xff) << 8 | (data[pos + 3] & 0xff);
            final int version = header >>> 19 & 3, layer = header >>> 17 & 3;
            final int bitrateIndex = header >>> 12 & 15, rateIndex = header >>> 10 & 3, padding = header >>> 9 & 1;
            if ((header >>> 21) != 0x7ff || version == 1 || layer == 0 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                pos++;
                continue;
            }
            final boolean mpeg1 = version == 3;
            final int layerNumber = 4 - layer;
            final int bitrate = 1000 * MPEG_BITRATES[mpeg1 ? layerNumber - 1 : layerNumber == 1 ? 3 : 4][bitrateIndex - 1];
            final int sampleRate = MPEG1_SAMPLE_RATES[rateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
            final int samples = layerNumber == 1 ? 384 : layerNumber == 3 && !mpeg1 ? 576 : 1152;
            final int length = layerNumber == 1 ? (12 * bitrate / sampleRate + padding) * 4 : samples / 8 * bitrate / sampleRate + padding;
            seconds += (double) samples / sampleRate;
            pos += Math.max(length, 1);
        }
        return (int) Math.round(seconds * 1000);
    }
}
