/*
 * Three-option selector whose option views are bound by id after inflation. A touch anywhere maps
 * to one of three equal-width segments, and that segment stays selected throughout the gesture.
 * The listener is told the final segment on ACTION_UP.
 */
package app.tordazo.ksong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import app.tordazo.R;

public class KSongVideoComparedBar extends RelativeLayout {

    private View[] options = new View[3];
    private OnSelectListener callback;

    public KSongVideoComparedBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KSongVideoComparedBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * index must be 0 to 2. All options are cleared first, so exactly one stays selected.
     */
    public void select(int index) {
        for (View option : options) {
            option.setSelected(false);
        }

        options[index].setSelected(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        options[0] = findViewById(R.id.video_effects_compared_one);
        options[1] = findViewById(R.id.video_effects_compared_two);
        options[2] = findViewById(R.id.video_effects_compared_three);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int width = getWidth() / options.length;
        // Example: a 300 px width gives 100 px segments, so x 250 selects index 2.
        int index = (int) (event.getX() / width);
        // touches beyond the bar's edges map to the nearest option
        index = Math.max(0, Math.min(index, options.length - 1));
        select(index);

        if (event.getAction() == MotionEvent.ACTION_UP && callback != null) {
            callback.onSelect(index);
        }
        return true;
    }

    public void setCallback(OnSelectListener callback) {
        this.callback = callback;
    }

    public interface OnSelectListener {
        void onSelect(int position);
    }
}
