/*
 * Lists one user's friend-circle posts through FriendCircleViewModel on tab 3 and reacts to delete
 * and hide results. onCreate parses the user and obtains the view model, onCreateView wires the
 * refresh layout, adapter and empty view, and onActivityCreated attaches observers before issuing
 * requests. Tab-3 results replace the adapter's items. A successful delete removes the item named
 * by the result, and a successful hide sets privacy to 2 on the item at the returned position.
 * Both of these results hide the progress view that onMoreClick shows.
 */
package app.tordazo.personalspace;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.tordazo.BaseFragment;
import app.tordazo.R;
import app.tordazo.friendcircle.FriendCircleBase;
import app.tordazo.square.friendcircle.FriendCircleAdapter;
import app.tordazo.square.friendcircle.FriendCircleResult;
import app.tordazo.square.friendcircle.FriendCircleViewModel;
import app.tordazo.user.UserProfile;

import tordazo.app.base.util.JSONUtil;

public class SpaceFriendCircleFragment extends BaseFragment implements View.OnClickListener, FriendCircleAdapter.FriendCircleListener {

    private RecyclerView recycler;
    private FriendCircleAdapter adapter;
    private View emptyView;
    private View progressView;

    private UserProfile user;
    private FriendCircleViewModel viewModel;
    private SwipeRefreshLayout refreshLayout;

    public static SpaceFriendCircleFragment newInstance(UserProfile user) {
        SpaceFriendCircleFragment fragment = new SpaceFriendCircleFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user_detail", JSONUtil.toJson(user));
        fragment.setArguments(bundle);
        return fragment;
    }

    private void loadCircle(boolean refresh) {
        // loadCircle and loadMoreCircle both target tab 3 and this user; they differ only in the
        // third and fourth flags passed to loadPosts.
        viewModel.loadPosts(3, user.user.userId, false, refresh, true);
    }

    private void loadMoreCircle() {
        viewModel.loadPosts(3, user.user.userId, true, true, true);
    }

    private void observeData() {
        // All observers are attached before the first load in onActivityCreated, so no result is
        // missed.
        viewModel.getTabResults(3).observe(getViewLifecycleOwner(), this::onResult);
        viewModel.getDeleteResult().observe(getViewLifecycleOwner(), (result) -> {
            progressView.setVisibility(View.GONE);
            if (result.isSuccess()) {
                adapter.removeItem(result.data);
            }
        });
        viewModel.getHideResult().observe(getViewLifecycleOwner(), (result) -> {
            progressView.setVisibility(View.GONE);
            if (result.isSuccess()) {
                ((FriendCircleBase) adapter.getItem(result.data)).privacy = 2;
                adapter.notifyItemChanged(result.data);
            }
        });
    }

    private void onResult(FriendCircleResult result) {
        // Results whose tab is not 3 are dropped. For a tab-3 result the spinner stops and
        // load-more is switched off whether or not it succeeded, and a failure keeps the current
        // items.
        if (3 != result.tab)
            return;
        refreshLayout.setRefreshing(false);
        adapter.setHasMore(false);
        if (result.isSuccess()) {
            adapter.setItems(result.data.posts);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        observeData();
        viewModel.loadPosts(3, user.user.userId, false, true, true);
        loadCircle(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            String userJson = bundle.getString("user_detail");
            if (!TextUtils.isEmpty(userJson)) {
                user = JSONUtil.fromJson(userJson, UserProfile.class);
            }
        }
        // viewModel is created here because onActivityCreated observes and loads through it.
        viewModel = new ViewModelProvider(this).get(FriendCircleViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.personal_space_friend_circle_fragment, container, false);
        refreshLayout = root.findViewById(R.id.friend_circle_refresh);
        refreshLayout.setOnRefreshListener(()-> loadCircle(true));
        recycler = root.findViewById(R.id.friend_circle_recycler);
        adapter = new FriendCircleAdapter(this);
        // The empty view is shown exactly when the adapter reports a count of 0. The lambda reads
        // emptyView when it runs, so the field must be assigned before the first data change
        // arrives.
        adapter.setDataChangeListener(currentCount -> emptyView.setVisibility((0 == currentCount)? View.VISIBLE : View.GONE));
        recycler.setAdapter(adapter);
        adapter.setHasMore(false);
        // Load-more is wired here but starts disabled, and onResult disables it again after every
        // result.
        adapter.setLoadMoreListener(this::loadMoreCircle);
        emptyView = root.findViewById(R.id.empty_layout);
        progressView = root.findViewById(R.id.circle_progressBar_layout);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onMoreClick(long postId, int position) {
        // The progress overlay stays up until the delete observer receives the result.
        progressView.setVisibility(View.VISIBLE);
        viewModel.deletePost(postId, position);
    }

    @Override
    public void onPraiseClick(long postId, int position) {

    }

    @Override
    public void onClick(View view) {

    }
}
