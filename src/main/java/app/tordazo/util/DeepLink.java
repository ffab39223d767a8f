package app.tordazo.util;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import app.tordazo.common.webview.WebViewActivity;
import app.tordazo.im.chat.ChatActivity;
import app.tordazo.im.dialog.UserPickerDialog;
import app.tordazo.ksong.KSongActivity;
import app.tordazo.mv.MVDetailActivity;
import app.tordazo.opus.detail.OpusDetailActivity;

import java.util.Objects;

public class DeepLink {

    private String uri;
    private String type;
    /**
     * Stays 0 when the id parameter is missing or empty.
     */
    private long targetId;
    private String title = "";
    private String image = "";
    private String link = "";
    private boolean valid = false;

    private DeepLink(String uri) {
        this.uri = uri;
        try {
            Uri parse = Uri.parse(uri);
            String scheme = parse.getScheme();
            if ("tordazo".equals(scheme)) {
                this.type = parse.getHost();
                // A non-numeric id makes parseLong throw, and the catch marks the link invalid.
                // The type read just before keeps its value.
                String id = parse.getQueryParameter("id");
                if (!TextUtils.isEmpty(id)) {
                    this.targetId = Long.parseLong(id);
                }
                // Uri returns null for a missing parameter, which replaces the empty-string
                // default.
                this.title = parse.getQueryParameter("title");
                this.image = parse.getQueryParameter("image");
                this.link = parse.getQueryParameter("link");
                this.valid = true;
            } else {
                this.valid = false;
            }
        } catch (Exception e) {
            this.valid = false;
        }
    }

    public static DeepLink parse(String uri) {
        return new DeepLink(uri);
    }

    public long getTargetId() {
        return targetId;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DeepLink deepLink = (DeepLink) o;
        return targetId == deepLink.targetId && valid == deepLink.valid && Objects
                .equals(uri, deepLink.uri)
                && Objects.equals(type, deepLink.type) && Objects.equals(title, deepLink.title)
                && Objects
                .equals(image, deepLink.image) && Objects.equals(link, deepLink.link);
    }

    /**
     * Looks only at the type, not isValid. Returns false for a null or unknown type, and true once
     * a screen or dialog has been started.
     */
    public boolean navigate(Activity activity) {
        if (getType() == null) {
            return false;
        }
        switch (getType()) {
            case "song":
                OpusDetailActivity.startWithOpusId(activity, getTargetId());
                break;
            case "banner":
            case "windows":
                WebViewActivity.open(activity, getTitle(), getLink());
                break;
            case "room":
            case "channel":
            case "ktv":
                KSongActivity.startRoom(activity, getTargetId());
                break;
            case "user":
                // A user link first shows a picker for the target user. The dialog's callback
                // opens a chat using the id and nickname of the userInfo it passes.
                UserPickerDialog pickerDialog = new UserPickerDialog(activity, userInfo -> {
                    ChatActivity.startChat(activity, false, String.valueOf(userInfo.user.userId),
                            userInfo.user.nickname);
                });
                pickerDialog.setUser(getTargetId());
                pickerDialog.setMoreVisible(false);
                pickerDialog.show();
                break;
            case "mv":
                MVDetailActivity.launchById(activity, getTargetId());
                break;
            default:
                return false;
        }
        return true;
    }

    public boolean isValid() {
        return valid;
    }

    @Override
    public int hashCode() {
        return Objects.hash(uri, type, targetId, title, image, link, valid);
    }
}
