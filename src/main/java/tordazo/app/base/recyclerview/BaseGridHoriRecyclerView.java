/*
 * Grid recycler view laid out horizontally. The orientation is set again on every span-count
 * change, because each change builds a new, vertical layout manager.
 */
package tordazo.app.base.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class BaseGridHoriRecyclerView extends BaseGridRecyclerView {

    public BaseGridHoriRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        gridLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
    }
}
