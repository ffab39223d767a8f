/*
 * Bottom sheet showing a red packet's details and who opened it. setPacket fills the sender header
 * at once from RedPacketInfo, then requests the open records by packetId. The response carries a
 * myRecord object for the current user and a record list for everyone, which fill the own row and
 * the adapter before the progress bar is hidden. A parse failure is routed into the same onError
 * path as a server error.
 */
package app.tordazo.ksong.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.BaseBottomSheetDialog;
import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.ksong.adapter.PacketDescAdapter;
import app.tordazo.ksong.bean.PacketRecipient;
import app.tordazo.ksong.bean.RedPacketInfo;
import app.tordazo.user.UserManager;

import com.google.gson.reflect.TypeToken;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

import tordazo.app.base.AppContext;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PacketDescDialog extends BaseBottomSheetDialog {
    private ImageView senderAvatar;
    private TextView senderNickname;
    private TextView packetDescText;

    private ImageView myAvatar;
    private TextView myAmountText;
    private View myMostView;
    private RecyclerView recycler;
    private PacketDescAdapter adapter;
    private View progressBar;

    public PacketDescDialog(Context context) {
        super(context);
        setContentView(R.layout.ksong_packet_desc_dialog);

        senderAvatar = findViewById(R.id.packet_desc_sender_avatar);
        senderNickname = findViewById(R.id.packet_desc_sender_nickname);
        packetDescText = findViewById(R.id.packet_desc);
        myAvatar = findViewById(R.id.packet_desc_mine_avatar);
        myAmountText = findViewById(R.id.packet_desc_mine_amount);
        myMostView = findViewById(R.id.packet_desc_mine_most);
        recycler = findViewById(R.id.packet_desc_recycler);
        adapter = new PacketDescAdapter();
        recycler.setAdapter(adapter);
        progressBar = findViewById(R.id.packet_desc_progress_bar);
    }

    public PacketDescDialog setPacket(RedPacketInfo packet) {
        bindPacket(packet);
        // The header is bound before the request, so it shows while the records load.
        loadRecords(packet.packetId);
        return this;
    }

    private void loadRecords(String packetId) {
        ApiClient.getPacketOpenRecord(packetId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String res) {
                final long uid = UserManager.getInstance().getUid();
                // The sheet closes without parsing, and the progress bar is not hidden since the
                // sheet goes away.
                if (0L == uid) {
                    // not logged in
                    dismiss();
                    return;
                }
                try {
                    JSONObject object = new JSONObject(res);
                    // getString throws JSONException when either key is missing, which lands in
                    // the catch below.
                    String myRecordJson = object.getString("myRecord");
                    String recordJson = object.getString("record");

                    PacketRecipient packetRecipient = JSONUtil.fromJson(myRecordJson, PacketRecipient.class);
                    bindMyRecord(packetRecipient);
                    List<PacketRecipient> packetRecipients = JSONUtil.fromJsonList(recordJson, new TypeToken<List<PacketRecipient>>(){});
                    adapter.setItems(packetRecipients);
                    // Hidden only after both parts bind, so any parse failure reaches onError
                    // instead.
                    hideProgress();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reuses onError with -100001 as the code, so a bad payload shows the JSON
                    // error toast and stops the progress bar.
                    onError(-100001, AppContext.getInstance().getString(R.string.public_json_error));
                }
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.showToast(msg);
                hideProgress();
            }
        });
    }

    private void hideProgress() {
        // Checked first so repeated calls leave an already hidden bar untouched.
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void bindMyRecord(PacketRecipient packetRecipient) {
        GlideEngine.loadImage(myAvatar, packetRecipient.avatarUrl);
        // An amount of 0 shows the slow-hand text instead of a number.
        if (0 == packetRecipient.amount) {
            myAmountText.setText(R.string.ksong_packet_slow_hand);
        } else {
            // type 0 selects the diamond format and any other type the flowers format; e.g. type 0
            // with amount 5 fills 5 into the diamond string.
            int descId = 0 == packetRecipient.type ?
                    R.string.ksong_packet_diamond_format : R.string.ksong_packet_flowers_format;
            myAmountText.setText(AppContext.getInstance().getString(descId, packetRecipient.amount));
        }
    }

    private void bindPacket(RedPacketInfo packet) {
        GlideEngine.loadImage(senderAvatar, packet.avatarUrl);
        senderNickname.setText(AppContext.getInstance().getString(R.string.ksong_packet_nickname_format, packet.nickname));
        // The description fills the packet count, point and the diamond word into one format
        // string.
        packetDescText.setText(
                AppContext.getInstance().getString(
                        R.string.ksong_packet_desc_format,
                        packet.num,
                        packet.point,
                        AppContext.getInstance().getString(R.string.ksong_packet_diamond)
                )
        );
    }
}
