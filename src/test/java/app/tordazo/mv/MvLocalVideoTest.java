package app.tordazo.mv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.im.chat.layout.inputmore.GetContentActivity;
import tordazo.app.base.util.JSONUtil;

/**
 * A certified singer brings a video of their own instead of recording one: it is picked, checked,
 * played and handed on to publishing.
 */
@RunWith(RobolectricTestRunner.class)
public class MvLocalVideoTest {
    private AppDriver driver;
    private Activity record;

    @Before
    public void setUp() throws Exception {
        AppDriver.server();
        AppDriver.grantManifestPermissions();
        // Alice wears the certified singer medal, which offers the upload.
        AppDriver.loginAs(100001, "alice123");
        driver = new AppDriver();
        MvFixtures.singCappella(driver);
        record = MvFixtures.follow(driver, MVRecordActivity.class);
    }

    /**
     * Picks a video of the given length and size in the system picker. The screen copies it to a
     * file of its own before reading it: once the copy has read the whole video, that file's
     * metadata is seeded.
     */
    private void pick(long durationMs, int width, int height) throws Exception {
        View upload = record.findViewById(R.id.mv_upload_local);
        assertEquals(View.VISIBLE, upload.getVisibility());
        upload.performClick();
        Activity picker = driver.follow(50);
        assertTrue(picker instanceof GetContentActivity);
        Uri uri = Uri.parse("content://media/external/video/media/7");
        File editDir = new File(record.getExternalCacheDir(), "mvEdit");
        shadowOf(record.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[64]) {
            @Override
            public synchronized int read(byte[] buffer, int offset, int length) {
                int read = super.read(buffer, offset, length);
                if (read < 0) {
                    for (File copy : editDir.listFiles()) {
                        MvFixtures.seed(copy.getPath(), durationMs, width, height);
                    }
                }
                return read;
            }
        });
        // The system picker the screen asked for (driver.follow has taken its request).
        Intent request = new Intent(Intent.ACTION_GET_CONTENT).setType("video/*").addCategory(Intent.CATEGORY_OPENABLE);
        shadowOf(picker).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        for (int i = 0; i < 50 && record.findViewById(R.id.circle_progressBar_layout).getVisibility() == View.VISIBLE; i++) {
            AppDriver.settle(100);
        }
    }

    @Test
    public void pickedVideoPlaysAndGoesToPublishing() throws Exception {
        pick(30000, 720, 1280);
        MVLocalVideoActivity local = MvFixtures.follow(driver, MVLocalVideoActivity.class);
        assertTrue(record.isFinishing());
        // The player's clock ticks the progress once a second.
        MvFixtures.settle(1500);
        String progress = ((TextView) local.findViewById(R.id.mv_record_progress_text)).getText().toString();
        assertTrue(progress, progress.endsWith("/00:30"));

        local.findViewById(R.id.mv_record_publish).performClick();
        MVPublishActivity publish = MvFixtures.follow(driver, MVPublishActivity.class);
        MvRecordParams draft = JSONUtil.fromJson(publish.getIntent().getDataString(), MvRecordParams.class);
        assertEquals(local.getIntent().getDataString(), draft.videoPath);
        assertEquals(30000, draft.duration);
    }

    @Test
    public void landscapeVideoIsRefused() throws Exception {
        pick(30000, 1280, 720);
        assertEquals(record.getString(R.string.mv_local_size_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(!record.isFinishing());
    }
}
