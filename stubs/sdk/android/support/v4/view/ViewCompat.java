/*
 * Stand-in for ViewCompat of the pre-AndroidX support library (android.support.v4.view), which the
 * served lsjwzh materialloadingprogressbar 0.5.8 was built against: the build leaves that
 * library's dependencies out (the old appcompat-v7/support-v4 would clash with AndroidX), so its
 * CircleProgressBar (the app's progress dialogs) failed at its first layout for want of this
 * class. It has the two calls that view makes, done as the platform does them.
 */
package android.support.v4.view;

import android.graphics.Paint;
import android.view.View;

/**
 * View features behind one call on every platform level.
 */
public class ViewCompat {

    public static void setElevation(View view, float elevation) {
        view.setElevation(elevation);
    }

    public static void setLayerType(View view, int layerType, Paint paint) {
        view.setLayerType(layerType, paint);
    }
}
