/*
 * Shows a two-button prompt. Both buttons close the dialog, and the OK button then opens the VIP
 * page through VipHelper, using the activity passed in.
 */
package app.tordazo.im.message;

import android.app.Activity;
import android.view.View;

import app.tordazo.BaseDialog;
import app.tordazo.R;
import app.tordazo.vip.VipHelper;

public class OpenVipDialog extends BaseDialog implements View.OnClickListener {

    private Activity activity;

    public OpenVipDialog(Activity context) {
        super(context);

        // The activity is kept because VipHelper.openVipPage still needs it after the dialog is
        // dismissed.
        activity = context;
        setContentView(R.layout.im_chat_open_vip_dialog);

        findViewById(R.id.open_room_cancel).setOnClickListener(this);
        findViewById(R.id.open_room_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view id fall through the switch and do nothing.
        switch (view.getId()) {
            case R.id.open_room_cancel:
                this.dismiss();
                break;
            case R.id.open_room_ok:
                this.dismiss();

                VipHelper.openVipPage(activity);
                break;
        }
    }
}
