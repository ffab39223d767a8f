/*
 * Lets the user pick a time range on a horizontal RecyclerView strip of thumbnails by dragging two
 * handle views, each thumbnail standing for 10000 time units. Handle touches go through a
 * GestureDetector into the drag methods, which keep handles between minX and maxX and scroll the
 * list 70 px when a handle hits an edge. The scroll listener then shifts handles and indicator by
 * the scroll delta, with scrollOffset holding the running total. commitSelection maps handles to
 * adapter indices and reports them, and on release updateHandlePositions snaps handles to
 * thumbnail boundaries. onFinishInflate must run before the thumbnail, progress or range setters.
 */
package app.tordazo.mv.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;

import com.tencent.ugc.TXVideoEditConstants;

import tordazo.app.base.recyclerview.BaseListRecyclerView;
import tordazo.app.base.recyclerview.LoadMoreAdapter;

public class VideoCutView extends FrameLayout {
    /**
     * Pixel step between thumbnails along x; every conversion between time, thumbnail index and
     * screen x scales by it.
     */
    final private int thumbnailSize;
    /**
     * Right and left limits, in this view's x pixels, a handle may reach before the list is
     * scrolled instead; with a 1080 px screen and 100 px thumbnails they are 1030 and 50.
     */
    final private int maxX;
    final private int minX;
    final private GestureDetector gestureDetector;

    private BaseListRecyclerView recyclerView;
    private ThumbnailAdapter thumbnailAdapter;
    private CutChangeListener changeListener;
    private View leftHandle;
    private View rightHandle;
    private View positionIndicator;

    /**
     * True while the list flings after a swipe; handle touches are refused then.
     */
    private boolean isScrolling;
    /**
     * Sum of every dx the list has scrolled, in pixels; subtracting it turns a content x into a
     * screen x for the handles and the indicator.
     */
    private int scrollOffset;

    private static final int DRAG_HANDLE_NONE = 0;
    private static final int DRAG_HANDLE_LEFT = 1;
    private static final int DRAG_HANDLE_RIGHT = 2;

    /**
     * Which handle is under the finger; while it is not NONE the list's own touch scrolling is
     * intercepted and the scroll listener leaves that handle in place.
     */
    private int dragHandle;

    public VideoCutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoCutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        thumbnailSize = getResources().getDimensionPixelSize(R.dimen.mv_thumbnail_size);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        maxX = screenWidth - thumbnailSize / 2;
        minX = thumbnailSize / 2;

        // Field initializers such as gestureListener run before this constructor body, so the
        // detector receives a non-null listener.
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    /**
     * Moves the left handle left by a negative offset, or, when that would reach minX, scrolls the
     * list 70 px toward its start instead; the scroll listener then carries the right handle along
     * with the content.
     */
    private void scrollLeftHandleLeft(int offset) {
        if (leftHandle.getX() + offset <= minX) {
            //滑动到头的时候，自动滚动recyclerView
            if (recyclerView.canScrollHorizontally(-1)) {
                recyclerView.scrollBy(-1 * 70, 0);
            }
        } else {
            leftHandle.offsetLeftAndRight(offset);
        }
    }

    /**
     * Moves the left handle right. While its right edge stays at or before the right handle it
     * moves alone until it would reach maxX; once it would pass the right handle it pushes that
     * handle too, until the right handle would reach maxX. At either limit the list scrolls 70 px
     * toward its end if it can.
     */
    private void dragLeftHandleRight(int offset) {
        if (leftHandle.getX() + leftHandle.getWidth() + offset <= rightHandle.getX()) {
            if (leftHandle.getX() + leftHandle.getWidth() + offset < maxX) {
                leftHandle.offsetLeftAndRight(offset);
            } else {
                //滑动到头的时候，自动滚动recyclerView
                if (recyclerView.canScrollHorizontally(1)) {
                    recyclerView.scrollBy(1 * 70, 0);
                }
            }
        } else {
            if (rightHandle.getX() + rightHandle.getWidth() + offset < maxX) {
                leftHandle.offsetLeftAndRight(offset);
                rightHandle.offsetLeftAndRight(offset);
            } else {
                //滑到头了  rightHandle不可动  自动滚动
                //滑动到头的时候，自动滚动recyclerView
                if (recyclerView.canScrollHorizontally(1)) {
                    recyclerView.scrollBy(1 * 70, 0);
                }
            }
        }
    }

    /**
     * Mirror of dragLeftHandleRight: the right handle moves alone while it stays at or right of
     * the left handle's right edge and above minX, pushes the left handle along when they would
     * overlap until the left handle would reach minX, and otherwise scrolls the list 70 px toward
     * its start.
     */
    private void dragRightHandleLeft(int offset) {
        if (rightHandle.getX() + offset >= leftHandle.getX() + leftHandle.getWidth()) {
            if (rightHandle.getX() + offset > minX) {
                rightHandle.offsetLeftAndRight(offset);
            } else {
                //滑到头了 rightHandle不可动 自动滚动
                //滑动到头的时候，自动滚动recyclerView
                if (recyclerView.canScrollHorizontally(-1)) {
                    recyclerView.scrollBy(-1 * 70, 0);
                }
            }
        } else {
            if (leftHandle.getX() + offset > minX) {
                leftHandle.offsetLeftAndRight(offset);
                rightHandle.offsetLeftAndRight(offset);
            } else {
                //左边到头了 leftHandle不可动 自动滚动
                //滑动到头的时候，自动滚动recyclerView
                if (recyclerView.canScrollHorizontally(-1)) {
                    recyclerView.scrollBy(-1 * 70, 0);
                }
            }
        }
    }

    /**
     * Moves the right handle right until its right edge would reach maxX, then scrolls the list 70
     * px toward its end instead.
     */
    private void dragRightHandleRight(int offset) {
        if (rightHandle.getX() + rightHandle.getWidth() + offset < maxX) {
            rightHandle.offsetLeftAndRight(offset);
        } else {
            //滑动到头的时候，自动滚动recyclerView
            if (recyclerView.canScrollHorizontally(1)) {
                recyclerView.scrollBy(1 * 70, 0);
            }
        }
    }

    /**
     * Returning true while a handle is dragged makes the RecyclerView hand the gesture to the
     * empty onTouchEvent, so the list does not scroll under the finger during a drag.
     */
    private final RecyclerView.OnItemTouchListener itemTouchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            return dragHandle != DRAG_HANDLE_NONE;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }

    };

    /**
     * RecyclerView滚动时，记录滚动状态并同步移动handle和位置指示
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            // Only fling state is tracked, and only outside a handle drag; SCROLL_STATE_DRAGGING
            // leaves isScrolling unchanged.
            if (dragHandle == DRAG_HANDLE_NONE) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isScrolling = false;
                } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    isScrolling = true;
                }
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // Handles and indicator move by -dx so they stay over the same thumbnails as the
            // content slides, except the handle being dragged, which stays under the finger.
            scrollOffset += dx;
            if (dragHandle == DRAG_HANDLE_LEFT) {
                // During a left-handle scroll toward the end, the right handle follows the content
                // only while the left handle's right edge stays at or before it, so it is held
                // rather than moved onto the left handle.
                if (dx > 0) {
                    if (leftHandle.getX() + leftHandle.getWidth() + dx <= rightHandle.getX()) {
                        rightHandle.offsetLeftAndRight(-dx);
                    }
                } else {
                    rightHandle.offsetLeftAndRight(-dx);
                }
            } else if (dragHandle == DRAG_HANDLE_RIGHT) {
                // Mirror case: when scrolling back toward the start, the left handle is held once
                // following the content would put it past the right handle.
                if (dx > 0) {
                    leftHandle.offsetLeftAndRight(-dx);
                } else {
                    if (rightHandle.getX() + dx >= leftHandle.getX() + leftHandle.getWidth()) {
                        leftHandle.offsetLeftAndRight(-dx);
                    }
                }
            } else {
                // No drag: both handles track the content, so a 30 px scroll toward the end shifts
                // each 30 px left.
                leftHandle.offsetLeftAndRight(-dx);
                rightHandle.offsetLeftAndRight(-dx);
            }
            positionIndicator.offsetLeftAndRight(-dx);
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = findViewById(R.id.mv_cut_recycler);
        recyclerView.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addOnItemTouchListener(itemTouchListener);
        thumbnailAdapter = new ThumbnailAdapter();
        recyclerView.setAdapter(thumbnailAdapter);

        leftHandle = findViewById(R.id.mv_cut_thumbnail_handle_left);
        leftHandle.setOnTouchListener(touchListener);
        rightHandle = findViewById(R.id.mv_cut_thumbnail_handle_right);
        rightHandle.setOnTouchListener(touchListener);
        positionIndicator = findViewById(R.id.mv_cut_position);
    }

    private final View.OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Each event on a handle marks it as the dragged one, but while the list flings the
            // touch is refused before any state changes.
            if (isScrolling) {
                return false;
            }

            int action = event.getAction();
            // Any view other than the left handle counts as the right handle.
            if (v.getId() == R.id.mv_cut_thumbnail_handle_left) {
                dragHandle = DRAG_HANDLE_LEFT;
            } else {
                dragHandle = DRAG_HANDLE_RIGHT;
            }
            // 按下-拖拽开始
            if (action == MotionEvent.ACTION_DOWN && changeListener != null) {
                changeListener.onDragStarted();
            }
            // 抬起或取消,更新handle位置
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                dragHandle = DRAG_HANDLE_NONE;
                updateHandlePositions();
                 //拖拽结束
                if (changeListener != null) {
                    // Snapped range in time units: selectedStart 2 and selectedEnd 4 report 20000
                    // to 50000, the end covering all of thumbnail 4.
                    int startTime = thumbnailAdapter.selectedStart * 10000;
                    int endTime = (thumbnailAdapter.selectedEnd + 1) * 10000;
                    changeListener.onDragFinished(startTime, endTime);
                }
                return true;
            }

            // Other actions go to the detector; its true result on ACTION_DOWN keeps the later
            // move events of the gesture coming to this listener.
            return gestureDetector.onTouchEvent(event);
        }
    };

    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true consumes the DOWN, without which the handle would not receive the
            // rest of the gesture.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // 垂直滑动时，不允许拖动
            if (Math.abs(distanceX) < Math.abs(distanceY)) {
                return true;
            }
            // Event x values are in the touched handle's own coordinates and e1 is the DOWN event,
            // so as the handle follows the finger this measures how far the finger is ahead of
            // where it grabbed the handle; its sign picks the direction.
            int offset = (int) (e2.getX() - e1.getX());

            if (dragHandle == DRAG_HANDLE_LEFT) {
                if (offset > 0) {
                    dragLeftHandleRight(offset);
                } else {
                    scrollLeftHandleLeft(offset);
                }
            } else if (dragHandle == DRAG_HANDLE_RIGHT) {
                if (offset > 0) {
                    dragRightHandleRight(offset);
                } else {
                    dragRightHandleLeft(offset);
                }
            }
            // 提交最新的选择范围
            commitSelection();
            return true;
        }
    };

    /**
     * Snaps both handles from the adapter's selection: with 100 px thumbnails, selectedStart 1,
     * selectedEnd 3, scrollOffset 0 and a 20 px right handle, the left handle goes to x 150 and
     * the right handle to 330, its right edge at 350, the same half-thumbnail shift used by minX
     * and maxX.
     */
    private void updateHandlePositions() {
        leftHandle.setX(thumbnailAdapter.selectedStart * thumbnailSize + thumbnailSize / 2f - scrollOffset);
        rightHandle.setX((thumbnailAdapter.selectedEnd + 1) * thumbnailSize - thumbnailSize / 2f - rightHandle.getWidth() - scrollOffset);
    }

    private void commitSelection() {
        //当滑动handle时  自动更新开始和结束的item
        View leftView = recyclerView.findChildViewUnder(leftHandle.getX(), leftHandle.getY());
        if (leftView != null) {
            thumbnailAdapter.selectedStart = recyclerView.getChildAdapterPosition(leftView);
        }
        View rightView = recyclerView.findChildViewUnder(rightHandle.getX(), rightHandle.getY());
        if (rightView != null) {
            thumbnailAdapter.selectedEnd = recyclerView.getChildAdapterPosition(rightView);
        }
        //更新可见的item 重新进行绘制
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }

        // Rebinding only the visible rows refreshes the overlay that onBindItem sets from the new
        // range.
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        thumbnailAdapter.notifyItemRangeChanged(first, last - first + 1);
        //发出回调
        if (changeListener != null) {
            // Reports the live range in the same units as onDragFinished, e.g. thumbnails 0 to 2
            // give 0 to 30000.
            changeListener.onRangeChanged(thumbnailAdapter.selectedStart * 10000, (thumbnailAdapter.selectedEnd + 1) * 10000);
        }
    }

    /**
     * Hands the bitmap to the adapter's insertItem at index; needs onFinishInflate to have run.
     */
    public void setThumbnail(int index, Bitmap thumbnail) {
        thumbnailAdapter.insertItem(index, thumbnail);
    }

    public void clearThumbnails() {
        thumbnailAdapter.clearItems();
    }

    public void setCutChangeListener(CutChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Places the indicator at the content position of progress: 25000 with 100 px thumbnails and
     * scrollOffset 0 is index 2 plus 5000 of 10000, so x = 200 + 50 = 250.
     */
    public void setProgress(int progress) {
        int timeFrameIndex = progress / 10000;
        int offset = progress % 10000;
        int x = timeFrameIndex * thumbnailSize + offset * thumbnailSize / 10000 - scrollOffset;
        //滚动RecyclerView的时候，不更新进度指示的位置
        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            positionIndicator.setX(x);
        }
    }

    /**
     * Inverse of the reporting formula: timeFrom 10000 and timeTo 40000 give thumbnails 1 to 3,
     * and a timeTo of 45000 also ends at 3, so a partial last thumbnail is dropped. Returns
     * without change when videoInfo is null.
     */
    public void setSelectedRange(long timeFrom, long timeTo, TXVideoEditConstants.TXVideoInfo videoInfo) {
        if (videoInfo == null) {
            return;
        }
        thumbnailAdapter.selectedStart = (int) (timeFrom / 10000);
        thumbnailAdapter.selectedEnd = (int) (timeTo / 10000) - 1;
        updateHandlePositions();
    }

    /**
     * Callbacks from handle drags, with times in the 10000-per-thumbnail units: onDragStarted on a
     * handle's DOWN, onRangeChanged after each drag step, onDragFinished once the handles are
     * snapped on release.
     */
    public interface CutChangeListener {
        void onDragStarted();
        void onDragFinished(int start, int end);
        void onRangeChanged(int start, int end);

    }

    /**
     * Adapter whose selectedStart and selectedEnd, inclusive thumbnail indices, are written by
     * VideoCutView and read in onBindItem.
     */
    private class ThumbnailAdapter extends LoadMoreAdapter<Bitmap> {
        int selectedStart;
        int selectedEnd;

        @Override
        protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
            return new ThumbnailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mv_cut_thumbnail_item, parent, false));
        }

        @Override
        protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
            ThumbnailViewHolder viewHolder = (ThumbnailViewHolder) holder;
            viewHolder.thumbnailImage.setImageBitmap(getItem(position));
            // The background view is shown over thumbnails outside the selected range and hidden
            // inside it.
            viewHolder.background.setVisibility(position < selectedStart || position > selectedEnd ? View.VISIBLE : View.GONE);
        }

        private class ThumbnailViewHolder extends ItemHolder {
            final ImageView thumbnailImage;
            final View background;

            public ThumbnailViewHolder(@NonNull View itemView) {
                super(itemView);
                thumbnailImage = itemView.findViewById(R.id.mv_cut_thumbnail_img);
                background = itemView.findViewById(R.id.mv_cut_thumbnail_bg);
            }
        }

    }
}
