/*
 * A dialog that shows a message with OK and cancel buttons. Both buttons dismiss it, and OK then
 * opens the VIP page through VipHelper, using the clicked view's context.
 */
package app.tordazo.opus.detail;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.tordazo.BaseDialog;
import app.tordazo.R;
import app.tordazo.vip.VipHelper;

public class OpenVipDialog extends BaseDialog implements View.OnClickListener {

    private TextView messageView;

    public OpenVipDialog(Context context) {
        super(context);
        setContentView(R.layout.opus_detail_open_vip_dialog);
        findViewById(R.id.open_vip_ok).setOnClickListener(this);
        findViewById(R.id.open_vip_cancel).setOnClickListener(this);
        messageView = (TextView) findViewById(R.id.open_vip_msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open_vip_cancel:
                dismiss();
                break;

            case R.id.open_vip_ok:
                dismiss();
                VipHelper.openVipPage(v.getContext());
                break;
        }
    }

    /**
     * Returns this so the call can be chained after construction; messageView is looked up in the
     * constructor, so it is ready by the time this runs.
     */
    public OpenVipDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }
}
