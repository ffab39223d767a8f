/*
 * Checks three screens reached from the Me tab: favourites for Carol, the personal show pickers
 * for alice and the entrance grid for Bob. Tests that add favourites or medals to the stub
 * server's users remove them in finally, so other tests see the seeded state. Started activities
 * are read with a nextStarted that removes each intent it returns, so calls in a row give the
 * starts one by one. The helpers read lists through their adapters and find views by the text they
 * show.
 */
package app.tordazo.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.tordazo.R;
import app.tordazo.common.webview.WebViewActivity;
import app.tordazo.mv.MVDetailActivity;
import app.tordazo.opus.detail.OpusDetailActivity;
import app.tordazo.personalspace.SpaceBadgeItem;
import tordazo.app.base.recyclerview.LoadMoreAdapter;
import tordazo.stub.server.State;

/** The lists the Me tab opens: favourites, the personal show pickers and the entrance grid. */
@RunWith(RobolectricTestRunner.class)
public class MeListsTest {

    /**
     * Unlike MainScreen.nextStarted, this removes the intent it returns, so the second call after
     * two taps gives the second start.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static List<String> names(RecyclerView list) {
        List<SpaceBadgeItem> items = new ArrayList<>();
        ((TitleAdapter) list.getAdapter()).copyItemsTo(items);
        List<String> names = new ArrayList<>();
        for (SpaceBadgeItem item : items) {
            // Item id 0 is the empty choice and is shown as "none" whatever its name.
            names.add(item.id == 0 ? "none" : item.name);
        }
        return names;
    }

    private static View findText(View view, String text) {
        // contentEquals compares the CharSequence from getText directly; the search is depth first
        // and returns the first match, or null if nothing matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void favouritesListSongsAndVideosAndOpenThem() throws Exception {
        State.User carol = SocialDriver.server().state().user(100003);
        // The two ids are expected to show as a song and then a video, in that order.
        carol.favorites.add(300001L);
        carol.favorites.add(300004L);
        try {
            SocialDriver driver = new SocialDriver();
            Activity main = driver.openMain(100003, "carol123", R.id.bottom_item_me);
            Activity favorites = driver.tap(main.findViewById(R.id.me_content_collect));
            assertTrue(favorites instanceof FavoriteActivity);
            RecyclerView list = favorites.findViewById(R.id.me_favorite_recycler);
            assertEquals(2, ((LoadMoreAdapter<?>) list.getAdapter()).getDataCount());
            View song = SocialDriver.row(list, 0);
            assertEquals("Song One", ((TextView) song.findViewById(R.id.favorite_opus_title)).getText().toString());
            assertEquals("Duet Plate", ((TextView) SocialDriver.row(list, 1).findViewById(R.id.favorite_opus_title)).getText().toString());

            song.performClick();
            // A song row opens OpusDetailActivity and a video row opens MVDetailActivity.
            assertEquals(OpusDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
            SocialDriver.row(list, 1).performClick();
            assertEquals(MVDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
        } finally {
            carol.favorites.clear();
        }
    }

    @Test
    public void personalShowSetsTheDefaultTitleAndMount() throws Exception {
        State.User alice = SocialDriver.server().state().user(100001);
        alice.medals.add(400003L);
        // 400005 is the mount shown as Sports Car, as the defaultMedals check after picking mount
        // row 1 shows.
        alice.medals.add(400005L);
        try {
            SocialDriver driver = new SocialDriver();
            Activity main = driver.openMain(100001, "alice123", R.id.bottom_item_me);
            Activity show = driver.tap(main.findViewById(R.id.me_content_show_manager));
            assertTrue(show instanceof PersonalShowActivity);
            RecyclerView titles = show.findViewById(R.id.title_recycler);
            RecyclerView mounts = show.findViewById(R.id.mount_recycler);
            assertEquals("[none, Golden Voice]", names(titles).toString());
            assertEquals("[none, Gift Bag]", names(show.findViewById(R.id.avatar_box_recycler)).toString());
            assertEquals("[none, Sports Car]", names(mounts).toString());
            // Title row 1 is medal 400002, which is already among alice's default medals, so it
            // starts selected.
            assertTrue("the default title is selected", selected(titles, 1));
            assertTrue("no mount is worn", selected(mounts, 0));

            // Both picks are made before a single settle, so the two requests must not undo each
            // other.
            SocialDriver.row(titles, 0).findViewById(R.id.title_content).performClick();
            SocialDriver.row(mounts, 1).findViewById(R.id.avatar_box_content).performClick();
            SocialDriver.settle(800);
            assertFalse(alice.defaultMedals.contains(400002L));
            assertTrue(alice.defaultMedals.contains(400005L));
            assertTrue(selected(titles, 0) && !selected(titles, 1));
            assertTrue(selected(mounts, 1) && !selected(mounts, 0));

            SocialDriver.row(titles, 1).findViewById(R.id.title_content).performClick();
            SocialDriver.settle(600);
            assertTrue(alice.defaultMedals.contains(400002L));
            assertTrue(selected(titles, 1));
        } finally {
            // Puts back the seeded medal lists; 400002 was made a default again by the last pick,
            // so only the added ids are taken out.
            alice.medals.removeAll(java.util.Arrays.asList(400003L, 400005L));
            alice.defaultMedals.remove(400005L);
        }
    }

    private static boolean selected(RecyclerView list, int position) {
        // The selected state is read from the row's first child, not the row itself.
        return ((ViewGroup) SocialDriver.row(list, position)).getChildAt(0).isSelected();
    }

    @Test
    public void entranceGridOpensItsPage() throws Exception {
        SocialDriver driver = new SocialDriver();
        Activity main = driver.openMain(100002, "bob123", R.id.bottom_item_me);
        View grid = main.findViewById(R.id.find_entrance_layout);
        assertEquals(View.VISIBLE, grid.getVisibility());
        View tasks = findText(grid, "Tasks");
        ((View) tasks.getParent()).performClick();
        Intent web = nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // toUri(0) covers the whole intent, so task.html may be in its data or in an extra.
        assertTrue(web.toUri(0), web.toUri(0).contains("task.html"));
    }
}
