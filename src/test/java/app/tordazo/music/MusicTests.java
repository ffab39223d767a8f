package app.tordazo.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.main.MainActivity;
import app.tordazo.main.MainScreen;

/** Set-up shared by the song library and works tests. */
public final class MusicTests {
    private MusicTests() {
    }

    /** Logs the user in. */
    public static void start(long userId, String password) throws Exception {
        AppDriver.server();
        AppDriver.grantManifestPermissions();
        AppDriver.loginAs(userId, password);
    }

    /** Launches as AppDriver does, with a plain intent for the screen when none is given. */
    public static <T extends Activity> T launch(AppDriver driver, Class<T> type, Intent intent) {
        return driver.launch(type, intent == null ? new Intent(RuntimeEnvironment.getApplication(), type) : intent);
    }

    /**
     * Opens the song library as the app does: the main screen's room list, Alice's room, and the
     * song library entry of the room's "more" sheet. The caller leaves the room (RoomUi.leave).
     */
    public static MusicActivity openLibrary(AppDriver driver) throws Exception {
        MainActivity main = launch(driver, MainActivity.class, null);
        settle(1000);
        main.findViewById(R.id.bottom_item_ksong_room).performClick();
        settle(1000);
        RecyclerView rooms = main.findViewById(R.id.home_ksong_list);
        rooms.getChildAt(MainScreen.rowTexts(rooms, R.id.room_name).indexOf("Alice's Karaoke")).performClick();
        driver.follow(1500).findViewById(R.id.bottom_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.more_quku).performClick();
        return (MusicActivity) driver.follow(500);
    }

    /**
     * Runs the main looper, its clock moving on with real time so that delayed posts (such as
     * FileDownloader's batched messages) run too, until the condition holds or about five seconds
     * pass.
     */
    public static boolean await(BooleanSupplier condition) {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            settle(100);
        }
        return condition.getAsBoolean();
    }

    /** AppDriver.settle with the main looper's clock moved on by the same time. */
    public static void settle(long millis) {
        AppDriver.settle(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The nearest clickable view around a text that reads as given, under root (a list row or
     * grid cell whose label it is).
     */
    public static View tapTarget(View root, CharSequence text) {
        View found = find(root, text);
        if (found == null) {
            throw new AssertionError("nothing reads " + text);
        }
        View target = found;
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        return target;
    }

    private static View find(View view, CharSequence text) {
        if (view instanceof TextView && text.toString().contentEquals(((TextView) view).getText())
                && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
