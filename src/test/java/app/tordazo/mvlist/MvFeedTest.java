/*
 * Robolectric tests of the MV feed on the square tab for user 100002. setUp launches MainActivity,
 * taps the square tab, searches the fragment tree for MvListFragment and keeps its ViewPager2,
 * adapter and the first page's view. Each test taps controls on that page, or on the sheets and
 * dialogs they open, then checks both the views and the stub server's State. The lyrics test
 * writes lyricInfo onto the server post directly and clears it in a finally block.
 */
package app.tordazo.mvlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.ksong.KSongLrcRow;
import app.tordazo.mv.MvHelper;
import app.tordazo.main.FeedItem;
import app.tordazo.main.MainActivity;
import app.tordazo.report.ReportActivity;
import app.tordazo.search.SearchActivity;
import tordazo.stub.server.State;
import tordazo.stub.server.StubServer;

/**
 * The recommended MV feed on the square tab, as a logged-in user opens it, with the actions on
 * its page: like, comments, the "more" sheet (favourite, report) and the share sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class MvFeedTest {
    /**
     * The post expected at feed position 0; the like, favourite, report and share checks all key
     * on this id.
     */
    private static final long MV_POST = 300003;
    private StubServer server;
    private MainActivity main;
    private MvListAdapter adapter;
    private ViewPager2 pager;
    /**
     * Captured once in setUp. After a reload it may no longer be the bound page, which is why the
     * lyrics test calls pageView() again.
     */
    private View page;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        AppDriver.grantManifestPermissions();
        AppDriver.loginAs(100002, "bob123");
        main = new AppDriver().launch(MainActivity.class, new Intent());
        main.findViewById(R.id.bottom_item_square).performClick();
        // Lets the feed load before the fragment and its pager are looked up.
        AppDriver.settle(800);
        MvListFragment feed = find(main.getSupportFragmentManager(), MvListFragment.class);
        pager = feed.getView().findViewById(R.id.mv_list_view_pager);
        adapter = (MvListAdapter) pager.getAdapter();
        page = pageView();
    }

    private View pageView() {
        // ViewPager2's first child is its internal RecyclerView. The page is the itemView of the
        // holder at adapter position 0, and that holder is null if position 0 is not bound.
        return ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(0).itemView;
    }

    static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            // Depth-first: a matching fragment is returned at once. Otherwise only added fragments
            // are searched further, since getChildFragmentManager throws on a fragment that is not
            // attached.
            T found = type.isInstance(f) ? type.cast(f) : f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (found != null) {
                return found;
            }
        }
        // Null when no fragment in the tree matches; setUp would then fail on getView.
        return null;
    }

    @Test
    public void feedShowsServerMvsAndLikes() {
        FeedItem first = adapter.getItem(0);
        assertEquals(MV_POST, first.id);
        assertEquals("Video One", ((TextView) page.findViewById(R.id.mv_item_song_title)).getText().toString());
        // Taken before the tap, so the label check below expects exactly one more: 5 likes would
        // become "6".
        int likes = first.likeNum;

        page.findViewById(R.id.mv_item_like).performClick();
        AppDriver.settle(500);
        // The server's post now lists 100002 among its likers.
        assertTrue(server.state().posts.get(MV_POST).likes.contains(100002L));
        assertTrue(first.hasLiked);
        assertEquals(String.valueOf(likes + 1), ((TextView) page.findViewById(R.id.mv_item_like_text)).getText().toString());

        // Singing a solo MV looks its song up.
        page.findViewById(R.id.mv_item_sing).performClick();
        // The shadow application records started intents; the next one must be the search screen.
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
    }

    @Test
    public void lyricsOfAChorusShowOverItsVideo() {
        // Three 6000 ms rows starting at 2000, 8000 and 14000 ms, with exactly one of the ready,
        // mine and other flags set on each.
        List<KSongLrcRow> rows = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            KSongLrcRow row = new KSongLrcRow();
            row.ready = i == 0;
            row.mine = i == 1;
            row.other = i == 2;
            row.setStartTime(2000 + 6000 * i);
            row.setDuration(6000);
            row.setContent("line " + i);
            rows.add(row);
        }
        State.PostMv mv = server.state().posts.get(MV_POST).mv;
        // Set on the server's post so the reload below carries the lyrics.
        mv.lyricInfo = MvHelper.LyricsData.buildLyricsJson(rows);
        try {
            // A tap on the shown tab reloads the feed.
            main.findViewById(R.id.bottom_item_square).performClick();
            AppDriver.settle(800);
            assertEquals(View.VISIBLE, pageView().findViewById(R.id.mv_record_lyrics).getVisibility());
            // The lyrics follow the playback's progress ticks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        } finally {
            // Puts the post back to having no lyrics whether or not the checks above pass.
            mv.lyricInfo = null;
        }
    }

    @Test
    public void commentIsAddedAndDeleted() {
        page.findViewById(R.id.mv_item_comment).performClick();
        AppDriver.settle(300);
        // Captured before the input dialog opens, since getLatestDialog returns only the newest.
        Dialog comments = ShadowDialog.getLatestDialog();
        comments.findViewById(R.id.mv_comment_icon).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.comment_input_edit)).setText("Nice video");
        input.findViewById(R.id.comment_input_send).performClick();
        AppDriver.settle(500);

        State.Post post = server.state().posts.get(MV_POST);
        // The new comment is expected at the end of the server's list.
        assertEquals("Nice video", post.comments.get(post.comments.size() - 1).content);
        RecyclerView list = comments.findViewById(R.id.mv_comment_recycler);
        assertEquals(post.comments.size(), list.getAdapter().getItemCount());
        // The feed item's comment count must follow the server's list as well.
        assertEquals(post.comments.size(), adapter.getItem(0).commentNum);

        // The author of a comment may delete it with a long press.
        list.measure(0, 0);
        // Lays the list out so the holder of the last comment exists.
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(post.comments.size() - 1).itemView.performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) menu).getListView().performItemClick(null, 0, 0);
        AppDriver.settle(500);
        assertTrue(post.comments.stream().noneMatch(c -> "Nice video".equals(c.content)));
    }

    @Test
    public void moreSheetFavouritesAndReports() {
        // The more button lives on MainActivity, not on the pager's page.
        main.findViewById(R.id.square_fragment_more).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        TextView collect = more.findViewById(R.id.mv_more_collect);
        collect.performClick();
        AppDriver.settle(500);
        assertTrue(server.state().user(100002).favorites.contains(MV_POST));
        // The label turns to the collected string.
        assertEquals(main.getString(R.string.public_collected), collect.getText().toString());
        // A second tap on the same view removes the favourite again.
        collect.performClick();
        AppDriver.settle(500);
        assertFalse(server.state().user(100002).favorites.contains(MV_POST));

        more.findViewById(R.id.mv_more_report).performClick();
        Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        // The report screen gets the post id under KEY_ID; the default of 0 would fail the check.
        assertEquals(MV_POST, report.getLongExtra("KEY_ID", 0));
    }

    @Test
    public void shareSheetCopiesTheLink() {
        page.findViewById(R.id.mv_item_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        RecyclerView targets = share.findViewById(R.id.opus_share_dialog_recycler);
        targets.measure(0, 0);
        // Layout binds the share targets so position 4 has a holder.
        targets.layout(0, 0, 1000, 1000);
        // The fifth target is "Link".
        targets.findViewHolderForAdapterPosition(4).itemView.performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertNotNull(clipboard.getPrimaryClip());
        // The copied link must contain the post id.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(String.valueOf(MV_POST)));
    }
}
