/*
 * Lists the bonus items of an egg machine info, showing each prize's icon and name. Rows are
 * inflated from ksong_knock_prize_item and register no click listener, so tapping a prize does
 * nothing.
 */
package app.tordazo.ksong.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.ksong.bean.EggMachineInfo;

import com.bumptech.glide.Glide;

import tordazo.app.base.recyclerview.LoadMoreAdapter;

public class KnockPrizeAdapter extends LoadMoreAdapter<EggMachineInfo.BonusItem>
{
	@Override
	protected void onBindItem(RecyclerView.ViewHolder h, int position)
	{
		EggMachineInfo.BonusItem prize = getItem(position);
		PrizeViewHolder holder = (PrizeViewHolder) h;
		// Glide is scoped to the image view, so the request follows that view's lifecycle. Loading
		// into the same view replaces any earlier request left from the row's previous item.
		Glide.with(holder.img).load(prize.icon).into(holder.img);
		holder.name.setText(prize.name);
	}
	
	@Override
	protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType)
	{
		return new PrizeViewHolder(LayoutInflater.from(parent.getContext())
										.inflate(R.layout.ksong_knock_prize_item, parent, false));
	}
	
	private class PrizeViewHolder extends ItemHolder
	{
		ImageView img;
		TextView  name;
		
		public PrizeViewHolder(View root)
		{
			super(root);
			img = root.findViewById(R.id.knock_prize_item_img);
			name = root.findViewById(R.id.knock_prize_item_name);
		}
	}
}
