/*
 * Checks the friend-circle rules through the app's own screens, driven by SocialDriver and by
 * helpers from FriendCircleTest. It covers which posts each feed tab lists, what praising,
 * replying and deleting comments do in a post's detail, and what publishing allows. contents reads
 * the post texts from the feed adapter, and the tests compare them with posts the seeded users are
 * known to have. Each change goes to the server, and a settle waits for it before the result is
 * read.
 */
package app.tordazo.friendcircle;

import static app.tordazo.friendcircle.FriendCircleTest.find;
import static app.tordazo.friendcircle.FriendCircleTest.openFeed;
import static app.tordazo.friendcircle.FriendCircleTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.friendcircle.detail.FriendCircleDetailActivity;
import app.tordazo.me.SocialDriver;
import app.tordazo.square.friendcircle.FriendCircleAdapter;
import tordazo.app.base.okhttp.BaseRequest;

/** The rules the feed, the detail and publishing rest on. */
@RunWith(RobolectricTestRunner.class)
public class FriendCircleRulesTest {

    /**
     * Reads the adapter's items rather than the visible rows, so the result covers the whole
     * loaded list.
     */
    private static List<String> contents(RecyclerView list) {
        List<FriendCircleBase> posts = new ArrayList<>();
        ((FriendCircleAdapter) list.getAdapter()).copyItemsTo(posts);
        List<String> contents = new ArrayList<>();
        for (FriendCircleBase post : posts) {
            contents.add(post.content);
        }
        return contents;
    }

    @Test
    public void tabsShowPublicFollowedAndOwnPosts() throws Exception {
        SocialDriver driver = new SocialDriver();
        RecyclerView feed = openFeed(driver, 100003, "carol123");
        Activity main = driver.current();
        assertTrue(contents(feed).contains("Rehearsal today"));

        // The followed tab reloads from the server; the settle waits for the new list before it is
        // read.
        main.findViewById(R.id.friend_circle_full_attention).performClick();
        SocialDriver.settle(600);
        List<String> followed = contents(feed);
        assertTrue(followed.toString(), followed.contains("My first recording") && followed.contains("Video One, my take"));
        assertFalse("Carol follows only Alice", followed.contains("Rehearsal today"));

        // On the own tab every listed post must belong to the logged-in user, 100003, as the loop
        // below checks row by row.
        main.findViewById(R.id.friend_circle_mine_publish).performClick();
        SocialDriver.settle(600);
        List<String> own = contents(feed);
        assertTrue(own.toString(), own.contains("Sing this duet with me") && own.contains("Video One, my take"));
        for (int i = 0; i < own.size(); i++) {
            assertEquals(100003, post(feed, i).userId);
        }
    }

    @Test
    public void detailPraisesOnceRepliesAndLetsOnlyAuthorsDelete() throws Exception {
        SocialDriver.server();
        SocialDriver.loginAs(100002, "bob123");
        // Before 100004 logs in, user 100002 comments through ApiClient, so the detail holds a
        // comment by someone other than the viewer under a post that is also someone else's.
        ApiClient.commentPost(300002, 0, "Thanks for listening", new BaseRequest.StringCallback());
        SocialDriver.settle(500);
        SocialDriver driver = new SocialDriver();
        RecyclerView feed = openFeed(driver, 100004, "dave123");
        Activity detail = driver.tap(SocialDriver.row(feed, find(feed, "Rehearsal today")));
        TextView praise = detail.findViewById(R.id.praise_number);
        // The counter is read as a number so that one praise is expected to give likes + 1, e.g. 4
        // becomes 5.
        int likes = Integer.parseInt(praise.getText().toString());
        RecyclerView praisers = detail.findViewById(R.id.praise_user_recycler);
        int praiserCount = praisers.getAdapter().getItemCount();

        praise.performClick();
        SocialDriver.settle(800);
        assertEquals(String.valueOf(likes + 1), praise.getText().toString());
        assertEquals(praiserCount + 1, praisers.getAdapter().getItemCount());
        // A second tap on the same post must not add another like; the count stays at likes + 1.
        praise.performClick();
        SocialDriver.settle(800);
        assertEquals("a second praise is ignored", String.valueOf(likes + 1), praise.getText().toString());

        RecyclerView comments = detail.findViewById(R.id.comment_user_recycler);
        // The newest comment is the last row, so this index points at the comment added by 100002
        // above.
        int bobs = comments.getAdapter().getItemCount() - 1;
        // Keeping the latest dialog lets the test tell whether the long click opened a new one:
        // the same object means no dialog appeared.
        Dialog before = ShadowDialog.getLatestDialog();
        SocialDriver.row(comments, bobs).performLongClick();
        assertTrue("no delete on another's comment under another's post", ShadowDialog.getLatestDialog() == before);

        // A short click on a comment opens the reply input, addressed to the comment's author.
        SocialDriver.row(comments, bobs).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        assertEquals("Reply to Bob", ((EditText) input.findViewById(R.id.comment_input_edit)).getHint().toString());
        ((EditText) input.findViewById(R.id.comment_input_edit)).setText("Sounds good");
        input.findViewById(R.id.comment_input_send).performClick();
        SocialDriver.settle(800);
        // The reply is appended as the new last row, just after the comment it answers.
        View reply = SocialDriver.row(comments, bobs + 1);
        assertEquals("Reply to Bob: Sounds good", ((TextView) reply.findViewById(R.id.comment_content)).getText().toString());
        // The viewer wrote this reply, so a long click offers a list whose item 0 deletes it; the
        // count then falls back to bobs + 1, its value before the reply.
        reply.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        SocialDriver.settle(800);
        assertEquals(bobs + 1, comments.getAdapter().getItemCount());
    }

    @Test
    public void publishingCapsPicturesKeepsPrivacyAndAGonePostClosesItsDetail() throws Exception {
        SocialDriver driver = new SocialDriver();
        RecyclerView feed = openFeed(driver, 100004, "dave123");
        Activity main = driver.current();
        Activity publish = driver.tap(main.findViewById(R.id.friend_circle_add));
        View send = publish.findViewById(R.id.publish);
        // The send button starts disabled, and the counter shows 0 against a 200-character limit.
        assertFalse("nothing to publish yet", send.isEnabled());
        assertEquals("0/200", ((TextView) publish.findViewById(R.id.edit_number)).getText().toString());

        RecyclerView pictures = publish.findViewById(R.id.pic_recycler);
        // Each round taps the last cell, the add entry, and picks a generated picture; after the
        // third pick the add entry is gone.
        for (int i = 0; i < 3; i++) {
            SocialDriver.row(pictures, pictures.getAdapter().getItemCount() - 1).findViewById(R.id.friend_circle_publish_img).performClick();
            SocialDriver.pick(publish, SocialDriver.picture("pic" + i, Color.rgb(40 * i, 90, 160)));
        }
        assertEquals("three pictures and no add entry", 3, pictures.getAdapter().getItemCount());
        // Removing one picture through its long-click list brings the add entry back: two pictures
        // plus the entry still make 3 items.
        SocialDriver.row(pictures, 0).findViewById(R.id.friend_circle_publish_img).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        SocialDriver.settle(200);
        assertEquals("two pictures and the add entry again", 3, pictures.getAdapter().getItemCount());

        ((EditText) publish.findViewById(R.id.edit_text)).setText("Only for my followers");
        assertTrue(send.isEnabled());
        // permit_focused sets the post's privacy, which reads back as 2 after publishing and shows
        // a lock on the feed row.
        publish.findViewById(R.id.permit_focused).performClick();
        send.performClick();
        // Sending closes the publish screen and returns to the main screen.
        assertTrue(driver.follow(800) == main);
        // Pull to refresh loads the new post from the server before the feed is searched for it.
        FriendCircleTest.pullToRefresh(main.findViewById(R.id.friend_circle_refresh));
        int mine = find(feed, "Only for my followers");
        FriendCircleBase posted = post(feed, mine);
        assertEquals(2, posted.privacy);
        // Only two pictures go out, since one of the three was removed before sending.
        assertEquals(2, posted.photos.size());
        assertEquals(View.VISIBLE, SocialDriver.row(feed, mine).findViewById(R.id.friend_circle_lock).getVisibility());

        SocialDriver.row(feed, mine).findViewById(R.id.friend_circle_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.friend_circle_delete_ok).performClick();
        SocialDriver.settle(800);
        // Opening the detail of a post already deleted on the server closes it at once, so follow
        // lands back on main.
        FriendCircleDetailActivity.launch(main, posted);
        Activity detail = driver.follow(800);
        assertTrue("the detail of a deleted post closes", detail == main);
    }
}
