/*
 * Chains the two karaoke-room guides: when the first guide closes, it records that the mic guide
 * was seen and then shows the joy guide.
 */
package app.tordazo.ksong;

import app.tordazo.guide.GuidePrefs;

import com.binioter.guideview.GuideBuilder;

class KSongGuideDismissFirstListener implements GuideBuilder.OnVisibilityChangedListener {

    final KSongActivity activity;

    KSongGuideDismissFirstListener(KSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        GuidePrefs.setKSongMicGuided(true);
        activity.showJoyGuide();
    }

    @Override
    public void onShown() {

    }
}
