/*
 * Hosts the grouped contact list and connects it to an activity-scoped TordazoContactViewModel.
 * The constructor inflates the layout and wires row clicks to opening a sing room or a chat, and
 * reveal clicks to the view model's removeGroup. It then observes three LiveData streams. A
 * friends or groups result either shows its message as a toast or goes to the list view, and a
 * contacts result without a message posts a ToggleCounter with its size on the default EventBus.
 * loadData asks for friends and groups, and their results come back through those observers.
 */
package app.tordazo.im.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import app.tordazo.R;
import app.tordazo.im.base.DataResult;
import app.tordazo.im.chat.ChatActivity;
import app.tordazo.im.config.ToggleCounter;
import app.tordazo.im.contact.listener.ContactItemListener;
import app.tordazo.im.contact.listener.ContactRemoveListener;
import app.tordazo.im.contact.listener.ContactSelectListener;
import app.tordazo.ksong.KSongActivity;
import tordazo.app.base.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class TordazoContactLayout extends LinearLayout {
    private TordazoContactGroupedListView listView;
    private TordazoContactViewModel viewModel;

    public TordazoContactLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        observeData();
    }

    private void observeData() {
        // The view must be created with a FragmentActivity context; any other context makes this
        // cast throw ClassCastException.
        final FragmentActivity activity = (FragmentActivity) getContext();
        inflate(getContext(), R.layout.im_contact_layout, this);
        listView = findViewById(R.id.contact_listview);
        listView.setOnItemClickListener(new ContactItemListener() {
            @Override
            public void onItemSing(int pos, ContactItemBean bean) {
                KSongActivity.startRoom(activity, bean.getRoomId());
            }

            @Override
            public void onItemDelete(int pos, ContactItemBean bean) {
                ChatActivity.startChat(activity, bean.isGroup(), bean.getId(), bean.getDisplayName());
            }
        });

        listView.setOnItemRevealClickListener(new ContactRemoveListener() {
            @Override
            public void onItemRemove(int pos, ContactItemBean bean) {
                // bean.getId() must be decimal integer text, or Integer.parseInt throws
                // NumberFormatException inside the click.
                viewModel.removeGroup(Integer.parseInt(bean.getId()));
            }
        });

        // Scoped to the activity, so every view in the same activity shares one
        // TordazoContactViewModel. The click listeners above read this field only when clicked,
        // after it is set.
        viewModel = ViewModelProviders.of(activity).get(TordazoContactViewModel.class);
        // The activity is the lifecycle owner, so these observers get values only while it is at
        // least started, and they are removed when it is destroyed.
        viewModel.getFriendsLiveData().observe(activity, new Observer<DataResult<List<ContactItemBean>>>() {
            @Override
            public void onChanged(DataResult<List<ContactItemBean>> dataResult) {
                if (dataResult.hasMessage()) {
                    ToastUtil.showToast(dataResult.getMessage());
                } else {
                    listView.setFriends(dataResult.getValue());
                }
            }
        });

        viewModel.getGroupsLiveData().observe(activity, new Observer<DataResult<List<ContactItemBean>>>() {
            @Override
            public void onChanged(DataResult<List<ContactItemBean>> dataResult) {
                if (dataResult.hasMessage()) {
                    ToastUtil.showToast(dataResult.getMessage());
                } else {
                    listView.setGroups(dataResult.getValue());
                }
            }
        });

        viewModel.getContactsLiveData().observe(activity, new Observer<DataResult<List<ContactItemBean>>>() {
            @Override
            public void onChanged(DataResult<List<ContactItemBean>> listDataResult) {
                // An empty list posts a counter of 0, and a result that carries a message posts
                // nothing.
                if (!listDataResult.hasMessage()) {
                    List<ContactItemBean> list = listDataResult.getValue();
                    EventBus.getDefault().post(new ToggleCounter(true, list.size()));
                }
            }
        });
    }

    public void selectPosition(int pos) {
        listView.selectPosition(pos);
    }

    /**
     * Only friends and groups are requested here. The contacts stream observed above is filled by
     * the view model's loadContacts, which runs after a successful removeFriend.
     */
    public void loadData() {
        viewModel.loadFriends();
        viewModel.loadGroups();
    }

    public void setOnSelectChangeListener(ContactSelectListener listener) {
        listView.setOnSelectChangeListener(listener);
    }
}
