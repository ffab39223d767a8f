/*
 * Bottom-sheet menu of room games and animations, shown as tabs that can't be swiped. At
 * construction it requests two configurations, and both cached and fresh results are applied: one
 * sets whether the first tab is visible, the other whether it is highlighted. Every action first
 * dismisses the sheet, then opens a web page, sends a request with targetId, posts an animation
 * message to the room, or reports back through the callback.
 */
package app.tordazo.ksong.dialog;

import android.content.Context;

import app.tordazo.R;
import app.tordazo.BaseBottomSheetDialog;
import app.tordazo.api.ApiClient;
import app.tordazo.common.webview.WebViewActivity;
import app.tordazo.ksong.KSongConst.Svga;
import app.tordazo.ksong.KSongHelper;
import app.tordazo.ksong.adapter.TabAdapter;
import app.tordazo.ksong.bean.EggMachineInfo;
import app.tordazo.ksong.bean.EggSettings;
import app.tordazo.ksong.display.KSongManager;
import app.tordazo.ksong.service.KSongProxy;
import app.tordazo.ksong.view.JoyPage;

import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.shizhefei.view.viewpager.SViewPager;

import tordazo.app.base.okhttp.BaseRequest;

import java.lang.ref.WeakReference;

public class JoyDialog extends BaseBottomSheetDialog implements JoyPage.JoyPageListener {
    /**
     * Held weakly, so the host must keep its own strong reference; once it is collected, the two
     * egg actions only close the sheet.
     */
    private WeakReference<JoyDialogCallback> callbackRef;
    /**
     * Stays 0 until setTargetId is called, and is sent as the target of the mora and dice
     * requests.
     */
    private long targetId;
    private TabAdapter pagerAdapter;

    public interface JoyDialogCallback {
        void onConfirm();

        void onCancel();
    }

    public JoyDialog(Context context) {
        super(context);
        setContentView(R.layout.ksong_joy_dialog);

        Indicator indicator = findViewById(R.id.joy_dialog_indicator);
        OnTransitionTextListener indicatorDecorator = new OnTransitionTextListener();
        indicatorDecorator.setColorId(context, R.color.ksong_right_menu_indicator_selected, R.color.ksong_right_menu_indicator_normal);
        indicator.setOnTransitionListener(indicatorDecorator);
        ColorBar indicatorDrawable = new ColorBar(
                context,
                context.getResources().getColor(R.color.ksong_right_menu_indicator_selected),
                context.getResources().getDimensionPixelOffset(R.dimen.ksong_right_menu_indicator_height));
        indicatorDrawable.setWidth(context.getResources().getDimensionPixelOffset(R.dimen.ksong_gift_indicator_width));
        indicator.setScrollBar(indicatorDrawable);
        SViewPager viewPager = findViewById(R.id.joy_dialog_pager);
        // Tabs change only through the indicator, not by swiping.
        viewPager.setCanScroll(false);
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        pagerAdapter = new TabAdapter(context, this);
        indicatorViewPager.setAdapter(pagerAdapter);

        // Loading starts in the constructor, so results may land before or after the sheet is
        // shown.
        loadJoyData();
    }

    private void loadJoyData() {
        KSongManager.getInstance().loadCurrentUser(new KSongManager.DataCallback<EggMachineInfo>() {
            @Override
            public void onSuccess(EggMachineInfo result) {
                applyJoyList(result);
            }

            @Override
            public void onCache(EggMachineInfo result) {
                applyJoyList(result);
            }

            @Override
            public void onError(int code, String msg) {
            }
        });

        KSongManager.getInstance().loadRoomConfig(new KSongManager.DataCallback<EggSettings>() {
            @Override
            public void onSuccess(EggSettings result) {
                applyJoyInfo(result);
            }

            @Override
            public void onCache(EggSettings result) {
                applyJoyInfo(result);
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    private void applyJoyList(EggMachineInfo result) {
        pagerAdapter.setFirstTabVisible(result.openEggMachine);
    }

    private void applyJoyInfo(EggSettings result) {
        pagerAdapter.setFirstTabHighlight(result.openKnockEgg);
    }

    public JoyDialog setCallback(JoyDialogCallback callback) {
        this.callbackRef = new WeakReference<>(callback);
        return this;
    }

    public JoyDialog setTargetId(long targetId) {
        this.targetId = targetId;
        return this;
    }

    @Override
    public void onGachaClick() {
        dismiss();
        // A missing or collected callback means the click only closes the sheet.
        JoyDialogCallback callback = callbackRef == null ? null : callbackRef.get();
        if (callback != null) {
            // The host opens the egg machine on onCancel and the knock egg on onConfirm.
            callback.onCancel();
        }
    }

    @Override
    public void onDrawGuessClick() {
        dismiss();
        // An empty title is passed, and the page URL comes from ApiClient.
        WebViewActivity.open(getContext(), "", ApiClient.getDrawGuessUrl());
    }

    @Override
    public void onMoraClick() {
        dismiss();
        // The plain StringCallback is passed, so this code does not act on the response.
        ApiClient.fingerGuessing(targetId, new BaseRequest.StringCallback());
    }

    @Override
    public void onDiceClick() {
        dismiss();
        ApiClient.rollDice(targetId,new BaseRequest.StringCallback());
    }

    @Override
    public void onWatermelonClick() {
        dismiss();
        WebViewActivity.open(getContext(), "", ApiClient.getHcdxgUrl());
    }

    @Override
    public void onSvgaSelected(Svga svga) {
        dismiss();
        // The chosen animation's name is wrapped into a message, which is passed to joinRoom with
        // true.
        String text = KSongHelper.buildAnimateMessage(svga.getName());
        KSongProxy.getInstance().joinRoom(text, true);
    }

    @Override
    public void onKnockClick() {
        dismiss();
        JoyDialogCallback callback = callbackRef == null ? null : callbackRef.get();
        if (callback != null) {
            callback.onConfirm();
        }
    }
}
