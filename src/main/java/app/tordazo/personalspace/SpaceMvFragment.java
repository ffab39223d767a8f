/*
 * Shows a list of a user's MV posts fetched by SpaceOpusViewModel and opens the detail screen when
 * a post is tapped. onCreate parses the user from the arguments, onCreateView sets up the refresh
 * layout and adapter, and onViewCreated obtains the view model, attaches the observer and issues
 * the first load. Every load goes through loadMvs, which does nothing when no user was parsed.
 */
package app.tordazo.personalspace;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.tordazo.BaseFragment;
import app.tordazo.R;
import app.tordazo.main.FeedItem;
import app.tordazo.mv.MVDetailActivity;
import app.tordazo.user.UserProfile;

import com.tordazo.ImageLoader;

import tordazo.app.base.recyclerview.LoadMoreAdapter;
import tordazo.app.base.util.JSONUtil;

/**
 * Lists a user's MV posts, reloading on pull-to-refresh and whenever onHiddenChanged is called with
 * hidden false.
 */
public class SpaceMvFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private MvAdapter mvAdapter;
    private SpaceOpusViewModel viewModel;
    private UserProfile user;

    public static SpaceMvFragment newInstance(UserProfile user) {
        SpaceMvFragment fragment = new SpaceMvFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user_detail", JSONUtil.toJson(user));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments user stays null, which turns every later loadMvs into a no-op.
        if (null == bundle) {
            return;
        }
        user = JSONUtil.fromJson(bundle.getString("user_detail"), UserProfile.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.personal_space_mv_fragment, container, false);
        refreshLayout = root.findViewById(R.id.space_mv_refresh);
        refreshLayout.setOnRefreshListener(this::loadMvs);
        recyclerView = root.findViewById(R.id.space_mv_recycler);
        mvAdapter = new MvAdapter();
        recyclerView.setAdapter(mvAdapter);
        return root;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only becoming visible triggers a load; becoming hidden does nothing.
        if (!hidden) {
            loadMvs();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The view model is obtained before the loadMvs call below, since loadMvs uses it
        // directly.
        viewModel = new ViewModelProvider(this).get(SpaceOpusViewModel.class);
        viewModel.getOpus().observe(getViewLifecycleOwner(), result -> {
            // The spinner is cleared for both outcomes; a failure leaves the current items in
            // place.
            refreshLayout.setRefreshing(false);
            if (!result.isSuccess()) {
                return;
            }
            mvAdapter.setItems(result.data);
        });
        loadMvs();
    }

    private void loadMvs() {
        if (null == user) {
            return;
        }
        // The list posted back for this call holds only feed entries whose mv is non-null, which
        // onBindItem relies on.
        viewModel.loadOpus(user.user.userId);
    }

    /**
     * Binds FeedItem rows into the me_favorite_item layout, with its category label hidden in each
     * holder.
     */
    private class MvAdapter extends LoadMoreAdapter<FeedItem> {

        @Override
        protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
            return new MvViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.me_favorite_item, parent, false));
        }

        @Override
        protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
            FeedItem item = getItem(position);
            MvViewHolder mvViewHolder = (MvViewHolder) holder;
            // item.mv is dereferenced without a check; filterValid in SpaceOpusViewModel drops
            // entries whose mv is null before they reach this adapter.
            ImageLoader.with(mvViewHolder.cover).load(item.mv.thumbnailUrl).placeholder(R.drawable.default_music_icon).into(mvViewHolder.cover);
            mvViewHolder.praiseCount.setText(String.valueOf(item.likeNum));
            mvViewHolder.listenCount.setText(String.valueOf(item.mv.playTimes));
            mvViewHolder.titleView.setText(item.mv.title);
        }

        private class MvViewHolder extends ItemHolder {
            ImageView cover;
            TextView praiseCount;
            TextView listenCount;
            TextView titleView;

            public MvViewHolder(View itemView) {
                super(itemView);
                cover = itemView.findViewById(R.id.favorite_opus_img);
                praiseCount = itemView.findViewById(R.id.favorite_opus_praise_num);
                listenCount = itemView.findViewById(R.id.favorite_opus_listen_number);
                titleView = itemView.findViewById(R.id.favorite_opus_title);
                itemView.findViewById(R.id.opus_category).setVisibility(View.GONE);
                // The holder itself is registered as the row's click listener, so a tap on the row
                // goes through ItemHolder.
                itemView.setOnClickListener(this);
            }

            @Override
            protected void onItemClick(View view, int position) {
                MVDetailActivity.launchWithDetail(view.getContext(), getItem(position));
            }
        }
    }
}
