/*
 * Builds share messages for feed items, song opuses, rooms, web share data and plain URLs, then
 * routes each one to a platform chosen by a string key: a Facebook share dialog, a Line view
 * intent, a WeChat webpage request, an in-app post, the clipboard or an in-app IM screen. Each
 * public method derives a title, quote, link and cover, branches on the key, logs an analytics
 * share event and, if anything throws, prints the trace and toasts a generic failure. WeChat
 * shares go through shareWechat, which may load the cover asynchronously with Glide before handing
 * a bitmap to sendWechatWebpageWithImage. Unknown keys only reach the analytics log.
 */
package app.tordazo.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import app.tordazo.AppConfig;
import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.analytics.AnalyticsLogger;
import app.tordazo.common.webview.share.ShareInfo;
import app.tordazo.im.IMShareActivity;
import app.tordazo.ksong.bean.ChannelInfo;
import app.tordazo.login.WeChatLogin;
import app.tordazo.main.FeedItem;
import app.tordazo.opus.manager.OpusItem;
import app.tordazo.opus.OpusUtils;
import app.tordazo.user.UserManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import tordazo.app.base.AppContext;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.ClipboardUtil;
import tordazo.app.base.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ShareHelper {

  /**
   * Encodes the bitmap as PNG (Android ignores the quality value for this lossless format) and
   * returns the bytes. When recycle is true the bitmap is freed after compressing, so the caller
   * must not use it afterwards. Closing a ByteArrayOutputStream has no effect; the catch exists
   * only because close declares IOException.
   */
  private static byte[] toPngBytes(Bitmap bitmap, boolean recycle) {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
    if (recycle) {
      bitmap.recycle();
    }
    byte[] result = output.toByteArray();
    try {
      output.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Appends the current time in milliseconds to type, so "webpage" at 1234 ms gives "webpage1234",
   * and a null type yields only the digits. Two calls within the same millisecond produce equal
   * ids.
   */
  private static String buildTransactionId(String type) {
    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
  }

  /**
   * Share links join AppConfig.shareHost, a path and the id, so room 42 gives shareHost +
   * "/videoRoom?id=42"; the two helpers below follow the same pattern.
   */
  private static String videoRoomUrl(long roomId) {
    return AppConfig.shareHost + "/videoRoom?id=" + roomId;
  }

  private static String songShareUrl(long songId) {
    return AppConfig.shareHost + "/songShare?id=" + songId;
  }

  private static String ktvShareUrl(long songId) {
    return AppConfig.shareHost + "/ktvShare?id=" + songId;
  }

  /**
   * Facebook gets the description as its quote, while Line and Link get "description\nlink". The
   * WeChat branches pass 0 for Wechat and 1 for WechatMoments as the request scene. FriendCircle
   * posts the whole ShareInfo through ApiClient.
   */
  public static void share(Context context, String platform, ShareInfo shareInfo) {
    try {
      String title = shareInfo.title;
      String desc = shareInfo.description;
      String imageUrl = shareInfo.image;
      String shareUrl = shareInfo.link;
      String text = desc + "\n" + shareUrl;
      if ("Facebook".equals(platform)) {
        shareToFacebook(context, desc, shareUrl);
      } else if ("Line".equals(platform)) {
        shareToLine(context, text);
      } else if ("Wechat".equals(platform)) {
        shareWechat(title, desc, shareUrl, imageUrl, 0);
      } else if ("WechatMoments".equals(platform)) {
        shareWechat(title, desc, shareUrl, imageUrl, 1);
      } else if ("FriendCircle".equals(platform)) {
        // The publish result arrives later through this callback, after the share has already been
        // logged; the callback toasts either the success string or the server's message.
        ApiClient.publishLink(shareInfo, new BaseRequest.ResponseCallback() {
          @Override
          public void onSuccess(String msg) {
            ToastUtil.showToast(AppContext.getContext().getString(R.string.public_share_success));
          }

          @Override
          public void onError(int code, String errMsg) {
            ToastUtil.showToast(errMsg);
          }
        });
      } else if ("Link".equals(platform)) {
        ClipboardUtil.copyText(text);
        ToastUtil.showToast(R.string.public_copy_success);
      } else if ("IM".equals(platform)) {
        IMShareActivity.startShareWebData(context, shareInfo);
      }
      // Reached for every platform key, matched or not, but skipped when a branch throws.
      AnalyticsLogger.logShare(platform, "other", "");
    } catch (Exception e) {
      e.printStackTrace();
      ToastUtil.showToast(R.string.public_operate_fail);
    }

  }

  /**
   * ShareDialog needs an Activity, found by unwrapping the context. When there is none, or when
   * the dialog cannot show the link in AUTOMATIC mode, the method only toasts the failure string.
   */
  private static void shareToFacebook(Context context, String quote, String shareUrl) {
    Activity host = findActivity(context);
    if (host == null) {
      ToastUtil.showToast(R.string.public_operate_fail);
      return;
    }
    ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
    builder.setContentUrl(Uri.parse(shareUrl));
    builder.setQuote(quote);
    ShareLinkContent linkContent = builder.build();
    ShareDialog shareDialog = new ShareDialog(host);
    if (shareDialog.canShow(linkContent, ShareDialog.Mode.AUTOMATIC)) {
      shareDialog.show(linkContent, ShareDialog.Mode.AUTOMATIC);
    } else {
      ToastUtil.showToast(R.string.public_operate_fail);
    }
  }

  /**
   * Percent-encodes the text into Line's message URL and opens it with a view intent. If
   * startActivity throws, the calling share method catches the exception and toasts the failure.
   */
  private static void shareToLine(Context context, String shareContent) {
    String uri = "https://line.me/R/msg/text/?" + Uri.encode(shareContent);
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    context.startActivity(intent);
  }

  public static void shareMusicVideo(Context context, String platform, FeedItem feedItem) {
    try {
      String title = AppContext.getContext().getString(R.string.share_title);
      String quote;
      // The quote depends on ownership: when the signed-in uid equals the item's userId, the
      // "mine" format takes only the title; otherwise the "others" format takes the poster's
      // nickname and the title.
      if (UserManager.getInstance().getUid() == feedItem.userId) {
        quote = AppContext.getContext().getString(R.string.share_mine_opus_text_format, feedItem.mv.title);
      } else {
        String nickname = feedItem.user.nickname;
        String roomName = feedItem.mv.title;
        quote = AppContext.getContext().getString(R.string.share_others_opus_text_format, nickname, roomName);
      }
      String shareUrl = videoRoomUrl(feedItem.id);
      String imageUrl = feedItem.mv.thumbnailUrl;
      // An empty thumbnail falls back to the configured default cover, so the WeChat branches
      // always get an image URL to load.
      if (TextUtils.isEmpty(imageUrl))
        imageUrl = AppConfig.defaultOpusCoverUrl;
      String shareContent = quote + "\n" + shareUrl;
      if ("Facebook".equals(platform)) {
        shareToFacebook(context, quote, shareUrl);
      } else if ("Line".equals(platform)) {
        shareToLine(context, shareContent);
      } else if ("Wechat".equals(platform)) {
        shareWechat(title, quote, shareUrl, imageUrl, 0);
      } else if ("WechatMoments".equals(platform)) {
        shareWechat(title, quote, shareUrl, imageUrl, 1);
      } else if ("FriendCircle".equals(platform)) {
        OpusUtils.share(feedItem.id, quote);
      } else if ("Link".equals(platform)) {
        ClipboardUtil.copyText(shareContent);
        ToastUtil.showToast(R.string.public_copy_success);
      } else if ("IM".equals(platform)) {
        IMShareActivity.startSharePayload(context, feedItem);
      }
      AnalyticsLogger.logShare(platform, "mv", String.valueOf(feedItem.id));
    } catch (Exception e) {
      e.printStackTrace();
      ToastUtil.showToast(R.string.public_operate_fail);
    }
  }

  /**
   * Follows the same flow as shareMusicVideo, but ownership is read from the song's userId, while
   * the link and the analytics id use opusId.
   */
  public static void shareSong(Context context, String platform, OpusItem opusItem) {
    try {
      String title = AppContext.getContext().getString(R.string.share_title);
      String quote;
      if (UserManager.getInstance().getUid() == opusItem.song.userId) {
        quote = AppContext.getContext().getString(R.string.share_mine_opus_text_format, opusItem.song.title);
      } else {
        String nickname = opusItem.song.user.nickname;
        String songName = opusItem.song.title;
        quote = AppContext.getContext().getString(R.string.share_others_opus_text_format, nickname, songName);
      }
      String shareUrl = songShareUrl(opusItem.opusId);
      String imageUrl = opusItem.song.thumbnailUrl;
      if (TextUtils.isEmpty(imageUrl))
        imageUrl = AppConfig.defaultOpusCoverUrl;
      String shareContent = quote + "\n" + shareUrl;
      if ("Facebook".equals(platform)) {
        shareToFacebook(context, quote, shareUrl);
      } else if ("Line".equals(platform)) {
        shareToLine(context, shareContent);
      } else if ("Wechat".equals(platform)) {
        shareWechat(title, quote, shareUrl, imageUrl, 0);
      } else if ("WechatMoments".equals(platform)) {
        shareWechat(title, quote, shareUrl, imageUrl,1);
      } else if ("FriendCircle".equals(platform)) {
        OpusUtils.share(opusItem.opusId, quote);
      } else if ("Link".equals(platform)) {
        ClipboardUtil.copyText(shareContent);
        ToastUtil.showToast(R.string.public_copy_success);
      } else if ("IM".equals(platform)) {
        IMShareActivity.startShareOpus(context, opusItem);
      }
      AnalyticsLogger.logShare(platform, "song", String.valueOf(opusItem.opusId));
    } catch (Exception e) {
      e.printStackTrace();
      ToastUtil.showToast(R.string.public_operate_fail);
    }
  }

  /**
   * Room shares use a single quote format with the room name and fall back to the default room
   * cover. Only Facebook, Line, Wechat, Link and IM are handled here, so WechatMoments or
   * FriendCircle only log the event.
   */
  public static void shareKtvRoom(Context context, String platform, ChannelInfo channelInfo) {
    try {
      String title = AppContext.getContext().getString(R.string.share_title);
      String quote = AppContext.getContext().getString(R.string.share_room_text_format, channelInfo.name);
      String shareUrl = ktvShareUrl(channelInfo.id);
      String imageUrl = channelInfo.thumbnailUrl;
      if (TextUtils.isEmpty(imageUrl))
        imageUrl = AppConfig.defaultRoomCoverUrl;
      String shareContent = quote + "\n" + shareUrl;
      if ("Facebook".equals(platform)) {
        shareToFacebook(context, quote, shareUrl);
      } else if ("Line".equals(platform)) {
        shareToLine(context, shareContent);
      } else if ("Wechat".equals(platform)) {
        shareWechat(title, quote, shareUrl, imageUrl, 0);
      } else if ("Link".equals(platform)) {
        ClipboardUtil.copyText(shareContent);
        ToastUtil.showToast(R.string.public_copy_success);
      } else if ("IM".equals(platform)) {
        IMShareActivity.startShareKSong(context, channelInfo);
      }
      AnalyticsLogger.logShare(platform, "room", String.valueOf(channelInfo.id));
    } catch (Exception e) {
      e.printStackTrace();
      ToastUtil.showToast(R.string.public_operate_fail);
    }
  }

  /**
   * Shares a bare URL with no title or image of its own. Facebook gets an empty quote, WeChat uses
   * the fixed title, the common description and the launcher icon, and FriendCircle posts the URL
   * as text through publishTextPhotos.
   */
  public static void shareUrl(Context context, String platform, final String shareUrl) {
    try {
      if ("Facebook".equals(platform)) {
        shareToFacebook(context, "", shareUrl);
      } else if ("Line".equals(platform)) {
        shareToLine(context, shareUrl);
      } else if ("Wechat".equals(platform)) {
        sendWechatWebpage(shareUrl, 0);
      } else if ("WechatMoments".equals(platform)) {
        sendWechatWebpage(shareUrl, 1);
      } else if ("FriendCircle".equals(platform)) {
        ApiClient.publishTextPhotos(0, shareUrl, null, new BaseRequest.ResponseCallback() {
          @Override
          public void onSuccess(String msg) {
            ToastUtil.showToast(AppContext.getContext().getString(R.string.public_share_success));
          }

          @Override
          public void onError(int code, String errMsg) {
            ToastUtil.showToast(errMsg);
          }
        });
      } else if ("Link".equals(platform)) {
        ClipboardUtil.copyText(shareUrl);
        ToastUtil.showToast(R.string.public_copy_success);
      } else if ("IM".equals(platform)) {
        IMShareActivity.startShareText(context, shareUrl);
      }
      AnalyticsLogger.logShare(platform, "other", "");
    } catch (Exception e) {
      e.printStackTrace();
      ToastUtil.showToast(R.string.public_operate_fail);
    }
  }

  /**
   * Sends a WeChat share synchronously with the launcher icon as thumbnail. The icon is decoded
   * fresh here, so toPngBytes is free to recycle it.
   */
  private static void sendWechatWebpage(String shareUrl, int shareTarget) {
    WXWebpageObject webpage = new WXWebpageObject();
    webpage.webpageUrl = shareUrl;
    WXMediaMessage msg = new WXMediaMessage(webpage);
    msg.title = AppContext.getContext().getString(R.string.share_title);
    msg.description = AppContext.getContext().getString(R.string.share_url_common_desc);
    Bitmap thumb = BitmapFactory.decodeResource(AppContext.getContext().getResources(), R.mipmap.ic_launcher);
    msg.thumbData = toPngBytes(thumb, true);
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = buildTransactionId("webpage");
    req.message = msg;
    req.scene = shareTarget;
    WeChatLogin.instance.getApi().sendReq(req);
  }

  /**
   * Sends a WeChat webpage request with caller-supplied text and thumbnail, catching its own
   * exceptions and toasting the failure with the exception message. This matters because it can
   * run from a Glide callback where no outer try exists. The recycled flag frees the bitmap after
   * compressing; every call in this class passes false.
   */
  private static void sendWechatWebpageWithImage(String title, String desc, String shareUrl, int shareTarget, Bitmap thumb,
      boolean recycled) {
    ByteArrayOutputStream thumbStream = null;
    try {
      WXWebpageObject webpage = new WXWebpageObject();
      webpage.webpageUrl = shareUrl;
      WXMediaMessage msg = new WXMediaMessage(webpage);
      msg.title = title;
      msg.description = desc;
      thumbStream = new ByteArrayOutputStream();
      thumb.compress(Bitmap.CompressFormat.PNG, 100, thumbStream);
      if (recycled) {
        thumb.recycle();
      }
      msg.thumbData = thumbStream.toByteArray();
      SendMessageToWX.Req req = new SendMessageToWX.Req();
      req.transaction = buildTransactionId("webpage");
      req.message = msg;
      req.scene = shareTarget;
      WeChatLogin.instance.getApi().sendReq(req);
    } catch (Exception e) {
      e.printStackTrace();
      ToastUtil.showToast(AppContext.getContext().getString(R.string.public_operate_fail) + ":" + e.getMessage());
      if (thumbStream != null) {
        try {
          thumbStream.close();
        } catch (IOException e1) {
          e1.printStackTrace();
        }
      }
    }
  }

  // Loads the thumbnail from imageUrl; falls back to the bundled default icon when it is missing or fails to load.
  private static void shareWechat(final String title, final String desc, final String shareUrl, String imageUrl, final int shareTarget) {
    // Fallback shared by the empty-URL case and a failed load: decodes the bundled default icon
    // and sends synchronously.
    final Runnable defaultShare = () -> {
      Bitmap thumb = BitmapFactory.decodeResource(AppContext.getContext().getResources(), R.drawable.default_music_icon);
      sendWechatWebpageWithImage(title, desc, shareUrl, shareTarget, thumb, false);
    };
    if (TextUtils.isEmpty(imageUrl)) {
      defaultShare.run();
    } else {
      // Asks Glide for a 150 by 150 result to keep the thumbnail small. The share is sent only
      // when one of these callbacks fires, so shareWechat returns before anything reaches WeChat.
      CustomTarget<Drawable> target = new CustomTarget<Drawable>(150, 150) {
        @Override
        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
          // This callback runs after the caller's try block has returned, so anything thrown here
          // is not caught by it. The bitmap stays Glide's (it may be cached and shown again), so
          // it is not recycled here.
          Bitmap thumb = ((BitmapDrawable)resource).getBitmap();
          sendWechatWebpageWithImage(title, desc, shareUrl, shareTarget, thumb, false);
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
          defaultShare.run();
        }

        // Nothing to release here: the bitmap is consumed inside onResourceReady and no reference
        // to it is kept.
        @Override
        public void onLoadCleared(Drawable placeholder) {
        }
      };
      Glide.with(AppContext.getContext()).load(Uri.parse(imageUrl)).into(target);
    }
  }

  /**
   * Walks down the ContextWrapper chain via getBaseContext until it reaches an Activity. Returns
   * null when the chain ends at a context that is neither.
   */
  private static Activity findActivity(Context context) {
    while (!(context instanceof Activity) && context instanceof ContextWrapper) {
      context = ((ContextWrapper) context).getBaseContext();
    }
    if (context instanceof Activity) {
      return (Activity) context;
    }
    return null;
  }

}
