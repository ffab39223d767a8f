/*
 * Bottom sheet of extra actions for the user shown on a profile card: report, block, room
 * blacklist, room manager changes, text forbidding, mic removal, mic seat hold and kicking out.
 * bindUser must run before the sheet is used. It stores the target and shows the moderation
 * controls only when KSongActivity is current and the viewer's role allows them. Room actions
 * either go through ApiClient with the current room ID or send a message built by KSongHelper
 * through KSongProxy.joinRoom. After a successful action the sheet dismisses itself and then,
 * through a weakly held DismissListener, asks the dialog that opened it to close as well.
 */
package app.tordazo.ksong.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.tordazo.BaseBottomSheetDialog;
import app.tordazo.BaseActivity;
import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.im.repository.BaseRepository;
import app.tordazo.im.repository.IMRepository;
import app.tordazo.ksong.KSongActivity;
import app.tordazo.ksong.KSongHelper;
import app.tordazo.ksong.bean.RoomMember;
import app.tordazo.ksong.service.KSongProxy;
import app.tordazo.report.ReportLauncher;
import app.tordazo.user.UserProfile;

import tordazo.app.base.AppContext;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.ToastUtil;

import java.lang.ref.WeakReference;

public class UserCardMoreDialog extends BaseBottomSheetDialog implements View.OnClickListener {
    /**
     * The opener implements this (UserCardDialog does) so this sheet can close it once an action
     * completes.
     */
    public interface DismissListener {
        void requestDismiss();
    }
    private View managerButtonLayout, holdMicArrow;
    private View addManagerLineView, delManagerView, addManagerView, addBlacklistLineView, addBlacklistView;
    /**
     * getHoldPopup creates this on first use and reuses it for every later tap.
     */
    private PopupWindow morePopup;
    /**
     * Set only by bindUser; while it is null, onClick ignores every tap.
     */
    private UserProfile userInfo;
    /**
     * Held weakly so this sheet does not keep the opener alive. notifyDismissListener handles both
     * an unset reference and a cleared one.
     */
    private WeakReference<DismissListener> dialogRef;

    public UserCardMoreDialog(Context context) {
        super(context);
        setContentView(R.layout.ksong_user_card_more_dialog);
        addManagerView = findViewById(R.id.ksong_ucard_more_add_manager);
        addManagerView.setOnClickListener(this);
        delManagerView = findViewById(R.id.ksong_ucard_more_del_manager);
        delManagerView.setOnClickListener(this);
        addManagerLineView = findViewById(R.id.ksong_ucard_more_add_manager_line);
        addBlacklistView = findViewById(R.id.ksong_ucard_more_add_blacklist);
        addBlacklistView.setOnClickListener(this);
        addBlacklistLineView = findViewById(R.id.ksong_ucard_more_add_blacklist_line);
        findViewById(R.id.ksong_ucard_more_report).setOnClickListener(this);
        findViewById(R.id.ksong_ucard_more_black).setOnClickListener(this);
        findViewById(R.id.ksong_ucard_more_cancel).setOnClickListener(this);
        managerButtonLayout = findViewById(R.id.ucard_manager_button_layout);
        findViewById(R.id.ucard_forbidden_text).setOnClickListener(this);
        findViewById(R.id.ucard_down_mic).setOnClickListener(this);
        findViewById(R.id.ucard_kick_out).setOnClickListener(this);
        findViewById(R.id.ucard_hold_mic).setOnClickListener(this);
        holdMicArrow = findViewById(R.id.ucard_hold_mic_arrow);
    }

    /**
     * A false result keeps the sheet open with a failure toast. Only a true result closes this
     * sheet and the card.
     */
    private void blockUser(final long targetUserId) {
        IMRepository.getInstance().blockUser(targetUserId, new BaseRepository.Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                if (data) {
                    ToastUtil.showToast(R.string.public_operate_success);
                    dismiss();
                    notifyDismissListener();
                } else {
                    ToastUtil.showToast(R.string.public_operate_fail);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                ToastUtil.showToast(message);
            }
        });
    }

    /**
     * Sends the room and target to ApiClient. Any success reply closes both dialogs; an error only
     * shows a toast and leaves the sheet open.
     */
    private void addToBlacklist(long roomId, long targetUserId) {
        ApiClient.removeKtvBlacklistMember(roomId, targetUserId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String text) {
                ToastUtil.showToast(R.string.public_operate_success);
                dismiss();
                notifyDismissListener();
            }
            @Override
            public void onError(int i, String detail) {
                ToastUtil.showToast(detail);
            }
        });
    }
    
    /**
     * Does nothing when no listener was set or the listener has already been collected.
     */
    private void notifyDismissListener() {
        if (null == dialogRef) {
            return;
        }
        final DismissListener listener = dialogRef.get();
        if (null == listener) {
            return;
        }
        listener.requestDismiss();
    }

    /**
     * Closes both dialogs only when joinRoom returns true for the built message. On false nothing
     * is shown and the sheet stays open; downMic and kickOut follow the same rule.
     */
    private void forbidText(long userId) {
        if (KSongProxy.getInstance().joinRoom(KSongHelper.buildTextForbiddenMessage(userId), true)) {
            dismiss();
            notifyDismissListener();
        }
    }

    private void downMic(long userId) {
        if (KSongProxy.getInstance().joinRoom(KSongHelper.buildForceLeaveMessage(userId), true)) {
            dismiss();
            notifyDismissListener();
        }
    }

    /**
     * Builds the seat-choice popup once, wiring its seven buttons back to onClick, and returns the
     * cached instance on later calls. Width comes from a dimension resource and height wraps the
     * content. Outside touches plus focus let a tap elsewhere close the popup, and the transparent
     * ColorDrawable gives it a background that draws nothing. Closing the popup resets the arrow
     * rotation that onClick sets to 180.
     */
    private PopupWindow getHoldPopup() {
        if (null == morePopup) {
            int width = AppContext.getApplication().getResources().getDimensionPixelOffset(R.dimen.ksong_user_card_hold_dialog_width);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.ksong_user_card_hold_dialog, null);
            view.findViewById(R.id.ucard_hold_2).setOnClickListener(this);
            view.findViewById(R.id.ucard_hold_3).setOnClickListener(this);
            view.findViewById(R.id.ucard_hold_4).setOnClickListener(this);
            view.findViewById(R.id.ucard_hold_5).setOnClickListener(this);
            view.findViewById(R.id.ucard_hold_6).setOnClickListener(this);
            view.findViewById(R.id.ucard_hold_7).setOnClickListener(this);
            view.findViewById(R.id.ucard_hold_8).setOnClickListener(this);
            morePopup = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
            morePopup.setOutsideTouchable(true);
            morePopup.setFocusable(true);
            morePopup.setBackgroundDrawable(new ColorDrawable(0));
            morePopup.setOnDismissListener(() -> holdMicArrow.animate().rotation(0).start());
        }
        return morePopup;
    }

    /**
     * Shows a not-in-room toast when KSongProxy.findSongById finds no member for the user.
     * Otherwise it sends the seat index in the built message, where the index is the button number
     * minus one; for example, ucard_hold_5 passes 4.
     */
    private void holdMic(long userId, int index) {
        if (null == KSongProxy.getInstance().findSongById(userId)) {
            ToastUtil.showToast(R.string.ksong_not_in_room);
            return;
        }
        if (KSongProxy.getInstance().joinRoom(KSongHelper.buildForceJoinMessage(userId, index), true)) {
            dismiss();
            notifyDismissListener();
        }
    }

    private void kickOut(long userId) {
        if (KSongProxy.getInstance().joinRoom(KSongHelper.buildKickOffMessage(userId), true)) {
            dismiss();
            notifyDismissListener();
        }
    }

    /**
     * Passes role straight to ApiClient: onClick sends 200 from the add-manager button and 100
     * from the remove-manager button.
     */
    private void setRoomManager(long roomId, long userId, int role) {
        ApiClient.setKtvMemberRole(roomId, userId, role, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                ToastUtil.showToast(R.string.public_operate_success);
                dismiss();
                notifyDismissListener();
            }

            @Override
            public void onError(int errorCode, String message) {
                ToastUtil.showToast(message);
            }
        });
    }
    
    /**
     * Replaces any earlier listener. Only a weak reference is kept, so the listener has to stay
     * reachable elsewhere to be notified.
     */
    public UserCardMoreDialog setDismissListener(DismissListener listener) {
        dialogRef = new WeakReference<>(listener);
        return this;
    }

    /**
     * Reads the viewer's role from KSongProxy.getMaxQueueSize and tests it with KSongHelper. For
     * example, in KSongActivity a manager who is not the owner sees the blacklist and manager
     * controls but no add or remove manager. An owner also sees add manager when the target's role
     * is below manager, remove manager when it is manager or higher, and neither when the target
     * is not found in the room. Outside KSongActivity all of these are hidden.
     */
    public UserCardMoreDialog bindUser(UserProfile userInfo) {
        final int selfRole = KSongProxy.getInstance().getMaxQueueSize();
        final boolean isManagerOrHigher = KSongHelper.isManagerOrHigher(selfRole);
        final boolean isOwner = KSongHelper.isOwner(selfRole);
        final boolean isKSongActivity = TextUtils.equals(BaseActivity.currentActivityName, KSongActivity.class.getName());
        if (!isKSongActivity || !isManagerOrHigher) {
            addBlacklistView.setVisibility(View.GONE);
            addBlacklistLineView.setVisibility(View.GONE);
            managerButtonLayout.setVisibility(View.GONE);
        } else {
            addBlacklistView.setVisibility(View.VISIBLE);
            addBlacklistLineView.setVisibility(View.VISIBLE);
            managerButtonLayout.setVisibility(View.VISIBLE);
        }
        if (!isKSongActivity || !isOwner) {
            addManagerView.setVisibility(View.GONE);
            delManagerView.setVisibility(View.GONE);
            addManagerLineView.setVisibility(View.GONE);
        } else {
            final RoomMember member = KSongProxy.getInstance().findSongById(userInfo.user.userId);
            if (member == null) {
                addManagerView.setVisibility(View.GONE);
                delManagerView.setVisibility(View.GONE);
                addManagerLineView.setVisibility(View.GONE);
            } else {
                final boolean isMember = KSongHelper.isManagerOrHigher(member.role);
                addManagerView.setVisibility(isMember ? View.GONE : View.VISIBLE);
                delManagerView.setVisibility(isMember ? View.VISIBLE : View.GONE);
                addManagerLineView.setVisibility(View.VISIBLE);
            }
        }
        // Stored only after visibility is set; until then onClick ignores taps.
        this.userInfo = userInfo;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (null == userInfo) {
            return;
        }
        switch (v.getId()) {
            // Closes both dialogs before starting the report screen for this user.
            case R.id.ksong_ucard_more_report:
                dismiss();
                notifyDismissListener();
                ReportLauncher.start(v.getContext(), "user", userInfo.user.userId);
                break;
            case R.id.ksong_ucard_more_black:
                blockUser(userInfo.user.userId);
                break;
            case R.id.ksong_ucard_more_add_blacklist:
                // A null room ID replaces the request with the connecting prompt toast, and the
                // sheet stays open.
                final Long roomId = KSongProxy.getInstance().getRoomId();
                if (null == roomId) {
                    ToastUtil.showToast(R.string.ksong_connecting_prompt);
                    break;
                }
                addToBlacklist(roomId, userInfo.user.userId);
                break;
            case R.id.ksong_ucard_more_add_manager:
                {
                    final Long roomId2 = KSongProxy.getInstance().getRoomId();
                    if (null == roomId2) {
                        ToastUtil.showToast(R.string.ksong_connecting_prompt);
                        break;
                    }
                    setRoomManager(roomId2, userInfo.user.userId, 200);
                }
               break;
            case R.id.ksong_ucard_more_del_manager:
                {
                    final Long roomId2 = KSongProxy.getInstance().getRoomId();
                    if (null == roomId2) {
                        ToastUtil.showToast(R.string.ksong_connecting_prompt);
                        break;
                    }
                    setRoomManager(roomId2, userInfo.user.userId, 100);
                }
                
                break;
            case R.id.ucard_forbidden_text:
                forbidText(userInfo.user.userId);
                break;
            case R.id.ucard_down_mic:
                downMic(userInfo.user.userId);
                break;
            // Rotates the arrow to 180 and opens the popup 1 px below this button. The popup's
            // dismiss listener rotates the arrow back.
            case R.id.ucard_hold_mic:
                holdMicArrow.animate().rotation(180).start();
                getHoldPopup().showAsDropDown(v, 0, 1);
                break;
            case R.id.ucard_kick_out:
                kickOut(userInfo.user.userId);
                break;
            // Each seat button passes its number minus one, from hold_2 as 1 up to hold_8 as 7.
            case R.id.ucard_hold_2:
                holdMic(userInfo.user.userId, 1);
                break;
            case R.id.ucard_hold_3:
                holdMic(userInfo.user.userId, 2);
                break;
            case R.id.ucard_hold_4:
                holdMic(userInfo.user.userId, 3);
                break;
            case R.id.ucard_hold_5:
                holdMic(userInfo.user.userId, 4);
                break;
            case R.id.ucard_hold_6:
                holdMic(userInfo.user.userId, 5);
                break;
            case R.id.ucard_hold_7:
                holdMic(userInfo.user.userId, 6);
                break;
            case R.id.ucard_hold_8:
                holdMic(userInfo.user.userId, 7);
                break;
            // Cancel closes only this sheet and leaves the card open.
            case R.id.ksong_ucard_more_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }
}
