/*
 * Reuses the user card dialog but routes its sendAite action to the listener given at
 * construction, passing it the profile the dialog holds.
 */
package app.tordazo.im.dialog;

import android.app.Activity;

import app.tordazo.ksong.dialog.UserCardDialog;
import app.tordazo.user.UserProfile;

public class UserPickerDialog extends UserCardDialog {

    private UserSelectListener listener;
    public UserPickerDialog(Activity activity, UserSelectListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    protected void sendAite() {
        listener.onUserSelected(userProfile);
    }

    public interface UserSelectListener{
        void onUserSelected(UserProfile profile);
    }
}
