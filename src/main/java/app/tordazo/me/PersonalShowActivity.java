/*
 * Shows three selectable lists of badge items: titles, avatar boxes and mounts, each in its own
 * TitleAdapter subclass. A single TitleViewModel loads types 2, 3 and 5. The title and avatar box
 * adapters observe the type-2 and type-3 list and item streams. The mount adapter observes the
 * default streams. Tapping an item shows the progress layout and sends an update with that list's
 * type, and any list or item result hides the progress again. Each displayed list is a copy of the
 * received list with a blank item in front.
 */
package app.tordazo.me;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.BaseActivity;
import app.tordazo.Result;
import app.tordazo.personalspace.SpaceBadgeItem;

import java.util.ArrayList;
import java.util.List;

public class PersonalShowActivity extends BaseActivity {

    private TitleAdapter titleAdapter;
    private TitleAdapter avatarBoxAdapter;
    private TitleAdapter mountAdapter;
    private TitleViewModel viewModel;
    private View progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_show_activity);
        findViewById(R.id.personal_show_back).setOnClickListener(v -> onBackPressed());
        RecyclerView titleRecycler = findViewById(R.id.title_recycler);
        titleAdapter = new MeTitleAdapter();
        // The type passed on click matches the number loadData requests for this list: 2 here, 3
        // for avatar boxes and 5 for mounts.
        titleAdapter.setOnItemClickListener(item -> selectItem(2, item));
        titleRecycler.setAdapter(titleAdapter);
        RecyclerView avatarBoxRecycler = findViewById(R.id.avatar_box_recycler);
        avatarBoxAdapter = new AvatarBoxAdapter();
        avatarBoxAdapter.setOnItemClickListener(item -> selectItem(3, item));
        avatarBoxRecycler.setAdapter(avatarBoxAdapter);
        RecyclerView mountRecycler = findViewById(R.id.mount_recycler);
        mountAdapter = new MountAdapter();
        mountAdapter.setOnItemClickListener(item -> selectItem(5, item));
        mountRecycler.setAdapter(mountAdapter);

        progressLayout = findViewById(R.id.circle_progressBar_layout);
        observeData();
        loadData();
    }

    private void observeData(){
        // Must run before loadData, which uses the viewModel assigned here.
        viewModel = new ViewModelProvider(this).get(TitleViewModel.class);

        viewModel.getType2List().observe(this, listResult -> handleListResult(listResult, titleAdapter));
        viewModel.getType2Item().observe(this, itemResult -> handleItemResult(itemResult, titleAdapter));

        viewModel.getType3List().observe(this, listResult -> handleListResult(listResult, avatarBoxAdapter));
        viewModel.getType3Item().observe(this, itemResult -> handleItemResult(itemResult, avatarBoxAdapter));

        viewModel.getDefaultList().observe(this, listResult -> handleListResult(listResult, mountAdapter));
        viewModel.getDefaultItem().observe(this, itemResult -> handleItemResult(itemResult, mountAdapter));
    }


    private void loadData(){
        viewModel.loadTitles(2);
        viewModel.loadTitles(3);
        viewModel.loadTitles(5);
    }

    private void handleListResult(Result<List<SpaceBadgeItem>> listResult, TitleAdapter adapter){
        // Any result, successful or not, hides the shared progress layout, even while other loads
        // are still pending.
        progressLayout.setVisibility(View.GONE);
        if (listResult.isSuccess()){
            List<SpaceBadgeItem> list = new ArrayList<>(listResult.data);
            // Adds a blank entry at index 0 of a copy of the received list. Example: [A, B(default)]
            // becomes [blank, A, B] with selectIndex 2. With no default entry, selectIndex stays
            // 0, the blank one.
            list.add(0, createEmptyItem());
            int selectIndex = 0;
            for (int i = 0; i < list.size(); i++) {
                SpaceBadgeItem item = list.get(i);
                if (item.isDefault){
                    selectIndex = i;
                    break;
                }
            }
            adapter.setData(list, selectIndex);
        }
    }

    private void handleItemResult(Result<SpaceBadgeItem> itemResult, TitleAdapter adapter){
        progressLayout.setVisibility(View.GONE);
        if (itemResult.isSuccess()) {
            // On success the adapter is only told which item is now selected. The list itself is
            // not replaced.
            adapter.setSelectedItem(itemResult.data);
        }
    }

    private SpaceBadgeItem createEmptyItem(){
        // A default-constructed SpaceBadgeItem, with no fields set here, serves as the blank first
        // entry of each list.
        SpaceBadgeItem item = new SpaceBadgeItem();
        return item;
    }

    private void selectItem(int type, SpaceBadgeItem item){
        // Stays visible until the matching item or list observer hides it.
        progressLayout.setVisibility(View.VISIBLE);
        viewModel.updateTitle(type, item);
    }
}
