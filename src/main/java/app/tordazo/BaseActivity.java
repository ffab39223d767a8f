/*
 * A base activity that places fragments in R.id.container, each tagged with its class's simple
 * name, so a later lookup finds the same instance instead of adding a second. Callers pass their
 * own FragmentTransaction, and the helpers only add, hide or show; committing is left to the
 * caller. It also records the resumed activity's class name in a static field and finishes on back
 * press.
 */
package app.tordazo;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class BaseActivity extends AppCompatActivity {
    public static String currentActivityName;

    /**
     * Builds the fragment through its no-argument constructor; reflection errors propagate to the
     * caller.
     */
    private Fragment createFragment(FragmentTransaction transaction, Class<? extends BaseFragment> fragmentClass) throws IllegalAccessException, InstantiationException {
        Fragment fragment = fragmentClass.newInstance();
        transaction.add(R.id.container, fragment, fragmentClass.getSimpleName());
        return fragment;
    }

    protected Fragment findFragment(Class<? extends BaseFragment> fragmentClass) {
        return getSupportFragmentManager().findFragmentByTag(fragmentClass.getSimpleName());
    }

    protected void hideFragment(FragmentTransaction transaction, Class<? extends BaseFragment> fragmentClass) throws IllegalAccessException, InstantiationException {
        hideFragmentOrCreate(transaction, fragmentClass, false);
    }

    /**
     * With createIfAbsent true, a missing fragment is added and hidden in the same transaction, so
     * it exists but is not visible. With it false, a missing fragment is skipped.
     */
    protected void hideFragmentOrCreate(FragmentTransaction transaction, Class<? extends BaseFragment> fragmentClass, boolean createIfAbsent) throws IllegalAccessException, InstantiationException {
        Fragment fragment = findFragment(fragmentClass);

        if (fragment == null && createIfAbsent) {
            fragment = createFragment(transaction, fragmentClass);
        }

        if (fragment != null) {
            transaction.hide(fragment);
        }
    }

    protected boolean isActivityGone() {
        return isFinishing() || isDestroyed();
    }

    /**
     * Unlike hideFragment, this always creates the fragment when it is absent.
     */
    protected void showFragment(FragmentTransaction transaction, Class<? extends BaseFragment> fragmentClass) throws IllegalAccessException, InstantiationException {
        Fragment fragment = findFragment(fragmentClass);

        if (fragment == null) {
            fragment = createFragment(transaction, fragmentClass);
        }

        transaction.show(fragment);
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity without calling super, so the fragment back stack is not
        // popped.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each activity overwrites this on resume and nothing here clears it, so it holds the
        // class name of the last resumed activity.
        currentActivityName = getComponentName().getClassName();
    }
}
