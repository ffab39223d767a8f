/*
 * Base for chat message rows: it sets up the shared timestamp view and a content frame, fills the
 * frame with the layout a subclass names, and on bind styles the timestamp and decides whether to
 * show it. Subclasses supply getLayoutId and findViews. Both run from this constructor, before the
 * subclass constructor body.
 */
package app.tordazo.im.chat.layout.message.card;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.tordazo.R;
import app.tordazo.im.message.MessageInfo;

import tordazo.app.base.util.TimeUtil;

import java.util.Date;

public abstract class BaseMessageHolder extends BaseHolder {
    public TextView timeView;
    public FrameLayout contentFrame;

    public BaseMessageHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        timeView = itemView.findViewById(R.id.chat_time_tv);
        contentFrame = itemView.findViewById(R.id.msg_content_fl);
        initContent();
    }

    /**
     * A layout id of 0 skips inflation and also skips findViews.
     */
    private void initContent() {
        if (getLayoutId() == 0) {
            return;
        }
        inflateContent(getLayoutId());
    }

    private void inflateContent(int layoutId) {
        // A frame that already holds children keeps them and gets no new layout, but findViews
        // still runs.
        if (contentFrame.getChildCount() == 0) {
            View.inflate(itemView.getContext(), layoutId, contentFrame);
        }
        findViews();
    }


    @Override
    public void bind(MessageInfo messageInfo, int position) {
        if (style.getBackground() != null) {
            timeView.setBackground(style.getBackground());
        }
        if (style.getTextColor() != 0) {
            timeView.setTextColor(style.getTextColor());
        }
        if (style.getTextSize() != 0) {
            timeView.setTextSize(style.getTextSize());
        }
        // Times are in seconds. With the previous message at 1000 and this one at 1200, the gap is
        // 200, under 300, so the time is hidden. Positions 0 and 1 always show it.
        if (position > 1) {
            MessageInfo before = adapter.getItem(position-1);
            if (before == null)
                return;
            // Show the time only when at least five minutes passed since the previous message
            if (messageInfo.getTime() - before.getTime() < 5 * 60) {
                timeView.setVisibility(View.GONE);
            } else {
                timeView.setVisibility(View.VISIBLE);
                timeView.setText(TimeUtil.formatSmart(new Date(1000L * messageInfo.getTime())));
            }
        } else {
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(TimeUtil.formatSmart(new Date(1000L * messageInfo.getTime())));
        }
    }

    public abstract void findViews();

    public abstract int getLayoutId();
}
