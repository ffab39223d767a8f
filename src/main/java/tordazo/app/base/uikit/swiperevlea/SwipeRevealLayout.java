package tordazo.app.base.uikit.swiperevlea;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.customview.widget.ViewDragHelper;

/**
 * A list row that reveals a secondary view when its main view is dragged to the left. It takes
 * exactly two children: the secondary view first, laid out against the right edge, and the main
 * view second, drawn over it. Opening slides the main view left by the secondary view's width.
 * Child margins are not supported.
 */
public class SwipeRevealLayout extends ViewGroup {
    public static final int STATE_CLOSE = 0;
    public static final int STATE_CLOSING = 1;
    public static final int STATE_OPEN = 2;
    public static final int STATE_OPENING = 3;
    public static final int STATE_DRAGGING = 4;

    /** A release faster than this, in dp per second, opens or closes whatever the position. */
    private static final int MIN_FLING_VELOCITY_DP = 300;

    /**
     * Hears every change of the drag state, one of the STATE_ constants. Settling ends in
     * STATE_OPEN or STATE_CLOSE.
     */
    public interface DragStateChangeListener {
        void onDragStateChanged(int state);
    }

    private final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        // Only a gesture that has moved past the touch slop, mostly sideways, may take the main
        // view, so taps and vertical scrolls stay with the children and the list.
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == mainView && !lockDrag && horizontalDrag;
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return child == mainView ? secondaryView.getWidth() : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return child == mainView ? clampLeft(left) : child.getLeft();
        }

        // The default would move the view to top 0 on any vertical finger movement.
        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
                setState(STATE_DRAGGING);
            }
        }

        /**
         * A fast fling decides the direction; otherwise the row opens when the main view has
         * passed half of the secondary view's width.
         */
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            boolean open;
            if (xvel < -minFlingVelocity) {
                open = true;
            } else if (xvel > minFlingVelocity) {
                open = false;
            } else {
                open = releasedChild.getLeft() < (openLeft() + closedLeft()) / 2;
            }

            int target = open ? openLeft() : closedLeft();
            // When nothing has to move the helper turns idle at once and onDragIdle sets the state.
            if (dragHelper.settleCapturedViewAt(target, releasedChild.getTop())) {
                setState(open ? STATE_OPENING : STATE_CLOSING);
                postInvalidateOnAnimation();
            }
        }

        @Override
        public void onViewDragStateChanged(int dragState) {
            if (dragState == ViewDragHelper.STATE_IDLE) {
                onDragIdle();
            }
        }
    };

    private final ViewDragHelper dragHelper;
    private final int minFlingVelocity;
    private View secondaryView;
    private View mainView;
    private DragStateChangeListener listener;
    private int state = STATE_CLOSE;
    private boolean lockDrag;
    private boolean laidOut;
    private boolean horizontalDrag;
    private float downX;
    private float downY;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1.0f, dragCallback);
        minFlingVelocity = (int) (MIN_FLING_VELOCITY_DP * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() != 2) {
            throw new IllegalStateException("SwipeRevealLayout needs two children: the secondary view, then the main view");
        }
        secondaryView = getChildAt(0);
        mainView = getChildAt(1);
        // A clickable main view takes every touch that lands on it, so a tap on a closed row never
        // falls through to the secondary view behind it.
        mainView.setClickable(true);
    }

    public void setDragStateChangeListener(DragStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * A locked row ignores drags. Locking during a drag stops it and the row rests at the nearer
     * position; an open row stays open.
     */
    public void setLockDrag(boolean lock) {
        lockDrag = lock;
        if (lock && dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
            dragHelper.abort();
        }
    }

    public void open(boolean animation) {
        moveTo(true, animation);
    }

    public void close(boolean animation) {
        moveTo(false, animation);
    }

    /**
     * Stops a running drag or settle. A settle jumps to its target; a drag rests at the nearer of
     * the open and closed positions.
     */
    public void abort() {
        dragHelper.abort();
        if (laidOut && mainView != null && state != STATE_OPEN && state != STATE_CLOSE) {
            onDragIdle();
        }
    }

    /**
     * True when the main view does not rest where the state puts it: before the first layout pass,
     * or after a drag was cut short (a row recycled in the middle of a swipe). A caller binding the
     * row then asks for a layout pass.
     */
    public boolean shouldRequestLayout() {
        if (mainView == null) {
            return false;
        }
        if (!laidOut) {
            return true;
        }
        int left = mainView.getLeft();
        return left != openLeft() && left != closedLeft();
    }

    /**
     * Without animation, or before the first layout pass, the main view jumps to its place (onLayout
     * places it from the state); with animation it slides there.
     */
    private void moveTo(boolean open, boolean animation) {
        if (mainView == null) {
            return;
        }

        int target = open ? openLeft() : closedLeft();
        if (animation && laidOut) {
            if (dragHelper.smoothSlideViewTo(mainView, target, mainView.getTop())) {
                setState(open ? STATE_OPENING : STATE_CLOSING);
                postInvalidateOnAnimation();
            } else {
                setState(open ? STATE_OPEN : STATE_CLOSE);
            }
        } else {
            dragHelper.abort();
            if (laidOut) {
                mainView.offsetLeftAndRight(target - mainView.getLeft());
            }
            setState(open ? STATE_OPEN : STATE_CLOSE);
        }
    }

    /**
     * Called when the helper turns idle. A settle that was cut short (ViewDragHelper.abort does not
     * move the view) ends at its target; anything else rests at the nearer of the two positions.
     */
    private void onDragIdle() {
        int left = mainView.getLeft();
        boolean open;
        if (state == STATE_OPENING || state == STATE_CLOSING) {
            open = state == STATE_OPENING;
        } else {
            open = left - openLeft() < closedLeft() - left;
        }
        int target = open ? openLeft() : closedLeft();
        if (left != target) {
            mainView.offsetLeftAndRight(target - left);
        }
        setState(open ? STATE_OPEN : STATE_CLOSE);
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        if (listener != null) {
            listener.onDragStateChanged(newState);
        }
    }

    private int closedLeft() {
        return getPaddingLeft();
    }

    private int openLeft() {
        return getPaddingLeft() - secondaryView.getMeasuredWidth();
    }

    private int clampLeft(int left) {
        return Math.max(openLeft(), Math.min(left, closedLeft()));
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (lockDrag || mainView == null) {
            return super.onInterceptTouchEvent(ev);
        }
        trackGesture(ev);
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lockDrag || mainView == null) {
            return super.onTouchEvent(ev);
        }
        trackGesture(ev);
        dragHelper.processTouchEvent(ev);
        return true;
    }

    // Marks the gesture as a sideways drag once it has moved past the touch slop, more across than
    // down. The flag only grows during a gesture and is reset on the next down.
    private void trackGesture(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                if (dx > dragHelper.getTouchSlop() && dx > dy) {
                    horizontalDrag = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each child is measured against this layout; the layout wraps the larger child. Children that
     * match the parent are then measured again at the final size, so a secondary view can fill the
     * row's height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }

        int width = resolveSize(Math.max(maxWidth + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth()), widthMeasureSpec);
        int height = resolveSize(Math.max(maxHeight + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight()), heightMeasureSpec);
        int contentWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int contentHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            boolean matchWidth = params.width == LayoutParams.MATCH_PARENT;
            boolean matchHeight = params.height == LayoutParams.MATCH_PARENT;
            if (matchWidth || matchHeight) {
                int childWidth = matchWidth ? contentWidth : child.getMeasuredWidth();
                int childHeight = matchHeight ? contentHeight : child.getMeasuredHeight();
                child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
            }
        }

        setMeasuredDimension(width, height);
    }

    /**
     * The secondary view sits against the right edge. At rest the main view is placed by the state;
     * during a drag or settle it keeps its current left, clamped to the new range.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mainView == null) {
            return;
        }

        int top = getPaddingTop();
        int secondaryRight = r - l - getPaddingRight();
        secondaryView.layout(secondaryRight - secondaryView.getMeasuredWidth(), top,
                secondaryRight, top + secondaryView.getMeasuredHeight());

        int mainLeft;
        if (laidOut && dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
            mainLeft = clampLeft(mainView.getLeft());
        } else if (state == STATE_OPEN || state == STATE_OPENING) {
            mainLeft = openLeft();
        } else {
            mainLeft = closedLeft();
        }
        mainView.layout(mainLeft, top, mainLeft + mainView.getMeasuredWidth(), top + mainView.getMeasuredHeight());
        laidOut = true;
    }
}
