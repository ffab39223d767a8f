/*
 * Robolectric tests that drive the friend-circle feed through its real views, then check both the
 * adapter's items and the text the rows show. The static helpers are the shared steps. openFeed
 * must run first, because find, post and pullToRefresh all work on the list or layout it reaches.
 * find and post read the adapter's current items rather than the views, so they see a like, a
 * delete or a reload as soon as the adapter has it. Each test builds its own driver and logs in
 * afresh before acting.
 */
package app.tordazo.friendcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.tordazo.R;
import app.tordazo.friendcircle.detail.FriendCircleDetailActivity;
import app.tordazo.friendcircle.preview.FriendCirclePreviewActivity;
import app.tordazo.friendcircle.publish.FriendCirclePublishActivity;
import app.tordazo.me.SocialDriver;
import app.tordazo.square.friendcircle.FriendCircleAdapter;

/** The friend-circle feed of the Square tab: liking, the detail with comments and pictures, publishing and deleting. */
@RunWith(RobolectricTestRunner.class)
public class FriendCircleTest {

    /** Opens the Square tab's friend-circle page as the given user and returns its list. */
    public static RecyclerView openFeed(SocialDriver driver, long userId, String password) throws Exception {
        // openMain starts the main screen on the Square bottom item. Clicking child 2 of the tab
        // indicator, the third tab, switches to the friend-circle page whose recycler is returned.
        Activity main = driver.openMain(userId, password, R.id.bottom_item_square);
        ((ViewGroup) main.findViewById(R.id.square_tab_indicator)).getChildAt(2).performClick();
        // The page gets 400 ms before its recycler is looked up and handed to callers.
        SocialDriver.later(400);
        return main.findViewById(R.id.friend_circle_recycler);
    }

    /** The position of the first post with the given text, or -1. */
    public static int find(RecyclerView list, String content) {
        // The adapter's items are copied into a local list and scanned from the top, so the first
        // match wins.
        List<FriendCircleBase> posts = new ArrayList<>();
        ((FriendCircleAdapter) list.getAdapter()).copyItemsTo(posts);
        for (int i = 0; i < posts.size(); i++) {
            // equals is called on the search text, so a post whose content is null is passed over
            // rather than throwing.
            if (content.equals(posts.get(i).content)) {
                return i;
            }
        }
        // An empty feed also gives -1, which the delete test relies on to show a post is gone.
        return -1;
    }

    /**
     * Reads the adapter's item, not the row view, so after a click or a reload it shows the
     * model's current state.
     */
    static FriendCircleBase post(RecyclerView list, int position) {
        return ((FriendCircleAdapter) list.getAdapter()).getItem(position);
    }

    /**
     * Refreshes the page as a pull does. SwipeRefreshLayout calls its listener when the pull's
     * spinner animation ends; Robolectric draws no frames, so the test calls it as the layout would.
     */
    static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // getDeclaredField throws NoSuchFieldException if the layout class has no field of this
        // name, which fails the calling test.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on before the listener runs, leaving the layout in the state a
        // real pull leaves it in.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        // Gives the reload 800 ms, so callers read the refreshed list.
        SocialDriver.settle(800);
    }

    /**
     * Liking, commenting, deleting a comment and opening a picture, all as user 100004 on posts
     * written by someone else.
     */
    @Test
    public void likesAPostAndOpensItsDetailWithCommentsAndPictures() throws Exception {
        SocialDriver driver = new SocialDriver();
        RecyclerView feed = openFeed(driver, 100004, "dave123");

        int video = find(feed, "Video One, my take");
        // The count is captured before the click so the check is relative: a post with 4 likes
        // must show 5 afterwards.
        int likes = post(feed, video).likeCount;
        TextView praise = SocialDriver.row(feed, video).findViewById(R.id.praise_number);
        praise.performClick();
        SocialDriver.settle(600);
        assertTrue(post(feed, video).hasLiked);
        assertEquals(likes + 1, post(feed, video).likeCount);
        // The row is looked up again, so the displayed number is read from the row as it is now,
        // after the like.
        assertEquals(String.valueOf(likes + 1), ((TextView) SocialDriver.row(feed, video).findViewById(R.id.praise_number)).getText().toString());

        // driver.tap returns the screen the tap opened, here the detail of a different post.
        Activity detail = driver.tap(SocialDriver.row(feed, find(feed, "Rehearsal today")));
        assertTrue(detail instanceof FriendCircleDetailActivity);
        assertEquals("Bob", ((TextView) detail.findViewById(R.id.sender_name)).getText().toString());
        // The viewer is not the post's author, so the delete control stays GONE.
        assertEquals("only the author may delete", View.GONE, detail.findViewById(R.id.friend_circle_delete).getVisibility());
        RecyclerView comments = detail.findViewById(R.id.comment_user_recycler);
        // Captured before commenting; the next checks expect exactly one more, then back to this
        // number.
        int count = comments.getAdapter().getItemCount();

        detail.findViewById(R.id.comment_number).performClick();
        // The tap on the comment counter opens the input dialog, which is then the latest dialog.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.comment_input_edit)).setText("Nice photos");
        input.findViewById(R.id.comment_input_send).performClick();
        SocialDriver.settle(800);
        assertEquals(count + 1, comments.getAdapter().getItemCount());
        // The counter label must follow the list, e.g. 3 comments become "4".
        assertEquals(String.valueOf(count + 1), ((TextView) detail.findViewById(R.id.comment_number)).getText().toString());

        // The user's own comment can be deleted with a long press.
        SocialDriver.row(comments, count).performLongClick();
        // The new comment sits at position count, the end of the list.
        Dialog menu = ShadowDialog.getLatestDialog();
        // Checking that the latest dialog is not the input dialog proves the long press opened a
        // new menu.
        assertTrue(menu != input && menu.isShowing());
        ((androidx.appcompat.app.AlertDialog) menu).getListView().performItemClick(null, 0, 0);
        SocialDriver.settle(800);
        assertEquals(count, comments.getAdapter().getItemCount());

        Activity preview = driver.tap(detail.findViewById(R.id.pic_2));
        assertTrue(preview instanceof FriendCirclePreviewActivity);
        // Tapping the second picture opens the preview on page 2 of 2, so this post has two
        // pictures and the preview starts at the one tapped.
        assertEquals("2/2", ((TextView) preview.findViewById(R.id.page_number)).getText().toString());
    }

    /**
     * As user 100004: publish a post with text and one picture, find it first in the feed, then
     * delete it there and on the server.
     */
    @Test
    public void publishedPostShowsInTheFeedAndCanBeDeleted() throws Exception {
        SocialDriver driver = new SocialDriver();
        RecyclerView feed = openFeed(driver, 100004, "dave123");
        // Kept so the test can check that publishing returns to this same screen.
        Activity main = driver.current();

        Activity publish = driver.tap(main.findViewById(R.id.friend_circle_add));
        assertTrue(publish instanceof FriendCirclePublishActivity);
        ((EditText) publish.findViewById(R.id.edit_text)).setText("Warming up with scales");
        RecyclerView pictures = publish.findViewById(R.id.pic_recycler);
        // Cell 0 is the add entry; its click asks for a picture, which pick answers with a green
        // one.
        SocialDriver.row(pictures, 0).findViewById(R.id.friend_circle_publish_img).performClick();
        SocialDriver.pick(publish, SocialDriver.picture("post", Color.GREEN));
        // The add entry stays after a picture is chosen, so one picture gives two cells.
        assertEquals("the picture and the add entry", 2, pictures.getAdapter().getItemCount());
        publish.findViewById(R.id.publish).performClick();
        assertTrue("publishing closes the screen", driver.follow(800) == main);
        // The feed is reloaded before the search, so the new post is looked for in what the server
        // now returns.
        pullToRefresh(main.findViewById(R.id.friend_circle_refresh));
        int mine = find(feed, "Warming up with scales");
        assertEquals("the new post comes first", 0, mine);
        assertEquals(3, post(feed, mine).type);
        assertEquals(1, post(feed, mine).photos.size());

        View more = SocialDriver.row(feed, mine).findViewById(R.id.friend_circle_more);
        // Unlike the detail screen viewed by a non-author, the author's own row shows this
        // control.
        assertEquals("the author may delete", View.VISIBLE, more.getVisibility());
        more.performClick();
        // The delete only happens once the confirm button in the dialog is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.friend_circle_delete_ok).performClick();
        SocialDriver.settle(800);
        // This check runs before any reload, so it shows the adapter drops the post itself.
        assertEquals(-1, find(feed, "Warming up with scales"));
        pullToRefresh(main.findViewById(R.id.friend_circle_refresh));
        // A fresh reload still lacks the post, so the server also deleted it rather than only the
        // list.
        assertEquals("the server dropped it too", -1, find(feed, "Warming up with scales"));
        // Other users' posts survive, so the feed was not just emptied.
        assertFalse(find(feed, "Rehearsal today") < 0);
    }
}
