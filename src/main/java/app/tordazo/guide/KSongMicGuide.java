package app.tordazo.guide;

import android.view.LayoutInflater;
import android.view.View;

import app.tordazo.R;

public class KSongMicGuide extends BaseGuide {

    private final int offset;

    /**
     * The offset comes from the caller and is fixed for this instance; b() returns it unchanged.
     */
    public KSongMicGuide(int offset) {
        this.offset = offset;
    }

    @Override
    public int b() {
        return offset;
    }

    @Override
    public View d(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.guide_ksong_mic, null);
        // host must be set before OK is tapped.
        v.findViewById(R.id.guide_ok).setOnClickListener(view -> host.d());
        return v;
    }

    @Override
    public int a() {
        return 3;
    }

    @Override
    public int c() {
        return 0;
    }

    @Override
    public int e() {
        return 16;
    }
}
