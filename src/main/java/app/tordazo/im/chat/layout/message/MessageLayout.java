/*
 * The chat's scrolling message list and the style values its rows read. Styles are stored in
 * fields and returned by getters; the chat time style is one shared Style object that its setters
 * change in place. showMessageMenu builds a popup for one message and passes the chosen delete or
 * revoke to the ChatSession singleton, which updates the adapter's data and notifies the list.
 */
package app.tordazo.im.chat.layout.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.im.chat.ChatSession;
import app.tordazo.im.chat.layout.message.card.BaseHolder;
import app.tordazo.im.message.MessageBuilder;
import app.tordazo.im.message.MessageInfo;

import tordazo.app.base.util.ClipboardUtil;
import tordazo.app.base.util.ToastUtil;

/**
 * The message list of a chat, and the look of its rows (avatars, bubbles, text and time style),
 * which ChatStyleApplier sets. Sizes are in dp, font sizes in sp.
 */
public class MessageLayout extends RecyclerView {

    /**
     * Stored and returned by getOnItemClickListener; nothing in this class calls it.
     */
    public interface ItemClickListener {
        /**
         * A long press on a message's content.
         */
        void onMessageClick(View view, int position, MessageInfo messageInfo);

        void onAvatarClick(View view, int position, MessageInfo messageInfo);
    }

    private ItemClickListener onItemClickListener;
    /**
     * Final and changed in place by the setChatTime setters, so anyone holding the object from
     * getChatTimeStyle sees later changes.
     */
    private final BaseHolder.Style chatTimeStyle = new BaseHolder.Style();
    private int avatar;
    /**
     * Null until setAvatarSize is called; the caller's array is kept as given, not copied.
     */
    private int[] avatarSize;
    private int avatarRadius;
    private int chatContextFontSize;
    private int leftChatContentFontColor;
    private int rightChatContentFontColor;
    private Drawable leftBubble;
    private Drawable rightBubble;

    public MessageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A vertical linear layout puts the first list item at the top, matching the session's
        // oldest-first order.
        setLayoutManager(new LinearLayoutManager(context));
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public ItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    /**
     * Offers copy (text only), delete and, for the user's own messages, revoke. index is the
     * message's place in the list of messages.
     */
    public void showMessageMenu(final int index, final MessageInfo messageInfo, View anchor) {
        // A revoked message gets no menu at all, so it can't be copied, deleted or revoked again.
        if (messageInfo == null || messageInfo.getStatus() == MessageBuilder.MSG_STATUS_REVOKE) {
            return;
        }
        PopupMenu menu = new PopupMenu(getContext(), anchor);
        if (messageInfo.getChatType() == MessageBuilder.MSG_TYPE_TEXT) {
            menu.getMenu().add(0, R.id.im_message_menu_copy, 0, R.string.im_chat_message_copy);
        }
        // The order values 0, 1 and 2 keep copy, delete and revoke in that order, whichever of
        // them are added.
        menu.getMenu().add(0, R.id.im_message_menu_delete, 1, R.string.im_chat_message_delete);
        // Only a sent message qualifies: its id, time and seq are filled in by the send's success
        // callback, and a sending or failed message has none of them.
        if (messageInfo.isSelf() && messageInfo.getStatus() == MessageBuilder.MSG_STATUS_SEND_SUCCESS) {
            menu.getMenu().add(0, R.id.im_message_menu_revoke, 2, R.string.im_chat_message_revoke);
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.im_message_menu_copy) {
                    ClipboardUtil.copyText(String.valueOf(messageInfo.getContent()));
                    ToastUtil.showToast(R.string.public_copy_success);
                } else if (item.getItemId() == R.id.im_message_menu_delete) {
                    // index is the place in the data source, not the adapter row: deleteMessage
                    // notifies row index + 1, so data index 3 is row 4. It does nothing unless the
                    // item at index is this same object, so a stale index is ignored.
                    ChatSession.getInstance().deleteMessage(index, messageInfo);
                } else if (item.getItemId() == R.id.im_message_menu_revoke) {
                    // The list updates later, when onRevoked marks the message revoked.
                    ChatSession.getInstance().revokeMessage(messageInfo);
                }
                return true;
            }
        });
        menu.show();
    }

    public void scrollToEnd() {
        // With no items the last position would be -1, so the scroll is skipped.
        if (getAdapter() != null && getAdapter().getItemCount() > 0) {
            scrollToPosition(getAdapter().getItemCount() - 1);
        }
    }

    public BaseHolder.Style getChatTimeStyle() {
        return chatTimeStyle;
    }

    public void setChatTimeBubble(Drawable bubble) {
        chatTimeStyle.setBackground(bubble);
    }

    public void setChatTimeFontSize(int size) {
        chatTimeStyle.setTextSize(size);
    }

    public void setChatTimeFontColor(int color) {
        chatTimeStyle.setTextColor(color);
    }

    /**
     * The picture shown while an avatar loads or when there is none.
     */
    public int getAvatar() {
        // A drawable resource id; 0 until setAvatar is called.
        return avatar;
    }

    public void setAvatar(int resId) {
        this.avatar = resId;
    }

    public int[] getAvatarSize() {
        return avatarSize;
    }

    /**
     * Width and height.
     */
    public void setAvatarSize(int[] size) {
        this.avatarSize = size;
    }

    public int getAvatarRadius() {
        return avatarRadius;
    }

    public void setAvatarRadius(int radius) {
        this.avatarRadius = radius;
    }

    public int getChatContextFontSize() {
        return chatContextFontSize;
    }

    public void setChatContextFontSize(int size) {
        this.chatContextFontSize = size;
    }

    public int getLeftChatContentFontColor() {
        return leftChatContentFontColor;
    }

    public void setLeftChatContentFontColor(int color) {
        this.leftChatContentFontColor = color;
    }

    public int getRightChatContentFontColor() {
        return rightChatContentFontColor;
    }

    public void setRightChatContentFontColor(int color) {
        this.rightChatContentFontColor = color;
    }

    public Drawable getLeftBubble() {
        return leftBubble;
    }

    public void setLeftBubble(Drawable bubble) {
        this.leftBubble = bubble;
    }

    public Drawable getRightBubble() {
        return rightBubble;
    }

    public void setRightBubble(Drawable bubble) {
        this.rightBubble = bubble;
    }
}
