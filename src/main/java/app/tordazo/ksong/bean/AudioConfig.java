/*
 * Holds karaoke audio settings that Gson maps by the annotated keys, with the constructor setting
 * starting values. Gson uses a no-argument constructor when one exists, so keys missing from the
 * JSON keep these defaults.
 */
package app.tordazo.ksong.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AudioConfig {

    @Expose
    @SerializedName("mixingPitch")
    public int mixingPitch;

    @Expose
    @SerializedName("timeOffset")
    public int timeOffset;

    @Expose
    @SerializedName("voiceChanger")
    public int voiceChanger;

    @Expose
    @SerializedName("voicePitch")
    public float voicePitch;

    @Expose
    @SerializedName("audioMixingVolume")
    public int audioMixingVolume;

    @Expose
    @SerializedName("recordingSignalVolume")
    public int recordingSignalVolume;

    @Expose
    @SerializedName("audioReverb")
    public int audioReverb;

    @Expose
    @SerializedName("isOpenEarMonitoring")
    public boolean openEarMonitoring;

    public AudioConfig() {
        openEarMonitoring = false;
        mixingPitch = 0;
        timeOffset = 0;
        audioMixingVolume = 50;
        recordingSignalVolume = 50;
        audioReverb = 0;
        voicePitch = 1.0F;
    }
}
