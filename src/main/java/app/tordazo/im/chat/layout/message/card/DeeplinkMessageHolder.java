/*
 * Renders a message that carries a deeplink, either in a custom payload of type deeplink_msg or as
 * plain text, as a card the user can tap. After the base class sets the timestamp, bind parses the
 * DeepLink and bindByType sends it by type to a binder for rooms, songs, MVs, users or banners.
 * The first four show a placeholder card at once. They fill its body from a static LRU cache of
 * raw JSON shared by every holder. On a miss they fetch the JSON, cache it and notify the adapter
 * with the row's position. Banners use the large card and need no fetch.
 */
package app.tordazo.im.chat.layout.message.card;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.im.message.CustomMessage;
import app.tordazo.im.message.MessageInfo;
import app.tordazo.ksong.bean.ChannelDetail;
import app.tordazo.main.FeedItem;
import app.tordazo.opus.manager.OpusItem;
import app.tordazo.user.UserProfile;
import app.tordazo.util.DeepLink;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.tordazo.ImageLoader;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMTextElem;

import tordazo.app.base.AppContext;
import common.app.core.log.Logger;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;

public class DeeplinkMessageHolder extends BaseMessageHolder {

    private static final String logTag = "l";
    private RelativeLayout deeplinkLayout;

    /**
     * This card shows for every state except a banner, which uses bigCardLayout instead.
     */
    private View normalCardLayout;

    private TextView titleView;
    private ImageView iconView;
    private TextView bodyView;


    private View bigCardLayout;
    private TextView bigCardTitle;
    private ImageView bigCardImage;
    private TextView bigCardDetail;

    // Raw JSON responses keyed by the deeplink's hash code
    private static final LruCache<Integer, String> jsonCache = new LruCache<>(1000);

    public DeeplinkMessageHolder(View itemView) {
        super(itemView);
    }

    /**
     * The view's context must be an Activity; any other context makes the cast throw
     * ClassCastException.
     */
    private void openDeeplink(Context context, DeepLink deeplink) {
        deeplink.navigate((Activity) context);
    }

    /**
     * A banner needs both an image and a link. If either is empty, the big card shows the invalid
     * title, hides the image and detail, and has no click action.
     */
    private void bindBigCard(final DeepLink deepLink, int position) {
        normalCardLayout.setVisibility(View.GONE);
        bigCardLayout.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(deepLink.getImage()) || TextUtils.isEmpty(deepLink.getLink())) {
            bigCardTitle.setText(R.string.im_chat_message_invalid);
            deeplinkLayout.setOnClickListener(null);
            bigCardImage.setVisibility(View.GONE);
            bigCardDetail.setVisibility(View.GONE);
        } else {
            bigCardTitle.setText(deepLink.getTitle());
            bigCardImage.setVisibility(View.VISIBLE);
            bigCardDetail.setVisibility(View.VISIBLE);
            // The banner image is center-cropped, with the default room cover while it loads and
            // if it fails.
            ImageLoader.with(AppContext.get()).load(deepLink.getImage()).placeholder(
                    R.drawable.home_ksong_room_cover_default).apply(RequestOptions
                    .bitmapTransform(new CenterCrop()).error(R.drawable.home_ksong_room_cover_default))
                    .into(bigCardImage);
            deeplinkLayout.setOnClickListener(v -> {
                openDeeplink(v.getContext(), deepLink);
            });
        }


    }

    /**
     * Each room card starts with the title, the default room icon and a hidden body, so no body
     * text from an earlier bind stays on screen while the fetch runs.
     */
    private void bindChannel(final DeepLink deepLink, final int position) {
        normalCardLayout.setVisibility(View.VISIBLE);
        bigCardLayout.setVisibility(View.GONE);
        titleView.setText(deepLink.getTitle());
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(R.drawable.im_share_ksong_room_default);
        bodyView.setVisibility(View.GONE);
        deeplinkLayout.setOnClickListener(v -> {
            openDeeplink(v.getContext(), deepLink);
        });
        // The cache key is the DeepLink's hashCode, so two links with equal hashes share one
        // entry.
        final Integer key = deepLink.hashCode();
        final String channelJsonString = jsonCache.get(key);
        // An empty cached string counts as a miss, the same as an absent one.
        if (!TextUtils.isEmpty(channelJsonString)) {
            Logger.log(logTag, "fillChannel cache position:" + position + ", hashCode:" + key);
            final ChannelDetail channelDetail = JSONUtil.fromJson(channelJsonString, ChannelDetail.class);
            ImageLoader.with(AppContext.get()).load(channelDetail.channel.thumbnailUrl).placeholder(R.drawable.im_share_ksong_room_default).apply(RequestOptions.bitmapTransform(new RoundedCorners(8)).error(R.drawable.im_share_ksong_room_default)).into(iconView);

            String str = channelDetail.channel.name + "\n" + itemView.getResources().getString(R.string.ksong_id) + channelDetail.channel.id;
            bodyView.setVisibility(View.VISIBLE);
            bodyView.setText(str);
        } else {
            Logger.log(logTag, "fillChannel web position:" + position + ", hashCode:" + key);
            ApiClient.getKtvRoom(deepLink.getTargetId(), false, new BaseRequest.StringCallback() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    // Only successful responses are cached. After the notify call, the next bind
                    // of this position takes the cache branch above.
                    jsonCache.put(key, response);
                    adapter.notifyDataChanged(4, position);
                }

                @Override
                public void onError(final int code, final String msg) {
                    super.onError(code, msg);
                    // On failure, the error message itself becomes the body text.
                    bodyView.setVisibility(View.VISIBLE);
                    bodyView.setText(msg);
                }
            });
        }

    }

    /**
     * Same flow as bindChannel, but the cached JSON is a post read as a FeedItem, and the icon
     * uses 1-pixel corners.
     */
    private void bindMv(final DeepLink deepLink, final int position) {
        normalCardLayout.setVisibility(View.VISIBLE);
        bigCardLayout.setVisibility(View.GONE);
        titleView.setText(deepLink.getTitle());
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(R.drawable.default_music_icon);
        bodyView.setVisibility(View.GONE);
        deeplinkLayout.setOnClickListener(v -> {
            openDeeplink(v.getContext(), deepLink);
        });
        final Integer key = deepLink.hashCode();
        final String feedItemJsonString = jsonCache.get(key);
        if (!TextUtils.isEmpty(feedItemJsonString)) {
            Logger.log(logTag, "fillMV cache position:" + position + ", hashCode:" + key);
            final FeedItem feedItem = JSONUtil.fromJson(feedItemJsonString, FeedItem.class);
            final FeedItem.MvInfo mv = feedItem.mv;
            ImageLoader.with(AppContext.get()).load(mv.thumbnailUrl).placeholder(R.drawable.default_music_icon).apply(RequestOptions.bitmapTransform(new RoundedCorners(1)).error(R.drawable.default_music_icon)).into(iconView);
            bodyView.setVisibility(View.VISIBLE);
            bodyView.setText(mv.title + "\n" + (mv.user == null ? "" : mv.user.nickname));
        } else {
            Logger.log(logTag, "fillMV web position:" + position + ", hashCode:" + key);
            // MV and song cards fetch through the same post call. Their cache entries are kept
            // apart only by the DeepLink hash.
            ApiClient.getPost(deepLink.getTargetId(), new BaseRequest.ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    jsonCache.put(key, response);
                    adapter.notifyDataChanged(4, position);
                }

                @Override
                public void onError(final int code, final String msg) {
                    bodyView.setVisibility(View.VISIBLE);
                    bodyView.setText(msg);
                }
            });
        }
    }

    /**
     * Same flow as bindMv, but the cached post is read as an OpusItem, and the body shows the song
     * title and the song user's nickname.
     */
    private void bindOpus(final DeepLink deepLink, final int position) {
        normalCardLayout.setVisibility(View.VISIBLE);
        bigCardLayout.setVisibility(View.GONE);
        titleView.setText(deepLink.getTitle());
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(R.drawable.default_music_icon);
        bodyView.setVisibility(View.GONE);
        deeplinkLayout.setOnClickListener(v -> {
            openDeeplink(v.getContext(), deepLink);
        });
        final Integer key = deepLink.hashCode();
        final String feedItemJsonString = jsonCache.get(key);
        if (!TextUtils.isEmpty(feedItemJsonString)) {
            Logger.log(logTag, "fillOpus cache position:" + position + ", hashCode:" + key);
            final OpusItem opusItem = JSONUtil.fromJson(feedItemJsonString, OpusItem.class);
            final OpusItem.Song song = opusItem.song;
            ImageLoader.with(AppContext.get()).load(song.thumbnailUrl).placeholder(R.drawable.default_music_icon).apply(RequestOptions.bitmapTransform(new RoundedCorners(1)).error(R.drawable.default_music_icon)).into(iconView);
            bodyView.setVisibility(View.VISIBLE);
            bodyView.setText(song.title + "\n" + (song.user == null ? "" : song.user.nickname));
        } else {
            Logger.log(logTag, "fillOpus web position:" + position + ", hashCode:" + key);
            ApiClient.getPost(deepLink.getTargetId(), new BaseRequest.ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    jsonCache.put(key, response);
                    adapter.notifyDataChanged(4, position);
                }

                @Override
                public void onError(final int code, final String msg) {
                    bodyView.setVisibility(View.VISIBLE);
                    bodyView.setText(msg);
                }
            });
        }
    }

    /**
     * A user card shows a circle-cropped avatar and a three-line body: the nickname, the id label
     * with the user id, and the signature.
     */
    private void bindUser(final DeepLink deepLink, final int position) {
        normalCardLayout.setVisibility(View.VISIBLE);
        bigCardLayout.setVisibility(View.GONE);
        titleView.setText(deepLink.getTitle());
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(R.drawable.default_user_icon);
        bodyView.setVisibility(View.GONE);
        deeplinkLayout.setOnClickListener(v -> {
            openDeeplink(v.getContext(), deepLink);
        });
        final Integer key = deepLink.hashCode();
        final String profileJsonString = jsonCache.get(key);
        if (!TextUtils.isEmpty(profileJsonString)) {
            Logger.log(logTag, "fillUser cache position:" + position + ", hashCode:" + key);
            final UserProfile userProfile = JSONUtil.fromJson(profileJsonString, UserProfile.class);
            // A null or guest profile leaves the placeholder card set above.
            if (userProfile == null || userProfile.isGuest()) {
                return;
            }
            ImageLoader.with(AppContext.get()).load(userProfile.user.avatarUrl).placeholder(R.drawable.default_user_icon).apply(RequestOptions.bitmapTransform(new CircleCrop()).error(R.drawable.default_user_icon)).into(iconView);
            bodyView.setVisibility(View.VISIBLE);
            bodyView.setText(userProfile.user.nickname + "\n" + itemView.getContext().getString(R.string.ksong_id) + userProfile.user.userId + "\n" + userProfile.user.signature);
        } else {
            Logger.log(logTag, "fillUser web position:" + position + ", hashCode:" + key);
            ApiClient.getUserProfileDetail(deepLink.getTargetId(), new BaseRequest.ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    final UserProfile userProfile = JSONUtil.fromJson(response, UserProfile.class);
                    // A response that does not parse, or that is a guest, goes to onError with a
                    // JSON error text. It is never cached, and the card shows that text instead.
                    if (userProfile == null || userProfile.isGuest()) {
                        onError(-100001, AppContext.get().getString(R.string.public_json_error));
                        return;
                    }
                    jsonCache.put(key, response);
                    adapter.notifyDataChanged(4, position);
                }

                @Override
                public void onError(final int code, final String msg) {
                    bodyView.setVisibility(View.VISIBLE);
                    bodyView.setText(msg);
                }
            });
        }
    }

    /**
     * Only a valid link whose non-null type is channel, room, song, mv, user or banner gets a
     * card; anything else shows the invalid card. Channel and room share one binder.
     */
    private void bindByType(final DeepLink deepLink, int position) {
        // deepLink 格式是否正确
        if (deepLink.isValid() && deepLink.getType() != null)
            switch (deepLink.getType()) {
                case "channel":
                case "room": {
                    bindChannel(deepLink, position);
                    break;
                }
                case "song": {
                    bindOpus(deepLink, position);
                    break;
                }
                case "mv": {
                    bindMv(deepLink, position);
                    break;
                }
                case "user": {
                    bindUser(deepLink, position);
                    break;
                }
                case "banner": {
                    bindBigCard(deepLink, position);
                    break;
                }
                default:
                    bindInvalid();
            }
        else {
            bindInvalid();
        }

    }

    /**
     * Shows the normal card as an invalid message with no click action, whatever the row showed
     * before.
     */
    private void bindInvalid() {
        normalCardLayout.setVisibility(View.VISIBLE);
        bigCardLayout.setVisibility(View.GONE);
        deeplinkLayout.setOnClickListener(null);
        titleView.setText(R.string.im_chat_message_invalid);
        iconView.setVisibility(View.GONE);
        bodyView.setVisibility(View.GONE);
    }


    @Override
    public void bind(final MessageInfo msg, final int position) {
        super.bind(msg, position);
        // Only the first element is read. Element types other than custom and text change nothing
        // beyond the timestamp.
        final TIMElem elem = msg.getTimMessage().getElement(0);
        switch (elem.getType()) {
            case Custom: {
                final CustomMessage customMessage = msg.getCustomMessage();
                if (customMessage != null && "deeplink_msg".equalsIgnoreCase(customMessage.type)) {
                    //深度链接
                    final String data = (String) customMessage.payload.data;
                    // The payload data is cast to String, so a deeplink_msg payload must carry its
                    // link as a string.
                    final DeepLink deepLink = DeepLink.parse(data);
                    bindByType(deepLink, position);
                } else {
                    titleView.setText(R.string.im_chat_message_invalid);
                    bodyView.setVisibility(View.GONE);
                    iconView.setVisibility(View.GONE);
                }
                break;
            }
            case Text: {
                final TIMTextElem textElem = (TIMTextElem) elem;
                // For a text message, the whole text is parsed as the link.
                final DeepLink deepLink = DeepLink.parse(textElem.getText());
                bindByType(deepLink, position);
                break;
            }
        }
    }

    @Override
    public void findViews() {
        // All card views are looked up here, during the base constructor, before any bind uses
        // them.
        deeplinkLayout = itemView.findViewById(R.id.deeplink_msg_layout);
        normalCardLayout = itemView.findViewById(R.id.normalcard_layout);
        titleView = itemView.findViewById(R.id.msg_title);
        iconView = itemView.findViewById(R.id.msg_icon);
        bodyView = itemView.findViewById(R.id.msg_body);

        bigCardLayout = itemView.findViewById(R.id.bigcard_layout);
        bigCardTitle = itemView.findViewById(R.id.bigcard_title);
        bigCardImage = itemView.findViewById(R.id.bigcard_image);
        bigCardDetail = itemView.findViewById(R.id.bigcard_detail);
    }

    @Override
    public int getLayoutId() {
        return R.layout.im_message_adapter_content_deeplink;
    }
}
