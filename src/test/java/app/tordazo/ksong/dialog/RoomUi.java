package app.tordazo.ksong.dialog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.main.MainActivity;
import app.tordazo.main.MainScreen;
import app.tordazo.home.ksongroom.KSongRoomAdapter;
import app.tordazo.ksong.KSongActivity;
import app.tordazo.ksong.service.KSongProxy;

/**
 * The room screen as a seeded user sees it: logged in, KSongActivity opened on a room of the
 * server stand-in and its socket joined. Helpers read the views the room UI shows.
 */
public final class RoomUi {
    /** Alice's room (Alice owns it, Dave manages it). */
    public static final long ALICE_ROOM = 200001L;

    private static AppDriver driver;

    private RoomUi() {
    }

    /** Logs in and opens the room screen, then waits until the room's info and seats arrived. */
    public static KSongActivity open(long userId, String password, long roomId) throws Exception {
        AppDriver.server();
        AppDriver.grantManifestPermissions();
        AppDriver.loginAs(userId, password);
        driver = new AppDriver();
        MainActivity main = driver.launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        settle(1000);
        // The room tab lists the rooms: a tap on the room's row opens it.
        main.findViewById(R.id.bottom_item_ksong_room).performClick();
        settle(1000);
        roomRow(main.findViewById(R.id.home_ksong_list), roomId).performClick();
        KSongActivity room = (KSongActivity) driver.follow(800);
        for (int i = 0; i < 50 && seats(room).getChildCount() == 0; i++) {
            settle(100);
        }
        settle(300);
        return room;
    }

    /** The row of the main screen's room list that shows the room, or null. */
    private static View roomRow(RecyclerView rooms, long roomId) {
        MainScreen.rowTexts(rooms, R.id.room_name);
        KSongRoomAdapter adapter = (KSongRoomAdapter) rooms.getAdapter();
        for (int i = 0; i < rooms.getChildCount(); i++) {
            int position = rooms.getChildAdapterPosition(rooms.getChildAt(i));
            if (position >= 0 && position < adapter.getDataCount() && adapter.getItem(position).id == roomId) {
                return rooms.getChildAt(i);
            }
        }
        return null;
    }

    /** Opens the screen the room (or the screen on top of it) started last, and returns it. */
    public static Activity follow() throws Exception {
        return driver.follow(800);
    }

    /** AppDriver.settle, with the main looper's clock moved on as far, so delayed posts run. */
    public static void settle(long millis) {
        AppDriver.settle(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets the room's downloads end (FileDownloader outlives the test, and a download cut off
     * would keep the next test's from reporting), then leaves the room and lets the proxy go.
     */
    public static void leave() throws Exception {
        Object tasks = ReflectionHelpers.callStaticMethod(Class.forName("com.liulishuo.filedownloader.FileDownloadList"), "getImpl");
        for (int i = 0; i < 50 && !(Boolean) ReflectionHelpers.callInstanceMethod(tasks, "isEmpty"); i++) {
            settle(100);
        }
        KSongProxy.getInstance().connect();
        KSongProxy.getInstance().disconnectService();
    }

    public static RecyclerView seats(KSongActivity room) {
        return room.findViewById(R.id.mic_recycler_view);
    }

    /** The seat's view, laid out again so that changes the socket brought show. */
    public static View seat(KSongActivity room, int index) {
        return item(seats(room), index);
    }

    /** A row of a list, after laying the list out at a phone's width. */
    public static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("no row " + position + " of " + list.getAdapter().getItemCount());
        }
        return holder.itemView;
    }

    public static String seatName(KSongActivity room, int index) {
        return text(seat(room, index), R.id.name);
    }

    /** The text of a view found in a view, a dialog or an activity. */
    public static String text(Object in, int id) {
        View view = in instanceof Dialog ? ((Dialog) in).findViewById(id)
                : in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** The first view under root, in layout order, that matches. */
    public static View find(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The dialog shown last, of the type asked for. */
    @SuppressWarnings("unchecked")
    public static <T extends Dialog> T shown(Class<T> type) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!type.isInstance(dialog) || !dialog.isShowing()) {
            throw new AssertionError("expected a shown " + type.getSimpleName() + ", got " + dialog);
        }
        return (T) dialog;
    }

    /** Clicks a view of a dialog and lets the server's answer arrive. */
    public static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        settle(600);
    }

    /** Another user in the room, on a phone of their own: logged in and on the room's socket. */
    public static final class Peer implements AutoCloseable {
        private final OkHttpClient client = new OkHttpClient();
        private final BlockingQueue<JSONObject> frames = new LinkedBlockingQueue<>();
        private final WebSocket socket;
        private final String base;
        private final String session;

        public Peer(long userId, String password, long roomId) throws Exception {
            base = AppDriver.server().url();
            String body = new JSONObject().put("user_id", userId).put("password", password).toString();
            Request login = new Request.Builder().url(base + "/api/user/login")
                    .post(RequestBody.create(MediaType.get("application/json"), body)).build();
            try (Response response = client.newCall(login).execute()) {
                session = new JSONObject(response.body().string()).getString("sessionid");
            }
            Request enter = new Request.Builder().url(base.replace("http://", "ws://") + "/ws/ktv/" + roomId)
                    .header("Cookie", "sessionid=" + session).build();
            socket = client.newWebSocket(enter, new WebSocketListener() {
                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    try {
                        frames.add(new JSONObject(text));
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
            await("channel.init");
        }

        /** Sends a command of the room's socket, e.g. send("micqueue.join", "{index:1}"). */
        public void send(String type, String data) throws Exception {
            socket.send(new JSONObject().put("type", type).put("data", new JSONObject(data)).toString());
            settle(600);
        }

        /** Runs a server command as this user, e.g. command("packet.setPacket", "roomId=1&point=100"). */
        public void command(String cmd, String params) throws Exception {
            String query = "cmd=" + cmd + "&token=" + session + "&" + params;
            Request request = new Request.Builder().url(base + "/bzapi/?param="
                    + Base64.getEncoder().encodeToString(query.getBytes(StandardCharsets.UTF_8))).build();
            client.newCall(request).execute().close();
            settle(600);
        }

        /** Calls the server's REST API as this user, e.g. call("POST", "/api/ktv/1/members/quit", "{}"). */
        public void call(String method, String path, String json) throws Exception {
            Request request = new Request.Builder().url(base + path).header("Cookie", "sessionid=" + session)
                    .method(method, RequestBody.create(MediaType.get("application/json"), json)).build();
            client.newCall(request).execute().close();
            settle(600);
        }

        /** The data of the next frame of this type, or null after 5 s. */
        public JSONObject await(String type) throws Exception {
            long end = System.currentTimeMillis() + 5000;
            for (long left; (left = end - System.currentTimeMillis()) > 0; ) {
                JSONObject frame = frames.poll(left, TimeUnit.MILLISECONDS);
                if (frame != null && type.equals(frame.getString("type"))) {
                    return new JSONObject(frame.getString("data"));
                }
            }
            return null;
        }

        @Override
        public void close() {
            socket.close(1000, null);
            client.dispatcher().executorService().shutdown();
        }
    }
}
