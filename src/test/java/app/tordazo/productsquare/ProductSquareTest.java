/*
 * Logs in as user 100003, opens the Square tab and picks the product square as the second child of
 * its tab indicator. It checks that the newest ordering is selected first and that "Song One" is
 * listed with its author, then switches to the popularity ordering. A tap on that song must start
 * OpusDetailActivity with the song in its "keyOpus" extra. find() looks songs up in the adapter's
 * data, so a position is known before the row is laid out.
 */
package app.tordazo.productsquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.tordazo.R;
import app.tordazo.me.SocialDriver;
import app.tordazo.opus.detail.OpusDetailActivity;

/** The product square of the Square tab: its tabs list the published songs, and a tap opens one. */
@RunWith(RobolectricTestRunner.class)
public class ProductSquareTest {

    /** The position of the song with the given title. */
    private static int find(RecyclerView list, String title) {
        // Scans the adapter's data count and skips items whose song is null.
        ProductSquareAdapter adapter = (ProductSquareAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getDataCount(); i++) {
            if (adapter.getItem(i).song != null && title.equals(adapter.getItem(i).song.title)) {
                return i;
            }
        }
        // Failing here means the title is absent from the current tab's data.
        throw new AssertionError(title + " is not listed");
    }

    @Test
    public void listsSongsByTabAndOpensOne() throws Exception {
        SocialDriver driver = new SocialDriver();
        Activity main = driver.openMain(100003, "carol123", R.id.bottom_item_square);
        ((ViewGroup) main.findViewById(R.id.square_tab_indicator)).getChildAt(1).performClick();
        // Lets the product square load its first tab before the list is read.
        SocialDriver.later(400);
        RecyclerView list = main.findViewById(R.id.product_square_recycler);
        assertTrue(main.findViewById(R.id.product_square_newest).isSelected());
        View song = SocialDriver.row(list, find(list, "Song One"));
        assertEquals("Alice", ((TextView) song.findViewById(R.id.product_author)).getText().toString());
        // With songs listed, the empty-list view stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.empty_layout).getVisibility());

        main.findViewById(R.id.product_square_popularity).performClick();
        SocialDriver.settle(600);
        assertTrue(main.findViewById(R.id.product_square_popularity).isSelected());
        // The position is looked up again, because the popularity tab can order the songs
        // differently.
        SocialDriver.row(list, find(list, "Song One")).performClick();
        // Robolectric records the intents the app starts; this takes the next one, the intent the
        // row tap fired.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OpusDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The song travels as a string with its title in double quotes, so the check only needs
        // the quoted title to appear.
        assertTrue(opened.getStringExtra("keyOpus").contains("\"Song One\""));
    }
}
