/*
 * Reuses the blacklist row for a member list whose remove action is labelled with the delete
 * string. It adds a role badge per member and locks swiping on owner rows.
 */
package app.tordazo.ksong.adapter;

import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;

import app.tordazo.R;
import app.tordazo.ksong.KSongHelper;
import app.tordazo.ksong.bean.RoomMember;

import tordazo.app.base.uikit.swiperevlea.SwipeRevealLayout;

public class GiftDeleteAdapter extends BlacklistAdapter
{
	@Override
	protected void onBindExtra(RoomMember member, BlacklistViewHolder holder)
	{
		((SwipeRevealLayout) holder.itemView).setLockDrag(KSongHelper.isOwner(member.role));
		
		boolean isOwner = KSongHelper.isOwner(member.role);
		boolean isManager = KSongHelper.isManagerOrHigher(member.role);
		holder.roleView.setVisibility(isManager?View.VISIBLE:View.GONE);
		// The cancel-manager view is shown when exactly one of the owner and manager-or-higher
		// checks is true.
		holder.cancelManagerView.setVisibility(isOwner^isManager?View.VISIBLE:View.GONE);

		if(!isManager)
			return;
		
		String name = KSongHelper.getRoleName(member.role);
		Integer color = KSongHelper.getRoleColor(member.role);
		// A role without a name or color hides the badge even for managers. Otherwise the badge
		// shows the role name, and its text and background are tinted with the role color, using
		// SRC_ATOP for the background.
		if(TextUtils.isEmpty(name) || color == null)
		{
			holder.roleView.setVisibility(View.GONE);
		}else
		{
			holder.roleView.setVisibility(View.VISIBLE);
			holder.roleView.setText(name);
			holder.roleView.setTextColor(color);
			holder.roleView.getBackground().setColorFilter(
					color,
					PorterDuff.Mode.SRC_ATOP);
		}
		
	}
	
	@Override
	protected int getRemoveTextRes()
	{
		return R.string.public_delete;
	}
}
