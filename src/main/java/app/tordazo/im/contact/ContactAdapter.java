/*
 * Adapts expandable contact groups to a RecyclerView by creating group header holders and contact
 * row holders, then binding each row to its contact. The remove listener, the select listener and
 * the single-choice flag are copied into each row holder when it is created, so they must be set
 * before rows are first created. The item listener is different: it is read only when a row's
 * delete action fires. Swipe state for all rows goes through one shared manager with
 * setCloseOthersOnDrag enabled, and each row's swipe layout is bound under its contact id.
 */
package app.tordazo.im.contact;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.tordazo.R;
import app.tordazo.im.contact.listener.ContactItemListener;
import app.tordazo.im.contact.listener.ContactRemoveListener;
import app.tordazo.im.contact.listener.ContactSelectListener;
import app.tordazo.im.contact.viewholder.ContactChildViewHolder;
import app.tordazo.im.contact.viewholder.ContactGroupViewHolder;
import app.tordazo.ksong.KSongActivity;

import com.tencent.qcloud.tim.uikit.component.expandable.ExpandableRecyclerViewAdapter;
import com.tencent.qcloud.tim.uikit.component.expandable.models.ExpandableGroup;

import tordazo.app.base.uikit.swiperevlea.SwipeRevealManager;

import java.util.List;

public class ContactAdapter extends ExpandableRecyclerViewAdapter<ContactGroupViewHolder, ContactChildViewHolder> {

    /**
     * One manager for every row, so swipe handling can span rows rather than stay inside each
     * holder.
     */
    private SwipeRevealManager swipeHelper = new SwipeRevealManager();
    private ContactItemListener itemListener;
    private ContactRemoveListener removeListener;
    private ContactSelectListener selectListener;
    /**
     * Copied into each holder in onCreateChildViewHolder, so changing it later leaves existing
     * holders unchanged.
     */
    private boolean singleChoiceMode;

    public ContactAdapter(List<? extends ExpandableGroup> groups) {
        super(groups);
        swipeHelper.setCloseOthersOnDrag(true);
    }

    /**
     * Public entry point to the base class's toggleGroup for the group at pos.
     */
    public void toggleGroupAt(int pos) {
        toggleGroup(pos);
    }

    @Override
    public void onBindChildViewHolder(final ContactChildViewHolder holder, int position, ExpandableGroup group, int childIndex) {
        // Rows always come from TordazoRelationBean groups, and their items are ContactItemBean.
        final ExpandableGroup contactExpandableGroup = (TordazoRelationBean) group;
        // childIndex indexes this group's item list, while position is the flat adapter position
        // that the holder captures in its click handlers.
        final ContactItemBean data = ((ContactItemBean) contactExpandableGroup.getItems().get(childIndex));
        // Binds the recycled swipe layout under the contact id, so the manager associates swipe
        // state with the contact rather than with the view.
        swipeHelper.bind(holder.swipeLayout, data.getId());
        holder.bindData(this, contactExpandableGroup.getItems(), position, data);
    }

    @Override
    public void onBindGroupViewHolder(ContactGroupViewHolder holder, int position, ExpandableGroup group) {
        holder.bindTitle(group);
    }

    @Override
    public ContactChildViewHolder onCreateChildViewHolder(final ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout_ attributes on the XML root are not applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_contact_selecable_adapter_item, null);
        final ContactChildViewHolder holder = new ContactChildViewHolder(view);
        // Each holder gets its own wrapper: delete first asks the manager to close swipe layouts,
        // passing this row's layout, then forwards to the adapter's item listener.
        holder.setItemListener(new ContactItemListener() {
            @Override
            public void onItemDelete(int position, ContactItemBean item) {
                ContactAdapter.this.swipeHelper.closeAll(holder.swipeLayout);
                ContactAdapter.this.itemListener.onItemDelete(position, item);
            }

            @Override
            public void onItemSing(int position, ContactItemBean item) {
                // The sing action starts the room screen directly from the parent's context and
                // does not reach the adapter-level item listener.
                KSongActivity.startRoom(parent.getContext(), item.getRoomId());
            }
        });
        // Set now, only at creation; holders reused for other contacts keep these values.
        holder.setRemoveListener(removeListener);
        holder.setSelectListener(selectListener);
        holder.setSingleChoiceMode(singleChoiceMode);

        return holder;
    }

    @Override
    public ContactGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_contact_selecable_adapter_group, null);
        return new ContactGroupViewHolder(view);
    }

    public void setItemListener(ContactItemListener listener) {
        this.itemListener = listener;
    }

    public void setRemoveListener(ContactRemoveListener listener) {
        this.removeListener = listener;
    }

    public void setSelectListener(ContactSelectListener listener) {
        this.selectListener = listener;
    }

    public void setSingleChoiceMode(boolean singleChoiceMode) {
        this.singleChoiceMode = singleChoiceMode;
    }
}
