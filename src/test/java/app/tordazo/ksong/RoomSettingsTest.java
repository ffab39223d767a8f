/*
 * Enters a room through RoomUi.open, taps its cover to reach KSongSettingActivity, and drives the
 * editor screens that settings rows open. It checks both the settings labels and the
 * channel.update events that a peer in the room receives. Each test changes stub server state and
 * puts it back in finally through an ApiClient call followed by a settle, so a failed assertion
 * still leaves the room name and member role for later tests. The edit helper opens an editor,
 * saves, and asserts a return to settings, so each edit starts and ends on the same screen.
 */
package app.tordazo.ksong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.ksong.dialog.RoomUi;
import tordazo.app.base.okhttp.BaseRequest;

/**
 * The room settings an owner opens from the room's cover, and the screens that edit them: a new
 * name and password reach everyone in the room; a manager is set back to a plain member.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomSettingsTest {
    @Before
    public void setUp() throws Exception {
        // Only the server and permissions are set up here; each test logs in through openSettings
        // as its own user.
        AppDriver.server();
        AppDriver.grantManifestPermissions();
    }

    @After
    public void tearDown() throws Exception {
        RoomTests.finish();
    }

    /** Logs in, enters the room and opens its settings from the room's cover. */
    private KSongSettingActivity openSettings(long userId, String password, long roomId) throws Exception {
        KSongActivity room = RoomUi.open(userId, password, roomId);
        room.findViewById(R.id.room_cover).performClick();
        // The next screen is cast to the settings screen, so if a different one opens the test
        // fails at the cast.
        return (KSongSettingActivity) RoomUi.follow();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens an editor from a settings row, types the value and saves it back to settings. */
    private void edit(Activity settings, int row, String value) throws Exception {
        // The row click must open an editor that has the shared ksong_modify_edit and
        // ksong_modify_save views, which both the name and password rows are expected to use.
        settings.findViewById(row).performClick();
        Activity editor = RoomUi.follow();
        ((EditText) editor.findViewById(R.id.ksong_modify_edit)).setText(value);
        editor.findViewById(R.id.ksong_modify_save).performClick();
        // Saving must lead back to settings; otherwise the next row click would land on the wrong
        // screen.
        assertTrue(RoomUi.follow() instanceof KSongSettingActivity);
    }

    @Test
    public void ownersNewNameAndPasswordReachEveryoneInTheRoom() throws Exception {
        // The peer joins before the owner opens settings, so it is already in the room to receive
        // each channel.update.
        try (RoomUi.Peer bob = new RoomUi.Peer(100002, "bob123", 200002L)) {
            KSongSettingActivity settings = openSettings(100003, "carol123", 200002L);
            assertEquals("Carol's Stage", text(settings, R.id.ksong_setting_name));
            assertEquals(settings.getString(R.string.ksong_setting_no_password), text(settings, R.id.ksong_setting_encrypt));

            edit(settings, R.id.ksong_setting_name_layout, "Carol's Hall");
            assertEquals("Carol's Hall", text(settings, R.id.ksong_setting_name));
            JSONObject update = bob.await("channel.update");
            // The event's info field is itself a JSON string, so it is parsed a second time to
            // read the name.
            assertEquals("Carol's Hall", new JSONObject(update.getString("info")).getString("name"));

            // A non-empty password sets privacy to 1 and an empty one sets it back to 0; each edit
            // yields its own update, read in order from the peer.
            edit(settings, R.id.ksong_setting_encrypt_layout, "4321");
            assertEquals(settings.getString(R.string.ksong_setting_has_password), text(settings, R.id.ksong_setting_encrypt));
            assertEquals(1, new JSONObject(bob.await("channel.update").getString("info")).getInt("privacy"));
            edit(settings, R.id.ksong_setting_encrypt_layout, "");
            assertEquals(settings.getString(R.string.ksong_setting_no_password), text(settings, R.id.ksong_setting_encrypt));
            assertEquals(0, new JSONObject(bob.await("channel.update").getString("info")).getInt("privacy"));
        } finally {
            // Only the name is restored here, since the final edit already cleared the password.
            ApiClient.updateKtvField(200002L, "name", "Carol's Stage", new BaseRequest.StringCallback());
            AppDriver.settle(500);
        }
    }

    @Test
    public void ownerSetsAManagerBackToPlainMember() throws Exception {
        KSongSettingActivity settings = openSettings(100001, "alice123", RoomUi.ALICE_ROOM);
        try {
            settings.findViewById(R.id.ksong_setting_member_layout).performClick();
            Activity members = RoomUi.follow();
            RecyclerView list = members.findViewById(R.id.ksong_members_recycler);
            // Only row 1 of the member list is examined; it is expected to hold the manager, Dave.
            View dave = RoomUi.item(list, 1);
            assertEquals("Dave", ((TextView) dave.findViewById(R.id.blacklist_item_name)).getText().toString());
            // The visible role badge marks the manager before the change, and its being gone
            // afterwards marks a plain member.
            assertEquals(View.VISIBLE, dave.findViewById(R.id.blacklist_item_user_role).getVisibility());
            dave.findViewById(R.id.blacklist_item_cancel_manager).performClick();
            AppDriver.settle(1000);
            // The list is loaded again from the server: Dave is a plain member now.
            assertEquals(View.GONE, RoomUi.item(list, 1).findViewById(R.id.blacklist_item_user_role).getVisibility());
        } finally {
            // Puts user 100004 back to role 200 whether or not the test passed, followed by a
            // settle before teardown runs.
            ApiClient.setKtvMemberRole(RoomUi.ALICE_ROOM, 100004, 200, new BaseRequest.StringCallback());
            AppDriver.settle(500);
        }
    }
}
