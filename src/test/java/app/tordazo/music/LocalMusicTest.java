/*
 * Tests the song library's import tab against a fake device media store. setUp logs in, registers
 * DeviceMedia under the MediaStore authority, gives the content URI of id 7 a 4096-byte stream and
 * drops any "import_7" record an earlier test left. The test reaches the library through a room,
 * switches to the import tab and expects a single row for the MP3. It taps that row's import
 * button and waits for the database record. Then it checks the copied file and the row's buttons,
 * and switches to the list of imported songs. tearDown leaves the room that opening the library
 * entered.
 */
package app.tordazo.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.dao.TordazoDataBase;
import app.tordazo.ksong.dialog.RoomUi;
import app.tordazo.model.SongInfo;
import app.tordazo.music.list.UploadListAdapter;

/** Importing the device's own MP3s through the song library's "Import" tab. */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicTest {
    /**
     * Launches the screens and follows into each activity they start; a new one comes with each
     * test instance.
     */
    private final AppDriver driver = new AppDriver();

    /** The device's media store, listing one MP3 and one Ogg recording (the MP3's bytes are registered apart). */
    public static class DeviceMedia extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes its columns from the caller's projection, and each row's values
            // line up with those columns by position. MatrixCursor.addRow throws when the count of
            // values differs from the count of columns, so a query must ask for exactly seven
            // columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Id 7 is the one whose bytes setUp registers. Its size is 3 * 1024 * 1024 = 3145728
            // bytes, which the test expects shown as "3.00".
            cursor.addRow(new Object[]{7L, "Home Demo", "home_demo.mp3", 40000, 3 * 1024 * 1024, "Alice", "audio/mpeg"});
            // The Ogg row is the one the test expects left out, since the import list must hold
            // one row.
            cursor.addRow(new Object[]{8L, "Voice Note", "voice.ogg", 5000, 1024, "Alice", "audio/ogg"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI answers as audio/mpeg, the Ogg row's included.
            return "audio/mpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are ignored: the import reads the store and never changes it.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void tearDown() throws Exception {
        // Opening the library enters Alice's room, and the room must be left before the next test.
        RoomUi.leave();
    }

    @Before
    public void setUp() throws Exception {
        MusicTests.start(100001, "alice123");
        // Queries the app makes against MediaStore URIs resolve to DeviceMedia from here on.
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        // Opening the stream of audio id 7 yields 4096 zero bytes, the length checked on the
        // copied file. Id 8 gets no stream.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 7), new ByteArrayInputStream(new byte[4096]));
        // The database lives for the whole test process, so an import from an earlier run would
        // already be present.
        MusicLibraryTest.forget("import_7");
    }

    private static RecyclerView list(MusicUploadFragment page) {
        return page.getView().findViewById(R.id.music_recycler);
    }

    @Test
    public void deviceMp3IsImportedAndListedAsImported() throws Exception {
        MusicActivity activity = MusicTests.openLibrary(driver);
        // Switches to the import tab by tapping the clickable view around its label. The settle
        // then gives the page time to query the media store.
        MusicTests.tapTarget(activity.findViewById(R.id.music_tab_indicator), activity.getString(R.string.music_upload_title)).performClick();
        MusicTests.settle(1000);
        MusicUploadFragment page = MusicLibraryTest.page(MusicLibraryTest.library(activity), MusicUploadFragment.class);
        UploadListAdapter rows = (UploadListAdapter) list(page).getAdapter();
        assertEquals(1, rows.getDataCount());
        assertEquals("Home Demo", rows.getItem(0).name);
        assertEquals("3.00", rows.getItem(0).size);

        // Holder 0 is already laid out, because the list was just shown with one row.
        list(page).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.music_import).performClick();
        // The import runs off the main thread, so the test polls for up to about five seconds
        // until the record shows up.
        assertTrue(MusicTests.await(() -> TordazoDataBase.getInstance().opusDao().findById("import_7") != null));
        SongInfo imported = TordazoDataBase.getInstance().opusDao().findById("import_7");
        assertEquals(1, imported.status);
        // The stored path points to the app's own copy, whose length must match the 4096
        // registered bytes.
        assertEquals(4096, new File(imported.path).length());
        // Once the import lands, the row swaps its import button for the up button.
        MusicTests.settle(500);
        View row = list(page).findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.GONE, row.findViewById(R.id.music_import).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.music_up).getVisibility());

        // Switches the page to the songs already imported. The adapter is read again below, in
        // case the list was given a new one.
        page.getView().findViewById(R.id.menu_already_import).performClick();
        MusicTests.settle(500);
        rows = (UploadListAdapter) list(page).getAdapter();
        assertEquals("import_7", rows.getItem(0).songId);
        assertEquals(imported.path, rows.getItem(0).path);
        // An imported song is expected to stay out of the downloaded page.
        assertFalse(MusicLibraryTest.names(page(activity)).contains("Home Demo"));
    }

    private static DownloadedMusicFragment page(MusicActivity activity) {
        return MusicLibraryTest.page(MusicLibraryTest.library(activity), DownloadedMusicFragment.class);
    }
}
