package app.tordazo.mv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.friendcircle.FriendCircleTest;
import app.tordazo.main.MainActivity;
import app.tordazo.me.SocialDriver;
import tordazo.stub.server.State;

/**
 * One MV opened by its id, as the friend circle's MV posts open it.
 */
@RunWith(RobolectricTestRunner.class)
public class MvDetailTest {
    private static final long DUET_POST = 300004;
    private final SocialDriver driver = new SocialDriver();

    /** Dave's friend circle (the Square tab), and the row of Carol's duet MV post in it. */
    private View duetRow() throws Exception {
        RecyclerView feed = FriendCircleTest.openFeed(driver, 100004, "dave123");
        return SocialDriver.row(feed, FriendCircleTest.find(feed, "Sing this duet with me"));
    }

    @Test
    public void detailByIdShowsTheMvAndItsMoreSheet() throws Exception {
        Activity detail = driver.tap(duetRow());
        assertTrue(detail instanceof MVDetailActivity);
        ViewPager2 pager = detail.findViewById(R.id.mv_list_view_pager);
        assertEquals(1, pager.getAdapter().getItemCount());
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        TextView title = pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mv_item_song_title);
        assertEquals("Duet Plate", title.getText().toString());

        detail.findViewById(R.id.mv_detail_more).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.mv_more_collect) != null);
    }

    @Test
    public void detailArrivingWhileTheScreenIsAwayShowsOnReturn() throws Exception {
        View row = duetRow();
        State state = AppDriver.server().state();
        // The server answers no request while its state is held: the detail comes once the
        // screen has gone to the background.
        synchronized (state) {
            assertTrue(driver.tap(row) instanceof MVDetailActivity);
            driver.top().pause().stop().saveInstanceState(new Bundle());
        }
        AppDriver.settle(600);
        driver.top().start().resume();
        AppDriver.settle(300);
        ViewPager2 pager = driver.current().findViewById(R.id.mv_list_view_pager);
        assertEquals(1, pager.getAdapter().getItemCount());
    }

    @Test
    public void workHiddenSinceTheFeedLoadedToastsAndCloses() throws Exception {
        View row = duetRow();
        // Carol shows the post to her fans only; Dave is none.
        State.Post post = AppDriver.server().state().posts.get(DUET_POST);
        post.privacy = 2;
        try {
            assertTrue(driver.tap(row) instanceof MainActivity);
        } finally {
            post.privacy = 0;
        }
        assertEquals("This work is gone or private", ShadowToast.getTextOfLatestToast());
    }
}
