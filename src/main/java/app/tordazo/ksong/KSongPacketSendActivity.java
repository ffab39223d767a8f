/*
 * Screen for sending a money packet to a karaoke room. start() packs the room id, the most
 * recipients allowed and the user's balance into the intent, and onCreate reads them back and
 * wires the fields. One text watcher keeps the send button enabled only while both the amount and
 * the count are non-zero numbers. Pressing send checks the amount against fixed bounds and the
 * count against the passed limit, fills in a default blessing, and posts the request, showing a
 * spinner until the reply arrives.
 */
package app.tordazo.ksong;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.tordazo.BaseActivity;
import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.common.webview.WebViewActivity;

import tordazo.app.base.AppContext;
import tordazo.app.base.util.KeyboardUtil;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.ToastUtil;

public class KSongPacketSendActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    /**
     * 0 when the intent carried no room id, and onClick then ignores every tap.
     */
    private long roomId;
    private long userMoney;
    private int maxNumber;
    private EditText moneyEdit;
    private EditText peopleEdit;
    private EditText messageEdit;
    private View progressLayout;
    private View sendButton;

    /**
     * Shows the spinner and hides the keyboard before the request. Success closes the screen,
     * while failure leaves the screen and its inputs as they were.
     */
    private void sendPacket(long roomId, int money, int number, String text) {
        progressLayout.setVisibility(View.VISIBLE);
        KeyboardUtil.hideKeyboard(moneyEdit);
        ApiClient.setPacket(roomId, money, number, text, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                ToastUtil.showToast(R.string.public_operate_success);
                hideProgress();
                finish();
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.showToast(message);
                hideProgress();
            }
        });
    }

    /**
     * These extra keys must match the ones onCreate reads.
     */
    public static void start(Context context, long roomId, int maxNumber, long userMoney) {
        Intent intent = new Intent(context, KSongPacketSendActivity.class);
        intent.putExtra("key_room_id", roomId);
        intent.putExtra("key_number", maxNumber);
        intent.putExtra("key_money", userMoney);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // With no room id, every button does nothing, including back.
        if (0 == roomId) return;
        switch (v.getId()) {
            case R.id.packet_send_back:
                KeyboardUtil.hideKeyboard(moneyEdit);
                onBackPressed();
                break;
            case R.id.packet_send:
                // The amount must lie between 100 and 999999 inclusive: 99 is refused as too
                // little and 1000000 as too much.
                int money = Integer.parseInt(moneyEdit.getText().toString());
                if (money < 100) {
                    ToastUtil.showToast(R.string.ksong_send_packet_money_too_little);
                } else if (money > 999999) {
                    ToastUtil.showToast(R.string.ksong_send_packet_money_too_much);
                } else {
                    // The count must lie between 1 and maxNumber; with maxNumber 10, a count of 11
                    // is refused and 10 passes.
                    int number = Integer.parseInt(peopleEdit.getText().toString());
                    if (number < 1) {
                        ToastUtil.showToast(R.string.ksong_send_packet_num_too_little);
                    } else if (number > maxNumber) {
                        ToastUtil.showToast(R.string.ksong_send_packet_num_too_much);
                    } else {
                        String blessing = messageEdit.getText().toString().trim();
                        // An empty or all-space message is replaced by the default blessing
                        // string.
                        if (TextUtils.isEmpty(blessing)) {
                            blessing = v.getContext().getString(R.string.ksong_packet_blessing);
                        }
                        sendPacket(roomId, money, number, blessing);
                    }
                }
                break;
            case R.id.user_money:
                // Opens the wallet page in a web view, titled with the wallet string.
                WebViewActivity.open(v.getContext(), AppContext.getInstance().getString(R.string.me_content_text_wallet), ApiClient.getWalletUrl());
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ksong_packet_send_activity);
        roomId = getIntent().getLongExtra("key_room_id", 0);
        maxNumber = getIntent().getIntExtra("key_number", 0);
        userMoney = getIntent().getLongExtra("key_money", 0);
        findViewById(R.id.packet_send_back).setOnClickListener(this);
        moneyEdit = findViewById(R.id.packet_send_money_edit);
        moneyEdit.addTextChangedListener(this);
        peopleEdit = findViewById(R.id.packet_send_people_edit);
        peopleEdit.addTextChangedListener(this);
        messageEdit = findViewById(R.id.packet_send_message_edit);
        ((TextView) findViewById(R.id.packet_send_most)).setText(String.valueOf(maxNumber));
        TextView textView = findViewById(R.id.user_money);
        textView.setText(getString(R.string.ksong_user_diamond_format, userMoney));
        textView.setOnClickListener(this);
        sendButton = findViewById(R.id.packet_send);
        sendButton.setOnClickListener(this);
        progressLayout = findViewById(R.id.circle_progressBar_layout);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Runs after every edit of either field, because the same watcher is attached to both. For
     * example, amount "100" with count "0" keeps the button disabled, and count "3" then enables
     * it.
     */
    @Override
    public void afterTextChanged(Editable s) {
        sendButton.setEnabled((moneyEdit.length() != 0) && (Integer.parseInt(moneyEdit.getText().toString()) != 0)
                && (peopleEdit.length() != 0 && Integer.parseInt(peopleEdit.getText().toString()) != 0));
    }

    /**
     * Called from both request outcomes; it changes the view only while the view is showing.
     */
    private void hideProgress() {
        if (progressLayout.getVisibility() == View.VISIBLE) {
            progressLayout.setVisibility(View.GONE);
        }

    }
}
