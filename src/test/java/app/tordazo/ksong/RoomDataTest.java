/*
 * Drives the app against the stub server through AppDriver and checks two kinds of data the room
 * keeps. The first is the animation records written to the local database after start-up. The
 * second is the room detail and gift catalog that KSongManager hands to DataCallback objects. Each
 * test logs a user in and serves the bound services before any room code runs. Callbacks append
 * what they receive to local lists, and the assertions read those lists only after a fixed settle,
 * so list order is the order in which the manager reported.
 */
package app.tordazo.ksong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.dao.TordazoDataBase;
import app.tordazo.ksong.bean.ChannelDetail;
import app.tordazo.ksong.bean.GiftCatalog;
import app.tordazo.ksong.dialog.RoomUi;
import app.tordazo.ksong.display.KSongManager;
import app.tordazo.main.MainActivity;
import app.tordazo.model.StringPair;

/**
 * What the room keeps from the server: the animations fetched at start, which play as entrance
 * effects, and the cache of the last room's detail and the gift catalog.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomDataTest {

    @After
    public void tearDown() throws Exception {
        // Runs after every test, passed or failed; RoomTests.finish is the same shared teardown
        // that each room test class in this package calls.
        RoomTests.finish();
    }

    private static StringPair animation(String name) {
        // Returns null until the named animation has been stored; the test reads the pair's second
        // value as a file path and checks its size.
        return TordazoDataBase.getInstance().lottieDao().findById(name);
    }

    @Test
    public void animationsFetchedAtStartPlayAsEntranceEffects() throws Exception {
        AppDriver.server();
        AppDriver.grantManifestPermissions();
        AppDriver.loginAs(100001, "alice123");
        AppDriver driver = new AppDriver();
        AppDriver.serveBoundServices();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        String[] names = {"gift_rose", "gift_car", "gift_rocket", "medal_bag", "medal_mount"};
        // Polls for up to 50 rounds, each settling and idling the main looper for 100 ms, and
        // stops as soon as medal_mount, the last name in the list, is present.
        for (int i = 0; i < 50 && animation("medal_mount") == null; i++) {
            AppDriver.settle(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The loop waits only for medal_mount, so this extra settle gives the other four names
        // time as well before all five are checked.
        AppDriver.settle(500);
        for (String name : names) {
            assertNotNull(name, animation(name));
            // A record alone is not enough: the file it points at must also be non-empty, so a
            // record left by a failed download fails here with that animation's name.
            assertTrue(name, new File(animation(name).second).length() > 0);
        }

        KSongActivity.startRoom(main, RoomUi.ALICE_ROOM);
        // The screen that follow returns is cast directly, so if a different screen opens the test
        // fails with a ClassCastException rather than an assertion message.
        KSongActivity room = (KSongActivity) driver.follow(1500);
        // Bob wears a mount: his entrance plays it with his name.
        try (RoomUi.Peer bob = new RoomUi.Peer(100002, "bob123", RoomUi.ALICE_ROOM)) {
            AppDriver.settle(1500);
            assertEquals(View.VISIBLE, room.findViewById(R.id.ksong_mount_layout).getVisibility());
            assertEquals("Bob", ((TextView) room.findViewById(R.id.ksong_mount_bar_name)).getText().toString());
            assertEquals(View.VISIBLE, room.findViewById(R.id.ksong_mount_lottie).getVisibility());
        }
    }

    /** Records what a load reports: "cache:" or "server:" with the room's name. */
    private static List<String> loadDetail(long roomId) {
        // Each call gets a fresh list, so reports from earlier loads never mix in; onCache,
        // onSuccess and onError append in the order the manager calls them.
        List<String> seen = new ArrayList<>();
        KSongManager.getInstance().loadRoomDetail(roomId, new KSongManager.DataCallback<ChannelDetail>() {
            @Override
            public void onCache(ChannelDetail detail) {
                seen.add("cache:" + detail.channel.name);
            }

            @Override
            public void onSuccess(ChannelDetail detail) {
                seen.add("server:" + detail.channel.name);
            }

            @Override
            public void onError(int errorCode, String message) {
                seen.add("error:" + message);
            }
        });
        // Reports can arrive after loadRoomDetail returns, so the list is returned only after this
        // settle, and anything later than that is not seen.
        AppDriver.settle(600);
        return seen;
    }

    @Test
    public void cacheAnswersFirstForTheLastRoomLoadedAndHandsOutCopies() throws Exception {
        AppDriver.server();
        AppDriver.loginAs(100002, "bob123");
        AppDriver.serveBoundServices();
        // The first load only primes the cache and its result is ignored; a cache answer is
        // possible only on a repeat load of the same room.
        loadDetail(200002L);
        assertEquals(List.of("cache:Carol's Stage", "server:Carol's Stage"), loadDetail(200002L));
        // One room is kept: loading another drops the first.
        assertEquals(List.of("server:Alice's Karaoke"), loadDetail(RoomUi.ALICE_ROOM));
        // Room 200002 is loaded again here, so it becomes the held entry once more, which the two
        // getDetailName checks below rely on.
        assertEquals(List.of("server:Carol's Stage"), loadDetail(200002L));
        assertEquals("Carol's Stage", KSongManager.getInstance().getDetailName(200002L));
        // For a room that is not held, getDetailName gives an empty string rather than null.
        assertEquals("", KSongManager.getInstance().getDetailName(RoomUi.ALICE_ROOM));

        // Only onSuccess records a catalog, so catalogs.get(0) throws if the server's answer did
        // not arrive within the settle.
        List<GiftCatalog> catalogs = new ArrayList<>();
        KSongManager.getInstance().loadPlaylist(new KSongManager.DataCallback<GiftCatalog>() {
            @Override
            public void onCache(GiftCatalog catalog) {
            }

            @Override
            public void onSuccess(GiftCatalog catalog) {
                catalogs.add(catalog);
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
        AppDriver.settle(600);
        GiftCatalog copy = catalogs.get(0);
        // Emptying the delivered catalog's list must leave the manager's own list intact, which
        // the next copyPlaylist call proves.
        copy.giftList.clear();
        assertTrue("a copy's list is its own", KSongManager.getInstance().copyPlaylist().giftList.size() > 0);
        long giftId = KSongManager.getInstance().copyPlaylist().giftList.get(0).id;
        // The quantity set through updateSongStatus shows up in a later copy: the first gift's qty
        // reads 7 afterwards.
        KSongManager.getInstance().updateSongStatus(giftId, 7);
        assertEquals(7, KSongManager.getInstance().copyPlaylist().giftList.get(0).qty);
    }
}
