/*
 * Shows the user's opus list in a pull-to-refresh RecyclerView and lets an item be deleted after a
 * confirmation dialog. The view model is assigned only in c, while b attaches observers and da
 * reloads the list, so c must run before both of them. Load and delete results arrive through
 * LiveData, and both observers hide the progress overlay whether or not the request succeeded.
 */
package app.tordazo.opus.online;

import a.s.a.m;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.BaseFragment;
import app.tordazo.R;

public class OpusOnlineFragment extends BaseFragment implements OpusAdapter.OnItemActionListener {

    private OpusViewModel viewModel;

    private m refreshLayout;
    private RecyclerView recyclerView;
    private OpusAdapter adapter;

    private View emptyLayout;
    private View progressLayout;

    /**
     * 刷新数据
     */
    private void refreshList() {
        viewModel.loadOpusList();
    }

    private void observeLiveData() {
        // On failure the adapter keeps its previous items; only the overlay and the refresh
        // spinner are reset.
        viewModel.getOpusList().a(L(), resource -> {
            progressLayout.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
            if (resource.isSuccess()) {
                adapter.setData(resource.data);
            }
        });
        viewModel.getDeleteResult().a(L(), resource -> {
            progressLayout.setVisibility(View.GONE);
            // Only a successful delete changes the list; a failed one just hides the overlay that
            // the confirm button showed.
            if (resource.isSuccess()) {
                adapter.removeItem(resource.data);
            }
        });
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.opus_manager_fragment, container, false);
        refreshLayout = (m) view.findViewById(R.id.opus_manager_refresh);
        refreshLayout.setOnRefreshListener(this::refreshList);
        recyclerView = (RecyclerView) view.findViewById(R.id.opus_manager_recycler);
        adapter = new OpusAdapter(this);
        recyclerView.setAdapter(adapter);
        // The empty placeholder is visible exactly when the adapter reports zero items; the lambda
        // reads emptyLayout only when it runs, so it uses the view assigned on the next line.
        adapter.setOnCountChangeListener(count -> emptyLayout.setVisibility(count == 0 ? View.VISIBLE : View.GONE));
        emptyLayout = view.findViewById(R.id.empty_layout);
        progressLayout = view.findViewById(R.id.circle_progressBar_layout);

        return view;
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        observeLiveData();
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(OpusViewModel.class);
    }

    @Override
    public void da() {
        super.da();
        refreshList();
    }

    @Override
    public void confirmDelete(int position, OpusItem opus) {
        Context context = q();
        // Without a context no dialog is built and nothing is deleted.
        if (context == null) return;

        androidx.appcompat.app.l.a_2 builder = new androidx.appcompat.app.l.a_2(context, 5);
        builder.a(R.string.friend_circle_delete_dialog_msg);
        // Confirming shows the overlay until the delete-result observer hides it, and sends both
        // the list position and the item's detail id.
        builder.b(R.string.friend_circle_delete_dialog_ok, (dialog, which) -> {
            progressLayout.setVisibility(View.VISIBLE);
            viewModel.deleteOpus(position, opus.detail.id);
        });
        // The cancel handler is empty, so cancelling leaves the list and the overlay untouched.
        builder.a(R.string.public_cancel, (dialog, which) -> {
        });
        builder.a().show();
    }

}
