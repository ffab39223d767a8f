/*
 * Dialog for grabbing a red packet. setPacket stores the packet and fills the message, avatar and
 * shortened sender name; show optionally posts a task that cancels the dialog after 5 seconds.
 * Tapping the packet removes that pending task and calls ApiClient.openPacket. Success parses a
 * PacketGrabResult, shows PacketOpenedDialog and dismisses this one, while an error toasts, hides
 * the progress bar and dismisses only for code 6011. setPacket must be called before the tap, as
 * the request reads the packet's room and packet ids.
 */
package app.tordazo.ksong.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.tordazo.BaseDialog;
import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.ksong.KSongHelper;
import app.tordazo.ksong.bean.PacketGrabResult;
import app.tordazo.ksong.bean.RedPacketInfo;

import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

import tordazo.app.base.AppContext;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

public class PacketOpenDialog extends BaseDialog {
    private TextView openMsgText;
    private ImageView avatar;
    private TextView nicknameText;
    private View progressBar;

    private RedPacketInfo packet;
    private boolean autoClose;
    /**
     * Uses cancel rather than dismiss, so a listener set with setCancelListener runs on timeout.
     */
    private Runnable autoCloseTask = new Runnable() {
        @Override
        public void run() {
            PacketOpenDialog.this.cancel();
        }
    };

    public PacketOpenDialog(Context context) {
        super(context);
        setContentView(R.layout.ksong_packet_open_dialog);

        openMsgText = findViewById(R.id.open_packet_msg);
        avatar = findViewById(R.id.open_packet_avatar);
        nicknameText = findViewById(R.id.open_packet_nickname);
        progressBar = findViewById(R.id.open_packet_progress_bar);
        findViewById(R.id.open_packet_layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Removing the task first keeps the timeout from cancelling the dialog
                        // while the request is in flight.
                        AppContext.getInstance().removeCallbacks(autoCloseTask);
                        openPacket(v.getContext());
                    }
                });
    }

    private void openPacket(final Context context) {
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.openPacket(packet.roomId, packet.packetId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String res) {
                PacketGrabResult result = JSONUtil.fromJson(res, PacketGrabResult.class);
                // Built with the context captured at tap time, so it can still be shown after this
                // dialog is dismissed.
                PacketOpenedDialog dialog = new PacketOpenedDialog(context);
                dialog.bindPacket(packet, result);
                dialog.show();
                // Dismissed rather than cancelled, so the cancel listener does not run after a
                // successful grab.
                PacketOpenDialog.this.dismiss();
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.showToast(msg);
                hideProgress();
                // Any other error code keeps the dialog open for another tap.
                if (6011 == code) {
                    PacketOpenDialog.this.dismiss();
                }
            }
        });
    }

    private void hideProgress() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public PacketOpenDialog setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
        return this;
    }

    public PacketOpenDialog setCancelListener(DialogInterface.OnCancelListener listener) {
        // Stores the listener on the dialog itself; it fires on the auto-close timeout and on
        // other cancels.
        setOnCancelListener(listener);
        return this;
    }

    public PacketOpenDialog setPacket(RedPacketInfo packet) {
        this.packet = packet;
        openMsgText.setText(this.packet.message);
        GlideEngine.loadImage(avatar, this.packet.avatarUrl);
        nicknameText.setText(
                AppContext.getInstance().getString(
                        R.string.ksong_packet_nickname_format,
                        KSongHelper.abbreviateName(this.packet.nickname)
                )
        );
        return this;
    }

    @Override
    public void show() {
        super.show();
        // Posted on each show only when autoClose is set, so setAutoClose must be called before
        // show.
        if (autoClose) {
            AppContext.getInstance().postDelayed(autoCloseTask, 5000L);
        }
    }
}
