/*
 * Shows contacts as two expandable sections, groups first and friends second, in a RecyclerView
 * whose layout manager is also given to a side index bar. setFriends and setGroups each build a
 * new TordazoRelationBean whose title is formatted with the list size, store it in a field, and
 * post message 1000 to a main-looper Handler. handleMessage then calls refreshRelations, which
 * puts the current beans back into slots 0 and 1 of the list given to ContactAdapter and calls
 * notifyDataSetChanged. The listener and selection setters forward straight to that adapter.
 */
package app.tordazo.im.contact;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;

import app.tordazo.im.contact.listener.ContactItemListener;
import app.tordazo.im.contact.listener.ContactRemoveListener;
import app.tordazo.im.contact.listener.ContactSelectListener;

import com.tencent.qcloud.tim.uikit.component.CustomLinearLayoutManager;
import com.tencent.qcloud.tim.uikit.component.indexlib.IndexBar.widget.IndexBar;

import java.util.ArrayList;
import java.util.List;

public class TordazoContactGroupedListView extends LinearLayout {
    private RecyclerView recyclerView;
    private CustomLinearLayoutManager layoutManager;
    private ContactAdapter adapter;
    /**
     * The field initializer runs after super() and before the constructor calls initView, so the
     * list already exists when initView adds to it.
     */
    private List<TordazoRelationBean> relations = new ArrayList<>();
    private TordazoRelationBean groupsRelation;
    private TordazoRelationBean friendsRelation;
    private IndexBar indexBar;
    private TextView sideBarHint;
    private TextView countView;

    public TordazoContactGroupedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.im_contact_list, this);
        recyclerView = findViewById(R.id.contact_member_list);

        layoutManager = new CustomLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // These placeholder sections use a count of 0 and fill slots 0 and 1, so refreshRelations
        // finds two entries to replace even before any data arrives.
        groupsRelation = new TordazoRelationBean(getContext().getString(R.string.im_contact_groups_title, 0), new ArrayList<>());
        friendsRelation = new TordazoRelationBean(getContext().getString(R.string.im_contact_friends_title, 0), new ArrayList<>());

        relations.add(0, groupsRelation);
        relations.add(1, friendsRelation);

        adapter = new ContactAdapter(relations);
        recyclerView.setAdapter(adapter);

        sideBarHint = findViewById(R.id.contact_tvSideBarHint);
        indexBar = findViewById(R.id.contact_indexBar);
        indexBar.setPressedShowTextView(sideBarHint)
                .setNeedRealIndex(true)//设置需要真实的索引
                .setLayoutManager(layoutManager);//设置RecyclerView的LayoutManager

        countView = findViewById(R.id.contact_count);
        countView.setText(String.format(getResources().getString(R.string.contact_count), 0));
    }

    public void setOnItemClickListener(ContactItemListener listener) {
        adapter.setItemListener(listener);
    }

    public void setOnItemRevealClickListener(ContactRemoveListener listener) {
        adapter.setRemoveListener(listener);
    }

    public void setOnSelectChangeListener(ContactSelectListener listener) {
        adapter.setSelectListener(listener);
    }

    public void setSingleSelectMode(boolean singleChoiceMode) {
        adapter.setSingleChoiceMode(singleChoiceMode);
    }

    public void selectPosition(int pos) {
        adapter.toggleGroupAt(pos);
    }

    // Rebuilds the group list on the main thread
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                refreshRelations();
            }
        }
    };

    /**
     * This can be called from any thread, because the refresh itself runs later on the main
     * looper, when the message is handled.
     */
    public void requestRefresh() {
        final Message message = new Message();
        message.what = 1000;
        handler.sendMessage(message);
    }

    public void refreshRelations() {
        // Each remove is paired with an add at the same index: [g, f] becomes [f], then [g', f],
        // then [g'], then [g', f']. The list keeps two entries and the newest beans take their
        // slots. It needs at least two entries, or remove(1) throws.
        relations.remove(0);
        relations.add(0, groupsRelation);
        relations.remove(1);
        relations.add(1, friendsRelation);
        adapter.notifyDataSetChanged();
    }

    public ContactAdapter getAdapter() {
        return adapter;
    }

    public void setFriends(List<ContactItemBean> friends) {
        // friends must not be null, since its size is read; for 12 friends the title resource is
        // formatted with 12. Only the field changes here, and the queued refresh later swaps the
        // new bean into the adapter's list.
        friendsRelation = new TordazoRelationBean(getContext().getResources().getString(R.string.im_contact_friends_title, friends.size()), friends);
        requestRefresh();
    }

    public void setGroups(List<ContactItemBean> groups) {
        groupsRelation = new TordazoRelationBean(getContext().getString(R.string.im_contact_groups_title, groups.size()), groups);
        requestRefresh();
    }
}
