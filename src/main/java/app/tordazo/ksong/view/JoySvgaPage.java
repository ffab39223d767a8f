/*
 * Page whose root view is a RecyclerView listing every KSongConst.Svga entry, each cell sized to a
 * fixed share of the screen width; tapping a cell sends that Svga to the JoyPageListener. The
 * width is computed once in the constructor and passed to the adapter, whose holders apply it when
 * they are created.
 */
package app.tordazo.ksong.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.ksong.KSongConst;

import tordazo.app.base.recyclerview.LoadMoreAdapter;

public class JoySvgaPage extends JoyPage {
    private RecyclerView svgaList;
    private JoyPageListener listener;

    public JoySvgaPage(Context context, JoyPageListener listener) {
        this.listener = listener;
        // The inflated layout's root must itself be a RecyclerView, or this cast throws
        // ClassCastException.
        svgaList = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.ksong_joy_svga_page, null);
        // 每个图标占屏幕宽度的五分之一
        int iconWidth = (context.getResources().getDisplayMetrics().widthPixels / 5);
        LoadMoreAdapter adapter = new SvgaAdapter(iconWidth);
        svgaList.setAdapter(adapter);
        // The width is fixed at construction, so cells keep it even if the display width later
        // changes.
        adapter.setItems(KSongConst.Svga.getAll());
    }

    @Override
    public View getView() {
        return svgaList;
    }

    private class SvgaAdapter extends LoadMoreAdapter<KSongConst.Svga> {
        private final int iconWidth;

        public SvgaAdapter(int iconWidth) {
            this.iconWidth = iconWidth;
        }

        @Override
        protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateItem here only returns SvgaViewHolder.
            SvgaViewHolder h = (SvgaViewHolder)holder;
            KSongConst.Svga s = getItem(position);
            h.iconView.setImageResource(s.getResId());
            h.nameView.setText(s.getDisplayName());
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
            // Passing parent with attachToRoot false gives the view LayoutParams, which the holder
            // needs so it can overwrite the width.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ksong_joy_svga_item, parent, false);
            return new SvgaViewHolder(v);
        }

        private class SvgaViewHolder extends ItemHolder {
            ImageView iconView;
            TextView nameView;
            public SvgaViewHolder(View view) {
                super(view);
                // Each holder sets the width once when it is created; recycled holders keep it, so
                // every cell shares the same width.
                view.getLayoutParams().width = iconWidth;
                iconView = view.findViewById(R.id.svga_icon);
                nameView = view.findViewById(R.id.svga_txt);
                view.setOnClickListener(this);
            }

            @Override
            protected void onItemClick(View v, int position) {
                // Looks up the Svga at the clicked position and hands it to the page's listener.
                listener.onSvgaSelected(getItem(position));
            }
        }

    }
}
