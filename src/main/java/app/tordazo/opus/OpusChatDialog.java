package app.tordazo.opus;

import android.content.Context;

import app.tordazo.im.chat.ChatActivity;
import app.tordazo.ksong.dialog.UserCardDialog;

public class OpusChatDialog extends UserCardDialog {
    public OpusChatDialog(Context context) {
        super(context);
    }

    /**
     * Opens a chat with the card's user by id and nickname, so userProfile and its user must already
     * be set.
     */
    @Override protected void sendAite() {
        ChatActivity.startChat(this.getContext(), false,
                String.valueOf(userProfile.user.userId),
                userProfile.user.nickname);
    }
}
