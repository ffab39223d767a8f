package app.tordazo.im.chat.layout.input;

import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import app.tordazo.R;
import app.tordazo.common.face.Emoji;
import app.tordazo.common.face.EmojiSpan;
import app.tordazo.common.face.FacePanelHolder;
import app.tordazo.common.face.FacePanelView;
import app.tordazo.im.chat.layout.inputmore.GetContentActivity;
import app.tordazo.im.chat.layout.inputmore.InputMoreLayout;
import app.tordazo.im.message.MessageBuilder;
import app.tordazo.im.message.MessageInfo;

import tordazo.app.base.util.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat's input: typed text (with @mentions and emoji codes) goes out on send; the face button
 * opens the emoji panel and the more button a panel to send a picture from the gallery or the
 * camera, each in the panel area under the input. Voice is not offered here.
 */
public class InputLayout extends ChatInputView {

    /**
     * Sends what the input built.
     */
    public interface MessageHandler {
        void sendMessage(MessageInfo messageInfo);
    }

    private MessageHandler messageHandler;
    // Set in bindListeners, which runs from the base constructor: no initializer here.
    private InputMoreLayout moreLayout;
    // Built on the first tap of the face button, when the emoji groups have loaded.
    private FacePanelHolder facePanel;

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMessageHandler(MessageHandler handler) {
        this.messageHandler = handler;
    }

    @Override
    protected void bindListeners() {
        moreLayout = findViewById(R.id.more_items);
        setVoiceSwitchVisible(true);
        voiceBtn.setVisibility(GONE);
        moreGroups.setVisibility(GONE);
        setSendMode(false);

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setSendMode(!TextUtils.isEmpty(s.toString().trim()));
            }
        });
        messageInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    moreGroups.setVisibility(GONE);
                }
            }
        });
        sendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        moreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMore();
            }
        });
        faceBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFace();
            }
        });
    }

    private void toggleMore() {
        buildMoreItems();
        moreLayout.setActions(moreItems);
        togglePanel(moreLayout);
    }

    private void toggleFace() {
        if (facePanel == null) {
            facePanel = new FacePanelHolder(activity, moreGroups);
            facePanel.setListener(new FacePanelView.FaceSelectListener() {
                @Override
                public void onEmojiSelected(int group, Emoji emoji) {
                    onEmojiPicked(emoji);
                }

                /**
                 * Puts the emoji's code at the cursor, shown as its picture; a blank cell of a
                 * short last page passes null.
                 */
                @Override
                public void onEmojiPicked(Emoji emoji) {
                    if (emoji == null) {
                        return;
                    }
                    SpannableString code = new SpannableString(emoji.getFilter());
                    code.setSpan(new EmojiSpan(activity, emoji.getIcon(), emoji.getFilter()), 0, code.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    messageInput.getText().insert(Math.max(messageInput.getSelectionStart(), 0), code);
                }

                /**
                 * As the keyboard's delete: an emoji's picture or a mention goes whole.
                 */
                @Override
                public void onDeleteClicked() {
                    messageInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                }
            });
            facePanel.getView().setVisibility(GONE);
            moreGroups.addView(facePanel.getView());
        }
        togglePanel(facePanel.getView());
    }

    /**
     * Hides the panel area if content shows there; otherwise shows the area, in the keyboard's
     * place, with content alone in it (the more items or the emoji panel).
     */
    private void togglePanel(View content) {
        if (moreGroups.getVisibility() == VISIBLE && content.getVisibility() == VISIBLE) {
            moreGroups.setVisibility(GONE);
            return;
        }
        KeyboardUtil.hideKeyboard(messageInput);
        for (int i = 0; i < moreGroups.getChildCount(); i++) {
            View child = moreGroups.getChildAt(i);
            child.setVisibility(child == content ? VISIBLE : GONE);
        }
        moreGroups.setVisibility(VISIBLE);
    }

    /**
     * Sends the typed text with the ids of the users mentioned in it, then clears the input.
     */
    private void sendText() {
        Editable text = messageInput.getText();
        if (text == null || TextUtils.isEmpty(text.toString().trim())) {
            return;
        }
        List<String> mentionIds = new ArrayList<>();
        for (Mentionable mention : text.getSpans(0, text.length(), Mentionable.class)) {
            if (!mentionIds.contains(mention.getUserId())) {
                mentionIds.add(mention.getUserId());
            }
        }
        MessageInfo messageInfo = MessageBuilder.buildTextMessage(text.toString(), mentionIds);
        messageInput.setText("");
        if (messageHandler != null) {
            messageHandler.sendMessage(messageInfo);
        }
    }

    private void sendImage(Uri uri) {
        if (messageHandler != null) {
            messageHandler.sendMessage(MessageBuilder.buildImageMessage(uri));
        }
    }

    /**
     * Puts "@name " at the cursor; the mention is removed whole when edited.
     */
    public void addMention(String displayName, String userId) {
        Editable text = messageInput.getText();
        if (text == null) {
            return;
        }
        int start = Math.max(messageInput.getSelectionStart(), 0);
        text.insert(start, new MentionSpan(displayName, userId).toSpannable());
        messageInput.requestFocus();
    }

    /**
     * With check set, asks for the camera permission first; the grant comes back through
     * onCheckPermissionResult, which calls this again without the check.
     */
    @Override
    protected void openCamera(boolean check) {
        if (check && !checkPermissions(1)) {
            return;
        }
        moreGroups.setVisibility(GONE);
        GetContentActivity.setCallback(new GetContentActivity.ResultCallback() {
            @Override
            public void onResult(int requestCode, Uri data) {
                sendImage(data);
            }
        });
        GetContentActivity.startCapture(activity);
    }

    @Override
    protected void openAlbum() {
        moreGroups.setVisibility(GONE);
        GetContentActivity.setCallback(new GetContentActivity.ResultCallback() {
            @Override
            public void onResult(int requestCode, Uri data) {
                sendImage(data);
            }
        });
        GetContentActivity.start(activity, "image/*");
    }
}
