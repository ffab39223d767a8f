/*
 * Binds PacketRecipient rows into a paged list. onCreateItem inflates a single item layout wrapped
 * in a DescHolder. onBindItem fills the avatar, the nickname and a formatted amount from the item
 * at that position.
 */
package app.tordazo.ksong.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.ksong.bean.PacketRecipient;

import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

import tordazo.app.base.recyclerview.LoadMoreAdapter;

/**
 * Packet Desc Adapter
 *
 */
public class PacketDescAdapter extends LoadMoreAdapter<PacketRecipient> {

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        PacketRecipient item = getItem(position);
        // The cast relies on onCreateItem always creating a DescHolder, since this adapter
        // has only one view type.
        DescHolder descHolder = (DescHolder) holder;
        GlideEngine.loadImage(descHolder.avatar, item.avatarUrl);
        descHolder.name.setText(item.nickname);
        // Type 0 selects the diamond format and any other type selects the flowers format. For
        // example, type 0 with amount 5 fills the diamond string with 5.
        int amountRes = (item.type == 0 ? R.string.ksong_packet_diamond_format : R.string.ksong_packet_flowers_format);
        descHolder.amount.setText(descHolder.itemView.getContext().getString(amountRes, item.amount));
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
        return new DescHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ksong_packet_desc_item, parent, false));
    }

    /**
     * Looks up the row's child views once for each inflated layout, so binding does not repeat
     * findViewById. No click listener is registered, so rows do not respond to taps.
     */
    private class DescHolder extends ItemHolder {
        ImageView avatar;
        TextView name, amount;
        View mostMark;
        public DescHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.packet_desc_item_avatar);
            name = (TextView) itemView.findViewById(R.id.packet_desc_item_name);
            amount = (TextView) itemView.findViewById(R.id.packet_desc_item_amount);
            mostMark = itemView.findViewById(R.id.packet_desc_item_most);
        }
    }
}
