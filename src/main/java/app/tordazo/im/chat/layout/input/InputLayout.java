package app.tordazo.im.chat.layout.input;

import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import app.tordazo.R;
import app.tordazo.im.chat.layout.inputmore.GetContentActivity;
import app.tordazo.im.chat.layout.inputmore.InputMoreLayout;
import app.tordazo.im.message.MessageBuilder;
import app.tordazo.im.message.MessageInfo;

import tordazo.app.base.util.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat's input: typed text (with @mentions) goes out on send; the more button opens a panel
 * to send a picture from the gallery or the camera. Voice and faces are not offered here.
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
        faceBtn.setVisibility(GONE);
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
    }

    private void toggleMore() {
        if (moreGroups.getVisibility() == VISIBLE) {
            moreGroups.setVisibility(GONE);
            return;
        }
        KeyboardUtil.hideKeyboard(messageInput);
        buildMoreItems();
        moreLayout.setActions(moreItems);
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
