package app.tordazo.ksong.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

import app.tordazo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示频道内消息的View，支持消息的排队和滚动动画
 */
public class KSongChannelMsg extends AppCompatTextView {

    private int screenWidth;
    private int messageHeight;

    private List<String> pendingMessages = new ArrayList<>();

    public KSongChannelMsg(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 展示下一个消息通知
     */
    private void showNextMessage() {
        // When the queue is drained, the view stays GONE so the next addMessage scrolls at once.
        if (pendingMessages.isEmpty()) {
            return;
        }
        scrollMessage(pendingMessages.remove(0));
    }

    public void addMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        //已经有消息在显示，添加到队列中稍后显示
        if (getVisibility() == VISIBLE) {
            pendingMessages.add(msg);
        } else {
            scrollMessage(msg);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is unspecified, so the text is measured on one line at its full length, even
        // if that is wider than the screen. The height is fixed.
        super.onMeasure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), getHeightMeasureSpec());
    }

    private void init() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        messageHeight = getResources().getDimensionPixelOffset(R.dimen.ksong_channel_msg_height);
    }

    private int getHeightMeasureSpec() {
        return MeasureSpec.makeMeasureSpec(messageHeight, MeasureSpec.EXACTLY);
    }

    /**
     * 滚动显示一条消息
     *
     * @param msg 消息内容
     */
    private void scrollMessage(String msg) {
        setText(msg);
        setVisibility(VISIBLE);
        // Measure now so that getMeasuredWidth below returns the new text's width.
        measure(0, getHeightMeasureSpec());
        //从屏幕右侧开始滚动
        setTranslationX(screenWidth);
        int width = getMeasuredWidth();
        // The duration is 10 ms per pixel travelled, from screenWidth to -width. For example, a
        // 1080 px screen and 400 px of text take 14.8 s.
        animate().setInterpolator(new LinearInterpolator()).setDuration((screenWidth + width) * 10).setListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
                showNextMessage();
            }
        }).translationX(-width).start();
    }
}
