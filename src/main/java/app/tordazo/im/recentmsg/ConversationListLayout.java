/*
 * Provides a RecyclerView-based list for conversations. It keeps a typed reference to its
 * ConversationAdapter and forwards click, long-click and slide listeners to it. The nested
 * interfaces define those callbacks, and each one receives the position and the ConversationInfo
 * of the affected row.
 */
package app.tordazo.im.recentmsg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.tordazo.im.recentmsg.base.ConversationInfo;

import tordazo.app.base.recyclerview.BaseListRecyclerView;

public class ConversationListLayout extends BaseListRecyclerView {


    private ConversationAdapter adapter;

    public ConversationListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Stores the adapter here as well as in the parent, so getAdapter can return it as a
     * ConversationAdapter without a cast.
     */
    public void setAdapter(ConversationAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
    }

    /**
     * The listener setters forward to the stored adapter, so setAdapter must be called first;
     * before that, adapter is null.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        adapter.setOnItemLongClickListener(listener);
    }

    public void setOnItemSlideLisener(OnItemSlideListener listener) {
        adapter.setOnItemSlideListener(listener);
    }

    /**
     * Returns the stored adapter, which stays null until setAdapter on this class has run.
     */
    @Override
    public ConversationAdapter getAdapter() {
        return adapter;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, ConversationInfo conversation);

        void onItemChildClick(View view, int position, ConversationInfo conversation);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position, ConversationInfo conversation);
    }

    public interface OnItemSlideListener {
        void onSlide(int position, ConversationInfo conversation);
    }
}
