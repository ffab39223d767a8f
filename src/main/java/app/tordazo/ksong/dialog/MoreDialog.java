/*
 * Bottom sheet of room extras: sharing to a named platform, room settings, tuning, the music
 * library and reporting. The share buttons pass a platform name and the stored ChannelInfo to
 * ShareHelper. Settings and report use that info's id, so setInfo must be called before those
 * buttons are tapped. Every action dismisses this sheet, and the navigation ones do so before
 * starting the next screen or dialog.
 */
package app.tordazo.ksong.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.tordazo.BaseBottomSheetDialog;
import app.tordazo.R;
import app.tordazo.ksong.KSongSettingActivity;
import app.tordazo.ksong.bean.ChannelInfo;
import app.tordazo.music.MusicActivity;
import app.tordazo.report.ReportLauncher;
import app.tordazo.util.ShareHelper;

public class MoreDialog extends BaseBottomSheetDialog implements View.OnClickListener {
    /**
     * Room info supplied by setInfo; null until then.
     */
    private ChannelInfo shareInfo;

    public MoreDialog(Context context) {
        super(context);
        setContentView(R.layout.ksong_more_dialog);
        findViewById(R.id.more_share_fb).setOnClickListener(this);
        findViewById(R.id.more_share_wechat).setOnClickListener(this);
        findViewById(R.id.more_share_line).setOnClickListener(this);
        findViewById(R.id.more_share_im).setOnClickListener(this);
        findViewById(R.id.more_share_link).setOnClickListener(this);
        findViewById(R.id.more_setting).setOnClickListener(this);
        findViewById(R.id.more_tuning).setOnClickListener(this);
        findViewById(R.id.more_quku).setOnClickListener(this);
        findViewById(R.id.more_report).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_share_fb:
                // Platform strings are passed to ShareHelper exactly as written.
                share("Facebook");
                break;
            case R.id.more_share_wechat:
                share("Wechat");
                break;
            case R.id.more_share_line:
                share("Line");
                break;
            case R.id.more_share_im:
                share("IM");
                break;
            case R.id.more_share_link:
                share("Link");
                break;
            case R.id.more_setting:
                dismiss();
                // Reads shareInfo.id, which needs setInfo to have been called.
                KSongSettingActivity.start2(v.getContext(), shareInfo.id);
                break;
            case R.id.more_tuning:
                dismiss();
                new TuningDialog(v.getContext()).show();
                break;
            case R.id.more_quku:
                dismiss();
                // The library screen opens without any room data, so it does not depend on
                // setInfo.
                v.getContext().startActivity(new Intent(v.getContext(), MusicActivity.class));
                break;
            case R.id.more_report:
                dismiss();
                // Reports under the fixed "ktv" type with this room's id.
                ReportLauncher.start(v.getContext(), "ktv", shareInfo.id);
                break;
        }
    }

    public MoreDialog setInfo(ChannelInfo shareInfo) {
        this.shareInfo = shareInfo;
        return this;
    }

    private void share(String platform) {
        // Uses the dialog's context rather than the tapped view's; shareInfo is passed as stored,
        // even if setInfo was never called.
        ShareHelper.shareKtvRoom(getContext(), platform, shareInfo);
        dismiss();
    }
}
