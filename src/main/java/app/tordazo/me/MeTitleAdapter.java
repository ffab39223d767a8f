/*
 * Binds SpaceBadgeItem rows into the me_title_item layout, using the selection and click handling
 * of TitleAdapter. Each row takes one of two forms. An item with id 0 shows fixed string resources
 * and a placeholder in place of the icon. Any other item loads its image with Glide and shows its
 * name and a formatted end date. Tapping a row's content view calls selectPosition, which reports
 * the item to the listener unless that row is already selected. The highlighted row moves only
 * when setData or setSelectedItem changes selectedPosition.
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

import java.util.Date;

public class MeTitleAdapter extends TitleAdapter {

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        SpaceBadgeItem item = getItem(position);
        TitleHolder titleHolder = (TitleHolder) holder;

        // The highlight follows selectedPosition, not the last tap, because selectPosition never
        // assigns it.
        titleHolder.contentView.setSelected(selectedPosition == position);
        // An id of 0 marks the "no title" entry, so the placeholder view replaces the icon.
        titleHolder.noneView.setVisibility(item.id == 0 ? View.VISIBLE : View.GONE);
        titleHolder.iconView.setVisibility(item.id == 0 ? View.GONE : View.VISIBLE);
        if (item.id == 0) {
            titleHolder.nameView.setText(R.string.me_title_none);
            titleHolder.msg1View.setText(R.string.me_title_none_msg_1);
            titleHolder.msg2View.setText(R.string.me_title_none_msg_2);
        } else {
            Glide.with(titleHolder.iconView).load(Uri.parse(item.image)).into(titleHolder.iconView);
            titleHolder.nameView.setText(item.name);
            titleHolder.msg1View.setText(R.string.me_title_time_msg);
            // endTime is in seconds and Date needs milliseconds, so 90061 becomes 90061000. The L
            // suffix makes the multiplication long, so large second values cannot overflow int.
            titleHolder.msg2View.setText(dateFormat.format(new Date(item.endTime * 1000L)));
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
        return new TitleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.me_title_item, parent, false));
    }

    private class TitleHolder extends ItemHolder {

        View contentView;
        View noneView;
        ImageView iconView;
        TextView nameView;
        TextView msg1View;
        TextView msg2View;

        public TitleHolder(View itemView) {
            super(itemView);

            contentView = itemView.findViewById(R.id.title_content);
            noneView = itemView.findViewById(R.id.none_title);
            iconView = itemView.findViewById(R.id.title_icon);
            nameView = itemView.findViewById(R.id.title_name);
            msg1View = itemView.findViewById(R.id.title_msg_1);
            msg2View = itemView.findViewById(R.id.title_msg_2);
            // Clicks on the content view are routed through the holder to onItemClick.
            contentView.setOnClickListener(this);
        }

        @Override
        protected void onItemClick(View view, int position) {
            // This only notifies the listener and skips the row that is already selected. It does
            // not move the highlight.
            selectPosition(position);
        }
    }
}
