/*
 * A grid RecyclerView that shows SpaceItem entries as image tiles, each with an optional name and
 * caption. setData passes items to the inner ContentAdapter. The adapter sizes each image from the
 * grid width and span count, and chooses the layout and text by item type: types 1 and 2 show a
 * name and an end date, type 3 hides both texts, and type 4 shows a name and a count. A click goes
 * from the view holder to the optional ContentItemClickListener set by the owner.
 */
package app.tordazo.personalspace;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;

import com.tordazo.ImageLoader;

import tordazo.app.base.AppContext;

import tordazo.app.base.recyclerview.BaseGridRecyclerView;
import tordazo.app.base.recyclerview.LoadMoreAdapter;
import tordazo.app.base.util.DensityUtil;
import tordazo.app.base.util.TimeUtil;

import java.util.Date;
import java.util.List;

public class SpaceContentGridLayout extends BaseGridRecyclerView {
    private ContentItemClickListener itemClickListener;
    private ContentAdapter contentAdapter;
    /**
     * Side length of a tile in px; 0 means it has not been computed yet, and it is cached after
     * the first bind.
     */
    private int itemSize = 0;

    public SpaceContentGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The adapter is created in the constructor, so setData works as soon as the view is
        // inflated.
        initAdapter();
    }

    private void initAdapter() {
        contentAdapter = new ContentAdapter();
        setAdapter(contentAdapter);
    }

    public void setContentItemClickListener(ContentItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setData(List<SpaceItem> items) {
        contentAdapter.setItems(items);
    }

    interface ContentItemClickListener {
        void onItemClick(int position, SpaceItem item);
    }

    private class ContentAdapter extends LoadMoreAdapter<SpaceItem> {
        @Override
        protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.persanal_space_content_item, parent, false);
            return new ContentViewHolder(view);
        }

        @Override
        protected void onBindItem(RecyclerView.ViewHolder rawHolder, int position) {
            ContentViewHolder holder = (ContentViewHolder) rawHolder;
            SpaceItem item = getItem(position);
            if (itemSize == 0) {
                // Grid width divided by spanCount, minus 5 dp: a 1080 px grid with 3 spans at
                // density 3 gives 360 - 15 = 345 px.
                itemSize = getWidth() / spanCount - DensityUtil.dp2px(getContext(), 5);
            }

            // The cast requires the image view's parent to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
            if (1 == item.getType() || 3 == item.getType()
                    || 4 == item.getType()) {
                // Types 1, 3 and 4 are square tiles with a 5 dp gap below the image.
                params.height = itemSize;
                params.width = itemSize;
                params.bottomMargin = DensityUtil.dp2px(getContext(), 5);
            } else if (2 == item.getType()) {
                // Type 2 tiles are half as tall, 345 x 172 px in the example above, with 5 dp of
                // padding inside the image.
                params.height = itemSize / 2 ;
                params.width = itemSize;
                int padding = DensityUtil.dp2px(getContext(), 5);
                holder.imageView.setPadding(padding, padding, padding, padding);
            } else {
                params.height = itemSize;
                params.width = itemSize;
            }
            holder.imageView.setLayoutParams(params);

            ImageLoader.with(AppContext.getInstance()).load(item.getImage()).into(holder.imageView);

            if (1 == item.getType() || 2 == item.getType()) {
                holder.nameView.setText(item.getName());
                // endTime is in seconds; multiplying by 1000L in long arithmetic gives
                // milliseconds for Date, shown as yyyy-MM-dd under the label.
                holder.deadlineView.setText(AppContext.getInstance().getString(R.string.me_title_time_msg) + "\n"
                        + TimeUtil.formatDate(new Date(item.getEndTime() * 1000L), "yyyy-MM-dd"));
            } else if (3 == item.getType()){
                // Type 3 hides both texts, and type 4 makes them visible again, because a recycled
                // holder may carry a type 3 state.
                holder.nameView.setVisibility(View.GONE);
                holder.deadlineView.setVisibility(View.GONE);
            } else if (4 == item.getType()) {
                holder.nameView.setVisibility(View.VISIBLE);
                holder.deadlineView.setVisibility(View.VISIBLE);
                holder.nameView.setText(item.getName());
                // The count is followed by the ksong_one string.
                holder.deadlineView.setText(item.getCount() + AppContext.getInstance().getString(R.string.ksong_one));
            }

            // Positions where position + spanCount exceeds the item count lose the caption
            // padding: with 7 items and 3 spans, that is positions 5 and 6.
            if (position + spanCount > contentAdapter.getItemCount()) {
                holder.deadlineView.setPadding(0,0,0,0);
            } else {
                // Restores the padding saved when the holder was created, since a recycled holder
                // may have had it set to zero.
                holder.deadlineView.setPadding(holder.deadlinePaddingLeft, holder.deadlinePaddingTop,
                        holder.deadlinePaddingRight, holder.deadlinePaddingBottom);
            }
        }

        private class ContentViewHolder extends ItemHolder {
            ImageView imageView;
            TextView nameView;
            TextView deadlineView;
            /**
             * The caption's padding from the layout, saved so it can be restored after being set
             * to zero.
             */
            int deadlinePaddingLeft;
            int deadlinePaddingTop;
            int deadlinePaddingRight;
            int deadlinePaddingBottom;

            public ContentViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.item_image);
                nameView = itemView.findViewById(R.id.item_name);
                deadlineView = itemView.findViewById(R.id.item_deadline);
                deadlinePaddingLeft = deadlineView.getPaddingLeft();
                deadlinePaddingTop = deadlineView.getPaddingTop();
                deadlinePaddingRight = deadlineView.getPaddingRight();
                deadlinePaddingBottom = deadlineView.getPaddingBottom();
                // Clicks on the row reach the holder itself; onItemClick below passes them on to
                // the grid's listener.
                itemView.setOnClickListener(this);
            }

            @Override
            protected void onItemClick(View v, int position) {
                super.onItemClick(v, position);
                // The listener is optional; without one, a click only reaches the base class's
                // handling.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, getItem(position));
                }
            }
        }
    }
}
