/*
 * Binds the product square list. Each row shows a thumbnail, a category label, a listen count, a
 * like count, a title and an author, taken from the item's song when it has one and otherwise from
 * its mv. Rows are inflated from one layout in onCreateItem and filled in onBindItem. Taps go
 * through the view holder to the detail screen that matches the same song-or-mv choice. Item
 * storage comes from LoadMoreAdapter through getItem.
 */
package app.tordazo.productsquare;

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

import com.tordazo.ImageLoader;

import tordazo.app.base.recyclerview.LoadMoreAdapter;

/**
 * 作品广场列表适配器
 */
public class ProductSquareAdapter extends LoadMoreAdapter<OpusItem> {
    /**
     * Caches the row's child views so binding does not search the layout again. It registers
     * itself as the row's click listener.
     */
    private class ProductViewHolder extends ItemHolder {
        ImageView thumbnail;
        TextView category;
        TextView listenCount;
        TextView praiseCount;
        TextView productName;
        TextView author;

        public ProductViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.product_thumbnail);
            category = (TextView) itemView.findViewById(R.id.opus_category);
            listenCount = (TextView) itemView.findViewById(R.id.listen_number);
            praiseCount = (TextView) itemView.findViewById(R.id.praise_number);
            productName = (TextView) itemView.findViewById(R.id.product_name);
            author = (TextView) itemView.findViewById(R.id.product_author);

            itemView.setOnClickListener(this);
        }

        /**
         * The song is checked before the mv, in the same order as onBindItem. An item with
         * neither does nothing when tapped.
         */
        @Override protected void onItemClick(View v, int pos) {
            OpusItem opusItem = getItem(pos);
            if (opusItem.song != null) {
                OpusDetailActivity.startWithOpus(v.getContext(), opusItem);
            } else if (opusItem.mv != null) {
                MVDetailActivity.launchById(v.getContext(), opusItem.mv.id);
            }
        }
    }

    private void bindMvItem(ProductViewHolder holder, FeedItem.MvInfo mv) {
        ImageLoader.with(holder.thumbnail).load(mv.thumbnailUrl)
                .placeholder(R.drawable.default_music_icon)
                .into(holder.thumbnail);

        // Mv rows always get the mv label instead of a song category.
        holder.category.setText(R.string.public_mv);
        holder.listenCount.setText(String.valueOf(mv.playTimes));
        holder.productName.setText(mv.title);
        holder.author.setText(mv.user.nickname);
    }

    private void bindOpusItem(ProductViewHolder holder, OpusItem.Song opus) {
        ImageLoader.with(holder.thumbnail).load(opus.thumbnailUrl)
                .placeholder(R.drawable.default_music_icon)
                .into(holder.thumbnail);

        // Category 1 is labelled drama. Every other value, including unknown ones, is labelled
        // song.
        final int resId = (opus.category == 1) ? R.string.opus_category_drama : R.string.opus_category_song;
        holder.category.setText(resId);
        holder.listenCount.setText(String.valueOf(opus.visitCount));
        holder.productName.setText(opus.title);
        holder.author.setText(opus.user.nickname);
    }

    @Override protected void onBindItem(RecyclerView.ViewHolder holder, int pos) {
        OpusItem opusItem = getItem(pos);
        ProductViewHolder ph = (ProductViewHolder)holder;
        // The like count comes from the item itself, so it is set for song and mv rows alike,
        // before the type-specific fields.
        ph.praiseCount.setText(String.valueOf(opusItem.likeCount));
        // A song takes precedence when an item carries both a song and an mv.
        if (opusItem.song != null) {
            this.bindOpusItem(ph, opusItem.song);
        } else if (opusItem.mv != null) {
            this.bindMvItem(ph, opusItem.mv);
        }
    }

    protected int getViewType() {
        return 1;
    }

    @Override protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View contentPanel = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_product_square_item, parent, false);
        return new ProductViewHolder(contentPanel);
    }
}
