/*
 * Tests PermissionCheckActivity in two ways: reached from a chat's camera entry, and opened
 * directly by the open helper. Around each test the test instance is registered on the default
 * EventBus. It records in granted the key of every enabled ConfigItem it receives, so a grant
 * shows up as that permission's name and a denial leaves the list empty. Robolectric's
 * grantPermissions and denyPermissions set what the screen finds when it checks.
 * onRequestPermissionsResult is called by hand to play the system's answer.
 */
package app.tordazo.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.im.ChatTest;
import app.tordazo.im.chat.layout.inputmore.GetContentActivity;
import app.tordazo.im.config.ConfigItem;

/**
 * The permission screen asks for one permission, tells the asker through EventBus once it is
 * granted and closes, or on a denial points to the app's settings page.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionCheckActivityTest {
    private final List<String> granted = new ArrayList<>();

    /**
     * Disabled items are ignored, so the list holds only grants, one entry for each enabled item
     * posted.
     */
    @Subscribe
    public void onConfigItem(ConfigItem item) {
        if (item.enabled) {
            granted.add(item.key);
        }
    }

    @Before
    public void setUp() {
        // Registration must come before any screen opens, because an event posted earlier would
        // not reach onConfigItem.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering keeps this instance from receiving events posted in later tests.
        EventBus.getDefault().unregister(this);
    }

    /** Starts the screen straight away, for the branches behind the chat's request below. */
    private static Activity open(String permission) {
        // start needs an activity to launch from, so a plain host is set up and its queued intent
        // is then launched for real.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionCheckActivity.start(host, permission);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return new AppDriver().launch(PermissionCheckActivity.class, intent);
    }

    /** The chat's camera entry asks for the camera; once granted, the chat goes on to the camera. */
    @Test
    public void askingGrantingAndClosing() throws Exception {
        AppDriver.server();
        AppDriver.grantManifestPermissions();
        AppDriver.loginAs(100001, "alice123");
        AppDriver driver = new AppDriver();
        Activity chat = ChatTest.openChatWithBob(driver);
        // The camera is denied on the application, so the chat's camera entry has to go through
        // the permission screen.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        chat.findViewById(R.id.more_btn).performClick();
        ((ViewGroup) chat.findViewById(R.id.more_items)).getChildAt(1).performClick();
        Activity screen = driver.follow(300);
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // 101 is the request code the screen asks with; the results below are passed back with the
        // same code.
        assertEquals(101, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        assertFalse(screen.isFinishing());

        // The grant is set before the answer is delivered, so the application's permission state
        // agrees with the result passed next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(101, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of(Manifest.permission.CAMERA), granted);
        assertTrue(screen.isFinishing());
        assertTrue(driver.follow(300) instanceof GetContentActivity);
    }

    @Test
    public void deniedPointsToSettingsWithoutTellingAndGrantedAlreadyTellsAtOnce() {
        Activity screen = open(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(101, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(granted.isEmpty());
        assertFalse(screen.isFinishing());
        // The latest dialog is the one the denial showed; its positive button leads to the app's
        // settings page.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Clears earlier starts so that the next started intent is the settings one.
        shadowOf(screen).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle(100);
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent names this app by a package: URI, "package:" followed by the
        // screen's own package name.
        assertEquals("package:" + screen.getPackageName(), settings.getDataString());
        assertTrue(screen.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The list goes from empty to exactly one entry, which shows that the earlier denial
        // posted nothing and this already-granted open posted once.
        Activity again = open(Manifest.permission.CAMERA);
        assertEquals(List.of(Manifest.permission.CAMERA), granted);
        assertTrue(again.isFinishing());
    }
}
