/*
 * Lets the user send either a friend request or a group join application from one screen. The mode
 * is fixed in onCreate by the boolean "isGroup" intent extra. add takes a View, as a click handler
 * does, and routes to addFriend or addGroup. Both read the same id field, and the group path also
 * sends the text from the wording field. The screen closes only when a request succeeds.
 */
package app.tordazo.im;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.tordazo.BaseActivity;
import app.tordazo.R;

import app.tordazo.im.repository.BaseRepository;
import app.tordazo.im.repository.IMRepository;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;

import tordazo.app.base.util.KeyboardUtil;

public class AddMoreActivity extends BaseActivity {
    private EditText wordingInput;
    private TitleBarLayout titleBar;
    private EditText userIdInput;
    /**
     * Set once in onCreate; it stays false when there is no intent, which selects the friend path.
     */
    private boolean isGroup;

    public void add(View view) {
        if (isGroup) {
            addGroup(view);
        } else {
            addFriend(view);
        }
    }

    /**
     * The id text must be an integer string because it goes through Integer.parseInt. Empty input
     * returns without feedback. Only success closes the screen; an error leaves it open as it was.
     */
    public void addFriend(View view) {
        String userId = userIdInput.getText().toString();
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        IMRepository.getInstance().addFriend2(Integer.parseInt(userId), new BaseRepository.Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean response) {
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * Reads the same input field as addFriend but keeps it as a string group id, and sends the
     * wording text as the application message.
     */
    public void addGroup(View view) {
        String groupId = userIdInput.getText().toString();
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        String wording = wordingInput.getText().toString();
        TIMGroupManager.getInstance().applyJoinGroup(groupId, wording, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess() {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Hides the keyboard tied to the id field once the screen closes. This also covers the
        // title bar's back action, which calls finish.
        KeyboardUtil.hideKeyboard(userIdInput);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            isGroup = getIntent().getExtras().getBoolean("isGroup");
        }
        setContentView(R.layout.im_friends_add_activity);
        titleBar = findViewById(R.id.add_friend_titlebar);

        // The title depends on the mode, so isGroup must be read from the intent before this line
        // runs.
        titleBar.setTitle(isGroup ? getResources().getString(R.string.im_add_group) : getResources().getString(R.string.im_add_friend), ITitleBarLayout.POSITION.LEFT);
        titleBar.setOnLeftClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                finish();
            }
        });
        // The right-hand title bar area is hidden, so a request can only be sent through add.
        titleBar.getRightGroup().setVisibility(android.view.View.GONE);
        userIdInput = findViewById(R.id.user_id);
        wordingInput = findViewById(R.id.add_wording);

    }
}
