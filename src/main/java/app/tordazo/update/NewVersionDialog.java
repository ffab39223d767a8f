/*
 * A dialog that announces a new app version, with an update button and, unless the update is
 * forced, a close button. setUpdateInfo fills in the title and notes and sets the forced mode.
 * Forced mode hides the close button, blocks cancelling and outside touches, and ignores Back.
 * Closing stores the current time under the key that VersionChecker reads, so checks are skipped
 * for a minute afterwards. Updating opens the given link, or the store page when there is no link.
 */
package app.tordazo.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.tordazo.BaseDialog;
import app.tordazo.R;

import tordazo.app.base.AppContext;

import tordazo.app.base.util.PrefsUtil;

public class NewVersionDialog extends BaseDialog implements View.OnClickListener {
    private TextView titleView;
    private TextView contentView;
    private View closeButton;
    private View updateButton;
    /**
     * Null until setUpdateInfo is called; null or empty means the store page is opened.
     */
    private String updateLink;

    /**
     * When true, Back is ignored; setUpdateInfo sets it.
     */
    private boolean forced;

    public NewVersionDialog(Context context) {
        super(context);
        setContentView(R.layout.public_new_vsersion_dialog);
        closeButton = findViewById(R.id.new_version_close_button);
        titleView = findViewById(R.id.new_version_title);
        contentView = findViewById(R.id.new_version_content);
        updateButton = findViewById(R.id.new_version_update_button);

        closeButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);

        // In debug builds a long press on the update button dismisses the dialog, even a forced
        // one.
        if (AppContext.getInstance().isDebug()) {
            updateButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    NewVersionDialog.this.dismiss();
                    return false;
                }
            });
        }

        // Starts out not forced, so Back works until setUpdateInfo says otherwise.
        forced = false;
    }

    private void openMarket(String packageName) {
        try {
            // The market scheme asks an installed store app to open the details page for the
            // package.
            String packageUrl = "market://details?id=" + packageName;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(packageUrl));
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Ignores Back in forced mode, together with setCancelable(false).
        if (forced) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_version_close_button: {
                // Time in milliseconds; VersionChecker skips its request for 60 s after this.
                PrefsUtil.putLong("upadte_version_last_check_time", System.currentTimeMillis());
                dismiss();
                break;
            }

            case R.id.new_version_update_button: {
                // A null or empty link falls back to the store page for "app.tordazo".
                if (TextUtils.isEmpty(updateLink)) {
                    openMarket("app.tordazo");
                } else {
                    // A nonempty link opens with ACTION_VIEW from the button's context; the dialog
                    // stays open on either path.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(updateLink);
                    intent.setData(uri);
                    v.getContext().startActivity(intent);
                }
                break;
            }
        }
    }

    /**
     * Returns this so that a call to show() can follow directly.
     */
    public NewVersionDialog setUpdateInfo(boolean forceUpdate, String newVersionName, String content, String updateLink) {
        forced = forceUpdate;
        if (forceUpdate) {
            closeButton.setVisibility(View.GONE);
            setCanceledOnTouchOutside(false);
            setCancelable(false);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }
        titleView.setText(getContext().getString(R.string.new_version_title, newVersionName));
        contentView.setText(content);

        this.updateLink = updateLink;
        return this;
    }
}
