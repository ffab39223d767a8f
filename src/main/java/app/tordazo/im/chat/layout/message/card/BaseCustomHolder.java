package app.tordazo.im.chat.layout.message.card;

import android.view.View;

import app.tordazo.im.message.MessageInfo;

/**
 * A row showing a custom-element card: after the time is bound, the card binds the element.
 */
public abstract class BaseCustomHolder extends BaseMessageHolder implements CustomElemHandler {

    public BaseCustomHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(MessageInfo messageInfo, int position) {
        super.bind(messageInfo, position);
        bindElement(messageInfo, position);
    }
}
