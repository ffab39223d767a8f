/*
 * Backs the publish screen's picture grid: a list of local image paths plus a placeholder entry
 * drawn as an add button. Tapping the placeholder asks the AddPicListener to pick an image, and
 * long-pressing a real picture offers a one-item delete dialog. addPic puts new paths at the front
 * and drops a trailing placeholder once the list reaches three entries. removePic appends the
 * placeholder again when the last entry is not already it. getSelectedFiles returns the real
 * entries whose files still exist.
 */
package app.tordazo.friendcircle.publish;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;

import com.tordazo.ImageLoader;

import tordazo.app.base.recyclerview.LoadMoreAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PicAdapter extends LoadMoreAdapter<String> {

    private AddPicListener listener;


    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        String url = this.getItem(position);
        PicViewHolder h = (PicViewHolder) holder;
        // The placeholder is a marker, never a path: it selects the add-button drawable instead of
        // an image load.
        if (AddPicHolder.equals(url)) {
            h.picImage.setImageResource(R.drawable.friend_circle_add_pic);
        } else {
            ImageLoader.with(h.picImage).load(url).into(h.picImage);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
        return new PicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_circle_publish_pic, parent, false));
    }

    /**
     * Sentinel entry. Every method compares items against it with equals to tell the add button
     * from a picture.
     */
    private static final String AddPicHolder = "add_pic";

    public PicAdapter(AddPicListener listener) {
        this.listener = listener;
        // The list starts as just the add button, so an empty grid still lets the user pick a
        // first picture.
        this.insertItem(0, AddPicHolder);
    }

    /**
     * Only real pictures reach this, since long-press ignores the placeholder. Example: with [a,
     * b, c], deleting b leaves [a, c]; the last entry is not the placeholder, so it is appended.
     * With [a, add], deleting a leaves [add] and nothing is appended.
     */
    private void removePic(int position) {
        this.removeItem(position);

        int itemCount = this.getItemCount();
        if (AddPicHolder.equals(this.getItem(itemCount - 1))) {
            // 如果最后一个是占位的图片，则什么也不做
            return;
        } else {
            this.insertItem(itemCount, AddPicHolder);
        }
    }

    public void addPic(String url) {
        int itemCount = this.getItemCount();

        // The count includes the placeholder. From [add] or [a, add], the new path just goes in
        // front, giving [n, add] or [n, a, add].
        if (itemCount < 3) {
            this.insertItem(0, url);
        } else {
            // Example: [b, a, add] has three entries and index 2 holds the placeholder. It is
            // removed before inserting c, which gives [c, b, a].
            itemCount -= 1;
            // 添加后满三张图片，删除占位图片，添加图片到最前面
            if (AddPicHolder.equals(this.getItem(itemCount))) {
                this.removeItem(itemCount);
            }
            this.insertItem(0, url);
        }
    }


    public List<File> getSelectedFiles() {
        List<File> rst = new ArrayList<>();
        int itemCount = this.getItemCount();
        for (int i = 0; i < itemCount; ++i) {
            String url = this.getItem(i);
            if (AddPicHolder.equals(url)) {
                continue;
            }
            // Entries are file paths; a path whose file is gone is skipped silently, so the result
            // can be shorter than the grid.
            File file = new File(url);
            if (file.exists()) {
                rst.add(file);
            }
        }
        return rst;
    }

    private class PicViewHolder extends ItemHolder {

        ImageView picImage;

        public PicViewHolder(View itemView) {
            super(itemView);

            picImage = (ImageView) itemView.findViewById(R.id.friend_circle_publish_img);
            picImage.setOnClickListener(this);
            picImage.setOnLongClickListener(this);

        }

        @Override
        protected void onItemClick(View view, final int position) {
            String url = PicAdapter.this.getItem(position);
            // Taps on real pictures do nothing; only the add button reaches the listener.
            if (!AddPicHolder.equals(url)) {
                return;
            }

            // 点击添加按钮
            PicAdapter.this.listener.onAddPicClick();
        }

        @Override
        protected void onItemLongClick(View view, final int position) {
            String url = PicAdapter.this.getItem(position);
            if (AddPicHolder.equals(url)) {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext(), 5);
            builder.setItems(new String[]{view.getResources().getString(R.string.public_delete)},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Removes the entry at the position captured when the long-press
                            // opened this menu.
                            PicAdapter.this.removePic(position);
                        }
                    });
            builder.create().show();
        }
    }

    public interface AddPicListener {
        void onAddPicClick();
    }
}
