/*
 * Loads the blacklist of the room whose id comes in the intent, shows it in a BlacklistAdapter,
 * and takes a user off the server's list before removing that row. The adapter reports its size
 * through the data change listener, which toggles the empty view. The progress layout is shown
 * when each request starts and hidden in both callbacks. As the listener of the shared
 * BlacklistAdapter interface, this screen handles only removal.
 */
package app.tordazo.ksong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.BaseActivity;
import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.ksong.adapter.BlacklistAdapter;
import app.tordazo.ksong.bean.RoomMember;

import com.google.gson.reflect.TypeToken;

import tordazo.app.base.AppContext;
import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The users barred from a room. Removing a row takes the user off the room's blacklist.
 */
public class KSongBlacklistActivity extends BaseActivity implements BlacklistAdapter.OnBlacklistActionListener {
    /**
     * Set once in onCreate and sent with both the load and the delete request.
     */
    private long roomId;
    private BlacklistAdapter adapter;
    private View emptyView;
    private View progressLayout;

    /**
     * The extra key is "KEY_ROOM_ID", as read in onCreate.
     */
    public static void start(Activity activity, long roomId) {
        Intent intent = new Intent(activity, KSongBlacklistActivity.class);
        intent.putExtra("KEY_ROOM_ID", roomId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ksong_blacklist_activity);
        // Without the extra, 0 is used and sent as the room id.
        roomId = getIntent().getLongExtra("KEY_ROOM_ID", 0);
        findViewById(R.id.ksong_blacklist_back).setOnClickListener(v -> onBackPressed());
        emptyView = findViewById(R.id.empty_layout);
        progressLayout = findViewById(R.id.circle_progressBar_layout);
        RecyclerView recyclerView = findViewById(R.id.ksong_blacklist_recycler);
        adapter = new BlacklistAdapter();
        adapter.setListener(this);
        // The empty view shows only when the adapter reports 0 rows.
        adapter.setDataChangeListener(size -> emptyView.setVisibility(size == 0 ? View.VISIBLE : View.GONE));
        recyclerView.setAdapter(adapter);
        // Runs once per creation; nothing here reloads the list after a removal.
        loadBlacklist();
    }

    private void loadBlacklist() {
        progressLayout.setVisibility(View.VISIBLE);
        ApiClient.getKtvBlacklist(roomId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The users sit under the "users" key of the reply.
                    String json = new JSONObject(response).getString("users");
                    List<RoomMember> users = JSONUtil.fromJsonList(json, new TypeToken<List<RoomMember>>() {
                    });
                    adapter.setItems(users);
                    // Hidden only after the rows are set, so the spinner covers the whole parse.
                    progressLayout.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure is routed through onError with code -100001 and the JSON
                    // error text, so the spinner is hidden and a toast is shown, just as for a
                    // server error.
                    onError(-100001, AppContext.getContext().getString(R.string.public_json_error));
                }
            }

            @Override
            public void onError(int code, String message) {
                progressLayout.setVisibility(View.GONE);
                ToastUtil.showToast(message);
            }
        });
    }

    @Override
    public void onRemove(int position, RoomMember info) {
        progressLayout.setVisibility(View.VISIBLE);
        // The server is told first, and the row is kept until the reply comes.
        ApiClient.deleteKtvBlacklist(roomId, info.userId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                progressLayout.setVisibility(View.GONE);
                // The row is looked up again, in case the list changed while the request ran.
                int index = adapter.indexOfItem(info);
                // indexOfItem gives a negative index when the row is gone, and then nothing is
                // removed.
                if (index >= 0) {
                    adapter.removeItem(index);
                }
            }

            @Override
            public void onError(int code, String message) {
                progressLayout.setVisibility(View.GONE);
                // On failure the row stays and the server's message is shown.
                ToastUtil.showToast(message);
            }
        });
    }

    /**
     * Blacklist rows carry no manager action.
     */
    @Override
    public void onCancelManager(int position, RoomMember info) {
    }
}
