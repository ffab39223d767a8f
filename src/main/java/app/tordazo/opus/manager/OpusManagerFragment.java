/*
 * Screen that lists the current user's posts with pull-to-refresh, an empty state and a progress
 * overlay, backed by OpusManagerViewModel. The list is requested on each resume and on swipe.
 * Results arrive through the view model's LiveData, observed from onViewCreated, and are pushed
 * into OpusManagerAdapter. A delete tapped in the adapter comes back here through
 * OnDeleteListener, is confirmed in a dialog and sent through the view model; on success the row
 * at the recorded position is removed.
 */
package app.tordazo.opus.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.tordazo.BaseFragment;
import app.tordazo.R;
import app.tordazo.Result;
import tordazo.app.base.recyclerview.LoadMoreAdapter;

import java.util.List;

public class OpusManagerFragment extends BaseFragment implements OpusManagerAdapter.OnDeleteListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private OpusManagerAdapter adapter;
    private View emptyLayout;
    private View progressBar;

    private OpusManagerViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the fragment rather than its view, so the view model outlives onDestroyView.
        viewModel = new ViewModelProvider(this).get(OpusManagerViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.opus_manager_fragment, container, false);
        refreshLayout= rootView.findViewById(R.id.opus_manager_refresh);
        refreshLayout.setOnRefreshListener(() -> refreshOpus());

        recyclerView = rootView.findViewById(R.id.opus_manager_recycler);
        adapter=new OpusManagerAdapter(this);
        recyclerView.setAdapter(adapter);
        // The listener reads emptyLayout when it is called, not when it is registered, so it sees
        // the field assigned a few lines below.
        adapter.setDataChangeListener(new LoadMoreAdapter.DataChangeListener() {
            @Override
            public void onDataChanged(int newSize) {
                emptyLayout.setVisibility(newSize==0?View.VISIBLE:View.GONE);
            }
        });
        emptyLayout=rootView.findViewById(R.id.empty_layout);
        progressBar=rootView.findViewById(R.id.circle_progressBar_layout);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list every time onResume runs, in addition to pull-to-refresh.
        refreshOpus();
    }

    private void refreshOpus() {
        viewModel.loadOpus();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        observeResults();
    }

    private void observeResults(){
        // Observers are tied to getViewLifecycleOwner, so they are dropped when the view is
        // destroyed and added again on the next onViewCreated.
        viewModel.getListResult().observe(getViewLifecycleOwner(), new Observer<Result<List<OpusItem>>>() {
            @Override
            public void onChanged(Result<List<OpusItem>> result) {
                // The overlays are cleared on any result, success or failure; on failure the
                // current items stay as they are.
                progressBar.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                if (result.isSuccess()) {
                    adapter.setItems(result.data);
                }
            }
        });

        viewModel.getDeleteResult().observe(getViewLifecycleOwner(), new Observer<Result<Integer>>() {
            @Override
            public void onChanged(Result<Integer> result) {
                progressBar.setVisibility(View.GONE);
                if (result.isSuccess()) {
                    // result.data is the position passed to deleteOpus, so removeItem also shifts
                    // the adapter's expanded row.
                    adapter.removeItem(result.data);
                }
            }
        });
    }

    @Override
    public void onDeleteClick(final int position, final OpusItem opus) {
        Context context=getContext();
        // If the fragment is detached, the tap is ignored and no delete is started.
        if(context==null){
            return;
        }
        AlertDialog.Builder builder=new AlertDialog.Builder(context, 5);
        builder.setMessage(R.string.friend_circle_delete_dialog_msg);
        builder.setPositiveButton(R.string.friend_circle_delete_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressBar.setVisibility(View.VISIBLE);
                // Song posts are deleted by song.postId and MV posts by mv.id; the post's own
                // opusId is not used.
                long postId=opus.song!=null?opus.song.postId:opus.mv.id;
                // The position is the one captured at tap time, and it travels back unchanged
                // through deleteResult.
                viewModel.deleteOpus(position,postId);
            }
        });
        builder.setNegativeButton(R.string.public_cancel,null);
        builder.create().show();
    }

}
