/*
 * Seek bar that starts disabled and is enabled only while it shows a real playback position.
 * setPlayProgress(null) disables it and moves it to 0; a value enables it at that progress.
 */
package app.tordazo.opus.local;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

public class OpusLocalSeekBar extends AppCompatSeekBar {

    public OpusLocalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableInitially();
    }

    private void disableInitially() {
        setEnabled(false);
    }

    public void setPlayProgress(Integer position) {
        setEnabled(position != null);
        int p = position != null ? position.intValue() : 0;
        setProgress(p);
    }
}
