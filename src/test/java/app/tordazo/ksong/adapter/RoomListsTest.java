/*
 * Exercises the karaoke room's side lists under Robolectric: the ranking drawer's wealth, charm
 * and online pages, and the owner's settings screen with its themes, managers, backgrounds and
 * blacklist. Each test enters a room through RoomUi.open as one account. Where another user is
 * needed, it opens a RoomUi.Peer in try-with-resources, so the peer is closed when the block ends.
 * Private helpers find a drawer page, a tab title, a named row or the settings activity, so each
 * test is a run of taps followed by checks on views or server replies.
 */
package app.tordazo.ksong.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.tordazo.R;
import app.tordazo.ksong.KSongActivity;
import app.tordazo.ksong.KSongBgActivity;
import app.tordazo.ksong.KSongBlacklistActivity;
import app.tordazo.ksong.KSongHelper;
import app.tordazo.ksong.KSongSettingActivity;
import app.tordazo.ksong.dialog.RoomUi;
import app.tordazo.ksong.dialog.UserCardDialog;
import app.tordazo.ksong.dialog.UserCardMoreDialog;

/**
 * The room's lists: the ranking drawer, and the owner's settings with its themes, managers,
 * blacklist and backgrounds.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomListsTest {

    /**
     * Runs after each test, failing ones included, so no room stays entered when the next test
     * opens its own.
     */
    @After
    public void tearDown() throws Exception {
        RoomUi.leave();
    }

    /** The list of the drawer's page at this position, the page of the tab there. */
    private static RecyclerView page(KSongActivity room, int position) {
        ViewPager pager = room.findViewById(R.id.ksong_users_pager);
        // The pager's adapter must be a FragmentPagerAdapter or the cast throws. requireView
        // throws IllegalStateException when the returned fragment has no view, so a page that was
        // never created fails here instead of yielding null.
        Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
        return fragment.requireView().findViewById(R.id.ksong_right_menu_recycler);
    }

    /** The title on the drawer's tab at this position. */
    private static String tab(KSongActivity room, int position) {
        ViewGroup tabs = room.findViewById(R.id.ksong_right_menu_indicator);
        // Each tab is read as a ViewGroup whose second child, at index 1, is the title TextView; a
        // tab laid out any other way fails with a ClassCastException.
        return ((TextView) ((ViewGroup) tabs.getChildAt(position)).getChildAt(1)).getText().toString();
    }

    /**
     * Scans adapter positions from 0 upward and returns the first row whose name text equals the
     * given name exactly; a name on no row fails the test with an AssertionError naming it.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (name.equals(RoomUi.text(RoomUi.item(list, i), R.id.ksong_menu_user_name))) {
                return RoomUi.item(list, i);
            }
        }
        throw new AssertionError("no " + name);
    }

    /** Draws the screen frame by frame, as a phone does, so the drawer slides to its end. */
    private static void slide(KSongActivity room) {
        View screen = room.getWindow().getDecorView();
        // The bitmap matches the decor view's size, so the window must already be laid out:
        // Bitmap.createBitmap throws on a zero width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Forty draws spaced 25 ms apart cover one second of frames, and the final 500 ms lets the
        // slide finish before the caller checks the drawer.
        for (int i = 0; i < 40; i++) {
            screen.draw(canvas);
            RoomUi.settle(25);
        }
        RoomUi.settle(500);
    }

    @Test
    public void drawerRanksGiftsListsOnlineUsersAndOpensCards() throws Exception {
        KSongActivity room = RoomUi.open(100001, "alice123", RoomUi.ALICE_ROOM);
        try (RoomUi.Peer carol = new RoomUi.Peer(100003, "carol123", RoomUi.ALICE_ROOM)) {
            // Carol gives Alice one gift through a server command before the drawer opens, so the
            // wealth ranking has a giver and the charm ranking a receiver.
            carol.command("gift.send", "toUid=100001&giftId=500002&giftQty=1&roomId=200001");
            room.findViewById(R.id.contribution_layout).performClick();
            DrawerLayout drawer = room.findViewById(R.id.ksong_drawer_layout);
            slide(room);
            // Checked only after slide, since the tap just starts the drawer's animation and
            // isDrawerOpen reports true only once it is fully open.
            assertTrue(drawer.isDrawerOpen(GravityCompat.END));

            // The Wealth tab ranks today's givers (Carol), the Charm tab those given gifts (Alice):
            // a row shows the score.
            assertEquals(room.getString(R.string.ksong_rank_wealth), tab(room, 0));
            View wealth = row(page(room, 0), "Carol");
            assertEquals(View.VISIBLE, wealth.findViewById(R.id.ksong_menu_user_score).getVisibility());
            assertEquals(room.getString(R.string.ksong_rank_charm), tab(room, 1));
            row(page(room, 1), "Alice");

            // The third page lists who is in the room, Alice and Carol, hence two rows, and unlike
            // ranking rows these hide the score.
            RecyclerView online = page(room, 2);
            assertEquals(2, online.getAdapter().getItemCount());
            View carolRow = row(online, "Carol");
            assertEquals(View.GONE, carolRow.findViewById(R.id.ksong_menu_user_score).getVisibility());
            carolRow.performClick();
            // Sliding again lets the drawer finish closing after the tap, which the last assertion
            // checks alongside Carol's card.
            slide(room);
            assertEquals("Carol", RoomUi.text(RoomUi.shown(UserCardDialog.class), R.id.ucard_name));
            assertFalse(drawer.isDrawerOpen(GravityCompat.END));
        }
    }

    private static Activity settings(KSongActivity room) throws Exception {
        room.findViewById(R.id.room_cover).performClick();
        // RoomUi.follow yields the activity the cover tap leads to; anything other than
        // KSongSettingActivity fails the assertion.
        Activity settings = RoomUi.follow();
        assertTrue(settings instanceof KSongSettingActivity);
        return settings;
    }

    private static void pickTheme(Activity settings, int theme) {
        // The same index picks the theme row and names the expected theme through
        // KSongHelper.getThemeName, so the list must hold themes in theme order; e.g.
        // pickTheme(settings, 2) taps row 2 and expects the label getThemeName(2).
        View row = RoomUi.item(settings.findViewById(R.id.ksong_setting_theme_recycler), theme);
        row.findViewById(R.id.theme_item_txt).performClick();
        RoomUi.settle(800);
        assertEquals(KSongHelper.getThemeName(theme), RoomUi.text(settings, R.id.ksong_setting_theme));
    }

    @Test
    public void ownerPicksThemeSeesManagersAndSwitchesBackground() throws Exception {
        KSongActivity room = RoomUi.open(100001, "alice123", RoomUi.ALICE_ROOM);
        Activity settings = settings(room);
        settings.findViewById(R.id.ksong_setting_theme_layout).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ksong_setting_theme_recycler).getVisibility());
        pickTheme(settings, 2);
        // The room screen behind the settings shows theme 2 too; picking theme 0 next checks that
        // a second choice replaces the first in the settings label.
        assertEquals(KSongHelper.getThemeName(2), RoomUi.text(room, R.id.theme));
        pickTheme(settings, 0);

        // The owner first, then the manager; a tap opens the member's card.
        RecyclerView managers = settings.findViewById(R.id.ksong_setting_member_recycler);
        assertEquals("Alice", RoomUi.text(RoomUi.item(managers, 0), R.id.manager_item_name));
        assertEquals(View.VISIBLE, RoomUi.item(managers, 0).findViewById(R.id.manager_item_owner).getVisibility());
        RoomUi.item(managers, 1).findViewById(R.id.manager_item_avatar).performClick();
        RoomUi.settle(800);
        UserCardDialog card = RoomUi.shown(UserCardDialog.class);
        assertEquals("Dave", RoomUi.text(card, R.id.ucard_name));
        card.dismiss();

        // Backgrounds: none, then the owner's own, which is in use; none is chosen, then hers again.
        settings.findViewById(R.id.ksong_setting_bg_layout).performClick();
        Activity backgrounds = RoomUi.follow();
        assertTrue(backgrounds instanceof KSongBgActivity);
        RecyclerView list = backgrounds.findViewById(R.id.ksong_bg_recycler);
        assertEquals("Night Sky", RoomUi.text(RoomUi.item(list, 1), R.id.ksong_bg_name));
        // Picks row 1 (Night Sky), row 0 (no background), then row 1 again; after each tap and its
        // 800 ms settle, the tapped row must be the selected one.
        for (int pick : new int[] {1, 0, 1}) {
            RoomUi.item(list, pick).findViewById(R.id.ksong_bg_content).performClick();
            RoomUi.settle(800);
            assertTrue(RoomUi.item(list, pick).findViewById(R.id.ksong_bg_content).isSelected());
        }
    }

    @Test
    public void blacklistedGuestIsListedAndLetBackIn() throws Exception {
        KSongActivity room = RoomUi.open(100001, "alice123", RoomUi.ALICE_ROOM);
        try (RoomUi.Peer bob = new RoomUi.Peer(100002, "bob123", RoomUi.ALICE_ROOM)) {
            bob.send("micqueue.join", "{index:1}");
            // Bob takes seat 1 through his micqueue.join on index 1. Tapping that seat opens his
            // card, from whose more menu Alice adds him to the blacklist.
            RoomUi.seat(room, 1).performClick();
            RoomUi.settle(800);
            RoomUi.click(RoomUi.shown(UserCardDialog.class), R.id.ucard_more);
            RoomUi.click(RoomUi.shown(UserCardMoreDialog.class), R.id.ksong_ucard_more_add_blacklist);
            // Being blacklisted closes Bob's channel, and the close event's reason says why.
            assertEquals("InBlacklist", bob.await("channel.close").getString("reason"));
        }
        Activity settings = settings(room);
        settings.findViewById(R.id.ksong_setting_blacklist_layout).performClick();
        Activity blacklist = RoomUi.follow();
        assertTrue(blacklist instanceof KSongBlacklistActivity);
        RecyclerView list = blacklist.findViewById(R.id.ksong_blacklist_recycler);
        View row = RoomUi.item(list, 0);
        assertEquals("Bob", RoomUi.text(row, R.id.blacklist_item_name));
        row.findViewById(R.id.blacklist_item_remove).performClick();
        RoomUi.settle(800);
        // Removing the only row empties the list and reveals the empty layout.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, blacklist.findViewById(R.id.empty_layout).getVisibility());
    }
}
