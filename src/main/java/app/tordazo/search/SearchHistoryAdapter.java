/*
 * Lists saved search keywords, one text row each, and reports the keyword of a tapped row to the
 * KeywordListener given to setListener. Each holder registers itself as its row's click listener
 * and looks up the keyword by the clicked position.
 */
package app.tordazo.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import tordazo.app.base.recyclerview.LoadMoreAdapter;

public class SearchHistoryAdapter extends LoadMoreAdapter<String> {

    private KeywordListener listener;

    public void setListener(KeywordListener listener) {
        this.listener = listener;
    }

    private class HistoryViewHolder extends LoadMoreAdapter<String>.ItemHolder {

        TextView keywordText;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            keywordText = (TextView) itemView.findViewById(R.id.search_history_text);
            itemView.setOnClickListener(this);
        }

        @Override
        protected void onItemClick(View itemView, int position) {
            // With no listener set, taps are ignored.
            if (listener != null) {
                listener.onKeywordClick(getItem(position));
            }
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
        // Inflated against the parent for layout params but not attached, because RecyclerView
        // adds the view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_history_item, parent, false);
        return new HistoryViewHolder(itemView);
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        // A recycled holder is overwritten with the keyword at its new position.
        String keyword = getItem(position);
        HistoryViewHolder historyHolder = (HistoryViewHolder) holder;
        historyHolder.keywordText.setText(keyword);
    }
}
