/*
 * Shows locally scanned songs in two tabs, importable and already imported, using a
 * LocalMusicViewModel for the data and an UploadListAdapter for the rows. onCreateView binds the
 * views and the adapter, then observeData creates the model and subscribes to its scan and import
 * results. Each refresh asks the model to rescan, and the scan observer fills the adapter
 * according to currentTab. An import tap shows a progress overlay and, on success, starts another
 * scan; an up tap asks KSongProxy to join a room with the song and closes the activity if it
 * accepts.
 */
package app.tordazo.music;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.tordazo.R;
import app.tordazo.ksong.KSongHelper;
import app.tordazo.ksong.service.KSongProxy;
import app.tordazo.model.SongInfo;
import app.tordazo.music.list.UploadListAdapter;
import app.tordazo.music.local.LocalMusicViewModel;

import tordazo.app.base.AppContext;

import tordazo.app.base.recyclerview.BaseListRecyclerView;
import tordazo.app.base.recyclerview.BaseRefreshLayout;

public class MusicUploadFragment extends BaseMusicFragment {

    private View canImportTab;
    private View alreadyImportTab;
    private UploadListAdapter uploadAdapter;
    private BaseRefreshLayout refreshLayout2;
    private BaseListRecyclerView recyclerView2;
    private View emptyImportView;
    private View emptyView2;
    private View progressLayout;

    private LocalMusicViewModel musicListModel;
    /**
     * Active tab: 1 is the importable list and 2 the imported list; the tab views, the scan
     * observer and the empty views all branch on it.
     */
    private int currentTab = 1;

    /**
     * When load is true, the list is rescanned right away, so the new tab is rebuilt from fresh
     * scan data.
     */
    private void updateTabSelection(boolean load) {
        canImportTab.setSelected(currentTab == 1);
        alreadyImportTab.setSelected(currentTab == 2);
        if (load) {
            refresh();
        }
    }

    private void observeData() {
        musicListModel = new LocalMusicViewModel();
        // Tab 1 lists the scanned songs and passes the existing ones so the adapter can mark them
        // imported; tab 2 passes the existing list twice, so every row it shows counts as
        // imported.
        musicListModel.getScanResult().observe(getViewLifecycleOwner(), result -> {
            refreshLayout2.setRefreshing(false);
            progressLayout.setVisibility(View.GONE);
            if (currentTab == 1) {
                uploadAdapter.setData(result.data.existingSongs, result.data.scannedSongs);
            } else {
                uploadAdapter.setData(result.data.existingSongs, result.data.existingSongs);
            }
        });
        // On success the progress overlay stays up until the follow-up scan result hides it; on
        // failure it is hidden at once.
        musicListModel.getImportResult().observe(getViewLifecycleOwner(), result -> {
            if (result.isSuccess()) {
                refresh();
            } else {
                progressLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.music_upload_fragment, container, false);
        //菜单：可导入，已导入
        canImportTab = rootView.findViewById(R.id.menu_can_import);
        canImportTab.setOnClickListener(v -> {
            // Tapping the tab that is already active does nothing, which avoids a needless rescan.
            if (currentTab == 1) {
                return;
            }
            currentTab = 1;
            updateTabSelection(true);
        });
        alreadyImportTab = rootView.findViewById(R.id.menu_already_import);
        alreadyImportTab.setOnClickListener(v -> {
            if (currentTab == 2) {
                return;
            }
            currentTab = 2;
            updateTabSelection(true);
        });
        refreshLayout2 = rootView.findViewById(R.id.music_refresh);
        refreshLayout2.setOnRefreshListener(this::refresh);
        emptyImportView = rootView.findViewById(R.id.empty_import);
        emptyView2 = rootView.findViewById(R.id.empty_layout);
        progressLayout = rootView.findViewById(R.id.circle_progressBar_layout);
        recyclerView2 = rootView.findViewById(R.id.music_recycler);

        // fromType becomes the adapter's mode; in UploadListAdapter, mode 0 is what shows the up
        // button on imported rows.
        uploadAdapter = new UploadListAdapter(fromType);
        recyclerView2.setAdapter(uploadAdapter);
        // Called with the row count after the data changes; each empty view appears only when its
        // own tab is active and has no rows.
        uploadAdapter.setDataChangeListener(size -> {
            //当前分类无数据
            emptyImportView.setVisibility(currentTab == 1 && size == 0 ? View.VISIBLE : View.GONE);
            //已导入列表无数据
            emptyView2.setVisibility(currentTab == 2 && size == 0 ? View.VISIBLE : View.GONE);
        });
        uploadAdapter.setCallback(actionListener);

        // load is false here because musicListModel is only created by observeData on the next
        // line, and refresh needs it.
        updateTabSelection(false);
        observeData();
        return rootView;
    }

    private UploadListAdapter.UploadActionListener actionListener = new UploadListAdapter.UploadActionListener() {

        @Override
        public void onUpClick(SongInfo info) {
            Activity context = getActivity();
            if (context == null) {
                return;
            }
            // Builds a join message for the song, with 0 as its first argument, and finishes the
            // activity only if joinRoom returns true.
            boolean action = KSongProxy.getInstance().joinRoom(
                    KSongHelper.buildMicJoinMessage(0, info),
                    true
            );
            if (action) {
                context.finish();
            }
        }

        @Override
        public void onImportClick(SongInfo info) {
            // The overlay stays visible until the import result observer hides it or a later scan
            // result does.
            progressLayout.setVisibility(View.VISIBLE);
            musicListModel.importMusic(info);
        }
    };

    @Override
    public String getPageTitle() {
        return AppContext.getInstance().getString(R.string.music_upload_title);
    }

    @Override
    public String getSearchHint() {
        return AppContext.getInstance().getString(R.string.music_search_hint);
    }

    @Override
    protected int getSourceType() {
        return 0;
    }

    @Override
    protected void refresh() {
        // Results arrive asynchronously through the scan observer set up in observeData;
        // pull-to-refresh also calls this method.
        musicListModel.scanLocalMusic();
    }

    @Override
    protected void loadMore() {

    }

    @Override
    protected int getRequestType() {
        return 4;
    }

    @Override
    protected void unregisterAdapter() {

    }

    @Override
    protected void registerAdapter() {

    }
}
