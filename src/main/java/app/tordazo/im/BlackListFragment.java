/*
 * Loads contacts through TordazoContactViewModel and shows them in a ContactListView. Tapping sing
 * on an item opens that contact's room in KSongActivity, and the reveal action asks the view model
 * to remove the friend. onCreateView inflates the layout, wires the listeners and the LiveData
 * observer, and then triggers the first load. Further loads run on every resume and whenever the
 * fragment becomes visible again.
 */
package app.tordazo.im;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;

import app.tordazo.BaseFragment;
import app.tordazo.R;
import app.tordazo.im.config.ToggleCounter;
import app.tordazo.im.contact.ContactItemBean;
import app.tordazo.im.contact.ContactListView;
import app.tordazo.im.contact.TordazoContactViewModel;
import app.tordazo.im.contact.listener.ContactItemListener;
import app.tordazo.im.contact.listener.ContactRemoveListener;
import app.tordazo.ksong.KSongActivity;

import common.app.core.log.Logger;

import tordazo.app.base.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Shows the contact list from TordazoContactViewModel with sing and remove actions. Each loaded
 * result hands a ToggleCounter carrying the record count to EventBus.
 */
public class BlackListFragment extends BaseFragment {
    private View rootView;
    private ContactListView blackList;
    private TordazoContactViewModel viewModel;

    private void initViews() {
        blackList = rootView.findViewById(R.id.black_list);
        blackList.setOnItemClickListener(new ContactItemListener() {
            @Override
            public void onItemSing(int position, ContactItemBean contact) {
                KSongActivity.startRoom(requireActivity(), contact.getRoomId());
            }

            @Override
            public void onItemDelete(int position, ContactItemBean contact) {

            }
        });
        blackList.setOnItemRevealClickListener(new ContactRemoveListener() {
            @Override
            public void onItemRemove(int position, ContactItemBean contact) {
                // The contact's string id is parsed as an integer for removeFriend, so it must
                // hold digits only.
                viewModel.removeFriend(Integer.parseInt(contact.getId()));
            }
        });
        // ViewModelProviders.of(this) scopes the view model to this fragment, so it survives view
        // recreation but is not shared with other fragments.
        viewModel = ViewModelProviders.of(this).get(TordazoContactViewModel.class);
        // Observing with the view lifecycle owner stops delivery once the view is destroyed, so a
        // late result never reaches a stale list view.
        viewModel.getContactsLiveData().observe(getViewLifecycleOwner(), result -> {
            // A result carrying a message counts as a failure. The list keeps its previous data
            // and no counter event is posted.
            if (result.hasMessage()) {
                ToastUtil.showToast(result.getMessage());
            } else {
                List<ContactItemBean> records = result.getValue();
                blackList.setDataSource(records);
                EventBus.getDefault().post(new ToggleCounter(true, records.size()));
            }
        });
        // The first load runs after the observer is registered, so its result is delivered to the
        // observer set up above.
        refreshBlackList();
    }

    private void refreshBlackList() {
        // viewModel is null until initViews runs, so a hidden-change callback that arrives before
        // the view exists does nothing.
        if (viewModel != null) {
            viewModel.loadContacts();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.im_blacklist_fragment, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.log("BlackListFragment", "onHiddenChanged hidden=" + hidden);
        if (!hidden) {
            refreshBlackList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("BlackListFragment", "onResume");
        refreshBlackList();
    }
}
