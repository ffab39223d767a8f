/*
 * Sets a fixed look on a chat screen's message list in one pass. It applies a light grey
 * background, round default avatars, font sizes and colours, and bubble drawables for the time
 * stamp and for left and right messages. Every setter is called on the MessageLayout taken from
 * the given ChatLayout, so calling apply again just reapplies the same values.
 */
package app.tordazo.im.chatstyle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import app.tordazo.R;
import app.tordazo.im.chat.ChatLayout;
import app.tordazo.im.chat.layout.message.MessageLayout;

import tordazo.app.base.AppContext;

public class ChatStyleApplier {

    public static void apply(Context context, ChatLayout mChatLayout) {

        MessageLayout messageLayout = mChatLayout.getMessageLayout();
        messageLayout.setBackground(new ColorDrawable(0xFFF1F1F1));
        messageLayout.setAvatar(R.drawable.default_user_icon);
        messageLayout.setAvatarSize(new int[]{42, 42});
        // The radius is half of the 42 by 42 avatar size, which makes each avatar a circle.
        messageLayout.setAvatarRadius(21);
        messageLayout.setChatContextFontSize(17);
        messageLayout.setLeftChatContentFontColor(0xFF000000);
        messageLayout.setRightChatContentFontColor(0xFF000000);
        // The drawables are loaded through AppContext.getContext() rather than the context
        // argument.
        messageLayout.setChatTimeBubble(androidx.core.content.ContextCompat.getDrawable(AppContext.getContext(), R.drawable.translate_drawable));
        messageLayout.setChatTimeFontSize(8);
        messageLayout.setChatTimeFontColor(Color.parseColor("#AEAEAE"));
        messageLayout.setRightBubble(androidx.core.content.ContextCompat.getDrawable(AppContext.getContext(),R.drawable.im_chat_message_green_bubble));
        messageLayout.setLeftBubble(androidx.core.content.ContextCompat.getDrawable(AppContext.getContext(), R.drawable.im_chat_message_white_bubble));
    }
}
