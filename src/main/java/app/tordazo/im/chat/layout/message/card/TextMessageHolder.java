/*
 * Shows a text message's content, with emoji, in bodyView, which the adapter also styles with the
 * layout's font settings.
 */
package app.tordazo.im.chat.layout.message.card;

import android.view.View;
import android.widget.TextView;

import app.tordazo.R;
import app.tordazo.common.face.EmojiManager;
import app.tordazo.im.message.MessageInfo;

/**
 * A plain text message; also the row for element types the chat has no card for.
 */
public class TextMessageHolder extends BaseMessageHolder {
    public TextView bodyView;

    public TextMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(MessageInfo messageInfo, int position) {
        super.bind(messageInfo, position);
        Object content = messageInfo.getContent();
        // A null content is shown as an empty string, so a recycled row does not keep the previous
        // message's text.
        EmojiManager.setTextWithEmoji(bodyView, content == null ? "" : content.toString());
    }

    @Override
    public void findViews() {
        bodyView = itemView.findViewById(R.id.msg_body_tv);
    }

    @Override
    public int getLayoutId() {
        return R.layout.im_message_adapter_content_text;
    }
}
