/*
 * Hosts a TordazoContactLayout that is bound in onCreateView. Every refresh path goes through
 * refreshContacts. 200 ms after the view is created, a task posted on AppContext selects position
 * 1 in the layout.
 */
package app.tordazo.im;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.tordazo.BaseFragment;
import app.tordazo.R;
import app.tordazo.im.contact.TordazoContactLayout;

import tordazo.app.base.AppContext;
import common.app.core.log.Logger;

/**
 * Contact list screen. It reloads on view creation, on each resume, and whenever it is shown
 * again.
 */
public class ContactFragment extends BaseFragment {
    private TordazoContactLayout contactLayout;

    private void bindContactLayout(View rootView) {
        contactLayout = rootView.findViewById(R.id.contact_layout);
        refreshContacts();
    }

    private void refreshContacts() {
        // Guards calls that arrive before onCreateView has bound the layout, such as
        // onHiddenChanged on a fragment whose view was never created.
        if (contactLayout != null) {
            contactLayout.loadData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_contact_fragment, container, false);
        bindContactLayout(view);
        // The selection is posted with a 200 ms delay instead of being made at once. The null
        // check inside the task guards the field at the time the task runs.
        AppContext.getInstance().postDelayed(new Runnable() {
            public void run() {
                if (contactLayout != null) {
                    contactLayout.selectPosition(1);
                }
            }
        }, 200L);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.log("ContactFragment", "onHiddenChanged hidden=" + hidden);
        if (!hidden) {
            refreshContacts();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("ContactFragment", "onResume");
        refreshContacts();
    }
}
