/*
 * Footer row that holds a progress view and a no-more text; setState switches which one is shown.
 * The adapter shows or hides the whole row and sets its click listener. The state is null until
 * setState is first called.
 */
package tordazo.app.base.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tordazo.app.base.R;

class LoadMoreFooter {

    public enum FootState {
        STATE_LOADING, STATE_NOMORE;
    }

    private View rootView;
    private View loadingView;
    private TextView noMoreView;

    private FootState state;
    private Context context;

    public LoadMoreFooter(ViewGroup parent) {
        context = parent.getContext();

        initViews(parent);
    }

    private void initViews(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false, because the adapter wraps this view in a holder and
        // RecyclerView attaches it.
        rootView = inflater.inflate(R.layout.public_recycler_list_footer, parent, false);
        loadingView = rootView.findViewById(R.id.footer_progressbar);
        noMoreView = rootView.findViewById(R.id.footer_no_more);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Null before the first setState; the adapter compares it with STATE_LOADING to ignore clicks
     * during a load.
     */
    public FootState getState() {
        return state;
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    public void setFooterClickListener(View.OnClickListener clickListener) {
        rootView.setOnClickListener(clickListener);
    }

    public void setState(FootState state) {
        this.state = state;
        // Switching on a null state throws NullPointerException, so callers always pass a value.
        switch (state) {
            case STATE_LOADING:
                loadingView.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the hidden view's space, so the swap does not
                // move the other view.
                noMoreView.setVisibility(View.INVISIBLE);
                break;

            case STATE_NOMORE:
                noMoreView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    public void show() {
        rootView.setVisibility(View.VISIBLE);
    }
}
