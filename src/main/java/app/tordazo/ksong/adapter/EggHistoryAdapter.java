/*
 * Binds CoinRecord entries to rows showing the time, the spent amount and the result text, and
 * colours the result differently for larger amounts. The two colours are resolved from application
 * resources once, in the constructor, and reused on every bind.
 */
package app.tordazo.ksong.adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import tordazo.app.base.AppContext;
import app.tordazo.R;
import app.tordazo.ksong.bean.CoinRecord;
import tordazo.app.base.recyclerview.LoadMoreAdapter;
import tordazo.app.base.util.TimeUtil;

public class EggHistoryAdapter extends LoadMoreAdapter<CoinRecord>
{
    private final int winColor, normalColor;

    public EggHistoryAdapter()
    {
        Resources resources = AppContext.getContext().getResources();
        winColor = resources.getColor(R.color.ksong_egg_history_result_super_color);
        normalColor = resources.getColor(R.color.ksong_egg_history_result_normal_color);
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position)
    {
        EggHistoryViewHolder vh = (EggHistoryViewHolder) holder;
        CoinRecord item = getItem(position);

        // recordTime is in seconds and is multiplied by 1000 for TimeUtil, then shown as month.day
        // hour:minute.
        vh.timeView.setText(TimeUtil.formatTime(item.recordTime * 1000L, "MM.dd HH:mm"));
        // The amount is always shown with a leading minus, e.g. 5 becomes "-5".
        vh.ticketView.setText("-"+item.amount);
        vh.resultView.setText(item.text);
        // Amounts above 1 use the win colour, and 1 or less, including 0 and negatives, use the
        // normal colour; the colour is set on every bind, so a recycled row never keeps the
        // previous one.
        vh.resultView.setTextColor(item.amount > 1 ? winColor : normalColor);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType)
    {
        return new EggHistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ksong_egg_history_item, parent, false));
    }

    private class EggHistoryViewHolder extends ItemHolder
    {
        TextView timeView;
        TextView ticketView;
        TextView resultView;

        public EggHistoryViewHolder(View itemView)
        {
            super(itemView);
            timeView = itemView.findViewById(R.id.egg_time);
            ticketView = itemView.findViewById(R.id.egg_ticket);
            resultView = itemView.findViewById(R.id.egg_result);
        }
    }
}
