/*
 * Searches from the K-song tab against the stub server's rooms and users. A keyword lists matching
 * rooms before matching users. Tapping a room starts the room screen with that room's channel id.
 * A keyword with no match empties the results without a toast, and both keywords are kept in the
 * history.
 */
package app.tordazo.home.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.ksong.KSongActivity;
import app.tordazo.main.MainActivity;
import app.tordazo.main.MainScreen;

/** The room and user search of the K-song tab, against the server's rooms and users. */
@RunWith(RobolectricTestRunner.class)
public class HomeSearchTest {

    @Test
    public void keywordListsMatchingRoomsThenUsersAndOpensARoom() throws Exception {
        AppDriver.server();
        AppDriver driver = new AppDriver();
        MainActivity main = MainScreen.open(driver, 100001, "alice123", new Intent());
        MainScreen.tab(main, R.id.bottom_item_ksong_room);
        // Earlier started intents are dropped, so nextStarted below returns the one from the room
        // tap.
        MainScreen.clearStarted(main);
        main.findViewById(R.id.home_top_search).performClick();
        Activity search = driver.follow(500);
        assertTrue(search instanceof HomeSearchActivity);

        ((EditText) search.findViewById(R.id.search_edit)).setText("carol");
        search.findViewById(R.id.search_button).performClick();
        AppDriver.settle(1000);
        RecyclerView results = search.findViewById(R.id.search_result_recycler);
        // The room row comes before the user row: "Carol's Stage", then "Carol".
        assertEquals(List.of("Carol's Stage", "Carol"), MainScreen.rowTexts(results, R.id.im_contact_list_item_title));

        results.getChildAt(0).findViewById(R.id.im_contact_list_item_left).performClick();
        // The room screen is read from the started intent rather than from a running activity.
        Intent room = MainScreen.nextStarted();
        assertEquals(KSongActivity.class.getName(), room.getComponent().getClassName());
        // A default of 0 makes a missing extra fail instead of passing silently.
        assertEquals(200002L, room.getLongExtra("KEY_CHANNEL_ID", 0));

        ((EditText) search.findViewById(R.id.search_edit)).setText("nobody-like-this");
        search.findViewById(R.id.search_button).performClick();
        AppDriver.settle(1000);
        // The same recycler is emptied, not replaced, when nothing matches.
        assertEquals(0, results.getAdapter().getItemCount());
        assertTrue(MainScreen.rowTexts(search.findViewById(R.id.search_history_recycler), R.id.search_history_text)
                .containsAll(List.of("carol", "nobody-like-this")));
        // Neither the match nor the empty result shows a toast.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
