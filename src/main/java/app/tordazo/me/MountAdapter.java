/*
 * Drives a list for picking a mount, with the same binding and selection as the avatar-box list
 * but its own layout and "none" label. Each SpaceBadgeItem with id 0 is shown as the "none"
 * choice, and any other item shows its image, name and end time. MountHolder finds its views once,
 * onBindItem fills them per position using selectedPosition and dateFormat inherited from
 * TitleAdapter, and a click calls selectPosition.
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

public class MountAdapter extends TitleAdapter {

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        SpaceBadgeItem item = getItem(position);
        MountHolder mountHolder = (MountHolder) holder;
        // Every bind sets or clears the selected flag, so recycled rows only highlight the
        // inherited selectedPosition.
        mountHolder.contentView.setSelected(selectedPosition == position);
        // Id 0 is the "none" choice. The placeholder view and the icon always have opposite
        // visibility.
        mountHolder.noneView.setVisibility(item.id == 0 ? View.VISIBLE : View.GONE);
        mountHolder.iconView.setVisibility(item.id == 0 ? View.GONE : View.VISIBLE);
        if (item.id == 0L) {
            mountHolder.nameView.setText(R.string.me_mount_none);
            mountHolder.firstMsgView.setText(R.string.me_title_none_msg_1);
            mountHolder.secondMsgView.setText(R.string.me_title_none_msg_2);
        } else {

            Glide.with(mountHolder.iconView).load(Uri.parse(item.image)).into(mountHolder.iconView);
            mountHolder.nameView.setText(item.name);
            mountHolder.firstMsgView.setText(R.string.me_title_time_msg);
            // endTime is in seconds and becomes milliseconds for Date, for example 1,700,000,000
            // becomes 1,700,000,000,000. The long literal keeps the multiplication from
            // overflowing an int.
            mountHolder.secondMsgView.setText(dateFormat.format(new Date(item.endTime * 1000L)));
        }

    }

    @Override
    protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new MountHolder(inflater.inflate(R.layout.me_mount_item, parent, false));
    }

    private class MountHolder extends LoadMoreAdapter<SpaceBadgeItem>.ItemHolder {

        View contentView;
        View noneView;
        ImageView iconView;

        TextView nameView;
        TextView firstMsgView;
        TextView secondMsgView;

        public MountHolder(View itemView) {
            super(itemView);

            // The holder looks up the avatar-box view ids, so me_mount_item must declare views
            // with those same ids.
            contentView = itemView.findViewById(R.id.avatar_box_content);
            noneView = itemView.findViewById(R.id.none_avatar_box);
            iconView = (ImageView) itemView.findViewById(R.id.avatar_box_icon);

            nameView = (TextView) itemView.findViewById(R.id.avatar_box_name);
            firstMsgView = (TextView) itemView.findViewById(R.id.avatar_box_msg_1);
            secondMsgView = (TextView) itemView.findViewById(R.id.avatar_box_msg_2);
            // Only contentView is wired to the holder, so the tap reaches onItemClick through it.
            contentView.setOnClickListener(this);
        }

        @Override
        protected void onItemClick(View v, int postion) {
            // Selecting here updates the inherited selection state that onBindItem reads.
            selectPosition(postion);
        }
    }
}
