/*
 * Shows share targets as rows of an icon and a label, and reports a tap back by the target's name.
 * onCreateItem inflates each row into a ShareViewHolder, and onBindItem fills its icon and text
 * from the ShareItem's resource ids. A tap goes through the holder's onItemClick, which reads the
 * item at that position and passes its name to the ShareListener given to the constructor.
 */
package app.tordazo.opus.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import tordazo.app.base.recyclerview.LoadMoreAdapter;

public class OpusShareAdapter extends LoadMoreAdapter<ShareItem> {

    private ShareListener listener;

    public OpusShareAdapter(ShareListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int pos) {
        ShareItem shareItem = getItem(pos);
        ShareViewHolder shareViewHolder = (ShareViewHolder) holder;
        shareViewHolder.icon.setImageResource(shareItem.iconRes);
        shareViewHolder.label.setText(shareItem.textRes);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
        return new ShareViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.opus_share_dialog_item, parent, false));
    }

    private class ShareViewHolder extends ItemHolder {

        ImageView icon;
        TextView label;

        public ShareViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.opus_share_dialog_icon);
            label = itemView.findViewById(R.id.opus_share_dialog_txt);
            // The holder itself is the row's click listener, so taps reach onItemClick below and
            // no listener has to be set again in onBindItem.
            itemView.setOnClickListener(this);
        }

        @Override
        protected void onItemClick(View v, int pos) {
            ShareItem shareItem = getItem(pos);
            listener.onShare(shareItem.name);
        }
    }

    public interface ShareListener {
        void onShare(String name);
    }
}
