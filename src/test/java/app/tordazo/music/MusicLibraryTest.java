/*
 * Tests the song library as a room's "more" sheet opens it. The tabs must list the server's songs
 * by category, and the search bar must open a search for the current tab. A download must be
 * stored, listed and deletable, and a failed one must leave nothing behind. The static helpers
 * page, library, names, row and forget find a library page, read its rows and clear stored songs;
 * the other tests of the package use them as well. setUp logs in, and tearDown leaves the room
 * that opening the library entered.
 */
package app.tordazo.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.dao.TordazoDataBase;
import app.tordazo.ksong.dialog.RoomUi;
import app.tordazo.model.SongInfo;
import app.tordazo.music.list.MusicListAdapter;
import app.tordazo.search.SearchActivity;
import tordazo.stub.server.State;

/** The song library as a room's "more" sheet opens it. */
@RunWith(RobolectricTestRunner.class)
public class MusicLibraryTest {
    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() throws Exception {
        RoomUi.leave();
    }

    @Before
    public void setUp() throws Exception {
        MusicTests.start(100001, "alice123");
    }

    /**
     * Returns the first child fragment of the library that is an instance of the type. Throws
     * AssertionError when the library holds none, for instance before its pages are attached.
     */
    static <T extends Fragment> T page(Fragment library, Class<T> type) {
        for (Fragment f : library.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no page " + type);
    }

    static Fragment library(MusicActivity activity) {
        // The library is the fragment placed in the activity's music_root container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.music_root);
    }

    /**
     * Reads the adapter rather than the views, so rows off screen count too. The order matches
     * adapter positions, which row relies on.
     */
    static List<String> names(BaseMusicFragment page) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < page.adapter.getDataCount(); i++) {
            names.add(page.adapter.getItem(i).name);
        }
        return names;
    }

    /** The row of the song with this name, laid out on screen. */
    static View row(BaseMusicFragment page, String name) {
        RecyclerView list = page.getView().findViewById(R.id.music_recycler);
        int index = names(page).indexOf(name);
        if (index < 0) {
            throw new AssertionError("no row " + name + " in " + names(page));
        }
        // Scrolling and then settling lets the list bind a holder for that position before it is
        // looked up.
        list.scrollToPosition(index);
        MusicTests.settle(100);
        return list.findViewHolderForAdapterPosition(index).itemView;
    }

    /** Drops a download an earlier test of this process may have left in the shared database. */
    public static void forget(String songId) {
        // Does nothing when no song with this id is stored.
        SongInfo stored = TordazoDataBase.getInstance().opusDao().findById(songId);
        if (stored != null) {
            TordazoDataBase.getInstance().opusDao().delete(stored);
        }
    }

    @Test
    public void tabsListTheServersSongsAndSearchOpensForTheTab() throws Exception {
        MusicActivity activity = MusicTests.openLibrary(driver);
        MusicTests.settle(1000);
        Fragment library = library(activity);
        // Each song on the stub server is checked both ways: category 0 must be on the hot page
        // and nowhere else, category 2 on the drama page. A category-2 song found on the hot page
        // fails the test, and the song's name is the message.
        for (State.Song song : AppDriver.server().state().songs.values()) {
            List<String> hot = names(page(library, TamperMusicFragment.class));
            List<String> drama = names(page(library, DramaMusicFragment.class));
            assertEquals(song.name, song.category == 0, hot.contains(song.name));
            assertEquals(song.name, song.category == 2, drama.contains(song.name));
        }

        View searchBar = activity.findViewById(R.id.music_search_bar);
        searchBar.performClick();
        // Reading the next started intent removes it, so each later check sees only what the last
        // tap started.
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The hot tab searches with type 0 and the drama tab with type 2.
        assertEquals(0, search.getIntExtra("key_type", -1));

        View tabs = activity.findViewById(R.id.music_tab_indicator);
        // Changing tabs also changes the search box's hint.
        MusicTests.tapTarget(tabs, activity.getString(R.string.music_drama_title)).performClick();
        MusicTests.settle(200);
        assertEquals(activity.getString(R.string.music_search_drama_hint),
                ((TextView) activity.findViewById(R.id.search_edit)).getHint().toString());
        searchBar.performClick();
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("key_type", -1));

        MusicTests.tapTarget(tabs, activity.getString(R.string.music_downloaded_title)).performClick();
        MusicTests.settle(200);
        searchBar.performClick();
        // The downloaded tab's search bar starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void downloadedSongIsStoredListedAndDeleted() throws Exception {
        MusicActivity activity = MusicTests.openLibrary(driver);
        MusicTests.settle(1000);
        // Cleared after the library opens, so the hot row is bound while the song counts as not
        // downloaded yet.
        forget("1001");
        TamperMusicFragment hot = page(library(activity), TamperMusicFragment.class);
        row(hot, "Song One").findViewById(R.id.music_item_download).performClick();
        assertTrue(MusicTests.await(() -> TordazoDataBase.getInstance().opusDao().findById("1001") != null));
        SongInfo stored = TordazoDataBase.getInstance().opusDao().findById("1001");
        assertTrue(new File(stored.path).length() > 0);
        // The stored duration is taken from the file, and the stub serves a placeholder of
        // AppDriver.PLACEHOLDER_MILLIS.
        assertEquals(AppDriver.PLACEHOLDER_MILLIS, stored.duration);
        View row = row(hot, "Song One");
        // After the download, the row offers the mic and hides the download button.
        assertEquals(View.VISIBLE, row.findViewById(R.id.music_item_up_mic).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.music_item_download).getVisibility());

        DownloadedMusicFragment downloaded = page(library(activity), DownloadedMusicFragment.class);
        assertTrue(names(downloaded).contains("Song One"));
        // Deleting from the downloaded page must remove the list row, the database record and the
        // file, and give the hot row its download button back.
        row(downloaded, "Song One").findViewById(R.id.music_delete_local).performClick();
        MusicTests.settle(200);
        assertFalse(names(downloaded).contains("Song One"));
        assertNull(TordazoDataBase.getInstance().opusDao().findById("1001"));
        assertFalse(new File(stored.path).exists());
        assertEquals(View.VISIBLE, row(hot, "Song One").findViewById(R.id.music_item_download).getVisibility());
    }

    @Test
    public void failedDownloadStoresNothingAndOffersTheDownloadAgain() throws Exception {
        // The stub server shares this song with the app through its state, and the test expects
        // the download of its file to fail.
        State.Song broken = new State.Song();
        broken.id = "1999";
        broken.name = "Lost Tape";
        broken.music = "files/audio/lost_tape.mp3";
        broken.musicType = "MUSIC";
        AppDriver.server().state().songs.put(broken.id, broken);
        try {
            MusicActivity activity = MusicTests.openLibrary(driver);
            MusicTests.settle(1000);
            TamperMusicFragment hot = page(library(activity), TamperMusicFragment.class);
            DownloadedMusicFragment downloaded = page(library(activity), DownloadedMusicFragment.class);
            row(hot, "Lost Tape").findViewById(R.id.music_item_download).performClick();
            // No record exists to wait for, so the test settles for a fixed time instead of
            // polling.
            MusicTests.settle(1500);
            assertFalse(names(downloaded).contains("Lost Tape"));
            assertNull(TordazoDataBase.getInstance().opusDao().findById("1999"));
            assertEquals(View.VISIBLE, row(hot, "Lost Tape").findViewById(R.id.music_item_download).getVisibility());
        } finally {
            // The server state is shared by the tests of this process, so the song is removed even
            // when an assertion fails.
            AppDriver.server().state().songs.remove("1999");
        }
    }
}
