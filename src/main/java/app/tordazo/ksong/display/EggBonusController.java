/*
 * Runs a series of egg-machine requests one at a time and shows each result on one of two bonus
 * layouts. start stores the count, a fixed duration, the target and the flag that picks layout B
 * over layout A, then sends the first request. Each success updates the egg count held by
 * KSongManager, notifies the listener, lowers the remaining count and, when the target is nonzero,
 * plays the result animation. The layouts' shared callback calls requestBonus, which sends the
 * next request or reports onFinished once the count reaches zero. Any error ends the run through
 * reset.
 */
package app.tordazo.ksong.display;

import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.ksong.bean.EggResult;
import app.tordazo.ksong.view.KSongEggBonusLayout;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.lang.ref.WeakReference;

public class EggBonusController {

    public interface BonusListener {
        void onGranted(long myEgg);

        void onRetryNeeded();

        void onFinished();
    }

    private final KSongEggBonusLayout bonusLayoutA;
    private final KSongEggBonusLayout bonusLayoutB;
    private BonusListener listener;
    private int remainingCount;
    private int durationMs;
    private long targetId;
    private boolean useSpecial;
    /**
     * Kept in a field so that the weak reference inside each request wrapper stays reachable for
     * as long as this controller is.
     */
    private BonusResponseHandler responseHandler = new BonusResponseHandler() {
        @Override
        public void onSuccess(String response) {
            EggResult result = JSONUtil.fromJson(response, EggResult.class);
            KSongManager.getInstance().setCurrentUserInfo(result.myEgg, null);
            if (listener != null) {
                listener.onGranted(result.myEgg);
            }

            // Example: after start with count 3, the third success leaves 0, so the next layout
            // callback reports onFinished instead of sending a request.
            remainingCount--;
            if (0 != targetId) {
                showBonus(result);
            }
        }

        @Override
        public void onError(int errorCode, String msg) {
            // reset runs before the listener callbacks, so a listener that calls start again is
            // not refused because of the old count. It also clears useSpecial, so isBusy
            // afterwards checks layout A.
            reset();
            // Code 6048 goes to onRetryNeeded only when a listener is set. Any other code, or 6048
            // without a listener, is shown as a toast, and onFinished follows in both cases.
            if (errorCode == 6048 && listener != null) {
                listener.onRetryNeeded();
            } else {
                ToastUtil.showToast(msg);
            }
            if (listener != null) {
                listener.onFinished();
            }
        }
    };

    public EggBonusController(KSongEggBonusLayout floatingA, KSongEggBonusLayout floatingB) {
        this.bonusLayoutA = floatingA;
        this.bonusLayoutB = floatingB;

        bonusLayoutA.setCallback(() -> requestBonus());
        bonusLayoutB.setCallback(() -> requestBonus());
    }

    private void requestBonus() {
        if (remainingCount > 0) {
            ApiClient.runEggMachine(useSpecial, targetId, new WeakBonusResponseHandler(responseHandler));
        } else {
            if (listener != null) {
                listener.onFinished();
            }
        }
    }

    private void showBonus(EggResult result) {
        currentLayout().playEggAnimation(result, durationMs);
    }

    public boolean isBusy() {
        // A run counts as busy while requests remain, or while the layout chosen by useSpecial is
        // still animating.
        return remainingCount > 0 || currentLayout().isAnimating();
    }

    public void setListener(BonusListener listener) {
        this.listener = listener;
    }

    public boolean start(long flag, boolean isVIP, int count) {
        if (isBusy()) {
            ToastUtil.showToast(R.string.ksong_egg_doing);
            return false;
        }

        // count is not range-checked: zero or less makes requestBonus report onFinished at once
        // without sending anything.
        this.remainingCount = count;
        this.durationMs = 3000;
        this.targetId = flag;
        this.useSpecial = isVIP;

        requestBonus();
        return true;
    }

    public void reset() {
        remainingCount = 0;
        durationMs = 0;
        targetId = 0;
        useSpecial = false;
    }

    private KSongEggBonusLayout currentLayout() {
        return useSpecial ? bonusLayoutB : bonusLayoutA;
    }

    private interface BonusResponseHandler {
        void onSuccess(String response);

        void onError(int errorCode, String msg);
    }

    private static class WeakBonusResponseHandler implements BaseRequest.ResponseCallback {
        final WeakReference<BonusResponseHandler> handlerRef;

        /**
         * Only a weak reference is kept, so a pending request does not keep the handler alive. If
         * the handler has been collected, the reply is dropped without notice.
         */
        public WeakBonusResponseHandler(BonusResponseHandler handler) {
            this.handlerRef = new WeakReference<>(handler);
        }

        @Override
        public void onSuccess(String response) {
            BonusResponseHandler handler = handlerRef.get();
            if (handler != null) {
                handler.onSuccess(response);
            }
        }

        @Override
        public void onError(int errorCode, String msg) {
            BonusResponseHandler handler = handlerRef.get();
            if (handler != null) {
                handler.onError(errorCode, msg);
            }
        }
    }
}
