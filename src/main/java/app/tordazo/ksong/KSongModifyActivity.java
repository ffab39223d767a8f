package app.tordazo.ksong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.tordazo.BaseActivity;
import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.ksong.bean.ChannelInfo;
import app.tordazo.ksong.display.KSongManager;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.KeyboardUtil;
import tordazo.app.base.util.ToastUtil;

/**
 * Base of the screens that edit one setting of a room. It shows the value cached in
 * display.KSongManager, sends the edited value as one field of the room, and on success puts the
 * room the server returns into that cache, where KSongSettingActivity reads it back in
 * onActivityResult.
 */
public abstract class KSongModifyActivity extends BaseActivity implements View.OnClickListener {
    protected long roomId;
    private EditText inputView;
    protected View progressLayout;

    /**
     * The extra key is "KEY_ROOM_ID", as read in onCreate.
     */
    static void start(Activity activity, Class<? extends KSongModifyActivity> screen, long roomId, int requestCode) {
        Intent intent = new Intent(activity, screen);
        intent.putExtra("KEY_ROOM_ID", roomId);
        activity.startActivityForResult(intent, requestCode);
    }

    protected abstract int getTitleRes();

    /**
     * The room field sent to the server, as ChannelInfo names it in JSON.
     */
    protected abstract String getField();

    protected abstract String getCurrentValue();

    protected int getInputType() {
        return InputType.TYPE_CLASS_TEXT;
    }

    protected void save(String value, BaseRequest.ResponseCallback callback) {
        ApiClient.updateKtvField(roomId, getField(), value, callback);
    }

    /**
     * Runs after the server accepted the value; response is the server's reply.
     */
    protected void onSaved(String value, String response) {
        ChannelInfo channelInfo = JSONUtil.fromJson(response, ChannelInfo.class);
        if (channelInfo != null) {
            KSongManager.getInstance().setDetailInfo(channelInfo);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ksong_modify_activity);
        roomId = getIntent().getLongExtra("KEY_ROOM_ID", 0);
        findViewById(R.id.ksong_modify_back).setOnClickListener(this);
        findViewById(R.id.ksong_modify_save).setOnClickListener(this);
        ((TextView) findViewById(R.id.ksong_modify_title)).setText(getTitleRes());
        inputView = findViewById(R.id.ksong_modify_edit);
        inputView.setInputType(getInputType());
        inputView.setText(getCurrentValue());
        progressLayout = findViewById(R.id.circle_progressBar_layout);
    }

    @Override
    public void onClick(View v) {
        KeyboardUtil.hideKeyboard(inputView);
        if (v.getId() == R.id.ksong_modify_back) {
            onBackPressed();
            return;
        }
        final String value = inputView.getText().toString().trim();
        progressLayout.setVisibility(View.VISIBLE);
        save(value, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                progressLayout.setVisibility(View.GONE);
                onSaved(value, response);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(int code, String message) {
                progressLayout.setVisibility(View.GONE);
                ToastUtil.showToast(message);
            }
        });
    }
}
