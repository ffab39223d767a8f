package app.tordazo.opus;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.dao.TordazoDataBase;
import app.tordazo.ksong.KSongHelper;
import app.tordazo.main.MainActivity;
import app.tordazo.model.SongRecord;
import app.tordazo.music.MusicTests;
import app.tordazo.user.UserManager;
import tordazo.app.base.okhttp.BaseRequest;

/** Steps through the works manager, as the "my works" entry of the Me tab opens it. */
public final class OpusTests {
    private OpusTests() {
    }

    /** Opens the works manager of the logged-in user: the main screen, the Me tab, "my works". */
    public static OpusManagerActivity openWorks(AppDriver driver) throws Exception {
        MainActivity main = MusicTests.launch(driver, MainActivity.class, null);
        MusicTests.settle(1000);
        main.findViewById(R.id.bottom_item_me).performClick();
        MusicTests.settle(1000);
        main.findViewById(R.id.me_content_product_manager).performClick();
        OpusManagerActivity works = (OpusManagerActivity) driver.follow(500);
        MusicTests.settle(500);
        return works;
    }

    /** Taps a tab and gives the list of the works shown under it. */
    public static RecyclerView tab(OpusManagerActivity works, int tabId) {
        works.findViewById(tabId).performClick();
        MusicTests.settle(800);
        String tag = tabId == R.id.opus_manager_local ? "OpusLocalFragment" : "OpusManagerFragment";
        return works.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.opus_manager_recycler);
    }

    /** The row whose name reads the given text, laid out on screen. */
    public static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            MusicTests.settle(50);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView text = holder == null ? null : holder.itemView.findViewById(R.id.opus_manager_name);
            if (text != null && name.contentEquals(text.getText())) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no work named " + name);
    }

    /** The post ids the logged-in user has as favourites, as the server answers them. */
    static List<Long> favourites() {
        AtomicReference<String> reply = new AtomicReference<>();
        ApiClient.getFavorites(new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                reply.set(response);
            }

            @Override
            public void onError(int code, String message) {
                reply.set("{}");
            }
        });
        MusicTests.await(() -> reply.get() != null);
        List<Long> ids = new ArrayList<>();
        JsonObject json = JsonParser.parseString(reply.get()).getAsJsonObject();
        for (JsonElement song : json.getAsJsonArray("songs")) {
            ids.add(song.getAsJsonObject().get("id").getAsLong());
        }
        return ids;
    }

    /** Saves a take of the logged-in user as the room's recorder does when a song ends. */
    public static SongRecord record(String name, int millis) throws Exception {
        File take = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".m4a");
        try (FileOutputStream out = new FileOutputStream(take)) {
            out.write(new byte[2048]);
        }
        KSongHelper.saveLocalRecording(name, millis, take.getAbsolutePath(), 0);
        for (SongRecord record : TordazoDataBase.getInstance().userInfoDao().findAllByTime(UserManager.getInstance().getUid())) {
            if (name.equals(record.songName)) {
                // The take plays as long as it was recorded.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(record.localPath), new ShadowMediaPlayer.MediaInfo(millis, 0));
                return record;
            }
        }
        throw new AssertionError("not saved: " + name);
    }
}
