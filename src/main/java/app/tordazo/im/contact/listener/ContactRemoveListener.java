/*
 * Fired by a row's revealed button after the row's swipe layout is closed.
 */
package app.tordazo.im.contact.listener;

import app.tordazo.im.contact.ContactItemBean;

public interface ContactRemoveListener {

    void onItemRemove(int position, ContactItemBean s);
}
