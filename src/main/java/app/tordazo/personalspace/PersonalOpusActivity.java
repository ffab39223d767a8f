/*
 * Shows one user's posts in a pull-to-refresh list, using the user id that start puts into the
 * launch intent. onCreate wires up the views and subscribes to the view model's LiveData through
 * observeOpus, then asks for the first load. Pull-to-refresh repeats the same load. Every result,
 * success or failure, hides the progress view and stops the refresh spinner. Only a successful
 * result replaces the adapter items, and the adapter's size callback then shows or hides the empty
 * view.
 */
package app.tordazo.personalspace;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.tordazo.BaseActivity;
import app.tordazo.R;
import app.tordazo.opus.manager.OpusItem;
import app.tordazo.opus.manager.OpusManagerAdapter;

import java.util.List;

public class PersonalOpusActivity extends BaseActivity implements OpusManagerAdapter.OnDeleteListener, View.OnClickListener {
    /**
     * Extra key written by start and read back in onCreate; both sides must use the same string.
     */
    private static final String KEY_USER_ID = "KEY_USER_ID";
    private RecyclerView recyclerView;
    private OpusManagerAdapter opusAdapter;
    private SwipeRefreshLayout refreshLayout;
    private View emptyLayout;
    private View progressLayout;

    private PersonalOpusViewModel viewModel;
    private long userId;

    public static void start(Context context, long userId) {
        Intent starter = new Intent(context, PersonalOpusActivity.class);
        starter.putExtra(KEY_USER_ID, userId);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_opus_activity);
        // A missing extra gives 0, and 0 is passed to the view model unchanged.
        userId = getIntent().getLongExtra(KEY_USER_ID, 0);
        findViewById(R.id.personal_opus_back).setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.personal_opus_refresh);
        refreshLayout.setOnRefreshListener(() -> loadOpus());

        recyclerView = (RecyclerView) findViewById(R.id.personal_opus_recycler);
        opusAdapter = new OpusManagerAdapter(this);
        recyclerView.setAdapter(opusAdapter);
        // The callback receives the new item count; a count of 0 shows the empty view, and any
        // other count hides it.
        opusAdapter.setDataChangeListener(size -> {
            emptyLayout.setVisibility(size == 0 ? View.VISIBLE :View.GONE);
        });

        emptyLayout = findViewById(R.id.empty_layout);
        progressLayout = findViewById(R.id.circle_progressBar_layout);

        // Must run before loadOpus, because it assigns viewModel and loadOpus dereferences it.
        observeOpus();

        loadOpus();
    }

    private void observeOpus() {
        // ViewModelProviders scopes the view model to this activity, so it and its LiveData
        // survive configuration changes.
        viewModel = ViewModelProviders.of(this).get(PersonalOpusViewModel.class);
        viewModel.getPostsData().observe(this, result -> {
            progressLayout.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
            // A failed result leaves the list as it was; the view model has already shown the
            // error as a toast.
            if (result.isSuccess()) {
                opusAdapter.setItems((List) result.data);
            }
        });
    }

    private void loadOpus() {
        viewModel.loadPosts(userId);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.personal_opus_back) {
            onBackPressed();
        }
    }

    @Override
    public void onDeleteClick(int position, OpusItem opusItem) {

    }
}
