/*
 * Shows gifts as fixed-width cells in a load-more list and tracks one selected gift, matched by
 * id. The selection changes through setSelectedGift or through taps in GiftViewHolder.onItemClick.
 * Either path redraws only the old and new cells, and taps report the result through
 * GiftSelectListener.onGiftSelected; setItems also reports after each list replacement. An item
 * with its available flag set is a packet entry: it draws a fixed packet picture, and tapping it
 * calls onPacketClicked without touching the selection. Tapping a gift shows a popup with its
 * intro above the cell; tipsPopup holds that popup so the next tap can dismiss it.
 */
package app.tordazo.ksong.adapter;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.ksong.bean.GiftItem;

import com.tordazo.ImageLoader;

import tordazo.app.base.recyclerview.LoadMoreAdapter;

import java.util.List;

public class GiftAdapter extends LoadMoreAdapter<GiftItem>
{
	/**
	 * Pixel width forced onto every inflated cell's layout params in GiftViewHolder.
	 */
	private final int itemWidth;
	private GiftSelectListener listener;
	/**
	 * The intro popup currently shown, or null. It is shared by all holders, so a tap on any cell
	 * replaces the previous popup.
	 */
	private PopupWindow tipsPopup;
	/**
	 * Compared to list items by id rather than by reference, so a reloaded list of new objects
	 * keeps the highlight on the same gift.
	 */
	private GiftItem selectedGift;
	
	public GiftAdapter(int itemWidth)
	{
		this.itemWidth = itemWidth;
	}
	
	private void bindPicture(GiftItem gift, ImageView holder)
	{
		// Hides the badge when the gift has no feature icon URL. Visibility is reset on every bind
		// because holders are recycled between gifts.
		if(TextUtils.isEmpty(gift.featureIcon))
		{
			holder.setVisibility(View.GONE);
			return;
		}
		holder.setVisibility(View.VISIBLE);
		ImageLoader.with(holder).load(gift.featureIcon).into(holder);
	}
	
	private void bindCount(GiftItem gift, TextView holder)
	{
		// The count badge shows only for non-packet gifts with a nonzero qty. Values above 999 are
		// capped, so a qty of 1500 shows "999+".
		if(gift.available)
		{
			holder.setVisibility(View.GONE);
		}else if(gift.qty == 0)
		{
			holder.setVisibility(View.GONE);
		}else
		{
			holder.setVisibility(View.VISIBLE);
			holder.setText(gift.qty>999?"999+":String.valueOf(gift.qty));
		}
	}
	
	public GiftItem getSelectedGift()
	{
		return selectedGift;
	}
	
	/**
	 * Linear scan by id. Returns -1 when nothing is selected or when the selected gift is not in
	 * the current items.
	 */
	public int findSelectedPosition()
	{
		if (selectedGift == null)
			return -1;
		
		for (int i = 0; i < getItemCount(); ++i)
		{
			GiftItem gift = getItem(i);
			if (gift != null && selectedGift.id == gift.id)
				return i;
		}
		return -1;
	}
	
	public void setListener(
			GiftSelectListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * 设置选中
	 * @param gift 选中礼物
	 */
	public void setSelectedGift(GiftItem gift)
	{
		// This is only a reference check, so a different object with the same id still runs the
		// refresh below. Positions are looked up before and after the assignment so that both the
		// old cell and the new cell are redrawn.
		if(selectedGift == gift)
			return;
		
		int oldSelectedPos = findSelectedPosition();
		selectedGift = gift;
		int newSelectedPos = findSelectedPosition();
		if (oldSelectedPos >= 0)
			notifyItemChanged(oldSelectedPos);
		if (newSelectedPos >= 0)
			notifyItemChanged(newSelectedPos);
	}
	
	@Override
	public void setItems(List<GiftItem> items)
	{
		// selectedGift is not reset here, so the listener may receive a gift that is absent from
		// the new list.
		super.setItems(items);
		if(listener != null)
			listener.onGiftSelected(getSelectedGift());
	}
	
	@Override
	protected void onBindItem(RecyclerView.ViewHolder h, int position)
	{
		GiftItem gift = getItem(position);
		GiftViewHolder holder = (GiftViewHolder) h;
		// A null slot is hidden rather than bound.
		if (gift == null)
		{
			holder.itemView.setVisibility(View.GONE);
			return;
		}
		
		holder.itemView.setVisibility(View.VISIBLE);
		holder.itemView.setSelected(selectedGift != null && gift.id == selectedGift.id);
		holder.name.setText(gift.name);
		// INVISIBLE keeps the price's layout space on packet cells, whereas GONE would remove it.
		holder.price.setVisibility(gift.available?View.INVISIBLE:View.VISIBLE);
		if(gift.available)
		{
			holder.pic.setImageResource(R.drawable.ksong_packet);
		}else
		{
			ImageLoader.with(holder.itemView).load(gift.icon).into(holder.pic);
			holder.price.setText(String.valueOf(gift.price));
			// priceType 1 selects the coin icon; any other value shows the diamond icon.
			int drawableId = gift.priceType == 1?R.drawable.ksong_gift_coin:R.drawable.ksong_diamond;
			holder.price.setCompoundDrawablesWithIntrinsicBounds(drawableId,0,0,0);
		}
		
		bindCount(gift, holder.stock);
		bindPicture(gift, holder.featureIcon);
	}
	
	@Override
	protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType)
	{
		return new GiftViewHolder(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.ksong_gift_item, parent, false));
	}
	
	private class GiftViewHolder extends ItemHolder
	{
		ImageView pic;
		TextView  name;
		TextView  price;
		TextView  stock;
		ImageView featureIcon;
		
		public GiftViewHolder(View root)
		{
			super(root);
			
			// The width must be set before the view is attached; every cell gets the width passed
			// to the adapter constructor.
			root.getLayoutParams().width = itemWidth;
			pic = root.findViewById(R.id.gift_pic);
			name = root.findViewById(R.id.gift_name);
			price = root.findViewById(R.id.gift_price);
			stock = root.findViewById(R.id.gift_stock);
			featureIcon = root.findViewById(R.id.gift_feature_icon);
			root.setOnClickListener(this);
		}
		
		private void dismissTips()
		{
			if(tipsPopup == null)
				return;
			
			tipsPopup.dismiss();
			tipsPopup = null;
		}
		
		private void showTips(View anchor, GiftItem gift)
		{
			dismissTips();
			
			// Any earlier popup is dismissed first, so a gift with an empty intro ends with no
			// popup shown.
			if(TextUtils.isEmpty(gift.intro))
				return;
			
			Resources resources = anchor.getResources();
			int width = resources.getDimensionPixelOffset(R.dimen.ksong_gift_tips_width);
			TextView view = (TextView) LayoutInflater
					.from(anchor.getContext()).inflate(R.layout.ksong_gift_tips_popup, null);
			view.setText(gift.intro);
			int spec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
			// Measured at the exact popup width with an unspecified height (a spec of 0), which
			// yields the wrapped text height used for placement below.
			view.measure(spec, 0);
			tipsPopup = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
			tipsPopup.setBackgroundDrawable(new ColorDrawable(0));
			
			int[] anchorLocation = new int[2];
			anchor.getLocationInWindow(anchorLocation);
			// Centers the popup over the anchor and lifts it by its own height plus 2dp. For
			// example, a 200px popup over a 100px cell shifts left by 50px, and a 90px-tall view
			// at density 3 is placed 96px above the anchor's top.
			int widthSub = (width-anchor.getWidth())>>1;
			int heightSub = (int)(view.getMeasuredHeight() + 2 * resources.getDisplayMetrics().density);
			tipsPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, anchorLocation[0] - widthSub, anchorLocation[1] - heightSub);
		}
		
		@Override
		protected void onItemClick(View view, int pos)
		{
			GiftItem gift = getItem(pos);
			if(gift == null)
				return;
			
			// 礼物包
			if(gift.available)
			{
				if(listener != null)
					listener.onPacketClicked();
				return;
			}
			
			try
			{
				// There are three cases. With nothing selected, this gift becomes selected.
				// Tapping the selected gift deselects it and closes the tips. Tapping another gift
				// moves the selection, and the old cell is redrawn only if it is still in the
				// list.
				if(selectedGift == null)
				{
					selectedGift = gift;
					notifyItemChanged(pos);
					showTips(view, gift);
				}else if(selectedGift.id == gift.id)
				{
					selectedGift = null;
					notifyItemChanged(pos);
					dismissTips();
				}else
				{
					int oldPos = findSelectedPosition();
					selectedGift = gift;
					if(oldPos >= 0)
						notifyItemChanged(oldPos);
					notifyItemChanged(pos);
					showTips(view, gift);
				}
			}finally
			{
				if(listener != null)
					listener.onGiftSelected(getSelectedGift());
			}
		}
	}
	
	public interface GiftSelectListener
	{
		/**
		 * 礼物包被点击
		 */
		void onPacketClicked();
		/**
		 * 礼物选中回调
		 *
		 * @param gift 被选中的礼物
		 */
		void onGiftSelected(GiftItem gift);
	}
}
