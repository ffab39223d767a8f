package app.tordazo.ksong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.tordazo.R;
import app.tordazo.ksong.KSongHelper;
import app.tordazo.ksong.dialog.PickMusicDialog;
import app.tordazo.ksong.service.KSongProxy;
import app.tordazo.user.UserManager;

import tordazo.app.base.util.ToastUtil;

import java.util.List;

/**
 * Bottom bar of mic buttons. Each update method hides all of them first, then shows exactly one,
 * chosen from the queue state.
 */
public class KSongBottomMicLayout extends FrameLayout implements View.OnClickListener {

    private View micUpView;
    private View micDownView;
    private View micQueueView;
    private View micForbiddenView;
    private View micCloseView;
    private View micOpenView;
    private View micPresideView;

    private MicQueueCallback callback;

    public KSongBottomMicLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface MicQueueCallback {
        void onMicQueueClick();
    }

    /**
     * Every update starts here so that a button from the previous state never stays visible next
     * to the new one.
     */
    private void hideAllMicViews() {
        getMicUp().setVisibility(GONE);
        getMicDown().setVisibility(GONE);
        getMicQueue().setVisibility(GONE);
        getMicForbidden().setVisibility(GONE);
        getMicClose().setVisibility(GONE);
        getMicOpen().setVisibility(GONE);
        getMicPreside().setVisibility(GONE);
    }

    /**
     * The getters find each view on first use and attach the click listener only once. The
     * forbidden view gets no listener, so tapping it does nothing here.
     */
    private View getMicClose() {
        if (micCloseView == null) {
            micCloseView = findViewById(R.id.bottom_mic_close);
            micCloseView.setOnClickListener(this);
        }
        return micCloseView;
    }

    private View getMicDown() {
        if (micDownView == null) {
            micDownView = findViewById(R.id.bottom_mic_down);
            micDownView.setOnClickListener(this);
        }
        return micDownView;
    }

    private View getMicForbidden() {
        if (micForbiddenView == null) {
            micForbiddenView = findViewById(R.id.bottom_mic_forbidden);
        }
        return micForbiddenView;
    }

    private View getMicOpen() {
        if (micOpenView == null) {
            micOpenView = findViewById(R.id.bottom_mic_open);
            micOpenView.setOnClickListener(this);
        }
        return micOpenView;
    }

    private View getMicPreside() {
        if (micPresideView == null) {
            micPresideView = findViewById(R.id.bottom_mic_preside);
            micPresideView.setOnClickListener(this);
        }
        return micPresideView;
    }

    private View getMicQueue() {
        if (micQueueView == null) {
            micQueueView = findViewById(R.id.bottom_mic_queue);
            micQueueView.setOnClickListener(this);
        }
        return micQueueView;
    }

    private View getMicUp() {
        if (micUpView == null) {
            micUpView = findViewById(R.id.bottom_mic_up);
            micUpView.setOnClickListener(this);
        }
        return micUpView;
    }

    /**
     * 更新麦序显示位置
     *
     * @param position    排麦序列的位置，为0代表演唱歌手
     * @param isMicBanned 麦克风是否被主持人禁用
     */
    public void updateMicStateByPosition(int position, boolean isMicBanned) {
        // Position 0 is the singer, who gets the mic-down button. Any other position gets the
        // preside button.
        hideAllMicViews();
        if (position == 0) {
            getMicDown().setVisibility(VISIBLE);
        } else {
            getMicPreside().setVisibility(VISIBLE);
        }
    }

    /**
     * 根据麦序信息显示麦序按钮
     *
     * @param users          麦序队列
     * @param isMicBanned    麦克风是否被主持人禁用
     */
    public void updateMicStateByUsers(List<Long> users, boolean isMicBanned) {
        // A uid of 0 means the user id is not known yet. The method returns before hiding
        // anything, so the previous buttons stay as they were.
        long myUid = UserManager.getInstance().getUid();
        if (0 == myUid) { //未获取到用户uid
            return;
        }
        hideAllMicViews();
        //寻找自己在麦序中的位置
        int position = users.indexOf(myUid);
        //当前演唱歌手的uid
        long singingUid = users.get(0);
        if (position >= 0) { //自己已排麦
            if (singingUid == myUid) { //自己正在演唱
                getMicDown().setVisibility(VISIBLE);
            } else { //自己在等唱
                getMicPreside().setVisibility(VISIBLE);
            }
        } else { // 用户未排麦
            // The ban only matters for users outside the queue; queued users keep their buttons.
            if (isMicBanned) { //已被主持人禁麦
                getMicForbidden().setVisibility(VISIBLE);
                return;
            }
            if (singingUid > 0) { //有人演唱，显示排麦
                getMicQueue().setVisibility(VISIBLE);
            } else {
                getMicUp().setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Mic-down returns early with a prompt when reverb is on or the volume is 0. Otherwise
            // nothing happens here.
            case R.id.bottom_mic_down:
                //待唱不能下麦
                if (KSongProxy.getInstance().isReverbEnabled()) {
                    KSongHelper.showMicDown(getContext(), R.string.ksong_down_mic_of_waiting_prompt);
                    return;
                }
                int currentVolume = KSongProxy.getInstance().getCurrentVolume();
                if (currentVolume == 0) {
                    KSongHelper.showMicDown(getContext(), R.string.ksong_down_mic_of_singing_prompt);
                    return;
                }
                break;
            case R.id.bottom_mic_queue:
                if (callback != null) {
                    callback.onMicQueueClick();
                }
                break;
            case R.id.bottom_mic_up:
                new PickMusicDialog(v.getContext()).show();
                break;

            case R.id.bottom_mic_preside:
                PickMusicDialog dialog = new PickMusicDialog(v.getContext());
                dialog.setSoundBoxVisible(true);
                dialog.show();
                break;

            case R.id.bottom_mic_close:
                // After a successful switch, the close and open buttons swap only if the tapped
                // one is still visible.
                boolean micCloseResult = KSongProxy.getInstance().setMicAndEar(false, true);
                if (!micCloseResult) {
                    ToastUtil.showToast(R.string.public_operate_fail);
                } else {
                    ToastUtil.showToast(R.string.ksong_already_open_mic);
                    if (getMicClose().getVisibility() == VISIBLE) {
                        getMicClose().setVisibility(GONE);
                        getMicOpen().setVisibility(VISIBLE);
                    }
                }
                break;

            case R.id.bottom_mic_open:
                boolean micOpenResult = KSongProxy.getInstance().setMicAndEar(true, true);
                if (!micOpenResult) {
                    ToastUtil.showToast(R.string.public_operate_fail);
                } else {
                    ToastUtil.showToast(R.string.ksong_already_close_mic);
                    if (getMicOpen().getVisibility() == VISIBLE) {
                        getMicOpen().setVisibility(GONE);
                        getMicClose().setVisibility(VISIBLE);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Receives queue-button taps. With no callback set, the tap is ignored.
     */
    public void setCallback(MicQueueCallback callback) {
        this.callback = callback;
    }
}
