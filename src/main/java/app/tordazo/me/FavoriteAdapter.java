/*
 * Shows a user's favorite works as rows, each with a cover, category, title, like count and play
 * count. An OpusItem holds either a song or an MV. onBindItem checks the song first and hands off
 * to bindOpus or bindMv, which fill the same FavoriteHolder views from different sources. A click
 * follows the same song-first order: it opens the opus detail screen for a song, or converts the
 * item to a FeedItem and opens the MV detail screen.
 */
package app.tordazo.me;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.main.FeedItem;
import app.tordazo.mv.MVDetailActivity;
import app.tordazo.opus.detail.OpusDetailActivity;
import app.tordazo.opus.manager.OpusItem;

import com.bumptech.glide.Glide;

import tordazo.app.base.recyclerview.LoadMoreAdapter;

public class FavoriteAdapter extends LoadMoreAdapter<OpusItem> {

    /**
     * The like count always comes from the outer OpusItem, but the play count comes from the MV's
     * playTimes.
     */
    private void bindMv(OpusItem item, FeedItem.MvInfo mv, FavoriteHolder holder) {
        Glide.with(holder.coverView).load(mv.thumbnailUrl)
                .placeholder(R.drawable.default_music_icon).into(holder.coverView);
        holder.categoryView.setText(R.string.public_mv);
        holder.titleView.setText(mv.title);
        holder.praiseView.setText(String.valueOf(item.likeCount));
        holder.listenView.setText(String.valueOf(mv.playTimes));
    }

    /**
     * For a song, the play count comes from visitCount instead of playTimes.
     */
    private void bindOpus(OpusItem item, OpusItem.Song song, FavoriteHolder holder) {
        Glide.with(holder.coverView).load(song.thumbnailUrl)
                .placeholder(R.drawable.default_music_icon).into(holder.coverView);
        // A category of 0 is labeled as a song. Any other value, 1 or otherwise, is labeled as a
        // drama.
        holder.categoryView.setText(song.category == 0
                ? R.string.opus_category_song : R.string.opus_category_drama);
        holder.titleView.setText(song.title);
        holder.praiseView.setText(String.valueOf(item.likeCount));
        holder.listenView.setText(String.valueOf(song.visitCount));
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        OpusItem item = getItem(position);
        FavoriteHolder favoriteHolder = (FavoriteHolder) holder;
        OpusItem.Song song = item.song;
        // The song wins when both song and mv are set. When neither is set nothing is rebound, and
        // the recycled holder keeps whatever it showed for its previous item.
        if (song != null) {
            bindOpus(item, song, favoriteHolder);
        } else {
            FeedItem.MvInfo mv = item.mv;
            if (mv != null) {
                bindMv(item, mv, favoriteHolder);
            }
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
        return new FavoriteHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.me_favorite_item, parent, false));
    }

    private class FavoriteHolder extends LoadMoreAdapter<OpusItem>.ItemHolder {

        ImageView coverView;
        TextView categoryView;
        TextView titleView;
        TextView praiseView;
        TextView listenView;

        public FavoriteHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.favorite_opus_img);
            categoryView = (TextView) itemView.findViewById(R.id.opus_category);
            titleView = (TextView) itemView.findViewById(R.id.favorite_opus_title);
            praiseView = (TextView) itemView.findViewById(R.id.favorite_opus_praise_num);
            listenView = (TextView) itemView.findViewById(R.id.favorite_opus_listen_number);
            // The whole row is clickable, and the holder receives the click through onItemClick.
            itemView.setOnClickListener(this);
        }

        @Override
        protected void onItemClick(View v, int position) {
            OpusItem item = getItem(position);
            // The same order as binding is used here, so a row opens the screen matching what it
            // displays. A click on an item with neither song nor mv does nothing.
            if (item.song != null) {
                OpusDetailActivity.startWithOpus(v.getContext(), item);
            } else if (item.mv != null) {
                // MVDetailActivity takes a FeedItem, so the favorite is converted with
                // FeedItem.fromOpus before launching.
                FeedItem feedItem = FeedItem.fromOpus(item);
                MVDetailActivity.launchWithDetail(v.getContext(), feedItem);
            }
        }

    }
}
