/*
 * Shows the result of opening a red packet. bindPacket fills the amount and sender line from the
 * packet and grab result, and the "more" button opens a PacketDescDialog for the same packet and
 * closes this one. bindPacket must run first, because onClick ignores clicks until a result is
 * stored.
 */
package app.tordazo.ksong.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import app.tordazo.R;
import app.tordazo.BaseDialog;

import app.tordazo.ksong.KSongHelper;
import app.tordazo.ksong.bean.PacketGrabResult;
import app.tordazo.ksong.bean.RedPacketInfo;

import tordazo.app.base.AppContext;

public class PacketOpenedDialog extends BaseDialog implements View.OnClickListener {
    private TextView amountText;
    private TextView nicknameText;

    private PacketGrabResult openResult;
    private RedPacketInfo packet;

    public PacketOpenedDialog(Context context) {
        super(context);
        setContentView(R.layout.ksong_packet_opened_dialog);
        amountText = findViewById(R.id.opened_packet_amount);
        nicknameText = findViewById(R.id.opened_packet_nickname);

        findViewById(R.id.opened_packet_more).setOnClickListener(this);
    }


    public PacketOpenedDialog bindPacket(RedPacketInfo info, PacketGrabResult openResult) {
        this.packet = info;
        this.openResult = openResult;
        // An amount of zero shows the empty-packet text instead of a number and icon.
        if (openResult.amount == 0) {
            amountText.setText(R.string.ksong_packet_empty);
        } else {
            // Type 0 picks the diamond icon and any other type the flower, placed right of the
            // number, e.g. type 0 with amount 50 shows "50" followed by a diamond.
            int res = openResult.type == 0 ? R.drawable.ksong_packet_diamond : R.drawable.ksong_packet_flower;
            Drawable drawable = AppContext.getContext().getDrawable(res);
            amountText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            amountText.setText(String.valueOf(openResult.amount));
        }

        // The sender's name is shortened by KSongHelper.abbreviateName before filling the format
        // string.
        String sendNickname = AppContext.getContext().getString(R.string.ksong_packet_nickname_format,
                KSongHelper.abbreviateName(packet.nickname));
        nicknameText.setText(sendNickname);
        return this;
    }


    @Override
    public void onClick(View v) {
        if (openResult == null) return;
        switch (v.getId()) {
            case R.id.opened_packet_more:
                PacketDescDialog dialog = new PacketDescDialog(v.getContext());
                dialog.setPacket(packet);
                dialog.show();
                dismiss();
                break;
        }
    }
}
