/*
 * Stand-in for Agora RTC's io.agora.rtc.IAudioEffectManager (3.x API). The served Agora SDK cannot
 * be used here: its engine is native code that does not load on a desktop JVM. Only the calls our
 * code makes are here; RtcEngine.getAudioEffectManager() hands out the implementation.
 */
package io.agora.rtc;

public interface IAudioEffectManager {

    /**
     * Plays an effect file; loopCount 0 plays it once, -1 loops it. Returns 0 on success.
     */
    int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish);

    int stopAllEffects();
}
