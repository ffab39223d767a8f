/*
 * Logs in as user 100002 and walks the UI from the works manager's online tab to "Song One", its
 * detail screen, the "more" sheet and its report entry. The report screen must open with an empty
 * reason and the report title. A padded reason is then saved. The stub server's report list must
 * grow by one entry holding the sender, the type "song", the post id and the trimmed reason, and a
 * toast and the screen closing confirm the send.
 */
package app.tordazo.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.music.MusicTests;
import app.tordazo.opus.OpusTests;
import tordazo.stub.server.StubServer;

/** A tip-off from a "more" menu reaches the server with the reported item and the typed reason. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Test
    public void reportFromMoreMenuIsSentToServerAndCloses() throws Exception {
        MusicTests.start(100002, "bob123");
        StubServer server = AppDriver.server();
        AppDriver driver = new AppDriver();
        // Bob's works list holds Alice's "Song One" (post 300001); its detail's "more" sheet reports it.
        long opusId = 300001;
        OpusTests.row(OpusTests.tab(OpusTests.openWorks(driver), R.id.opus_manager_online), "Song One").performClick();
        Activity detail = driver.follow(500);
        MusicTests.settle(1000);
        detail.findViewById(R.id.opus_detail_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.opus_detail_more_report).performClick();

        Activity report = driver.follow(300);
        assertTrue("the report screen opens, got " + report, report instanceof ReportActivity);
        // The reason field starts empty.
        assertEquals("", ((EditText) report.findViewById(R.id.ksong_modify_edit)).getText().toString());
        // The shared edit screen is titled with the report string, showing it opened in report
        // mode.
        assertEquals(report.getString(R.string.ksong_more_report),
                ((TextView) report.findViewById(R.id.ksong_modify_title)).getText().toString());

        // The count is taken first, so the test holds when other reports already exist; the new
        // one is read at index before.
        int before = server.state().reports.size();
        ((EditText) report.findViewById(R.id.ksong_modify_edit)).setText("  Not my song  ");
        report.findViewById(R.id.ksong_modify_save).performClick();
        AppDriver.settle(1000);

        // Exactly one report is added by one save.
        assertEquals(before + 1, server.state().reports.size());
        Map<String, Object> sent = server.state().reports.get(before);
        assertEquals(100002L, ((Number) sent.get("from")).longValue());
        assertEquals("song", sent.get("type"));
        assertEquals(opusId, ((Number) sent.get("id")).longValue());
        // The reason was typed with spaces on both sides and arrives trimmed: "  Not my song  "
        // becomes "Not my song".
        assertEquals("Not my song", sent.get("reason"));
        assertEquals("Report sent", ShadowToast.getTextOfLatestToast());
        // Finishing after the send is the report screen closing.
        assertTrue(report.isFinishing());
    }
}
