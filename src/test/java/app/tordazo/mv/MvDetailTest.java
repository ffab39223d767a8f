package app.tordazo.mv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.tordazo.AppDriver;
import app.tordazo.R;

/**
 * One MV opened by its id, as deep links and the works lists open it.
 */
@RunWith(RobolectricTestRunner.class)
public class MvDetailTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        AppDriver.server();
        AppDriver.grantManifestPermissions();
        AppDriver.loginAs(100004, "dave123");
        driver = new AppDriver();
    }

    private static Intent byId(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MVDetailActivity.class);
        intent.putExtra("key_mv_id", id);
        return intent;
    }

    @Test
    public void detailByIdShowsTheMvAndItsMoreSheet() {
        MVDetailActivity detail = driver.launch(MVDetailActivity.class, byId(300004));
        AppDriver.settle(800);
        ViewPager2 pager = detail.findViewById(R.id.mv_list_view_pager);
        assertEquals(1, pager.getAdapter().getItemCount());
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        TextView title = pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mv_item_song_title);
        assertEquals("Duet Plate", title.getText().toString());

        detail.findViewById(R.id.mv_detail_more).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.mv_more_collect) != null);
    }

    @Test
    public void unknownIdToastsAndCloses() {
        MVDetailActivity detail = driver.launch(MVDetailActivity.class, byId(999999));
        AppDriver.settle(800);
        assertEquals("This work is gone or private", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
    }
}
