package app.tordazo.mv.widget.range;

/**
 * The thumbnail timeline under the range views: converts between times and horizontal offsets and
 * moves the timeline. Times are in the unit of the video's duration.
 */
public interface RangeCallback {

    /**
     * Scrolls the timeline so that the time sits under the centre line.
     */
    void scrollToTime(long time);

    /**
     * The time spanned by an offset along the timeline, in pixels.
     */
    long offsetToTime(float offset);

    /**
     * The offset, in pixels, from the timeline's start to a time.
     */
    int timeToOffset(long time);

    /**
     * Where the view's start handle is to sit, in pixels from the left of the range layout, at
     * the timeline's current scroll.
     */
    int getScrollDistance(RangeView view);

    RangeView getRangeView(int position);

    /**
     * When true, the next scroll of the timeline also seeks the preview to the time it shows.
     */
    void setSeekPending(boolean seek);

    void addRangeView(RangeView view);
}
