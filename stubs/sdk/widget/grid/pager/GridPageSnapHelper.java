/*
 * Stand-in for GridPageSnapHelper, a grid-pager helper from a library that no reachable registry
 * serves (our code imports it as widget.grid.pager). It works for real: a SnapHelper that makes a
 * horizontal grid RecyclerView stop only at whole pages of row x column items.
 */
package widget.grid.pager;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * Snaps a sideways-scrolling grid to its pages. A page is row x column items; its first item
 * lines up with the list's start edge.
 */
public class GridPageSnapHelper extends SnapHelper {

    private int row = 1;
    private int column = 1;

    public void setRow(int row) {
        this.row = Math.max(1, row);
    }

    public void setColumn(int column) {
        this.column = Math.max(1, column);
    }

    private int pageSize() {
        return row * column;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = layoutManager.getDecoratedLeft(targetView) - layoutManager.getPaddingLeft();
        }
        return out;
    }

    /**
     * The first item of the page whose start is nearest the list's start edge, or null when no
     * page start is on screen.
     */
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        View best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            if (child == null || layoutManager.getPosition(child) % pageSize() != 0) {
                continue;
            }
            int distance = Math.abs(layoutManager.getDecoratedLeft(child) - layoutManager.getPaddingLeft());
            if (distance < bestDistance) {
                bestDistance = distance;
                best = child;
            }
        }
        return best;
    }

    /**
     * A fling moves one page in its direction from the page now nearest the start edge.
     */
    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        View current = findSnapView(layoutManager);
        int itemCount = layoutManager.getItemCount();
        if (current == null || itemCount == 0) {
            return RecyclerView.NO_POSITION;
        }
        int page = layoutManager.getPosition(current) / pageSize();
        if (velocityX > 0) {
            page++;
        } else if (velocityX < 0) {
            page--;
        }
        int lastPage = (itemCount - 1) / pageSize();
        page = Math.max(0, Math.min(lastPage, page));
        return page * pageSize();
    }
}
