package app.tordazo.ksong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.tordazo.R;
import app.tordazo.ksong.bean.RoomMember;

import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * 贡献排行头像列表
 */
public class KSongContributionLayout extends FrameLayout {

    private ImageView[] avatarViews;

    private List<RoomMember> contributors = new ArrayList<>();

    public KSongContributionLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KSongContributionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.ksong_contribution_layout, this);
        // There are exactly three avatar slots, filled in list order.
        avatarViews = new ImageView[3];
        avatarViews[0] = findViewById(R.id.contribution_avatar_1);
        avatarViews[1] = findViewById(R.id.contribution_avatar_2);
        avatarViews[2] = findViewById(R.id.contribution_avatar_3);
    }

    private void loadAvatars() {
        // Slots beyond the list size show the default icon, so an empty list resets all three.
        // Entries past the third are ignored.
        for (int i = 0; i < avatarViews.length; i++) {
            if (contributors.size() > i) {
                GlideEngine.loadImage(avatarViews[i], contributors.get(i).avatarUrl);
            } else {
                avatarViews[i].setImageResource(R.drawable.default_user_icon);
            }
        }
    }

    public void setData(List<RoomMember> data) {
        // Null leaves the current avatars unchanged. The entries are copied into this view's own
        // list, so later changes to the caller's list do not affect it.
        if (data == null) return;
        contributors.clear();
        contributors.addAll(data);
        loadAvatars();
    }
}
