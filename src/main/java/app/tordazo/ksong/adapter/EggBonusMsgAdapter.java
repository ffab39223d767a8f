/*
 * Shows plain text lines for egg bonus messages. Each row is a TextView whose height is forced to
 * a quarter of the ksong_egg_bonus_msg_height dimension, so four rows fill that height.
 */
package app.tordazo.ksong.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import tordazo.app.base.AppContext;
import app.tordazo.R;
import tordazo.app.base.recyclerview.LoadMoreAdapter;

public class EggBonusMsgAdapter extends LoadMoreAdapter<String>
{
    /**
     * Read once per adapter from application resources; e.g. a 200 px dimension gives 50 px rows,
     * and integer division drops any remainder.
     */
    private final int itemHeight = AppContext.getContext().getResources().getDimensionPixelSize(R.dimen.ksong_egg_bonus_msg_height) / 4;
    
    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position)
    {
        EggBonusMsgViewHolder vh = (EggBonusMsgViewHolder) holder;
        vh.textView.setText(getItem(position));
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType)
    {
        return new EggBonusMsgViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ksong_egg_bonus_msg_item, parent, false));
    }

    private class EggBonusMsgViewHolder extends ItemHolder
    {
        TextView textView;

        public EggBonusMsgViewHolder(View itemView)
        {
            super(itemView);
            // Overrides the height from the inflated layout; the root of ksong_egg_bonus_msg_item
            // must be a TextView for the cast below.
            itemView.getLayoutParams().height = itemHeight;
            textView = (TextView)itemView;
        }
    }
}
