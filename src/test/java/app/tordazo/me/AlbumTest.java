/*
 * Runs the album manager end to end for bob, user 100002. Its list holds an add entry plus one row
 * per photo; a picked picture becomes a new photo on the server and the first photo row, and
 * deleting it from the preview shrinks both again. The second test gives dave, user 100004, 30
 * photos to check that the add entry is then left out, and clears his album in finally so the
 * server state does not carry over to other tests.
 */
package app.tordazo.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.tordazo.R;
import app.tordazo.album.AlbumListLayout;
import app.tordazo.album.AlbumPhotoPreviewActivity;
import tordazo.app.base.recyclerview.LoadMoreAdapter;
import tordazo.stub.server.State;

/** The album manager of the Me tab: the list with its add entry, an upload, and a delete from the preview. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    @Test
    public void uploadsListsAndDeletesPhotos() throws Exception {
        SocialDriver driver = new SocialDriver();
        Activity main = driver.openMain(100002, "bob123", R.id.bottom_item_me);
        State.User bob = SocialDriver.server().state().user(100002);
        // Every later count is relative to this, so the number of seeded photos does not matter.
        int before = bob.album.size();

        Activity album = driver.tap(main.findViewById(R.id.me_content_album_manager));
        assertTrue(album instanceof AlbumActivity);
        AlbumListLayout list = album.findViewById(R.id.album_list);
        LoadMoreAdapter<?> adapter = (LoadMoreAdapter<?>) list.getAdapter();
        assertEquals("the add entry and each photo", before + 1, adapter.getDataCount());

        // Row 0 is the add entry; pick answers its tap with a blue test picture.
        SocialDriver.row(list, 0).findViewById(R.id.album_item_image).performClick();
        SocialDriver.pick(album, SocialDriver.picture("album", Color.BLUE));
        assertEquals(before + 1, bob.album.size());
        assertEquals(before + 2, adapter.getDataCount());
        // getCurrentAlbumItems counts photos only, so it is one less than the adapter's count,
        // which includes the add entry.
        assertEquals(before + 1, list.getCurrentAlbumItems().size());

        // The newest photo comes first, after the add entry.
        Activity preview = driver.tap(SocialDriver.row(list, 1).findViewById(R.id.album_item_image));
        assertTrue(preview instanceof AlbumPhotoPreviewActivity);
        // Opened from row 1, the preview shows 1/N, so numbering starts at the first photo and
        // leaves out the add entry.
        assertEquals("1/" + (before + 1), ((TextView) preview.findViewById(R.id.page_number)).getText().toString());
        View delete = preview.findViewById(R.id.del_pic_layout);
        assertEquals("the owner may delete", View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertTrue("the emptied preview closes", driver.follow(800) == album);
        // The driver resumes no screen below a closed one; Android would, and the album reloads then.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(album);
        SocialDriver.settle(600);
        assertEquals(before, bob.album.size());
        // After the reload the server and the adapter are back to their counts from the start of
        // the test.
        assertEquals(before + 1, adapter.getDataCount());
    }

    @Test
    public void fullAlbumOffersNoAddEntry() throws Exception {
        State.User dave = SocialDriver.server().state().user(100004);
        for (int i = 0; i < 30; i++) {
            State.Photo photo = new State.Photo();
            // Ids run from 990000 to 990029; the last one added, 990029, must head the list, since
            // the newest photo comes first.
            photo.id = 990000 + i;
            photo.url = "files/image/cover_1.png";
            dave.album.add(photo);
        }
        try {
            SocialDriver driver = new SocialDriver();
            Activity main = driver.openMain(100004, "dave123", R.id.bottom_item_me);
            AlbumListLayout list = driver.tap(main.findViewById(R.id.me_content_album_manager)).findViewById(R.id.album_list);
            // Exactly 30 rows for 30 photos means the add entry is left out once the album holds
            // 30.
            assertEquals(30, ((LoadMoreAdapter<?>) list.getAdapter()).getDataCount());
            assertEquals(990029, list.getCurrentAlbumItems().get(0).id);
        } finally {
            dave.album.clear();
        }
    }
}
