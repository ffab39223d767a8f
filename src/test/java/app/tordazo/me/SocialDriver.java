package app.tordazo.me;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.main.MainActivity;

/**
 * Runs the social screens as the program reaches them: logged in as a seeded user, the main
 * screen on the tab that starts them.
 */
public class SocialDriver extends AppDriver {

    /** Logs in and opens the main screen on the given bottom tab (R.id.bottom_item_*). */
    public MainActivity openMain(long userId, String password, int tabId) throws Exception {
        server();
        grantManifestPermissions();
        loginAs(userId, password);
        MainActivity main = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        follow(300);
        main.findViewById(tabId).performClick();
        settle(800);
        return main;
    }

    /** Taps a view of the running screen and follows into what it opens. */
    public Activity tap(View view) throws Exception {
        view.performClick();
        return follow(600);
    }

    /** Lets the main looper's clock run on by the given time, so delayed work comes due. */
    public static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle(300);
    }

    /** The view of a list row, laid out so that it can be tapped. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settle(50);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** A small PNG in the app's cache, as the system picker would hand one over. */
    public static File picture(String name, int color) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Answers the image picker that the activity opened with the given file. */
    public static void pick(Activity activity, File file) {
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            throw new AssertionError("no image picker opened: " + chooser);
        }
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        settle(800);
    }
}
