/*
 * Records that the second karaoke-room guide has been seen once it closes; showing it does
 * nothing.
 */
package app.tordazo.ksong;

import app.tordazo.guide.GuidePrefs;

import com.binioter.guideview.GuideBuilder;

class KSongGuideDismissSecondListener implements GuideBuilder.OnVisibilityChangedListener {

    final KSongActivity activity;

    KSongGuideDismissSecondListener(KSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        GuidePrefs.setKSongJoyGuided(true);
    }

    @Override
    public void onShown() {

    }
}
