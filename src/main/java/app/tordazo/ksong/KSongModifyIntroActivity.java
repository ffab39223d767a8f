/*
 * Edits the room introduction through KSongModifyActivity, which shows getCurrentValue, sends the
 * trimmed text as the "intro" field and caches the room the server returns.
 */
package app.tordazo.ksong;

import android.app.Activity;
import android.text.InputType;

import app.tordazo.R;
import app.tordazo.ksong.display.KSongManager;

/**
 * Edits the room's introduction.
 */
public class KSongModifyIntroActivity extends KSongModifyActivity {

    public static void start(Activity activity, long roomId, int requestCode) {
        start(activity, KSongModifyIntroActivity.class, roomId, requestCode);
    }

    @Override
    protected int getTitleRes() {
        return R.string.ksong_modify_intro_title;
    }

    @Override
    protected String getField() {
        return "intro";
    }

    @Override
    protected String getCurrentValue() {
        // Read from KSongManager's cached room detail for this room id.
        return KSongManager.getInstance().getDetailIntro(roomId);
    }

    @Override
    protected int getInputType() {
        // The multi-line flag lets the text wrap and take line breaks.
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
    }
}
