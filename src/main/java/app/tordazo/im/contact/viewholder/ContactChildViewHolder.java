/*
 * Binds one contact row: its title, signature, avatar and room id, plus either a selection
 * checkbox or a swipe-revealed remove button. Which controls appear depends on the listeners
 * already set. A select listener turns on checkbox mode and hides the room-id handling. A remove
 * listener wires the swipe button. An item listener receives plain taps and room-id taps. bindData
 * reads the listeners at bind time, so they must be set first. In single-choice mode a tap also
 * deselects the item last tapped through this holder and asks the adapter to rebind that position.
 */
package app.tordazo.im.contact.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.im.contact.ContactItemBean;
import app.tordazo.im.contact.listener.ContactItemListener;
import app.tordazo.im.contact.listener.ContactRemoveListener;
import app.tordazo.im.contact.listener.ContactSelectListener;

import com.tencent.qcloud.tim.uikit.component.expandable.viewholders.ChildViewHolder;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

import tordazo.app.base.uikit.swiperevlea.SwipeRevealLayout;

import java.util.List;

public class ContactChildViewHolder extends ChildViewHolder {

    private ContactRemoveListener removeListener;
    private ContactSelectListener selectListener;
    private ContactItemListener itemListener;
    public TextView titleView, bodyView, unreadView, removeBtn, roomIdView;
    public ImageView avatarView;
    public SwipeRevealLayout swipeLayout;
    public CheckBox checkBox;
    public View leftView;
    /**
     * Position recorded by the last tap on this holder; it starts at 0. It is kept per holder, so
     * taps made through other holders do not update it. It is used both as an index into
     * groupItems and as an adapter position.
     */
    private int lastSelectedPosition;
    private boolean singleChoiceMode;

    public ContactChildViewHolder(View itemView) {
        super(itemView);
        bindViews();
    }

    private void bindViews() {
        swipeLayout = (SwipeRevealLayout) itemView.findViewById(R.id.im_contact_list_item_swipe_layout);
        removeBtn = itemView.findViewById(R.id.appear_layout);
        titleView = itemView.findViewById(R.id.im_contact_list_item_title);
        bodyView = itemView.findViewById(R.id.im_contact_list_item_body);
        unreadView = itemView.findViewById(R.id.im_contact_list_item_unread);
        // Hidden here and again on every bind.
        unreadView.setVisibility(View.GONE);
        avatarView = itemView.findViewById(R.id.im_contact_list_item_avatar);
        checkBox = itemView.findViewById(R.id.im_contact_list_item_checkbox);
        roomIdView = itemView.findViewById(R.id.im_contact_list_item_room_id);
        leftView = itemView.findViewById(R.id.im_contact_list_item_left);
    }

    public void setRemoveListener(ContactRemoveListener listener) {
        this.removeListener = listener;
    }

    public void setSelectListener(ContactSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * The position and bean passed here are captured by the click listeners, so a tap reports the
     * values from the latest bind of this holder.
     */
    public void bindData(final RecyclerView.Adapter adapter, final List<ContactItemBean> groupItems, final int position, final ContactItemBean bean) {
        // Falls back to the contact id when there is no nickname.
        if (!TextUtils.isEmpty(bean.getNickName())) {
            titleView.setText(bean.getNickName());
        } else {
            titleView.setText(bean.getId());
        }
        String signature = bean.getSignature();
        if (TextUtils.isEmpty(signature)) {
            bodyView.setText(R.string.public_default_signature);
        } else {
            bodyView.setText(signature);
        }
        if (selectListener != null) {
            // In selection mode the swipe drag is locked. If a remove listener is also set, the
            // block below overrides this with the bean's own swipe flag.
            swipeLayout.setLockDrag(true);
            checkBox.setVisibility(View.VISIBLE);
            // The listener is detached before restoring the checked state; otherwise setChecked on
            // a recycled row would report a change for whichever bean the old listener captured.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(bean.isSelected());
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    selectListener.onSelectChanged(bean, isChecked);
                }
            });
        }

        if (removeListener != null) {
            // The lock follows the bean's flag on each bind, because recycled layouts keep
            // whatever lock they had before.
            if (bean.isSwipeLocked()) {
                swipeLayout.setLockDrag(true);
            } else {
                swipeLayout.setLockDrag(false);
            }
            // Blacklisted contacts get the blacklist-removal label on the same button.
            if (bean.isBlackList()) {
                removeBtn.setText(R.string.im_friend_blacklist_remove);
            } else {
                removeBtn.setText(R.string.im_friend_remove);
            }
            removeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is closed before the listener runs, so the button is no longer
                    // revealed if the item is removed.
                    swipeLayout.close(true);
                    removeListener.onItemRemove(position, bean);
                }
            });
        }
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on disabled contacts are ignored entirely, including the single-choice
                // bookkeeping below.
                if(!bean.isEnable()){
                    return;
                }
                if (selectListener != null) {
                    // setChecked triggers the checkbox listener, so onSelectChanged runs before
                    // bean.setSelected updates the flag.
                    checkBox.setChecked(!checkBox.isChecked());
                    bean.setSelected(checkBox.isChecked());
                } else if (itemListener != null) {
                    // Without a select listener, a plain row tap is reported as onItemDelete.
                    itemListener.onItemDelete(position, bean);
                }
                // in single choice mode the previously selected item gets unselected
                if (singleChoiceMode) {
                    // For example, if position 1 was tapped last and position 3 is now tapped and
                    // ends up selected, item 1 is deselected and rebound. Re-tapping the same
                    // position, or a tap that deselects, clears nothing.
                    if (position != lastSelectedPosition && bean.isSelected()) {
                        groupItems.get(lastSelectedPosition).setSelected(false);
                        adapter.notifyItemChanged(lastSelectedPosition);
                    }
                }
                // Recorded on every enabled tap, even when single-choice mode is off or nothing
                // ends up selected.
                lastSelectedPosition = position;
            }
        });
        unreadView.setVisibility(View.GONE);
        // An empty avatar URL shows the bundled default icon instead of loading.
        if (TextUtils.isEmpty(bean.getAvatarUrl())) {
            avatarView.setImageResource(R.drawable.default_user_icon);
        } else {
            GlideEngine.loadImage(avatarView, bean.getAvatarUrl());
        }
        // The room id is handled only outside selection mode.
        if (selectListener == null) {
            // A value of zero or less hides the room id.
            if (bean.getRoomId() <= 0) {
                roomIdView.setVisibility(View.GONE);
            } else {
                roomIdView.setVisibility(View.VISIBLE);
                roomIdView.setText(String.valueOf(bean.getRoomId()));
                // The room id becomes clickable only when an item listener exists.
                if (itemListener != null) {
                    roomIdView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            itemListener.onItemSing(position, bean);
                        }
                    });
                }
            }
        }
    }

    public void setItemListener(ContactItemListener listener) {
        this.itemListener = listener;
    }

    public void setSingleChoiceMode(boolean singleChoiceMode) {
        this.singleChoiceMode = singleChoiceMode;
    }
}
