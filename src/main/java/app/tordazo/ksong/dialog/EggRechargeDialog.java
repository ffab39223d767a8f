/*
 * Lets the user pick or type a recharge amount, shows the resulting ticket count and current
 * balances, and submits the purchase. The constructor wires every control, then seeds the amount
 * and asks KSongManager for the balance. The text watcher is the single place that derives the
 * preset-button highlight and the ticket count from the typed amount. A successful purchase
 * updates the shared KSongManager figures, repaints the balances and reports the new egg count to
 * a weakly held listener. Tapping the diamond balance leaves for the wallet web page.
 */
package app.tordazo.ksong.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.tordazo.R;
import app.tordazo.common.webview.WebViewActivity;
import app.tordazo.BaseDialog;
import app.tordazo.api.ApiClient;
import app.tordazo.ksong.bean.EggMachineInfo;
import app.tordazo.ksong.display.KSongManager;

import tordazo.app.base.AppContext;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.ToastUtil;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class EggRechargeDialog extends BaseDialog
        implements View.OnClickListener, TextWatcher {

    private TextView ticketBalanceText;
    private TextView diamondBalanceText;
    private TextView ticketNumberText;

    private EditText rechargeEdit;
    private View oneButton;
    private View tenButton;
    private View fiftyButton;
    private View hundredButton;

    private View progressLayout;

    /**
     * Held weakly, so this dialog never keeps the listener alive. If the listener has been
     * collected, a successful purchase still updates the balances but reports nothing.
     */
    private WeakReference<OnRechargeListener> listenerRef;

    public EggRechargeDialog(Context context) {
        super(context);
        setContentView(R.layout.ksong_egg_recharge_dialog);

        ticketBalanceText = findViewById(R.id.egg_ticket_balance);
        diamondBalanceText = findViewById(R.id.egg_diamond_balance);
        diamondBalanceText.setOnClickListener(this);

        ticketNumberText = findViewById(R.id.egg_recharge_ticket_number);
        rechargeEdit = findViewById(R.id.egg_recharge_edit);
        rechargeEdit.addTextChangedListener(this);

        oneButton = findViewById(R.id.egg_recharge_one);
        oneButton.setOnClickListener(this);
        tenButton = findViewById(R.id.egg_recharge_ten);
        tenButton.setOnClickListener(this);
        fiftyButton = findViewById(R.id.egg_recharge_fifty);
        fiftyButton.setOnClickListener(this);
        hundredButton = findViewById(R.id.egg_recharge_hundred);
        hundredButton.setOnClickListener(this);
        findViewById(R.id.egg_recharge_buy).setOnClickListener(this);

        progressLayout = findViewById(R.id.circle_progressBar_layout);
        progressLayout.setVisibility(View.GONE);

        // This must run after the watcher is added and all four preset buttons are found. setText
        // fires afterTextChanged, which reads those fields, selects the one button and shows 10
        // tickets.
        setAmount(1);
        // The callback may deliver cached data and then fresh data, and both repaint the balance.
        // Errors are ignored, so the balance views keep their layout text.
        loadBalance();
    }

    public EggRechargeDialog setRechargeListener(OnRechargeListener rechargeListener) {
        this.listenerRef = new WeakReference<>(rechargeListener);
        return this;
    }

    /**
     * Empty or whitespace-only input yields 0, which submitRecharge treats as nothing to buy.
     */
    private int readAmount() {

        String number = rechargeEdit.getText().toString().trim();
        return TextUtils.isEmpty(number) ? 0 : Integer.parseInt(number);
    }

    private void loadBalance() {

        KSongManager.getInstance().loadCurrentUser(new KSongManager.DataCallback<EggMachineInfo>() {
            @Override
            public void onSuccess(EggMachineInfo data) {
                onBalanceLoaded(data);
            }

            @Override
            public void onCache(EggMachineInfo data) {
                onBalanceLoaded(data);
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });
    }

    private void submitRecharge() {

        int amount = readAmount();
        // A zero amount shows a prompt and sends no request.
        if (amount == 0) {

            ToastUtil.showToast(R.string.ksong_egg_recharge_zero_prompt);
            return;
        }

        // The progress overlay stays up until the request ends. It is hidden in the finally block
        // on success, including a parse failure, and directly in onError.
        progressLayout.setVisibility(View.VISIBLE);
        ApiClient.buyEggTicket(amount, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {

                try {

                    JSONObject jsonObj = new JSONObject(response);
                    // getLong throws JSONException if either key is missing. The cache, the
                    // balance views and the listener are then all skipped.
                    long myEgg = jsonObj.getLong("myEgg");
                    long myPoint = jsonObj.getLong("myPoint");

                    // The shared KSongManager values are updated before the views, so later
                    // loadCurrentUser callers see the new balance.
                    KSongManager.getInstance().setCurrentUserInfo(myEgg, myPoint);
                    showBalance(myEgg, myPoint);

                    OnRechargeListener listener = listenerRef == null ? null : listenerRef.get();
                    if (listener != null) {
                        listener.onRecharged(myEgg);
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                } finally {

                    progressLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(int errorCode, String message) {

                ToastUtil.showToast(message);
                progressLayout.setVisibility(View.GONE);
            }
        });
    }

    private void setAmount(int amount) {

        String value = String.valueOf(amount);
        rechargeEdit.setText(value);
        // Puts the cursor after the last digit so that further typing appends.
        rechargeEdit.setSelection(value.length());
    }

    private void showBalance(long myEgg, long myPoint) {

        ticketBalanceText.setText(AppContext.getInstance().getString(R.string.ksong_egg_ticket_balance, myEgg));
        diamondBalanceText.setText(AppContext.getInstance().getString(R.string.ksong_user_diamond_format, myPoint));
    }

    private void onBalanceLoaded(EggMachineInfo info) {
        showBalance(info.myEgg, info.myPoint);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * The ticket count is ten per unit. For example, 50 selects only the fifty button and shows
     * 500, 7 selects no button and shows 70, and empty input shows 0.
     */
    @Override
    public void afterTextChanged(Editable s) {

        int amount;
        if (s.length() == 0) {

            amount = 0;
        } else {

            String text = s.toString();
            amount = Integer.parseInt(text.trim());
        }

        oneButton.setSelected(amount == 1);
        tenButton.setSelected(amount == 10);
        fiftyButton.setSelected(amount == 50);
        hundredButton.setSelected(amount == 100);
        ticketNumberText.setText(String.valueOf(amount * 10));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.egg_recharge_one:
                setAmount(1);
                break;
            case R.id.egg_recharge_ten:
                setAmount(10);
                break;
            case R.id.egg_recharge_fifty:
                setAmount(50);
                break;
            case R.id.egg_recharge_hundred:
                setAmount(100);
                break;
            case R.id.egg_recharge_buy:
                submitRecharge();
                break;
            // Closes this dialog before opening the wallet page, titled with the wallet string, in
            // WebViewActivity.
            case R.id.egg_diamond_balance:

                dismiss();
                WebViewActivity.open(v.getContext(),
                        AppContext.getInstance().getString(R.string.me_content_text_wallet), ApiClient.getWalletUrl());
                break;
        }
    }

    /**
     * Receives the egg balance returned by a successful purchase.
     */
    public interface OnRechargeListener {

        void onRecharged(long myEgg);
    }
}
