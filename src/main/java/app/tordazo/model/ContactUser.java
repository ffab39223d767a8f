/*
 * A user entry for contact lists; copyToContactItem passes its id, converted to text, and its
 * profile fields into a ContactItemBean.
 */
package app.tordazo.model;

import app.tordazo.im.contact.ContactItemBean;

public class ContactUser extends BaseUserInfo {

    /**
     * Transient, so Gson skips it.
     */
    public transient int listIndex;

    public static void copyToContactItem(ContactItemBean bean, ContactUser contactUser) {
        bean.setId(contactUser.userId + "");
        bean.setSignature(contactUser.signature);
        bean.setNickname(contactUser.nickname);
        bean.setAvatarUrl(contactUser.avatarUrl);
    }

}
