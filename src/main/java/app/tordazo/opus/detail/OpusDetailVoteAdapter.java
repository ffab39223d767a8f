/*
 * Lists the voters of a work in a load-more list, where a row with status 1 is a vote prompt
 * instead of a user. Tapping an avatar opens a chat with that voter. Tapping the prompt goes to
 * the VoteListener given at construction.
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

public class OpusDetailVoteAdapter extends LoadMoreAdapter<VoteUser> {

    /**
     * Receives taps on the vote prompt; set only in the constructor.
     */
    private VoteListener listener;

    public OpusDetailVoteAdapter(VoteListener listener) {
        this.listener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
        return new VoteViewHolder(LayoutInflater.from(parent.getContext())
                                          .inflate(R.layout.opus_detail_vote_item, parent, false));
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        VoteUser user = getItem(position);
        VoteViewHolder voteViewHolder = (VoteViewHolder) holder;

        // Status 1 shows only the prompt, and any other value shows only the avatar. Both
        // visibilities are set on every bind because holders are reused, and the image is loaded
        // only for avatar rows.
        voteViewHolder.votePush.setVisibility(user.status == 1 ? View.VISIBLE: View.GONE);
        voteViewHolder.avatar.setVisibility(user.status == 1 ? View.GONE : View.VISIBLE);
        if (user.status != 1) {
            GlideEngine.loadImage(voteViewHolder.avatar,
                                  user.avatarUrl);
        }
    }

    public interface VoteListener {

        void onVotePushClick();
    }

    private class VoteViewHolder extends ItemHolder {

        ImageView avatar;
        TextView votePush;

        public VoteViewHolder(View itemView) {
            super(itemView);
            //view click adn item click both handler with ItemHolder
            avatar = itemView.findViewById(R.id.avatar);
            avatar.setOnClickListener(this);
            votePush = itemView.findViewById(R.id.opus_detail_vote_push);
            votePush.setOnClickListener(this);
        }

        @Override
        protected void onItemClick(View view, int position) {
            // Both views share this handler, so the clicked view's id picks the action; any other
            // id does nothing.
            switch (view.getId()) {
                case R.id.avatar:
                    OpusUtils.showChatDialog(view.getContext(), getItem(position).uid);
                    break;
                case R.id.opus_detail_vote_push:
                    listener.onVotePushClick();
                    break;
            }
        }
    }
}
