/*
 * Shows a pull-to-refresh grid of song rooms for one channel type passed in through the arguments,
 * with a top content area above it. onViewCreated loads the banner and makes the first channel
 * request. The refresh gesture goes through the same loadChannels path, and its callbacks fill the
 * adapter and end the refresh spinner. The adapter's data-change listener shows or hides the empty
 * view from the item count. Banner auto-play and the notice start and stop with pause, resume and
 * hidden changes, and the app bar stays visible only for the "weighted" type.
 */
package app.tordazo.ktvhome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.tordazo.BaseFragment;
import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.home.ksongroom.HomeKSongRoomActivity;
import app.tordazo.home.ksongroom.KSongRoomAdapter;
import app.tordazo.home.topcontent.HomeTopContent;
import app.tordazo.ksong.bean.ChannelInfo;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.reflect.TypeToken;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.recyclerview.BaseGridRecyclerView;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KSongRoomFragment extends BaseFragment {
    private SwipeRefreshLayout refreshLayout;
    private BaseGridRecyclerView channelList;
    private KSongRoomAdapter channelAdapter;
    private View emptyView;
    private HomeTopContent topContent;
    private AppBarLayout appBar;
    private String channelType;

    /**
     * Stores the type under "key_type", which onCreateView reads back. When the key is absent,
     * "hot" is used.
     */
    public static KSongRoomFragment newInstance(String type) {
        KSongRoomFragment fragment = new KSongRoomFragment();
        Bundle arg = new Bundle();
        arg.putString("key_type", type);
        fragment.setArguments(arg);
        return fragment;
    }

    private void loadChannels() {
        // A type of "hot" in any letter case is sent as null, so "hot" and "HOT" make the same
        // request. Any other value is passed through unchanged.
        String type = "hot".equalsIgnoreCase(channelType) ? null : channelType;
        ApiClient.getKtvHome(type, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    // getString throws JSONException when "channels" is missing, and the catch
                    // below turns that into an error toast.
                    String channelStr = json.getString("channels");
                    List<ChannelInfo> channels = JSONUtil.fromJsonList(channelStr, new TypeToken<List<ChannelInfo>>() {
                    });
                    // The adapter's data-change listener set in onCreateView reacts to this update
                    // and toggles the empty layout.
                    channelAdapter.setItems(channels);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Calling onError here shows the JSON error toast and stops refreshing. The
                    // stopRefreshing call that follows then finds the spinner already off and does
                    // nothing.
                    onError(-100001, getString(R.string.public_json_error));
                }
                stopRefreshing();
            }

            @Override
            public void onError(int errCode, String msg) {
                ToastUtil.showToast(msg);
                stopRefreshing();
            }
        });
    }

    /**
     * Clears the spinner only while it is showing, so the first load from onViewCreated, which no
     * pull started, can call it too.
     */
    private void stopRefreshing() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.home_ksong_room_fragment, container, false);

        // Needs the arguments bundle that newInstance sets.
        channelType = getArguments().getString("key_type", "hot");

        appBar = root.findViewById(R.id.app_bar);
        appBar.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
        });

        // Every type except "weighted" (in any letter case) hides the app bar.
        if (!"weighted".equalsIgnoreCase(channelType)) {
            appBar.setVisibility(View.GONE);
        }

        topContent = root.findViewById(R.id.home_top_content);
        emptyView = root.findViewById(R.id.empty_layout);

        final KSongRoomFragment fragment = this;
        refreshLayout = root.findViewById(R.id.home_ksong_refresh);
        refreshLayout.setOnRefreshListener(() -> {
            fragment.loadChannels();
        });
        channelList = root.findViewById(R.id.home_ksong_list);
        channelAdapter = new KSongRoomAdapter();
        // Receives the adapter's new item count. A count of zero shows the empty layout, and any
        // other count hides it.
        channelAdapter.setDataChangeListener(itemCount -> {
            emptyView.setVisibility(itemCount == 0 ? View.VISIBLE : View.GONE);
        });
        channelList.setAdapter(channelAdapter);

        root.findViewById(R.id.home_ksong_list_arrow).setOnClickListener(v -> {
            // open list page
            HomeKSongRoomActivity.start(v.getContext());
        });

        return root;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Exceptions are swallowed, for example when this runs before onCreateView has assigned
        // topContent.
        try {
            if (hidden) {
                topContent.stopBannerAutoPlay();
            } else {
                topContent.startBannerAutoPlay();
                topContent.startNotice();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Auto-play stops while the fragment is paused, and onResume starts it again together with
        // the notice.
        topContent.stopBannerAutoPlay();
    }

    @Override
    public void onResume() {
        super.onResume();
        topContent.startBannerAutoPlay();
        topContent.startNotice();
    }

    /**
     * Runs after onCreateView, so topContent and channelAdapter are already set when the banner
     * and the first channel load start.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topContent.loadBanner("home");
        topContent.startBannerAutoPlay();
        topContent.startNotice();
        loadChannels();
    }
}
