/*
 * Drives the album photo preview from end to end. It logs in as user 100001, opens the Me tab's
 * album manager, taps the newest photo and deletes it from the preview. It then checks the
 * server's album and the page counter, and reopens the same preview intent as user 100002 to see
 * the delete control hidden. The alice and album fields carry the server-side user and a copy of
 * its photo list from the test to restoreAlbum, which puts the list back afterwards because the
 * deletion changes it.
 */
package app.tordazo.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.main.MainActivity;
import app.tordazo.main.MainScreen;
import app.tordazo.me.AlbumActivity;
import tordazo.stub.server.State;

/** The album photo preview: opened from the owner's album, paging, and deleting on the server. */
@RunWith(RobolectricTestRunner.class)
public class AlbumPreviewTest {
    /**
     * Server-side user record; its album list is the one the server changes, so a deletion made
     * through the app shows here.
     */
    private State.User alice;
    /**
     * Copy taken before anything is deleted; both the expected counts and restoreAlbum read it.
     */
    private List<State.Photo> album;

    /**
     * Refills the user's own list in place, so the server keeps the same list object with the
     * original photos.
     */
    @After
    public void restoreAlbum() {
        alice.album.clear();
        alice.album.addAll(album);
    }

    /**
     * Reads the preview's counter, shaped as position/total, e.g. 1/3 on the first of three
     * photos.
     */
    private static String page(Activity preview) {
        return ((TextView) preview.findViewById(R.id.page_number)).getText().toString();
    }

    @Test
    public void ownerOpensPhotoFromAlbumAndDeletesOnServer() throws Exception {
        alice = AppDriver.server().state().user(100001);
        album = new ArrayList<>(alice.album);
        assertTrue("the seed gives Alice two photos", album.size() >= 2);
        AppDriver driver = new AppDriver();
        MainActivity main = MainScreen.open(driver, 100001, "alice123", new Intent());
        MainScreen.tab(main, R.id.bottom_item_me);
        MainScreen.clearStarted(main);
        main.findViewById(R.id.me_content_album_manager).performClick();
        Activity albumScreen = driver.follow(1000);
        assertTrue(albumScreen instanceof AlbumActivity);

        // In the owner's album the first cell adds a photo; the second is the newest photo.
        RecyclerView list = albumScreen.findViewById(R.id.album_list);
        MainScreen.rowTexts(list, 0);
        list.getChildAt(1).findViewById(R.id.album_item_image).performClick();
        Activity preview = driver.follow(500);
        assertTrue(preview instanceof AlbumPhotoPreviewActivity);
        assertEquals("1/" + album.size(), page(preview));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.del_pic_layout).getVisibility());

        // The server list keeps the newest photo last, while the preview shows it as 1; that photo
        // is the one the delete removes.
        long newest = album.get(album.size() - 1).id;
        preview.findViewById(R.id.del_pic_layout).performClick();
        // The delete goes to the server and back; settle gives it time before the server list and
        // the counter are read.
        AppDriver.settle(1000);
        assertTrue(alice.album.stream().noneMatch(p -> p.id == newest));
        assertEquals(album.size() - 1, alice.album.size());
        // The preview stays open after a delete and shows the remaining photos, e.g. 1/1 when two
        // photos become one.
        assertEquals("1/" + (album.size() - 1), page(preview));
        // The progress overlay shown during the delete is hidden again once it finishes.
        assertEquals(View.GONE, preview.findViewById(R.id.circle_progressBar_layout).getVisibility());

        // Someone else's photos can only be looked at.
        AppDriver.loginAs(100002, "bob123");
        // The same intent opened under another login: ownership comes from the current session,
        // not from the intent.
        Activity other = driver.launch(AlbumPhotoPreviewActivity.class, preview.getIntent());
        assertEquals(View.GONE, other.findViewById(R.id.del_pic_layout).getVisibility());
    }
}
