package app.tordazo.im.recentmsg;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.im.message.MessageInfo;
import app.tordazo.im.recentmsg.base.ConversationInfo;
import app.tordazo.util.DeepLink;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

import tordazo.app.base.AppContext;

import tordazo.app.base.uikit.swiperevlea.SwipeRevealLayout;
import tordazo.app.base.uikit.swiperevlea.SwipeRevealManager;
import tordazo.app.base.util.TimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists recent conversations in rows that can swipe open a remove action. Listeners are read at
 * bind time, so rows bound before a listener is set do not get it until they are rebound.
 */
public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.ConversationViewHolder> {

    private List<ConversationInfo> conversations = new ArrayList<>();
    private ConversationListLayout.OnItemClickListener clickListener;
    private ConversationListLayout.OnItemLongClickListener longClickListener;
    private ConversationListLayout.OnItemSlideListener slideListener;
    private SwipeRevealManager swipeHelper = new SwipeRevealManager();

    public ConversationAdapter() {
        // Opening one row's swipe menu closes any other open row.
        swipeHelper.setCloseOthersOnDrag(true);
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    public ConversationInfo getItem(int position) {
        // Returns null only for an empty list. Any other out-of-range position still throws.
        if (conversations.size() == 0) return null;
        return conversations.get(position);
    }

    @Override
    public void onBindViewHolder(ConversationViewHolder holder, int position) {
        ConversationInfo conversation = getItem(position);
        // The swipe layout is registered under the conversation id, not the position.
        swipeHelper.bind((SwipeRevealLayout) holder.itemView, conversation.getId());
        holder.bind(conversation, position);
    }


    @Override
    public ConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = AppContext.getContext();
        View convertView = LayoutInflater.from(context)
                .inflate(R.layout.im_recentmsg_item_conversation_adapter, parent, false);
        ConversationViewHolder holder = new ConversationViewHolder(convertView);
        holder.attachAdapter(this);
        return holder;
    }

    public void removeItem(int position) {

        // Positions past the end are ignored, but a full refresh still runs.
        if (conversations.size() > position) {
            conversations.remove(position);
            notifyItemRemoved(position);
        }
        notifyDataSetChanged();
    }

    public void setConversations(List<ConversationInfo> conversations) {
        // The caller's list is kept as is, not copied, so later changes to it need another notify.
        this.conversations = conversations;
        this.notifyDataSetChanged();
    }

    class ConversationViewHolder extends RecyclerView.ViewHolder {

        protected SwipeRevealLayout swipeLayout;
        protected RelativeLayout itemLeft;
        protected View avatarContainer;
        protected ImageView icon;
        protected TextView title;
        protected TextView lastMessage;
        protected TextView time;
        protected TextView unreadBadge;
        protected TextView roomIdText;
        protected TextView appearLabel;

        public ConversationViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeRevealLayout) itemView;
            itemLeft = swipeLayout.findViewById(R.id.item_left);
            avatarContainer = swipeLayout.findViewById(R.id.avatar_container);
            icon = swipeLayout.findViewById(R.id.conversation_icon);
            title = swipeLayout.findViewById(R.id.conversation_title);
            lastMessage = swipeLayout.findViewById(R.id.conversation_last_msg);
            time = swipeLayout.findViewById(R.id.conversation_time);
            unreadBadge = swipeLayout.findViewById(R.id.im_contact_list_item_unread);
            roomIdText = swipeLayout.findViewById(R.id.conversation_room_id);
            appearLabel = swipeLayout.findViewById(R.id.appear_layout);
        }

        public void attachAdapter(RecyclerView.Adapter adapter) {
            ConversationAdapter rcAdapter = (ConversationAdapter) adapter;
        }

        public void bind(final ConversationInfo conversation, int position) {
            // A revoked message (status 275) has its content replaced by a tip text. This changes
            // the MessageInfo itself, not just this view.
            MessageInfo msg = conversation.getLastMessage();
            // 如果收到消息撤回 (状态 275)
            if (msg != null && msg.getStatus() == 275) {
                if (msg.isSelf()) {
                    msg.setContent(AppContext.getContext().getString(R.string.im_chat_message_revoke_self_tips));
                } else {
                    if (msg.isHidden()) {
                        // The message text is wrapped in literal double quotes and a coloured font
                        // tag. It is shown later through Html.fromHtml.
                        String extra = "\"<font color=\"#338BFF\">" + msg.getText() + "</font>\"";
                        msg.setContent(AppContext.getContext().getString(R.string.im_chat_message_revoke_group_tips, extra));
                    } else {
                        msg.setContent(AppContext.getContext().getString(R.string.im_chat_message_revoke_side_tips));
                    }
                }
            }

            // Administrator conversations always show the fixed notice icon and title instead of
            // their own.
            if (conversation.isAdministrator()) {
                icon.setImageResource(R.drawable.im_icon_system_notice);
                title.setText(R.string.im_system_notice);
            } else {
                title.setText(conversation.getTitle());
                GlideEngine.loadImage(icon, conversation.getIconUrl());
            }

            // The tag is reset to null in every other case, because recycled views would otherwise
            // keep the previous row's tag.
            if (conversation.isPublicAssistant()) {
                avatarContainer.setTag("10000");
            } else {
                avatarContainer.setTag(null);
            }

            if (msg != null) {
                if (msg.getContent() != null) {
                    // For chat type 128 with a custom element, the element's description is shown
                    // instead of the content.
                    if (msg.getChatType() == 128 && msg.getElem() instanceof TIMCustomElem) {
                        final TIMCustomElem elem = (TIMCustomElem) msg.getElem();
                        lastMessage.setText(Html.fromHtml(elem.getDesc()));
                    } else {
                        String jsonText = msg.getContent().toString();
                        // Content that parses as a valid deep link shows the link's title.
                        // Anything else is rendered as HTML.
                        DeepLink deepLink = DeepLink.parse(jsonText);
                        if (deepLink.isValid()) {
                            lastMessage.setText(deepLink.getTitle());
                        } else {
                            lastMessage.setText(Html.fromHtml(jsonText));
                        }
                    }
                }
                // The time is in seconds, so a time of 1000 becomes 1000000 ms. With no message,
                // both texts are cleared so a recycled row shows nothing old.
                time.setText(TimeUtil.formatSmart(new Date(msg.getTime() * 1000)));
            } else {
                time.setText("");
                lastMessage.setText("");
            }

            // The room id is shown only when it is positive.
            if (conversation.getRoomId() > 0) {
                roomIdText.setVisibility(View.VISIBLE);
                roomIdText.setText(String.valueOf(conversation.getRoomId()));
            } else {
                roomIdText.setVisibility(View.GONE);
            }

            if (conversation.getUnRead() > 0) {
                unreadBadge.setVisibility(View.VISIBLE);
                unreadBadge.setText(conversation.getUnRead() + "");
            } else {
                unreadBadge.setVisibility(View.GONE);
            }

            // Swiping is unlocked only when a slide listener exists and the row is neither
            // administrator nor public assistant.
            if (slideListener != null && !conversation.isAdministrator() && !conversation.isPublicAssistant()) {
                swipeLayout.setLockDrag(false);
                appearLabel.setText(R.string.im_remove_conversations);
                appearLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the position captured at this bind.
                        slideListener.onSlide(position, conversation);
                    }
                });
            } else {
                swipeLayout.setLockDrag(true);
            }

            if (clickListener != null) {
                itemLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every open swipe row is closed before the tap is handled.
                        swipeHelper.closeAll(swipeLayout);
                        clickListener.onItemChildClick(v, position, conversation);
                    }
                });

                roomIdText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        swipeHelper.closeAll(swipeLayout);
                        clickListener.onItemClick(v, position, conversation);
                    }
                });
            }

            if (longClickListener != null) {
                itemLeft.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        longClickListener.onItemLongClick(v, position, conversation);
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });
            }
        }
    }

    public void setOnItemClickListener(ConversationListLayout.OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemLongClickListener(ConversationListLayout.OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnItemSlideListener(ConversationListLayout.OnItemSlideListener listener) {
        slideListener = listener;
    }
}
