/*
 * Image view that shows a user's title badge and hides itself when there is no badge.
 */
package app.tordazo.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.tordazo.model.BaseUserInfo;
import app.tordazo.personalspace.SpaceBadgeItem;

import com.bumptech.glide.Glide;

public class UserTitleLayout extends androidx.appcompat.widget.AppCompatImageView {

    public UserTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindUser(BaseUserInfo userInfo) {
        // Takes the medal that findMedal returns for 2 and passes it on; a null result hides the
        // view.
        SpaceBadgeItem title = userInfo.findMedal(2);
        bindTitle(title);
    }

    public void bindTitle(SpaceBadgeItem titleItem) {
        setVisibility(titleItem == null ? View.GONE : View.VISIBLE);
        if(titleItem != null) {
            // Prefers resource when it is non-empty and falls back to image otherwise; Glide loads
            // either one into this view.
            String url = TextUtils.isEmpty(titleItem.resource) ? titleItem.image : titleItem.resource;
            Glide.with(this).load(url).into(this);
        }
    }
}
