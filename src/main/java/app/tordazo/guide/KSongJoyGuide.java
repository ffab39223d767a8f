/*
 * Guide component whose horizontal offset is chosen by the caller at construction, while anchor, Y
 * offset and fit stay constant; the OK button dismisses the host Guide.
 */
package app.tordazo.guide;

import android.view.LayoutInflater;
import android.view.View;

import app.tordazo.R;

public class KSongJoyGuide extends BaseGuide {

    private final int offset;

    /**
     * The offset comes from the caller and is fixed for this instance; getXOffset() returns it unchanged.
     */
    public KSongJoyGuide(int offset) {
        this.offset = offset;
    }

    @Override
    public int getXOffset() {
        return offset;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.guide_ksong_joy, null);
        // The lambda captures this instance rather than host, so it dismisses whichever Guide
        // setHost stored last.
        v.findViewById(R.id.guide_ok).setOnClickListener(view -> host.dismiss());
        return v;
    }

    @Override
    public int getAnchor() {
        return 1;
    }

    @Override
    public int getYOffset() {
        return 0;
    }

    @Override
    public int getFitPosition() {
        return 16;
    }
}
