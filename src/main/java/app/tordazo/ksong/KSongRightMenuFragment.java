/*
 * Side panel that lists either room rankings or the song queue, depending on the type set through
 * setRankType before the view is built. For types 0 and 1 it fetches the room's rankings on each
 * refresh and caches them in rankData. It then picks the day, week or month list for the selected
 * tab. Type 2 hides the tab bar and shows the songs queued in KSongProxy. A tab click updates
 * selectedTab, restyles the tabs, shows cached data at once and then fetches again.
 */
package app.tordazo.ksong;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.BaseFragment;
import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.ksong.adapter.RightMenuAdapter;
import app.tordazo.ksong.bean.RoomMember;
import app.tordazo.ksong.bean.RoomRankings;
import app.tordazo.ksong.service.KSongProxy;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class KSongRightMenuFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private RightMenuAdapter rankAdapter;

    private View weekTab;
    private View dayTab;
    private View monthTab;
    private View emptyView;

    /**
     * 0, 1 or 2. It is also handed to the adapter when the view is created, so it must be set
     * before onCreateView.
     */
    private int rankType;
    /**
     * The last rankings parsed from a reply. It is null until the first successful load and is
     * kept when a later load fails.
     */
    private RoomRankings rankData;

    private void loadRankData() {
        // No request is made when the proxy has no room id.
        Long roomId = KSongProxy.getInstance().getRoomId();
        if (roomId == null) return;
        ApiClient.getRoomRank(roomId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // If parsing yields null, the reply is dropped and the previous rankings and list
                // stay.
                RoomRankings rankings = JSONUtil.fromJson(response, RoomRankings.class);
                if (rankings != null) {
                    rankData = rankings;
                    bindRankList();
                }
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.showToast(message);
            }
        });
    }

    private void bindRankList() {
        // Uses cached data only. Type 0 means wealth and type 1 means charm, as KSongPagerAdapter
        // gives them to its tabs; tabs 0, 1 and 2 mean day, week and month.
        if (rankData == null || !KSongRankUtil.isSupportedType(rankType))
            return;
        List<RoomMember> members = null;
        switch (rankType) {
            case 1:
                switch (selectedTab) {
                    case 0:
                        members = rankData.roomCharmDay;
                        break;
                    case 1:
                        members = rankData.roomCharmWeek;
                        break;
                    case 2:
                        members = rankData.roomCharmMonth;
                        break;
                }
                break;
            case 0:
                switch (selectedTab) {
                    case 0:
                        members = rankData.roomWealthDay;
                        break;
                    case 1:
                        members = rankData.roomWealthWeek;
                        break;
                    case 2:
                        members = rankData.roomWealthMonth;
                        break;
                }
                break;
        }
        // An unknown tab, or a list missing from the reply, becomes an empty list rather than null
        // being passed to the adapter.
        if (members == null) {
            members = new ArrayList<RoomMember>();
        }
        rankAdapter.setItems(members);
    }

    /**
     * 0 day, 1 week, 2 month; each new fragment starts on the day tab.
     */
    private int selectedTab = 0;

    /**
     * Returns early for type 2, whose tab bar is hidden. Otherwise it shows cached data for the
     * new tab first, then fetches fresh rankings, which rebind when they arrive.
     */
    private void refreshTabs() {
        if (!KSongRankUtil.isSupportedType(rankType))
            return;
        dayTab.setSelected(0 == selectedTab);
        weekTab.setSelected(1 == selectedTab);
        monthTab.setSelected(2 == selectedTab);
        bindRankList();
        refreshData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.ksong_right_menu_fragment, container, false);
        // The tab bar and its divider are shown only for ranking types.
        contentView.findViewById(R.id.ksong_right_menu_bar).setVisibility(
                KSongRankUtil.isSupportedType(rankType) ? View.VISIBLE : View.GONE);
        contentView.findViewById(R.id.ksong_right_menu_bar_line).setVisibility(
                KSongRankUtil.isSupportedType(rankType) ? View.VISIBLE : View.GONE);
        dayTab = contentView.findViewById(R.id.ksong_right_menu_day);
        dayTab.setOnClickListener(this);
        weekTab = contentView.findViewById(R.id.ksong_right_menu_week);
        weekTab.setOnClickListener(this);
        monthTab = contentView.findViewById(R.id.ksong_right_menu_month);
        monthTab.setOnClickListener(this);

        emptyView = contentView.findViewById(R.id.empty_layout);
        emptyView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        recyclerView = (RecyclerView) contentView.findViewById(R.id.ksong_right_menu_recycler);
        // The adapter receives the current rankType value, so a later setRankType call does not
        // reach it.
        rankAdapter = new RightMenuAdapter(rankType);
        rankAdapter.setDataChangeListener(new RightMenuAdapter.DataChangeListener() {
            @Override
            public void onDataChanged(int size) {
                // Shows the empty layout whenever the adapter reports zero items.
                emptyView.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
            }
        });
        recyclerView.setAdapter(rankAdapter);
        // For ranking types, this selects the day tab and starts the first load. For type 2 it
        // returns early, so the queue is filled only when refreshData is called.
        refreshTabs();
        return contentView;
    }

    /**
     * Types 0 and 1 fetch the rankings again. Type 2 reads the current queue, and if that throws,
     * the list is left unchanged.
     */
    public void refreshData() {
        switch (rankType) {
            case 0:
            case 1:
                loadRankData();
                break;
            case 2:
                try {
                    rankAdapter.setItems(KSongProxy.getInstance().getQueuedSongs());
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * Returns this so the call can be chained right after construction.
     */
    public KSongRightMenuFragment setRankType(int rankType) {
        this.rankType = rankType;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ksong_right_menu_day:
                // Clicking the tab that is already selected does nothing, so no extra request is
                // made.
                if (selectedTab != 0) {
                    selectedTab = 0;
                    refreshTabs();
                }
                break;
            case R.id.ksong_right_menu_week:
                if (selectedTab != 1) {
                    selectedTab = 1;
                    refreshTabs();
                }
                break;
            case R.id.ksong_right_menu_month:
                if (selectedTab != 2) {
                    selectedTab = 2;
                    refreshTabs();
                }
                break;
        }
    }
}
