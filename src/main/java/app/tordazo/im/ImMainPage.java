package app.tordazo.im;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.tordazo.R;
import app.tordazo.im.config.CountLabel;
import app.tordazo.im.config.ToggleCounter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The IM home: tabs for the recent conversations, the contacts and the blacklist, each a fragment
 * shown in the page's container (the others are hidden, and reload when shown again). The blacklist
 * tab shows the blacklist's size, and a server-busy notice shows above the tabs' content. The host
 * calls attach, then createView, and onDestroy when it goes.
 */
public class ImMainPage {
    private static final int[] TAB_IDS = {R.id.im_tab_recent, R.id.im_tab_contact, R.id.im_tab_blacklist};

    private Activity activity;
    private FragmentManager fragmentManager;
    private boolean showBack;
    private View rootView;
    private TextView blacklistCountView;
    private TextView tipsView;
    private final Fragment[] fragments = new Fragment[TAB_IDS.length];
    /**
     * Whether each tab's fragment was added, counting adds not carried out yet.
     */
    private final boolean[] added = new boolean[TAB_IDS.length];

    /**
     * The tab fragments are added through fragmentManager: pass a fragment's child manager when
     * the page lives in a fragment.
     */
    public void attach(Activity activity, FragmentManager fragmentManager) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Shows a back button that closes the activity.
     */
    public void setShowBack(boolean showBack) {
        this.showBack = showBack;
    }

    public View createView() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.im_main_page, null);
        View backView = rootView.findViewById(R.id.im_main_back);
        backView.setVisibility(showBack ? View.VISIBLE : View.GONE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int index = i;
            rootView.findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }
        blacklistCountView = rootView.findViewById(R.id.im_blacklist_count);
        tipsView = rootView.findViewById(R.id.im_main_tips);
        // Events are taken only while the page is on screen.
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!EventBus.getDefault().isRegistered(ImMainPage.this)) {
                    EventBus.getDefault().register(ImMainPage.this);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                EventBus.getDefault().unregister(ImMainPage.this);
            }
        });
        selectTab(0);
        return rootView;
    }

    /**
     * The tab's fragment: the one the manager kept (the host's view was made again), or a new one.
     */
    private Fragment tabFragment(int index) {
        if (fragments[index] == null) {
            fragments[index] = fragmentManager.findFragmentByTag("im_tab_" + index);
        }
        if (fragments[index] == null) {
            switch (index) {
                case 1:
                    fragments[index] = new ContactFragment();
                    break;
                case 2:
                    fragments[index] = new BlackListFragment();
                    break;
                default:
                    fragments[index] = new RecentMsgFragment();
                    break;
            }
        }
        return fragments[index];
    }

    private void selectTab(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < TAB_IDS.length; i++) {
            Fragment fragment = tabFragment(i);
            added[i] = added[i] || fragment.isAdded();
            if (i == index) {
                if (added[i]) {
                    transaction.show(fragment);
                } else {
                    transaction.add(R.id.im_main_container, fragment, "im_tab_" + i);
                    added[i] = true;
                }
            } else if (added[i]) {
                transaction.hide(fragment);
            }
            rootView.findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * The blacklist's size, posted when it loads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlacklistCounted(ToggleCounter counter) {
        if (counter.active && counter.level > 0) {
            blacklistCountView.setVisibility(View.VISIBLE);
            blacklistCountView.setText(String.valueOf(counter.level));
        } else {
            blacklistCountView.setVisibility(View.GONE);
        }
    }

    /**
     * A notice from the repositories, such as the IM server being busy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotice(CountLabel label) {
        tipsView.setVisibility(View.VISIBLE);
        tipsView.setText(label.label);
    }

    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        rootView = null;
    }
}
