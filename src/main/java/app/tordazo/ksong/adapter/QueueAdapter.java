/*
 * Lists the mic queue and shows per-row controls decided by three flags: a friend entry shows only
 * the singing icon, and otherwise, when actions are enabled, a row shows the more button until
 * selected and then delete, top, down and up. Tapping more selects a row and a tap elsewhere on
 * the row deselects it. Each move or delete button sends a message through KSongProxy and
 * deselects the row if sending succeeds. setActionsEnabled must be called before binding for
 * controls to appear, and it returns the adapter for chaining.
 */
package app.tordazo.ksong.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.ksong.KSongHelper;
import app.tordazo.ksong.bean.BonusRecord;
import app.tordazo.ksong.service.KSongProxy;

import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

import tordazo.app.base.recyclerview.LoadMoreAdapter;

public class QueueAdapter extends LoadMoreAdapter<BonusRecord> {

    /**
     * Defaults to false, which hides every control on non-friend rows.
     */
    private boolean actionsEnabled; // 是否显示操作


    /**
     * Builds the move message from action and songId and sends it; only a true result clears the
     * row's selection, so on failure the buttons stay open for another try. The list order is not
     * changed here.
     */
    private void sendQueueAction(int position, String action, long songId) {
        boolean isSuccess = KSongProxy.getInstance().joinRoom(KSongHelper.buildMicMoveMessage(action, songId), true);
        if (isSuccess) {
            // 发送成功，更新当前条目
            setSongSelected(position, false);
        }
    }


    /**
     * Argument order is singing icon, delete, top, down, up, more; each false flag hides its view
     * with GONE.
     */
    private void setButtonVisibility(QueueHolder holder, boolean isSongItem, boolean isDeleteVisible, boolean isTopVisible, boolean isDownVisible, boolean isUpVisible, boolean isMoreVisible) {
        holder.singingIcon.setVisibility(isSongItem ? View.VISIBLE : View.GONE);
        holder.deleteButton.setVisibility(isDeleteVisible ? View.VISIBLE : View.GONE);
        holder.topButton.setVisibility(isTopVisible ? View.VISIBLE : View.GONE);
        holder.downButton.setVisibility(isDownVisible ? View.VISIBLE : View.GONE);
        holder.upButton.setVisibility(isUpVisible ? View.VISIBLE : View.GONE);
        holder.moreButton.setVisibility(isMoreVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Mutates the item itself and redraws just that row, so the flag survives rebinding.
     */
    private void setSongSelected(int position, boolean isSelected) {
        BonusRecord song = getItem(position);
        song.isSelected = isSelected;
        notifyItemChanged(position);
    }

    /**
     * Resets every item, then refreshes all rows at once instead of notifying each position.
     */
    public void clearSelection() {
        for (int i = 0; i < getItemCount(); i++) {
            BonusRecord song = getItem(i);
            song.isSelected = false;
        }
        notifyDataSetChanged();
    }

    public QueueAdapter setActionsEnabled(boolean actionsEnabled) {
        this.actionsEnabled = actionsEnabled;
        return this;
    }


    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        BonusRecord item = getItem(position);
        QueueHolder itemHolder = (QueueHolder) holder;
        itemHolder.indexText.setText(String.valueOf(item.index));
        GlideEngine.loadImage(itemHolder.avatar, item.musicUrl);
        itemHolder.userName.setText(item.content);
        itemHolder.songName.setText(item.musicName);

        // isFromFriend is tested first, so such rows never show actions even when selected or when
        // actions are enabled.
        if (item.isFromFriend) {
            setButtonVisibility(itemHolder, true, false, false, false, false, false);
        } else if (actionsEnabled) {
            if (item.isSelected) {
                setButtonVisibility(itemHolder, false, true, true, true, true, false);
            } else {
                setButtonVisibility(itemHolder, false, false, false, false, false, true);
            }
        } else {
            setButtonVisibility(itemHolder, false, false, false, false, false, false);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
        return new QueueHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ksong_mic_queue_item, parent, false));
    }


    private class QueueHolder extends ItemHolder {
        TextView indexText;
        TextView userName;
        TextView songName;
        ImageView avatar;
        View singingIcon;
        View deleteButton;
        View topButton;
        View downButton;
        View upButton;
        View moreButton;

        public QueueHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            indexText = itemView.findViewById(R.id.queue_item_index);
            avatar = itemView.findViewById(R.id.queue_item_avatar);
            userName = itemView.findViewById(R.id.queue_item_user_name);
            songName = itemView.findViewById(R.id.queue_item_song_name);
            singingIcon = itemView.findViewById(R.id.queue_item_singing);
            deleteButton = itemView.findViewById(R.id.queue_item_delete);
            deleteButton.setOnClickListener(this);
            topButton = itemView.findViewById(R.id.queue_item_top);
            topButton.setOnClickListener(this);
            downButton = itemView.findViewById(R.id.queue_item_down);
            downButton.setOnClickListener(this);
            upButton = itemView.findViewById(R.id.queue_item_up);
            upButton.setOnClickListener(this);
            moreButton = itemView.findViewById(R.id.queue_item_more);
            moreButton.setOnClickListener(this);
        }

        @Override
        protected void onItemClick(View view, int position) {
            BonusRecord song = getItem(position);
            // Dispatches on the clicked view id; the row itself also has this listener and falls
            // to default, which deselects.
            switch (view.getId()) {
                case R.id.queue_item_top:
                    // 置顶
                    sendQueueAction(position, "top", song.musicId);
                    break;
                case R.id.queue_item_down:
                    // 向下移动
                    sendQueueAction(position, "down", song.musicId);

                    break;
                case R.id.queue_item_up:
                    // 向上移动
                    sendQueueAction(position, "up", song.musicId);
                    break;
                case R.id.queue_item_more:
                    // 弹出操作选项
                    setSongSelected(position, true);
                    break;
                case R.id.queue_item_delete:
                    // 删除
                    sendQueueAction(position, "remove", song.musicId);
                    break;
                default:
                    // 取消选中效果
                    setSongSelected(position, false);
                    break;
            }
        }

    }

}
