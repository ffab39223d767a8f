/*
 * Adapts a flat list of ContactItemBean to rows of im_contact_selecable_adapter_item, and each
 * ContactChildViewHolder draws its own row. The adapter hands each holder the current listeners
 * and selection mode at bind time. The setters only store their values, so a change reaches a row
 * when that row is next bound, while setData swaps the list and rebinds everything.
 */
package app.tordazo.im.contact;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.im.contact.viewholder.ContactChildViewHolder;
import app.tordazo.im.contact.listener.ContactItemListener;
import app.tordazo.im.contact.listener.ContactRemoveListener;
import app.tordazo.im.contact.listener.ContactSelectListener;

import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

import java.util.List;

public class TordazoContactSelectableAdapter extends RecyclerView.Adapter<ContactChildViewHolder> {
    protected List<ContactItemBean> data;
    private ContactItemListener itemClickListener;
    private ContactRemoveListener itemRevealClickListener;
    private ContactSelectListener selectChangeListener;
    private boolean singleSelectMode;

    public TordazoContactSelectableAdapter(List<ContactItemBean> data) {
        this.data = data;
        LayoutInflater.from(TUIKit.getAppContext());
    }

    @Override
    public void onBindViewHolder(final ContactChildViewHolder holder, int position) {
        // Listeners and the mode are applied again on every bind, because a recycled holder may
        // still carry settings from a previous item or from an older setter call.
        final ContactItemBean entity = data.get(position);
        holder.setItemListener(itemClickListener);
        holder.setSelectListener(selectChangeListener);
        holder.setRemoveListener(itemRevealClickListener);
        holder.setSingleChoiceMode(singleSelectMode);
        holder.bindData(this, data, position, entity);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so setData(null) shows no rows.
        return data != null ? data.size() : 0;
    }

    @Override
    public ContactChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.im_contact_selecable_adapter_item, null);
        ContactChildViewHolder vh = new ContactChildViewHolder(v);
        return vh;
    }

    @Override
    public void onViewRecycled(ContactChildViewHolder holder) {
        if (holder != null) {
            // Cancels any pending image load for the avatar and clears its drawable, so a reused
            // row does not show the previous contact's picture.
            GlideEngine.clear(holder.avatarView);
            holder.avatarView.setImageResource(0);
        }
        super.onViewRecycled(holder);
    }

    public void setData(List<ContactItemBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ContactItemListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemRevealClickListener(ContactRemoveListener listener) {
        this.itemRevealClickListener = listener;
    }

    public void setOnSelectChangeListener(ContactSelectListener listener) {
        this.selectChangeListener = listener;
    }

    /**
     * There is no notify call here, so rows already on screen keep the old mode until they are
     * bound again.
     */
    public void setSingleSelectMode(boolean singleSelectMode) {
        this.singleSelectMode = singleSelectMode;
    }
}
