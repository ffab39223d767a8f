/*
 * Karaoke lyric display that draws a window of rows around the current row, scrolls so that row
 * sits near the middle, and lets the user drag through the lyrics. Playback calls
 * updateCurrentLine with a time, which picks a row. scrollToLine then starts a Scroller glide to
 * currentIndex * rowHeight, which computeScroll applies frame by frame. It also starts a
 * ValueAnimator that slides an over-wide singing line left through scrollOffset. onDraw reads
 * currentIndex, scrollOffset and the scroller's elapsed time, so rows marked ready show three dots
 * that fill as the glide runs. Touch drags move the scroll directly and pass the nearest row's
 * start time back through updateCurrentLine.
 */
package app.tordazo.ksong.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import app.tordazo.R;
import app.tordazo.ksong.KSongLrcRow;
import app.tordazo.user.UserManager;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tordazo.ImageLoader;
import tordazo.app.base.AppContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class KSongLrcView extends View {

    private final String defaultText;
    private final float normalTextSize;
    private final float singingTextSize;
    private final float sungTextSize;
    private final int normalColor;
    private final int sungColor;
    private final ValueAnimator animator;
    private final Scroller scroller;
    private final int touchSlop;
    private final Paint paint;

    private final List<KSongLrcRow> lines = new ArrayList<>();
    private int displayRowCount = 5;
    /**
     * The drawn window is currentIndex plus or minus half of this value. With the default 5
     * visible rows it is 9, so rows currentIndex - 4 to currentIndex + 4 are drawn and rows
     * sliding in from the edges are already painted.
     */
    private int maxDisplayRowCount;
    private int rowHeight;
    private int viewHeight;
    private int viewWidth;
    /**
     * Horizontal x for an over-wide singing line. It runs from 0 to a negative value while the
     * marquee animator plays, and cancelScroll puts it back to 0.
     */
    private float scrollOffset;
    /**
     * Index into lines of the row being sung. It is -1 until a playback time reaches the first
     * row's start, and again after setLrcRows.
     */
    private int currentIndex = -1;
    private int dotRadius;
    private int chorusColor;
    private int otherColor;
    private int mineColor;
    private float downY;
    private float downX;
    /**
     * Set on ACTION_DOWN and cleared once the finger leaves the touch slop on either axis.
     */
    private boolean tapping;
    private boolean dragging;
    private boolean hasIcons;
    private Bitmap leftIcon;
    private Bitmap rightIcon;
    /**
     * Y of the previous touch event, so each ACTION_MOVE scrolls only by the step since the last
     * one.
     */
    private float lastY;

    public KSongLrcView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KSongLrcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        animator = new ValueAnimator();
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new WeakUpdateListener(this));

        Resources resources = getResources();

        maxDisplayRowCount = displayRowCount + 4;

        defaultText = resources.getString(R.string.ksong_lrc_default_text);

        normalColor = resources.getColor(R.color.ksong_lrc_normal);
        chorusColor = resources.getColor(R.color.ksong_lrc_chorus);
        otherColor = resources.getColor(R.color.ksong_lrc_other);
        mineColor = resources.getColor(R.color.ksong_lrc_mine);
        sungColor = resources.getColor(R.color.ksong_lrc_sung);

        normalTextSize = resources.getDimension(R.dimen.ksong_lrc_normal);
        singingTextSize = resources.getDimension(R.dimen.ksong_lrc_singing);
        sungTextSize = resources.getDimension(R.dimen.ksong_lrc_sung);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Writes each animated value into scrollOffset through a weak reference, so a running animator
     * holds no strong reference to the view. Once the view is collected, updates are dropped.
     */
    static class WeakUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final WeakReference<KSongLrcView> viewRef;

        WeakUpdateListener(KSongLrcView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            KSongLrcView view = viewRef.get();
            if (view == null) {
                return;
            }

            view.scrollOffset = (float) animation.getAnimatedValue();
            view.invalidate();
        }
    }

    /**
     * Draws avatar icons only on the first row of a run: if the previous row has the same mine,
     * chorus and other flags, nothing is drawn. x is the left edge the text would have if centred.
     * The left icon marks mine or chorus rows and sits 5 dp left of the text; the right icon marks
     * other or chorus rows and sits 5 dp past its end. Both are 26 dp squares whose top is half an
     * icon plus the padding above the baseline y.
     */
    private void drawIcons(Canvas canvas, int index, float textWidth, float y) {
        if (!hasIcons) {
            return;
        }

        KSongLrcRow row = lines.get(index);

        if (index > 0) {
            KSongLrcRow pre = lines.get(index - 1);
            if (pre.chorus == row.chorus && pre.mine == row.mine && pre.other == row.other) {
                return;
            }
        }

        float x = (viewWidth - textWidth) / 2;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float padding = metrics.density * 5;
        float iconSize = metrics.density * 26;

        if (row.mine || row.chorus) {
            RectF rect = new RectF();
            rect.left = x - iconSize - padding;
            rect.top = y - iconSize / 2 - padding;
            rect.right = rect.left + iconSize;
            rect.bottom = rect.top + iconSize;
            canvas.drawBitmap(leftIcon, null, rect, paint);
        }

        if (row.other || row.chorus) {
            RectF rect = new RectF();
            rect.left = x + textWidth + padding;
            rect.top = y - iconSize / 2 - padding;
            rect.right = rect.left + iconSize;
            rect.bottom = rect.top + iconSize;
            canvas.drawBitmap(rightIcon, null, rect, paint);
        }
    }

    /**
     * Draws three touching dots of dotRadius, centred horizontally on centerY, in the paint's
     * current colour. For a ready row it then overlays mineColor copies cropped to the share of
     * the current scroller glide that has passed. Example: dotRadius 25 gives a 150 px row; 1500
     * ms into a 3000 ms glide, width becomes 75, covering the first dot and half the second.
     */
    private void drawDots(Canvas canvas, float centerY, boolean ready) {
        float diameter = dotRadius * 2 * 3;
        float centerX = (viewWidth - diameter) / 2;

        centerX += dotRadius;
        canvas.drawCircle(centerX, centerY, dotRadius, paint);
        centerX += dotRadius * 2;
        canvas.drawCircle(centerX, centerY, dotRadius, paint);
        centerX += dotRadius * 2;
        canvas.drawCircle(centerX, centerY, dotRadius, paint);

        int width = (int) diameter;
        if (scroller.timePassed() <= scroller.getDuration()) {
            width *= scroller.timePassed() * 1.0f / scroller.getDuration();
        }

        // The width guard keeps Bitmap.createBitmap from being asked for a zero-width bitmap,
        // which it rejects with an exception.
        if (!ready || width <= 0) {
            return;
        }

        paint.setColor(mineColor);
        Bitmap bitmap = Bitmap.createBitmap(width, dotRadius * 2, Bitmap.Config.ARGB_8888);
        Canvas cvs = new Canvas(bitmap);
        PaintFlagsDrawFilter mPGFlag = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        cvs.setDrawFilter(mPGFlag);
        cvs.drawCircle(dotRadius, dotRadius, dotRadius, paint);
        cvs.drawCircle(dotRadius * 3, dotRadius, dotRadius, paint);
        cvs.drawCircle(dotRadius * 5, dotRadius, dotRadius, paint);
        // The overlay's circles start at x 0 of the bitmap, so the bitmap is placed at the dot
        // row's left edge to line up with the dots beneath.
        centerX = (viewWidth - diameter) / 2 + dotRadius;
        canvas.drawBitmap(bitmap, centerX - dotRadius, centerY - dotRadius, paint);
    }

    /**
     * Stops both motions: the marquee, with its offset reset to 0, and any vertical glide, which
     * is finished where it stands rather than jumped to its end.
     */
    private void stopScroll() {
        cancelScroll();
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }
    }

    /**
     * The target scrollY is currentIndex * rowHeight, which puts the current row's baseline one
     * row above the vertical centre. While the user drags, only a redraw happens, since the finger
     * owns the scroll. When immediately is true the view jumps with no animation.
     */
    private void scrollToLine(KSongLrcRow lrcLine, boolean immediately) {
        if (dragging) {
            invalidate();
            return;
        }

        int oldY = currentIndex * rowHeight;
        if (immediately) {
            stopScroll();
            scrollTo(getScrollX(), oldY);
            invalidate();
        } else {
            // A ready row glides for 3000 ms, which also paces its dot fill; a sung row glides for
            // 1500 ms.
            scrollSmoothly(oldY, lrcLine.ready ? 3000 : 1500);
            if (!lrcLine.ready) {
                paint.setTextSize(singingTextSize);
                float textWidth = paint.measureText(lrcLine.getContent());
                // An over-wide singing line is slid left by its overflow over 60 % of the row's
                // duration, after a delay of 30 % of that time. Example: a 1000 px view, 1300 px
                // text and 5000 ms duration give distance -300 over 3000 ms, starting after 900
                // ms. The text's right edge ends at the view's right edge.
                if (textWidth > viewWidth) {
                    float distance = viewWidth - textWidth;
                    long duration = (long) (lrcLine.getDuration() * 0.6);
                    animateScrollTo(distance, duration);
                }
            }
        }
    }

    /**
     * Loads url as a circle-cropped bitmap. When it arrives, it replaces the left or right icon
     * and redraws. An empty or null url leaves the current icon.
     */
    private void loadAvatar(String url, final boolean left) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        ImageLoader.with(AppContext.getContext())
                .asBitmap()
                .load(url)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(new CustomTarget<Bitmap>() {
                          @Override
                          public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                              if (left) {
                                  leftIcon = resource;
                              } else {
                                  rightIcon = resource;
                              }

                              invalidate();
                          }

                          @Override
                          public void onLoadCleared(Drawable placeholder) {

                          }
                }
        );
    }

    private void resetTouch() {
        downX = downY = 0;
        tapping = dragging = false;
    }

    /**
     * Starts a vertical Scroller glide from the current scrollY to newY; computeScroll applies it
     * over time.
     */
    private void scrollSmoothly(int newY, int duration) {
        int oldY = getScrollY();
        scroller.startScroll(getScrollX(), oldY, getScrollX(), newY - oldY, duration);
        invalidate();
    }

    /**
     * Calls cancelScroll first, so the new marquee starts from x 0 and no earlier run keeps
     * writing scrollOffset.
     */
    private void animateScrollTo(float x, long duration) {
        cancelScroll();
        animator.setFloatValues(0, x);
        animator.setDuration(duration);
        animator.setStartDelay((long) (duration * 0.3));
        animator.start();
    }

    private void cancelScroll() {
        scrollOffset = 0;
        animator.cancel();
    }

    /**
     * Called by the framework while drawing; keeps requesting redraws until the Scroller reports
     * the glide is done.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }

    /**
     * Scans from the last row backwards for the last row whose start time is at or before time.
     * With duplicate start times the later row wins, and a time before the first row changes
     * nothing. Playback calls, with dragging false, are ignored while a touch drag is active.
     * Scrolling starts only when the index actually changes.
     */
    public void updateCurrentLine(int time, boolean dragging) {
        if (lines.size() <= 0) {
            return;
        } else if (!dragging && this.dragging) {
            return;
        }

        for (int i = lines.size() - 1; i >= 0; --i) {
            KSongLrcRow line = lines.get(i);
            if (time < line.getStartTime()) {
                continue;
            }

            if (currentIndex != i) {
                currentIndex = i;
                scrollToLine(line, dragging);
            }

            break;
        }
    }

    /**
     * Returns the view for chaining. The colours apply from the next redraw, as nothing is
     * invalidated here.
     */
    public KSongLrcView setColors(int mine, int other, int chorus) {
        mineColor = mine;
        otherColor = other;
        chorusColor = chorus;
        return this;
    }

    /**
     * Enables icons and resets both to the bundled drawables. Type 1 or 2 loads url into the left
     * icon. Type 6 loads url into the left and the signed-in user's avatar into the right. Any
     * other type keeps the drawables.
     */
    public KSongLrcView setIcons(String url, int type) {
        hasIcons = true;

        leftIcon = BitmapFactory.decodeResource(getResources(), R.drawable.mv_record_lyrics_me);
        rightIcon = BitmapFactory.decodeResource(getResources(), R.drawable.mv_record_lyrics_other);

        switch (type) {
            case 1:
            case 2:
                loadAvatar(url, true);
                break;

            case 6:
                loadAvatar(url, true);
                loadAvatar(UserManager.getInstance().getAvatarUrl(), false);
                break;
        }

        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With no rows, only the default text is drawn, centred with its baseline at mid-height.
        if (lines.isEmpty()) {
            paint.setTextSize(normalTextSize);
            paint.setColor(normalColor);
            float width = paint.measureText(defaultText);
            canvas.drawText(defaultText, (viewWidth - width) / 2, viewHeight / 2.0f, paint);
            return;
        }

        KSongLrcRow line = null;

        // Example: a 500 px height with 5 visible rows gives rowHeight 100. With currentIndex 10,
        // rows 6 to 14 are drawn and row 10's baseline is at canvas y 250 + 900 = 1150. At scrollY
        // 1000 that shows 150 px from the top, one row above the centre.
        int start = currentIndex - maxDisplayRowCount / 2;
        int end = currentIndex + maxDisplayRowCount / 2;
        int cur = Math.max(start, 0);
        int last = Math.min(end, lines.size() - 1);
        float curY = viewHeight / 2.0f + cur * rowHeight - rowHeight;
        while (cur <= last) {
            line = lines.get(cur);
            String text = line.getContent();

            // Colour priority for the current row is mine, then chorus, then other. A ready row
            // with none of these flags gets normalColor; any other row gets mineColor.
            if (cur == currentIndex) {
                if (line.mine) {
                    paint.setColor(mineColor);
                } else if (line.chorus) {
                    paint.setColor(chorusColor);
                } else if (line.other) {
                    paint.setColor(otherColor);
                } else if (line.ready) {
                    paint.setColor(normalColor);
                } else {
                    paint.setColor(mineColor);
                }

                if (line.ready) {
                    drawDots(canvas, curY, true);
                } else {
                    paint.setTextSize(singingTextSize);
                    float textWidth = paint.measureText(text);
                    // An over-wide singing line is drawn from scrollOffset so the marquee can
                    // slide it; a narrower line is centred.
                    if (textWidth > viewWidth) {
                        canvas.drawText(text, scrollOffset, curY, paint);
                    } else {
                        float textXS = (viewWidth - textWidth) / 2;
                        canvas.drawText(text, textXS, curY, paint);
                    }

                    drawIcons(canvas, cur, textWidth, curY);
                }

            } else {
                // Rows already passed use the sung colour and size. Upcoming rows get the row's
                // prefix prepended and the normal style.
                if (cur < currentIndex) {
                    paint.setColor(sungColor);
                    paint.setTextSize(sungTextSize);
                } else {
                    text = line.prefix + text;
                    paint.setColor(normalColor);
                    paint.setTextSize(normalTextSize);
                }

                if (line.ready) {
                    drawDots(canvas, curY, false);
                } else {
                    float textWidth = paint.measureText(text);
                    float textXS = (viewWidth - textWidth) / 2;
                    // Text wider than the view starts at x 0 rather than a negative x, so its
                    // beginning stays visible.
                    if (textXS < 0) {
                        textXS = 0;
                    }
                    canvas.drawText(text, textXS, curY, paint);

                    drawIcons(canvas, cur, textWidth, curY);
                }
            }

            curY += rowHeight;
            ++cur;
        }
    }

    /**
     * Takes the sizes straight from the measure specs. rowHeight comes from the visible row count
     * and dotRadius is a quarter row; for example, 500 px and 5 rows give rowHeight 100 and
     * dotRadius 25.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        rowHeight = viewHeight / displayRowCount;
        dotRadius = rowHeight / 4;
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no rows the view claims no touches.
        if (lines.size() <= 0) {
            return false;
        }

        float curX = ev.getX();
        float curY = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = lastY = ev.getY();
                tapping = true;
                return true;

            case MotionEvent.ACTION_MOVE:
                if (tapping && (Math.abs(curX - downX) > touchSlop || Math.abs(curY - downY) > touchSlop)) {
                    tapping = false;
                }

                // A drag starts only when vertical travel from the down point exceeds both the
                // slop and the horizontal travel. Any glide and marquee are then stopped so they
                // don't move the view under the finger.
                if (!dragging && Math.abs(curY - downY) > touchSlop && Math.abs(curY - downY) > Math.abs(curX - downX)) {
                    dragging = true;
                    stopScroll();
                    cancelScroll();
                }

                if (dragging) {
                    float dy = curY - lastY;
                    scrollBy(getScrollX(), -((int) dy));
                    // Moving the finger down lowers scrollY, bringing earlier rows into view. The
                    // nearest row is found by rounding scrollY to whole rows and clamping to the
                    // list. Its start time goes through updateCurrentLine as a drag, which updates
                    // currentIndex and redraws without starting a glide. Example: rowHeight 100
                    // and scrollY 260 give (260 + 50) / 100 = 3.
                    int current = getScrollY();
                    current += rowHeight / 2; // 修正当前位置
                    current /= rowHeight;
                    current = Math.max(current, 0);
                    current = Math.min(current, lines.size() - 1);
                    KSongLrcRow line = lines.get(current);
                    updateCurrentLine(line.getStartTime(), true);
                }

                lastY = ev.getY();

                return true;

            // Overscroll above the top glides back to 0, and overscroll past lines.size() *
            // rowHeight glides back to that limit, in 400 ms. resetTouch then clears dragging, so
            // playback calls work again. The next index change glides from wherever the drag left
            // the view.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int max = 0;
                if (getScrollY() < max) {
                    scrollSmoothly(max, 400);
                } else {
                    max = lines.size() * rowHeight;
                    if (getScrollY() > max) {
                        scrollSmoothly(max, 400);
                    }
                }
                resetTouch();
                invalidate();
                return true;
        }

        return super.onTouchEvent(ev);
    }

    public void setLeftAvatar(String url) {
        loadAvatar(url, true);
    }

    /**
     * count must be positive, since onMeasure divides the height by it. requestLayout gets
     * rowHeight and dotRadius recomputed.
     */
    public void setDisplayRowCount(int count) {
        displayRowCount = count;
        maxDisplayRowCount = displayRowCount + 4;
        requestLayout();
    }

    /**
     * A null list is ignored. The rows are copied into the view's own list, and the index, any
     * motion and the scroll position are reset, so drawing starts at the top with no current row.
     */
    public void setLrcRows(List<KSongLrcRow> rows) {
        if (rows == null) {
            return;
        }

        stopScroll();
        currentIndex = -1;
        lines.clear();
        lines.addAll(rows);

        scrollTo(0, 0);
        invalidate();
    }
}
