/*
 * Turns the list of MessageInfo into chat rows for a RecyclerView and keeps the rows in step with
 * changes to it. getItemViewType picks a card from the message's chat type and content, and
 * onCreateViewHolder wraps the shared row layout in the matching holder. onBindViewHolder lets
 * that holder fill the content, then bindFrame sets the avatar, name, bubble, status marks and
 * click handlers that every message row has. Callers change the list from getDataSource and must
 * then call notifyDataChanged with the matching kind of change, as addMessage does.
 */
package app.tordazo.im.chat.layout.message;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.dao.TordazoDataBase;
import app.tordazo.im.chat.layout.message.card.BaseMessageHolder;
import app.tordazo.im.chat.layout.message.card.CustomMessageHolder;
import app.tordazo.im.chat.layout.message.card.DeeplinkMessageHolder;
import app.tordazo.im.chat.layout.message.card.ImageMessageHolder;
import app.tordazo.im.chat.layout.message.card.TextMessageHolder;
import app.tordazo.im.chat.source.ChatDataSource;
import app.tordazo.im.message.CustomMessage;
import app.tordazo.im.message.MessageBuilder;
import app.tordazo.im.message.MessageInfo;
import app.tordazo.model.ContactUser;
import app.tordazo.user.UserManager;
import app.tordazo.util.DeepLink;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import tordazo.app.base.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a chat: position 0 is a header (a progress bar while older messages can be loaded),
 * the messages follow from position 1, oldest first. Each message row shows the sender's avatar on
 * its side, the sender's name in groups, and the content in a bubble; a revoked message shows a tip
 * instead.
 */
public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ChatDataSource {

    /**
     * Kinds of change for notifyDataChanged: everything, older messages added at the top (value is
     * their count), a message added at the end, one message changed or removed (value is its
     * position).
     */
    public static final int DATA_CHANGE_TYPE_REFRESH = 0;
    public static final int DATA_CHANGE_TYPE_LOAD = 1;
    public static final int DATA_CHANGE_TYPE_ADD_BACK = 3;
    public static final int DATA_CHANGE_TYPE_UPDATE = 4;
    public static final int DATA_CHANGE_TYPE_DELETE = 5;

    private static final int TYPE_HEADER = -1;
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_CUSTOM = 2;
    private static final int TYPE_DEEPLINK = 3;

    /**
     * Supplies bubbles, fonts, avatar settings and the item click listener, and scrolls the list
     * to its end after appends and full refreshes.
     */
    private final MessageLayout messageLayout;
    /**
     * Messages oldest first; the message at index i sits at adapter position i + 1 because of the
     * header.
     */
    private final List<MessageInfo> data = new ArrayList<>();
    private boolean hasMore;

    public MessageListAdapter(MessageLayout messageLayout) {
        this.messageLayout = messageLayout;
    }

    @Override
    public List<MessageInfo> getDataSource() {
        // The live list, not a copy: whoever changes it must follow with notifyDataChanged so the
        // RecyclerView's positions stay in step.
        return data;
    }

    @Override
    public void addMessage(MessageInfo message) {
        data.add(message);
        // Notified after the add, since ADD_BACK works out the start position from the list's new
        // size.
        notifyDataChanged(DATA_CHANGE_TYPE_ADD_BACK, 1);
    }

    /**
     * Shows the header's progress bar while older messages can still be loaded.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        notifyItemChanged(0);
    }

    /**
     * The message at an adapter position; null for the header or a position outside the list.
     */
    public MessageInfo getItem(int position) {
        // Example: with 3 messages, positions 1 to 3 give indices 0 to 2, while 0 and 4 give null.
        if (position < 1 || position > data.size()) {
            return null;
        }
        return data.get(position - 1);
    }

    /**
     * Call after the list has been changed, because ADD_BACK reads the current size. Kinds not
     * listed, REFRESH among them, fall to the full refresh.
     */
    public void notifyDataChanged(int type, int value) {
        switch (type) {
            case DATA_CHANGE_TYPE_LOAD:
                // Older messages go right below the header: value 5 marks positions 1 to 5 as
                // inserted.
                notifyItemRangeInserted(1, value);
                break;
            case DATA_CHANGE_TYPE_ADD_BACK:
                // Example: appending 2 messages to make 10 gives start 10 + 1 - 2 = 9, so
                // positions 9 and 10.
                notifyItemRangeInserted(data.size() + 1 - value, value);
                messageLayout.scrollToEnd();
                break;
            case DATA_CHANGE_TYPE_UPDATE:
                // Here value is an adapter position, one more than the list index.
                notifyItemChanged(value);
                break;
            case DATA_CHANGE_TYPE_DELETE:
                notifyItemRemoved(value);
                break;
            default:
                notifyDataSetChanged();
                messageLayout.scrollToEnd();
                break;
        }
    }

    @Override
    public int getItemCount() {
        // One extra for the header, so an empty chat still has one row.
        return data.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in order: image, then custom (a deep-link card when the element's type is
        // deeplink_msg in any case), then text whose content parses as a valid deep link; every
        // other message gets the text card.
        MessageInfo info = getItem(position);
        if (info == null) {
            return TYPE_HEADER;
        }
        if (info.getChatType() == MessageBuilder.MSG_TYPE_IMAGE) {
            return TYPE_IMAGE;
        }
        if (info.getChatType() == MessageBuilder.MSG_TYPE_CUSTOM) {
            CustomMessage custom = info.getCustomMessage();
            // Putting the literal first makes a null element type compare false instead of
            // throwing.
            if (custom != null && "deeplink_msg".equalsIgnoreCase(custom.type)) {
                return TYPE_DEEPLINK;
            }
            return TYPE_CUSTOM;
        }
        if (info.getChatType() == MessageBuilder.MSG_TYPE_TEXT && info.getContent() != null
                && DeepLink.parse(info.getContent().toString()).isValid()) {
            return TYPE_DEEPLINK;
        }
        return TYPE_TEXT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.im_message_adapter_header, parent, false)) {
            };
        }
        // Every message type is created on this same row layout.
        View view = inflater.inflate(R.layout.im_message_adapter_item, parent, false);
        BaseMessageHolder holder;
        switch (viewType) {
            case TYPE_IMAGE:
                holder = new ImageMessageHolder(view);
                break;
            case TYPE_CUSTOM:
                holder = new CustomMessageHolder(view);
                break;
            case TYPE_DEEPLINK:
                holder = new DeeplinkMessageHolder(view);
                break;
            default:
                holder = new TextMessageHolder(view);
                break;
        }
        // Set before the first bind, as BaseHolder requires; the time style is taken once, when
        // the holder is made, not at each bind.
        holder.adapter = this;
        holder.style = messageLayout.getChatTimeStyle();
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MessageInfo info = getItem(position);
        if (info == null) {
            holder.itemView.findViewById(R.id.message_loading_pb).setVisibility(hasMore ? View.VISIBLE : View.GONE);
            return;
        }
        // The cast holds because every non-header view type is created as a BaseMessageHolder.
        BaseMessageHolder messageHolder = (BaseMessageHolder) holder;
        messageHolder.bind(info, position);
        // Runs after the holder's own bind, so the frame parts common to all cards are set last.
        bindFrame(messageHolder, info);
    }

    /**
     * Avatar, name, bubble, status and clicks around the content the holder bound.
     */
    private void bindFrame(final BaseMessageHolder holder, final MessageInfo info) {
        View row = holder.itemView;
        View contentRow = row.findViewById(R.id.msg_content_row);
        TextView tipsView = row.findViewById(R.id.chat_tips_tv);
        // A revoked message hides the content row and shows one tip, worded for the user's own
        // message, naming the sender for a hidden one, or for the other side; the early return
        // skips the frame.
        if (info.getStatus() == MessageBuilder.MSG_STATUS_REVOKE) {
            contentRow.setVisibility(View.GONE);
            tipsView.setVisibility(View.VISIBLE);
            if (info.isSelf()) {
                tipsView.setText(R.string.im_chat_message_revoke_self_tips);
            } else if (info.isHidden()) {
                // The name is HTML-escaped before it goes inside the font tag, so a nickname
                // holding characters such as < shows as text.
                String name = "\"<font color=\"#338BFF\">" + TextUtils.htmlEncode(senderName(info)) + "</font>\"";
                tipsView.setText(Html.fromHtml(row.getContext().getString(R.string.im_chat_message_revoke_group_tips, name)));
            } else {
                tipsView.setText(R.string.im_chat_message_revoke_side_tips);
            }
            return;
        }
        // Both are reset because rows are recycled: a row that last showed a revoke tip would
        // otherwise keep its content hidden.
        contentRow.setVisibility(View.VISIBLE);
        tipsView.setVisibility(View.GONE);

        ImageView leftAvatar = row.findViewById(R.id.left_user_icon_view);
        ImageView rightAvatar = row.findViewById(R.id.right_user_icon_view);
        // INVISIBLE rather than GONE keeps the unused avatar's space in the layout.
        ImageView avatar = info.isSelf() ? rightAvatar : leftAvatar;
        leftAvatar.setVisibility(info.isSelf() ? View.INVISIBLE : View.VISIBLE);
        rightAvatar.setVisibility(info.isSelf() ? View.VISIBLE : View.INVISIBLE);
        bindAvatar(avatar, info);
        // The listener and position are read at click time, so a listener set later is used and a
        // row shifted by inserts reports where it is now.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageLayout.ItemClickListener listener = messageLayout.getOnItemClickListener();
                if (listener != null) {
                    listener.onAvatarClick(v, holder.getAbsoluteAdapterPosition(), info);
                }
            }
        });

        TextView nameView = row.findViewById(R.id.user_name_tv);
        if (info.isGrouped() && !info.isSelf()) {
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(senderName(info));
        } else {
            nameView.setVisibility(View.GONE);
        }

        LinearLayout contentLine = row.findViewById(R.id.msg_content_line);
        contentLine.setGravity(info.isSelf() ? Gravity.END : Gravity.START);
        FrameLayout contentFrame = holder.contentFrame;
        Drawable bubble = info.isSelf() ? messageLayout.getRightBubble() : messageLayout.getLeftBubble();
        // Each row gets its own copy: one drawable cannot be the background of several views.
        contentFrame.setBackground(bubble == null || bubble.getConstantState() == null
                ? bubble : bubble.getConstantState().newDrawable());
        // A long press is reported through onMessageClick, and returning true consumes it.
        contentFrame.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MessageLayout.ItemClickListener listener = messageLayout.getOnItemClickListener();
                if (listener != null) {
                    listener.onMessageClick(v, holder.getAbsoluteAdapterPosition(), info);
                }
                return true;
            }
        });
        if (holder instanceof TextMessageHolder) {
            TextView body = ((TextMessageHolder) holder).bodyView;
            // Only text cards take the layout's font settings; a size of 0 or less and a colour of
            // 0 both keep what the card already has.
            if (messageLayout.getChatContextFontSize() > 0) {
                body.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageLayout.getChatContextFontSize());
            }
            int color = info.isSelf() ? messageLayout.getRightChatContentFontColor() : messageLayout.getLeftChatContentFontColor();
            if (color != 0) {
                body.setTextColor(color);
            }
        }

        // The spinner shows only while sending and the status mark only after a failed send;
        // rebinding hides both for other states.
        row.findViewById(R.id.message_sending_pb).setVisibility(
                info.getStatus() == MessageBuilder.MSG_STATUS_SENDING ? View.VISIBLE : View.GONE);
        row.findViewById(R.id.message_status_tv).setVisibility(
                info.getStatus() == MessageBuilder.MSG_STATUS_SEND_FAIL ? View.VISIBLE : View.GONE);
    }

    private void bindAvatar(ImageView avatar, MessageInfo info) {
        // Size in dp as {width, height}; any other length leaves the laid-out size. Example: {40,
        // 40} sets both sides to dp2px of 40.
        int[] size = messageLayout.getAvatarSize();
        if (size != null && size.length == 2) {
            ViewGroup.LayoutParams params = avatar.getLayoutParams();
            params.width = DensityUtil.dp2px(avatar.getContext(), size[0]);
            params.height = DensityUtil.dp2px(avatar.getContext(), size[1]);
            avatar.setLayoutParams(params);
        }
        // Own avatar from the signed-in user, others' from the local profile; a null url leaves
        // Glide showing the placeholder, which doubles as the error image.
        String url = info.isSelf() ? UserManager.getInstance().getAvatarUrl() : senderProfileAvatar(info);
        int placeholder = messageLayout.getAvatar() != 0 ? messageLayout.getAvatar() : R.drawable.default_user_icon;
        RequestOptions options = new RequestOptions().placeholder(placeholder).error(placeholder);
        if (messageLayout.getAvatarRadius() > 0) {
            options = options.transform(new RoundedCorners(DensityUtil.dp2px(avatar.getContext(), messageLayout.getAvatarRadius())));
        }
        // Loading into the view replaces any request still running for it, so a recycled row does
        // not get an earlier message's avatar.
        Glide.with(avatar).load(url).apply(options).into(avatar);
    }

    /**
     * The sender's profile from the local follow table, or null when it is not there.
     */
    private static ContactUser senderProfile(MessageInfo info) {
        try {
            // The message text is taken as the numeric user id keying the table; text that is not
            // a number, or null, throws NumberFormatException and yields null.
            return TordazoDataBase.getInstance().followUserDao().get(Integer.parseInt(info.getText()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String senderProfileAvatar(MessageInfo info) {
        ContactUser user = senderProfile(info);
        return user == null ? null : user.avatarUrl;
    }

    private static String senderName(MessageInfo info) {
        ContactUser user = senderProfile(info);
        // Falls back to the raw message text when there is no profile or its nickname is empty.
        return user == null || TextUtils.isEmpty(user.nickname) ? info.getText() : user.nickname;
    }
}
