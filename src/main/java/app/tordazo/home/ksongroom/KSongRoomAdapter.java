/*
 * Binds ChannelInfo rooms into rows showing a cover, an ID (short when present), name, online
 * count, level, theme and an optional packet marker, and opens the room on tap. A room with a
 * border URL gets a decorated border. A CoverLoadTask downloads the file into a temp-file cache on
 * a pool thread, then on the main thread pads the cover layout and shows the border in borderSvga,
 * either as a parsed SVGA animation or as a still image. Because rows are reused, onBindItem tags
 * the border view with the current URL, and the task checks that tag before touching the row. The
 * online indicator animates while a row is attached and stops when it is recycled.
 */
package app.tordazo.home.ksongroom;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.ksong.KSongActivity;
import app.tordazo.ksong.KSongHelper;
import app.tordazo.ksong.bean.ChannelInfo;
import app.tordazo.util.FileUtils;

import com.tordazo.ImageLoader;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import tordazo.app.base.AppContext;

import tordazo.app.base.recyclerview.LoadMoreAdapter;
import tordazo.app.base.util.DensityUtil;
import tordazo.app.base.util.EncodeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.net.URL;

public class KSongRoomAdapter extends LoadMoreAdapter<ChannelInfo> {

    /**
     * Weak references keep a slow download from holding on to a scrolled-away row's views.
     */
    private static class CoverLoadTask extends AsyncTask<Void, Void, File> {

        private WeakReference<SVGAParser> parserRef;
        private WeakReference<ConstraintLayout> layoutRef;
        private WeakReference<SVGAImageView> svgaRef;
        private String url;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible to the result callback.
         */
        private boolean isSvga;

        CoverLoadTask(SVGAParser parser,
                      ConstraintLayout pic,
                      SVGAImageView svga,
                      String url) {
            this.parserRef = new WeakReference<>(parser);
            this.layoutRef = new WeakReference<>(pic);
            this.svgaRef = new WeakReference<>(svga);

            this.url = url;
        }

        /**
         * True once the row has been bound to a room with another border, or none: the row is
         * then left to that room.
         */
        private boolean isStale() {
            SVGAImageView svga = svgaRef.get();
            return svga != null && !url.equals(svga.getTag(R.id.room_border_svga));
        }

        private void resetViews() {
            if (layoutRef.get() != null) {
                layoutRef.get().setPadding(0, 0, 0, 0);
            }
            if (svgaRef.get() != null) {
                svgaRef.get().setVisibility(View.GONE);
            }
        }

        @Override
        protected File doInBackground(Void... voids) {
            // An empty URL yields null, which onPostExecute turns into a reset row.
            if (!TextUtils.isEmpty(url)) {
                if (KSongHelper.isSvgaFile(url)) {
                    isSvga = true;
                }

                // The cache file is named from the encoded URL, so a URL downloaded once is served
                // from disk on later binds without another request.
                File f = FileUtils.tempFileNamed(EncodeUtil.encode(url));
                if (f.exists()) {
                    return f;
                }

                try {
                    // On any failure the partial file is deleted, so the exists check above never
                    // takes a half-written file as a cached copy.
                    FileUtils.copyStream(new URL(url).openStream(), f, true);
                    return f;
                } catch (Exception e) {
                    e.printStackTrace();
                    f.delete();
                    return null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(File f) {
            // Checked first, so a row rebound to another room is left alone even when this
            // download failed.
            if (isStale()) {
                return;
            }
            try {
                // When the download failed or the row views were collected, the padding is cleared
                // and the border hidden.
                if (f == null || layoutRef.get() == null || svgaRef.get() == null) {
                    resetViews();
                    return;
                }

                // The value is 1dp converted for the screen density, for example 3 pixels at 3x
                // density.
                int border = DensityUtil.dp2px(1);
                layoutRef.get().setPadding(border, border, border, border);

                if (isSvga) {
                    // Parsing finishes later, so both callbacks check staleness again; if the row
                    // changes room during the parse, the newer room's state is kept.
                    parserRef.get().decodeFromInputStream(new FileInputStream(f), f.getName(), new SVGAParser.ParseCompletion() {
                        @Override
                        public void onComplete(SVGAVideoEntity videoItem) {
                            SVGAImageView v = svgaRef.get();
                            if (v != null && !isStale()) {
                                v.setVisibility(View.VISIBLE);
                                v.setImageDrawable(new SVGADrawable(videoItem));
                                v.startAnimation();
                            }
                        }

                        @Override
                        public void onError() {
                            if (!isStale()) {
                                resetViews();
                            }
                        }
                    }, true, null, null);
                } else {
                    // A non-SVGA border is loaded as a still image into the same view, with a
                    // transparent placeholder while loading.
                    svgaRef.get().setVisibility(View.VISIBLE);
                    ImageLoader.with(AppContext.get())
                            .load(f)
                            .placeholder(R.drawable.trans_bg)
                            .into(svgaRef.get());
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                resetViews();
            }
        }
    }

    /**
     * A single shared parser serves all rows and tasks.
     */
    private SVGAParser parser = SVGAParser.Companion.shareParser();

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        RoomViewHolder vh = (RoomViewHolder)holder;
        // Restarts the online indicator each time a row comes on screen; onViewRecycled stops it.
        vh.onlineHots.startAnimation();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        RoomViewHolder vh = (RoomViewHolder)holder;
        vh.onlineHots.stopAnimation();
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        ChannelInfo channel = getItem(position);
        RoomViewHolder h = (RoomViewHolder) holder;

        // 设置封面
        if (TextUtils.isEmpty(channel.thumbnailUrl)) {
            h.roomPic.setImageResource(R.drawable.home_ksong_room_cover_default);
        } else {
            ImageLoader.with(AppContext.get())
                    .load(channel.thumbnailUrl)
                    .placeholder(R.drawable.home_ksong_room_cover_default)
                    .into(h.roomPic);
        }

        long vid = channel.id;
        // A positive shortId replaces the full id for display only. For example, id 100234 with
        // shortId 88 shows the ID label followed by 88, while a tap still opens room 100234.
        if (channel.shortId > 0) {
            vid = channel.shortId;
        }

        // 设置ID
        h.roomId.setText(AppContext.get().getString(R.string.ksong_id) + vid);
        h.roomName.setText(channel.name);
        h.onlineUsers.setText(String.valueOf(channel.onlineUsers));
        // The packet marker shows for any non-zero count.
        h.roomPacket.setVisibility(channel.packets == 0 ? View.GONE : View.VISIBLE);
        h.roomLevel.setImageResource(KSongHelper.getRoomLevelRes(channel.level));
        h.roomTheme.setText(KSongHelper.getThemeName(channel.theme));

        // Holders are reused, so the border state is reset explicitly. Otherwise a row could keep
        // a previous room's padding and border. The tag tells a border task still running for the
        // previous room to leave the row alone.
        h.borderSvga.setTag(R.id.room_border_svga, channel.borderUrl);
        // With no border URL the row is cleared at once. A task still running for a previous room
        // then sees a tag mismatch and does nothing.
        if (TextUtils.isEmpty(channel.borderUrl)) {
            h.roomPicLayout.setPadding(0,0,0,0);
            h.borderSvga.setVisibility(View.GONE);
        } else {
            new CoverLoadTask(parser, h.roomPicLayout, h.borderSvga, channel.borderUrl)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
        return new RoomViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_ksong_room_item_adapter, parent, false));
    }

    private class RoomViewHolder extends ItemHolder {
        public ConstraintLayout roomPicLayout;
        public SVGAImageView borderSvga;
        public ImageView roomPic;
        public TextView roomId;
        public TextView onlineUsers;
        public SVGAImageView onlineHots;
        public TextView roomName;
        public View roomPacket;
        public ImageView roomLevel;
        public TextView roomTheme;

        public RoomViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            roomPicLayout = (ConstraintLayout) itemView.findViewById(R.id.room_pic_layout);
            borderSvga = (SVGAImageView) itemView.findViewById(R.id.room_border_svga);
            roomPic = (ImageView) itemView.findViewById(R.id.room_pic);
            roomId = (TextView) itemView.findViewById(R.id.room_id);
            onlineUsers = (TextView) itemView.findViewById(R.id.room_online_users);
            onlineHots = (SVGAImageView) itemView.findViewById(R.id.room_online_hots);
            // Keeps the loaded animation when the row detaches, so the start in
            // onViewAttachedToWindow has something to play after the row scrolls back.
            onlineHots.setClearsAfterDetached(false);
            roomName = (TextView) itemView.findViewById(R.id.room_name);
            roomPacket = itemView.findViewById(R.id.room_packet);
            roomLevel = (ImageView) itemView.findViewById(R.id.room_level);
            roomTheme = (TextView) itemView.findViewById(R.id.room_theme);
        }

        @Override
        protected void onItemClick(View view, int position) {
            super.onItemClick(view, position);

            ChannelInfo channel = KSongRoomAdapter.this.getItem(position);
            if (channel != null) {
                // Opens the room by its full id, not the shortId shown in the row; a null item is
                // ignored.
                KSongActivity.startRoom(view.getContext(), channel.id);
            }
        }
    }
}
