/*
 * Shows egg machine rules as rows of a title and its content text, inflated from
 * ksong_egg_rule_item. LoadMoreAdapter holds the items, and this adapter only creates the holders
 * and copies each rule's two fields on bind.
 */
package app.tordazo.ksong.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.ksong.bean.EggMachineInfo;
import tordazo.app.base.recyclerview.LoadMoreAdapter;

public class EggRuleAdapter extends LoadMoreAdapter<EggMachineInfo.EggRule>
{

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position)
    {
        EggRuleViewHolder vh = (EggRuleViewHolder) holder;
        EggMachineInfo.EggRule rule = getItem(position);

        // Both views are set on every bind, so a recycled row never shows an earlier rule.
        vh.titleView.setText(rule.title);
        vh.msgView.setText(rule.content);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType)
    {
        return new EggRuleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ksong_egg_rule_item, parent, false));
    }

    private class EggRuleViewHolder extends ItemHolder
    {
        TextView titleView;
        TextView msgView;

        public EggRuleViewHolder(View itemView)
        {
            super(itemView);
            titleView = itemView.findViewById(R.id.egg_rule_title);
            msgView = itemView.findViewById(R.id.egg_rule_msg);
        }
    }
}
