package app.tordazo.guide;

import android.view.LayoutInflater;
import android.view.View;

import app.tordazo.R;

import tordazo.app.base.AppContext;

public class MvListGuide extends BaseGuide {

    private final int gapPx;
    private final int sizePx;
    public MvListGuide() {
        // Density is read once here; 5 and 18 dp become pixels, truncated: density 1.5 gives 7 and
        // 27, 3.0 gives 15 and 54.
        float density = AppContext.getContext().getResources().getDisplayMetrics().density;
        gapPx = (int) (5 * density);
        sizePx = (int) (18 * density);
    }

    @Override
    public int getXOffset() {
        return gapPx;
    }

    @Override
    public int getYOffset() {
        return sizePx;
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
