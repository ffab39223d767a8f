/*
 * Swipe-to-refresh layout that sets its progress indicator to the app accent color once, when
 * built. Only the two-argument constructor exists.
 */
package tordazo.app.base.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import tordazo.app.base.R;

public class BaseRefreshLayout extends SwipeRefreshLayout {

    public BaseRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initColors();
    }

    private void initColors() {
        setColorSchemeResources(R.color.colorAccent);
    }
}
