package app.tordazo.im.chat.source;

import app.tordazo.im.chat.layout.message.MessageView;
import app.tordazo.im.message.MessageInfo;

import java.util.List;

/**
 * Chat data source abstraction
 */
public interface ChatDataSource {

    /**
     * Get the message data source list
     */
    List<MessageInfo> getDataSource();

    /**
     * Takes a message view, unlike the MessageInfo list returned above.
     */
    void addMessage(MessageView message);

}
