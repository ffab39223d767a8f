/*
 * Checks the one-time guide overlays of the main screen: when each one appears, what closing it
 * leads to, and that GuidePrefs remembers it. Guides are found by id in the window's decor view,
 * and a null result means the guide is not up. The stub server's user state is edited before the
 * screen opens, so the start shows the guide under test. dismissGuides clears whatever the start
 * put up before a test looks for a later guide.
 */
package app.tordazo.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.main.MainActivity;
import app.tordazo.main.MainScreen;
import tordazo.stub.server.State;
import tordazo.stub.server.StubServer;

/** The one-time guides of the main screen and the say-hello greeting of a new user. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    private static View guideView(Activity activity, int id) {
        // Returns null when no view with this id is present, which the tests use to assert a guide
        // has closed or never showed.
        return activity.getWindow().getDecorView().findViewById(id);
    }

    @Test
    public void sayHelloGreetsServerSuggestionsThenDailySignGuideFollows() throws Exception {
        StubServer server = AppDriver.server();
        State.User dave = server.state().user(100004);
        // Set before MainScreen.open, so the start sees a user who has not greeted and puts up the
        // say-hello guide.
        dave.saidHello = false;
        MainActivity main = MainScreen.open(new AppDriver(), 100004, "dave123", new Intent());

        View button = guideView(main, R.id.sayhello_btn);
        assertNotNull("the say-hello guide is shown", button);
        RecyclerView list = (RecyclerView) guideView(main, R.id.sayhello_list);
        List<String> names = MainScreen.rowTexts(list, R.id.item_name);
        // For users 100001 to 100003, each is listed exactly when user 100004 does not already
        // follow them; the message prints the list and the name.
        for (long id = 100001; id <= 100003; id++) {
            String name = server.state().user(id).nickname;
            assertEquals(names + " and " + name, !dave.following.contains(id), names.contains(name));
        }

        button.performClick();
        AppDriver.settle(1000);
        // After the click settles, another 2000 ms passes, and the daily sign guide is expected to
        // be up afterwards.
        MainScreen.later(2000);
        assertTrue("the greeting is reported", dave.saidHello);
        assertNull("the say-hello guide closed", guideView(main, R.id.sayhello_btn));
        assertNotNull("the daily sign guide follows", guideView(main, R.id.guide_ok));
        assertTrue(GuidePrefs.isDailySignGuided());
    }

    @Test
    public void createRoomGuideShowsOnceThenIsRemembered() throws Exception {
        AppDriver driver = new AppDriver();
        MainActivity main = MainScreen.open(driver, 100002, "bob123", new Intent());
        // Clears the start's guides, so the guide_ok found after the tab switch belongs to the
        // create-room guide.
        dismissGuides(main);
        assertTrue(!GuidePrefs.isCreateKroomGuided());

        MainScreen.tab(main, R.id.bottom_item_ksong_room);
        MainScreen.later(300);
        View ok = guideView(main, R.id.guide_ok);
        assertNotNull("the create-room guide is shown", ok);
        // The flag is already stored once the guide shows, before its OK is clicked.
        assertTrue(GuidePrefs.isCreateKroomGuided());
        ok.performClick();
        assertNull(guideView(main, R.id.guide_ok));

        // A new main screen reads the stored flag, so switching tabs there must not show the guide
        // again.
        MainActivity again = driver.launch(MainActivity.class, new Intent());
        AppDriver.settle(1500);
        dismissGuides(again);
        MainScreen.tab(again, R.id.bottom_item_ksong_room);
        MainScreen.later(300);
        assertNull("shown only once", guideView(again, R.id.guide_ok));
    }

    @Test
    public void meTaskGuideIsLeftOutWhenTheScreenClosesFirst() throws Exception {
        AppDriver driver = new AppDriver();
        MainActivity main = MainScreen.open(driver, 100002, "bob123", new Intent());
        dismissGuides(main);
        // The tab opens and the app is closed before the guide's 300 ms are up.
        main.findViewById(R.id.bottom_item_me).performClick();
        // Runs the tab's fragment transaction now, so its delayed guide is scheduled before the
        // screen is destroyed.
        main.getSupportFragmentManager().executePendingTransactions();
        main.finish();
        driver.top().pause().stop().destroy();
        MainScreen.later(300);
        // The 300 ms pass only after destroy, so the flag must still be unset.
        assertTrue(!GuidePrefs.isMeTaskGuided());
    }

    /** Closes whatever guide the start left up (the say-hello or daily sign guide). */
    private static void dismissGuides(Activity activity) {
        MainScreen.later(300);
        // At most three rounds: each OK may bring up the next guide, and a guide still up after
        // three makes the assertion fail.
        for (int i = 0; i < 3; i++) {
            View ok = guideView(activity, R.id.guide_ok);
            if (ok == null) {
                return;
            }
            ok.performClick();
            AppDriver.settle(500);
        }
        assertEquals(null, guideView(activity, R.id.guide_ok));
    }
}
