/*
 * Lists scanned local songs for import and marks those that already have a stored record. setData
 * builds importedSongs from its first list and uses the second list as the rows. Imported rows
 * hide the import button, allow swiping for delete and move-to-top, and show an up button in mode
 * 0. Import and up taps are passed to the UploadActionListener, which MusicUploadFragment
 * implements, while delete and move-to-top update the database and files here and keep
 * importedSongs in step.
 */
package app.tordazo.music.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.dao.TordazoDataBase;
import app.tordazo.model.SongInfo;
import app.tordazo.util.FileUtils;

import tordazo.app.base.AppContext;

import tordazo.app.base.recyclerview.LoadMoreAdapter;
import tordazo.app.base.uikit.swiperevlea.SwipeRevealLayout;
import tordazo.app.base.uikit.swiperevlea.SwipeRevealManager;

import java.util.List;

public class UploadListAdapter extends LoadMoreAdapter<SongInfo> {

    public interface UploadActionListener {
        void onUpClick(SongInfo info);
        void onImportClick(SongInfo info);
    }

    /**
     * Imported songs keyed by songId; a row counts as imported whenever its songId matches a key.
     */
    private ArrayMap<String, SongInfo> importedSongs = new ArrayMap<>();
    /**
     * In mode 0 imported rows show the up button; any other value hides it.
     */
    private int mode;
    private SwipeRevealManager swipeHelper;
    private UploadActionListener callback;

    public UploadListAdapter(int mode) {
        this.mode = mode;
        swipeHelper = new SwipeRevealManager();
        swipeHelper.setCloseOthersOnDrag(true);
    }

    /**
     * The map is rebuilt before the rows are set so that binding sees the new imported state; the
     * same list may be passed twice, as the imported tab does.
     */
    public void setData(List<SongInfo> importedList, List<SongInfo> localList) {
        importedSongs.clear();
        for (SongInfo info : importedList) {
            importedSongs.put(info.songId, info);
        }
        super.setItems(localList);
    }

    public void setCallback(UploadActionListener callback) {
        this.callback = callback;
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder itemViewHolder, int position) {
        SongInfo song = getItem(position);
        UploadViewHolder holder = (UploadViewHolder) itemViewHolder;

        // Every row is registered with the swipe manager under its songId, but only imported rows
        // can be dragged open.
        swipeHelper.bind((SwipeRevealLayout) holder.itemView, song.songId);

        holder.nameText.setText(song.name);
        holder.artistText.setText(
                AppContext.getInstance().getString(R.string.ksong_artist_format, song.artist)
        );
        holder.sizeText.setText(
                AppContext.getInstance().getString(R.string.ksong_size_format, song.size)
        );

        // The imported state decides the swipe lock and which of the two buttons shows, so the
        // delete and move-to-top menu can only be reached for imported songs.
        boolean isImported = importedSongs.containsKey(song.songId);

        ((SwipeRevealLayout) holder.itemView).setLockDrag(!isImported);
        holder.importButton.setVisibility(isImported ? View.GONE : View.VISIBLE);
        holder.upButton.setVisibility(isImported && mode == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.music_upload_item, parent, false);
        return new UploadViewHolder(itemView);
    }

    private class UploadViewHolder extends LoadMoreAdapter<SongInfo>.ItemHolder {

        TextView nameText;
        TextView artistText;
        TextView sizeText;
        View importButton;
        View upButton;

        public UploadViewHolder(View itemView) {
            super(itemView);

            this.nameText = itemView.findViewById(R.id.music_name);
            this.artistText = itemView.findViewById(R.id.music_artist);
            this.sizeText = itemView.findViewById(R.id.music_size);
            this.importButton = itemView.findViewById(R.id.music_import);
            this.upButton = itemView.findViewById(R.id.music_up);

            this.importButton.setOnClickListener(this);
            this.upButton.setOnClickListener(this);

            View topView = itemView.findViewById(R.id.music_item_top);
            topView.setOnClickListener(this);
            View deleteView = itemView.findViewById(R.id.music_delete_local);
            deleteView.setOnClickListener(this);
        }

        @Override
        protected void onItemClick(View view, int position) {
            switch (view.getId()) {
                case R.id.music_delete_local:
                    ((SwipeRevealLayout) itemView).close(true);

                    SongInfo song = getItem(position);
                    // Deletes the record and the song's music folder, drops the song from
                    // importedSongs, and only then removes the row.
                    TordazoDataBase.getInstance().opusDao().delete(song);
                    FileUtils.deleteMusicDir(song.songId);
                    importedSongs.remove(song.songId);
                    removeItem(position);
                    break;
                case R.id.music_item_top:
                    ((SwipeRevealLayout) itemView).close(true);

                    // The new time is set on the row and copied to the stored record when there is
                    // one, so the record written back carries the new createTime; without a stored
                    // record, the row itself is written.
                    SongInfo info = getItem(position);
                    info.createTime = System.currentTimeMillis();
                    SongInfo record = importedSongs.get(info.songId);
                    if (record == null) {
                        record = info;
                    }
                    record.createTime = info.createTime;
                    TordazoDataBase.getInstance().opusDao().insert(record);
                    moveItemToTop(position, true);
                    break;
                case R.id.music_import:
                    // Import and up taps do nothing when no callback is set.
                    if (callback != null) {
                        callback.onImportClick(getItem(position));
                    }
                    break;
                case R.id.music_up:
                    if (callback != null) {
                        callback.onUpClick(getItem(position));
                    }
                    break;
            }
        }
    }
}
