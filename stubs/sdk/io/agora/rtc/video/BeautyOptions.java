/*
 * Stand-in for Agora RTC's io.agora.rtc.video.BeautyOptions (3.x API). The served Agora SDK cannot
 * be used here: its engine is native code that does not load on a desktop JVM. It holds the beauty
 * levels our code passes to RtcEngine.setBeautyEffectOptions; levels run from 0.0 to 1.0.
 */
package io.agora.rtc.video;

public class BeautyOptions {
    public int lighteningContrastLevel;
    public float lighteningLevel;
    public float smoothnessLevel;
    public float rednessLevel;
    public float sharpnessLevel;

    public BeautyOptions(int contrastLevel, float lightening, float smoothness, float redness, float sharpness) {
        this.lighteningContrastLevel = contrastLevel;
        this.lighteningLevel = lightening;
        this.smoothnessLevel = smoothness;
        this.rednessLevel = redness;
        this.sharpnessLevel = sharpness;
    }
}
