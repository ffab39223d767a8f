/*
 * Edits the room's user limit through KSongModifyActivity, which sends the trimmed input as the
 * "max_users" field and caches the room the server returns.
 */
package app.tordazo.ksong;

import android.app.Activity;
import android.text.InputType;

import app.tordazo.R;
import app.tordazo.ksong.display.KSongManager;

/**
 * Edits the most users the room takes.
 */
public class KSongModifyMaxUserActivity extends KSongModifyActivity {

    public static void start(Activity activity, long roomId, int requestCode) {
        start(activity, KSongModifyMaxUserActivity.class, roomId, requestCode);
    }

    @Override
    protected int getTitleRes() {
        return R.string.ksong_modify_max_user_title;
    }

    @Override
    protected String getField() {
        return "max_users";
    }

    @Override
    protected String getCurrentValue() {
        // Shows as text the value KSongManager.getDetailKind returns for this room.
        return String.valueOf(KSongManager.getInstance().getDetailKind(roomId));
    }

    @Override
    protected int getInputType() {
        // This gives a number keyboard, but the base screen still sends the value as a string, and
        // an empty one when the field is cleared.
        return InputType.TYPE_CLASS_NUMBER;
    }
}
