/*
 * Shows or hides the recent fragment's loading view as the observed flag changes.
 */
package app.tordazo.im;

import android.view.View;

import androidx.lifecycle.Observer;

import app.tordazo.R;

/**
 * Shows the recent list's progress bar while the conversations load.
 */
class LoadingStateObserver implements Observer<Boolean> {
    private final RecentMsgFragment fragment;

    LoadingStateObserver(RecentMsgFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean loading) {
        View root = fragment.getView();
        // Before the fragment's view exists, or after it is gone, getView is null and the change
        // is dropped.
        if (root != null) {
            // A null flag counts as not loading.
            root.findViewById(R.id.conversation_loading).setVisibility(
                    Boolean.TRUE.equals(loading) ? View.VISIBLE : View.GONE);
        }
    }
}
