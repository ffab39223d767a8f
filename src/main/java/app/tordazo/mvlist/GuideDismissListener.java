/*
 * Marks the MV list guide as done in GuidePrefs once the guide is dismissed, so later showGuide
 * calls return at once.
 */
package app.tordazo.mvlist;

import app.tordazo.guide.GuidePrefs;

import com.binioter.guideview.GuideBuilder;

class GuideDismissListener implements GuideBuilder.OnVisibilityChangedListener {
    GuideDismissListener(MvListFragment fragment) {
        
    }

    @Override
    public void onShown() {
    }

    @Override
    public void onDismiss() {
        GuidePrefs.setMvListGuided(true);
    }
}
