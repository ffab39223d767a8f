/*
 * Confirmation dialog that, on OK, calls ApiClient.confirmChannelPurchase and, only on success,
 * dismisses and fires the optional OpenRoomCallback. Errors show the server message as a toast and
 * leave the dialog open; Cancel just dismisses.
 */
package app.tordazo.ksong.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.tordazo.BaseDialog;
import app.tordazo.R;
import app.tordazo.api.ApiClient;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.ToastUtil;

public class OpenRoomDialog extends BaseDialog implements View.OnClickListener {
    private TextView messageText;
    /**
     * Optional; a null callback is simply skipped on success.
     */
    private OpenRoomCallback callback;

    public OpenRoomDialog(Context context) {
        super(context);
        setContentView(R.layout.ksong_open_room_dialog);

        findViewById(R.id.open_room_cancel).setOnClickListener(this);
        findViewById(R.id.open_room_ok).setOnClickListener(this);
        messageText = findViewById(R.id.open_room_message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open_room_cancel:
                this.dismiss();
                break;
            case R.id.open_room_ok:
                openRoom();
                break;
        }
    }

    private void openRoom() {
        ApiClient.confirmChannelPurchase(new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String res) {
                // Dismisses before the callback, so the callback runs with the dialog already
                // closed.
                OpenRoomDialog.this.dismiss();
                if (null != callback) {
                    callback.onOpened();
                }
            }

            @Override
            public void onError(int code, String msg) {
                // The dialog is not dismissed here, so OK can be tapped again to resend.
                ToastUtil.showToast(msg);
            }
        });
    }

    public OpenRoomDialog setCallback(OpenRoomCallback callback) {
        this.callback = callback;
        return this;
    }

    public OpenRoomDialog setMessage(String message) {
        // Null or empty text keeps whatever message the layout already shows.
        if (!TextUtils.isEmpty(message)) {
            messageText.setText(message);
        }
        return this;
    }

    public interface OpenRoomCallback {
        void onOpened();
    }
}
