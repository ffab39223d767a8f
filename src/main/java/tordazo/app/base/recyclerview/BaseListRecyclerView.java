/*
 * Recycler view preset with a vertical LinearLayoutManager, fixed size and a default item
 * animator. It has setters that change that manager's orientation or reverse its layout, and one
 * that adds a fade-edge decoration.
 */
package tordazo.app.base.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class BaseListRecyclerView extends RecyclerView {

    public BaseListRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initLayout();
    }

    private void initLayout() {
        setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        setLayoutManager(layoutManager);
        setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Each call adds another decoration, so calling it twice stacks two fades.
     */
    public void setFadeEdgeLength(float topFadeLength) {
        addItemDecoration(new FadeEdgeDecoration(topFadeLength));
    }

    public void setOrientation(int orientation) {
        // The cast holds only while the layout manager is still a LinearLayoutManager, as set in
        // initLayout.
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        layoutManager.setOrientation(orientation);
    }

    public void setReverseLayout(boolean v) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        layoutManager.setReverseLayout(v);
    }
}
