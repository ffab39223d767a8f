/*
 * Logs in as user 100002, opens the search from the music tab's search bar, and searches a padded
 * keyword. The server must return two rows, a song and a video, while the history and progress
 * views are hidden. Leaving and reopening the search must show the keyword, trimmed, as the only
 * history row. Tapping that row must run the search again, and clearing must empty the history and
 * hide it.
 */
package app.tordazo.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.main.MainActivity;
import app.tordazo.main.MainScreen;

/** The song search: server results for a keyword, and the keyword history it keeps. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void keywordListsServerSongsAndVideosAndIsRemembered() throws Exception {
        AppDriver.server();
        AppDriver driver = new AppDriver();
        // The main screen opens on the music tab, whose search bar opens the search.
        MainActivity main = MainScreen.open(driver, 100002, "bob123", new Intent());
        main.findViewById(R.id.main_music_search_bar).performClick();
        Activity search = driver.follow(500);
        // Before any search, the empty view is on show.
        assertEquals("nothing searched yet", View.VISIBLE, search.findViewById(R.id.empty_layout).getVisibility());

        ((EditText) search.findViewById(R.id.search_edit)).setText("  stub singer ");
        // The keyword is typed with spaces around it; the history check below shows they are
        // dropped.
        search.findViewById(R.id.search_button).performClick();
        AppDriver.settle(1000);
        RecyclerView results = search.findViewById(R.id.search_result_recycler);
        List<String> names = MainScreen.rowTexts(results, R.id.music_item_name);
        // Exactly two rows come back for this keyword.
        assertEquals(2, names.size());
        assertTrue("a song and a video of the singer: " + names, names.containsAll(List.of("Song One", "Video One")));
        // While results are listed, the history panel is hidden.
        assertEquals(View.GONE, search.findViewById(R.id.search_history_layout).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.circle_progressBar_layout).getVisibility());

        search.findViewById(R.id.search_back).performClick();
        driver.follow(300);
        main.findViewById(R.id.main_music_search_bar).performClick();
        Activity again = driver.follow(500);
        assertEquals(View.VISIBLE, again.findViewById(R.id.search_history_layout).getVisibility());
        RecyclerView history = again.findViewById(R.id.search_history_recycler);
        // The history holds one entry, stored as "stub singer" without the typed spaces.
        assertEquals(List.of("stub singer"), MainScreen.rowTexts(history, R.id.search_history_text));

        // The first laid-out child is the only history row; tapping it searches that keyword
        // again.
        history.getChildAt(0).performClick();
        AppDriver.settle(1000);
        // The repeated search returns the same two rows.
        assertEquals(2, MainScreen.rowTexts(again.findViewById(R.id.search_result_recycler), R.id.music_item_name).size());

        again.findViewById(R.id.search_clear_history).performClick();
        // Clearing empties the adapter at once, with no settle in between.
        assertEquals(0, history.getAdapter().getItemCount());
        assertEquals(View.GONE, again.findViewById(R.id.search_history_layout).getVisibility());
    }
}
