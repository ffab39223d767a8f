/*
 * Sells hammers in a bottom sheet: the user picks 3, 30 or 100, or types a count, and the price
 * shown is that count times hammerPrice from the room config loaded on show. A purchase sends the
 * count to the server; on success the new hammer and point totals go to KSongManager, the points
 * text and the PurchaseListener. The listener is held weakly, so the caller must keep its own
 * reference.
 */
package app.tordazo.ksong.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.tordazo.BaseBottomSheetDialog;
import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.common.webview.WebViewActivity;
import app.tordazo.ksong.bean.EggSettings;
import app.tordazo.ksong.display.KSongManager;

import tordazo.app.base.AppContext;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.ToastUtil;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class KnockHammerDialog extends BaseBottomSheetDialog implements View.OnClickListener {
    public interface PurchaseListener {
        void onPurchased(int myHammer, int myPoint);
    }

    private WeakReference<PurchaseListener> listener;
    private TextView myPointText;
    private TextView purchasePointText;
    private TextView count3View;
    private TextView count30View;
    private TextView count100View;
    private EditText otherCountInput;
    private View progressLayout;

    /**
     * Null until the room config arrives; until then no price is shown.
     */
    private EggSettings hammerInfo;
    /**
     * Matches the preselected 30 button; typed text replaces it, including an empty string.
     */
    private String selectedCount = 30 + "";

    public KnockHammerDialog(Context context) {
        super(context);
        setContentView(R.layout.ksong_knock_hammer_dialog);
        findViewById(R.id.knock_hammer_close).setOnClickListener(this);
        findViewById(R.id.knock_hammer_my_point_layout).setOnClickListener(this);
        findViewById(R.id.knock_hammer_purchase_layout).setOnClickListener(this);
        count3View = findViewById(R.id.knock_hammer_number_3);
        count3View.setOnClickListener(this);
        count30View = findViewById(R.id.knock_hammer_number_30);
        count30View.setSelected(true);
        count30View.setOnClickListener(this);
        count100View = findViewById(R.id.knock_hammer_number_100);
        count100View.setOnClickListener(this);
        otherCountInput = findViewById(R.id.knock_hammer_number_other);
        otherCountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, even clearing the field, becomes the selected count and highlights
                // only the input.
                selectedCount = s.toString();
                updateSelection(false, false, false, true);
            }
        });
        myPointText = findViewById(R.id.knock_hammer_my_point);
        purchasePointText = findViewById(R.id.knock_hammer_purchase_point);
        progressLayout = findViewById(R.id.circle_progressBar_layout);
        progressLayout.setVisibility(View.GONE);
    }

    private void submitPurchase() {
        // Empty or zero counts send nothing.
        if (TextUtils.isEmpty(selectedCount)) {
            return;
        }

        int count = Integer.parseInt(selectedCount);
        if (count == 0) {
            return;
        }

        // The progress overlay is hidden again on both outcomes.
        progressLayout.setVisibility(View.VISIBLE);
        ApiClient.buyHammer(count, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                progressLayout.setVisibility(View.GONE);
                // The success toast comes before parsing, and a malformed reply is only logged.
                ToastUtil.showToast(R.string.public_operate_success);
                try {
                    JSONObject object = new JSONObject(json);
                    int myHammer = object.getInt("myHammer");
                    int myPoint = object.getInt("myPoint");
                    // The new totals go to KSongManager before the listener is told.
                    KSongManager.getInstance().setRoomCounts(myHammer, myPoint);
                    myPointText.setText(String.valueOf(myPoint));

                    // listener is null when setListener was never called, and its target may have
                    // been collected.
                    PurchaseListener callback = listener == null ? null : listener.get();
                    if (callback != null) {
                        callback.onPurchased(myHammer, myPoint);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int i, String s) {
                progressLayout.setVisibility(View.GONE);
                ToastUtil.showToast(s);
            }
        });
    }

    private void refreshPoints() {
        KSongManager.getInstance().loadRoomConfig(new KSongManager.DataCallback<EggSettings>() {
            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onCache(EggSettings data) {
                applyHammerInfo(data);
            }

            @Override
            public void onSuccess(EggSettings data) {
                applyHammerInfo(data);
            }
        });
    }

    /**
     * Exactly the chosen option is highlighted, then the price is recomputed.
     */
    private void updateSelection(boolean select3, boolean select30, boolean select100, boolean selectOther) {
        count3View.setSelected(select3);
        count30View.setSelected(select30);
        count100View.setSelected(select100);
        otherCountInput.setSelected(selectOther);
        // setFocusable(false) takes focus from the input; setFocusableInTouchMode(true) makes it
        // focusable by touch again for the next tap.
        if (!selectOther) {
            otherCountInput.setFocusable(false);
            otherCountInput.setFocusableInTouchMode(true);
        }
        updatePurchasePoint();
    }

    private void updatePurchasePoint() {
        if (TextUtils.isEmpty(selectedCount) || hammerInfo == null) {
            purchasePointText.setText("");
        } else {
            // For example, 30 hammers at a hammerPrice of 10 cost 300.
            int point = Integer.parseInt(selectedCount) * hammerInfo.hammerPrice;
            purchasePointText.setText(String.valueOf(point));
        }
    }

    private void applyHammerInfo(EggSettings info) {
        if (info == null) {
            return;
        }
        // Stored so later selections can work out their price.
        hammerInfo = info;

        myPointText.setText(String.valueOf(info.myPoint));
        updatePurchasePoint();
    }

    @Override
    public void show() {
        // Loading starts before the sheet appears; both cached and fresh data are applied.
        refreshPoints();
        super.show();
    }

    public KnockHammerDialog setListener(PurchaseListener listener) {
        this.listener = new WeakReference<>(listener);
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.knock_hammer_close:
                dismiss();
                break;
            case R.id.knock_hammer_my_point_layout:
                // Closes the sheet before opening the wallet page.
                dismiss();
                WebViewActivity.open(v.getContext(), AppContext.getInstance().getString(R.string.me_content_text_wallet), ApiClient.getWalletUrl());
                break;
            case R.id.knock_hammer_purchase_layout:
                submitPurchase();
                break;
            case R.id.knock_hammer_number_3:
                selectedCount = "3";
                updateSelection(true, false, false, false);
                break;
            case R.id.knock_hammer_number_30:
                selectedCount = "30";
                updateSelection(false, true, false, false);
                break;
            case R.id.knock_hammer_number_100:
                selectedCount = "100";
                updateSelection(false, false, true, false);
                break;
        }
    }
}
