package app.tordazo.im.chat.layout.message.card;

import app.tordazo.im.message.MessageInfo;

/**
 * Fills a card from the custom element of a message.
 */
public interface CustomElemHandler {
    void bindElement(MessageInfo msg, int position);
}
