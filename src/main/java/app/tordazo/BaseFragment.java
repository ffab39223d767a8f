/*
 * A base fragment with no page title by default and a helper that pops its parent manager's back
 * stack at once.
 */
package app.tordazo;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    public String getPageTitle() {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void popBackStackNow() {
        getParentFragmentManager().popBackStackImmediate();
    }
}
