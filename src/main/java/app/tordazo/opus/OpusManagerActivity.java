/*
 * Hosts three fragments on one screen and switches between them with three tab views and a back
 * button. onCreate binds the views, registers the activity as their click listener and opens tab
 * 0. onClick maps each view id to a tab index. selectTab builds one fragment transaction that
 * shows the chosen fragment and hides the other two, then stores the index in currentTab and marks
 * the matching tab view selected.
 */
package app.tordazo.opus;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.tordazo.BaseActivity;
import app.tordazo.R;
import app.tordazo.opus.local.OpusLocalFragment;
import app.tordazo.opus.manager.OpusManagerFragment;
import app.tordazo.opus.song.SongOpusList;

/**
 * 作品管理
 */
public class OpusManagerActivity extends BaseActivity implements View.OnClickListener {
    private View localTab;
    private View onlineTab;
    private View storeTab;

    /**
     * -1 matches no tab, so the first selectTab(0) from onCreate is not skipped by the equality
     * check.
     */
    private int currentTab = -1;

    /**
     * Each tab index passes its own fragment class to showFragment and the other two to
     * hideFragment, all in one transaction.
     */
    private void selectTab(int tabIdx) {
        // Tapping the already selected tab does nothing, so no redundant transaction is committed.
        if (this.currentTab == tabIdx) return;
        try {
            final FragmentManager fragManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragManager.beginTransaction();
            switch (tabIdx) {
                case 0: {
                    this.showFragment(transaction, OpusLocalFragment.class);
                    this.hideFragment(transaction, OpusManagerFragment.class);
                    this.hideFragment(transaction, SongOpusList.class);
                    break;
                }
                case 1: {
                    this.hideFragment(transaction, OpusLocalFragment.class);
                    this.showFragment(transaction, OpusManagerFragment.class);
                    this.hideFragment(transaction, SongOpusList.class);
                    break;
                }
                case 2: {
                    this.hideFragment(transaction, OpusLocalFragment.class);
                    this.hideFragment(transaction, OpusManagerFragment.class);
                    this.showFragment(transaction, SongOpusList.class);
                    break;
                }
                default:
                    break;
            }

            transaction.commit();
            this.currentTab = tabIdx;
            this.updateTabViews();

        } catch (Exception ex) {
            // If building or committing the transaction throws, the exception is only logged, and
            // currentTab and the tab views keep the previous tab.
            ex.printStackTrace();
        }

    }

    /**
     * Selection is derived from currentTab alone, with 0, 1 and 2 mapping to the local, online and
     * store views, so this must run after currentTab is updated.
     */
    private void updateTabViews() {
        this.localTab.setSelected(this.currentTab == 0);
        this.onlineTab.setSelected(this.currentTab == 1);
        this.storeTab.setSelected(this.currentTab == 2);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.opus_manager_back: {
                onBackPressed();
                break;
            }
            case R.id.opus_manager_local: {
                selectTab(0);
                break;
            }
            case R.id.opus_manager_online: {
                selectTab(1);
                break;
            }
            case R.id.opus_manager_store: {
                selectTab(2);
                break;
            }
            default:
                break;
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.opus_manager_activity);
        findViewById(R.id.opus_manager_back).setOnClickListener(this);
        this.localTab = findViewById(R.id.opus_manager_local);
        this.localTab.setOnClickListener(this);
        this.onlineTab = findViewById(R.id.opus_manager_online);
        this.onlineTab.setOnClickListener(this);
        this.storeTab = findViewById(R.id.opus_manager_store);
        this.storeTab.setOnClickListener(this);
        // Runs after the three tab fields are assigned, because selectTab ends in updateTabViews,
        // which dereferences them.
        selectTab(0);
    }
}
