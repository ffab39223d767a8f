/*
 * Shows the input's "more" actions in a horizontal row. setActions rebuilds the row from a list of
 * MoreItem: it inflates one item view per action, fills in its icon and title from resource ids,
 * and puts the action's click listener on the whole item view.
 */
package app.tordazo.im.chat.layout.inputmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tordazo.R;

import java.util.List;

/**
 * The "more" panel's actions in a row, each an icon over its title.
 */
public class InputMoreLayout extends LinearLayout {

    public InputMoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Replaces the shown actions.
     */
    public void setActions(List<MoreItem> actions) {
        // Clears the old views first, because InputLayout calls this on every tap of the more
        // button; without the clear, each toggle would add another copy of every action.
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final MoreItem action : actions) {
            // Inflated with this row as parent so the item's layout params fit a LinearLayout, but
            // not attached, since addView below attaches it.
            View view = inflater.inflate(R.layout.im_chat_input_more_item, this, false);
            ((ImageView) view.findViewById(R.id.more_item_icon)).setImageResource(action.getIconResId());
            ((TextView) view.findViewById(R.id.more_item_title)).setText(action.getTitleResId());
            view.setOnClickListener(action.getOnClickListener());
            addView(view);
        }
    }
}
