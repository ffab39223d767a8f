/*
 * Shows a fixed prompt layout whose buy button first dismisses the dialog and then calls the
 * optional buy listener.
 */
package app.tordazo.ksong.dialog;

import android.content.Context;

import app.tordazo.R;
import app.tordazo.BaseDialog;

public class EggLackingDialog extends BaseDialog {

    private OnBuyListener buyListener;

    public EggLackingDialog(Context context) {
        super(context);
        setContentView(R.layout.ksong_egg_lacking_dialog);

        findViewById(R.id.egg_lacking_buy).setOnClickListener(v -> {
            dismiss();
            if (buyListener != null) {
                buyListener.onBuy();
            }
        });
    }

    /**
     * Returns this so the setter can be chained after the constructor.
     */
    public EggLackingDialog setBuyListener(OnBuyListener buyListener) {
        this.buyListener = buyListener;
        return this;
    }

    public interface OnBuyListener {

        void onBuy();
    }
}
