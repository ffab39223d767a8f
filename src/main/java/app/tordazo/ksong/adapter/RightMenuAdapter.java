/*
 * Shows room members in one ranking list whose mode is fixed at construction. onBindItem fills the
 * avatar, name and wealth/charm level icons. When KSongRankUtil supports the mode a score is
 * shown; otherwise a colored role label may appear. Tapping a member who is not anonymous
 * broadcasts a drawer-close action and opens UserCardDialog for that user.
 */
package app.tordazo.ksong.adapter;

import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.ksong.KSongHelper;
import app.tordazo.ksong.KSongRankUtil;
import app.tordazo.ksong.bean.RoomMember;
import app.tordazo.ksong.dialog.UserCardDialog;
import app.tordazo.util.BroadcastUtils;

import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

import tordazo.app.base.recyclerview.LoadMoreAdapter;
import tordazo.app.base.util.ToastUtil;

/**
 * Right Menu Adapter
 *
 */
public class RightMenuAdapter extends LoadMoreAdapter<RoomMember> {

    /**
     * Fixed for the adapter's lifetime and checked on every bind to decide between the score and
     * the role label.
     */
    private int mode;

    public RightMenuAdapter(int rankType) {
        mode = rankType;
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        RoomMember item = getItem(position);
        MenuUserHolder menuHodler = (MenuUserHolder) holder;
        GlideEngine.loadImage(menuHodler.avatar, item.avatarUrl);
        menuHodler.name.setText(item.nickname);
        menuHodler.wealthLevel.setImageResource(KSongHelper.getWealthLevelRes(item.wealthLevel));
        menuHodler.charmLevel.setImageResource(KSongHelper.getCharmLevelRes(item.charmLevel));

        boolean typeSupport = KSongRankUtil.isSupportedType(mode);
        menuHodler.score.setVisibility(typeSupport ? View.VISIBLE : View.GONE);
        // The text is cleared when the score is hidden, so a recycled row does not keep an earlier
        // member's score.
        menuHodler.score.setText(typeSupport ? item.score : "");
        if (typeSupport) {
            menuHodler.role.setVisibility(View.GONE);
        } else {
            String role = KSongHelper.getRoleName(item.role);
            Integer roleColor = KSongHelper.getRoleColor(item.role);
            // The role label appears only when both a name and a color exist; otherwise it is
            // hidden, which also resets recycled rows.
            if (!TextUtils.isEmpty(role) && roleColor != null) {
                menuHodler.role.setVisibility(View.VISIBLE);
                menuHodler.role.setText(role);
                menuHodler.role.setTextColor(roleColor);
                // Tints the label's background drawable with the role color. SRC_ATOP keeps the
                // drawable's shape and replaces its color.
                menuHodler.role.getBackground().setColorFilter(roleColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                menuHodler.role.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
        return new MenuUserHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ksong_right_menu_list_item, parent, false));
    }

    private class MenuUserHolder extends ItemHolder {
        ImageView avatar, wealthLevel, charmLevel;
        TextView name, role, score;
        public MenuUserHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.ksong_menu_user_avatar);
            name = (TextView) itemView.findViewById(R.id.ksong_menu_user_name);
            wealthLevel = (ImageView) itemView.findViewById(R.id.ksong_menu_user_wealth_level);
            charmLevel = (ImageView) itemView.findViewById(R.id.ksong_menu_user_charm_level);
            role = (TextView) itemView.findViewById(R.id.ksong_menu_user_role);
            score = (TextView) itemView.findViewById(R.id.ksong_menu_user_score);
            itemView.setOnClickListener(this);
        }

        @Override
        protected void onItemClick(View v, int position) {
            RoomMember user = getItem(position);
            // Anonymous members get a prompt instead of a user card.
            if (user.isAnonymous) {
                ToastUtil.showToast(R.string.ksong_anonymous_prompt);
                return;
            }
            // Prefers userId and falls back to uid when userId is 0. For example, userId 0 with
            // uid 42 opens the card for 42.
            long userId = 0 != user.userId ? user.userId : user.uid;
            // Sends the drawer-close broadcast first, then opens the card.
            BroadcastUtils.sendBroadcast("app.tordazo.KSONG_CLOSE_DRAWER");
            UserCardDialog dialog = new UserCardDialog(itemView.getContext());
            dialog.setUser(userId);
            dialog.show();
        }
    }
}
