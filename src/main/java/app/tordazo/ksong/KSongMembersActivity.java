/*
 * Lists the members of the room whose id comes in the intent, through KSongViewModel and a
 * GiftDeleteAdapter, and acts on rows through the BlacklistAdapter listener interface. observeData
 * must run before the first load because it creates the view model. Removal sends the row position
 * along, so the remove result can name the row to drop. A role change is not applied locally; the
 * list is loaded again instead.
 */
package app.tordazo.ksong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.BaseActivity;
import app.tordazo.R;
import app.tordazo.ksong.adapter.BlacklistAdapter;
import app.tordazo.ksong.adapter.GiftDeleteAdapter;
import app.tordazo.ksong.bean.RoomMember;
import app.tordazo.ksong.viewmodel.KSongViewModel;

/**
 * The members of a room with their roles. A row can be removed from the room, and a manager can be
 * set back to a plain member (role 100).
 */
public class KSongMembersActivity extends BaseActivity implements BlacklistAdapter.OnBlacklistActionListener {
    private long roomId;
    private GiftDeleteAdapter adapter;
    private View emptyView;
    private View progressLayout;
    /**
     * Created in observeData; it is null until then.
     */
    private KSongViewModel viewModel;

    /**
     * The extra key is "KEY_ROOM_ID", as read in onCreate.
     */
    public static void start(Activity activity, long roomId, int requestCode) {
        Intent intent = new Intent(activity, KSongMembersActivity.class);
        intent.putExtra("KEY_ROOM_ID", roomId);
        // The screen is started for a result with the caller's request code.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ksong_members_activity);
        roomId = getIntent().getLongExtra("KEY_ROOM_ID", 0);
        findViewById(R.id.ksong_members_back).setOnClickListener(v -> onBackPressed());
        emptyView = findViewById(R.id.empty_layout);
        progressLayout = findViewById(R.id.circle_progressBar_layout);
        RecyclerView recyclerView = findViewById(R.id.ksong_members_recycler);
        adapter = new GiftDeleteAdapter();
        adapter.setListener(this);
        // The empty view shows only when the adapter reports 0 rows.
        adapter.setDataChangeListener(size -> emptyView.setVisibility(size == 0 ? View.VISIBLE : View.GONE));
        recyclerView.setAdapter(adapter);
        // Must come before loadSongs, since that call uses the view model created here.
        observeData();
        progressLayout.setVisibility(View.VISIBLE);
        viewModel.loadSongs(roomId);
    }

    private void observeData() {
        viewModel = new ViewModelProvider(this).get(KSongViewModel.class);
        viewModel.getSongsResult().observe(this, result -> {
            // The spinner is hidden even on failure; the old rows then stay.
            progressLayout.setVisibility(View.GONE);
            if (result.isSuccess()) {
                adapter.setItems(result.data);
            }
        });
        // result.data is the position removed.
        viewModel.getRemoveResult().observe(this, result -> {
            progressLayout.setVisibility(View.GONE);
            if (result.isSuccess()) {
                adapter.removeItem(result.data);
            }
        });
        // A changed role is shown by loading the members again.
        viewModel.getUpdateResult().observe(this, result -> {
            if (result.isSuccess()) {
                // The spinner stays up and is hidden by the list observer when the reload ends.
                viewModel.loadSongs(roomId);
            } else {
                progressLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onRemove(int position, RoomMember info) {
        progressLayout.setVisibility(View.VISIBLE);
        // The position passed here comes back as the remove result's data.
        viewModel.removeSong(roomId, info.userId, position);
    }

    @Override
    public void onCancelManager(int position, RoomMember info) {
        progressLayout.setVisibility(View.VISIBLE);
        // 100 sets the manager back to a plain member.
        viewModel.updateStatus(info.userId, roomId, 100);
    }
}
