/*
 * Shows the user's posts in a load-more list, one row per OpusItem, and routes taps to detail,
 * edit, share and delete actions. Each row is bound from its song when one is present, otherwise
 * from its mv. The delete and edit buttons appear only when that entry's userId matches the uid
 * read at construction. At most one row is expanded to show its button bar: selectedPosition
 * records it, and removeItem keeps it in step with deletions. Deletes are not carried out here but
 * handed to the OnDeleteListener.
 */
package app.tordazo.opus.manager;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.main.FeedItem;
import app.tordazo.mv.MVDetailActivity;
import app.tordazo.mv.MVOnlineEditActivity;
import app.tordazo.mv.dialog.MvDetailDialog;
import app.tordazo.opus.base.ShareDialog2;
import app.tordazo.opus.detail.OpusDetailActivity;
import app.tordazo.opus.edit.OpusEditActivity;
import app.tordazo.user.UserManager;
import com.tordazo.ImageLoader;
import tordazo.app.base.recyclerview.LoadMoreAdapter;
import tordazo.app.base.util.TimeUtil;

public class OpusManagerAdapter extends LoadMoreAdapter<OpusItem> {

    private final OnDeleteListener listener;
    /**
     * Captured once in the constructor; every row is compared against this value, not a fresh
     * lookup.
     */
    private final long currentUserId;
    /**
     * Adapter position of the row whose button bar is expanded, or -1 when none is.
     */
    private int selectedPosition = -1;

    public OpusManagerAdapter(OnDeleteListener listener){
        this.listener = listener;
        currentUserId= UserManager.getInstance().getUid();
    }

    public static interface OnDeleteListener{
        void onDeleteClick(int position, OpusItem opus);
    }

    /**
     * Shifts the selection so it keeps pointing at the same row: with row 5 expanded, removing row
     * 2 makes it 4, removing row 5 clears it to -1, and removing row 7 leaves it at 5.
     */
    @Override
    public OpusItem removeItem(int position) {
        if (selectedPosition == position) {
            selectedPosition = -1;
        } else if (position < selectedPosition) {
            selectedPosition--;
        }
        return super.removeItem(position);
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        // Relies on onCreateItem building every item holder as an OpusViewHolder.
        OpusViewHolder viewHolder= (OpusViewHolder) holder;
        OpusItem opus= getItem(position);
        if(opus.song!=null){
            bindSongItem(viewHolder,opus.song);
        }else {
            bindMvItem(viewHolder,opus.mv);
        }
        viewHolder.praiseCount.setText(String.valueOf(opus.likeCount));
        viewHolder.lockIcon.setVisibility(opus.privacy==2?View.VISIBLE:View.GONE);
        // The divider and the button layout both follow the selection, so calling
        // notifyItemChanged on a row rebinds it expanded or collapsed.
        viewHolder.buttonLine.setVisibility(selectedPosition == position?View.VISIBLE:View.GONE);
        viewHolder.buttonLayout.setVisibility(selectedPosition == position?View.VISIBLE:View.GONE);
    }

    private void bindMvItem(OpusViewHolder holder, FeedItem.MvInfo mv){
        // An empty or null URL sets the default icon directly and starts no load; otherwise the
        // same icon is the placeholder while loading.
        if(TextUtils.isEmpty(mv.thumbnailUrl)){
            holder.thumbnail.setImageResource(R.drawable.default_music_icon);
        }else {
            ImageLoader.with(holder.thumbnail)
                    .load(mv.thumbnailUrl)
                    .placeholder(R.drawable.default_music_icon)
                    .into(holder.thumbnail);
        }
        // MV rows always use the fixed MV category label and show playTimes as the listener count.
        holder.category.setText(R.string.public_mv);
        holder.name.setText(mv.title);
        holder.time.setText(TimeUtil.formatTime(mv.createTime * 1000L, "yyyy-MM-dd"));
        holder.listenerCount.setText(String.valueOf(mv.playTimes));
        // Only the MV's owner sees the delete and edit buttons; both are hidden again when a
        // recycled row is bound to someone else's entry.
        holder.deleteButton.setVisibility(currentUserId == mv.userId ? View.VISIBLE : View.GONE);
        holder.editButton.setVisibility(currentUserId == mv.userId ? View.VISIBLE : View.GONE);
    }

    private void bindSongItem(OpusViewHolder holder, OpusItem.Song song){
        if(TextUtils.isEmpty(song.thumbnailUrl)){
            holder.thumbnail.setImageResource(R.drawable.default_music_icon);
        }else {
            ImageLoader.with(holder.thumbnail)
                    .load(song.thumbnailUrl)
                    .placeholder(R.drawable.default_music_icon)
                    .into(holder.thumbnail);
        }
        // Category 0 maps to the song label; any other value maps to the drama label.
        holder.category.setText(song.category == 0 ? R.string.opus_category_song : R.string.opus_category_drama);
        holder.name.setText(song.title);
        holder.time.setText(TimeUtil.formatTime(song.createTime * 1000L, "yyyy-MM-dd"));
        holder.listenerCount.setText(String.valueOf(song.visitCount));
        holder.deleteButton.setVisibility(currentUserId == song.userId ? View.VISIBLE : View.GONE);
        holder.editButton.setVisibility(currentUserId == song.userId ? View.VISIBLE : View.GONE);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
        return new OpusViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.opus_manager_online_item, parent, false));
    }

    private class OpusViewHolder extends LoadMoreAdapter<OpusItem>.ItemHolder{
        ImageView thumbnail;
        TextView category;
        TextView name;
        TextView time;
        TextView listenerCount;
        TextView praiseCount;
        View lockIcon;
        View buttonLine;
        View buttonLayout;
        View deleteButton;
        View editButton;

        public OpusViewHolder(View itemView) {
            super(itemView);
            thumbnail=itemView.findViewById(R.id.opus_manager_thumbnail);
            category=itemView.findViewById(R.id.opus_category);
            name=itemView.findViewById(R.id.opus_manager_name);
            time=itemView.findViewById(R.id.opus_manager_time);
            listenerCount=itemView.findViewById(R.id.opus_manager_listener);
            praiseCount=itemView.findViewById(R.id.opus_manager_praise);
            lockIcon= itemView.findViewById(R.id.opus_manager_lock);
            buttonLine= itemView.findViewById(R.id.button_layout_line);
            buttonLayout= itemView.findViewById(R.id.button_layout);
            // The row itself and four of its controls share this holder as their click listener,
            // and onItemClick tells them apart by view id.
            itemView.findViewById(R.id.opus_manager_more).setOnClickListener(this);
            deleteButton=itemView.findViewById(R.id.opus_manager_delete);
            deleteButton.setOnClickListener(this);
            editButton=itemView.findViewById(R.id.opus_manager_edit);
            editButton.setOnClickListener(this);
            itemView.findViewById(R.id.opus_manager_share).setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        protected void onItemClick(View v, int position) {
            switch (v.getId()){
                case R.id.opus_manager_more:
                    // Tapping more on the expanded row collapses it. With row 1 expanded, tapping
                    // more on row 4 moves the selection to 4 and refreshes row 1 so it collapses,
                    // and row 4 then rebinds expanded.
                    if (selectedPosition == position) {
                        selectedPosition = -1;
                    } else {
                        int oldSelectedPosition = selectedPosition;
                        selectedPosition = position;
                        if (oldSelectedPosition >= 0) {
                            // 刷新之前已选择的
                            OpusManagerAdapter.this.notifyItemChanged(oldSelectedPosition);
                        }
                    }
                    OpusManagerAdapter.this.notifyItemChanged(position);
                    break;
                case R.id.opus_manager_delete:
                    // Only forwards the request; the list changes later, when the delete result
                    // comes back to the fragment.
                    listener.onDeleteClick(position,getItem(position));
                    break;
                case R.id.opus_manager_edit:
                    OpusItem opus=getItem(position);
                    // Song posts go to the song editor with the OpusItem itself, and MV posts go
                    // to the MV editor after conversion by FeedItem.fromOpus; share and detail
                    // below split the same way.
                    if(opus.song!=null){
                        OpusEditActivity.startOnlineEdit(v.getContext(),opus);
                    }else {
                        MVOnlineEditActivity.start(v.getContext(),FeedItem.fromOpus(opus));
                    }
                    break;
                case R.id.opus_manager_share:
                    OpusItem opus2=getItem(position);
                    if(opus2.song!=null){
                        ShareDialog2 shareDialog = new ShareDialog2(v.getContext());
                        shareDialog.setOpus(opus2);
                        shareDialog.show();
                    }else {
                        MvDetailDialog shareDialog = new MvDetailDialog(v.getContext());
                        shareDialog.setFeedItem(FeedItem.fromOpus(opus2));
                        shareDialog.show();
                    }
                    break;
                // Reached by a tap on the row itself, the only other view the constructor wires to
                // this listener.
                default:
                    OpusItem opus3=getItem(position);
                    if(opus3.song!=null){
                        OpusDetailActivity.startWithOpus(v.getContext(),opus3);
                    }else {
                        MVDetailActivity.launchWithDetail(v.getContext(),FeedItem.fromOpus(opus3));
                    }
                    break;
            }
        }
    }
}
