/*
 * Turns a room's chat messages into RecyclerView rows, using each message's getType() both to pick
 * a layout and holder in onCreateItem and to fill the views in onBindItem. Mora, dice and SVGA
 * messages added with isCache true have their key stored in one of three sets. The first bind
 * afterwards removes the key and plays the animation, and later binds show the static image. A
 * roll animation is reset three seconds later by ResetImageTask, which finds the row again as item
 * count minus message id. User rows open a user card on name or avatar taps, and chat text offers
 * a copy popup on long press.
 */
package app.tordazo.ksong.adapter;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.common.face.EmojiManager;
import app.tordazo.ksong.KSongConst.Svga;
import app.tordazo.ksong.KSongHelper;
import app.tordazo.ksong.bean.GiftMessage;
import app.tordazo.ksong.bean.HammerMessage;
import app.tordazo.ksong.bean.Message2;
import app.tordazo.ksong.bean.RedPacketInfo;
import app.tordazo.ksong.bean.ResultMessage;
import app.tordazo.ksong.bean.RoomMember;
import app.tordazo.ksong.dialog.UserCardDialog;
import app.tordazo.model.BaseUserInfo;
import app.tordazo.personalspace.SpaceBadgeItem;

import com.tordazo.ImageLoader;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

import tordazo.app.base.AppContext;
import tordazo.app.base.recyclerview.LoadMoreAdapter;
import tordazo.app.base.util.ClipboardUtil;
import tordazo.app.base.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashSet;

/**
 * Room chat list. Each message's getType() is also its view type, so every type needs a matching
 * case in both onCreateItem and onBindItem. An unlisted type gets a null holder.
 */
public class ChatListAdapter extends LoadMoreAdapter<Message2> {
    /**
     * Pixel size of a 24dp icon, computed once in the constructor; e.g. density 3 gives 72. Gift
     * rows add it to the measured count width to reserve right padding.
     */
    private final int iconSizePx;
    /**
     * Supplied by the caller and used only by playSvga to decode animations from assets.
     */
    private final SVGAParser svgaParser;

    /**
     * Message ids whose mora roll should play on their next bind. playRollAnimation removes the id
     * as it plays, so the animation runs once and later rebinds of the same row show the result
     * image.
     */
    private HashSet<Integer> moraPositions = new HashSet<>();
    /**
     * Same one-shot rule as moraPositions, for dice messages, meaning any cached type other than 7
     * added through addChatMessage.
     */
    private HashSet<Integer> dicePositions = new HashSet<>();
    /**
     * Keys of SVGA messages still to animate; addSvgaMessage adds HammerMessage.count and playSvga
     * removes message.getId() when it plays.
     */
    private HashSet<Integer> svgaPositions = new HashSet<>();
    /**
     * Format string read once; the room intro case inserts the message title into it with
     * String.format.
     */
    private String introTitle;

    public ChatListAdapter(SVGAParser svgaParser) {
        this.svgaParser = svgaParser;
        this.introTitle = AppContext.getContext().getString(R.string.ksong_intro_title);
        // Truncating density * 24 to int gives the pixel size, e.g. density 2.75 gives 66.
        float density = AppContext.getContext().getResources().getDisplayMetrics().density;
        iconSizePx = (int) (density * 24);
    }

    /**
     * Shows either the roll animation or the final image on a reused ImageView; background must
     * name an AnimationDrawable resource because of the cast below, and resId is the result image.
     */
    private void playRollAnimation(HashSet<Integer> positions, Message2 message, ImageView imageView, int background, int resId) {
        // Stop whatever frame animation a recycled view was still running before a new drawable
        // replaces it.
        stopDrawableAnimation(imageView);
        // Set.remove returns true only the first time, which makes the roll a one-shot per message
        // id.
        if (positions.remove(message.getId())) {
            AnimationDrawable rollAnim = (AnimationDrawable) imageView.getResources().getDrawable(background);
            imageView.setImageDrawable(rollAnim);
            rollAnim.start();
            // 动画结束后恢复图片
            ResetImageTask resetTask = new ResetImageTask(message.getId(), message.getType(), resId, this);
            // After 3000 ms the task puts the static result image back, provided the row is still
            // on screen as a MoraHolder.
            AppContext.getContext().postDelayed(resetTask, 3000L);
        } else {
            // Not pending, or already played: show the outcome directly.
            imageView.setImageResource(resId);
        }
    }


    /**
     * SVGA counterpart of playRollAnimation: plays the asset animation chosen by the message
     * content once if its key is pending, otherwise shows the matching static resource.
     */
    private void playSvga(final Message2 message, final SVGAImageView svgaView) {
        // Stop any animation left from the view's previous binding before deciding what to show.
        svgaView.stopAnimation(true);
        final String content = message.getContent();
        if (svgaPositions.remove(message.getId())) {
            // The decoded result arrives in the callback, which draws on the same svgaView
            // captured here.
            svgaParser.decodeFromAssets(Svga.getSvgaPath(content), new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    SVGADrawable drawable = new SVGADrawable(videoItem);
                    svgaView.setImageDrawable(drawable);
                    svgaView.startAnimation();
                }

                // If the asset cannot be parsed, fall back to the static image for the same
                // content.
                @Override
                public void onError() {
                    // 加载静态图片
                    svgaView.setImageResource(Svga.getSvgaResId(content));
                }
            }, null);
        } else {
            svgaView.setImageResource(Svga.getSvgaResId(content));
        }
    }

    /**
     * Places a copy bubble centred above anchor; tapping the bubble copies text, shows a toast and
     * dismisses it.
     */
    private void showCopyPopup(View anchor, final String text) {
        Resources resources = anchor.getResources();
        final int width = resources.getDimensionPixelOffset(R.dimen.ksong_copy_popup_width);
        final int height = resources.getDimensionPixelOffset(R.dimen.ksong_copy_popup_height);
        View contentView = LayoutInflater.from(anchor.getContext()).inflate(R.layout.ksong_copy_popup, null);
        final PopupWindow popup = new PopupWindow(contentView, width, height);
        // Outside-touchable, focusable and a transparent background drawable together let a tap
        // elsewhere close the popup.
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardUtil.copyText(text);
                ToastUtil.showToast(R.string.public_copy_success);
                popup.dismiss();
            }
        });
        // Horizontal position is left + (anchorWidth - popupWidth) / 2, e.g. an anchor at x 100
        // and 300 wide with a 120 wide popup gives 190; y sits one popup height above the anchor's
        // top. getMeasuredWidth is used, so the anchor must already have been measured.
        int[] loc = new int[2];
        anchor.getLocationInWindow(loc);
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, loc[0] + (anchor.getMeasuredWidth() - width) / 2, loc[1] - height);
    }

    /**
     * Static so ResetImageTask can call it; stops only frame animations and leaves other drawables
     * untouched.
     */
    private static void stopDrawableAnimation(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
    }

    /**
     * Loads the avatar and shows the frame image from findMedal(3) over it, hiding the frame view
     * when there is none so a recycled row does not keep the previous user's frame.
     */
    private void bindAvatarAndBadge(BaseUserInfo userInfo, ImageView avatarImage, ImageView avatarBorder) {
        GlideEngine.loadImage(avatarImage, userInfo.avatarUrl);
        SpaceBadgeItem badge = userInfo.findMedal(3);
        avatarBorder.setVisibility(badge == null ? View.GONE : View.VISIBLE);
        if (badge != null) {
            com.bumptech.glide.Glide.with(avatarBorder).load(badge.image).into(avatarBorder);
        }
    }

    /**
     * Shows the medal from findMedal(2), preferring its resource string and falling back to image
     * when resource is empty; the view is hidden when there is no medal.
     */
    private void bindBadge(BaseUserInfo userInfo, ImageView imageView) {
        SpaceBadgeItem badge = userInfo.findMedal(2);
        if (badge == null) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            final String badageStr = TextUtils.isEmpty(badge.resource) ? badge.image : badge.resource;
            ImageLoader.with(imageView.getContext()).load(badageStr).into(imageView);
        }
    }

    /**
     * 添加聊天消息
     */
    public void addChatMessage(ResultMessage message, boolean isCache) {
        // Assigns id = current count + 1 before inserting, so ids grow by one per added row; e.g.
        // with 5 rows the new message gets 6. ResetImageTask relies on this to recompute the
        // adapter position as count - id.
        message.id = getItemCount() + 1;
        // Only cached messages queue an animation; type 7 goes to the mora set and every other
        // type to the dice set.
        if (isCache) {
            if (message.getType() == 7) {
                moraPositions.add(message.id);
            } else {
                dicePositions.add(message.id);
            }
        }
        addItemAtTop(message, isCache);
    }

    public void addSvgaMessage(HammerMessage message, boolean isCache) {
        // Same numbering as addChatMessage, but stored in the message's count field, which also
        // becomes the SVGA pending key when isCache is true.
        message.count = getItemCount() + 1;
        if (isCache) {
            svgaPositions.add(message.count);
        }
        addItemAtTop(message, isCache);
    }

    @Override
    public int getItemViewType(int position) {
        Message2 item = getItem(position);
        return item.getType();
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        Message2 item = getItem(position);
        int viewType = getItemViewType(position);
        switch (viewType) {
            // Red packet row: sender name, wealth icon and packet count all come from getExtra().
            case 4: {
                // 红包
                RedPacketInfo content = item.getExtra();
                PacketHolder packetHolder = (PacketHolder) holder;
                packetHolder.userName.setText(content.nickname);
                packetHolder.wealthIcon.setImageResource(KSongHelper.getWealthLevelRes(content.wealthLevel));
                packetHolder.packetNumber.setText(AppContext.getContext().getString(R.string.ksong_list_packet_number_format, content.num));
            }
            break;
            // Types 11 and 5 share TextMsgHolder and differ only in the layout chosen in
            // onCreateItem; both layouts must contain list_text_msg.
            case 11:
            case 5: {
                TextMsgHolder textMsgHolder = (TextMsgHolder) holder;
                textMsgHolder.messageText.setText(item.getContent());
            }
            break;
            case 6: {
                // 礼物
                GiftMessage giftMsg = item.getLevel();
                GiftHolder giftHolder = (GiftHolder) holder;
                final String nickName1 = giftMsg.fromUser.nickname;
                final String nickName2 = giftMsg.toUser.nickname;
                String userText = AppContext.getContext().getString(R.string.ksong_gift_info_format, nickName1, nickName2);
                // The spans assume the formatted text starts with the sender name, then one
                // character, then the receiver name; e.g. names of length 3 and 2 colour ranges
                // 0-3 and 4-6. An empty name gets no span.
                SpannableString spText = new SpannableString(userText);
                if (nickName1.length() > 0) {
                    spText.setSpan(new ForegroundColorSpan(Color.parseColor("#F7B755")), 0, nickName1.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                if (nickName2.length() > 0) {
                    int start1 = nickName1.length() + 1;
                    int end1 = start1 + nickName2.length();
                    spText.setSpan(new ForegroundColorSpan(Color.parseColor("#F7B755")), start1, end1, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                giftHolder.giftInfo.setText(spText);
                ImageLoader.with(giftHolder.itemView).load(giftMsg.gift.icon).into(giftHolder.giftIcon);
                KSongHelper.setGiftCountText(giftHolder.giftNumber, giftMsg.giftQty);
                // 因为礼物数字不固定宽度，动态调整下间距
                giftHolder.giftNumber.measure(0, 0);
                // measure(0, 0) passes unspecified specs, giving the count's natural width; e.g. a
                // 72px icon plus a 40px count leaves 112px of right padding so the text does not
                // run under them.
                int rightPadding = iconSizePx + giftHolder.giftNumber.getMeasuredWidth();
                giftHolder.giftInfo.setPadding(0, 0, rightPadding, 0);
            }
            break;
            // Mora (7) and dice (8) share a holder; only the pending set, roll drawable and result
            // image differ.
            case 7:
            case 8: {
                RoomMember from = item.getFrom();
                MoraHolder moraHolder = (MoraHolder) holder;
                moraHolder.nameText.setText(from.nickname);
                moraHolder.wealthIcon.setImageResource(KSongHelper.getWealthLevelRes(from.wealthLevel));
                bindAvatarAndBadge(from, moraHolder.avatar, moraHolder.avatarBorder);
                bindBadge(from, moraHolder.medalIcon);


                // Colour is set in both branches because the holder may last have shown a user of
                // the other kind.
                if (from.isVip) {
                    moraHolder.nameText.setTextColor(moraHolder.itemView.getResources().getColor(R.color.ksong_list_nickname_vip));
                } else {
                    moraHolder.nameText.setTextColor(moraHolder.itemView.getResources().getColor(R.color.ksong_list_nickname_normal));
                }

                if (viewType == 7) {
                    // The outcome image comes from getResult(), so it is known before the roll
                    // finishes and is what the reset task restores.
                    playRollAnimation(moraPositions, item, moraHolder.moraIcon, R.drawable.ksong_mora_drawable, KSongHelper.getMoraRes(item.getResult()));
                } else {
                    playRollAnimation(dicePositions, item, moraHolder.moraIcon, R.drawable.ksong_dice_drawable, KSongHelper.getDiceRes(item.getResult()));
                }
            }
            break;
            // SVGA row: same user header as mora rows, then playSvga for the animation chosen by
            // content.
            case 10: {
                RoomMember user = item.getFrom();
                SvgaHolder svgaHolder = (SvgaHolder) holder;
                svgaHolder.nameText.setText(user.nickname);
                svgaHolder.wealthIcon.setImageResource(KSongHelper.getWealthLevelRes(user.wealthLevel));
                bindAvatarAndBadge(user, svgaHolder.avatar, svgaHolder.avatarBorder);
                bindBadge(user, svgaHolder.medalIcon);

                if (user.isVip) {
                    svgaHolder.nameText.setTextColor(svgaHolder.itemView.getResources().getColor(R.color.ksong_list_nickname_vip));
                } else {
                    svgaHolder.nameText.setTextColor(svgaHolder.itemView.getResources().getColor(R.color.ksong_list_nickname_normal));
                }
                playSvga(item, svgaHolder.svgaView);
            }
            break;
            case 2: {
                // 入场消息
                RoomMember from = item.getFrom();
                UserJoinHolder joinHolder = (UserJoinHolder) holder;
                joinHolder.joinUserName.setText(from.nickname); // 更新用户名
                joinHolder.joinWealthIcon.setImageResource(KSongHelper.getWealthLevelRes(from.wealthLevel));
            }
            break;
            case 3: {
                // 聊天消息
                RoomMember from = item.getFrom();
                UserMsgHolder msgHolder = (UserMsgHolder) holder;
                msgHolder.nameText.setText(from.nickname);
                msgHolder.wealthIcon.setImageResource(KSongHelper.getWealthLevelRes(from.wealthLevel));
                bindAvatarAndBadge(from, msgHolder.avatar, msgHolder.avatarBorder);
                bindBadge(from, msgHolder.medalIcon);

                // 更新聊天内容，是否会员有不同的内容布局
                if (from.isVip) {
                    // Both content views are toggled on every bind for the same reuse reason, and
                    // only the visible one receives the emoji text.
                    msgHolder.normalContent.setVisibility(View.GONE);
                    msgHolder.vipContent.setVisibility(View.VISIBLE);
                    EmojiManager.setTextWithEmoji(msgHolder.vipContent, item.getContent());
                    msgHolder.nameText.setTextColor(msgHolder.itemView.getResources().getColor(R.color.ksong_list_nickname_vip));
                } else {
                    msgHolder.vipContent.setVisibility(View.GONE);
                    msgHolder.normalContent.setVisibility(View.VISIBLE);
                    EmojiManager.setTextWithEmoji(msgHolder.normalContent, item.getContent());
                    msgHolder.nameText.setTextColor(msgHolder.itemView.getResources().getColor(R.color.ksong_list_nickname_normal));
                }
            }
            break;
            case 1: {
                // 房间介绍
                RoomIntroHolder fsHolder = (RoomIntroHolder) holder;
                fsHolder.roomIntro.setText(String.format(introTitle, item.getTitle()));
            }
            break;
            // Mic-up rows fill only the name; taps are handled by UserUpMicHolder.
            case 9:
                RoomMember user = item.getFrom();
                UserUpMicHolder userHolder = (UserUpMicHolder) holder;
                userHolder.nameText.setText(user.nickname);
                break;
            // Types without a case were given a null holder and are left unbound.
            default:
                break;
        }
    }


    @Override
    protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
        // Stays null for any type without a case below.
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 4:
                View packetView = inflater.inflate(R.layout.ksong_list_packet, parent, false);
                holder = new PacketHolder(packetView);
                break;
            case 11:
            case 5: {
                // Type 5 uses the text message layout and 11 the notice layout; both build a
                // TextMsgHolder.
                View textView = inflater.inflate(viewType == 5 ? R.layout.ksong_list_text_msg : R.layout.ksong_list_notice_chat, parent, false);
                holder = new TextMsgHolder(textView);
            }
            break;
            case 6:
                View giftView = inflater.inflate(R.layout.ksong_list_gift, parent, false);
                holder = new GiftHolder(giftView);
                break;
            // Types 7 and 8 share one layout, and onBindItem picks mora or dice images by
            // type.
            case 7:
            case 8:
                View gameView = inflater.inflate(R.layout.ksong_list_mora, parent, false);
                holder = new MoraHolder(gameView);
                break;
            case 10:
                View lotView = inflater.inflate(R.layout.ksong_list_svga, parent, false);
                holder = new SvgaHolder(lotView);
                break;
            case 2:
                // 入场
                View joinView = inflater.inflate(R.layout.ksong_list_user_join, parent, false);
                holder = new UserJoinHolder(joinView);
                break;
            case 3: {
                // 聊天
                View msgView = inflater.inflate(R.layout.ksong_list_user_msg, parent, false);
                holder = new UserMsgHolder(msgView);
            }
            break;
            case 1:
                // 房间介绍
                View sysView = inflater.inflate(R.layout.ksong_list_room_intro, parent, false);
                holder = new RoomIntroHolder(sysView);
                break;
            case 9:
                View msgView = inflater.inflate(R.layout.ksong_list_user_up_mic, parent, false);
                holder = new UserUpMicHolder(msgView);
                break;
            default:
                break;
        }
        return holder;
    }

    /**
     * Text-only row without click handling.
     */
    private class RoomIntroHolder extends ItemHolder {
        private TextView roomIntro;

        public RoomIntroHolder(View itemView) {
            super(itemView);
            roomIntro = itemView.findViewById(R.id.list_room_intro);
        }
    }


    /**
     * Join notice row; only the name is clickable.
     */
    private class UserJoinHolder extends LoadMoreAdapter<Message2>.ItemHolder {
        private TextView joinUserName;
        private ImageView joinWealthIcon;

        public UserJoinHolder(View itemView) {
            super(itemView);
            joinUserName = itemView.findViewById(R.id.join_user_name);
            joinUserName.setOnClickListener(this);
            joinWealthIcon = itemView.findViewById(R.id.join_user_wealth);
        }

        /**
         * Anonymous members get a toast instead of a user card; others open the card by userId.
         * The other user rows repeat this check.
         */
        @Override
        protected void onItemClick(View view, int position) {
            RoomMember from = getItem(position).getFrom();
            if (from.isAnonymous) {
                ToastUtil.showToast(R.string.ksong_anonymous_prompt);
                return;
            }
            UserCardDialog dialog = new UserCardDialog(itemView.getContext());
            dialog.setUser(from.userId);
            dialog.show();
        }
    }

    /**
     * Row for SVGA messages, with the same avatar, name and medal header as MoraHolder.
     */
    private class SvgaHolder extends LoadMoreAdapter<Message2>.ItemHolder {
        private TextView nameText;
        private ImageView wealthIcon;
        private ImageView medalIcon;
        private ImageView avatarBorder;
        private ImageView avatar;
        private SVGAImageView svgaView; // 动画

        public SvgaHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name);
            wealthIcon = itemView.findViewById(R.id.wealth);
            medalIcon = itemView.findViewById(R.id.user_msg_medal);
            avatar = itemView.findViewById(R.id.avatar);
            avatarBorder = itemView.findViewById(R.id.avatar_border);
            svgaView = itemView.findViewById(R.id.svga_view);
            svgaView.setLoops(1); // 只循环一次
            // Not clearing after stop and filling forward keep the final frame on screen once the
            // single loop ends.
            svgaView.setClearsAfterStop(false);
            svgaView.setFillMode(SVGAImageView.FillMode.Forward);


            // Avatar area and name both open the user card through onItemClick.
            itemView.findViewById(R.id.avatar_layout).setOnClickListener(this);
            nameText.setOnClickListener(this);
        }

        @Override
        protected void onItemClick(View view, int position) {
            RoomMember from = getItem(position).getFrom();
            if (from.isAnonymous) {
                ToastUtil.showToast(R.string.ksong_anonymous_prompt);
                return;
            }
            UserCardDialog dialog = new UserCardDialog(itemView.getContext());
            dialog.setUser(from.userId);
            dialog.show();
        }
    }

    /**
     * Delayed job that swaps a finished roll animation back to its result image.
     */
    private static class ResetImageTask implements Runnable {
        // 消息序号
        int position;
        // 恢复的图片资源
        int resId;
        // 适配器
        private WeakReference<ChatListAdapter> adapterRef;

        /**
         * Keeps the message id as position and only a weak reference to the adapter, so a pending
         * post does not keep the adapter reachable.
         */
        public ResetImageTask(int messageId, int gameType, int resId, ChatListAdapter adapter) {
            this.position = messageId;
            this.resId = resId;
            this.adapterRef = new WeakReference<>(adapter);
        }


        @Override
        public void run() {
            // Each early return covers a case with nothing to reset: the adapter was collected, it
            // is not attached to a RecyclerView, or the row is not a MoraHolder.
            ChatListAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return;
            }
            RecyclerView recyclerView = adapter.getRecyclerView();
            if (recyclerView == null) {
                return;
            }
            // Converts the id back to a position as count - id, which matches when every row was
            // added at index 0; e.g. id 3 with 7 rows resolves to position 4.
            // findViewHolderForAdapterPosition gives null when that row is not laid out.
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(adapter.getItemCount() - position);
            if (!(holder instanceof MoraHolder)) {
                return;
            }
            MoraHolder moraHolder = (MoraHolder) holder;
            // Stopping first keeps the frame animation from running on under the static image.
            stopDrawableAnimation(moraHolder.moraIcon);
            moraHolder.moraIcon.setImageResource(resId);
        }
    }


    /**
     * Shared row for mora and dice results; moraIcon holds either the roll animation or the result
     * image.
     */
    private class MoraHolder extends LoadMoreAdapter<Message2>.ItemHolder {
        private TextView nameText;
        private ImageView wealthIcon;
        private ImageView medalIcon;
        private ImageView avatarBorder;
        private ImageView avatar;
        private ImageView moraIcon;

        public MoraHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name);
            wealthIcon = itemView.findViewById(R.id.wealth);
            medalIcon = itemView.findViewById(R.id.user_msg_medal);
            avatar = itemView.findViewById(R.id.avatar);
            avatarBorder = itemView.findViewById(R.id.avatar_border);
            moraIcon = itemView.findViewById(R.id.mora);

            itemView.findViewById(R.id.avatar_layout).setOnClickListener(this);
            nameText.setOnClickListener(this);
        }

        @Override
        protected void onItemClick(View view, int position) {
            RoomMember from = getItem(position).getFrom();
            if (from.isAnonymous) {
                ToastUtil.showToast(R.string.ksong_anonymous_prompt);
                return;
            }
            UserCardDialog dialog = new UserCardDialog(itemView.getContext());
            dialog.setUser(from.userId);
            dialog.show();
        }
    }


    /**
     * Mic-up notice row; the name is the only clickable view.
     */
    private class UserUpMicHolder extends LoadMoreAdapter<Message2>.ItemHolder {
        private TextView nameText;

        public UserUpMicHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.user_name);
            nameText.setOnClickListener(this);
        }

        @Override
        protected void onItemClick(View view, int position) {
            RoomMember from = getItem(position).getFrom();
            if (from.isAnonymous) {
                ToastUtil.showToast(R.string.ksong_anonymous_prompt);
                return;
            }

            UserCardDialog dialog = new UserCardDialog(itemView.getContext());
            dialog.setUser(from.userId);
            dialog.show();
        }
    }

    /**
     * Chat row with separate normal and VIP content views; onBindItem shows exactly one of them.
     */
    private class UserMsgHolder extends LoadMoreAdapter<Message2>.ItemHolder {
        private TextView nameText;
        private ImageView wealthIcon;
        private ImageView medalIcon;
        private ImageView avatarBorder;
        private ImageView avatar;
        private TextView normalContent;
        private TextView vipContent;

        public UserMsgHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name);
            wealthIcon = itemView.findViewById(R.id.wealth);
            medalIcon = itemView.findViewById(R.id.user_msg_medal);
            avatar = itemView.findViewById(R.id.avatar);
            avatarBorder = itemView.findViewById(R.id.avatar_border);
            normalContent = itemView.findViewById(R.id.content_normal);
            vipContent = itemView.findViewById(R.id.content_vip);

            itemView.findViewById(R.id.avatar_layout).setOnClickListener(this);
            nameText.setOnClickListener(this);

            // 长按复制聊天内容,两种形式都支持
            normalContent.setOnLongClickListener(this);
            vipContent.setOnLongClickListener(this);
        }

        @Override
        protected void onItemClick(View view, int position) {
            RoomMember from = getItem(position).getFrom();
            if (from.isAnonymous) {
                ToastUtil.showToast(R.string.ksong_anonymous_prompt);
                return;
            }
            UserCardDialog dialog = new UserCardDialog(itemView.getContext());
            dialog.setUser(from.userId);
            dialog.show();
        }

        /**
         * The pressed view is the visible content text, so the popup is centred above it and
         * copies the raw message content.
         */
        @Override
        protected void onItemLongClick(View view, int position) {
            Message2 item = getItem(position);
            // 展示复制弹窗
            showCopyPopup(view, item.getContent());
        }
    }

    /**
     * Shared by types 5 and 11; not clickable.
     */
    private class TextMsgHolder extends LoadMoreAdapter<Message2>.ItemHolder {
        private TextView messageText;

        public TextMsgHolder(View itemView) {
            super(itemView);
            messageText = itemView.findViewById(R.id.list_text_msg);
        }
    }


    private class PacketHolder extends LoadMoreAdapter<Message2>.ItemHolder {
        private TextView userName;
        private ImageView wealthIcon;
        private TextView packetNumber;

        public PacketHolder(View itemView) {
            super(itemView);
            userName = itemView.findViewById(R.id.packet_user_name);
            wealthIcon = itemView.findViewById(R.id.packet_user_wealth);
            packetNumber = itemView.findViewById(R.id.packet_number);
            // Only the sender name is clickable.
            userName.setOnClickListener(this);
        }

        /**
         * A red packet message has no getFrom(); its sender is the packet's uid.
         */
        @Override
        protected void onItemClick(View view, int position) {
            RedPacketInfo packet = getItem(position).getExtra();
            UserCardDialog dialog = new UserCardDialog(itemView.getContext());
            dialog.setUser(packet.uid);
            dialog.show();
        }
    }


    /**
     * Gift row; giftInfo's right padding is recomputed on every bind to fit the icon and count.
     */
    private class GiftHolder extends LoadMoreAdapter<Message2>.ItemHolder {

        TextView giftInfo;
        ImageView giftIcon;
        TextView giftNumber;

        public GiftHolder(View itemView) {
            super(itemView);
            giftInfo = itemView.findViewById(R.id.gift_info);
            giftIcon = itemView.findViewById(R.id.gift_icon);
            giftNumber = itemView.findViewById(R.id.gift_number);
        }
    }


}
