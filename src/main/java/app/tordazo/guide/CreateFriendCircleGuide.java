/*
 * Supplies one guide overlay: it inflates a fixed layout, wires the OK button to dismiss the host
 * Guide, and reports constant anchor, fit and offset codes that the Guide uses to place it.
 */
package app.tordazo.guide;

import android.view.LayoutInflater;
import android.view.View;

import app.tordazo.R;

/**
 * 广场创建朋友圈的引导
 */
public class CreateFriendCircleGuide extends BaseGuide {
    @Override
    public View getView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.guide_square_create_friendcircle, null);
        view.findViewById(R.id.guide_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // host is read when the user taps, so setHost must have run before the OK button
                // is tapped.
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
        return 15;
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
