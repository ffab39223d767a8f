/*
 * Lists SongInfo rows for picking a song and decides, for each row, which action buttons and
 * download state to show. setSongs records the songs already available, keyed by songId. A row
 * whose id is in that map shows actions; any other row shows download progress taken from
 * DownloadManager. In multi-select mode rows offer play and stop, toggled by the playingId set
 * through setPlayingId. Otherwise rows offer the up-mic button, which hands the song to
 * OnMusicPickListener. Format strings are read once in the constructor and reused on every bind.
 */
package app.tordazo.ksong.adapter;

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
import app.tordazo.ksong.service.KSongProxy;
import app.tordazo.model.SongInfo;
import app.tordazo.music.download.DownloadManager;
import app.tordazo.util.FileUtils;

import com.tordazo.ImageLoader;

import tordazo.app.base.AppContext;
import common.app.core.format.StringRes;

import tordazo.app.base.recyclerview.LoadMoreAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Pick Music Adapter 选歌适配器
 */
public class PickMusicAdapter extends LoadMoreAdapter<SongInfo> {

    /**
     * Chooses between play/stop controls and the up-mic button when rows are bound; setting it
     * does not redraw rows already shown.
     */
    private boolean multiSelect;
    private OnMusicPickListener listener;
    /**
     * Holds the songs known to be available, keyed by songId. Membership in this map decides
     * whether a row shows action buttons or download status.
     */
    private ArrayMap<String, SongInfo> songMap = new ArrayMap<>();
    /**
     * Compared with each row's songId to show the stop button instead of play on the playing song.
     */
    private String playingId;
    private String artistFormat, dramaFormat, roleFormat, uploaderFormat, sizeFormat;

    public PickMusicAdapter() {
        artistFormat = AppContext.getContext().getString(R.string.ksong_artist_format);
        dramaFormat = AppContext.getContext().getString(R.string.ksong_drama_format);
        roleFormat = AppContext.getContext().getString(R.string.ksong_role_format);
        uploaderFormat = AppContext.getContext().getString(R.string.ksong_uploader_format);
        sizeFormat = AppContext.getContext().getString(R.string.ksong_size_format);
    }

    public PickMusicAdapter setListener(OnMusicPickListener listener) {
        this.listener = listener;
        return this;
    }

    public PickMusicAdapter setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        return this;
    }

    /**
     * Replaces the map instead of merging into it, and a repeated songId keeps the last entry. It
     * does not notify the adapter, so rows change only on their next bind.
     */
    public void setSongs(List<SongInfo> songs) {
        songMap.clear();
        for (SongInfo song : songs)
            songMap.put(song.songId, song);
    }

    public void setPlayingId(String playId) {
        // Ignored outside multi-select mode, because only that mode binds play and stop. The whole
        // list is refreshed because the previously playing row's position is not tracked.
        if (!multiSelect) return;
        this.playingId = playId;
        notifyDataSetChanged();
    }

    /**
     * Songs in songMap hide the bar and show action buttons. Other songs hide all action buttons
     * and show the bar only while the download status is in progress. A null progress is computed
     * from byte counts; a caller that already has a percentage can pass it to update one row.
     */
    public void bindDownloadProgress(final SongInfo song, MusicHolder holder, Integer downloadProgress) {
        if (songMap.containsKey(song.songId)) {
            holder.progressBar.setVisibility(View.GONE);
            bindActionButtons(song, holder, true);
            return;
        }

        bindActionButtons(song, holder, false);
        // The task id and status are looked up from the play URL and the local music path, so the
        // row reflects whichever download those two identify.
        String localFile = FileUtils.musicPath(song.songId, song.getPlayUrl(), false);
        int taskId = DownloadManager.getInstance().generateTaskId(song.getPlayUrl(), localFile);
        int status = DownloadManager.getInstance().getStatus(taskId, localFile);
        if (com.liulishuo.filedownloader.model.FileDownloadStatus.isIng(status)) {
            holder.progressBar.setVisibility(View.VISIBLE);
            if (null == downloadProgress) { // 未传入进度时按已下载字节数和总字节数计算
                long downloaded = DownloadManager.getInstance().getDownloadedBytes(taskId);
                long total = DownloadManager.getInstance().getTotalBytes(taskId);
                downloadProgress = calcPercent(downloaded, total);
            }

            holder.progressBar.setProgress(downloadProgress);
        } else {
            holder.progressBar.setVisibility(View.GONE);
        }
    }

    private void bindActionButtons(SongInfo song, MusicHolder holder, boolean songExists) {
        if (songExists) {
            if (multiSelect) {
                holder.upMicButton.setVisibility(View.GONE);
                boolean playing = TextUtils.equals(playingId, song.songId);
                holder.playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
                holder.stopButton.setVisibility(playing ? View.VISIBLE : View.GONE);
            } else {
                holder.upMicButton.setVisibility(View.VISIBLE);
                holder.playButton.setVisibility(View.GONE);
                holder.stopButton.setVisibility(View.GONE);
            }
        } else {
            holder.upMicButton.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.GONE);
            holder.stopButton.setVisibility(View.GONE);
        }
    }

    /**
     * Truncates to a whole percent, multiplying in long before dividing. For example, 1,500 of
     * 4,000 bytes gives 150000 / 4000 = 37. A total of 0 returns 0 instead of dividing by zero.
     */
    public int calcPercent(long downloaded, long total) {
        if (0L == total) return 0;
        return (int) (downloaded * 100 / total);
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        SongInfo item = getItem(position);
        MusicHolder musicHolder = (MusicHolder) holder;
        ImageLoader.with(musicHolder.itemView.getContext())
                .load(item.icon)
                .placeholder(R.drawable.default_music_icon)
                .into(musicHolder.cover);
        musicHolder.songName.setText(item.name);
        musicHolder.originalMark.setVisibility(!TextUtils.isEmpty(item.original) ? View.VISIBLE : View.GONE);
        musicHolder.duration.setText(StringRes.formatDuration(item.duration));
        // The DRAMA music type switches the artist and uploader lines to the drama and role
        // formats.
        boolean isDrama = "DRAMA".equals(item.musicType);
        musicHolder.artist.setText(String.format(isDrama ? dramaFormat : artistFormat, item.artist));

        String uploader;
        // Status 1 shows the shared "local" string instead of the uploader's name.
        if (item.status == 1) uploader = AppContext.getContext().getString(R.string.public_local);
        else uploader = item.uploader;
        musicHolder.uploader.setText(String.format(isDrama ? roleFormat : uploaderFormat, uploader));

        musicHolder.size.setText(String.format(sizeFormat, item.size));
        // Passing null makes bindDownloadProgress read the progress from DownloadManager.
        bindDownloadProgress(item, musicHolder, null);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
        return new MusicHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ksong_pick_music_item, parent, false));
    }

    /**
     * Public so that callers outside the adapter can pass it to bindDownloadProgress. All three
     * buttons use the holder as their click listener, and onItemClick tells them apart by view id.
     */
    public class MusicHolder extends ItemHolder {

        ImageView cover;
        TextView songName, originalMark, duration, artist, uploader, size;
        ProgressBar progressBar;
        View upMicButton, playButton, stopButton;

        public MusicHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.pick_music_icon);
            songName = (TextView) itemView.findViewById(R.id.pick_music_name);
            originalMark = (TextView) itemView.findViewById(R.id.pick_original_sing_mark);
            duration = (TextView) itemView.findViewById(R.id.pick_music_duration);
            artist = (TextView) itemView.findViewById(R.id.pick_music_artist);
            uploader = (TextView) itemView.findViewById(R.id.pick_music_uploader);
            size = (TextView) itemView.findViewById(R.id.pick_music_size);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pick_progress);

            upMicButton = itemView.findViewById(R.id.pick_up_mic);
            upMicButton.setOnClickListener(this);
            playButton = itemView.findViewById(R.id.pick_play_music);
            playButton.setOnClickListener(this);
            stopButton = itemView.findViewById(R.id.pick_stop_music);
            stopButton.setOnClickListener(this);
        }


        @Override
        protected void onItemClick(View v, int position) {
            switch (v.getId()) {
                case R.id.pick_up_mic:  // 上麦
                    // The listener is optional; without one, a tap on up-mic does nothing.
                    if (listener != null) listener.onPick(getItem(position));
                    break;
                case R.id.pick_play_music:  // 开始播放
                    // Copies all current items and passes them to KSongProxy.reorderSongs together
                    // with the tapped position.
                    ArrayList<SongInfo> songs = new ArrayList<>();
                    copyItemsTo(songs);
                    KSongProxy.getInstance().reorderSongs(songs, position);
                    break;
                case R.id.pick_stop_music:  // 停止播放
                    KSongProxy.getInstance().isSongSelectable();
                    break;
            }
        }
    }

    public interface OnMusicPickListener {
        void onPick(SongInfo song);
    }

}
