/*
 * Renders mic seats from SendInfo items, each cell a quarter of the screen width. An empty seat
 * shows its order label from ksong_mic_order; an occupied one shows the member's avatar with an
 * optional medal frame, the nickname and a muted icon. Seat 0 is special: when empty it gets the
 * sing background and a tap opens song picking, and when occupied it shows the sing-time text.
 * playExpression, setRipple and setSingTime let callers that hold a bound ViewHolder update one
 * seat without a rebind. Taps read live state from KSongProxy, not from the bound item, to choose
 * a dialog, a toast or a join request.
 */
package app.tordazo.ksong.adapter;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.ksong.KSongHelper;
import app.tordazo.ksong.KSongConst.Svga;
import app.tordazo.ksong.bean.RoomMember;
import app.tordazo.ksong.bean.SendInfo;
import app.tordazo.ksong.dialog.MicSeatDialog;
import app.tordazo.ksong.dialog.PickMusicDialog;
import app.tordazo.ksong.dialog.UserCardDialog;
import app.tordazo.ksong.service.KSongProxy;
import app.tordazo.ksong.view.KSongRippleView;
import app.tordazo.model.BaseUserInfo;
import app.tordazo.personalspace.SpaceBadgeItem;
import app.tordazo.user.UserAvatarLayout;

import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.opensource.svgaplayer.SVGADrawable;

import tordazo.app.base.AppContext;
import common.app.core.format.StringRes;

import tordazo.app.base.recyclerview.LoadMoreAdapter;
import tordazo.app.base.util.ToastUtil;

public class MicSeatAdapter extends LoadMoreAdapter<SendInfo>
{
	private final SVGAParser svgaParser;
	private final int avatarSize;
	/**
	 * Screen width divided by four and applied to every seat cell; on a 1080px-wide screen each
	 * seat is 270px wide.
	 */
	private       int seatWidth;
	/**
	 * Labels for empty seats, indexed by adapter position, so the array needs an entry for every
	 * seat position.
	 */
	private String[] micOrder;
	
	public MicSeatAdapter(SVGAParser svgaParser)
	{
		Resources resources = AppContext.getInstance().getResources();
		micOrder = resources.getStringArray(R.array.ksong_mic_order);
		seatWidth = resources.getDisplayMetrics().widthPixels / 4;
		avatarSize = resources.getDimensionPixelSize(R.dimen.ksong_mic_avatar_size);
		
		this.svgaParser = svgaParser;
	}
	
	private void setSeatBackground(View view, SendInfo info, int pos)
	{
		// flagB takes priority over occupancy, so a seat with flagB set shows the locked
		// background whether or not it is occupied.
		if(info.flagB)
		{
			view.setBackgroundResource(R.drawable.ksong_mic_locked);
			return;
		}
		
		if(info.from == null)
		{
			// Only an empty first seat gets the sing background; every other seat without flagB
			// uses the add background.
			view.setBackgroundResource(pos==0?R.drawable.ksong_mic_sing:R.drawable.ksong_mic_add);
		}else
		{
			view.setBackgroundResource(R.drawable.ksong_mic_add);
		}
	}
	
	private void setRippleActive(KSongRippleView view, boolean active)
	{
		if(active)
		{
			view.show();
		}else
		{
			view.hide();
		}
	}
	
	private void bindSingTime(TextView view, SendInfo info, int pos)
	{
		// Sing time shows only for an occupied seat 0, and its text comes from StringRes for
		// info.count.
		if(pos == 0 && info.from != null)
		{
			view.setVisibility(View.VISIBLE);
			view.setText(StringRes.getString(info.count));
		}else
		{
			view.setVisibility(View.GONE);
		}
	}
	
	public void playExpression(RecyclerView.ViewHolder c0, String expression)
	{
		MicSeatViewHolder holder = (MicSeatViewHolder) c0;
		// Decodes the expression's SVGA asset asynchronously and, on success, shows the view and
		// starts the animation; the holder set it to play one loop. A parse error leaves the view
		// unchanged.
		svgaParser.decodeFromAssets(Svga.getSvgaPath(expression), new SVGAParser.ParseCompletion()
		{
			@Override
			public void onComplete(SVGAVideoEntity videoEntity)
			{
				holder.expressionView.setVisibility(View.VISIBLE);
				holder.expressionView.setImageDrawable(new SVGADrawable(videoEntity));
				holder.expressionView.startAnimation();
			}
			
			@Override
			public void onError()
			{
			
			}
		}, null);
	}
	
	public void setRipple(RecyclerView.ViewHolder c0, boolean ripple)
	{
		MicSeatViewHolder holder = (MicSeatViewHolder) c0;
		setRippleActive(holder.ripple, ripple);
	}
	
	/**
	 * Passes position 0, so the text shows exactly when info.from is set, whichever seat the
	 * holder is bound to.
	 */
	public void setSingTime(RecyclerView.ViewHolder c0, SendInfo info)
	{
		MicSeatViewHolder holder = (MicSeatViewHolder) c0;
		bindSingTime(holder.singTime, info, 0);
	}
	
	@Override
	protected void onBindItem(RecyclerView.ViewHolder viewHolder, int position)
	{
		MicSeatViewHolder holder = (MicSeatViewHolder) viewHolder;
		SendInfo info = getItem(position);
		setSeatBackground(holder.seatView, info, position);
		
		// An empty seat clears the avatar, muted icon and sing time, which is needed because
		// holders are recycled between seats.
		if(info.from == null)
		{
			holder.avatarLayout.setVisibility(View.GONE);
			holder.name.setText(micOrder[position]);
			holder.mutedIcon.setVisibility(View.GONE);
			holder.singTime.setVisibility(View.GONE);
		}else
		{
			holder.avatarLayout.setVisibility(View.VISIBLE);
			RoomMember user = info.from;
			// A medal of type 3 supplies the avatar frame, preferring its resource URL over its
			// image. Without such a medal the frame URL stays empty.
			SpaceBadgeItem badge = user.findMedal(3);
			String frameUrl = "";
			if(badge != null)
			{
				frameUrl = !TextUtils.isEmpty(badge.resource) ? badge.resource : badge.image;
			}
			holder.avatarLayout.setAvatar(user.avatarUrl, frameUrl);
			holder.name.setText(user.nickname);
			holder.mutedIcon.setVisibility(info.flagC?View.VISIBLE:View.GONE);
		}
		
		bindSingTime(holder.singTime, info, position);
		setRippleActive(holder.ripple, info.flagE);
	}
	
	@Override
	protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType)
	{
		return new MicSeatViewHolder(LayoutInflater.from(
				parent.getContext()).inflate(R.layout.ksong_mic_item, parent, false));
	}
	
	private class MicSeatViewHolder extends ItemHolder
	{
		private View             seatView;
		private UserAvatarLayout avatarLayout;
		private SVGAImageView    expressionView;
		private KSongRippleView  ripple;
		private TextView name;
		private TextView singTime;
		private ImageView mutedIcon;
		
		public MicSeatViewHolder(View root)
		{
			super(root);
			root.getLayoutParams().width = seatWidth;
			root.setOnClickListener(this);
			seatView = root.findViewById(R.id.avatar_layout);
			avatarLayout = root.findViewById(R.id.avatar_view);
			avatarLayout.setAvatarSize(avatarSize, avatarSize);
			expressionView = root.findViewById(R.id.expression_svga_view);
			expressionView.setLoops(1);
			ripple = root.findViewById(R.id.ripple_view);
			name = root.findViewById(R.id.name);
			singTime = root.findViewById(R.id.sing_time);
			mutedIcon = root.findViewById(R.id.muted_mic);
		}
		
		@Override
		protected void onItemClick(View view, int pos)
		{
			// All four values come from KSongProxy for the tapped position, not from the bound
			// SendInfo.
			boolean pause = KSongProxy.getInstance().isPaused();
			boolean locked = KSongProxy.getInstance().canSkipSong(pos);
			BaseUserInfo current = KSongProxy.getInstance().getSongAt(pos);
			int currentVolume = KSongProxy.getInstance().getCurrentVolume();
			// For an empty seat with canSkipSong true, a paused session opens the seat dialog;
			// otherwise a toast says the seat is already locked. With canSkipSong false, seat 0
			// opens song picking, a paused session opens the seat dialog, and otherwise a join
			// message for this seat is sent only if currentVolume is negative.
			if(current == null)
			{
				// 锁麦
				if(locked)
				{
					if(pause)
					{
						MicSeatDialog micSeatDialog = new MicSeatDialog(view.getContext());
						micSeatDialog.setSeat(pos);
						micSeatDialog.show();
					}else
					{
						ToastUtil.showToast(R.string.ksong_already_locked);
					}
				}else
				{
					// 第一麦序点歌
					if(pos == 0)
					{
						new PickMusicDialog(view.getContext()).show();
					}else if(pause)
					{
						MicSeatDialog micSeatDialog = new MicSeatDialog(view.getContext());
						micSeatDialog.setSeat(pos);
						micSeatDialog.show();
					}else
					{
						if(currentVolume >= 0)
						{
							ToastUtil.showToast(R.string.ksong_cannot_jump_mic);
						}else
						{
							KSongProxy.getInstance().joinRoom(KSongHelper.buildMicJoinMessage(pos, null), true);
						}
					}
				}
			}else
			{
				// 访问用户信息
				if(pos == 0)
				{
					if(pos == currentVolume)
					{
						KSongHelper.showMicDown(view.getContext(), R.string.ksong_down_mic_of_singing_prompt);
					}else
					{
						UserCardDialog userCardDialog = new UserCardDialog(view.getContext());
						userCardDialog.setUser(current.userId);
						userCardDialog.show();
					}
				}else
				{
					if(pos == currentVolume)
					{
						KSongHelper.showMicDown(view.getContext(), R.string.ksong_down_mic_of_talking_prompt);
					}else
					{
						UserCardDialog userCardDialog = new UserCardDialog(view.getContext());
						userCardDialog.setUser(current.userId);
						userCardDialog.show();
					}
				}
				
			}
		}
	}
}
