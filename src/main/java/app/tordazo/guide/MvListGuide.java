/*
 * Guide component with constant placement. The X and Y offsets come from two final fields set in
 * the no-argument constructor, so every instance reports 5 and 18.
 */
package app.tordazo.guide;

import android.view.LayoutInflater;
import android.view.View;

import app.tordazo.R;

public class MvListGuide extends BaseGuide {

    /**
     * gapDp feeds getXOffset and sizeDp feeds getYOffset; neither changes after construction.
     */
    private final int gapDp;
    private final int sizeDp;
    public MvListGuide() {
        // Offsets are supplied in dp (5 and 18), like the other guides; the host converts them to
        // pixels.
        gapDp = 5;
        sizeDp = 18;
    }

    @Override
    public int getXOffset() {
        return gapDp;
    }

    @Override
    public int getYOffset() {
        return sizeDp;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.guide_mv_list, null);
        v.findViewById(R.id.guide_ok).setOnClickListener(view -> host.dismiss());
        return v;
    }

    @Override
    public int getAnchor() {
        return 2;
    }

    @Override
    public int getFitPosition() {
        return 48;
    }
}
