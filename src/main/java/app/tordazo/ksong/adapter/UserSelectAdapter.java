/*
 * Shows mic-seat users as avatars with 1-based seat numbers and lets the user pick a subset,
 * storing each pick in the MicSeat's muted field. Every change to that flag, whether from a tap,
 * selectAll, clearSelection or a new list, is followed by a SelectionListener callback with the
 * chosen user ids. The queries scan all items each time, so they always match the current flags
 * without any separate selection state.
 */
package app.tordazo.ksong.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.ksong.bean.MicSeat;
import app.tordazo.model.BaseUserInfo;

import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

import tordazo.app.base.recyclerview.LoadMoreAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserSelectAdapter extends LoadMoreAdapter<MicSeat>
{
	private SelectionListener listener;
	
	/**
	 * 全部上麦用户是否被选中
	 *
	 * @return true 全部被选中
	 */
	public boolean isAllSelected()
	{
		// An empty list returns false; otherwise the first unpicked seat returns false.
		int total = getItemCount();
		if (total == 0)
			return false;
		
		for (int i = 0; i < total; ++i)
			if (!getItem(i).muted)
				return false;
		return true;
	}
	
	/**
	 * 获取被选中的用户
	 *
	 * @return 被选中的用户
	 */
	public Set<BaseUserInfo> getSelectedUsers()
	{
		// Collects the user objects of the picked seats into a new set on each call.
		Set<BaseUserInfo> selected = new HashSet<>();
		for (int i = 0; i < getItemCount(); ++i)
		{
			MicSeat seat = getItem(i);
			if (seat.muted)
				selected.add(seat.user);
		}
		
		return selected;
	}
	
	/**
	 * 获取被选中的用户
	 *
	 * @return 被选中的用户
	 */
	public Set<Long> getSelectedUserIds()
	{
		// Ids go into a HashSet, so two picked seats with the same user id count once.
		Set<Long> selected = new HashSet<>();
		for (int i = 0; i < getItemCount(); ++i)
		{
			MicSeat seat = getItem(i);
			if (seat.muted)
				selected.add(seat.user.userId);
		}
		
		return selected;
	}
	
	@Override
	public void setItems(List<MicSeat> items)
	{
		// Reports the picks carried by the new items, because the muted flags come with each
		// MicSeat and are not reset here.
		super.setItems(items);
		if(listener != null)
			listener.onSelectionChanged(getSelectedUserIds());
	}
	
	/**
	 * 全选
	 */
	public void selectAll()
	{
		for (int i = 0; i < getItemCount(); ++i)
			getItem(i).muted = true;
		// A full refresh is used because every row's selected state may change.
		notifyDataSetChanged();
		
		if(listener != null)
			listener.onSelectionChanged(getSelectedUserIds());
	}
	
	/**
	 * 取消全选
	 */
	public void clearSelection()
	{
		for (int i = 0; i < getItemCount(); ++i)
			getItem(i).muted = false;
		notifyDataSetChanged();
		
		if(listener != null)
			listener.onSelectionChanged(new HashSet<>());
	}
	
	public void setListener(
			SelectionListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	protected void onBindItem(RecyclerView.ViewHolder h, int position)
	{
		MicSeat seat = getItem(position);
		UserViewHolder holder = (UserViewHolder) h;
		GlideEngine.loadImage(holder.avatar, seat.user.avatarUrl);
		holder.avatar.setSelected(seat.muted);
		// index is 0-based, so seat index 0 is shown as "1".
		holder.index.setText(String.valueOf(seat.index + 1));
		holder.index.setSelected(seat.muted);
	}
	
	@Override
	protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType)
	{
		return new UserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ksong_gift_user_item, parent, false));
	}
	
	private class UserViewHolder extends ItemHolder
	{
		ImageView avatar;
		TextView  index;
		
		public UserViewHolder(View root)
		{
			super(root);
			avatar = root.findViewById(R.id.gift_user_avatar);
			index = root.findViewById(R.id.gift_user_index);
			root.setOnClickListener(this);
		}
		
		@Override
		protected void onItemClick(View view, int pos)
		{
			MicSeat seat = getItem(pos);
			// Toggles the tapped seat, redraws only that row, then reports the full recomputed id
			// set.
			seat.muted = !seat.muted;
			notifyItemChanged(pos);
			
			if(listener != null)
				listener.onSelectionChanged(getSelectedUserIds());
		}
	}
	
	public interface SelectionListener
	{
		void onSelectionChanged(Set<Long> selectedUsers);
	}
}
