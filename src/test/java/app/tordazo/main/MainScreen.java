package app.tordazo.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import app.tordazo.AppDriver;

/** Opens the main screen as a logged-in user and reads what it shows. */
public final class MainScreen {
    private MainScreen() {
    }

    /** Logs in through the app's call and opens the main screen, letting its start-up requests answer. */
    public static MainActivity open(AppDriver driver, long userId, String password, Intent intent) throws Exception {
        AppDriver.grantManifestPermissions();
        AppDriver.loginAs(userId, password);
        MainActivity main = driver.launch(MainActivity.class, intent);
        AppDriver.settle(1500);
        return main;
    }

    /** Taps a bottom tab and waits for its data. */
    public static void tab(Activity main, int id) {
        main.findViewById(id).performClick();
        AppDriver.settle(1500);
    }

    /** Lets the main looper's clock run on, so work the app has posted with a delay runs. */
    public static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        AppDriver.settle(200);
    }

    /** The next activity the app has asked to start, left in place for AppDriver.follow. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Drops the activities the app has asked to start so far, from the given one too. */
    public static void clearStarted(Activity from) {
        while (shadowOf(from).getNextStartedActivityForResult() != null) {
            // drained
        }
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drained
        }
    }

    /** The texts of the views with the given id in each shown row of a list, in order. */
    public static List<String> rowTexts(RecyclerView list, int textId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** Every text shown under a view, for checks on what a screen displays. */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
