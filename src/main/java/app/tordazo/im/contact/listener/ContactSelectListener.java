/*
 * Fired when a row's checkbox changes, carrying the contact and its checked state.
 */
package app.tordazo.im.contact.listener;

import app.tordazo.im.contact.ContactItemBean;

public interface ContactSelectListener {

    void onSelectChanged(ContactItemBean data, boolean isSelected);
}
