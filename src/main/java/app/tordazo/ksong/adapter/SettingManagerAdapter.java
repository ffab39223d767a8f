/*
 * Lists room managers. Each row shows an avatar and a nickname, plus an owner badge only for a
 * member whose role KSongHelper.isOwner accepts. Tapping the avatar opens UserCardDialog for that
 * member's userId.
 */
package app.tordazo.ksong.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.ksong.KSongHelper;
import app.tordazo.ksong.bean.RoomMember;
import app.tordazo.ksong.dialog.UserCardDialog;

import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

import tordazo.app.base.recyclerview.LoadMoreAdapter;

/**
 * Setting Manager Adapter
 *
 */
public class SettingManagerAdapter extends LoadMoreAdapter<RoomMember> {

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        RoomMember item = getItem(position);
        ManagerHolder managerHolder = (ManagerHolder) holder;

        GlideEngine.loadImage(managerHolder.avatar, item.avatarUrl);
        managerHolder.name.setText(item.nickname);

        boolean room_owner = KSongHelper.isOwner(item.role);
        // Both branches set visibility explicitly, so a recycled row never keeps an earlier owner
        // badge.
        managerHolder.ownerBadge.setVisibility(room_owner ? View.VISIBLE : View.GONE);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
        return new ManagerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ksong_setting_manager_item, parent, false));
    }

    private class ManagerHolder extends ItemHolder {

        ImageView avatar;
        TextView ownerBadge, name;

        public ManagerHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.manager_item_avatar);
            ownerBadge = (TextView) itemView.findViewById(R.id.manager_item_owner);
            name = (TextView) itemView.findViewById(R.id.manager_item_name);
            // Only the avatar gets the listener, so taps on the name or elsewhere in the row do
            // nothing.
            avatar.setOnClickListener(this);
        }

        @Override
        protected void onItemClick(View view, int position) {
            UserCardDialog dialog = new UserCardDialog(view.getContext());
            dialog.setUser(getItem(position).userId);
            dialog.show();
        }
    }
}
