package app.tordazo.im.contact;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.im.contact.listener.ContactItemListener;
import app.tordazo.im.contact.listener.ContactRemoveListener;
import app.tordazo.im.contact.listener.ContactSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A flat contact list (the blacklist, the friends to pick for a group). The listeners decide what
 * rows offer: a checkbox with a select listener, a swipe-to-remove button with a remove listener.
 */
public class ContactListView extends RecyclerView {
    private final TordazoContactSelectableAdapter adapter;

    public ContactListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        adapter = new TordazoContactSelectableAdapter(new ArrayList<ContactItemBean>());
        setAdapter(adapter);
    }

    public void setOnItemClickListener(ContactItemListener listener) {
        adapter.setOnItemClickListener(listener);
    }

    public void setOnItemRevealClickListener(ContactRemoveListener listener) {
        adapter.setOnItemRevealClickListener(listener);
    }

    public void setOnSelectChangeListener(ContactSelectListener listener) {
        adapter.setOnSelectChangeListener(listener);
    }

    /**
     * Shows these contacts; a null list shows none.
     */
    public void setDataSource(List<ContactItemBean> contacts) {
        adapter.setData(contacts == null ? new ArrayList<ContactItemBean>() : contacts);
    }
}
