/*
 * Shows lyric rows in a RecyclerView with two draggable handle views, leftLayout and rightLayout,
 * whose positions select a contiguous range of rows. LyricsAdapter.markRange colours that range
 * and turns it into a KSongLrcRow list for the hosting activity. Touching a handle sets touchMode
 * and feeds a GestureDetector whose onScroll moves the handles, scrolls the list when a handle
 * reaches topLimit or bottomLimit, and updates startIndex and lastIndex. On release the handles
 * snap to row edges and the range is marked again. The scroll listener keeps the handles on their
 * rows as the list moves, and the item touch listener stops the finger from dragging the list
 * while a handle is held.
 */
package app.tordazo.mv;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.ksong.KSongLrcRow;
import app.tordazo.ksong.view.KSongLrcLayout;

import tordazo.app.base.AppContext;
import common.app.core.log.Logger;
import common.app.base.bean.BaseBean;

import tordazo.app.base.recyclerview.LoadMoreAdapter;

import java.util.ArrayList;
import java.util.List;

public class DuetLyricsFragment extends BaseLyricsFragment {
    private LyricsAdapter adapter;
    private RecyclerView recyclerView;
    private GestureDetector gestureDetector;
    private View leftLayout;
    private View rightLayout;
    /**
     * Exclusive lower bound of the range: markRange marks positions with startIndex < i <=
     * lastIndex, so the defaults 0 and 3 select positions 1 to 3, the first three lyrics after the
     * leading blank row.
     */
    private int startIndex = 0;
    /**
     * Inclusive end of the range; the right handle sits on the top edge of row lastIndex + 1,
     * which is why onGlobalLayout first places it on row 4.
     */
    private int lastIndex = 3;
    /**
     * Visible adapter range, recomputed in onScrolled; onScroll rebinds only these rows after each
     * handle move.
     */
    private int firstVisibleIndex;
    private int lastVisibleIndex;
    private int visibleCount;
    /**
     * Set on SCROLL_STATE_DRAGGING and cleared only on SCROLL_STATE_IDLE, so it stays true while a
     * fling settles and the handles keep following the content.
     */
    private boolean isScrolling;
    /**
     * 0 when no handle is held, 1 while leftLayout is touched and 2 while rightLayout is touched;
     * set on every touch event and reset to 0 on release.
     */
    private int touchMode;
    /**
     * topLimit is the handle y for the first lyric row, set once in onGlobalLayout, and
     * bottomLimit the handle y for the last visible row, updated on scroll. itemHeight is row 1's
     * measured height and is used as the minimum gap between the handles.
     */
    private float topLimit;
    private float bottomLimit;
    private float itemHeight;
    /**
     * Set while the list settles with no handle held; handle touches are refused until the list is
     * idle.
     */
    private boolean isTouchLocked;

    /**
     * onDown returns true so the detector keeps reporting the moves that follow as scrolls.
     */
    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Measured from the down event e1, not from the previous callback, so distance is the
            // whole drag so far; only mostly vertical moves are handled.
            int distance = (int) (e2.getY() - e1.getY());
            float leftY = leftLayout.getY();
            float leftX = leftLayout.getX();
            float rightY = rightLayout.getY();
            float rightX = rightLayout.getX();
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                if (touchMode == 1) {
                    float moveY = leftY + distance;
                    if (distance > 0) {//下滑
                        logLyric("Touch Left 下滑 : " + distance);
                        // When the left handle plus one row would pass bottomLimit, the list
                        // scrolls 50 px down while it can; otherwise both handles are kept at or
                        // above bottomLimit.
                        if (moveY + itemHeight > bottomLimit) {
                            if (recyclerView.canScrollVertically(1)) {
                                scrollRecycler(50);
                                int index = indexAt(rightX, rightY);
                                // index > 0 skips position 0, the leading blank row, and any
                                // negative position.
                                if (index > 0) {
                                    lastIndex = index;
                                }
                                logLyric("Touch Left 下滑 : A " + index + "  " + bottomLimit);
                            } else {
                                // Both handles move while the right one stays above bottomLimit;
                                // otherwise the right handle is pinned there and the left one one
                                // row above it.
                                if (rightLayout.getY() + distance < bottomLimit) {
                                    moveBoth(distance);
                                    logLyric("Touch Left 下滑 : F1");
                                } else {
                                    rightLayout.setY(bottomLimit);
                                    leftLayout.setY(bottomLimit - itemHeight);
                                    logLyric("Touch Left 下滑 : F2    " + bottomLimit + "   Left " + (bottomLimit - itemHeight));
                                }
                            }
                        } else {
                            // The left handle would come within one row of the right one, so both
                            // move and the right handle is pushed down with it.
                            if (moveY + itemHeight > rightY) {
                                moveBoth(distance);
                                int index = indexAt(rightLayout.getX(), rightLayout.getY());
                                if (index > 0) {
                                    lastIndex = index;
                                }
                                logLyric("Touch Left 下滑 : B");
                            } else {
                                if (leftLayout.getY() + distance > rightLayout.getY() - itemHeight) {
                                    logLyric("Touch Left 下滑 : E");
                                } else {
                                    leftLayout.offsetTopAndBottom(distance);
                                    logLyric("Touch Left 下滑 : C");
                                }
                            }
                        }
                    } else {
                        logLyric("Touch Left 上滑 : " + distance);
                        // Above topLimit the list scrolls 50 px up if it can; at the top of the
                        // list the handle is pinned to topLimit, the first lyric row.
                        if (moveY < topLimit) {
                            if (recyclerView.canScrollVertically(-1)) {
                                scrollRecycler(-50);
                                logLyric("Touch Left 上滑 : A ");
                            } else {
                                leftLayout.setY(topLimit);
                                logLyric("Touch Left 上滑 : B ");
                            }
                        } else {
                            leftLayout.offsetTopAndBottom(distance);
                            int index = indexAt(rightX, rightY);
                            if (index > 0) {
                                lastIndex = index;
                            }
                            logLyric("Touch Left 上滑 : C ");
                        }
                    }
                    // The range uses the handle's spot after this callback has moved it.
                    int left = indexAt(leftLayout.getX(), leftLayout.getY());
                    // A negative position still updates the range when the list is at its top;
                    // markRange then marks from position 0 onward, e.g. left -1 and lastIndex 3
                    // mark positions 0 to 3.
                    if (left >= 0) {
                        adapter.markRange(left, lastIndex);
                        // markRange has already reset mineFlags for every position, so only the
                        // visible rows need rebinding here.
                        adapter.notifyItemRangeChanged(firstVisibleIndex, visibleCount);
                        startIndex = left;
                    } else {
                        if (!recyclerView.canScrollVertically(-1)) {
                            adapter.markRange(left, lastIndex);
                            adapter.notifyItemRangeChanged(firstVisibleIndex, visibleCount);
                            startIndex = left;
                        }
                    }
                    logLyric("Touch Left StartIndex : " + startIndex + "   LastIndex " + lastIndex + "  LastVisiIndex : " + lastVisibleIndex + "  LastOffset : " + bottomLimit);
                } else if (touchMode == 2) {
                    float moveY = rightY + distance;
                    // The row under the right handle is read before the handle moves, and its
                    // position becomes lastIndex at the end of this branch.
                    View target = recyclerView.findChildViewUnder(rightX, rightY);
                    if (distance > 0) {//下滑
                        logLyric("Touch Right 下滑 : " + distance);
                        // Past bottomLimit the list scrolls 50 px down if it can; otherwise the
                        // handle is pinned at bottomLimit.
                        if (moveY > bottomLimit) {
                            if (recyclerView.canScrollVertically(1)) {
                                scrollRecycler(50);
                            } else {
                                rightLayout.setY(bottomLimit);
                            }
                        } else {
                            rightLayout.offsetTopAndBottom(distance);
                        }
                    } else {//上滑
                        // Moving up, one row above the right handle must stay below topLimit. At
                        // the top of the list both handles are pinned, left at topLimit and right
                        // one row lower, or they move together if the left one still fits.
                        if (moveY - itemHeight < topLimit) {
                            if (recyclerView.canScrollVertically(-1)) {
                                scrollRecycler(-50);
                                int left = indexAt(leftX, leftY);
                                if (left >= 0) {
                                    startIndex = left;
                                }
                            } else {
                                if (distance + leftY < topLimit) {
                                    leftLayout.setY(topLimit);
                                    rightLayout.setY((topLimit + itemHeight));
                                } else {
                                    moveBoth(distance);
                                    int left = indexAt(leftX, leftY);
                                    if (left >= 0) {
                                        startIndex = left;
                                    }
                                }
                            }
                        } else {
                            // The right handle would come within one row of the left one, so the
                            // left handle is pushed up with it.
                            if (moveY - itemHeight < leftY) {
                                moveBoth(distance);
                                int left = indexAt(leftX, leftY);
                                if (left >= 0) {
                                    startIndex = left;
                                }
                            } else {
                                rightLayout.offsetTopAndBottom(distance);
                            }
                        }
                    }
                    int index = recyclerView.getChildAdapterPosition(target);
                    // Positions 0 and below are ignored, so the range end never lands on the
                    // leading blank row.
                    if (index > 0) {
                        adapter.markRange(startIndex, index);
                        adapter.notifyItemRangeChanged(firstVisibleIndex, visibleCount);
                        lastIndex = index;
                    }
                }
            }
            return true;
        }
    };

    /**
     * Gives the y that centres layout on y: with y 300 and a measured height of 40 the handle goes
     * to 280, so its middle sits on that row's top edge.
     */
    private float centerOffset(float y, View layout) {
        return y - layout.getMeasuredHeight() / 2;
    }

    /**
     * Shifts both handles by the same pixel count, which keeps their gap; e.g. a distance of 12
     * moves each handle down 12 px.
     */
    private void moveBoth(int distance) {
        int offset = (int) (distance * 1.0f);
        leftLayout.offsetTopAndBottom(offset);
        rightLayout.offsetTopAndBottom(offset);
    }

    /**
     * Adapter position of the row under the given point in RecyclerView coordinates.
     */
    private int indexAt(float x, float y) {
        View view = recyclerView.findChildViewUnder(x, y);
        return recyclerView.getChildAdapterPosition(view);
    }

    private void logLyric(String msg) {
        Logger.verbose("Lyric", msg);
    }

    /**
     * 滑动列表
     *
     * @param distance >0 表示内容向上移动（下滑） <0 表示向下移动（上滑）
     */
    private void scrollRecycler(int distance) {
        recyclerView.scrollBy(0, distance);
    }

    /**
     * Keeps the handles on their rows as the content moves: a positive dy moves the content up, so
     * the handles are offset by -dy. Every call also refreshes the visible range and bottomLimit.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            //dy 为偏移量
            if (touchMode == 0) {
                //视图滑动
                if (isScrolling) {
                    // With no handle held, the handles follow the content only while isScrolling
                    // is set.
                    leftLayout.offsetTopAndBottom(-dy);
                    rightLayout.offsetTopAndBottom(-dy);
                }
            } else if (touchMode == 1) {
                // The left handle is under the finger; the right handle follows the content unless
                // that would bring it closer than itemHeight below the left handle.
                if (dy > 0) {//下滑
                    if (leftLayout.getY() + dy + itemHeight > rightLayout.getY()) {
                    } else {
                        rightLayout.offsetTopAndBottom(-dy);
                    }
                } else {//上滑
                    rightLayout.offsetTopAndBottom(-dy);
                }
            } else {
                // The right handle is held; the left handle follows the content unless that would
                // bring it closer than itemHeight above the right handle.
                if (dy > 0) {//下滑
                    leftLayout.offsetTopAndBottom(-dy);
                } else {//上滑
                    if (rightLayout.getY() + dy - itemHeight < leftLayout.getY()) {
                    } else {
                        leftLayout.offsetTopAndBottom(-dy);
                    }
                }
            }
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Both ends are inclusive, e.g. first 2 and last 9 give 8 visible rows.
            visibleCount = (layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition() + 1);
            firstVisibleIndex = layoutManager.findFirstVisibleItemPosition();
            lastVisibleIndex = layoutManager.findLastVisibleItemPosition();
            View view = layoutManager.findViewByPosition(lastVisibleIndex);
            if (view != null) {
                // bottomLimit becomes the right handle's y when centred on the top edge of the
                // last visible row.
                bottomLimit = centerOffset(view.getY(), rightLayout);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            Logger.debug("Chat", "ScrollListener  onScrollStateChanged  : " + newState);
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                isScrolling = true;
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                isScrolling = false;
            }
            // A settle locks handle touches only when no handle is held, and the lock ends at
            // idle.
            if (touchMode == 0) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isTouchLocked = false;
                } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    isTouchLocked = true;
                }
            }
        }
    };

    /**
     * Claims every touch sequence while a handle is held; because onTouchEvent does nothing, the
     * finger does not drag the list, which then moves only through scrollRecycler.
     */
    private final RecyclerView.OnItemTouchListener touchInterceptor = new RecyclerView.OnItemTouchListener() {
        /**
         * 拖移状态下拦截触摸
         */
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            return touchMode != 0;
        }

        /**
         * 处理触摸事件
         */
        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        /**
         * 是否拦截触摸事件
         */
        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    };

    /**
     * Shared by both handles, with the view id choosing touchMode. Release snaps the handles to
     * row edges and commits the range; all other events go to the gesture detector.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // Returning false leaves the event unhandled while the list is settling.
            if (isTouchLocked) {
                return false;
            }
            if (v.getId() == R.id.mv_lyrics_solo_left_layout) {
                touchMode = 1;
                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    // The left handle snaps to row startIndex + 1 and the right one to lastIndex +
                    // 1, at least one row lower, so one row is always selected; e.g. startIndex 2
                    // and lastIndex 2 put the handles on rows 3 and 4, and markRange(2, 3) marks
                    // row 3 only.
                    int left = startIndex + 1;
                    RecyclerView.ViewHolder holderLeft = recyclerView.findViewHolderForAdapterPosition(left);
                    if (holderLeft != null) {
                        float top = centerOffset(holderLeft.itemView.getY(), leftLayout);
                        leftLayout.setY(top);
                    }
                    int index = lastIndex + 1;
                    if (index <= left) {
                        index = left + 1;
                    }
                    RecyclerView.ViewHolder holderRight = recyclerView.findViewHolderForAdapterPosition(index);
                    if (holderRight != null) {
                        float bottom = centerOffset(holderRight.itemView.getY(), rightLayout);
                        rightLayout.setY(bottom);
                    }
                    adapter.markRange(left - 1, index - 1);
                    // Rebinds every row, so the colours match the committed range.
                    adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                    // Resetting lets the scroll listener and the item touch listener treat the
                    // list as free again.
                    touchMode = 0;
                    return true;
                }
            } else {
                touchMode = 2;
                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    // Mirrors the left case: the right handle goes to row lastIndex + 1 and the
                    // left one to startIndex + 1, capped at one row above it; e.g. startIndex 3
                    // and lastIndex 3 give index 4, top 3 and markRange(2, 3).
                    int index = lastIndex + 1;
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
                    if (holder != null) {
                        float bottom = centerOffset(holder.itemView.getY(), rightLayout);
                        rightLayout.setY(bottom);
                    }
                    int top = startIndex + 1;
                    if (top >= index) {
                        top = index - 1;
                    }
                    RecyclerView.ViewHolder holderTop = recyclerView.findViewHolderForAdapterPosition(top);
                    if (holderTop != null) {
                        float y = centerOffset(holderTop.itemView.getY(), leftLayout);
                        leftLayout.setY(y);
                    }
                    adapter.markRange(top - 1, index - 1);
                    adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                    touchMode = 0;
                    Logger.info("Chat", "--!-- Right StartX : " + startIndex + "   " + lastIndex + "   " + top + "  " + index);
                    return true;
                }
            }
            // Down and move events reach the gesture detector, whose onScroll moves the handles.
            return gestureDetector.onTouchEvent(event);
        }
    };

    /**
     * Needs laid-out rows; if a row holder is not found, the matching limit, itemHeight or handle
     * position keeps its previous value.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Removed first, so this runs only after the first global layout.
            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            // Position 1 is the first lyric after the blank row; its top sets topLimit, and its
            // height becomes itemHeight for all rows.
            RecyclerView.ViewHolder holderLeft = recyclerView.findViewHolderForAdapterPosition(1);
            if (holderLeft != null) {
                View itemView = holderLeft.itemView;
                topLimit = centerOffset(itemView.getY(), leftLayout);
                leftLayout.setY(topLimit);
                itemHeight = itemView.getMeasuredHeight();
            }
            // The right handle starts on the row after lastIndex, matching the range that
            // setLyrics marked.
            RecyclerView.ViewHolder holderRight = recyclerView.findViewHolderForLayoutPosition(lastIndex + 1);
            if (holderRight != null) {
                rightLayout.setY(centerOffset(holderRight.itemView.getY(), rightLayout));
            }
        }
    };


    /**
     * The adapter must exist before setLyrics is called, because setLyrics does nothing while
     * adapter is null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mv_lyrics_solo_fragment, container, false);
        leftLayout = root.findViewById(R.id.mv_lyrics_solo_left_layout);
        leftLayout.setOnTouchListener(touchListener);
        rightLayout = root.findViewById(R.id.mv_lyrics_solo_right_layout);
        rightLayout.setOnTouchListener(touchListener);
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        recyclerView = root.findViewById(R.id.mv_lyrics_chorus_recycler);
        recyclerView.addOnScrollListener(scrollListener);
        adapter = new LyricsAdapter();
        setLyrics(lyricRows);
        recyclerView.setAdapter(adapter);
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        recyclerView.addOnItemTouchListener(touchInterceptor);
        return root;
    }

    /**
     * Adds the blank end rows to the given list itself, passes it to the adapter and marks the
     * current range; onCreateView passes lyricRows, so lyricRows itself gains the two null rows.
     */
    public void setLyrics(List<BaseBean> rows) {
        if (adapter == null) {
            return;
        }
        addPlaceholders(rows);
        adapter.setItems(rows);
        adapter.markRange(startIndex, lastIndex);
    }

    /**
     * The loop runs once: a list of 5 rows becomes 7, with null at positions 0 and 6. Null or
     * empty lists are left unchanged.
     */
    private void addPlaceholders(List<BaseBean> rows) {
        if (rows != null && !rows.isEmpty()) {
            for (int i = 0; i < 1; i++) {
                rows.add(null);
                rows.add(0, null);
            }
        }
    }

    @Override
    public boolean isChorus() {
        return false;
    }

    /**
     * Binds the lyric text and colours each row by mineFlags; markRange rebuilds those flags along
     * with the rows sent to the activity.
     */
    private class LyricsAdapter extends LoadMoreAdapter<BaseBean> {

        /**
         * Keyed by adapter position; true for rows inside the selected range.
         */
        private final SparseBooleanArray mineFlags = new SparseBooleanArray();

        @Override
        protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.mv_lyrics_solo_item, parent, false);
            return new LyricsViewHolder(root);
        }

        @Override
        protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
            BaseBean item = getItem(position);
            LyricsViewHolder viewHolder = ((LyricsViewHolder) holder);
            if (item != null) {
                viewHolder.textView.setText(item.getContent());
                if (mineFlags.get(position)) {
                    viewHolder.textView.setTextColor(colorOf(R.color.mv_lyrics_chorus_mine));
                } else {
                    viewHolder.textView.setTextColor(colorOf(R.color.mv_lyrics_chorus_none));
                }
            } else {
                // Blank rows from addPlaceholders show a single space.
                viewHolder.textView.setText(" ");
            }
        }

        private int colorOf(int resId) {
            return AppContext.getContext().getResources().getColor(resId);
        }

        /**
         * Marks positions with startIdx < i <= endIdx, e.g. (0, 3) marks 1, 2 and 3, and copies
         * each non-null marked item into a KSongLrcRow flagged mine, keeping its prefix, times and
         * content.
         */
        private void markRange(int startIdx, int endIdx) {
            List<KSongLrcRow> rows = new ArrayList<>();
            int count = getItemCount();
            int lastLyricTime = 0;
            for (int i = 0; i < count; i++) {
                // endIdx 之前为本角色的歌词
                boolean mine = i > startIdx && i <= endIdx;
                mineFlags.put(i, mine);
                if (!mine)
                    continue;
                BaseBean item = getItem(i);
                if (item == null) {
                    continue;
                }
                // A ready row comes before the first marked line and before any line starting more
                // than maxLineGapMs after the previous marked line. It starts leadInMs early and
                // lasts leadInMs, so a line at 20000 ms gets a ready row at 20000 - leadInMs.
                if (rows.size() == 0 || item.getStartTime() - lastLyricTime > KSongLrcLayout.maxLineGapMs) {
                    KSongLrcRow ready = new KSongLrcRow();
                    ready.setPrefix("ready");
                    ready.setStartTime(item.getStartTime() - KSongLrcLayout.leadInMs);
                    ready.setDuration(KSongLrcLayout.leadInMs);
                    ready.ready = true;
                    rows.add(ready);
                }
                lastLyricTime = item.getStartTime();
                KSongLrcRow row = new KSongLrcRow();
                row.setPrefix(item.getPrefix());
                row.setStartTime(item.getStartTime());
                row.setDuration(item.getDuration());
                row.setContent(item.getContent());
                row.mine = true;
                rows.add(row);
            }

            androidx.fragment.app.FragmentActivity activity = getActivity();
            // The list is delivered only when the activity implements LyricsCallback; this happens
            // on every call, including each drag step.
            if (activity instanceof LyricsCallback) {
                ((LyricsCallback) activity).onLyricsReady(rows);
            }
        }

        private class LyricsViewHolder extends ItemHolder {

            public TextView textView;

            public LyricsViewHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.ms_lyrics_solo_item_text);
            }
        }
    }

}
