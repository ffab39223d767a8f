/*
 * Shows lyric lines in a list where each row has a "mine" and an "other" toggle, and turns those
 * toggles into a chorus script for the host activity. Selections live in two SparseBooleanArrays
 * keyed by adapter position, so setItems clears them whenever the list is replaced. Each toggle
 * rebinds its row's colors and button states, then rebuilds the whole script: each line is tagged
 * chorus, mine or other, gaps between selections are filled as mine, and "ready" cue rows go ahead
 * of sung passages. The script reaches the activity only through LyricsCallback.
 */
package app.tordazo.mv;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.ksong.KSongLrcRow;
import app.tordazo.ksong.view.KSongLrcLayout;

import tordazo.app.base.AppContext;
import common.app.base.bean.BaseBean;

import tordazo.app.base.recyclerview.LoadMoreAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChorusFragment extends BaseLyricsFragment {
    private ChorusAdapter chorusAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mv_lyrics_chorus_fragment, container, false);
        RecyclerView chorusRecycler = root.findViewById(R.id.mv_lyrics_chorus_recycler);
        chorusAdapter = new ChorusAdapter();
        // This must follow the adapter's creation. setLyricLines returns early while chorusAdapter
        // is null, so lines set before the view exists are dropped, and the inherited lyricRows
        // are loaded here instead.
        setLyricLines(lyricRows);
        chorusRecycler.setAdapter(chorusAdapter);
        return root;
    }

    public void setLyricLines(List<BaseBean> lrcList) {
        if (chorusAdapter == null) {
            return;
        }
        chorusAdapter.setItems(lrcList);
    }

    @Override
    public boolean isChorus() {
        return true;
    }

    private class ChorusAdapter extends LoadMoreAdapter<BaseBean> {
        /**
         * A toggled-off position keeps its entry with the value false, so loops over these arrays
         * must check valueAt and not only keyAt.
         */
        private final SparseBooleanArray mineSelections = new SparseBooleanArray();
        private final SparseBooleanArray otherSelections = new SparseBooleanArray();

        @Override
        protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mv_lyrics_chorus_item, parent, false);
            return new ChorusViewHolder(root);
        }

        @Override
        protected void onBindItem(RecyclerView.ViewHolder holder, int childPosition) {
            BaseBean lrc = (BaseBean) getItem(childPosition);
            ChorusViewHolder viewHolder = (ChorusViewHolder) holder;
            viewHolder.lyricText.setText(lrc.getContent());

            // Both sides selected picks the "all" color, one side picks its own color, and neither
            // picks "none". The same branch order decides the row flags in submitChorusLines.
            if (mineSelections.get(childPosition) && otherSelections.get(childPosition)) {
                viewHolder.lyricText.setTextColor(getChorusColor(R.color.mv_lyrics_chorus_all));
                setButtonStates(viewHolder, true, true);
            } else if (mineSelections.get(childPosition)) {
                viewHolder.lyricText.setTextColor(getChorusColor(R.color.mv_lyrics_chorus_mine));
                setButtonStates(viewHolder, true, false);
            } else if (otherSelections.get(childPosition)) {
                viewHolder.lyricText.setTextColor(getChorusColor(R.color.mv_lyrics_chorus_other));
                setButtonStates(viewHolder, false, true);
            } else {
                viewHolder.lyricText.setTextColor(getChorusColor(R.color.mv_lyrics_chorus_none));
                setButtonStates(viewHolder, false, false);
            }
        }

        private int getChorusColor(int id) {
            return AppContext.getContext().getResources().getColor(id);
        }

        private void setButtonStates(ChorusViewHolder holder, boolean mine, boolean other) {
            // The selected state is set on the first child of each button group, not on the group
            // itself.
            holder.mineButton.getChildAt(0).setSelected(mine);
            holder.otherButton.getChildAt(0).setSelected(other);
        }

        @Override
        public void setItems(List<BaseBean> items) {
            // Selections are keyed by position, so without clearing they would carry over onto
            // whatever lines the new list puts at those positions.
            mineSelections.clear();
            otherSelections.clear();
            super.setItems(items);
        }

        private void submitChorusLines() {
            // Starting at MAX and MIN means an empty selection leaves first greater than last. The
            // fill-in range below then matches nothing, and an empty list is delivered.
            int myFirstLine = Integer.MAX_VALUE;
            int myLastLine = Integer.MIN_VALUE;
            for (int i = 0; i < mineSelections.size(); i++) {
                if (!mineSelections.valueAt(i)) {
                    continue;
                }
                int line = mineSelections.keyAt(i);
                myFirstLine = Math.min(myFirstLine, line);
                myLastLine = Math.max(myLastLine, line);
            }

            for (int i = 0; i < otherSelections.size(); i++) {
                if (!otherSelections.valueAt(i)) {
                    continue;
                }
                int line = otherSelections.keyAt(i);
                myFirstLine = Math.min(myFirstLine, line);
                myLastLine = Math.max(myLastLine, line);
            }

            List<KSongLrcRow> chorusLines = new ArrayList<>();
            int index = 0;
            int readySecond = 0;
            while (index < getItemCount()) {
                BaseBean lrc = (BaseBean) getItem(index);
                KSongLrcRow row = new KSongLrcRow();
                row.setTag(lrc.getTag());
                row.setStartTime(lrc.getStartTime());
                row.setDuration(lrc.getDuration());
                row.setContent(lrc.getContent());
                if (mineSelections.get(index) && otherSelections.get(index)) {
                    row.chorus = true;
                } else if (mineSelections.get(index)) {
                    row.mine = true;
                } else if (otherSelections.get(index)) {
                    row.other = true;
                } else if (index > myFirstLine && index < myLastLine) {
                    row.mine = true;
                }
                if (row.chorus || row.mine || row.other) {
                    // insert a "ready" cue before the first sung line and after long gaps
                    if (chorusLines.size() == 0 || lrc.getStartTime() - readySecond > KSongLrcLayout.maxLineGapMs) {
                        KSongLrcRow ready = new KSongLrcRow();
                        ready.setTag("ready");
                        ready.setStartTime(lrc.getStartTime() - KSongLrcLayout.leadInMs);
                        ready.setDuration(KSongLrcLayout.leadInMs);
                        ready.ready = true;
                        chorusLines.add(ready);
                    }
                    // This tracks the start of the last included row, not the last cue, so each
                    // gap is measured between sung lines.
                    readySecond = lrc.getStartTime();
                    chorusLines.add(row);
                }
                ++index;
            }

            Activity activity = getActivity();
            // If the host does not implement LyricsCallback, the rebuilt script is discarded.
            if (activity instanceof LyricsCallback) {
                ((LyricsCallback) activity).onLyricsReady(chorusLines);
            }
        }

        private class ChorusViewHolder extends LoadMoreAdapter<BaseBean>.ItemHolder {
            ViewGroup mineButton;
            ViewGroup otherButton;
            TextView lyricText;

            public ChorusViewHolder(View itemView) {
                super(itemView);

                mineButton = itemView.findViewById(R.id.mv_lyrics_chorus_mine_button);
                otherButton = itemView.findViewById(R.id.mv_lyrics_chorus_other_button);
                lyricText = itemView.findViewById(R.id.mv_lyrics_chorus_text);

                // The holder itself is the click listener, and clicks arrive in onItemClick with
                // the bound position.
                mineButton.setOnClickListener(this);
                otherButton.setOnClickListener(this);
            }

            @Override
            protected void onItemClick(View v, int position) {
                if (v.getId() == R.id.mv_lyrics_chorus_mine_button) {
                    // Any view other than the mine button toggles the other side.
                    mineSelections.put(position, !mineSelections.get(position));
                } else {
                    otherSelections.put(position, !otherSelections.get(position));
                }
                // Only this row is rebound for its colors, while the script is always rebuilt from
                // every item rather than patched.
                notifyItemChanged(position);
                submitChorusLines();
            }
        }
    }
}
