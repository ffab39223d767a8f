/*
 * Exposes the user id a mention refers to; MentionSpan implements it.
 */
package app.tordazo.im.chat.layout.input;

public interface Mentionable {

    String getUserId();
}
