/*
 * Holds one picked user's account, nickname and icon URL as plain get and set fields; implementing
 * Serializable lets the whole object be put into an Intent or Bundle.
 */
package app.tordazo.im.group.member;

import java.io.Serializable;

/**
 * A user picked as a member of a new group.
 */
public class GroupMemberInfo implements Serializable {
    /**
     * Stays null until setAccount is called, as do the other two fields.
     */
    private String account;
    private String nickName;
    private String iconUrl;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
