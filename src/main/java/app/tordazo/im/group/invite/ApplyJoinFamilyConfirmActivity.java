/*
 * Shows a pending family join request to a reviewer and lets them approve it. start packs the
 * applicant and the channel into JSON extras, and onCreate parses them back before it fills in the
 * channel name, online count and thumbnail. Unless the current user is the applicant, the room
 * detail fetched from the server decides whether the approve button or a tip is shown. A click on
 * approve sends the channel id and applicant id to approveKtvMember and closes the screen on
 * success.
 */
package app.tordazo.im.group.invite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.ksong.bean.ChannelDetail;
import app.tordazo.ksong.bean.ChannelInfo;
import app.tordazo.ksong.bean.RoomMember;
import app.tordazo.model.BaseUserInfo;
import app.tordazo.user.UserManager;

import com.google.gson.reflect.TypeToken;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

import tordazo.app.base.AppContext;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyJoinFamilyConfirmActivity extends Activity implements View.OnClickListener {

    private TitleBarLayout titleBar;
    private ImageView iconView;
    private TextView nameView;
    private TextView countView;
    private Button confirmButton;
    private TextView tipsView;
    /**
     * Holds the applicant parsed in onCreate; onClick and the room callback read its userId, so
     * both depend on onCreate having passed its null check.
     */
    private BaseUserInfo inviteFrom;
    private ChannelInfo groupData;

    /**
     * Both objects travel as JSON strings under "invite_from" and "group_data", and onCreate reads
     * back exactly these keys, so a key changed on one side must change on the other.
     */
    public static void start(Activity activity, BaseUserInfo applyUserInfo, ChannelInfo groupInfo) {
        Intent intent = new Intent(activity, ApplyJoinFamilyConfirmActivity.class);
        intent.putExtra("invite_from", JSONUtil.toJson(applyUserInfo));
        intent.putExtra("group_data", JSONUtil.toJson(groupInfo));
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v){
        // This activity is registered as the click listener only for the approve button, and the
        // id check keeps other views out.
        if (v.getId() == R.id.info_confirm) {
            ApiClient.approveKtvMember(groupData.id, inviteFrom.userId, new BaseRequest.ResponseCallback() {
                @Override
                public void onSuccess(String data) {
                    ToastUtil.showToast(R.string.im_chat_message_apply_join_family_pass);
                    finish();
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    // The server message is formatted into the failure text, and the screen stays
                    // open so the reviewer can try again.
                    ToastUtil.showToast(getString(R.string.im_chat_message_apply_join_family_fail, errMsg));
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_apply_join_family_confirm_activity);
        titleBar = findViewById(R.id.title_bar);
        iconView = findViewById(R.id.info_icon);
        nameView = findViewById(R.id.info_name);
        countView = findViewById(R.id.info_count);
        confirmButton = findViewById(R.id.info_confirm);
        tipsView = findViewById(R.id.info_tips);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle(getString(R.string.im_chat_message_apply_join_family_comfirm_title), ITitleBarLayout.POSITION.MIDDLE);
        titleBar.getRightGroup().setVisibility(View.GONE);
        confirmButton.setOnClickListener(this);
        // The button stays hidden until the room lookup answers, so nothing can be approved before
        // membership is known; when the viewer is the applicant it never appears.
        confirmButton.setVisibility(View.GONE);
        confirmButton.setText(R.string.im_chat_message_apply_join_family_pass);
        tipsView.setVisibility(View.GONE);
        // If either parse yields null, the screen closes at once, before any channel or user field
        // is read.
        BaseUserInfo applyUserInfo = JSONUtil.fromJson(getIntent().getStringExtra("invite_from"), BaseUserInfo.class);
        ChannelInfo groupInfo = JSONUtil.fromJson(getIntent().getStringExtra("group_data"), ChannelInfo.class);
        if (applyUserInfo == null || groupInfo == null) {
            finish();
            return;
        }
        inviteFrom = applyUserInfo;
        groupData = groupInfo;
        nameView.setText(groupData.name);
        // onlineUsers becomes text by string concatenation, so 12 is passed as "12" to the count
        // format.
        countView.setText(getResources().getString(R.string.im_conversation_group_invite_count, groupData.onlineUsers + ""));
        GlideEngine.loadImage(iconView, groupData.thumbnailUrl);
        // The applicant viewing their own request needs no membership check
        if (UserManager.getInstance().getUid() == applyUserInfo.userId) {
            return;
        }
        // The room detail settles the final state: an applicant already listed among members gets
        // the approved tip with the owner's nickname, any other success shows the approve button,
        // and a failed request shows the dissolved tip.
        ApiClient.getKtvRoom(groupData.id, true, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                ChannelDetail detail = JSONUtil.fromJson(data, ChannelDetail.class);
                // The member scan runs only when the detail reports isMember with a non-empty
                // list; in every other case control falls through and the button is shown.
                if (detail.isMember && detail.members != null && detail.members.size() > 0) {
                    for(RoomMember member: detail.members){
                        // For example, if applicant 42 appears among the members, the button is
                        // hidden, the tip names the owner, and the return skips the fall-through
                        // that would show the button again.
                        if (member.userId == inviteFrom.userId) {
                            confirmButton.setVisibility(View.GONE);
                            tipsView.setVisibility(View.VISIBLE);
                            tipsView.setText(getString(R.string.im_chat_message_apply_join_family_approved, detail.owner.nickname));
                            return;
                        }
                    }
                }
                confirmButton.setVisibility(View.VISIBLE);
                tipsView.setVisibility(View.GONE);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                confirmButton.setVisibility(View.GONE);
                tipsView.setVisibility(View.VISIBLE);
                tipsView.setText(R.string.im_chat_message_apply_join_family_dissolved);
            }
        });
        // The response body is read as a JSON object whose "members" field holds a list of
        // RoomMember entries.
        ApiClient.getKtvMembers(groupData.id, 50, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    List<RoomMember> items = JSONUtil.fromJsonList(jsonObject.getString("members"), new TypeToken<List<RoomMember>>() {});
                    for(RoomMember item: items) {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed body is routed to this callback's own onError with code -100001
                    // and the localized JSON error text.
                    onError(-100001, AppContext.getContext().getString(R.string.public_json_error));
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {

            }
        });
    }
}
