/*
 * Drives a list for picking an avatar box. Each SpaceBadgeItem is shown either as a "none" row (id
 * 0) or as a row with its image, name and end time, and tapping a row makes it the selected one.
 * onCreateItem inflates the row and AvatarBoxHolder looks up its views once. onBindItem then fills
 * those views for each position, using selectedPosition and dateFormat inherited from
 * TitleAdapter, and a click on a holder calls selectPosition to move that selection.
 */
package app.tordazo.me;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.personalspace.SpaceBadgeItem;

import com.bumptech.glide.Glide;

import tordazo.app.base.recyclerview.LoadMoreAdapter;

import java.util.Date;

public class AvatarBoxAdapter extends TitleAdapter {

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        SpaceBadgeItem item = getItem(position);
        AvatarBoxHolder boxHolder = (AvatarBoxHolder) holder;
        // Only the row at the inherited selectedPosition is drawn selected. Every other bind
        // clears the flag, so a recycled holder never keeps an old highlight.
        boxHolder.contentView.setSelected(selectedPosition == position);
        // An id of 0 marks the "none" entry. The placeholder view and the icon are toggled as a
        // pair, so exactly one of them is visible.
        boxHolder.noneView.setVisibility(item.id == 0 ? View.VISIBLE : View.GONE);
        boxHolder.iconView.setVisibility(item.id == 0 ? View.GONE : View.VISIBLE);
        if (item.id == 0L) {
            boxHolder.nameView.setText(R.string.me_avatar_box_none);
            boxHolder.firstMsgView.setText(R.string.me_title_none_msg_1);
            boxHolder.secondMsgView.setText(R.string.me_title_none_msg_2);
        } else {
            // The image string is parsed into a Uri before Glide loads it into the icon.
            Glide.with(boxHolder.iconView).load(Uri.parse(item.image)).into(boxHolder.iconView);
            boxHolder.nameView.setText(item.name);
            boxHolder.firstMsgView.setText(R.string.me_title_time_msg);
            // endTime is in seconds and Date wants milliseconds. The long literal keeps the
            // multiplication in long arithmetic, so 1,700,000,000 becomes 1,700,000,000,000
            // without overflow.
            boxHolder.secondMsgView.setText(dateFormat.format(new Date(item.endTime * 1000L)));
        }

    }

    @Override
    protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new AvatarBoxHolder(inflater.inflate(R.layout.me_avatar_box_item, parent, false));
    }

    private class AvatarBoxHolder extends LoadMoreAdapter<SpaceBadgeItem>.ItemHolder {

        View contentView;
        View noneView;
        ImageView iconView;

        TextView nameView;
        TextView firstMsgView;
        TextView secondMsgView;

        public AvatarBoxHolder(View itemView) {
            super(itemView);

            contentView = itemView.findViewById(R.id.avatar_box_content);
            noneView = itemView.findViewById(R.id.none_avatar_box);
            iconView = (ImageView) itemView.findViewById(R.id.avatar_box_icon);

            nameView = (TextView) itemView.findViewById(R.id.avatar_box_name);
            firstMsgView = (TextView) itemView.findViewById(R.id.avatar_box_msg_1);
            secondMsgView = (TextView) itemView.findViewById(R.id.avatar_box_msg_2);
            // The holder itself listens for clicks, so a tap on contentView leads to onItemClick
            // below with the row position.
            contentView.setOnClickListener(this);
        }

        @Override
        protected void onItemClick(View v, int postion) {
            // The change goes through the inherited selectPosition instead of writing
            // selectedPosition here.
            selectPosition(postion);
        }
    }
}
