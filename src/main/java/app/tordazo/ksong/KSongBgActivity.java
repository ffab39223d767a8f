package app.tordazo.ksong;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.BaseActivity;
import app.tordazo.R;
import app.tordazo.ksong.adapter.BackgroundListAdapter;
import app.tordazo.ksong.viewmodel.PersonalSpaceViewModel;
import app.tordazo.personalspace.SpaceBadgeItem;

import java.util.List;

/**
 * Picks the room background among the user's backgrounds (items of type 4). Row 0 is "none". The
 * chosen background's resource goes to display.KSongManager, where the room and its settings
 * read it.
 */
public class KSongBgActivity extends BaseActivity {
    private BackgroundListAdapter adapter;
    private PersonalSpaceViewModel viewModel;
    private View progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ksong_bg_activity);
        findViewById(R.id.ksong_bg_back).setOnClickListener(v -> onBackPressed());
        progressLayout = findViewById(R.id.circle_progressBar_layout);
        RecyclerView recyclerView = findViewById(R.id.ksong_bg_recycler);
        adapter = new BackgroundListAdapter();
        adapter.setOnSelectListener(item -> {
            // Stays visible until the result for this choice arrives.
            progressLayout.setVisibility(View.VISIBLE);
            viewModel.selectSong(item);
        });
        recyclerView.setAdapter(adapter);
        observeData();
        progressLayout.setVisibility(View.VISIBLE);
        viewModel.loadSongList();
    }

    private void observeData() {
        viewModel = new ViewModelProvider(this).get(PersonalSpaceViewModel.class);
        viewModel.getListResult().observe(this, result -> {
            progressLayout.setVisibility(View.GONE);
            if (result.isSuccess()) {
                // A blank item (id 0) goes first; the default background is selected, the blank
                // one when there is none.
                List<SpaceBadgeItem> list = result.data;
                list.add(0, new SpaceBadgeItem());
                int selectIndex = 0;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isDefault) {
                        selectIndex = i;
                        break;
                    }
                }
                adapter.setData(list, selectIndex);
            }
        });
        viewModel.getDetailResult().observe(this, result -> {
            progressLayout.setVisibility(View.GONE);
            if (result.isSuccess()) {
                adapter.selectItem(result.data);
            }
        });
    }
}
