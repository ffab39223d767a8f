package app.tordazo.common.keyboard;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

import app.tordazo.BaseDialog;
import app.tordazo.R;

/**
 * A one-line text box with a send button at the bottom of the screen, opened with the keyboard.
 * Sending hands the text and the reply target to the listener and closes the box; blank text is
 * not sent.
 */
public class CommentInputDialog extends BaseDialog implements View.OnClickListener {
    private final EditText inputEdit;
    private CommentInputListener listener;
    /**
     * The user being replied to, or 0 for a comment that replies to no one.
     */
    private long replyTo;

    public CommentInputDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.common_comment_input_dialog);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        inputEdit = findViewById(R.id.comment_input_edit);
        findViewById(R.id.comment_input_send).setOnClickListener(this);
    }

    public void setListener(CommentInputListener listener) {
        this.listener = listener;
    }

    /**
     * Aims the comment at a user; the box then hints whom it replies to.
     */
    public void setReplyTo(long userId, String nickname) {
        replyTo = userId;
        inputEdit.setHint(getContext().getString(R.string.comment_input_reply_hint, nickname));
    }

    /**
     * Puts text in the box, with the cursor after it, for the user to go on typing.
     */
    public void setInitialText(String text) {
        inputEdit.setText(text);
        inputEdit.setSelection(inputEdit.getText().length());
    }

    @Override
    public void show() {
        super.show();
        attachInputHelper(inputEdit);
    }

    @Override
    public void onClick(View v) {
        String text = inputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (listener != null) {
            listener.onCommentSubmit(replyTo, text);
        }
        inputEdit.setText("");
        dismiss();
    }

    public interface CommentInputListener {
        /**
         * @param replyTo the user replied to, or 0
         * @param text the trimmed text, never blank
         */
        void onCommentSubmit(long replyTo, String text);
    }
}
