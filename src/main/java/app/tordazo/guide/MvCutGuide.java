package app.tordazo.guide;

import android.view.LayoutInflater;
import android.view.View;

import app.tordazo.R;

public class MvCutGuide extends BaseGuide {

    @Override
    public View getView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.guide_mv_cut, null);
        // The lambda reads host at tap time, so setHost may come after getView but before the tap.
        v.findViewById(R.id.guide_ok).setOnClickListener(view -> host.dismiss());
        return v;
    }

    @Override
    public int getAnchor() {
        return 2;
    }

    @Override
    public int getXOffset() {
        return -30;
    }

    @Override
    public int getYOffset() {
        return 45;
    }

    @Override
    public int getFitPosition() {
        return 16;
    }
}
