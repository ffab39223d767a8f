package app.tordazo.im.chat.source;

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
     * Adds a message after the others.
     */
    void addMessage(MessageInfo message);

}
