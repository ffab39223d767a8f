/*
 * Shows a profile card for one user and routes its buttons to follow, mention, private chat,
 * personal space, room entry and ID copy actions. The constructor only binds views and click
 * listeners. setUser must be called next: it chooses which controls the viewer sees and starts
 * loadUserCard, which fills the views from the profile reply and stores it in userProfile. onClick
 * ignores every tap until that profile has arrived, so a failed or skipped load leaves the card
 * inert. The more button opens UserCardMoreDialog, which calls back through requestDismiss to
 * close this card after it finishes an action.
 */
package app.tordazo.ksong.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.tordazo.BaseActivity;
import app.tordazo.BaseDialog;
import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.im.chat.ChatActivity;
import app.tordazo.im.repository.BaseRepository;
import app.tordazo.im.repository.IMRepository;
import app.tordazo.ksong.KSongActivity;
import app.tordazo.ksong.KSongHelper;
import app.tordazo.ksong.service.KSongProxy;
import app.tordazo.model.BaseUserInfo;
import app.tordazo.personalspace.PersonalSpaceActivity;
import app.tordazo.personalspace.SpaceBadgeItem;
import app.tordazo.user.UserManager;
import app.tordazo.user.UserProfile;
import app.tordazo.user.UserTitleLayout;
import app.tordazo.util.BroadcastUtils;

import com.tordazo.ImageLoader;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

import tordazo.app.base.AppContext;
import common.app.core.log.Logger;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.ClipboardUtil;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

public class UserCardDialog extends BaseDialog implements UserCardMoreDialog.DismissListener, View.OnClickListener {
    protected View progressBar;
    protected View moreButton, spaceView, ksongRoomView, presentationView, buttonLineView, buttonLayout;
    protected ImageView avatarView, certifyFlagView, wealthView, charmView;
    protected TextView nameView, fansView, idView, descView, certifyTitleView, addAttentionView;
    protected UserTitleLayout titleLayout;
    /**
     * Stays null until loadUserCard's profile request succeeds, and onClick checks it before
     * handling any tap.
     */
    protected UserProfile userProfile;

    public UserCardDialog(Context context) {
        super(context);
        setContentView(R.layout.ksong_user_card_dialog);
        moreButton = findViewById(R.id.ucard_more);
        moreButton.setOnClickListener(this);
        avatarView = findViewById(R.id.ucard_avatar);
        avatarView.setOnClickListener(this);
        certifyFlagView = findViewById(R.id.ucard_avatar_certify_vflag);
        nameView = findViewById(R.id.ucard_name);
        titleLayout = findViewById(R.id.ucard_user_title);
        wealthView = findViewById(R.id.ucard_wealth);
        charmView = findViewById(R.id.ucard_charm);
        fansView = findViewById(R.id.ucard_fans);
        idView = findViewById(R.id.ucard_id);
        idView.setOnClickListener(this);
        ksongRoomView = findViewById(R.id.ucard_ksong_room);
        ksongRoomView.setOnClickListener(this);
        certifyTitleView = findViewById(R.id.ucard_certify_title);
        descView = findViewById(R.id.ucard_desc);
        findViewById(R.id.ucard_aite).setOnClickListener(this);
        findViewById(R.id.ucard_private_message).setOnClickListener(this);
        spaceView = findViewById(R.id.ucard_space);
        spaceView.setOnClickListener(this);
        presentationView = findViewById(R.id.ucard_presentation);
        presentationView.setOnClickListener(this);
        addAttentionView = findViewById(R.id.ucard_add_attention);
        addAttentionView.setOnClickListener(this);
        buttonLineView = findViewById(R.id.ucard_button_line);
        buttonLayout = findViewById(R.id.ucard_button_layout);
        progressBar = findViewById(R.id.ucard_progress_bar);
    }

    /**
     * Called on both the success and error paths of each request, so the spinner is cleared
     * however the reply ends.
     */
    private void hideProgress() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }
    
    /**
     * Broadcasts the card user's ID under the presentation action. setUser shows the presentation
     * button only when KSongActivity is the current activity.
     */
    private void showPresentation() {
        BroadcastUtils.sendLongBroadcast("app.tordazo.KSONG_PRESENTATION", userProfile.user.userId);
    }

    /**
     * Shows the spinner, then asks IMRepository to follow the user. On success it marks the cached
     * profile as followed, switches the label and broadcasts the nickname, so onClick's followed
     * check filters out a second tap.
     */
    private void addAttention(final BaseUserInfo user) {
        progressBar.setVisibility(View.VISIBLE);
        IMRepository.getInstance().addFollow(user.userId, new BaseRepository.Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                userProfile.followed = true;
                addAttentionView.setText(R.string.ksong_followed);
                hideProgress();
                BroadcastUtils.sendStringBroadcast("app.tordazo.KSONG_ATTENTION", user.nickname);
            }

            @Override
            public void onError(int errorCode, String message) {
                ToastUtil.showToast(message);
                hideProgress();
            }
        });
    }

    /**
     * Starts two independent requests: the profile detail, which fills the card, and the medal
     * list, whose reply is only logged. They may return in either order.
     */
    private void loadUserCard(final long userId) {
        ApiClient.getUserProfileDetail(userId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                UserProfile userCard = JSONUtil.fromJson(result, UserProfile.class);
                // A null parse or a guest profile is sent to onError with a local code. The user
                // sees the JSON-error toast, and userProfile stays null, so clicks remain
                // disabled.
                if (userCard == null || userCard.isGuest()) {
                    onError(-100001, AppContext.getApplication().getString(R.string.public_json_error));
                } else {
                    userProfile = userCard;
                    GlideEngine.loadImage(avatarView, userCard.user.avatarUrl);
                    // The room entry is hidden when roomId is 0, so the room shortcut only appears
                    // for profiles that carry a room ID.
                    ksongRoomView.setVisibility(userProfile.roomId == 0 ? View.GONE : View.VISIBLE);
                    nameView.setText(userCard.user.nickname);
                    titleLayout.bindUser(userCard.user);
                    Drawable drawable  = ContextCompat.getDrawable(AppContext.getApplication(), KSongHelper.getGenderIcon(userCard.user.gender));
                    nameView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    wealthView.setImageResource(KSongHelper.getWealthLevelRes(userCard.user.wealthLevel));
                    charmView.setImageResource(KSongHelper.getCharmLevelRes(userCard.user.charmLevel));
                    fansView.setText(AppContext.getApplication().getString(R.string.ksong_ucard_fans_format, userCard.followerCount));
                    // Prefers the short ID and falls back to the full userId when shortId is 0 or
                    // less; for example, shortId 0 with userId 1024 shows 1024 in the format
                    // string. Tapping the ID always copies userId.
                    idView.setText(AppContext.getApplication().getString(R.string.ksong_ucard_id_format, userCard.user.shortId <= 0 ? userCard.user.userId : userCard.user.shortId));
                    // TextUtils.isEmpty covers both null and empty, and either case shows the
                    // default signature instead of a blank line.
                    if (TextUtils.isEmpty(userCard.user.signature)) {
                        descView.setText(R.string.public_default_signature);
                    } else {
                        descView.setText(userCard.user.signature);
                    }
                    addAttentionView.setText(userCard.followed ? R.string.ksong_followed : R.string.ksong_add_attention);
                    // medal type 6 is shown as the certification badge
                    SpaceBadgeItem medal = userCard.user.findMedal(6);
                    // Without a type-6 medal, the flag and its title are hidden together.
                    if (medal != null) {
                        ImageLoader.with(AppContext.getApplication()).load(medal.image)
                                .into(certifyFlagView);
                        certifyFlagView.setVisibility(View.VISIBLE);
                        certifyTitleView.setText(medal.title);
                        certifyTitleView.setVisibility(View.VISIBLE);
                    } else {
                        certifyFlagView.setVisibility(View.GONE);
                        certifyTitleView.setVisibility(View.GONE);
                    }
                    hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                ToastUtil.showToast(message);
                hideProgress();
            }
        });

        ApiClient.getMedalList(userId, 6, new BaseRequest.StringCallback() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Logger.debug("UserCardDialog", "getUserMedalList : " + result);
            }
        });
    }

    /**
     * Returns early without loading when no user is logged in (uid 0), which leaves the card empty
     * and its clicks ignored. Otherwise it decides visibility: the space button or the
     * presentation button depending on whether KSongActivity is current, and the more button and
     * action row only for other users. It returns this, so calls can be chained.
     */
    public UserCardDialog setUser(long userId) {
        final long selfId = UserManager.getInstance().getUid();
        if (0 == selfId) {
            return this;
        }
        final boolean isKSongActivity = TextUtils.equals(BaseActivity.currentActivityName, KSongActivity.class.getName());
        spaceView.setVisibility(isKSongActivity ? View.GONE : View.VISIBLE);
        presentationView.setVisibility(isKSongActivity ? View.VISIBLE : View.GONE);
        moreButton.setVisibility(userId == selfId ? View.GONE : View.VISIBLE);
        if (userId == selfId) {
            buttonLayout.setVisibility(View.GONE);
            buttonLineView.setVisibility(View.GONE);
        } else {
            // For other users the action row is always shown, while the divider above it follows
            // KSongProxy's isPaused state.
            final boolean ksongEnv = KSongProxy.getInstance().isPaused();
            buttonLayout.setVisibility(View.VISIBLE);
            buttonLineView.setVisibility(ksongEnv ? View.VISIBLE : View.GONE);
        }
        loadUserCard(userId);
        return this;
    }

    /**
     * This overrides the choice setUser makes for the more button, so it only takes effect when
     * called after setUser.
     */
    public UserCardDialog setMoreVisible(boolean visible) {
        moreButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * UserCardMoreDialog calls this after a completed action, so the card closes together with the
     * sheet.
     */
    @Override
    public void requestDismiss() {
        this.dismiss();
    }

    @Override
    public void onClick(View view) {
        // Ignores every tap until loadUserCard has stored a profile.
        if (null == userProfile) {
            return;
        }

        switch (view.getId()) {
            case R.id.ucard_add_attention:
                // No second follow request is sent for a user already marked as followed.
                if (!userProfile.followed) {
                    addAttention(userProfile.user);
                }
                break;
            // The avatar and the space button both dismiss the card before opening the personal
            // space for the loaded profile.
            case R.id.ucard_avatar:
            case R.id.ucard_space:
                this.dismiss();
                PersonalSpaceActivity.start(view.getContext(), userProfile);
                break;
            case R.id.ucard_more:
                // Builds a new sheet on each tap. Registering this as its dismiss listener lets
                // the sheet close the card too, and bindUser runs before show so the sheet's
                // clicks are live.
                UserCardMoreDialog dialog = new UserCardMoreDialog(view.getContext());
                dialog.setDismissListener(this);
                dialog.bindUser(userProfile);
                dialog.show();
                break;
            case R.id.ucard_aite:
                this.dismiss();
                sendAite();
                break;
            case R.id.ucard_presentation:
                this.dismiss();
                showPresentation();
                break;
            case R.id.ucard_private_message:
                this.dismiss();
                ChatActivity.startChat(view.getContext(), false, String.valueOf(userProfile.user.userId), userProfile.user.nickname);
                break;
            case R.id.ucard_id:
                // Copies the full userId even when the label shows the short ID.
                ClipboardUtil.copyText(String.valueOf(userProfile.user.userId));
                ToastUtil.showToast(R.string.public_copy_success);
                break;
            case R.id.ucard_ksong_room:
                this.dismiss();
                KSongActivity.startRoom(view.getContext(), userProfile.roomId);
                break;
            default:
                break;
        }
    }

    /**
     * Broadcasts the card user's nickname in a bundle under msg_key_data. The method is protected,
     * so subclasses may replace it.
     */
    protected void sendAite() {
        final Bundle bundle = new Bundle();
        bundle.putString("msg_key_data", userProfile.user.nickname);
        BroadcastUtils.sendBundleBroadcast("app.tordazo.KSONG_AITE_USER", bundle);
    }
}
