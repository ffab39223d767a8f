/*
 * Lists the avatars of users who liked a post, one item per BaseUserInfo, loading each avatar
 * through GlideEngine. Each view holder registers itself as its avatar's click listener, and
 * onItemClick looks up the user at that adapter position to open the chat dialog with them. The
 * detail Activity fills it through setItems.
 */
package app.tordazo.friendcircle.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.model.BaseUserInfo;
import app.tordazo.opus.OpusUtils;

import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

import tordazo.app.base.recyclerview.LoadMoreAdapter;

public class PraiseAdapter extends LoadMoreAdapter<BaseUserInfo> {

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        BaseUserInfo user = getItem(position);
        GlideEngine.loadImage(((PraiseViewHolder)holder).avatar, user.avatarUrl);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
        return new PraiseViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.friend_circle_detail_praise_item, parent, false));
    }

    private class PraiseViewHolder extends ItemHolder{
        public PraiseViewHolder(View itemView) {
            super(itemView);
            // Only the avatar is made clickable, not the whole item view.
            avatar = itemView.findViewById(R.id.praise_user_avatar);
            avatar.setOnClickListener(this);
        }

        ImageView avatar;
        @Override
        protected void onItemClick(View view, int adapterPosition) {
            BaseUserInfo user = getItem(adapterPosition);
            OpusUtils.showChatDialog(view.getContext(), user.userId);
        }
    }
}
