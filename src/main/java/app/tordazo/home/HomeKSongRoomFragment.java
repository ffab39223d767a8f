/*
 * Lists K-song rooms of one type, taken from the "key_type" argument with "hot" as the default, in
 * a grid with pull-to-refresh and a top content block. Data is loaded once the view exists and
 * again on each refresh through AppUrls.getKSongRoomList, whose callback receives this fragment.
 * The adapter's item count toggles the empty layout. The app bar is shown only for the hot type.
 * The top content is paused when the fragment is hidden, and refreshed and resumed when it is
 * shown.
 */
package app.tordazo.home;

import a.s.a.m;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.tordazo.BaseFragment;
import app.tordazo.R;
import app.tordazo.api.AppUrls;
import app.tordazo.home.adapter.HomeKSongAdapter;
import app.tordazo.home.topcontent.HomeTopContent;

import com.google.android.material.appbar.AppBarLayout;

import tordazo.app.base.recyclerview.BaseGridRecyclerView;

public class HomeKSongRoomFragment extends BaseFragment {
    private BaseGridRecyclerView listView;
    private m refreshLayout;
    private HomeTopContent topContent;

    HomeKSongAdapter adapter;

    private String type;
    private View emptyLayout;
    private AppBarLayout appBar;

    private int verticalOffset;

    private void loadData() {
        String type = this.type;
        // "hot" in any letter case, such as "HOT", is sent as a null type; any other type is sent
        // as given.
        if ("hot".equalsIgnoreCase(type)) type = null;
        AppUrls.getKSongRoomList(type, new KSongRoomListCallback(this));
    }

    final void stopRefreshing() {
        if (refreshLayout.b()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void ca() {
        super.ca();
        topContent.pause();
    }

    @Override
    public void da() {
        super.da();
        topContent.refresh();
        topContent.resume();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_ksong_room_fragment, container, false);

        Bundle data = o();
        type = data.getString("key_type", "hot");

        appBar = (AppBarLayout) view.findViewById(R.id.app_bar);
        // The listener only records its verticalOffset argument in the field.
        appBar.a((appBarLayout, verticalOffset) -> {
            this.verticalOffset = verticalOffset;
        });
        if(!"hot".equalsIgnoreCase(type)) {
            appBar.setVisibility(View.GONE);
        }
        topContent = (HomeTopContent) view.findViewById(R.id.home_top_content);
        emptyLayout = view.findViewById(R.id.empty_layout);
        refreshLayout = (m) view.findViewById(R.id.home_ksong_refresh);
        refreshLayout.setOnRefreshListener(() -> {
            loadData();
        });
        listView = (BaseGridRecyclerView) view.findViewById(R.id.home_ksong_list);

        adapter = new HomeKSongAdapter();
        adapter.setOnCountChangedListener(count -> {
            // A count of zero shows the empty layout; any other count hides it.
            emptyLayout.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        });
        listView.setAdapter(adapter);

        return view;
    }


    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        topContent.setSource("home");
        topContent.refresh();
        topContent.resume();

        // The first load is made here, after the view has been created.
        loadData();
    }

    @Override
    public void a(boolean hidden) {
        super.a(hidden);
        // Exceptions from the top content calls are swallowed, so hiding or showing the fragment
        // never fails because of them.
        try {
            if (hidden) {
                topContent.pause();

            } else {
                topContent.refresh();
                topContent.resume();
            }
        } catch (Exception ex) {
        }
    }
}
