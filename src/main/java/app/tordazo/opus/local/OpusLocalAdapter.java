/*
 * Binds a list of local works in which each row is either a song record or an MV, and forwards row
 * button taps to an OpusLocalListener. Two pieces of state are shared across rows. playingPosition
 * marks the one row whose action buttons are expanded. playingItem, playPosition and playDuration
 * describe the song in playback. The fragment pushes player events in through updatePlayback and
 * clearPlayback, which store that state and rebind only the visible matching row; every other row
 * picks it up from onBindItem on its next bind. MV rows get no in-list playback controls.
 */
package app.tordazo.opus.local;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.mv.MvRecordParams;
import app.tordazo.model.SongRecord;
import app.tordazo.opus.player.TrackInfo;

import com.tordazo.ImageLoader;

import common.app.core.format.StringRes;

import tordazo.app.base.recyclerview.LoadMoreAdapter;

public class OpusLocalAdapter extends LoadMoreAdapter<OpusLocalItem> {

    /**
     * Callbacks for row actions, each given the row's OpusLocalItem, which holds either a song or
     * an MV. onDelete also gets the row position and a callback to run once the row has been
     * removed.
     */
    public interface OpusLocalListener {
        void onPlay(OpusLocalItem item);
        void onStop(OpusLocalItem item);
        void onDelete(int position, OpusLocalItem item, Runnable onSuccess);
        void onPublish(OpusLocalItem item);
    }

    private final OpusLocalListener listener;
    /**
     * Attached to the seek bar of every row in the holder constructor, so a drag on any row
     * reaches this one listener.
     */
    private final SeekBar.OnSeekBarChangeListener seekListener;

    /**
     * Adapter position of the row whose button area is expanded, or -1 when none is; only one row
     * can be expanded at a time.
     */
    private int playingPosition = -1;
    /**
     * Song in playback. Rows are matched against it by localId, not by position, so a row keeps
     * matching after its position changes.
     */
    private SongRecord playingItem;
    /**
     * Latest position and duration for playingItem. Both are null while the track is loading, and
     * a null position leaves the seek bar disabled.
     */
    private Integer playPosition;
    private Integer playDuration;

    public OpusLocalAdapter(OpusLocalListener listener, SeekBar.OnSeekBarChangeListener seekListener) {
        this.listener = listener;
        this.seekListener = seekListener;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new OpusLocalViewHolder(inflater.inflate(R.layout.opus_manager_local_item, parent, false));
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        OpusLocalViewHolder itemHolder = (OpusLocalViewHolder) holder;
        // A non-null song makes a song row; anything else is treated as an MV row.
        OpusLocalItem item = getItem(position);
        if (item.song != null) {
            bindSong(itemHolder, item, position);
        } else {
            bindMv(itemHolder, item, position);
        }
    }

    private void bindSong(OpusLocalViewHolder holder, OpusLocalItem item, int position) {
        loadThumbnail(item.song.thumbnail, holder.thumbnail);
        holder.category.setText(item.song.category == 0 ? R.string.opus_category_song : R.string.opus_category_drama);
        holder.nameText.setText(item.song.songName);
        holder.timeText.setText(item.timeText);
        holder.durationText.setText(item.durationText);
        
        // The divider and the button area follow the expanded-row index, not the playback state.
        holder.buttonLayoutLine.setVisibility(playingPosition == position ? View.VISIBLE : View.GONE);
        holder.buttonLayout.setVisibility(playingPosition == position ? View.VISIBLE : View.GONE);
        // Publish is offered only for songs whose serverId is still 0; bindMv always shows it for
        // MV rows.
        holder.publishButton.setVisibility(item.song.serverId != 0 ? View.GONE : View.VISIBLE);
        
        bindPlayback(holder, item.song);
    }

    private void bindMv(OpusLocalViewHolder holder, OpusLocalItem item, int position) {
        loadThumbnail(item.mv.coverPath, holder.thumbnail);
        holder.category.setText(R.string.public_mv);
        holder.nameText.setText(item.mv.name);
        holder.timeText.setText(item.timeText);
        holder.durationText.setText(item.durationText);
        
        holder.buttonLayoutLine.setVisibility(playingPosition == position ? View.VISIBLE : View.GONE);
        holder.buttonLayout.setVisibility(playingPosition == position ? View.VISIBLE : View.GONE);
        holder.publishButton.setVisibility(View.VISIBLE);
        
        bindMvPlayback(holder, item.mv);
    }

    private void bindPlayback(OpusLocalViewHolder holder, SongRecord item) {
        // Comparing localId rather than object identity lets a fresh SongRecord with the same
        // localId, such as one from a list reload, still count as playing.
        boolean isPlaying = playingItem != null && item.localId == playingItem.localId;
        holder.playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        holder.stopButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        holder.seekBarLayout.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        holder.seekBarPlaceholder.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        // Without a known duration the bar uses 100 as its max. Example: after onLoading passes
        // null for both values, the playing row shows the stop button and a disabled bar at 0 of
        // 100, and the position text reads formatDuration(0).
        holder.seekBar.setMax(isPlaying && playDuration != null ? playDuration : 100);
        // A null position disables the bar and moves it to 0, so rows that are not playing can't
        // be dragged.
        holder.seekBar.setPlayProgress(isPlaying ? playPosition : null);
        holder.positionText.setText(StringRes.formatDuration(isPlaying && playPosition != null ? playPosition : 0));
    }

    private void bindMvPlayback(OpusLocalViewHolder holder, MvRecordParams item) {
        // MV rows have no in-list playback, so every control is hidden and the position text is
        // cleared; this also resets views that a recycled song holder left visible.
        holder.playButton.setVisibility(View.GONE);
        holder.stopButton.setVisibility(View.GONE);
        holder.seekBarLayout.setVisibility(View.GONE);
        holder.seekBarPlaceholder.setVisibility(View.GONE);
        holder.positionText.setText("");
    }

    private void loadThumbnail(String path, ImageView imageView) {
        // A null or empty path skips the loader and shows the default icon directly; otherwise the
        // same icon is the placeholder while the image loads.
        if (TextUtils.isEmpty(path)) {
            imageView.setImageResource(R.drawable.default_music_icon);
            return;
        }
        ImageLoader.with(imageView).load(path).placeholder(R.drawable.default_music_icon).into(imageView);
    }

    /**
     * Finds the first song row (MV rows have no song) whose key equals the track key and stores the
     * playback state. It rebinds that row only if its holder is attached; other rows take the state
     * on their next bind. If no row matches, nothing changes.
     */
    public void updatePlayback(RecyclerView recyclerView, TrackInfo track, Integer currentPosition, Integer duration) {
        for (int i = 0; i < getItemCount(); i++) {
            SongRecord item = getItem(i).song;
            if (item != null && TextUtils.equals(TrackInfo.localKey(item), track.key)) {
                playingItem = item;
                playPosition = currentPosition;
                playDuration = duration;
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                if (viewHolder != null) {
                    bindPlayback((OpusLocalViewHolder) viewHolder, item);
                }
                break;
            }
        }
    }

    /**
     * Runs the same search as updatePlayback but resets the playback fields to null. The reset
     * happens only when a row with the track's key is found; if none matches, the stored state
     * stays as it was.
     */
    public void clearPlayback(RecyclerView recyclerView, TrackInfo track) {
        for (int i = 0; i < getItemCount(); i++) {
            SongRecord item = getItem(i).song;
            if (item != null && TextUtils.equals(TrackInfo.localKey(item), track.key)) {
                playingItem = null;
                playPosition = null;
                playDuration = null;
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                if (viewHolder != null) {
                    bindPlayback((OpusLocalViewHolder) viewHolder, item);
                }
                break;
            }
        }
    }

    /**
     * One holder serves both row kinds. It is the click listener for the play, stop, publish, more
     * and delete buttons and for the row itself, and onItemClick routes each click by view id.
     */
    private class OpusLocalViewHolder extends ItemHolder {
        ImageView thumbnail;
        TextView category;
        View playButton;
        View stopButton;
        TextView nameText;
        TextView timeText;
        TextView durationText;
        View seekBarLayout;
        View seekBarPlaceholder;
        OpusLocalSeekBar seekBar;
        TextView positionText;
        View buttonLayoutLine;
        View buttonLayout;
        View publishButton;

        public OpusLocalViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.opus_manager_thumbnail);
            category = (TextView) itemView.findViewById(R.id.opus_category);
            playButton = itemView.findViewById(R.id.opus_manager_play);
            playButton.setOnClickListener(this);
            stopButton = itemView.findViewById(R.id.opus_manager_stop);
            stopButton.setOnClickListener(this);
            nameText = (TextView) itemView.findViewById(R.id.opus_manager_name);
            timeText = (TextView) itemView.findViewById(R.id.opus_manager_time);
            durationText = (TextView) itemView.findViewById(R.id.opus_manager_duration);
            seekBarLayout = itemView.findViewById(R.id.opus_manager_seekbar_layout);
            seekBarPlaceholder = itemView.findViewById(R.id.opus_manager_seekbar_placeholder);
            seekBar = (OpusLocalSeekBar) itemView.findViewById(R.id.opus_manager_seekbar);
            seekBar.setOnSeekBarChangeListener(seekListener);
            positionText = (TextView) itemView.findViewById(R.id.opus_manager_current_position);
            buttonLayoutLine = itemView.findViewById(R.id.button_layout_line);
            buttonLayout = itemView.findViewById(R.id.button_layout);
            publishButton = itemView.findViewById(R.id.opus_manager_publish);
            publishButton.setOnClickListener(this);
            itemView.findViewById(R.id.opus_manager_more).setOnClickListener(this);
            itemView.findViewById(R.id.opus_manager_delete).setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        protected void onItemClick(View v, int position) {
            switch (v.getId()) {
                case R.id.opus_manager_delete:
                    // The callback runs only when the user confirms the deletion, after the
                    // fragment has removed the row. The expanded index is reset because later rows
                    // shift up, so the old index would expand a different row.
                    listener.onDelete(position, getItem(position), () -> {
                        playingPosition = -1;
                    });
                    return;
                case R.id.opus_manager_more:
                    // Tapping more on the expanded row collapses it; tapping it on another row
                    // moves the expansion there. Example: with row 2 expanded, more on row 5 sets
                    // playingPosition to 5 and rebinds rows 2 and 5; more on row 5 again sets -1
                    // and rebinds row 5 only.
                    if (playingPosition == position) {
                        playingPosition = -1;
                    } else {
                        int previousPosition = playingPosition;
                        playingPosition = position;
                        if (previousPosition >= 0) {
                            notifyItemChanged(previousPosition);
                        }
                    }
                    // Rebinds the tapped row in both branches so its button area shows the new
                    // state.
                    notifyItemChanged(position);
                    return;
                case R.id.opus_manager_play:
                    listener.onPlay(getItem(position));
                    return;
                case R.id.opus_manager_publish:
                    listener.onPublish(getItem(position));
                    return;
                case R.id.opus_manager_stop:
                    listener.onStop(getItem(position));
                    return;
                default:
                    // A tap on the row body publishes MV rows only; for song rows it does nothing.
                    OpusLocalItem item = getItem(position);
                    if (item.song == null && item.mv != null) {
                        listener.onPublish(item);
                    }
                    return;
            }
        }
    }
}
