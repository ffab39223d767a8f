/*
 * Drives the main screen as user 100001 against the stub server and checks each bottom tab, the
 * K-song button and the floating button. Every test starts from setUp, which opens the screen
 * through MainScreen and then drains the activity starts made while it loaded, so a later
 * nextStarted returns only what the test's own tap asked for. Where the server owns a value, such
 * as room order, video titles or follow counts, the expected value is read from its state rather
 * than written out. After each tap, tab, settle or follow lets the app's requests answer before
 * anything is checked.
 */
package app.tordazo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.common.webview.WebViewActivity;
import app.tordazo.home.ksongroom.HomeKSongRoomActivity;
import app.tordazo.home.ksongroom.KSongRoomAdapter;
import app.tordazo.ksong.bean.ChannelInfo;
import app.tordazo.ksong.KSongActivity;
import app.tordazo.search.SearchActivity;
import tordazo.app.base.util.PrefsUtil;
import tordazo.stub.server.State;
import tordazo.stub.server.StubServer;

/** The main screen's tabs, K-song button and floating button, each showing what the server holds. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    /**
     * The stub backend; tests here only read its state, to derive what the screen should show.
     */
    private StubServer server;
    private AppDriver driver;
    /**
     * A fresh main activity for each test, opened by setUp.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        driver = new AppDriver();
        // User 100001 is the one the Me-tab and K-song tests look up as alice; the empty Intent
        // leaves the start tab to the app, which the K-song button test expects to be the music
        // tab.
        main = MainScreen.open(driver, 100001, "alice123", new Intent());
        // Start-up starts are dropped here because nextStarted only peeks and leaves them queued;
        // without this, a test's first nextStarted could return a start-up activity instead of the
        // one its tap opened.
        MainScreen.clearStarted(main);
    }

    @Test
    public void squareTabShowsRecommendedVideosAndOpensSearch() {
        MainScreen.tab(main, R.id.bottom_item_square);
        View square = main.findViewById(R.id.container);
        List<String> texts = MainScreen.shownTexts(square);
        // texts.toString() is the failure message, so a failing run lists everything that was
        // shown.
        assertTrue(texts.toString(), texts.containsAll(List.of("Recommended", "Newest", "Friends")));
        String video = null;
        for (State.Post post : server.state().posts.values()) {
            // The first seeded one: tests may publish more.
            if (video == null && post.type == 5 && post.mv != null && post.mv.type == 0) {
                video = post.mv.title;
            }
        }
        // shownTexts never adds null, so if no post matched and video stayed null, this fails
        // instead of passing.
        assertTrue(texts + " lacks " + video, texts.contains(video));

        main.findViewById(R.id.home_top_search).performClick();
        Intent search = MainScreen.nextStarted();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The default 0 in getIntExtra means a missing extra fails as well; search opened from
        // this tab must carry 2.
        assertEquals(2, search.getIntExtra("key_music_from_type", 0));
    }

    @Test
    public void ksongRoomTabListsServerRoomsByWeightAndOpensOne() throws Exception {
        MainScreen.tab(main, R.id.bottom_item_ksong_room);
        List<State.Room> rooms = new ArrayList<>(server.state().rooms.values());
        // Sorts by negated weight, so the heaviest room comes first; the sort is stable, so
        // weights 5, 9, 5 give the 9 first and then the two 5s in map order.
        rooms.sort(Comparator.comparingInt((State.Room r) -> -r.weight));
        List<String> expected = new ArrayList<>();
        for (State.Room room : rooms) {
            expected.add(room.name);
        }
        RecyclerView list = main.findViewById(R.id.home_ksong_list);
        // rowTexts lays the list out 8000 pixels tall, so every room is expected to have a bound
        // row, not just a screen's worth.
        assertEquals(expected, MainScreen.rowTexts(list, R.id.room_name));

        // Row 0 is the heaviest room after the sort, so its id must reach KSongActivity as
        // KEY_CHANNEL_ID; the 0 default makes a missing extra fail.
        list.getChildAt(0).performClick();
        Intent open = MainScreen.nextStarted();
        assertEquals(KSongActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(rooms.get(0).id, open.getLongExtra("KEY_CHANNEL_ID", 0));
        // The KSongActivity start is still queued after the peek; dropping it lets follow find the
        // start the arrow asks for.
        MainScreen.clearStarted(main);

        main.findViewById(R.id.home_ksong_list_arrow).performClick();
        HomeKSongRoomActivity all = (HomeKSongRoomActivity) driver.follow(1500);
        List<String> shown = MainScreen.rowTexts(all.findViewById(R.id.home_ksong_list), R.id.room_name);
        // The full list is compared by size and membership only, so its order is not checked.
        assertEquals(expected.size(), shown.size());
        assertTrue(shown.containsAll(expected));
    }

    @Test
    public void roomRowReboundBeforeItsBorderLoadedShowsNoBorder() {
        MainScreen.tab(main, R.id.bottom_item_ksong_room);
        RecyclerView list = main.findViewById(R.id.home_ksong_list);
        // This first layout creates the rows so the adapter holds the server's rooms before they
        // are copied.
        MainScreen.rowTexts(list, R.id.room_name);
        KSongRoomAdapter adapter = (KSongRoomAdapter) list.getAdapter();
        List<ChannelInfo> rooms = new ArrayList<>();
        adapter.copyItemsTo(rooms);
        ChannelInfo framed = null;
        ChannelInfo plain = null;
        // framed ends up as the last room with a non-empty borderUrl and plain as the last without
        // one, so the server must hold at least one of each.
        for (ChannelInfo room : rooms) {
            if (room.borderUrl == null || room.borderUrl.isEmpty()) {
                plain = room;
            } else {
                framed = room;
            }
        }
        // Each row starts on a framed room's border, then is bound to a room with none before the
        // border task ends, as when rows are reused in a scroll.
        adapter.setItems(new ArrayList<>(List.of(framed, framed, framed)));
        MainScreen.rowTexts(list, R.id.room_name);
        // The rebinding comes right after the framed layout, with no settle in between, so the
        // plain bind happens while the border task is still pending.
        adapter.setItems(new ArrayList<>(List.of(plain, plain, plain)));
        MainScreen.rowTexts(list, R.id.room_name);
        // Lets the pending border task finish; its late result must not frame a row that now shows
        // a plain room.
        AppDriver.settle(1000);
        MainScreen.rowTexts(list, R.id.room_name);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only rows whose layout holds the svga view are checked; zero top padding and a GONE
            // svga together mean no border is drawn.
            if (row.findViewById(R.id.room_border_svga) != null) {
                assertEquals(0, row.findViewById(R.id.room_pic_layout).getPaddingTop());
                assertEquals(View.GONE, row.findViewById(R.id.room_border_svga).getVisibility());
            }
        }
    }

    @Test
    public void roomTabHeaderShowsServerBannersAndNotice() {
        MainScreen.tab(main, R.id.bottom_item_ksong_room);
        View header = main.findViewById(R.id.home_top_content);
        ViewGroup banner = header.findViewById(R.id.home_top_banner);
        // The pager is taken as the banner's first child; the 2 pages are the server's banners.
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        assertEquals(2, pages.getAdapter().getCount());
        // The banner data is also written to prefs under home_banner, so it must include the first
        // banner's title.
        assertTrue("cached for the next start", PrefsUtil.getString("home_banner").contains("Weekly contest"));
        List<String> texts = MainScreen.shownTexts(header);
        assertTrue(texts.toString(), texts.contains("Welcome to the karaoke rooms, be kind to each other."));

        pages.getChildAt(0).findViewById(R.id.banner_image).performClick();
        Intent page = MainScreen.nextStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Weekly contest", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").endsWith("/app/board.html"));
    }

    @Test
    public void imTabShowsMessagePage() {
        MainScreen.tab(main, R.id.bottom_item_im);
        List<String> texts = MainScreen.shownTexts(main.findViewById(R.id.container));
        assertTrue(texts.toString(), texts.containsAll(List.of("Messages", "Contacts", "Blacklist")));
        assertNotNull(main.findViewById(R.id.conversation_list));
        // The tab view's selected state shows the bottom bar marks IM as the current tab.
        assertTrue(main.findViewById(R.id.bottom_item_im).isSelected());
    }

    @Test
    public void meTabShowsProfileCountsAndEntrancesFromServer() {
        State.User alice = server.state().user(100001);
        MainScreen.tab(main, R.id.bottom_item_me);
        View me = main.findViewById(R.id.container);
        List<String> texts = MainScreen.shownTexts(me);
        assertTrue(texts.toString(), texts.containsAll(List.of(alice.nickname, alice.signature, "Levels", "Tasks")));
        // The follow count is the size of alice's following set on the server; get(0) is the first
        // text shown under the count view.
        assertEquals(String.valueOf(alice.following.size()), MainScreen.shownTexts(main.findViewById(R.id.user_follow_count)).get(0));
        int fans = 0;
        // Fans are counted from users 100002 to 100004 who follow alice; if only 100002 and 100003
        // do, fans is 2 and the count view must show "2".
        for (long id = 100002; id <= 100004; id++) {
            fans += server.state().user(id).following.contains(alice.id) ? 1 : 0;
        }
        assertEquals(String.valueOf(fans), MainScreen.shownTexts(main.findViewById(R.id.user_fans_count)).get(0));
    }

    @Test
    public void ksongButtonOpensRecentRoomsPanel() {
        View button = main.findViewById(R.id.main_ksong);
        assertEquals("hidden on the music tab", View.GONE, button.getVisibility());
        MainScreen.tab(main, R.id.bottom_item_ksong_room);
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        AppDriver.settle(1000);
        View panel = main.findViewById(R.id.ksong_history_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        List<String> texts = MainScreen.shownTexts(panel);
        State.User alice = server.state().user(100001);
        // The balance line is built from alice's point value on the server.
        assertTrue(texts.toString(), texts.contains("Balance: " + alice.point));
        // Room 200001 must be listed among the recent rooms.
        assertTrue(texts.toString(), texts.contains(server.state().rooms.get(200001L).name));

        // While the panel is open a tap on a tab only closes it.
        main.findViewById(R.id.bottom_item_music).performClick();
        AppDriver.settle(1000);
        // The music tab stays unselected and the button stays shown, so the tap only closed the
        // panel and did not switch tabs.
        assertFalse(main.findViewById(R.id.bottom_item_music).isSelected());
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    @Test
    public void floatingButtonShowsServerItemAndOpensItsPage() {
        View fab = main.findViewById(R.id.main_fab);
        // The floating button is shown on the start tab; its tap must open the store page in
        // WebViewActivity.
        assertEquals(View.VISIBLE, fab.getVisibility());
        main.findViewById(R.id.floating_action_button).performClick();
        Intent page = MainScreen.nextStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").endsWith("/app/store.html"));

        MainScreen.tab(main, R.id.bottom_item_ksong_room);
        // Switching to the K-song room tab hides it.
        assertEquals(View.GONE, fab.getVisibility());
    }
}
