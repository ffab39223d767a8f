/*
 * Renders custom IM messages as a card with a title, a body and an icon. bindElement reads the
 * message's first element and parses a custom element's bytes into a CustomMessage. dispatchCustom
 * then picks the card contents and the click target from its type, matched without regard to case.
 * Five types are handled: group invites, family join requests, shared KTV rooms, shared works and
 * shared web pages. A payload that does not parse, or any other type, falls back to bindInvalid.
 * The view fields are set by findViews, which the base constructor calls, so they are in place
 * before any bind.
 */
package app.tordazo.im.chat.layout.message.card;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.tordazo.R;
import app.tordazo.common.webview.WebViewActivity;
import app.tordazo.common.webview.share.ShareInfo;
import app.tordazo.im.chat.ChatActivity;
import app.tordazo.im.group.invite.ApplyJoinFamilyConfirmActivity;
import app.tordazo.im.group.invite.GroupInviteConfirmActivity;
import app.tordazo.im.group.invite.GroupInviteInfo;
import app.tordazo.im.message.CustomMessage;
import app.tordazo.im.message.MessageInfo;
import app.tordazo.ksong.KSongActivity;
import app.tordazo.ksong.bean.ChannelInfo;
import app.tordazo.main.FeedItem;
import app.tordazo.model.BaseUserInfo;
import app.tordazo.mv.MVDetailActivity;
import app.tordazo.opus.detail.OpusDetailActivity;
import app.tordazo.opus.manager.OpusItem;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.tordazo.ImageLoader;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;

import tordazo.app.base.AppContext;

public class CustomMessageHolder extends BaseCustomHolder implements CustomElemHandler {

    private TextView customMsgTitle;
    private TextView customMsgBody;
    private ImageView customMsgIcon;
    private RelativeLayout customMsgLayout;

    public CustomMessageHolder(View v) {
        super(v);
    }


    /**
     * For one known custom type, this fills the card, sets its click listener and returns true.
     * For a null message or any other type it returns false and leaves the views untouched, so the
     * caller can show the invalid state. Each branch decodes the payload data into its own class
     * and reads the sender from the payload.
     */
    private boolean dispatchCustom(final TIMCustomElem customElem, final CustomMessage customMessage) {
        if (customMessage != null) {
            if ("group_invite".equalsIgnoreCase(customMessage.type)) {
                CustomMessage.Payload payload = customMessage.payload;
                final BaseUserInfo inviter = payload.sender;
                final GroupInviteInfo inviteInfo = payload.decodeData(GroupInviteInfo.class);
                customMsgIcon.setVisibility(View.GONE);
                customMsgBody.setVisibility(View.VISIBLE);
                // The body is the invite string resource, filled with the inviter's nickname and
                // the group name.
                String str = itemView.getResources().getString(R.string.im_conversation_group_invite_msg, inviter.nickname, inviteInfo.groupName);
                customMsgBody.setText(str);

                String descriptor = customElem.getDesc();
                // A null or empty element description falls back to the default invite title.
                if (TextUtils.isEmpty(descriptor)) {
                    descriptor = itemView.getResources().getString(R.string.im_conversation_group_invite_title);
                }
                customMsgTitle.setText(descriptor);
                customMsgLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context context = customMsgLayout.getContext();
                        // The confirm screen opens only when the card's context is ChatActivity;
                        // anywhere else a tap does nothing.
                        if (context instanceof ChatActivity)
                            GroupInviteConfirmActivity.start((Activity) context, inviter, inviteInfo);

                    }
                });
                return true;
            }else if ("apply_join_family".equalsIgnoreCase(customMessage.type)){
                CustomMessage.Payload payload = customMessage.payload;
                final BaseUserInfo inviter = payload.sender;
                final ChannelInfo channel = payload.decodeData(ChannelInfo.class);

                String applyer = inviter.nickname;
                String family = channel.name;

                customMsgBody.setVisibility(View.VISIBLE);
                String str = itemView.getResources().
                        getString(R.string.im_chat_message_apply_join_family_content, applyer,family);
                customMsgBody.setText(str);

                customMsgTitle.setText(R.string.im_chat_message_apply_join_family);
                customMsgIcon.setVisibility(View.GONE);

                customMsgLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context context = customMsgLayout.getContext();
                        // Unlike the invite branch, this one accepts any Activity context.
                        if (context instanceof Activity){
                            ApplyJoinFamilyConfirmActivity.start((Activity)context,
                                    inviter,channel);
                        }
                    }
                });
                return true;
            }else if ("share_ktv_room".equalsIgnoreCase(customMessage.type)){
                CustomMessage.Payload payload = customMessage.payload;
                final BaseUserInfo inviter = payload.sender;
                final ChannelInfo channel = payload.decodeData(ChannelInfo.class);

                // The title is the element description as it stands, with no fallback text.
                customMsgTitle.setText(customElem.getDesc());

                // The body has two lines: the room name, then the room-id label followed by the
                // id.
                String str = channel.name + "\n" +
                        itemView.getResources().getString(R.string.ksong_id) +
                        channel.id;
                customMsgBody.setVisibility(View.VISIBLE);
                customMsgBody.setText(str);

                customMsgIcon.setVisibility(View.VISIBLE);
                // The room cover loads with 8-pixel rounded corners. The default room drawable
                // shows while it loads and if it fails.
                ImageLoader.with(AppContext.get()).load(channel.thumbnailUrl).placeholder(R.drawable.im_share_ksong_room_default).apply(RequestOptions.bitmapTransform(new RoundedCorners(8)).error(R.drawable.im_share_ksong_room_default)).into(customMsgIcon);

                customMsgLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (channel != null){
                            KSongActivity.startRoom(v.getContext(),channel.id);
                        }
                    }
                });

                return true;
            }else if ("share_opus".equalsIgnoreCase(customMessage.type)){
                CustomMessage.Payload payload = customMessage.payload;
                final BaseUserInfo inviter = payload.sender;
                final OpusItem opusItem = payload.decodeData(OpusItem.class);

                customMsgTitle.setText(R.string.im_chat_message_share_opus_title);
                String str;
                customMsgBody.setVisibility(View.VISIBLE);
                customMsgIcon.setVisibility(View.VISIBLE);


                // When a work has both a song and an MV, the MV block runs second, so its text and
                // thumbnail replace the song's.
                OpusItem.Song song = opusItem.song;
                if (song != null){
                    str = song.title + "\n" + (song.user == null ? "" : song.user.nickname);
                    customMsgBody.setText(str);
                    ImageLoader.with(AppContext.get()).load(song.thumbnailUrl).placeholder(R.drawable.default_music_icon).apply(RequestOptions.bitmapTransform(new RoundedCorners(8)).error(R.drawable.default_music_icon)).into(customMsgIcon);
                }

                FeedItem.MvInfo mv = opusItem.mv;
                if (mv != null){
                    str = mv.title + "\n" + (mv.user == null ? "" : mv.user.nickname);
                    customMsgBody.setText(str);
                    ImageLoader.with(AppContext.get()).load(mv.thumbnailUrl).placeholder(R.drawable.default_music_icon).apply(RequestOptions.bitmapTransform(new RoundedCorners(8)).error(R.drawable.default_music_icon)).into(customMsgIcon);
                }

                customMsgLayout.setOnClickListener(v -> {

                    // A tap prefers the song. A work with a song opens its detail screen. Only a
                    // work with an MV and no song is turned into a FeedItem for the MV screen.
                    if (song != null){
                        OpusDetailActivity.startWithOpus(v.getContext(),opusItem);
                    }else if (mv != null){
                        FeedItem feedItem = FeedItem.fromOpus(opusItem);
                        MVDetailActivity.launchWithDetail(v.getContext(),feedItem);
                    }
                });

                return true;
            }else if ("share_js_webpage".equalsIgnoreCase(customMessage.type)){
                CustomMessage.Payload payload = customMessage.payload;
                final BaseUserInfo inviter = payload.sender;
                final ShareInfo info = payload.decodeData(ShareInfo.class);

                customMsgTitle.setText(info.title);
                customMsgBody.setVisibility(View.VISIBLE);
                customMsgBody.setText(info.description);


                customMsgIcon.setVisibility(View.VISIBLE);
                // The thumbnail is rounded the same way as a shared room's, loaded from the page's
                // image address.
                ImageLoader.with(AppContext.get()).load(info.image).placeholder(R.drawable.im_share_ksong_room_default).apply(RequestOptions.bitmapTransform(new RoundedCorners(8)).error(R.drawable.im_share_ksong_room_default)).into(customMsgIcon);


                customMsgLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the shared page in the in-app web view with its title and link.
                        WebViewActivity.open(v.getContext(),info.title,info.link);
                    }
                });


                return true;
            }
        }
        return false;
    }

    @Override
    public void bind(final MessageInfo msg, final int position) {
        super.bind(msg, position);
    }

    @Override
    public void findViews() {
        customMsgTitle = itemView.findViewById(R.id.custom_msg_title);
        customMsgBody = itemView.findViewById(R.id.custom_msg_body);
        customMsgIcon = itemView.findViewById(R.id.custom_msg_icon);
        customMsgLayout = itemView.findViewById(R.id.custom_msg_layout);

    }

    @Override
    public int getLayoutId() {
        return R.layout.im_message_adapter_content_custom;
    }


    @Override
    public void bindElement(MessageInfo msg, int position) {
        // Only the first element of the message is read.
        final TIMElem elem = msg.getTimMessage().getElement(0);
        switch (elem.getType()){
            case Custom: {
                    final TIMCustomElem customElem = (TIMCustomElem) elem;
                    final byte[] data = customElem.getData();
                    // The payload bytes become a String in the platform default charset before
                    // parsing.
                    final CustomMessage customMessage = CustomMessage.parse(new String(data));
                    if (customMessage == null) {
                        bindInvalid();
                        break;
                    }
                    // A parsed message whose type dispatchCustom does not handle also ends in the
                    // invalid state.
                    boolean ret = dispatchCustom(customElem, customMessage);
                    if (!ret){
                        bindInvalid();
                    }
                    break;
            }
            default: {
                customMsgTitle.setText(R.string.im_chat_message_invalid);
                customMsgBody.setVisibility(View.GONE);
                customMsgIcon.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Shows the row as an invalid message with no click action.
     */
    private void bindInvalid() {
        // Clearing the listener stops a tap from running the action of whatever this holder showed
        // before.
        customMsgLayout.setOnClickListener(null);
        customMsgTitle.setText(R.string.im_chat_message_invalid);
        customMsgBody.setVisibility(View.GONE);
        customMsgIcon.setVisibility(View.GONE);
    }

}
