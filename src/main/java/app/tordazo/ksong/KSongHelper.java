/*
 * Static helpers for the karaoke room feature. Most methods build channel commands as JSON strings
 * shaped {"type": ..., "data": {...}}. Others map role codes and levels to labels, colors and
 * drawables, keep beauty and tuning settings as JSON in preferences, store finished recordings in
 * the local database, and show confirmation dialogs that call KSongProxy or ApiClient. Gift
 * sending chains ApiClient.sendGift with balance updates, broadcasts and an in-room gift notice,
 * and can walk several recipients one after another. The theme list is filled once when the class
 * loads, so AppContext must already hold a context by then.
 */
package app.tordazo.ksong;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.dao.TordazoDataBase;
import app.tordazo.ksong.bean.AudioConfig;
import app.tordazo.ksong.bean.BeautyConfig;
import app.tordazo.ksong.bean.ChannelInfo;
import app.tordazo.ksong.bean.GiftItem;
import app.tordazo.ksong.bean.GiftMessage;
import app.tordazo.ksong.bean.GiftTransaction;
import app.tordazo.ksong.display.KSongManager;
import app.tordazo.ksong.service.KSongProxy;
import app.tordazo.model.BaseUserInfo;
import app.tordazo.model.SongInfo;
import app.tordazo.model.SongRecord;
import app.tordazo.user.UserManager;

import tordazo.app.base.AppContext;
import lib.base.core.span.StrokeSpan;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.PrefsUtil;
import tordazo.app.base.util.ResourceUtil;
import tordazo.app.base.util.ToastUtil;

import app.tordazo.util.BroadcastUtils;
import app.tordazo.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KSongHelper {
    /**
     * Theme names in the order of the ksong_theme string array, so a theme number is a position in
     * this list (see getThemeName). It is public and mutable, and it is filled only by the static
     * block below.
     */
    public static final List<String> themes = new ArrayList();
    static {
        String[] roomTypes = AppContext.getContext().getResources().getStringArray(R.array.ksong_theme);
        themes.addAll(Arrays.asList(roomTypes));
    }
    /**
     * Names longer than six characters keep their first five and get "..." appended. For example,
     * "Karaoke Night" (13 chars) becomes "Karao...", while a 6-char name is returned unchanged.
     * Null or empty input gives "".
     */
    public static String abbreviateName(String name) {
        if (!TextUtils.isEmpty(name)) {
            return name.length() > 6 ? name.substring(0, 5) + "..." : name;
        } else {
            return "";
        }
    }

    /**
     * Each build* method follows the same pattern: a "type" string plus an optional "data" object,
     * serialized with toString. If JSONException is thrown, it prints the stack trace and returns
     * "". Callers therefore get an empty string rather than an exception when building fails.
     */
    public static String buildAnimateMessage(String content) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", "user.sendmsg.animate");
            JSONObject data = new JSONObject();
            data.put("content", content);
            json.put("data", data);
            return json.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return "";
    }

    /**
     * Produces {"type":"micqueue.forcejoin","data":{"user_id":<userId>,"index":<index>}}, naming a
     * user and a mic slot index.
     */
    public static String buildForceJoinMessage(long userId, int index) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", "micqueue.forcejoin");
            JSONObject data = new JSONObject();
            data.put("user_id", userId);
            data.put("index", index);
            json.put("data", data);
            return json.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return "";
    }

    public static String buildForceLeaveMessage(long userId) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", "micqueue.forceleave");
            JSONObject data = new JSONObject();
            data.put("user_id", userId);
            json.put("data", data);
            return json.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return "";
    }

    public static String buildFollowUserMessage(String userId) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", "notification.follow_user");
            JSONObject data = new JSONObject();
            data.put("to", userId);
            json.put("data", data);
            return json.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return "";
    }

    public static String buildKickOffMessage(long userId) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", "user.kickoff");
            JSONObject data = new JSONObject();
            data.put("user_id", userId);
            json.put("data", data);
            return json.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return "";
    }

    /**
     * When songInfo is null, only "index" goes into data. Otherwise the song id, name, duration
     * and lyric are added under the keys written here, including the mixed-case "music_Id".
     */
    public static String buildMicJoinMessage(int index, SongInfo songInfo) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", "micqueue.join");
            JSONObject data = new JSONObject();
            data.put("index", index);
            if (null != songInfo) {
                data.put("music_Id", songInfo.songId);
                data.put("music_name", songInfo.name);
                data.put("music_duration", songInfo.duration);
                data.put("lyric_url", songInfo.lyric);
            }
            json.put("data", data);
            return json.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return "";
    }

    public static String buildMicJoinConfirmMessage(boolean includeVideo) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", "micqueue.join.confirm");
            JSONObject data = new JSONObject();
            data.put("enable_video", includeVideo);
            json.put("data", data);
            return json.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return "";
    }

    /**
     * Carries no data object at all, only the type. showMicDownDialog passes this string to
     * KSongProxy.joinRoom.
     */
    public static String buildMicLeaveMessage() {
        try {
            JSONObject json = new JSONObject();
            json.put("type", "micqueue.leave");
            return json.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return "";
    }

    /**
     * A null index means the whole queue. Then "index" is left out and "all" is true. For example,
     * index 2 with lock true gives data {"index":2,"all":false,"locked":true}, and a null index
     * with lock false gives {"all":false? no: {"all":true,"locked":false}.
     */
    public static String buildMicLockMessage(Integer index, boolean lock) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", "micqueue.lock");
            JSONObject data = new JSONObject();
            if (null != index) {
                data.put("index", index);
            }
            data.put("all", index == null);
            data.put("locked", lock);
            json.put("data", data);
            return json.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return "";
    }

    public static String buildMicMoveMessage(String direction, long userId) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", "micqueue.move");
            JSONObject data = new JSONObject();
            data.put("direction", direction);
            data.put("user_id", userId);
            json.put("data", data);
            return json.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return "";
    }

    public static String buildMicProgressMessage(int duration, int progress) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", "micqueue.progress");
            JSONObject data = new JSONObject();
            data.put("duration", duration);
            data.put("progress", progress);
            json.put("data", data);
            return json.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return "";
    }

    public static String buildMuteMessage(boolean mute) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", "user.mute");
            JSONObject data = new JSONObject();
            data.put("muted", mute);
            json.put("data", data);
            return json.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return "";
    }

    public static String buildPingMessage() {
        try {
            JSONObject json = new JSONObject();
            json.put("type", "channel.ping");
            JSONObject data = new JSONObject();
            // The timestamp is whole seconds, from integer division of milliseconds. For example,
            // 12345678 ms becomes 12345.
            data.put("t",System.currentTimeMillis()/1000);
            json.put("data", data);
            return json.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return "";
    }

    /**
     * A null "to" leaves the key out of data, so only the content is sent. A non-null value is
     * added as a number.
     */
    public static String buildTextMessage(String content, Long to) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", "user.sendmsg.text");
            JSONObject data = new JSONObject();
            data.put("content", content);
            if (to != null) {
                data.put("to", to);
            }
            json.put("data", data);
            return json.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return "";
    }

    public static String buildTextForbiddenMessage(long userId) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", "user.text.forbidden");
            JSONObject data = new JSONObject();
            data.put("user_id", userId);
            json.put("data", data);
            return json.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return "";
    }

    public static String buildTokenRefreshMessage() {
        try {
            JSONObject json = new JSONObject();
            json.put("type", "token.refresh");
            return json.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        
        return "";
    }

    public static String buildVideoStatusMessage(boolean enabled) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", "video.status");
            JSONObject data = new JSONObject();
            data.put("enable", enabled);
            json.put("data", data);
            return json.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        
        return "";
    }
    
    /**
     * Reads the JSON stored by saveBeautyOptions. If nothing is stored, or parsing yields null, it
     * falls back to a fresh BeautyConfig, so callers never receive null.
     */
    public static BeautyConfig getBeautyOptions() {
        String options =PrefsUtil.getString("beauty_options");
        BeautyConfig config = null;
        if (!TextUtils.isEmpty(options)) {
            config = JSONUtil.fromJson(options, BeautyConfig.class);
        }

        if (null == config) {
            config = new BeautyConfig();
        }

        return config;
    }

    /**
     * Mirrors getBeautyOptions for the "tuning_setting" key written by saveTuningSetting. It
     * always returns a non-null AudioConfig.
     */
    public static AudioConfig getTuningSetting() {
        String setting = PrefsUtil.getString("tuning_setting");
        AudioConfig config = null;
        if (!TextUtils.isEmpty(setting)) {
            config = JSONUtil.fromJson(setting, AudioConfig.class);
        }

        if (null == config) {
            config = new AudioConfig();
        }

        return config;
    }

    /**
     * Resolves a drawable by name at run time. Levels below 1 are raised to 1, so level 0 or -3
     * both map to "charm_lv_1" and level 7 maps to "charm_lv_7".
     */
    public static int getCharmLevelRes(int level) {
        if (level < 1) {
            level = 1;
        }

        String drawableName = String.format("charm_lv_%s", level);
        return ResourceUtil.getDrawableId(drawableName);
    }

    /**
     * Unlike the level helpers, the value is not clamped. Whatever is passed goes straight into
     * the name "ksong_dice_<value>".
     */
    public static int getDiceRes(int value) {
        String drawableName = String.format("ksong_dice_%s", value);
        return ResourceUtil.getDrawableId(drawableName);
    }

    /**
     * Only 1 selects the male icon. Every other value, including 0, gets the female icon.
     */
    public static int getGenderIcon(int gender) {
        if (gender == 1) {
            return R.drawable.public_icon_gender_male;
        } else {
            return R.drawable.public_icon_gender_female;
        }
    }
    
    public static int getMoraRes(int value) {
        String drawableName = String.format("ksong_mora_%s", value);
        return ResourceUtil.getDrawableId(drawableName);
    }

    /**
     * Same clamping as getCharmLevelRes: values below 1 become 1, so the first drawable used is
     * "room_lv_1".
     */
    public static int getRoomLevelRes(int level) {
        if (level < 1) {
            level = 1;
        }

        String drawableName = String.format("room_lv_%s", level);
        return ResourceUtil.getDrawableId(drawableName);
    }

    /**
     * Role codes are 100 member, 200 manager and 255 owner. Any other code, including 0, yields an
     * empty label.
     */
    public static String getRoleName(int role) {
        Integer resId = null;
        switch (role) {
            case 100://成员
                resId = R.string.ksong_role_member;
                break;
            case 200://管理员
                resId = R.string.ksong_role_manager;
                break;
            case 255://房主
                resId = R.string.ksong_role_homeowner;
                break;
        }

        return (null != resId) ? AppContext.getContext().getString(resId) : "";
    }

    /**
     * Returns null for any role outside 100, 200 and 255, so callers must check for null before
     * unboxing.
     */
    public static Integer getRoleColor(int role) {
        Integer color = null;
        Resources resources = AppContext.getContext().getResources();
        switch (role) {
            case 100://成员
                color = resources.getColor(R.color.ksong_right_menu_role_member);
                break;
            case 200://管理员
                color = resources.getColor(R.color.ksong_right_menu_role_manager);
                break;
            case 255://房主
                color = resources.getColor(R.color.ksong_right_menu_role_owner);
                break;
        }

        return color;
    }

    /**
     * Levels are shifted down by one to match the drawable names, with a floor of zero. Level 1
     * maps to "wealth_lv_0" and level 5 to "wealth_lv_4", and level 0 or below also gives
     * "wealth_lv_0".
     */
    public static int getWealthLevelRes(int level) {
        level = level - 1;
        if (level < 0) {
            level = 0;
        }

        String drawableName = String.format("wealth_lv_%s", level);
        return ResourceUtil.getDrawableId(drawableName);
    }

    /**
     * Roles are checked as a ladder: owner (255) passes this check and the member check, and
     * manager (200) passes both as well. A code such as 150 matches none of these checks and also
     * fails isNone.
     */
    public static boolean isManagerOrHigher(int role) {
        return (role == 200) || isOwner(role);//房主或管理员
    }

    public static boolean isMemberOrHigher(int role) {
        return (role == 100) || isManagerOrHigher(role);//房主、管理员或成员
    }


    public static boolean isNone(int role) {
        return role == 0;
    }

    public static boolean isOwner(int role) {
        return role == 255;//房主
    }

    /**
     * This is a case-sensitive suffix test, so "a.SVGA" is not matched. A null name throws
     * NullPointerException.
     */
    public static boolean isSvgaFile(String fileName) {
        return fileName.endsWith(".svga");
    }

    public static boolean isZipFile(String fileName) {
        return fileName.endsWith(".zip");
    }

    public static void saveBeautyOptions(BeautyConfig options) {
        PrefsUtil.putString("beauty_options", JSONUtil.toJson(options));
    }

    /**
     * Silently skips a missing path, a missing or empty file, a logged-out user (uid 0), or a
     * failed move into the path from FileUtils.productPath. Only when all steps pass does it
     * insert a SongRecord, with the bitrate stored as category.
     */
    public static void saveLocalRecording(String songName, int songDuration, String path, int bitrate) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        File file = new File(path);
        if (!file.exists()) {
            return;
        }

        try {
            // From here on, the finally block deletes the original path on every exit. A recording
            // that is empty, made while logged out, or could not be moved is therefore discarded.
            // After a successful rename, that path no longer holds the file.
            if (0 == file.length()) {
                return;
            }

            long uid = UserManager.getInstance().getUid(); 
            if (0 == uid) {
                return;
            }

            String saved = FileUtils.productPath();
            File info = new File(saved);
            if(!file.renameTo(info)) {
                return;
            }

            SongRecord record = new SongRecord();
            record.songName = songName;
            record.category = bitrate;
            record.localPath = saved;
            record.duration = songDuration;
            record.userId = uid;
            // Creation and update times share one timestamp, so a new record starts out
            // unmodified.
            record.createTime = record.updateTime = System.currentTimeMillis();
            TordazoDataBase.getInstance().userInfoDao().insert(record);
        } finally {
            file.delete();
        }
    }

    public static void saveTuningSetting(AudioConfig setting) {
        PrefsUtil.putString("tuning_setting", JSONUtil.toJson(setting));
    }

    /**
     * On success, the reply is parsed as a GiftTransaction. The user's balances and the song
     * status are updated and the result is broadcast before the caller's callback runs. After
     * that, the lucky gift broadcast and the in-room gift notice follow. On error, a toast is
     * shown and the error is passed on.
     */
    public static void sendKSongRequest(BaseUserInfo toUser, GiftItem gift, int quantity, Long songMng, Long regionMng, final BaseRequest.ResponseCallback callback) {
        ApiClient.sendGift(toUser.userId,gift.id,quantity,songMng,regionMng, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                GiftTransaction result = JSONUtil.fromJson(data, GiftTransaction.class);
                UserManager.getInstance().setCoinAndPoint(result.pointRemain, result.coinRemain);
                KSongManager.getInstance().updateSongStatus(result.giftId, result.giftRemain);
                BroadcastUtils.sendStringBroadcast("app.tordazo.KSONG_SEND_RESULT", JSONUtil.toJson(result));
                if (null != callback) {
                    callback.onSuccess(data);
                }

                if (!TextUtils.isEmpty(result.luckyGift)) {
                    BroadcastUtils.sendStringBroadcast("app.tordazo.KSONG_LUCKY_GIFT",  result.luckyGift);
                }

                // The local gift notice is raised only when songMng equals the room KSongProxy
                // currently reports, and only if the sender's base info is available. A null
                // songMng skips it.
                if (null != songMng && songMng.equals(KSongProxy.getInstance().getRoomId())) {
                    BaseUserInfo info = UserManager.getInstance().getUserBase();
                    if (null == info) {
                        return;
                    }

                    GiftMessage message = new GiftMessage();
                    message.fromUser = info;
                    message.toUser = toUser;
                    message.gift = gift;
                    message.giftQty = quantity;
                    KSongProxy.getInstance().onGiftSent(message);
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                ToastUtil.showToast(error);
                if (null != callback) {
                    callback.onError(errorCode, error);
                }
            }
        });
    }

    /**
     * Sends the gift to each recipient in turn, removing the head of the list before each request.
     * The list must be mutable and is emptied as it goes. For example, [A, B, C] sends to A, and
     * only that request's onSuccess moves on to B with [B, C] left. An error does not advance the
     * queue.
     */
    public static void sendKSongRequestQueue(List<BaseUserInfo> toUsers, GiftItem gift, int quantity, Long songMng, Long regionMng) {
        if (toUsers.isEmpty()) {
            return;
        }

        BaseUserInfo toUser = toUsers.remove(0);
        sendKSongRequest(toUser, gift, quantity, songMng, regionMng, new BaseRequest.StringCallback() {
            @Override
            public void onSuccess(String data) {
                sendKSongRequestQueue(toUsers, gift, quantity, songMng, regionMng);
            }
        });
    }

    /**
     * The whole " X <count>" text gets one stroke span, with color and width from resources. For
     * example, count 3 renders " X 3" outlined.
     */
    public static void setGiftCountText(TextView target, int count) {
        String giftCountText = " X " + count;
        Resources resources = AppContext.getContext().getResources();
        StrokeSpan stroke = new StrokeSpan(resources.getColor(R.color.ksong_gift_bar_number_stroke), resources.getDimensionPixelOffset(R.dimen.ksong_gift_bar_number_stroke));
        SpannableString text = new SpannableString(giftCountText);
        text.setSpan(stroke, 0, giftCountText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        target.setText(text);
    }

    public static void showJoinFamily(Context context, long familyId) {
        showJoinFamilyConfirm(context, familyId);
    }

    /**
     * Cancel does nothing beyond the dialog's normal dismissal. Confirm sends the membership
     * application, then toasts either the "already applied" string or the server error.
     */
    private static void showJoinFamilyConfirm(Context context, final long familyId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.ksong_join_family_confirm);
        builder.setPositiveButton(R.string.public_confirm, (dialog, which) -> ApiClient.applyKtvMember(familyId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                ToastUtil.showToast(R.string.ksong_already_apply_family);
            }
            @Override
            public void onError(int errorCode, String error) {
                ToastUtil.showToast(error);
            }
        }));

        builder.setNegativeButton(R.string.public_cancel, (dialog, which) -> {

        });

        builder.create().show();
    }

    /**
     * Passes no callback, so confirming only sends the leave command.
     */
    public static void showMicDown(Context context, int messageResId) {
        showMicDownDialog(context, messageResId, null);
    }

    /**
     * Confirming sends the micqueue.leave command through KSongProxy.joinRoom. confirmCallback
     * runs only when that call returns true and the callback is non-null.
     */
    public static void showMicDownDialog(Context context, int messageResId, final Runnable confirmCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, 5);
        builder.setMessage(messageResId);
        builder.setPositiveButton(R.string.ksong_bottom_mic_down, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean success = KSongProxy.getInstance().joinRoom(KSongHelper.buildMicLeaveMessage(), true);
                if (success && null != confirmCallback) {
                    confirmCallback.run();
                }
            }
        });

        builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.create().show();
    }

    /**
     * Confirming calls setMicAndEar(false, true) on the proxy. A false return shows the generic
     * failure toast. Otherwise the optional callback runs.
     */
    public static void showOpenMicDialog(Context context, final Runnable confirmCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, 5);
        builder.setMessage(R.string.ksong_open_mic_prompt);
        builder.setPositiveButton(R.string.ksong_open_mic, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean success = KSongProxy.getInstance().setMicAndEar(false, true);
                if (!success) {
                    ToastUtil.showToast(R.string.public_operate_fail);
                } else if (null != confirmCallback) {
                    confirmCallback.run();
                }

            }
        });

        builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.create().show();
    }

    /**
     * Out-of-range numbers are clamped to the ends of the list rather than rejected. With four
     * themes, -2 gives the first name and 7 gives the fourth.
     */
    public static String getThemeName(int theme) {
        if (theme < 0) {
            theme = 0;
        } else if (theme >= themes.size()) {
            theme = themes.size() - 1;
        }

        return themes.get(theme);
    }

    /**
     * Writes onlineCount into the caller's ChannelInfo before serializing it, so the passed object
     * is changed too. Any exception is swallowed, in which case no broadcast is sent.
     */
    public static void broadcastRoomUpdate(ChannelInfo channelInfo, int onlineCount) {
        try {
            channelInfo.onlineUsers = onlineCount;
            Bundle args = new Bundle();
            args.putString("msg_key_data", JSONUtil.toJson(channelInfo));
            BroadcastUtils.sendBundleBroadcast("app.tordazo.KSONG_ROOM_UPDATE", args);
        } catch (Exception ex) {
        }
    }
}
