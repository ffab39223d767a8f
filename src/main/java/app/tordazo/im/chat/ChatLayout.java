package app.tordazo.im.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.im.chat.base.ChatInfo;
import app.tordazo.im.chat.layout.input.InputLayout;
import app.tordazo.im.chat.layout.message.MessageLayout;
import app.tordazo.im.chat.layout.message.MessageListAdapter;
import app.tordazo.im.message.MessageInfo;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;

import tordazo.app.base.util.ToastUtil;

/**
 * A chat: title bar, message list and input. Messages go through the shared ChatSession: what is
 * typed is sent there, and what it loads and receives shows in the list.
 */
public class ChatLayout extends LinearLayout {
    private TitleBarLayout titleBar;
    private MessageLayout messageLayout;
    private InputLayout inputLayout;
    private MessageListAdapter adapter;

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.im_chat_layout, this);
        titleBar = findViewById(R.id.chat_title_bar);
        messageLayout = findViewById(R.id.chat_message_layout);
        inputLayout = findViewById(R.id.chat_input_layout);
    }

    /**
     * Wires the list to its adapter and the input to the session; call before setChatInfo.
     */
    public void init() {
        adapter = new MessageListAdapter(messageLayout);
        messageLayout.setAdapter(adapter);
        // Scrolling to the top loads the older messages.
        messageLayout.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(-1)) {
                    ChatSession.getInstance().loadMessages();
                }
            }
        });
        inputLayout.setMessageHandler(new InputLayout.MessageHandler() {
            @Override
            public void sendMessage(MessageInfo messageInfo) {
                ChatSession.getInstance().sendMessage(messageInfo, new IUIKitCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        ToastUtil.showToast(getContext().getString(R.string.im_chat_message_send_fail, errCode));
                    }
                });
            }
        });
    }

    /**
     * Opens the conversation: the title shows its name and its messages load. The right title
     * (start a group chat) is offered in one-to-one chats that are not restricted.
     */
    public void setChatInfo(ChatInfo chatInfo) {
        titleBar.setTitle(chatInfo.getChatName(), ITitleBarLayout.POSITION.MIDDLE);
        if (chatInfo.getType() == TIMConversationType.C2C && !chatInfo.isRestricted()) {
            titleBar.setTitle(getContext().getString(R.string.im_chat_start_group), ITitleBarLayout.POSITION.RIGHT);
            titleBar.getRightIcon().setVisibility(GONE);
        } else {
            titleBar.getRightGroup().setVisibility(GONE);
        }
        ChatSession session = ChatSession.getInstance();
        session.setMessageAdapter(adapter);
        session.setChatInfo(chatInfo);
        session.loadMessages();
    }

    public TitleBarLayout getTitleBar() {
        return titleBar;
    }

    public MessageLayout getMessageLayout() {
        return messageLayout;
    }

    public InputLayout getInputLayout() {
        return inputLayout;
    }

    /**
     * The chat closes: the session lets go of this list.
     */
    public void release() {
        ChatSession.getInstance().exitChat();
    }
}
