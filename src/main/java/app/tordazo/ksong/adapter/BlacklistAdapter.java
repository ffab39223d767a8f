/*
 * Lists room members as swipeable rows, each with a remove action, a cancel-manager action and an
 * avatar tap that opens the member's user card. SwipeRevealManager binds every row to its member's
 * user id, and dragging one row closes the others. The remove label and onBindExtra are hooks that
 * a subclass can override to reuse the row for other member lists. The remove and cancel-manager
 * actions go to the OnBlacklistActionListener with the position and the member.
 */
package app.tordazo.ksong.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.ksong.bean.RoomMember;
import app.tordazo.ksong.dialog.UserCardDialog;

import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

import tordazo.app.base.recyclerview.LoadMoreAdapter;
import tordazo.app.base.uikit.swiperevlea.SwipeRevealLayout;
import tordazo.app.base.uikit.swiperevlea.SwipeRevealManager;

public class BlacklistAdapter extends LoadMoreAdapter<RoomMember>
{
    private SwipeRevealManager swipeHelper;
    private OnBlacklistActionListener listener;

    public BlacklistAdapter()
    {
        swipeHelper = new SwipeRevealManager();
        // With this set, starting to drag one row closes any other row that is open.
        swipeHelper.setCloseOthersOnDrag(true);
    }

    public void setListener(OnBlacklistActionListener listener)
    {
        this.listener = listener;
    }

    /**
     * Called from each row holder's constructor, so the label is fixed when the row is created,
     * not when it is bound.
     */
    protected int getRemoveTextRes()
    {
        return R.string.ksong_remove_blacklist;
    }

    /**
     * Runs last in onBindItem, after avatar, name and signature are set; empty here, so subclasses
     * add their own per-row state.
     */
    protected void onBindExtra(RoomMember item, BlacklistViewHolder holder)
    {

    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position)
    {
        RoomMember item = getItem(position);

        BlacklistViewHolder vh = (BlacklistViewHolder) holder;
        // The item view must be a SwipeRevealLayout for this cast, and the user id is passed as a
        // string key.
        swipeHelper.bind((SwipeRevealLayout)vh.itemView, String.valueOf(item.userId));

        GlideEngine.loadImage(vh.avatarView, item.avatarUrl);
        vh.nameView.setText(item.nickname);
        vh.signatureView.setText(item.signature);
        onBindExtra(item, vh);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType)
    {
        return new BlacklistViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ksong_blacklist_item, parent, false));
    }

    protected class BlacklistViewHolder extends ItemHolder
    {
        TextView removeView;
        ImageView avatarView;
        TextView nameView;
        TextView signatureView;
        TextView roleView;
        View cancelManagerView;

        public BlacklistViewHolder(View itemView)
        {
            super(itemView);
            removeView = itemView.findViewById(R.id.blacklist_item_remove);
            removeView.setText(getRemoveTextRes());
            removeView.setOnClickListener(this);
            avatarView = itemView.findViewById(R.id.blacklist_item_avatar);
            avatarView.setOnClickListener(this);
            nameView = itemView.findViewById(R.id.blacklist_item_name);
            signatureView = itemView.findViewById(R.id.blacklist_item_signature);
            roleView = itemView.findViewById(R.id.blacklist_item_user_role);

            cancelManagerView = itemView.findViewById(R.id.blacklist_item_cancel_manager);
            cancelManagerView.setOnClickListener(this);
        }

        @Override
        protected void onItemClick(View view, int position)
        {
            ((SwipeRevealLayout)itemView).close(true);
            // The row's swipe panel is closed before any action is handled, whichever view was
            // tapped.
            switch (view.getId())
            {
                case R.id.blacklist_item_avatar:
                {
                    // Avatar taps open the member's user card directly, with no listener involved.
                    UserCardDialog dialog = new UserCardDialog(view.getContext());
                    dialog.setUser(getItem(position).userId);
                    dialog.show();
                    break;
                }

                case R.id.blacklist_item_remove:
                {
                    // Remove and cancel-manager taps are dropped when no listener is set.
                    if (listener != null)
                    {
                        listener.onRemove(position, getItem(position));
                    }
                    break;
                }

                case R.id.blacklist_item_cancel_manager:
                {
                    if (listener != null)
                    {
                        listener.onCancelManager(position, getItem(position));
                    }
                    break;
                }
            }
        }
    }

    public interface OnBlacklistActionListener
    {
        void onRemove(int position, RoomMember info);
        void onCancelManager(int position, RoomMember info);
    }
}
