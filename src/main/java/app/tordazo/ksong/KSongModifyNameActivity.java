/*
 * Supplies the room-name case to KSongModifyActivity: a title string resource, the field key
 * "name", and the name KSongManager currently holds for roomId as the current value.
 */
package app.tordazo.ksong;

import android.app.Activity;

import app.tordazo.R;
import app.tordazo.ksong.display.KSongManager;

/**
 * Edits the room's name.
 */
public class KSongModifyNameActivity extends KSongModifyActivity {

    public static void start(Activity activity, long roomId, int requestCode) {
        // Passes this class to the shared start helper, so the base activity opens for this room
        // with the caller's request code.
        start(activity, KSongModifyNameActivity.class, roomId, requestCode);
    }

    @Override
    protected int getTitleRes() {
        return R.string.ksong_modify_name_title;
    }

    @Override
    protected String getField() {
        return "name";
    }

    @Override
    protected String getCurrentValue() {
        return KSongManager.getInstance().getDetailName(roomId);
    }
}
