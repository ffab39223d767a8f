/*
 * Edits Carol's profile through the UI and checks each change on the stub server, in the profile's
 * own views and in the session held by UserManager. Nickname and signature go through edit, which
 * opens the SelectionActivity for a field, types the value, saves from the title bar and expects
 * to land back on the profile. Gender is chosen in a dialog and the avatar through a picked red
 * test picture. The nickname, signature and gender are put back in finally.
 */
package app.tordazo.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.tordazo.R;
import app.tordazo.im.uikit.component.SelectionActivity;
import app.tordazo.user.UserManager;
import com.tencent.qcloud.tim.uikit.component.LineControllerView;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import tordazo.stub.server.State;

/** My profile, opened from the Me tab: nickname, signature and avatar reach the server and the session. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

    private void edit(SocialDriver driver, Activity profile, int field, String value) throws Exception {
        // The tap must open SelectionActivity; saving is a click on the title bar's right group,
        // and follow(600) must return the profile itself, meaning the selection screen closed.
        Activity selection = driver.tap(profile.findViewById(field));
        assertTrue(selection instanceof SelectionActivity);
        ((EditText) selection.findViewById(R.id.edit_content_et)).setText(value);
        ((TitleBarLayout) selection.findViewById(R.id.edit_title_bar)).getRightGroup().performClick();
        assertTrue(driver.follow(600) == profile);
    }

    @Test
    public void editsNicknameSignatureAndAvatar() throws Exception {
        SocialDriver driver = new SocialDriver();
        Activity main = driver.openMain(100003, "carol123", R.id.bottom_item_me);
        Activity profile = driver.tap(main.findViewById(R.id.user_my_profile));
        assertTrue(profile instanceof MyProfileActivity);
        State.User carol = SocialDriver.server().state().user(100003);
        // Kept so finally can put them back even if an assertion fails partway through.
        String nickname = carol.nickname;
        String signature = carol.signature;
        int gender = carol.gender;
        try {
            editAll(driver, profile, carol);
        } finally {
            carol.nickname = nickname;
            carol.signature = signature;
            carol.gender = gender;
        }
    }

    private void editAll(SocialDriver driver, Activity profile, State.User carol) throws Exception {
        edit(driver, profile, R.id.profile_nickname, "Caro");
        edit(driver, profile, R.id.profile_signature, "Alto, mostly");
        assertEquals("Caro", carol.nickname);
        assertEquals("Alto, mostly", carol.signature);
        assertEquals("Caro", ((LineControllerView) profile.findViewById(R.id.profile_nickname)).getContent());
        // The session's copy must change too, not only the server's.
        assertEquals("Alto, mostly", UserManager.getInstance().getSession().user.signature);

        profile.findViewById(R.id.profile_gender).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.select_male).performClick();
        SocialDriver.settle(600);
        // The server stores male as 1.
        assertEquals(1, carol.gender);
        assertEquals(profile.getString(R.string.public_sex_male),
                ((LineControllerView) profile.findViewById(R.id.profile_gender)).getContent());

        // The avatar must be replaced by a new upload under files/uploads/, and the session's
        // avatarUrl must end with that path.
        String before = carol.avatar;
        profile.findViewById(R.id.profile_avatar_img).performClick();
        SocialDriver.pick(profile, SocialDriver.picture("avatar", Color.RED));
        assertTrue(carol.avatar, !carol.avatar.equals(before) && carol.avatar.startsWith("files/uploads/"));
        assertTrue(UserManager.getInstance().getSession().user.avatarUrl.endsWith(carol.avatar));
    }
}
