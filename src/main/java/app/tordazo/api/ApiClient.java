/*
 * Builds and sends every HTTP request the app makes to its own server, and returns the web page
 * addresses opened under the same host. Most methods create an ApiRequest from a path, add query
 * or body fields, and send it through get, post, put or delete; each of these wraps the caller's
 * callback in CallbackWrapper. Some methods instead use the no-argument ApiRequest, set a full URL
 * and a request type by hand, and wrap the callback themselves. BzRequest sends a command name,
 * the session token and its parameters to the single /bzapi/ path, packed as one Base64 query
 * value. Every ApiRequest and BzRequest carries headers taken from the current session and the
 * device, so the session must be set before a call if it is to be sent.
 */
package app.tordazo.api;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import app.tordazo.AppConfig;
import app.tordazo.common.webview.share.ShareInfo;
import app.tordazo.login.LoginActivity;
import app.tordazo.user.UserManager;
import app.tordazo.util.FileUtils;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.DeviceUtil;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * API 客户端
 */
public class ApiClient {

    /**
     * Copied from AppConfig once, when the class loads; because Java strings are immutable,
     * reassigning AppConfig.serverHost later does not change the host used here.
     */
    private static String baseUrl = AppConfig.serverHost;
    /**
     * The shape is "tordazo/android/<appVersion>/<Android release>/<brand>/<model>", built once at
     * class load and sent on every ApiRequest.
     */
    private static String userAgent = "tordazo/android/" + AppConfig.appVersion + "/" + Build.VERSION.RELEASE + "/" + Build.BRAND + "/" + Build.MODEL;

    /**
     * Returns the current session id from UserManager. The ApiRequest constructor sends it as the
     * Cookie header, and BzRequest also sends it as the token parameter. It is read anew for each
     * request, so a login or logout affects the next request built.
     */
    public static String getToken() {
        return UserManager.getInstance().getSessionId();
    }

    /**
     * 登录
     */
    public static void login(BaseRequest.ResponseCallback callback) {
        // Sends a GET with no parameters, so the server sees only the default headers, including
        // the session cookie when one exists.
        ApiRequest request = new ApiRequest("/api/user/login");
        request.get(callback);
    }

    /**
     * 登陆
     */
    public static void loginWithPassword(long userID, String password, BaseRequest.ResponseCallback callback) {
        // Same path as login, but sent as a POST with the user id and password as form fields
        // through putParam.
        ApiRequest request = new ApiRequest("/api/user/login");
        request.addFormField("user_id", userID);
        request.addFormField("password", password);
        request.post(callback);
    }

    /**
     * 获取用户Profile
     */
    public static void getUserProfileDetail(Long ezId, BaseRequest.ResponseCallback callback) {
        ApiRequest request = new ApiRequest("/api/user/profile/detail");
        // A null id leaves out the userid query parameter, and the request then matches the one
        // getProfileDetail sends.
        if (ezId != null) {
            request.addQuery("userid", ezId);
        }

        request.get(callback);
    }

    /**
     * 获取用户Profile
     */
    public static void getProfileDetail(BaseRequest.ResponseCallback callback) {
        ApiRequest request = new ApiRequest("/api/user/profile/detail");
        request.get(callback);
    }

    /**
     * 更新用户Profile
     */
    public static void updateProfile(String key, Object value, BaseRequest.ResponseCallback listener) {
        // Uses the full URL and the no-argument constructor, so uriBuilder stays null. The request
        // must therefore be sent with setUrl, setRequestType and sendAsync, and the callback must
        // be wrapped here instead of by get, post, put or delete.
        String url = baseUrl + "/api/user/profile";

        ApiRequest request = new ApiRequest();
        request.setUrl(url);
        request.setRequestType(BaseRequest.RequestType.put);
        // Sends a single key and value per call. putParam is overridden in ApiRequest and ends at
        // BaseRequest.putParam through addFormField.
        request.putParam(key, value);
        request.sendAsync(new CallbackWrapper(listener));
    }

    /**
     * 上传用户头像
     */
    public static void uploadAvatar(String imagePath, BaseRequest.ResponseCallback listener) {
        String url = baseUrl + "/api/user/avatar";

        ApiRequest request = new ApiRequest();
        request.setUrl(url);
        request.setRequestType(BaseRequest.RequestType.put);
        // The body is the raw file, always labelled image/png whatever the file really holds; the
        // path is not checked here before the body is built.
        request.setBody(RequestBody.create(MediaType.parse("image/png"), new File(imagePath)));
        request.sendAsync(new CallbackWrapper(listener));
    }

    /**
     * im登陆
     */
    public static void imLogin(BaseRequest.ResponseCallback callback) {
        String url = baseUrl + "/api/user/imlogin";
        ApiRequest request = new ApiRequest();
        // getStringAsync takes the complete URL directly, so this is a GET that bypasses
        // uriBuilder and needs its own CallbackWrapper.
        request.getStringAsync(url, new CallbackWrapper(callback));
    }

    /**
     * 获取用户粉丝列表
     */
    public static void getFans(BaseRequest.ResponseCallback callback) {
        String url = baseUrl + "/api/user/fans";
        ApiRequest request = new ApiRequest();
        request.getStringAsync(url, new CallbackWrapper(callback));
    }

    /**
     * 获取用户关注者列表
     */
    public static void getFollowers(BaseRequest.ResponseCallback callback) {
        String url = baseUrl + "/api/user/followers";
        ApiRequest request = new ApiRequest();
        request.getStringAsync(url, new CallbackWrapper(callback));
    }

    /**
     * 关注用户
     */
    public static void followUser(long id, BaseRequest.ResponseCallback callback) {
        String url = baseUrl + "/api/user/follow";
        ApiRequest request = new ApiRequest();
        request.setUrl(url);
        request.setRequestType(BaseRequest.RequestType.post);
        // Follow and unfollow use the same URL and the same peerid parameter; only the HTTP method
        // tells them apart, POST here and DELETE in unfollowUser.
        request.putParam("peerid", id);
        request.sendAsync(new CallbackWrapper(callback));
    }

    /**
     * 取消关注用户
     */
    public static void unfollowUser(long id, BaseRequest.ResponseCallback callback) {
        String url = baseUrl + "/api/user/follow";
        ApiRequest request = new ApiRequest();
        request.setUrl(url);
        // DELETE carries the peerid parameter the same way the POST in followUser does.
        request.setRequestType(BaseRequest.RequestType.delete);
        request.putParam("peerid", id);
        request.sendAsync(new CallbackWrapper(callback));
    }

    /**
     * 添加用户到黑名单
     */
    public static void addBlacklist(long id, BaseRequest.ResponseCallback callback) {
        String url = baseUrl + "/api/user/blacklist";
        ApiRequest request = new ApiRequest();
        request.setUrl(url);
        // Adding to and removing from the blacklist share one URL, and the method chooses the
        // action: POST here, DELETE in removeBlacklist.
        request.setRequestType(BaseRequest.RequestType.post);
        request.putParam("peerid", id);
        request.sendAsync(new CallbackWrapper(callback));
    }

    /**
     * 从黑名单去掉用户
     */
    public static void removeBlacklist(long id, BaseRequest.ResponseCallback callback) {
        String url = baseUrl + "/api/user/blacklist";
        ApiRequest request = new ApiRequest();
        request.setUrl(url);
        request.setRequestType(BaseRequest.RequestType.delete);
        request.putParam("peerid", id);
        request.sendAsync(new CallbackWrapper(callback));
    }

    /**
     * 批量获取用户profile
     */
    public static void getProfilesByIds(List<Integer> ids, BaseRequest.ResponseCallback callback) {
        String url = baseUrl + "/api/users/profile";

        ApiRequest request = new ApiRequest();
        request.setUrl(url);
        request.setRequestType(BaseRequest.RequestType.post);
        // The whole id list goes in as one parameter value; how it is serialised is left to
        // BaseRequest.putParam.
        request.putParam("ids", ids);
        request.sendAsync(new CallbackWrapper(callback));
    }

    /**
     * 获取最近打开的聊天
     */
    public static void getRecentChannels(BaseRequest.ResponseCallback callback) {
        // A relative path: the ApiRequest(String) constructor puts baseUrl in front of it.
        String url = "/api/recent/channels";
        ApiRequest request = new ApiRequest(url);
        request.get(callback);
    }

    /**
     * 获取相册Timeline
     */
    public static void getPosts(Long prev, BaseRequest.ResponseCallback callback) {
        String url = "/api/posts";
        ApiRequest request = new ApiRequest(url);
        // Only a non-null prev is added, so null fetches without the prev parameter; for example
        // prev 1200 gives "/api/posts?prev=1200".
        if (prev != null) {
            request.addQuery("prev", prev);
        }
        request.get(callback);
    }

    /**
     * 获取新闻Feed
     */
    public static void getFeed(Long prev, BaseRequest.ResponseCallback callback) {
        String url = "/api/me/post/feed";
        ApiRequest request = new ApiRequest(url);
        // Same optional prev handling as getPosts, on the feed path.
        if (prev != null) {
            request.addQuery("prev", prev);
        }
        request.get(callback);
    }

    /**
     * 获取相册详细
     */
    public static void getPost(long timelineId, BaseRequest.ResponseCallback callback) {
        // The id goes straight into the path, for example 15 gives "/api/post/15". getPost,
        // deletePost and removePost share this URL and differ only in method.
        String url = "/api/post/" + timelineId;
        ApiRequest request = new ApiRequest(url);
        request.get(callback);
    }

    /**
     * 删除相册
     */
    public static void deletePost(long timelineId, BaseRequest.ResponseCallback callback) {
        String url = "/api/post/" + timelineId;
        ApiRequest request = new ApiRequest(url);
        request.delete(callback);
    }

    /**
     * 删除动态
     */
    public static void removePost(long timelineId, BaseRequest.ResponseCallback callback) {
        // Builds exactly the same DELETE request as deletePost.
        String url = "/api/post/" + timelineId;
        ApiRequest request = new ApiRequest(url);
        request.delete(callback);
    }

    /**
     * 获取KTV列表
     */
    public static void getKtvHome(String type, BaseRequest.ResponseCallback callback) {
        String url = baseUrl + "/api/home/ktv";
        // An empty or null type leaves the URL bare. Otherwise the value is added as-is, without
        // the encoding searchHome applies; for example "hot" gives ".../api/home/ktv?type=hot".
        if (!TextUtils.isEmpty(type)) {
            url += "?type=" + type;
        }
        ApiRequest request = new ApiRequest();
        request.getStringAsync(url, new CallbackWrapper(callback));
    }

    /**
     * 获取自己加入的KTV
     */
    public static void getMyJoinedKtv(BaseRequest.ResponseCallback callback) {
        String url = "/api/ktv/mine/join";
        ApiRequest request = new ApiRequest(url);
        request.get(callback);
    }

    /**
     * 获取KTV房间信息
     */
    public static void getKtvRoom(long id, boolean withMembers, BaseRequest.ResponseCallback callback) {
        String url = "/api/ktv/" + id;
        ApiRequest request = new ApiRequest(url);
        // with_members=1 is sent only when members are asked for; false sends no parameter at all.
        if (withMembers) {
            request.addQuery("with_members", 1);
        }
        request.get(callback);
    }

    /**
     * 加群
     */
    public static void joinKtv(long id, BaseRequest.ResponseCallback callback) {
        // %s formats the long the same way %d does, so id 9 gives "/api/ktv/9/join". The join is
        // sent as a GET.
        String url = String.format("/api/ktv/%s/join", id);
        ApiRequest request = new ApiRequest(url);
        request.get(callback);
    }

    /**
     * 申请加入KTV
     */
    public static void applyKtvMember(long id, BaseRequest.ResponseCallback callback) {
        // For example id 9 gives "/api/ktv/9/members/apply", posted with an empty form.
        String url = String.format("/api/ktv/%d/members/apply", id);
        ApiRequest request = new ApiRequest(url);
        request.post(callback);
    }

    /**
     * 同意加群申请
     */
    public static void approveKtvMember(long id, long userID, BaseRequest.ResponseCallback callback) {
        String url = String.format("/api/ktv/%d/members/approve", id);
        ApiRequest request = new ApiRequest(url);
        // The KTV id is in the path, and the applicant being approved goes in the user_id form
        // field.
        request.addFormField("user_id", userID);
        request.post(callback);
    }

    public static void removeKtvMembers(long id, List<Long> userIds, BaseRequest.ResponseCallback callback) {
        String url = String.format("/api/ktv/%d/members/remove", id);
        ApiRequest request = new ApiRequest(url);
        // The id list is passed as one form value, left to BaseRequest.putParam to encode.
        request.addFormField("ids", userIds);
        request.post(callback);
    }

    /**
     * 设置成员角色
     */
    public static void setKtvMemberRole(long id, long userID, int role, BaseRequest.ResponseCallback callback) {
        // The user id is joined to the format string before formatting and only the KTV id fills
        // %d; for example id 7 and userID 42 give "/api/ktv/7/member/42".
        String url = String.format("/api/ktv/%d/member/" + userID, id);
        ApiRequest request = new ApiRequest(url);
        request.addFormField("role", role);
        request.put(callback);
    }

    /**
     * 退群
     */
    public static void quitKtv(long id, BaseRequest.ResponseCallback callback) {
        String url = String.format("/api/ktv/%d/members/quit", id);
        ApiRequest request = new ApiRequest(url);
        request.post(callback);
    }

    /**
     * 获取群成员
     */
    public static void getKtvMembers(long id, int type, BaseRequest.ResponseCallback callback) {
        String url = String.format("/api/ktv/%d/members", id);
        ApiRequest request = new ApiRequest(url);
        // The int named type is sent under the query name role.
        request.addQuery("role", type);
        request.get(callback);
    }

    /**
     * 获取黑名单
     */
    public static void getKtvBlacklist(long id, BaseRequest.ResponseCallback callback) {
        String url = String.format("/api/ktv/%d/blacklist", id);
        ApiRequest request = new ApiRequest(url);
        request.get(callback);
    }

    /**
     * 设置群密码
     */
    public static void setKtvPassword(long id, String password, BaseRequest.ResponseCallback callback) {
        String url = String.format("/api/ktv/%d/password", id);
        ApiRequest request = new ApiRequest(url);
        request.addFormField("password", password);
        request.put(callback);
    }


    /**
     * 删除KTV
     */
    public static void deleteKtv(long id, BaseRequest.ResponseCallback callback) {
        String url = "/api/ktv/" + id;
        ApiRequest request = new ApiRequest(url);
        request.delete(callback);
    }

    /**
     * 更改房间字段
     */
    public static void updateKtvField(long id, String fieldName, Object value, BaseRequest.ResponseCallback callback) {
        String url = "/api/ktv/" + id;
        ApiRequest request = new ApiRequest(url);
        // The field name comes from the caller, so this one PUT can change any single room field
        // the server accepts.
        request.addFormField(fieldName, value);
        request.put(callback);
    }

    /**
     * 更改房间封面
     */
    public static void uploadKtvThumbnail(long id, String path, BaseRequest.ResponseCallback callback) {
        String url = String.format("/api/ktv/%d/thumbnail", id);
        ApiRequest request = new ApiRequest(url);
        // Calls applyBody directly. This matches setBody, because the setBody override only
        // forwards to applyBody.
        request.applyBody(RequestBody.create(MediaType.parse("image/png"), new File(path)));
        request.put(callback);
    }

    /**
     * 获取评论列表
     */
    public static void getPostComments(long timelineId, BaseRequest.ResponseCallback callback) {
        String url = String.format("/api/post/%d/comment", timelineId);
        ApiRequest request = new ApiRequest(url);
        request.get(callback);
    }

    /**
     * 评论
     */
    public static void commentPost(long timelineId, long replyTo, String content, BaseRequest.ResponseCallback callback) {
        String url = String.format("/api/post/%d/comment", timelineId);
        ApiRequest request = new ApiRequest(url);
        // The reply_to value is always sent, even when the comment is not a reply.
        request.addFormField("reply_to", replyTo);
        request.addFormField("content", content);
        request.post(callback);
    }

    /**
     * 删除评论
     */
    public static void deleteComment(long timelineId, long commentId, BaseRequest.ResponseCallback callback) {
        // Both ids fill the path in order, for example post 15 and comment 3 give
        // "/api/post/15/comment/3".
        String url = String.format("/api/post/%d/comment/%d", timelineId, commentId);
        ApiRequest request = new ApiRequest(url);
        request.delete(callback);
    }

    /**
     * Lists the users who liked the post.
     */
    public static void getPostLikes(long timelineId, BaseRequest.ResponseCallback callback) {
        String url = String.format("/api/post/%d/like", timelineId);
        ApiRequest request = new ApiRequest(url);
        request.get(callback);
    }

    /**
     * 赞一个
     */
    public static void likePost(long timelineId, BaseRequest.ResponseCallback callback) {
        String url = String.format("/api/post/%d/like", timelineId);
        ApiRequest request = new ApiRequest(url);
        request.post(callback);
    }

    /**
     * 上传相册图片
     */
    public static void uploadAlbum(String imagePath, String mimeType, BaseRequest.ResponseCallback callback) {
        String url = baseUrl + "/api/user/album";

        // Without a given mimeType, the extension after the last dot picks the type; for example
        // "/sdcard/a.jpg" gives "jpg", which MimeTypeMap maps to image/jpeg. A path with no dot
        // makes lastIndexOf return -1, so the whole path is looked up as the extension.
        MediaType mediaType = TextUtils.isEmpty(mimeType)
                ? MediaType.parse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(imagePath.substring(imagePath.lastIndexOf(".") + 1)))
                : MediaType.parse(mimeType);

        // Declared as BaseRequest, so setBody dispatches to the ApiRequest override; the result is
        // the same as calling the base method.
        BaseRequest request = new ApiRequest();
        request.setUrl(url);
        request.setRequestType(BaseRequest.RequestType.put);
        request.setBody(RequestBody.create(mediaType, new File(imagePath)));
        request.sendAsync(new CallbackWrapper(callback));
    }

    /**
     * 更新群头像
     */
    public static void uploadGroupThumbnail(String imagePath, BaseRequest.ResponseCallback listener) {
        String url = baseUrl + "/api/user/group/thumbnail";

        ApiRequest request = new ApiRequest();
        request.setUrl(url);
        request.setRequestType(BaseRequest.RequestType.put);
        request.setBody(RequestBody.create(MediaType.parse("image/png"), new File(imagePath)));
        request.sendAsync(new CallbackWrapper(listener));
    }

    /**
     * 获取相册
     */
    public static void getUserAlbum(long userID, int size, BaseRequest.ResponseCallback callback) {
        ApiRequest request = new ApiRequest("/api/user/album");
        request.addQuery("id", userID);

        // A size of zero or less leaves out limit, so the server's own default applies.
        if (size > 0) {
            request.addQuery("limit", size);
        }

        request.get(callback);
    }

    /**
     * 删除相册图片
     */
    public static void deleteAlbum(long pictureID, BaseRequest.ResponseCallback listener) {
        // The picture id is the last path segment; no query parameters are sent with the DELETE.
        String url = baseUrl + "/api/user/album/" + pictureID;

        BaseRequest request = new ApiRequest();
        request.setUrl(url);
        request.setRequestType(BaseRequest.RequestType.delete);
        request.sendAsync(new CallbackWrapper(listener));
    }

    /**
     * 交换第三方 oauth token
     */
    public static void exchangeOauthToken(String oauthType, String accessToken, String openID, String idToken, BaseRequest.ResponseCallback callback) {
        // The provider type becomes a path segment, for example "wechat" gives
        // "/api/oauth2/wechat/exchange".
        String url = "/api/oauth2/" + oauthType + "/exchange";
        ApiRequest request = new ApiRequest(url);

        // Each credential is sent only when non-empty, so a caller can pass null for any one that
        // its provider does not supply.
        if (!TextUtils.isEmpty(accessToken)) {
            request.addQuery("access_token", accessToken);
        }

        if (!TextUtils.isEmpty(openID)) {
            request.addQuery("openid", openID);
        }

        if (!TextUtils.isEmpty(idToken)) {
            request.addQuery("id_token", idToken);
        }

        request.get(new CallbackWrapper(callback));
    }

    /**
     * 修改密码
     */
    public static void changePassword(String password, BaseRequest.ResponseCallback callback) {
        ApiRequest request = new ApiRequest("/api/user/password");
        request.addFormField("password", password);
        request.post(callback);
    }

    /**
     * 获取微信唯一识别id
     */
    public static void getWeixinToken(String appID, String secret, String code, BaseRequest.ResponseCallback listener) {
        // Calls the WeChat OAuth endpoint directly rather than baseUrl. The three values fill the
        // %s slots without URL encoding.
        String url = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", appID, secret, code);

        // A plain BaseRequest, so none of the Cookie, x-device-id, User-Agent or Accept-Language
        // headers are added. The listener is not wrapped in CallbackWrapper, so it also receives
        // the error code that logs the user out elsewhere.
        BaseRequest request = new BaseRequest();
        request.getStringAsync(url, listener);
    }

    /**
     * 录歌
     */
    public static void publishSong(String title, int duration, String content, File songFile, int privacy, File thumbnail, int category, BaseRequest.ResponseCallback listener) {
        String songPath = songFile.getAbsolutePath();
        // Takes the text after the last dot as the extension, for example "song.m4a" gives "m4a",
        // which MimeTypeMap turns into the type that labels the song part.
        String extension = songPath.substring(songPath.lastIndexOf(".") + 1);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        ApiRequest request = new ApiRequest("/api/me/post/song");
        // addField forwards to BaseRequest.putField, which is separate from the putParam form
        // fields; this publish sends its text values through putField together with the file
        // parts.
        request.addField("title", title);
        request.addField("duration", duration);
        request.addField("content", content);
        request.addField("privacy", privacy);
        request.addField("category", category);
        // The song part carries the MIME type worked out above; the thumbnail below goes through
        // putFile with no type given.
        request.addFilePart("song", songFile, mimeType);

        // The thumbnail is attached only when FileUtils.isFileNonEmpty accepts it, so a null or
        // rejected file just leaves the part out.
        if (FileUtils.isFileNonEmpty(thumbnail)) {
            request.addFileField("thumbnail", thumbnail);
        }

        request.post(listener);
    }

    /**
     * 编辑歌
     */
    public static void updatePost(long timelineId, int privacy, String content, File thumbnail, BaseRequest.ResponseCallback callback) {
        String url = String.format("/api/post/%d/update", timelineId);
        ApiRequest request = new ApiRequest(url);
        // Privacy is always sent; content and thumbnail are sent only when they are present, so
        // leaving them out keeps what the server already holds.
        request.addField("privacy", privacy);

        if (!TextUtils.isEmpty(content)) {
            request.addField("content", content);
        }

        if (FileUtils.isFileNonEmpty(thumbnail)) {
            request.addFileField("thumbnail", thumbnail);
        }

        request.post(callback);
    }

    /**
     * 发布图片
     */
    public static void publishTextPhotos(int privacy, String content, List<File> photos, BaseRequest.ResponseCallback listener) {
        String url = "/api/me/post/textphotos";
        ApiRequest request = new ApiRequest(url);
        request.addField("privacy", privacy);
        request.addField("content", content);
        // Every file in the list is handed to putFiles under the single part name photo.
        request.addFileList("photo", photos);
        request.post(listener);
    }

    /**
     * 发布链接
     */
    public static void publishLink(ShareInfo shareInfo, BaseRequest.ResponseCallback callback) {
        String url = "/api/me/post/link";
        ApiRequest request = new ApiRequest(url);
        // Reads four fields straight from shareInfo, so shareInfo must not be null.
        request.addFormField("title", shareInfo.title);
        request.addFormField("link", shareInfo.link);
        request.addFormField("image", shareInfo.image);
        request.addFormField("description", shareInfo.description);
        request.post(callback);
    }

    /**
     * 分享歌曲
     */
    public static void shareSongPost(long postId, String content, BaseRequest.ResponseCallback callback) {
        String url = "/api/me/post/share/song";
        ApiRequest request = new ApiRequest(url);
        // Shares an existing post by its id, with the new text as content.
        request.addFormField("post_id", postId);
        request.addFormField("content", content);
        request.post(callback);
    }

    /**
     * 举报
     */
    public static void tipOff(String type, long id, String reason, BaseRequest.ResponseCallback callback) {
        String url = "/api/tipoff";
        ApiRequest request = new ApiRequest(url);
        request.addFormField("type", type);
        // The type says what kind of thing is reported and the id names it; both are form fields.
        request.addFormField("id", id);
        request.addFormField("reason", reason);
        request.post(callback);
    }

    /**
     * 获取用户动态列表
     */
    public static void getUserPosts(long peerID, BaseRequest.ResponseCallback callback) {
        // With no type parameter, the server decides which posts are listed; the variants below
        // differ only in query parameters.
        String url = String.format("/api/u/%d/post", peerID);
        ApiRequest request = new ApiRequest(url);
        request.get(callback);
    }

    /**
     * 获取用户类型为5的动态列表
     */
    public static void getUserPostsType5(long peerID, BaseRequest.ResponseCallback callback) {
        String url = String.format("/api/u/%d/post", peerID);
        ApiRequest request = new ApiRequest(url);
        // Adds type=5 to the same user-post URL.
        request.addQuery("type", 5);
        request.get(callback);
    }

    /**
     * 获取我自已的歌曲列表
     */
    public static void getUserPostsType2(long peerID, BaseRequest.ResponseCallback callback) {
        String url = String.format("/api/u/%d/post", peerID);
        ApiRequest request = new ApiRequest(url);
        // Same URL as getUserPostsType5, with type=2 instead.
        request.addQuery("type", 2);
        request.get(callback);
    }

    /**
     * 获取他人的歌曲列表
     */
    public static void getUserPostsNoRefer(long peerID, int offset, BaseRequest.ResponseCallback callback) {
        String url = String.format("/api/u/%d/post", peerID);
        ApiRequest request = new ApiRequest(url);
        request.addQuery("type", 2);
        // Adds type=2, and sends the offset under the name norefer.
        request.addQuery("norefer", offset);
        request.get(callback);
    }

    /**
     * 检查版本并升级
     */
    public static void checkVersionUpdate(BaseRequest.ResponseCallback listener) {
        String url = "/api/version/update";
        ApiRequest request = new ApiRequest(url);
        request.get(listener);
    }

    /**
     * 获取本周玩名单
     */
    public static void getWelcome(BaseRequest.ResponseCallback listener) {
        String url = "/api/home/welcome";
        ApiRequest request = new ApiRequest(url);
        request.get(listener);
    }

    /**
     * 获取本周玩首页歌曲信息
     */
    public static void getHomeSongs(String tag, int offset, BaseRequest.ResponseCallback callback) {
        ApiRequest request = new ApiRequest("/api/home/songs");
        // Both values are always sent; a null tag is turned into the text "null" by String.valueOf
        // in addQuery.
        request.addQuery("tag", tag);
        request.addQuery("offset", offset);
        request.get(callback);
    }

    /**
     * 获取推荐MV
     */
    public static void getRecommendMvs(BaseRequest.ResponseCallback listener) {
        String url = "/api/home/mv/recommend";
        ApiRequest request = new ApiRequest(url);
        request.get(listener);
    }

    /**
     * 获取合唱MV
     */
    public static void getChorusMvs(BaseRequest.ResponseCallback listener) {
        String url = "/api/home/mv/chorus";
        ApiRequest request = new ApiRequest(url);
        request.get(listener);
    }

    /**
     * 获取MV搜索结果
     */
    public static void searchMusicVideo(String keyword, int page, BaseRequest.ResponseCallback callback) {
        // The command name picks the operation; keyword and page are added through setParam and
        // end up inside the Base64 param value.
        BzRequest request = new BzRequest("musicVideo.search");
        request.setParam("keyword", keyword);
        request.setParam("page", page);
        request.get(callback);
    }

    public static void searchHome(String keyword, BaseRequest.ResponseCallback callback) {
        // Uri.encode escapes the keyword, so for example "a b" is sent as "a%20b".
        String url = baseUrl + "/api/home/search?keyword=" + Uri.encode(keyword);
        ApiRequest request = new ApiRequest();
        request.getStringAsync(url, new CallbackWrapper(callback));
    }

    /**
     * 发布MV
     */
    public static void publishMv(String title, String content, long duration, String thumbnailUrl, String playUrl, int format, String lyricUrl, String lyricInfo, int direction, long size, String chorusUrl, int privacy, BaseRequest.ResponseCallback
            listener) {
        String url = "/api/me/post/mv";
        ApiRequest request = new ApiRequest(url);
        request.addField("title", title);
        request.addField("content", content);
        // The duration and size are longs and go in as fields; format is sent under the name type.
        request.addField("duration", duration);
        request.addField("thumbnail_url", thumbnailUrl);
        request.addField("play_url", playUrl);
        request.addField("type", format);
        request.addField("direction", direction);
        request.addField("size", size);
        request.addField("privacy", privacy);
        // The lyric and chorus fields are optional, and each is sent only when non-empty.
        if (!TextUtils.isEmpty(lyricUrl)) {
            request.addField("lyric_url", lyricUrl);
        }

        if (!TextUtils.isEmpty(lyricInfo)) {
            request.addField("lyric_info", lyricInfo);
        }

        if (!TextUtils.isEmpty(chorusUrl)) {
            request.addField("chorus_url", chorusUrl);
        }

        request.post(listener);
    }

    /**
     * 获取MV请求认证Url
     */
    public static void getMvSignature(BaseRequest.ResponseCallback listener) {
        String url = "/api/me/mv/signature";
        ApiRequest request = new ApiRequest(url);
        request.get(listener);
    }

    /**
     * 给歌曲投票
     */
    public static void addSongVote(long songId, BaseRequest.ResponseCallback listener) {
        // Sent as a GET like every BzRequest; the vote is described only by the command name and
        // songId.
        BzRequest request = new BzRequest("song.addVote");
        request.setParam("songId", songId);
        request.get(listener);
    }

    /**
     * 获取投票信息
     */
    public static void getSongVote(long songId, BaseRequest.ResponseCallback listener) {
        BzRequest request = new BzRequest("song.getVote");
        request.setParam("songId", songId);
        request.get(listener);
    }

    /**
     * 获取今日投票信息
     */
    public static void getTodayVote(BaseRequest.ResponseCallback callback) {
        BzRequest request = new BzRequest("song.getTodayVote");
        request.get(callback);
    }

    /**
     * 获取房间背景
     */
    public static void getRoomBackground(Long ezId, BaseRequest.ResponseCallback callback) {
        BzRequest request = new BzRequest("room.getBackground");
        // A null room id leaves out roomId, so the command runs with only cmd and token.
        if (ezId != null) {
            request.setParam("roomId", ezId);
        }

        request.get(callback);
    }

    /**
     * 获取房间广告
     */
    public static void getRoomBanner(Long ezId, BaseRequest.ResponseCallback callback) {
        BzRequest request = new BzRequest("index.roomBanner");
        // Same optional roomId handling as getRoomBackground.
        if (ezId != null) {
            request.setParam("roomId", ezId);
        }

        request.get(callback);
    }

    /**
     * 获取房间排行
     */
    public static void getRoomRank(long roomId, BaseRequest.ResponseCallback listener) {
        BzRequest request = new BzRequest("room.getRoomRank");
        request.setParam("roomId", roomId);
        request.get(listener);
    }

    /**
     * 掷骰子
     */
    public static void rollDice(long roomId, BaseRequest.ResponseCallback listener) {
        // Dice and finger guessing share the same form: one command plus the room id.
        BzRequest request = new BzRequest("room.diceRoller");
        request.setParam("roomId", roomId);
        request.get(listener);
    }

    /**
     * 猜拳
     */
    public static void fingerGuessing(long roomId, BaseRequest.ResponseCallback callback) {
        BzRequest request = new BzRequest("room.fingerGuessing");
        request.setParam("roomId", roomId);
        request.get(callback);
    }

    /*
     * 送礼物
     */
    public static void sendGift(long userId, long giftId, int giftQty, Long roomId, Long songId,
                                BaseRequest.ResponseCallback callback) {
        BzRequest request = new BzRequest("gift.send");
        request.setParam("toUid", userId);
        request.setParam("giftId", giftId);
        request.setParam("giftQty", giftQty);
        // roomId and songId are optional, so a gift can be tied to a room, a song, both or
        // neither.
        if (roomId != null) {
            request.setParam("roomId", roomId);
        }
        if (songId != null) {
            request.setParam("songId", songId);
        }
        request.get(callback);
    }

    public static void getGiftListCoin(BaseRequest.ResponseCallback callback) {
        BzRequest request = new BzRequest("gift.list");
        // String.valueOf turns Boolean.TRUE into the text "true" in the packed query.
        request.setParam("withCoinGift", Boolean.TRUE);
        request.get(callback);
    }

    public static void getGiftProgress(long songId, BaseRequest.ResponseCallback callback) {
        BzRequest request = new BzRequest("room.getGiftProgress");
        // The songId argument is sent under the name roomId.
        request.setParam("roomId", songId);
        request.get(callback);
    }

    /**
     * 获取礼物支持排行
     */
    public static void getSongGiftRank(long songId, BaseRequest.ResponseCallback callback) {
        BzRequest request = new BzRequest("song.getGiftRank");
        request.setParam("songId", songId);
        request.get(callback);
    }

    /**
     * 获取礼物支持列表
     */
    public static void getSongGiftList(long songId, BaseRequest.ResponseCallback callback) {
        BzRequest request = new BzRequest("song.getGiftList");
        request.setParam("songId", songId);
        request.get(callback);
    }

    /**
     * 获取主播礼物统计
     */
    public static void getGiftListUser(Long userId, BaseRequest.ResponseCallback callback) {
        BzRequest request = new BzRequest("user.getGiftList");
        // A null user leaves out the parameter.
        if (userId != null) {
            request.setParam("user", userId);
        }

        request.get(callback);
    }

    /**
     * 获取个人基本信息
     */
    public static void getPersonalInfo(BaseRequest.ResponseCallback callback) {
        BzRequest request = new BzRequest("user.getPersonalInfo");
        request.get(callback);
    }

    /**
     * 获取勋章列表
     */
    public static void getMedalList(Long userId, int medalType, BaseRequest.ResponseCallback callback) {
        BzRequest request = new BzRequest("medal.list");
        // medalType is always sent and user only when non-null.
        request.setParam("medalType", medalType);

        if (userId != null) {
            request.setParam("user", userId);
        }

        request.get(callback);
    }

    /**
     * 获取banner
     */
    public static void getBanner(BaseRequest.ResponseCallback callback) {
        BzRequest request = new BzRequest("index.banner");
        request.get(callback);
    }

    /**
     * 获取banner
     */
    public static void getBanner2(BaseRequest.ResponseCallback callback) {
        // The three banner methods differ only in their command name.
        BzRequest request = new BzRequest("index.banner2");
        request.get(callback);
    }

    /**
     * 获取banner
     */
    public static void getBanner3(BaseRequest.ResponseCallback callback) {
        BzRequest request = new BzRequest("index.banner3");
        request.get(callback);
    }

    /**
     * 获取我的房间贡献值
     */
    public static void getRoomContribution(long roomId, BaseRequest.ResponseCallback callback) {
        BzRequest request = new BzRequest("index.getRoomContribution");
        request.setParam("roomId", roomId);
        request.get(callback);
    }

    /**
     * 获取新版公告
     */
    public static void getNewNotice(BaseRequest.ResponseCallback callback) {
        BzRequest request = new BzRequest("notice.getNewNotice");
        request.get(callback);
    }

    /**
     * 获取启动屏信息
     */
    public static void getStartImage(BaseRequest.ResponseCallback callback) {
        BzRequest request = new BzRequest("index.startImage");
        request.get(callback);
    }

    /**
     * 获取浮标信息
     */
    public static void getFloatIcon(BaseRequest.ResponseCallback callback) {
        BzRequest request = new BzRequest("index.floatIcon");
        request.get(callback);
    }

    /**
     * 查看个人勋章
     */
    public static void getMedalsByType(int type, BaseRequest.ResponseCallback callback) {
        BzRequest request = new BzRequest("medal.getListByType");
        request.setParam("type", type);
        request.get(callback);
    }

    /**
     * 设置主勋章
     */
    public static void setDefaultMedal(long medalId, int medalType, BaseRequest.ResponseCallback callback) {
        BzRequest request = new BzRequest("medal.setDefaultMedal");
        request.setParam("medalId", medalId);
        request.setParam("medalType", medalType);
        request.get(callback);
    }

    /**
     * 获取我发红包信息
     */
    public static void getRoomPacket(long roomId, BaseRequest.ResponseCallback callback) {
        BzRequest request = new BzRequest("packet.getRoomPacket");
        request.setParam("roomId", roomId);
        request.get(callback);
    }

    /**
     * 发红包
     */
    public static void setPacket(long roomId, int point, int num, String message, BaseRequest.ResponseCallback callback) {
        BzRequest request = new BzRequest("packet.setPacket");
        request.setParam("roomId", roomId);
        // Point, num and message are sent exactly as given, with no checks on the client side.
        request.setParam("point", point);
        request.setParam("num", num);
        request.setParam("message", message);
        request.get(callback);
    }

    /**
     * 获取红包领取记录
     */
    public static void getPacketOpenRecord(String packetId, BaseRequest.ResponseCallback callback) {
        BzRequest request = new BzRequest("packet.getPacketOpenRecord");
        // The packet id is a String here, unlike the numeric room id.
        request.setParam("packetId", packetId);
        request.get(callback);
    }

    /**
     * 抢红包
     */
    public static void openPacket(long roomId, String packetId, BaseRequest.ResponseCallback callback) {
        BzRequest request = new BzRequest("packet.openPacket");
        request.setParam("roomId", roomId);
        request.setParam("packetId", packetId);
        request.get(callback);
    }

    /**
     * 获取砸蛋记录
     */
    public static void getKnockEggRecord(BaseRequest.ResponseCallback callback) {
        BzRequest request = new BzRequest("hammer.knockEggRecord");
        request.get(callback);
    }

    /**
     * 获取锤子配置
     */
    public static void getHammerConfig(BaseRequest.ResponseCallback callback) {
        BzRequest request = new BzRequest("hammer.getConfig");
        request.get(callback);
    }

    /**
     * 购买锤子
     */
    public static void buyHammer(int qty, BaseRequest.ResponseCallback callback) {
        BzRequest request = new BzRequest("hammer.buyHammer");
        request.setParam("qty", qty);
        request.get(callback);
    }

    /**
     * 砸蛋
     */
    public static void knockEgg(long roomId, BaseRequest.ResponseCallback callback) {
        BzRequest request = new BzRequest("hammer.knockEgg");
        // One knock per call; the room id is the only parameter besides cmd and token.
        request.setParam("roomId", roomId);
        request.get(callback);
    }

    /**
     * 食神转盘信息
     */
    public static void getEggMachine(BaseRequest.ResponseCallback callback) {
        BzRequest request = new BzRequest("egg.getMachine");
        request.get(callback);
    }

    /**
     * 购买转盘票
     */
    public static void buyEggTicket(int qty, BaseRequest.ResponseCallback callback) {
        BzRequest request = new BzRequest("egg.buyTicket");
        request.setParam("qty", qty);
        request.get(callback);
    }

    /**
     * 食神转盘
     */
    public static void runEggMachine(boolean advanced, long roomId, BaseRequest.ResponseCallback callback) {
        BzRequest request = new BzRequest("egg.runMachine");
        // The boolean is sent as 1 or 0 rather than true or false.
        request.setParam("advanced", advanced ? 1 : 0);
        request.setParam("roomId", roomId);
        request.get(callback);
    }

    /**
     * 获取转盘记录
     */
    public static void getRunRecord(BaseRequest.ResponseCallback callback) {
        BzRequest request = new BzRequest("egg.getRunRecord");
        request.get(callback);
    }

    /**
     * 确认渠道购买
     */
    public static void confirmChannelPurchase(BaseRequest.ResponseCallback listener) {
        String url = "/api/purchase/channel/confirm";
        // Posted with no fields, so only the session cookie and device headers identify the
        // purchase.
        ApiRequest request = new ApiRequest(url);
        request.post(listener);
    }

    /**
     * 搜索
     */
    public static void searchCommand(String command, String keyword, int type, int page, BaseRequest.ResponseCallback callback) {
        // The caller supplies the command, so this one method serves any search command that takes
        // keyword, type and page.
        BzRequest request = new BzRequest(command);

        // An empty keyword is left out, while type and page are always sent.
        if (!TextUtils.isEmpty(keyword)) {
            request.setParam("keyword", keyword);
        }

        request.setParam("type", type);
        request.setParam("page", page);
        request.get(callback);
    }

    /**
     * 通过BzAPI获取指定命令的分页
     */
    public static void fetchCommandPage(String command, int page, BaseRequest.ResponseCallback callback) {
        // Adds only page to the command; for example page 2 adds page=2 after cmd and token before
        // encoding.
        BzRequest request = new BzRequest(command);
        request.setParam("page", page);
        request.get(callback);
    }

    /**
     * 获取作品URL
     */
    public static String getWorksUrl(long id) {
        // Builds a page address only and sends nothing. For example id 88 gives baseUrl +
        // "/app/works.html?songId=88".
        return baseUrl + "/app/works.html?songId=" + id;
    }

    /**
     * 获取钱包URL
     */
    public static String getWalletUrl() {
        // The page address ends in the fragment #pay, which stays in the browser and is not sent
        // to the server.
        return baseUrl + "/app/wallet.html#pay";
    }

    /**
     * 获取充值vipURL
     */
    public static String getVipUrl() {
        return baseUrl + "/app/vip.html";
    }

    /**
     * 获取等级URL
     */
    public static String getLevelUrl() {
        return baseUrl + "/app/level.html";
    }

    /**
     * 获取房间记录URL
     */
    public static String getBoardUrl() {
        return baseUrl + "/app/board.html";
    }

    /**
     * 获取hcdxg URL
     */
    public static String getHcdxgUrl() {
        return baseUrl + "/app/hcdxg/";
    }

    /**
     * 获取你画我猜URL
     */
    public static String getDrawGuessUrl() {
        // hideHeader=1 is part of the fixed address returned for the game page.
        return baseUrl + "/games/draw-guess/play?hideHeader=1";
    }

    /**
     * 获取商城URL
     */
    public static String getStoreUrl() {
        return baseUrl + "/app/store.html";
    }

    /**
     * 获取水晶兑换商城URL
     */
    public static String getCrystalStoreUrl() {
        return baseUrl + "/app/crystal-exchange-store.html";
    }

    /**
     * 获取签到URL
     */
    public static String getSigninUrl() {
        return baseUrl + "/app/signin.html";
    }

    /**
     * 获取任务URL
     */
    public static String getTaskUrl() {
        return baseUrl + "/app/task.html";
    }

    /**
     * 获取广场URL
     */
    public static String getSquareUrl() {
        return baseUrl + "/app/square.html";
    }

    /**
     * 创建支付订单
     */
    public static void createOrder(String channel, String productId, BaseRequest.ResponseCallback callback) {
        // The channel and product id are sent inside the packed param value, like every BzRequest
        // parameter.
        BzRequest request = new BzRequest("pay.createOrder");
        request.setParam("channel", channel);
        request.setParam("productId", productId);
        request.get(callback);
    }

    /**
     * 完成支付订单
     */
    public static void finishPayOrder(String channel, String productId, String secret, String payHistoryId, String channelOrderId, BaseRequest.ResponseCallback callback) {
        // The five values all travel in the Base64 param value of one GET.
        BzRequest request = new BzRequest("pay.finishOrder");
        request.setParam("channel", channel);
        request.setParam("productId", productId);
        request.setParam("secret", secret);
        request.setParam("payHistoryId", payHistoryId);
        request.setParam("channelOrderId", channelOrderId);
        request.get(callback);
    }

    /**
     * 获取收藏列表
     */
    public static void getFavorites(BaseRequest.ResponseCallback callback) {
        String url = "/api/favorite";
        ApiRequest request = new ApiRequest(url);
        request.get(callback);
    }

    /**
     * 取消收藏歌曲
     */
    public static void removeFavoriteSong(long postId, BaseRequest.ResponseCallback callback) {
        String url = "/api/favorite/song/" + postId;
        ApiRequest request = new ApiRequest(url);
        // Removing and adding a favourite song use the same path; DELETE removes and POST adds.
        request.delete(callback);
    }


    /**
     * 收藏歌曲
     */
    public static void addFavoriteSong(long postId, BaseRequest.ResponseCallback callback) {
        String url = "/api/favorite/song/" + postId;
        ApiRequest request = new ApiRequest(url);
        request.post(callback);
    }

    /**
     * 取消收藏MV
     */
    public static void removeFavoriteMv(long postId, BaseRequest.ResponseCallback callback) {
        // Same pattern as songs, under the mv path segment.
        String url = "/api/favorite/mv/" + postId;
        ApiRequest request = new ApiRequest(url);
        request.delete(callback);
    }

    /**
     * 查看喊话设置
     */
    public static void getSayHelloConfig(BaseRequest.ResponseCallback callback) {
        BzRequest request = new BzRequest("user.sayHelloConfig");
        request.get(callback);
    }

    public static void reportSayHello(String sayHelloId, String flag, BaseRequest.ResponseCallback callback) {
        BzRequest request = new BzRequest("user.reportSayHello");
        request.setParam("type", sayHelloId);
        request.setParam("id", flag);
        request.get(callback);
    }

    public static void getFind(BaseRequest.ResponseCallback callback) {
        BzRequest request = new BzRequest("index.find");
        request.get(callback);
    }

    /**
     * 收藏MV
     */
    public static void addFavoriteMv(long postId, BaseRequest.ResponseCallback callback) {
        String url = "/api/favorite/mv/" + postId;
        ApiRequest request = new ApiRequest(url);
        // POST to the same path that removeFavoriteMv sends a DELETE to.
        request.post(callback);
    }

    /**
     * 检查渠道购买状态
     */
    public static void checkChannelPurchase(BaseRequest.ResponseCallback callback) {
        String url = "/api/purchase/channel/check";
        ApiRequest request = new ApiRequest(url);
        // A GET on the check path, while confirmChannelPurchase POSTs to the confirm path.
        request.get(callback);
    }

    /**
     * 删除黑名单
     */
    public static void deleteKtvBlacklist(long ktvId, long peerID, BaseRequest.ResponseCallback callback) {
        // deleteKtvBlacklist and removeKtvBlacklistMember build the same path, for example ktv 4
        // and peer 11 give "/api/ktv/4/blacklist/11", and differ only in the method, DELETE here
        // and PUT below.
        String url = String.format("/api/ktv/%d/blacklist/%d", ktvId, peerID);
        ApiRequest request = new ApiRequest(url);
        request.delete(callback);
    }

    /**
     * 移除黑名单
     */
    public static void removeKtvBlacklistMember(long ktvId, long peerID, BaseRequest.ResponseCallback callback) {
        String url = String.format("/api/ktv/%d/blacklist/%d", ktvId, peerID);
        ApiRequest request = new ApiRequest(url);
        request.put(callback);
    }

    /**
     * Sits between BaseRequest and the caller's callback. It catches and prints exceptions thrown
     * by the caller's handlers, and it catches one error code that ends the session. Every
     * ApiRequest send path wraps the callback in it.
     */
    private static class CallbackWrapper implements BaseRequest.ResponseCallback {
        private BaseRequest.ResponseCallback callback;

        public CallbackWrapper(BaseRequest.ResponseCallback callback) {
            this.callback = callback;
        }

        /**
         * An exception thrown by the caller's success handler, including the one a null callback
         * causes, is printed here and goes no further.
         */
        @Override
        public void onSuccess(String s) {
            try {
                callback.onSuccess(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * For the error code -200002 the caller's callback is never run: the session is cleared
         * and the login screen opens instead. Every other error goes to the callback, and any
         * exception it throws is printed.
         */
        @Override
        public void onError(int errno, String s) {
            // 此错误码时登出并跳转登录页
            if (errno == -200002) {
                UserManager.getInstance().logout();
                LoginActivity.start();
            } else {
                try {
                    callback.onError(errno, s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds the shared headers to every request and keeps the path and query in a Uri.Builder until
     * send time. It also offers chainable add methods that forward to BaseRequest. Calls made
     * through a BaseRequest reference reach the overrides below, which end at the same base
     * methods.
     */
    public static class ApiRequest extends BaseRequest {
        /**
         * Set only by the path constructor. Any object made with the no-argument constructor
         * leaves it null, so addQuery, get, post, put and delete need the path constructor.
         */
        Uri.Builder uriBuilder;

        public ApiRequest() {
            String sessionID = getToken();

            // The Cookie header is added only when a session exists, so requests sent before login
            // carry no cookie.
            if (!TextUtils.isEmpty(sessionID)) {
                addHeader("Cookie", "sessionid=" + sessionID);
            }

            // The device id and User-Agent are added every time, whether or not the user is logged
            // in.
            addHeader("x-device-id", DeviceUtil.getDeviceId());
            addHeader("User-Agent", userAgent);

            // Accept-Language is added only when DeviceUtil returns a non-empty locale.
            String locale = DeviceUtil.getLocale();
            if (!TextUtils.isEmpty(locale)) {
                addHeader("Accept-Language", locale);
            }
        }

        public ApiRequest(String url) {
            this();
            // The path is added to baseUrl as text, so it must start with "/"; for example
            // "/api/posts" gives baseUrl + "/api/posts".
            uriBuilder = Uri.parse(baseUrl + url).buildUpon();
        }

        /**
         * A chainable form of BaseRequest.putField that returns this ApiRequest, so calls can be
         * chained.
         */
        public ApiRequest addField(String name, Object value) {
            super.putField(name, value);
            return this;
        }

        /**
         * Calls super directly; calling putTypedFile instead would go through the override and
         * come back here, with the same result.
         */
        public ApiRequest addFilePart(String partName, File file, String contentType) {
            super.putTypedFile(partName, file, contentType);
            return this;
        }

        public ApiRequest addFileField(String fieldName, File file) {
            super.putFile(fieldName, file);
            return this;
        }

        /**
         * Ends at BaseRequest.putParam. The putParam override below sends its calls back here, and
         * the super call stops the loop.
         */
        public ApiRequest addFormField(String fieldName, Object value) {
            super.putParam(fieldName, value);
            return this;
        }

        public ApiRequest addFileList(String partName, List<File> fileList) {
            super.putFiles(partName, fileList);
            return this;
        }

        /**
         * Adds to the path's query with the value's text form, for example 5 gives "5" and null
         * gives "null"; the builder escapes the value itself.
         */
        public ApiRequest addQuery(String name, Object value) {
            uriBuilder.appendQueryParameter(name, String.valueOf(value));
            return this;
        }

        /**
         * The one place that reaches BaseRequest.setBody; setBody on this class leads here.
         */
        public ApiRequest applyBody(RequestBody body) {
            super.setBody(body);
            return this;
        }

        /**
         * Sends setBody back through applyBody, so a request held as a BaseRequest and the
         * chainable applyBody both end at the same super call.
         */
        @Override
        public BaseRequest setBody(RequestBody body) {
            applyBody(body);
            return this;
        }

        /**
         * Goes to addFilePart, which calls super directly, so the override does not loop.
         */
        @Override
        public BaseRequest putTypedFile(String partName, File file, String contentType) {
            addFilePart(partName, file, contentType);
            return this;
        }

        /**
         * Lets code that holds a plain BaseRequest, like updateProfile and followUser, go through
         * addFormField as well.
         */
        @Override
        public BaseRequest putParam(String fieldName, Object value) {
            addFormField(fieldName, value);
            return this;
        }

        /**
         * The GET URL is the builder's current text, so all addQuery calls must come before this
         * one.
         */
        public void get(BaseRequest.ResponseCallback callback) {
            getStringAsync(uriBuilder.toString(), new CallbackWrapper(callback));
        }

        public void delete(BaseRequest.ResponseCallback callback) {
            sendWith(RequestType.delete, callback);
        }

        public void put(BaseRequest.ResponseCallback callback) {
            sendWith(RequestType.put, callback);
        }

        public void post(BaseRequest.ResponseCallback callback) {
            sendWith(RequestType.post, callback);
        }

        /**
         * Builds the URL from the builder only now, so query parameters added before the send are
         * included. Then it sets the method and sends with the callback wrapped.
         */
        private void sendWith(BaseRequest.RequestType type, BaseRequest.ResponseCallback callback) {
            setUrl(uriBuilder.toString());
            setRequestType(type);
            sendAsync(new CallbackWrapper(callback));
        }
    }

    /**
     * Sends every command to baseUrl + "/bzapi/". cmd, token and all other parameters collect as
     * plain query pairs, and get then replaces them with a single Base64 value. Both addQuery and
     * setParam add to the same builder.
     */
    private static class BzRequest extends ApiRequest {
        public BzRequest(String command) {
            // The path constructor also adds the session and device headers, so a BzRequest
            // carries them as well as the token parameter.
            super("/bzapi/");
            setParam("cmd", command);
            // The token is read again from UserManager. With no session, String.valueOf makes the
            // value the text "null".
            setParam("token", getToken());
        }

        /**
         * Calls ApiRequest.addQuery through super, which appends to the builder. This is why the
         * addQuery override below, which comes here, does not call itself.
         */
        public BzRequest setParam(String name, Object value) {
            super.addQuery(name, value);
            return this;
        }

        /**
         * Any addQuery call on a BzRequest is sent to setParam, so every parameter ends up in the
         * packed query whichever name the caller used.
         */
        @Override
        public ApiRequest addQuery(String name, Object value) {
            setParam(name, value);
            return this;
        }

        @Override
        public void get(BaseRequest.ResponseCallback callback) {
            // Reads the decoded query string built so far, in the order the parameters were added,
            // for example "cmd=song.getVote&token=abc&songId=5".
            String json = uriBuilder.build().getQuery();
            // NO_WRAP keeps the Base64 text on one line, so it fits into a single query value.
            String param = Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);

            // 整个查询串经Base64编码后作为唯一的param参数发送
            uriBuilder.clearQuery();

            // After clearQuery the builder holds only param, so get changes the request in place
            // and should be called once per BzRequest.
            uriBuilder.appendQueryParameter("param", param);
            String url = uriBuilder.build().toString();
            // The URL is built from the rewritten builder; the callback is wrapped in
            // CallbackWrapper like those of the other ApiRequest send methods.
            requestStringAsync(url, new CallbackWrapper(callback));
        }
    }
}
