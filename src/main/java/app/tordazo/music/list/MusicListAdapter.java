/*
 * Binds a song list in which each row shows a cover, a name, the formatted artist, uploader and
 * size, and either a download control or an action button, and it reacts to download events as a
 * DownloadCallback. importedSongs, loaded from the stored records of type 0, decides for each song
 * whether it counts as downloaded. onBindItem and every download callback go through
 * updateProgress, which checks that map first and otherwise asks DownloadManager for the task
 * status. mode 1 enables the swipe actions and lets pending and failed downloads add or remove
 * rows, while source picks both the button label and the listener method that a tap calls.
 */
package app.tordazo.music.list;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.dao.TordazoDataBase;
import app.tordazo.model.SongInfo;
import app.tordazo.music.download.DownloadCallback;
import app.tordazo.music.download.DownloadManager;
import app.tordazo.mv.MVRecordActivity;
import app.tordazo.mv.MvHelper;
import app.tordazo.util.FileUtils;

import com.liulishuo.filedownloader.model.FileDownloadStatus;

import com.tordazo.ImageLoader;

import tordazo.app.base.AppContext;

import tordazo.app.base.recyclerview.LoadMoreAdapter;
import tordazo.app.base.uikit.swiperevlea.SwipeRevealLayout;
import tordazo.app.base.uikit.swiperevlea.SwipeRevealManager;
import tordazo.app.base.util.ToastUtil;

import java.io.File;
import java.util.List;

public class MusicListAdapter extends LoadMoreAdapter<SongInfo> implements DownloadCallback {

    public interface ItemActionListener {
        void onSingClick(SongInfo song);
        void onAuditionClick(SongInfo song);
        void onPlayClick(SongInfo song);
    }

    private ItemActionListener itemListener;
    /**
     * Songs that have a stored type 0 record, keyed by songId; rebuilt by reloadImported at
     * construction and whenever a download stops or completes.
     */
    private ArrayMap<String, SongInfo> importedSongs = new ArrayMap<>();
    /**
     * 1 enables swiping and row changes driven by downloads; 0 makes getLoadMoreCount return 1.
     */
    private int mode;
    /**
     * Compared with 1 and 0; it selects the action button text in updateActionText and the
     * listener method called on an up-mic tap.
     */
    private int source;
    private SwipeRevealManager swipeHelper;
    private String artistFormat;
    private String dramaFormat;
    private String uploaderFormat;
    private String roleFormat;
    private String sizeFormat;

    public MusicListAdapter setItemListener(ItemActionListener listener) {
        this.itemListener = listener;
        return this;
    }

    public MusicListAdapter setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public MusicListAdapter(int mode, int source) {
        this.mode = mode;
        this.source = source;
        // The format strings are fetched once in the constructor and reused on every bind.
        artistFormat = AppContext.getInstance().getString(R.string.ksong_artist_format);
        dramaFormat = AppContext.getInstance().getString(R.string.ksong_drama_format);
        uploaderFormat = AppContext.getInstance().getString(R.string.ksong_uploader_format);
        roleFormat = AppContext.getInstance().getString(R.string.ksong_role_format);
        sizeFormat = AppContext.getInstance().getString(R.string.ksong_size_format);

        swipeHelper = new SwipeRevealManager();
        // Opening one row's swipe menu by dragging closes any other row that is open.
        swipeHelper.setCloseOthersOnDrag(true);

        reloadImported();
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder itemViewHolder, int position) {
        SongInfo song = getItem(position);
        ItemViewHolder holder = (ItemViewHolder) itemViewHolder;

        // The a cappella entry is recognised by its fixed songId and gets a reduced layout with
        // its own button instead of the song details.
        boolean isCappella = "cappella_id".equals(song.songId);

        SwipeRevealLayout swipeLayout = (SwipeRevealLayout) holder.itemView;
        // Swipe stays locked for the a cappella row, outside mode 1, and for songs without an
        // imported record, so delete and move-to-top can only be reached on imported songs in mode
        // 1.
        swipeLayout.setLockDrag(isCappella || mode != 1 || !importedSongs.containsKey(song.songId));

        holder.centerLayout.setVisibility(isCappella ? View.GONE : View.VISIBLE);
        holder.cappellaText.setVisibility(isCappella ? View.VISIBLE : View.GONE);
        holder.cappellaButton.setVisibility(isCappella ? View.VISIBLE : View.GONE);
        // The method returns early here because the a cappella row has no download state, so
        // updateProgress and updateActionText are skipped.
        if (isCappella) {
            holder.coverImage.setImageResource(R.drawable.music_capple_icon);
            holder.downloadButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.upMicButton.setVisibility(View.GONE);
            return;
        }

        if (mode == 1) {
            // Registers the row with the swipe manager under its songId, so the close-others rule
            // applies to it.
            swipeHelper.bind((SwipeRevealLayout) holder.itemView, song.songId);
        }

        ImageLoader.with(holder.itemView.getContext())
                .load(song.icon)
                .placeholder(R.drawable.default_music_icon)
                .into(holder.coverImage);

        holder.nameText.setText(song.name);
        holder.originalMark.setVisibility(TextUtils.isEmpty(song.original) ? View.GONE : View.VISIBLE);

        if (TextUtils.isEmpty(song.artist)) {
            holder.artistText.setText("");
        } else {
            // DRAMA songs use the drama and role formats for artist and uploader; every other type
            // uses the artist and uploader formats.
            String format = "DRAMA".equals(song.musicType) ? dramaFormat : artistFormat;
            holder.artistText.setText(String.format(format, song.artist));
        }
        if (TextUtils.isEmpty(song.uploader)) {
            holder.uploaderText.setText("");
        } else {
            String format = "DRAMA".equals(song.musicType) ? roleFormat : uploaderFormat;
            holder.uploaderText.setText(String.format(format, song.uploader));
        }
        if (TextUtils.isEmpty(song.size)) {
            holder.sizeText.setText("");
        } else {
            holder.sizeText.setText(String.format(sizeFormat, song.size));
        }

        holder.mtvIcon.setVisibility("MV".equals(song.musicType) ? View.VISIBLE : View.GONE);

        // A null percent makes updateProgress read the current byte counts from DownloadManager,
        // since no progress event is available during a bind.
        updateProgress(song, holder, null);
        updateActionText(song, holder.upMicButton);
    }

    /**
     * The label depends on musicType only when source is neither 1 nor 0: the four chorus types
     * get the chorus text, and every other value, null included, gets the click-to-sing text.
     */
    private void updateActionText(SongInfo song, TextView tv) {
        int res;

        if (source == 1) {
            res = R.string.ksong_audition;
        } else if (source == 0) {
            res = R.string.ksong_bottom_mic_up;
        } else {
            // An imported local song has no musicType: it sings as plain music.
            String mt = song.musicType;
            switch (mt == null ? "" : mt) {
                case "MV_CHORUS_HOR_PLATE":
                case "MV_CHORUS_VER_PLATE":
                case "MV_CHORUS_HOR_WORKS":
                case "MV_CHORUS_VER_WORKS":
                    res = R.string.public_chorus;
                    break;
                default:
                    res = R.string.public_click_sing;
            }
        }
        tv.setText(res);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.music_list_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    private class ItemViewHolder extends ItemHolder {

        ImageView coverImage;
        TextView nameText;
        View mtvIcon;
        View originalMark;
        TextView artistText;
        TextView uploaderText;
        TextView sizeText;
        View downloadButton;
        TextView upMicButton;
        ProgressBar progressBar;

        View centerLayout;
        TextView cappellaText;
        View cappellaButton;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // Rows outside mode 1 are locked when they are created; onBindItem sets the lock again
            // on every bind, so a later setMode still takes effect.
            if (mode != 1) {
                ((SwipeRevealLayout) itemView).setLockDrag(true);
            }

            this.coverImage = itemView.findViewById(R.id.music_item_pic);
            this.nameText = itemView.findViewById(R.id.music_item_name);
            this.mtvIcon = itemView.findViewById(R.id.music_item_mtv);
            this.originalMark = itemView.findViewById(R.id.music_item_original_mark);
            this.artistText = itemView.findViewById(R.id.music_item_artist);
            this.uploaderText = itemView.findViewById(R.id.music_item_uploader);
            this.sizeText = itemView.findViewById(R.id.music_item_size);
            this.downloadButton = itemView.findViewById(R.id.music_item_download);
            this.downloadButton.setOnClickListener(ItemViewHolder.this);
            this.upMicButton = itemView.findViewById(R.id.music_item_up_mic);
            this.upMicButton.setOnClickListener(this);
            this.progressBar = itemView.findViewById(R.id.music_item_progress);

            this.centerLayout = itemView.findViewById(R.id.music_item_center_layout);
            this.cappellaText = itemView.findViewById(R.id.music_item_cappella_view);
            this.cappellaButton = itemView.findViewById(R.id.music_item_cappella);
            this.cappellaButton.setOnClickListener(this);

            View topView = itemView.findViewById(R.id.music_item_top);
            topView.setOnClickListener(this);
            View deleteView = itemView.findViewById(R.id.music_delete_local);
            deleteView.setOnClickListener(this);
        }

        @Override
        protected void onItemClick(View v, int position) {
            switch (v.getId()) {
                // Closes the swipe menu first, then drops the database record, pauses any download
                // of the song, removes its music folder and finally removes the row.
                case R.id.music_delete_local:
                    ((SwipeRevealLayout) itemView).close(true);

                    SongInfo song = getItem(position);
                    TordazoDataBase.getInstance().opusDao().delete(song);
                    DownloadManager.getInstance().pause(song);
                    FileUtils.deleteMusicDir(song.songId);
                    removeItem(position);
                    break;
                case R.id.music_item_download:
                    DownloadManager.getInstance().enqueue(getItem(position));
                    break;
                // The menu closes even when the row is already first; otherwise the song gets the
                // current time as its createTime, is written back to the database and is moved to
                // the top.
                case R.id.music_item_top:
                    ((SwipeRevealLayout) itemView).close(true);

                    if (position == 0) {
                        return;
                    }
                    SongInfo info = getItem(position);
                    info.createTime = System.currentTimeMillis();
                    TordazoDataBase.getInstance().opusDao().insert(info);
                    moveItemToTop(position, true);
                    break;
                case R.id.music_item_up_mic:
                    SongInfo songInfo;
                    // In mode 1 the row itself is the stored record; otherwise the song is looked
                    // up in importedSongs, and a song with no imported record is ignored.
                    if (mode == 1) {
                        songInfo = getItem(position);
                    } else {
                        songInfo = importedSongs.get(getItem(position).songId);
                    }
                    if (songInfo == null) {
                        return;
                    }
                    //检查文件是否存在
                    if (TextUtils.isEmpty(songInfo.path) || !new File(songInfo.path).exists()) {
                        // A missing path or file shows a toast and deletes the database record,
                        // but the row and importedSongs stay as they are until the next reload.
                        ToastUtil.showToast(R.string.ksong_play_music_file_not_exist);
                        TordazoDataBase.getInstance().opusDao().delete(songInfo);
                        return;
                    }

                    if (itemListener == null) {
                        return;
                    }
                    // source 1 calls onPlayClick, source 0 calls onSingClick, and any other value
                    // calls onAuditionClick.
                    if (source == 1) {
                        itemListener.onPlayClick(songInfo);
                    } else if (source == 0) {
                        itemListener.onSingClick(songInfo);
                    } else {
                        itemListener.onAuditionClick(songInfo);
                    }
                    break;
                case R.id.music_item_cappella:
                    // Opens recording with a new a cappella item rather than with a song from the
                    // list.
                    MVRecordActivity.start(v.getContext(), MvHelper.newCappellaItem());
                    break;
            }
        }

    }

    /**
     * Returns null when the adapter has no RecyclerView, the song is not in the list, or its row
     * is not laid out, so download events only repaint visible rows; other rows catch up on their
     * next bind.
     */
    private ItemViewHolder findViewHolder(SongInfo info) {
        RecyclerView rcv = getRecyclerView();
        if (rcv == null) {
            return null;
        }
        int pos = indexOfItem(info);
        if (pos < 0) {
            return null;
        }
        return (ItemViewHolder) rcv.findViewHolderForAdapterPosition(pos);
    }

    /**
     * Gives current as a truncated percentage of total; for example, 512 of 2048 bytes gives 25,
     * and a total of 0 gives 0 instead of dividing by zero.
     */
    private int percentOf(long current, long total) {
        if (0 == total) {
            return 0;
        }
        return (int) (current * 100 / total);
    }

    @Override
    public void onProgress(SongInfo info, long current, long total) {
        ItemViewHolder holder = findViewHolder(info);
        if (holder == null) {
            return;
        }
        Integer p = percentOf(current, total);
        updateProgress(info, holder, p);
    }

    /**
     * A song in importedSongs shows only the action button. Otherwise the task id comes from the
     * play URL and the songId's music path, and a running task (FileDownloadStatus.isIng) shows
     * the progress bar at percent, using the stored byte counts when percent is null; any other
     * status shows the download button.
     */
    private void updateProgress(SongInfo info, ItemViewHolder holder, Integer percent) {
        if (importedSongs.containsKey(info.songId)) {
            //已下载
            holder.downloadButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.upMicButton.setVisibility(View.VISIBLE);
            return;
        }
        holder.upMicButton.setVisibility(View.GONE);
        String path = FileUtils.musicPath(info.songId, info.getPlayUrl(), false);
        int fId = DownloadManager.getInstance().generateTaskId(info.getPlayUrl(), path);

        //检查下载状态
        int s = DownloadManager.getInstance().getStatus(fId, path);
        //下载中
        if (FileDownloadStatus.isIng(s)) {
            holder.downloadButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            if (percent == null) {
                long cur = DownloadManager.getInstance().getDownloadedBytes(fId);
                long total = DownloadManager.getInstance().getTotalBytes(fId);
                percent = percentOf(cur, total);
            }
            holder.progressBar.setProgress(percent);
        } else {
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(SongInfo info, Throwable t) {
        // In mode 1 a failed download removes the song's row, the reverse of onPending adding it;
        // in other modes the row is repainted, and the error text is shown as a toast only in
        // debug builds.
        if (mode == 1) {
            int index = indexOfItem(info);
            if (index >= 0) {
                removeItem(index);
            }
            return;
        }
        ItemViewHolder holder = findViewHolder(info);
        if (holder == null) {
            return;
        }
        if (AppContext.getInstance().isDebug()) {
            ToastUtil.showToast(t.getMessage());
        }
        updateProgress(info, holder, 0);
    }

    @Override
    public void onStopped(SongInfo info) {
        // The imported map is reloaded before repainting, so a song whose record now exists shows
        // its action button.
        reloadImported();
        ItemViewHolder holder = findViewHolder(info);
        if (holder == null) {
            return;
        }
        updateProgress(info, holder, 0);
    }

    private void updateLock(SongInfo info, ItemViewHolder holder) {
        ((SwipeRevealLayout) holder.itemView).setLockDrag(
                mode != 1 || !importedSongs.containsKey(info.songId)
        );
    }

    @Override
    public void onComplete(SongInfo info) {
        reloadImported();
        ItemViewHolder holder = findViewHolder(info);
        if (holder == null) {
            return;
        }
        // After the reload, the row is unlocked for swiping if it is now imported in mode 1, and
        // then repainted; the 100 percent only shows if the task still reports as running.
        updateLock(info, holder);
        updateProgress(info, holder, 100);
    }

    /**
     * Replaces the map with every stored record of type 0; if two records share a songId, the
     * later one is kept.
     */
    private void reloadImported() {
        List<SongInfo> list = TordazoDataBase.getInstance().opusDao().findByType(0);
        importedSongs.clear();
        for (SongInfo song : list) {
            importedSongs.put(song.songId, song);
        }
    }

    @Override
    public void onPending(SongInfo info) {
        // In mode 1 a newly queued download appears at the top unless its song is already listed.
        if (mode == 1) {
            int index = indexOfItem(info);
            if (index < 0) {
                addItemAtTop(info, true);
            }
        }
    }

    @Override
    protected int getLoadMoreCount() {
        return mode == 0 ? 1 : 0;
    }
}
