package app.tordazo.mv.widget.range;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The time range of one subtitle drawn over the thumbnail timeline: a start handle, a band as wide
 * as the duration and an end handle. Dragging a handle moves that end of the range; on release the
 * listener hears the new range and the timeline scrolls (and the preview seeks) to the moved end.
 */
public class RangeView extends FrameLayout {

    /**
     * The shortest range a drag leaves, in the timeline's time unit.
     */
    private static final long MIN_DURATION = 500;

    public interface DurationChangeListener {
        void onDurationChanged(long startTimeUs, long durationUs);
    }

    private final View startView;
    private final View bandView;
    private final View endView;
    private final int handleWidth;

    private RangeCallback callback;
    private DurationChangeListener durationChangeListener;
    private long startTimeUs;
    private long durationUs;
    private long maxDurationUs;
    private float lastRawX;

    public RangeView(Context context) {
        super(context);
        handleWidth = Math.round(12 * getResources().getDisplayMetrics().density);
        startView = new View(context);
        startView.setBackgroundColor(Color.WHITE);
        bandView = new View(context);
        bandView.setBackgroundColor(0x55FFFFFF);
        endView = new View(context);
        endView.setBackgroundColor(Color.WHITE);
        addView(bandView, new LayoutParams(0, LayoutParams.MATCH_PARENT));
        addView(startView, new LayoutParams(handleWidth, LayoutParams.MATCH_PARENT));
        addView(endView, new LayoutParams(handleWidth, LayoutParams.MATCH_PARENT));
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        startView.setOnTouchListener(new HandleTouchListener(true));
        endView.setOnTouchListener(new HandleTouchListener(false));
    }

    /**
     * The range from startTime lasting duration, on a video maxDuration long.
     */
    public void setup(RangeCallback callback, long startTime, long duration, long maxDuration) {
        this.callback = callback;
        this.startTimeUs = startTime;
        this.durationUs = duration;
        this.maxDurationUs = maxDuration;
    }

    public void setDurationChangeListener(DurationChangeListener listener) {
        this.durationChangeListener = listener;
    }

    public View getStartView() {
        return startView;
    }

    public long getStartTimeUs() {
        return startTimeUs;
    }

    /**
     * Places the handles and the band over the range at the timeline's current scroll.
     */
    public void refreshPosition() {
        if (callback == null) {
            return;
        }
        int bandWidth = callback.timeToOffset(durationUs);
        setX(callback.getScrollDistance(this));
        getLayoutParams().width = 2 * handleWidth + bandWidth;
        bandView.getLayoutParams().width = bandWidth;
        bandView.setX(handleWidth);
        startView.setX(0);
        endView.setX(handleWidth + bandWidth);
        requestLayout();
    }

    public void select() {
        setSelected(true);
        setAlpha(1f);
    }

    public void deselect() {
        setSelected(false);
        setAlpha(0.5f);
    }

    /**
     * Moves one end of the range with the finger, keeping the range inside the video and at least
     * MIN_DURATION long.
     */
    private class HandleTouchListener implements OnTouchListener {
        private final boolean isStart;

        HandleTouchListener(boolean isStart) {
            this.isStart = isStart;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (callback == null) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastRawX = event.getRawX();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    long delta = callback.offsetToTime(event.getRawX() - lastRawX);
                    lastRawX = event.getRawX();
                    long endTime = startTimeUs + durationUs;
                    if (isStart) {
                        long start = Math.max(0, Math.min(startTimeUs + delta, endTime - MIN_DURATION));
                        durationUs = endTime - start;
                        startTimeUs = start;
                    } else {
                        long end = Math.min(maxDurationUs, Math.max(endTime + delta, startTimeUs + MIN_DURATION));
                        durationUs = end - startTimeUs;
                    }
                    refreshPosition();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (durationChangeListener != null) {
                        durationChangeListener.onDurationChanged(startTimeUs, durationUs);
                    }
                    callback.setSeekPending(true);
                    callback.scrollToTime(isStart ? startTimeUs : startTimeUs + durationUs);
                    return true;
                default:
                    return true;
            }
        }
    }
}
