/*
 * Shows a group header's title and rotates its arrow between 0 degrees (collapsed) and 90 degrees
 * (expanded). Animated changes run a 300 ms RotateAnimation about the arrow's centre that holds
 * its end frame, while the view's rotation property stays at 0. Non-animated changes set the
 * rotation property directly, and only when the rounded current rotation matches the opposite
 * state.
 */
package app.tordazo.im.contact.viewholder;

import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import app.tordazo.R;

import com.tencent.qcloud.tim.uikit.component.expandable.models.ExpandableGroup;
import com.tencent.qcloud.tim.uikit.component.expandable.viewholders.GroupViewHolder;

public class ContactGroupViewHolder extends GroupViewHolder {

    TextView groupName;
    ImageView arrowView;

    public ContactGroupViewHolder(View itemView) {
        super(itemView);
        groupName = itemView.findViewById(R.id.list_item_group_name);
        arrowView = itemView.findViewById(R.id.list_item_arrow);
    }

    private void animateCollapse() {
        // The rotation property is cleared first, so the animation is not stacked on a rotation
        // set directly by a non-animated call.
        arrowView.setRotation(0.0f);
        // Type value 1 is Animation.RELATIVE_TO_SELF, so 0.5f on each axis puts the pivot at the
        // arrow's centre.
        RotateAnimation rotate = new RotateAnimation(90.0f, 0.0f, 1, 0.5f, 1, 0.5f);
        rotate.setDuration(300L);
        rotate.setFillAfter(true);
        arrowView.setAnimation(rotate);
    }

    private void animateExpand() {
        arrowView.setRotation(0.0f);
        RotateAnimation rotate = new RotateAnimation(0.0f, 90.0f, 1, 0.5f, 1, 0.5f);
        rotate.setDuration(300L);
        rotate.setFillAfter(true);
        arrowView.setAnimation(rotate);
    }

    public void bindTitle(ExpandableGroup expandableGroup) {
        groupName.setText(expandableGroup.getTitle());
    }

    @Override
    public void collapse(boolean need_anim) {
        if (need_anim) {
            animateCollapse();
        } else if (Math.round(this.arrowView.getRotation()) == 90) {
            // Pivot at the centre, using integer division of the view size.
            this.arrowView.setPivotX(this.arrowView.getWidth() / 2);
            this.arrowView.setPivotY(this.arrowView.getHeight() / 2);
            this.arrowView.setRotation(0);
        }
    }

    @Override
    public void expand(boolean need_anim) {
        if (need_anim) {
            animateExpand();
        } else if (Math.round(this.arrowView.getRotation()) == 0) {
            this.arrowView.setPivotX(this.arrowView.getWidth() / 2);
            this.arrowView.setPivotY(this.arrowView.getHeight() / 2);
            this.arrowView.setRotation(90);
        }
    }
}
