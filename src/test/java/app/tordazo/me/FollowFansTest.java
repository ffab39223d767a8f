/*
 * Checks the follow and fans lists for alice, user 100001, reading each list's adapter items as
 * nickname:state strings while follows change on the server. The page holds one FollowFansFragment
 * per list, told apart by its type argument, 1 for follows and 2 for fans, and showTab switches
 * between them through the sub tab indicator. The single test runs in order: a follow refused
 * because Carol has blacklisted alice, then a follow that is accepted and turns Carol into a
 * mutual follow in both lists, then an unfollow through a confirmation dialog that must name the
 * user whose row was tapped last.
 */
package app.tordazo.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.tordazo.R;
import app.tordazo.model.ContactUser;
import tordazo.stub.server.State;

/** The follow and fans lists of the Me tab; following and unfollowing change what they show. */
@RunWith(RobolectricTestRunner.class)
public class FollowFansTest {

    /**
     * The list is found by fragment type rather than view id, since each fragment's list has the
     * same id, user_list; a missing fragment fails the test.
     */
    private static RecyclerView list(Activity activity, int type) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FollowFansFragment && fragment.getArguments().getInt("type") == type) {
                return fragment.getView().findViewById(R.id.user_list);
            }
        }
        throw new AssertionError("no list of type " + type);
    }

    /** Shown users as "nickname:state" (1 add follow, 2 followed, 3 each followed). */
    private static List<String> shown(RecyclerView list) {
        // Adapter items are read instead of views, so rows that are not laid out still count;
        // listIndex holds the follow state.
        List<ContactUser> users = new ArrayList<>();
        ((FollowFansFragment.FollowAdapter) list.getAdapter()).copyItemsTo(users);
        List<String> names = new ArrayList<>();
        for (ContactUser user : users) {
            names.add(user.nickname + ":" + user.listIndex);
        }
        return names;
    }

    private static void showTab(Activity activity, int index) {
        ((ViewGroup) activity.findViewById(R.id.sub_tab_indicator)).getChildAt(index).performClick();
        // Runs the looper clock forward and then settles, so a list loaded by the switch is filled
        // before it is read.
        SocialDriver.later(300);
        SocialDriver.settle(500);
    }

    @Test
    public void followingFromFansListShowsInFollowList() throws Exception {
        SocialDriver driver = new SocialDriver();
        Activity main = driver.openMain(100001, "alice123", R.id.bottom_item_me);
        State.User alice = SocialDriver.server().state().user(100001);
        Activity page = driver.tap(main.findViewById(R.id.user_follow_count_layout));
        assertTrue(page instanceof FollowAndFansActivity);
        // Alice follows only Bob, and Bob follows her back, hence state 3.
        assertEquals("[Bob:3]", shown(list(page, 1)).toString());

        showTab(page, 1);
        RecyclerView fans = list(page, 2);
        // Carol follows alice but alice does not follow Carol, so Carol shows state 1.
        assertEquals("[Bob:3, Carol:1]", shown(fans).toString());
        State.User carol = SocialDriver.server().state().user(100003);
        // The blacklist entry covers only this one tap, so the follow is refused and no other
        // request sees it.
        carol.blacklist.add(100001L);
        SocialDriver.row(fans, 1).findViewById(R.id.im_contact_list_item_follow_status).performClick();
        SocialDriver.settle(600);
        // Removed before the asserts, so a failing assert still leaves Carol's blacklist as
        // seeded.
        carol.blacklist.remove(100001L);
        assertEquals("Carol does not accept followers from you", ShadowToast.getTextOfLatestToast());
        assertEquals("a refused follow changes nothing", "[Bob:3, Carol:1]", shown(fans).toString());
        SocialDriver.row(fans, 1).findViewById(R.id.im_contact_list_item_follow_status).performClick();
        SocialDriver.settle(600);
        assertTrue(alice.following.contains(100003L));
        assertEquals("[Bob:3, Carol:3]", shown(fans).toString());

        showTab(page, 0);
        RecyclerView follows = list(page, 1);
        // The accepted follow also shows in the follow list, with Carol as a mutual follow.
        assertEquals("[Bob:3, Carol:3]", shown(follows).toString());
        // A confirmation left with the back key must not come back for the next user.
        SocialDriver.row(follows, 0).findViewById(R.id.im_contact_list_item_follow_status).performClick();
        // Cancelling is the back-key path; the next tap, on row 1, must then open a dialog naming
        // Carol, not Bob.
        ShadowDialog.getLatestDialog().cancel();
        SocialDriver.row(follows, 1).findViewById(R.id.im_contact_list_item_follow_status).performClick();
        SocialDriver.settle(300);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Unfollow Carol?", ((TextView) confirm.findViewById(R.id.me_remove_follow_title)).getText().toString());
        confirm.findViewById(R.id.remove_follow_confirm).performClick();
        SocialDriver.settle(600);
        assertFalse(alice.following.contains(100003L));
        // Bob is still followed, so only the user in the confirmed row was removed.
        assertTrue(alice.following.contains(100002L));
        assertEquals("[Bob:3, Carol:1]", shown(follows).toString());
    }
}
