package app.tordazo.common.notice;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.tordazo.api.ApiClient;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;

import java.util.List;

/**
 * One line that scrolls the titles of the newest public notices across, as a marquee.
 */
public class PubNoticeLayout extends FrameLayout {

    private final TextView textView;

    public PubNoticeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setMarqueeRepeatLimit(-1);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Fetches the newest notices (a list of {"title"}) and scrolls their titles. A failed request
     * keeps what is shown.
     */
    public void start() {
        ApiClient.getNewNotice(new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                List<Notice> notices = JSONUtil.fromJsonList(response, new TypeToken<List<Notice>>() {
                });
                StringBuilder text = new StringBuilder();
                for (Notice notice : notices) {
                    if (TextUtils.isEmpty(notice.title)) {
                        continue;
                    }
                    if (text.length() > 0) {
                        text.append("    ");
                    }
                    text.append(notice.title);
                }
                textView.setText(text);
                // A marquee only runs while its view is selected.
                textView.setSelected(true);
            }

            @Override
            public void onError(int errorCode, String error) {
            }
        });
    }

    /**
     * One notice of the reply.
     */
    public static class Notice {
        @Expose
        @SerializedName("title")
        public String title;
    }
}
