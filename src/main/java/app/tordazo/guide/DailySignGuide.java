/*
 * Guide component with a fixed layout and constant placement; it shares anchor, Y offset and fit
 * values with the friend-circle guide and differs only in its layout and an X offset of 12.
 */
package app.tordazo.guide;

import android.view.LayoutInflater;
import android.view.View;

import app.tordazo.R;

/**
 * 首页签到引导
 */
public class DailySignGuide extends BaseGuide {
    @Override
    public View getView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.guide_home_daily_sign, null);
        view.findViewById(R.id.guide_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing is the button's only action; it writes no GuidePrefs flag.
                host.dismiss();
            }
        });
        return view;
    }

    @Override
    public int getAnchor() {
        return 4;
    }

    @Override
    public int getXOffset() {
        return 12;
    }

    @Override
    public int getYOffset() {
        return -37;
    }

    @Override
    public int getFitPosition() {
        return 48;
    }
}
