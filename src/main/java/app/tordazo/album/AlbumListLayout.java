/*
 * Shows a user's album photos in a grid backed by AlbumAdapter, loaded through
 * ApiClient.getUserAlbum and optionally led by an add-photo placeholder tile. Callers set add mode
 * with setAddMode before loadAlbum or loadAlbumPhotos, because the flag is read only when a
 * response arrives. Each successful response clears the adapter, sorts the photos, trims them to
 * the requested size and refills the grid. Taps on any tile, the placeholder included, go to the
 * AlbumListCallback with the adapter position.
 */
package app.tordazo.album;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.api.ApiClient;

import com.tordazo.ImageLoader;
import com.google.gson.reflect.TypeToken;

import tordazo.app.base.AppContext;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.recyclerview.BaseGridRecyclerView;
import tordazo.app.base.recyclerview.LoadMoreAdapter;
import tordazo.app.base.util.DensityUtil;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumListLayout extends BaseGridRecyclerView {

    /**
     * Tile edge in pixels. A value of 0 means it has not been measured yet; onBindItem computes it
     * on the first bind and reuses it after that.
     */
    private int itemSize = 0;
    /**
     * The photos last shown from the server, without the placeholder. Null until the first
     * successful load.
     */
    private List<AlbumPhoto> currentAlbumItems;
    private boolean addMode;
    private AlbumAdapter adapter;
    private AlbumListCallback albumListCallback;

    public AlbumListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAdapter();
    }

    private void initAdapter() {
        adapter = new AlbumAdapter();
        addMode = false;
        setAdapter(adapter);
    }

    /**
     * The location is an adapter position, so it counts the placeholder when that tile is shown.
     * The whole grid is redrawn afterwards.
     */
    public void addPhoto(int location, AlbumPhoto albumPhoto) {
        adapter.insertItem(location, albumPhoto);
        adapter.notifyDataSetChanged();
    }

    /**
     * Passes 0 as the size, so loadAlbumPhotos applies no display cap.
     */
    public void loadAlbum(long uid) {
        loadAlbumPhotos(uid, 0);
    }

    /**
     * The size is sent to getUserAlbum. When it is above 0, it also caps the total tile count,
     * placeholder included. An error shows the message and leaves the current tiles in place.
     */
    public void loadAlbumPhotos(long uid, final int size) {

        ApiClient.getUserAlbum(uid, size, new BaseRequest.StringCallback() {

            @Override
            public void onSuccess(String results) {
                try {
                    JSONObject resp = new JSONObject(results);
                    String picsJson = resp.getString("photos");
                    List<AlbumPhoto> albums = JSONUtil.fromJsonList(picsJson, new TypeToken<List<AlbumPhoto>>() {
                    });

                    // Sorting uses AlbumPhoto.compareTo, so the highest ids come first.
                    Collections.sort(albums);
                    adapter.clearItems();

                    // No add slot once the album holds 30 or more photos
                    if (albums.size() >= 30) {
                        // This clears the field itself, so later loads also leave out the
                        // placeholder until setAddMode(true) is called again.
                        addMode = false;
                    }

                    if (addMode) {
                        adapter.insertItem(0, AlbumPhoto.addPhotoPlaceholder());
                    }

                    if (size > 0) {
                        // In add mode the placeholder takes one of the slots
                        if (albums.size() > size || (addMode && albums.size() > size - 1)) {
                            if (addMode) {
                                albums = albums.subList(0, size - 1);
                            } else {
                                albums = albums.subList(0, size);
                            }
                        }
                    }

                    adapter.addAll(albums);
                    adapter.notifyDataSetChanged();
                    // Holds the trimmed list, which is a subList view when trimming took place.
                    currentAlbumItems = albums;

                } catch (JSONException e) {
                    // A body without a "photos" string fails before clearItems, so the previous
                    // tiles stay.
                    reportJsonError();
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                ToastUtil.showToast(error);
            }
        });
    }

    public List<AlbumPhoto> getCurrentAlbumItems() {
        return currentAlbumItems;
    }

    public void setAddMode(boolean add) {
        this.addMode = add;
    }

    public void setAlbumListCallback(AlbumListCallback albumListCallback) {
        this.albumListCallback = albumListCallback;
    }

    public interface AlbumListCallback {
        void onPhotoClick(int position, AlbumPhoto photo);
    }

    private class AlbumAdapter extends LoadMoreAdapter<AlbumPhoto> {

        @Override
        protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.public_album_list_item, parent, false);
            return new ImageHolder(view);
        }

        @Override
        protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
            ImageHolder imageHolder = (ImageHolder) holder;
            AlbumPhoto albumPhoto = getItem(position);
            // Example: a width of 1080 px, spanCount 3 and 5 dp at density 3 (15 px) give 360 − 15
            // = 345 px square tiles.
            if (itemSize == 0) {
                itemSize = getWidth() / spanCount - DensityUtil.dp2px(getContext(), 5.0F);
            }

            ViewGroup.LayoutParams layoutParams = imageHolder.imageView.getLayoutParams();
            layoutParams.height = itemSize;
            layoutParams.width = itemSize;
            imageHolder.imageView.setLayoutParams(layoutParams);

            // The placeholder shows a fixed icon. Other photos load their thumbnail URL with the
            // application context.
            if (albumPhoto.isAddPhoto()) {
                imageHolder.imageView.setImageResource(R.drawable.public_album_add_photo_icon);
            } else {
                ImageLoader.with(AppContext.getContext())
                        .load(albumPhoto.thumbnailUrl)
                        .into(imageHolder.imageView);
            }
        }

        private class ImageHolder extends LoadMoreAdapter<AlbumPhoto>.ItemHolder {
            ImageView imageView;

            public ImageHolder(View itemView) {
                super(itemView);

                imageView = itemView.findViewById(R.id.album_item_image);
                imageView.setOnClickListener(this);
            }

            @Override
            protected void onItemClick(View view, int position) {
                super.onItemClick(view, position);

                // The position is the adapter position. With the placeholder shown, position 0 is
                // the add tile and photos start at 1. Callers can tell the tile apart with
                // isAddPhoto.
                AlbumPhoto albumPhoto = getItem(position);
                if (albumListCallback != null) {
                    albumListCallback.onPhotoClick(position, albumPhoto);
                }
            }
        }
    }
}
