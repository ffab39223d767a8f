/*
 * Screen listing the user's local songs and MVs. It loads rows through OpusLocalViewModel on each
 * resume or unhide, takes row actions from OpusLocalAdapter, and relays player events back into
 * the adapter. Each time records load, it registers with the shared PlayerManager under a fixed
 * key. When its view is destroyed, it removes that listener, stops playback and unbinds the
 * player. The tracking flag links the seek-bar callbacks to onProgress, so player updates don't
 * move a bar the user is dragging.
 */
package app.tordazo.opus.local;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.BaseFragment;
import app.tordazo.R;
import app.tordazo.dao.TordazoDataBase;
import app.tordazo.mv.MVEditActivity;
import app.tordazo.mv.MvHelper;
import app.tordazo.opus.edit.OpusEditActivity;
import app.tordazo.opus.player.PlayerControl;
import app.tordazo.opus.player.PlayerManager;
import app.tordazo.opus.player.TrackInfo;
import app.tordazo.util.FileUtils;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import tordazo.app.base.util.ToastUtil;

import java.io.File;
import java.util.List;

/**
 * 本地作品界面
 *
 */

public class OpusLocalFragment extends BaseFragment implements OpusLocalAdapter.OpusLocalListener, PlayerManager.ManagedListener,
        PlayerControl.PlayerListener, SeekBar.OnSeekBarChangeListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private OpusLocalAdapter adapter;
    private View emptyLayout;
    private View progressLayout;
    private OpusLocalViewModel viewModel;
    /**
     * True from the start of a seek-bar drag until the drag ends or the track finishes; while it
     * is set, onProgress updates are dropped.
     */
    private boolean tracking;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.opus_manager_fragment, container, false);

        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.opus_manager_refresh);
        // Pull-to-refresh is off; reloads come from onResume and onHiddenChanged instead.
        refreshLayout.setEnabled(false);

        recyclerView = (RecyclerView)root.findViewById(R.id.opus_manager_recycler);
        // The fragment is both the row-action listener and the seek listener for every row.
        adapter = new OpusLocalAdapter(this, this);
        recyclerView.setAdapter(adapter);
        // Shows the empty layout whenever the adapter reports zero items and hides it otherwise.
        adapter.setDataChangeListener(dataSize -> emptyLayout.setVisibility(dataSize == 0 ? View.VISIBLE : View.GONE));

        emptyLayout = root.findViewById(R.id.empty_layout);
        progressLayout = root.findViewById(R.id.circle_progressBar_layout);

        viewModel = new ViewModelProvider(this).get(OpusLocalViewModel.class);
        viewModel.getResults().observe(getViewLifecycleOwner(), result -> {
            // Only successful results replace the rows; a failed load leaves the current list in
            // place.
            if (result.isSuccess()) {
                adapter.setItems((List<OpusLocalItem>) result.data);
            }
        });
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PlayerManager manager = PlayerManager.getInstance();
        // Uses the same key as addListener in loadRecords; playback is stopped and the player
        // unbound along with it.
        manager.removeListener(getPlayerKey());
        manager.stopPlayback();
        manager.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadRecords();
    }

    @Override
    public void onHiddenChanged(boolean state) {
        super.onHiddenChanged(state);
        // A false state means the fragment is being shown again.
        if (!state) {
            loadRecords();
        }
    }

    private void loadRecords() {
        viewModel.loadData();
        // Registered under getPlayerKey(), removed again in onDestroyView. Added on each showing,
        // because another screen may have unbound the player meanwhile.
        PlayerManager.getInstance().addListener(getPlayerKey(), this);
    }

    @Override
    public void onLoading(TrackInfo key) {
        // Marks the matching row as playing with no position or duration yet, which shows its stop
        // button and a disabled seek bar.
        adapter.updatePlayback(recyclerView, key, null, null);
    }

    @Override
    public void onConnected() {
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onPlay(OpusLocalItem item) {
        // MV rows never show a play button; this check also keeps a song-less item from reaching
        // the player.
        if (item.song == null) {
            return;
        }
        PlayerManager.getInstance().play(TrackInfo.fromDownload(item.song));
    }

    @Override
    public void onStop(OpusLocalItem item) {
        if (item.song == null) return;

        PlayerManager manager = PlayerManager.getInstance();
        // Stops whatever is playing; the item only decides whether the call is made.
        manager.stopPlayback();
    }

    @Override
    public void onDelete(int position, OpusLocalItem item, Runnable onSuccess) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, 5);
        builder.setMessage(R.string.friend_circle_delete_dialog_msg);
        // Runs only on confirm. A song that is the current track is stopped before its record is
        // deleted; then the row is removed and onSuccess resets the adapter's expanded row.
        builder.setPositiveButton(R.string.friend_circle_delete_dialog_ok, (dialog, which) -> {
            if (item.song != null) {
                TrackInfo trackInfo = PlayerManager.getInstance().getCurrentTrack();
                if (trackInfo != null && TextUtils.equals(trackInfo.key, TrackInfo.localKey(item.song))) {
                    PlayerManager.getInstance().stopPlayback();
                }
                TordazoDataBase.getInstance().userInfoDao().delete(item.song);
            } else {
                MvHelper.deleteLocal(item.mv);
            }
            adapter.removeItem(position);
            onSuccess.run();
        });
        builder.setNegativeButton(R.string.public_cancel, (dialog, which) -> { });
        builder.create().show();
    }

    @Override
    public void onPublish(OpusLocalItem item) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (item.song != null) {
            // Songs with a duration below 30000 are refused, as are songs whose local file is
            // missing or empty. For example, a duration of 29999 shows the too-short toast and
            // nothing opens.
            if (item.song.duration < 30000) {
                ToastUtil.showToast(R.string.opus_duration_too_short);
                return;
            }
            File file = new File(item.song.localPath);
            if (!FileUtils.isFileNonEmpty(file)) {
                ToastUtil.showToast(R.string.opus_file_not_exist);
                return;
            }
            OpusEditActivity.startLocalEdit(context, item.song);
        } else {
            // MVs skip these checks and go straight to the MV editor.
            MVEditActivity.start(context, item.mv, true);
        }
    }

    @Override
    public void onProgress(TrackInfo trackInfo, int progress, int duration) {
        if (tracking) return;
        adapter.updatePlayback(recyclerView, trackInfo, progress, duration);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        PlayerManager manager = PlayerManager.getInstance();
        // The bar's max was set to the track duration, so its progress is a position in the same
        // units the player reports.
        manager.seekTo(seekBar.getProgress());
        tracking = false;
    }

    @Override
    public void onFinish(TrackInfo trackInfo) {
        // Clears the playing row and ends any drag state, so later progress updates are shown
        // again.
        adapter.clearPlayback(recyclerView, trackInfo);
        tracking = false;
    }

    @Override
    public void onStart(TrackInfo trackInfo, int progress, int duration) {
        adapter.updatePlayback(recyclerView, trackInfo, progress, duration);
    }

    private String getPlayerKey() {
        return "KeyOpusLocal";
    }

}
