/*
 * Robolectric tests that drive the MV recording screens for user 100003. Each recording test
 * starts a flow through MvFixtures, follows the activity it opens, presses the record button and
 * checks that the recorder's refusal toast appears and the screen finishes. setUp gets the shared
 * server, grants permissions and logs in before it builds the AppDriver, so the driver starts from
 * that session. The effects test instead picks values in the filter, beauty and tuning dialogs. It
 * then checks that those values reach both the stored MvOptions and the fields of the recorder
 * instance for that activity.
 */
package app.tordazo.mv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.tencent.ugc.TXUGCRecord;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.model.SongInfo;
import app.tordazo.util.FileUtils;
import tordazo.app.base.util.JSONUtil;

/**
 * Camera recording over a song or a cappella, and over an MTV in its four layouts, up to the
 * step the SDK's licence refuses; and the recording effects.
 */
@RunWith(RobolectricTestRunner.class)
public class MvRecordTest {
    /**
     * Compared literally with the latest toast, so any change to the refusal's wording breaks
     * every recording assertion here.
     */
    static final String REFUSED = "record fail code: -5, msg: licence verification failed";
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        AppDriver.server();
        AppDriver.grantManifestPermissions();
        AppDriver.loginAs(100003, "carol123");
        driver = new AppDriver();
    }

    @Test
    public void cappellaRecordingStopsAtLicenceRefusal() throws Exception {
        MvFixtures.singCappella(driver);
        MVRecordActivity record = MvFixtures.follow(driver, MVRecordActivity.class);
        // A cappella ends when the singer says so, after 15 s at least.
        assertEquals(View.GONE, record.findViewById(R.id.mv_record_resing).getVisibility());
        // Finishing before 15 s have been sung shows the minimum-length prompt, formatted with 15,
        // instead of ending the take.
        record.findViewById(R.id.mv_record_finish).performClick();
        assertEquals(record.getString(R.string.mv_lyrics_crop_min_prompt, 15), ShadowToast.getTextOfLatestToast());

        // The refusal arrives after the click, so the toast is read only after
        // MvFixtures.settle(200) has run.
        record.findViewById(R.id.mv_button).performClick();
        MvFixtures.settle(200);
        assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
        assertTrue(record.isFinishing());
    }

    @Test
    public void mtvLayoutsStopAtLicenceRefusal() throws Exception {
        // A 30000 ms, 720x1280 video file written under the MV edit path serves as the MTV for the
        // solo and plate launches.
        String mtv = MvFixtures.video(FileUtils.mvEditPath(), 30000, 720, 1280);
        SongInfo song = MvFixtures.downloadedSong("1005", "Duet Plate", "MV_CHORUS_VER_PLATE", AppDriver.server().url(), "song_2.lrc", 30000);
        MvRecordParams solo = new MvRecordParams();
        solo.name = "Video One";
        solo.mtvPath = mtv;
        solo.recordType = 5;
        // A JSON round trip gives plate its own copy, so setting recordType 4 on it leaves solo at
        // 5.
        MvRecordParams plate = JSONUtil.fromJson(JSONUtil.toJson(solo), MvRecordParams.class);
        plate.recordType = 4;
        // Side by side and work chorus come from the music list, solo and plate from trimming, a step
        // the SDK's licence refuses here.
        Runnable[] starts = {
            () -> MvFixtures.sing(driver, song),
            () -> {
                // This mutates the song shared with the first start; it is safe only because the
                // starts run in array order.
                song.musicType = "MV_CHORUS_HOR_WORKS";
                MvFixtures.sing(driver, song);
            },
            () -> MTVRecordSoloActivity.launch(MvFixtures.host(driver), solo),
            () -> MTVRecordChorusVerPlateActivity.launch(MvFixtures.host(driver), plate),
        };
        // Matched to starts by index: screens[i] is the activity class that starts[i] is expected
        // to open.
        Class<?>[] screens = {MTVRecordChorusVerWorkActivity.class, MTVRecordChorusHorActivity.class,
                MTVRecordSoloActivity.class, MTVRecordChorusVerPlateActivity.class};
        for (int i = 0; i < starts.length; i++) {
            starts[i].run();
            Activity record = MvFixtures.follow(driver, Activity.class);
            assertEquals(screens[i], record.getClass());
            // The circular progress layout is hidden before recording begins.
            assertEquals(View.GONE, record.findViewById(R.id.circle_progressBar_layout).getVisibility());
            record.findViewById(R.id.mv_button).performClick();
            MvFixtures.settle(200);
            // The class name is the failure message, so a failing round names its layout.
            assertEquals(screens[i].getSimpleName(), REFUSED, ShadowToast.getTextOfLatestToast());
            assertTrue(record.isFinishing());
            // Clearing toasts keeps the next round from passing on this round's refusal message.
            ShadowToast.reset();
            driver.follow(10);
        }
    }

    @Test
    public void effectsAreKeptAcrossRecordings() throws Exception {
        MvFixtures.singCappella(driver);
        Activity record = MvFixtures.follow(driver, Activity.class);

        record.findViewById(R.id.mv_record_filter).performClick();
        Dialog filters = ShadowDialog.getLatestDialog();
        RecyclerView list = filters.findViewById(R.id.mv_record_filter_recycler);
        // A dialog's RecyclerView gets no layout pass on its own here, and
        // findViewHolderForAdapterPosition returns null for positions that are not laid out.
        // Measuring and laying it out 3000 px wide binds position 2.
        list.measure(0, 0);
        list.layout(0, 0, 3000, 300);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        record.findViewById(R.id.mv_record_beauty).performClick();
        // The assertions below expect this choice to store beautyStyle 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.mv_record_beauty_pitu).performClick();
        record.findViewById(R.id.mv_record_tuning).performClick();
        SeekBar mic = ShadowDialog.getLatestDialog().findViewById(R.id.mv_record_tuning_human_voice_seekbar);
        // setProgress alone does not apply the level; the dialog itself is the seek listener, and
        // calling onStopTrackingTouch on it commits 80 as when a drag ends.
        mic.setProgress(80);
        ((SeekBar.OnSeekBarChangeListener) ShadowDialog.getLatestDialog()).onStopTrackingTouch(mic);

        MvHelper.MvOptions options = MvHelper.loadOptions();
        assertEquals(2, options.filterIndex);
        assertEquals(2, options.beautyStyle);
        assertEquals(80, options.micVolumePercent);
        // The recorder (the LiteAV stand-in) films and records with them.
        TXUGCRecord recorder = TXUGCRecord.getInstance(record);
        // Private recorder fields are read by reflection. The mic check implies that the
        // percentage is divided by 50: 80 gives 1.6.
        assertEquals(2, (int) ReflectionHelpers.getField(recorder.getBeautyManager(), "beautyStyle"));
        assertEquals(1.6f, (float) ReflectionHelpers.getField(recorder, "micVolume"), 0.001f);
    }
}
