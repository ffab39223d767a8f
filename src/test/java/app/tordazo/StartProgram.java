package app.tordazo;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.tordazo.start.StartActivity;

/**
 * Starts the program: the server stand-in, then the app under Robolectric from its launcher
 * activity, following each activity it opens and saving a PNG of each screen it reaches.
 * Run with: mvn -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {

    @Test
    public void start() throws Exception {
        AppDriver.server();
        AppDriver.grantManifestPermissions();
        AppDriver driver = new AppDriver();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), StartActivity.class.getName());
        Activity activity = driver.launch(StartActivity.class, launcher);
        int n = 0;
        while (activity != null) {
            File png = driver.saveScreen(activity, String.format("%02d-%s", ++n, activity.getClass().getSimpleName()));
            System.out.println("screen: " + png.getAbsolutePath());
            Activity next = driver.follow(1500);
            if (next == activity) {
                break;
            }
            activity = next;
        }
        System.out.println("ends on: " + (activity == null ? "nothing" : activity.getClass().getName()));
    }
}
