/*
 * Row callbacks: onItemDelete fires on a plain row tap, and onItemSing fires on a room-id tap.
 */
package app.tordazo.im.contact.listener;

import app.tordazo.im.contact.ContactItemBean;

public interface ContactItemListener {
    void onItemDelete(int position, ContactItemBean item);

    void onItemSing(int position, ContactItemBean item);
}
