/*
 * Drives a user's space in Robolectric through SocialDriver: tests log in, open screens by tapping
 * views, and check what the screens show against the stub server's state. names() turns the items
 * of any list on these screens into comparable strings, so the same list can be checked on two
 * screens. call() turns a callback request into a blocking string reply. The first test sends a
 * gift to user 100001 while logged in as 100002, then opens 100001's own space and its gift, works
 * and album screens. The second opens user 100003's space as 100002, using a profile fetched with
 * call().
 */
package app.tordazo.personalspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.friendcircle.FriendCircleBase;
import app.tordazo.me.AlbumActivity;
import app.tordazo.me.SocialDriver;
import app.tordazo.main.FeedItem;
import app.tordazo.opus.manager.OpusItem;
import app.tordazo.square.friendcircle.FriendCircleAdapter;
import app.tordazo.user.UserProfile;
import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.recyclerview.LoadMoreAdapter;
import tordazo.app.base.util.JSONUtil;

/** A user's space: the header, the about-me tab with its badges, gifts, works and album, the posts and MVs. */
@RunWith(RobolectricTestRunner.class)
public class PersonalSpaceTest {

    /** The names each list item shows, through the item's own getter. */
    private static List<String> names(View list) {
        // The adapter's item type is a wildcard, so items are copied through a raw list into plain
        // Objects and sorted out by their runtime type below.
        List<Object> items = new ArrayList<>();
        ((LoadMoreAdapter<?>) ((RecyclerView) list).getAdapter()).copyItemsTo((List) items);
        List<String> names = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof SpaceItem) {
                // Gift items get an "x" and their count appended, so a gift named Rose with count
                // 3 reads "Rosex3", the form the gift assertion matches.
                names.add(((SpaceItem) item).getName() + (item instanceof SpaceGiftItem ? "x" + ((SpaceItem) item).getCount() : ""));
            } else if (item instanceof FriendCircleBase) {
                // Posts are named by their text content.
                names.add(((FriendCircleBase) item).content);
            } else if (item instanceof FeedItem) {
                // MVs are named by the title of their mv.
                names.add(((FeedItem) item).mv.title);
            } else {
                // Any item that is not one of the earlier types is cast to OpusItem, so a list
                // holding some other type fails here with a ClassCastException.
                names.add(((OpusItem) item).song.title);
            }
        }
        return names;
    }

    /**
     * Throws NullPointerException if the activity's layout has no view with this id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Calls the server as the logged-in user and waits for the reply. */
    private static String call(java.util.function.Consumer<BaseRequest.ResponseCallback> request) {
        // Both callbacks store a string, so the wait below ends on failure as well as success; a
        // failure reply starts with "error ", and a caller that parses it as JSON fails there.
        AtomicReference<String> reply = new AtomicReference<>();
        request.accept(new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                reply.set(response);
            }

            @Override
            public void onError(int code, String error) {
                reply.set("error " + error);
            }
        });
        // Gives the reply at most 100 settle rounds of 20; if none arrives, the result is null.
        for (int i = 0; i < 100 && reply.get() == null; i++) {
            SocialDriver.settle(20);
        }
        return reply.get();
    }

    @Test
    public void mySpaceShowsBadgesGiftsWorksAndAlbum() throws Exception {
        SocialDriver.server();
        SocialDriver.loginAs(100002, "bob123");
        // The gift goes from the logged-in user 100002 to 100001 before 100001 opens their space,
        // so that space's gift list has an entry to check.
        call(cb -> ApiClient.sendGift(100001, 500001, 2, null, null, cb));
        SocialDriver driver = new SocialDriver();
        Activity main = driver.openMain(100001, "alice123", R.id.bottom_item_me);

        Activity space = driver.tap(main.findViewById(R.id.user_my_space));
        assertTrue(space instanceof PersonalSpaceActivity);
        assertEquals("Alice", text(space, R.id.space_user_name));
        // The expected fan count comes from server state: each of users 100002 to 100004 whose
        // following list holds 100001 adds one, so two followers give "2". No other ids are
        // counted.
        int fans = 0;
        for (long id = 100002; id <= 100004; id++) {
            fans += SocialDriver.server().state().user(id).following.contains(100001L) ? 1 : 0;
        }
        assertEquals(String.valueOf(fans), text(space, R.id.space_user_fans_count));
        assertEquals("Certified Singer", text(space, R.id.space_user_certify_title));
        assertEquals("[Rising Star]", names(space.findViewById(R.id.space_user_medal_list)).toString());
        assertEquals("[Golden Voice]", names(space.findViewById(R.id.space_user_title_list)).toString());
        // Only the first gift is checked, and the regex accepts any count, such as "Rosex2" or
        // "Rosex7".
        assertTrue(names(space.findViewById(R.id.space_gift_list)).get(0).matches("Rosex\\d+"));
        assertTrue(names(space.findViewById(R.id.space_product_list)).contains("Song One"));
        // The space shows at most eight album photos: eleven on the server give 8, five give 5.
        assertEquals("up to 8 album photos", Math.min(8, SocialDriver.server().state().user(100001).album.size()),
                ((LoadMoreAdapter<?>) ((RecyclerView) space.findViewById(R.id.space_album_list)).getAdapter()).getDataCount());
        assertTrue(names(space.findViewById(R.id.friend_circle_recycler)).contains("My first recording"));

        Activity gifts = driver.tap(space.findViewById(R.id.space_gift_layout));
        assertTrue(gifts instanceof PersonalReceivedGiftActivity);
        // The received-gift screen must list the same entries, in the same order, as the space's
        // gift list.
        assertEquals(names(space.findViewById(R.id.space_gift_list)),
                names(gifts.findViewById(R.id.personal_received_gift_recycler)));
        gifts.finish();
        Activity works = driver.tap(space.findViewById(R.id.space_product_layout));
        assertTrue(works instanceof PersonalOpusActivity);
        // Only the first entry of the two works lists is compared; subList throws if either list
        // is empty.
        assertEquals(names(space.findViewById(R.id.space_product_list)).subList(0, 1),
                names(works.findViewById(R.id.personal_opus_recycler)).subList(0, 1));
        assertTrue(names(works.findViewById(R.id.personal_opus_recycler)).contains("Song One"));
        works.finish();
        Activity album = driver.tap(space.findViewById(R.id.space_album_layout));
        assertTrue(album instanceof AlbumActivity);
        // The extra defaults to false, so this passes only if the album was started with add mode
        // set for its owner.
        assertTrue("the owner manages the album", album.getIntent().getBooleanExtra("key_isadd_mode", false));
    }

    @Test
    public void anotherUsersSpaceShowsTheirPostsAndMvs() throws Exception {
        SocialDriver driver = new SocialDriver();
        Activity main = driver.openMain(100002, "bob123", R.id.bottom_item_me);
        // As the user card opens it: the profile fetched, then the space.
        UserProfile carol = JSONUtil.fromJson(call(cb -> ApiClient.getUserProfileDetail(100003L, cb)), UserProfile.class);
        // The space is started straight from the fetched profile.
        PersonalSpaceActivity.start(main, carol);
        Activity space = driver.follow(800);
        assertTrue(space instanceof PersonalSpaceActivity);
        assertEquals("Carol", text(space, R.id.space_user_name));
        // This user has no certification, so the certification title is hidden.
        assertEquals(View.GONE, space.findViewById(R.id.space_user_certify_title).getVisibility());
        List<String> mvs = names(space.findViewById(R.id.space_mv_recycler));
        assertTrue(mvs.toString(), mvs.contains("Duet Plate") && mvs.contains("Video One"));
        RecyclerView posts = space.findViewById(R.id.friend_circle_recycler);
        assertTrue(posts.getAdapter() instanceof FriendCircleAdapter);
        List<String> shown = names(posts);
        assertTrue(shown.toString(), shown.contains("Sing this duet with me") && shown.contains("Video One, my take"));
        assertEquals("only the author may delete", View.GONE,
                SocialDriver.row(posts, 0).findViewById(R.id.friend_circle_more).getVisibility());

        Activity album = driver.tap(space.findViewById(R.id.space_album_layout));
        assertTrue(album instanceof AlbumActivity);
        // Here the default is true, so a missing extra fails; a visitor's album must open with add
        // mode set to false.
        assertFalse(album.getIntent().getBooleanExtra("key_isadd_mode", true));
    }
}
