/*
 * Lists users who rewarded a work as rows with an avatar and a score, in a load-more list. Tapping
 * a row's avatar opens a chat dialog with that user.
 */
package app.tordazo.opus.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.opus.OpusUtils;

import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

import tordazo.app.base.recyclerview.LoadMoreAdapter;

public class OpusDetailRewardAdapter extends LoadMoreAdapter<RewardUser> {

    @Override
    protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
        return new RewardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.opus_detail_reward_item,
                                                                                     parent,
                                                                                     false));
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        // The row's data comes from the adapter's item at this position; the long score is shown
        // through OpusUtils.formatCount rather than as a raw number.
        RewardUser user = getItem(position);
        RewardViewHolder rewardViewHolder = (RewardViewHolder) holder;
        GlideEngine.loadImage(rewardViewHolder.avatar, user.avatarUrl);
        rewardViewHolder.rewardNum.setText(OpusUtils.formatCount(user.score));
    }

    private class RewardViewHolder extends ItemHolder {

        ImageView avatar;
        TextView rewardNum;

        public RewardViewHolder(View itemView) {
            super(itemView);
            //view click adn item click both handler with ItemHolder
            avatar = itemView.findViewById(R.id.opus_detail_user_reward_avatar);
            // Only the avatar is registered here; the score text gets no listener of its own.
            avatar.setOnClickListener(this);
            rewardNum = itemView.findViewById(R.id.opus_detail_user_reward_num);
        }

        @Override
        protected void onItemClick(View view, int position) {
            // Looks up the row by the position passed in and opens a chat with that user's uid.
            OpusUtils.showChatDialog(view.getContext(), getItem(position).uid);
        }
    }
}
