/*
 * Edits a published music video: its description text, who may see it, and an optional share
 * target. The feed item arrives as JSON in the intent and fills in the thumbnail, text and privacy
 * choice. Publishing sends the item id, chosen privacy and text through MvInfoViewModel. The
 * result observer hides the spinner; on success it shares to the checked platform, if one is
 * checked, and closes the screen. A text watcher keeps the character counter and the publish
 * button's enabled state in step with the text.
 */
package app.tordazo.mv;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.tordazo.R;
import app.tordazo.BaseActivity;
import app.tordazo.main.FeedItem;
import app.tordazo.util.ShareHelper;

import com.tordazo.ImageLoader;

import tordazo.app.base.util.JSONUtil;

public class MVOnlineEditActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    /**
     * The feed item travels as JSON in the intent data and is rebuilt in onCreate.
     */
    public static void start(Context context, FeedItem info) {
        Intent intent = new Intent(context, MVOnlineEditActivity.class);
        intent.setData(Uri.parse(JSONUtil.toJson(info)));
        context.startActivity(intent);
    }

    private FeedItem opusInfo;
    private MvInfoViewModel viewModel;
    /**
     * Stays Integer.MAX_VALUE unless the edit field carries a LengthFilter, and the counter shows
     * this value as its limit.
     */
    private int maxLength = Integer.MAX_VALUE;
    private TextView numberText;
    private EditText opusEdit;
    private View progressLayout;
    private ImageView thumbnail;
    private RadioButton permitAll;
    private RadioButton permitFriends;
    private RadioButton permitFocused;
    private CheckBox shareFbCheck;
    private CheckBox shareWechatCheck;
    private CheckBox shareLineCheck;
    private View publishButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opus_edit_activity);
        //读取参数
        opusInfo = JSONUtil.fromJson(getIntent().getDataString(), FeedItem.class);
        //初始化控件
        TextView title = findViewById(R.id.opus_edit_title);
        title.setText(R.string.opus_edit);
        findViewById(R.id.opus_edit_cancel).setOnClickListener(this);
        publishButton = findViewById(R.id.opus_edit_publish);
        publishButton.setOnClickListener(this);
        initThumbnail();
        initEditText();
        initPermission();
        initShareOptions();
        progressLayout = findViewById(R.id.circle_progressBar_layout);
        progressLayout.setVisibility(View.GONE);
        // The view model that publish clicks use is created here, so this call is part of setup
        // and must stay in onCreate.
        observeResult();
    }

    private void initThumbnail() {
        thumbnail = findViewById(R.id.opus_edit_thumbnail);
        loadThumbnail(opusInfo.mv.thumbnailUrl);
    }

    private void initEditText() {
        opusEdit = findViewById(R.id.opus_edit_text);
        InputFilter[] filters = opusEdit.getFilters();
        // The limit comes from the filters already on the field; when there are several
        // LengthFilters, the last one wins.
        for (InputFilter filter : filters) {
            if (filter instanceof InputFilter.LengthFilter) {
                InputFilter.LengthFilter lengthFilter = ((InputFilter.LengthFilter) filter);
                this.maxLength = lengthFilter.getMax();
            }
        }
        // The watcher is attached before setText, so loading the first text already runs
        // afterTextChanged and enables publishing when that text is non-empty.
        opusEdit.addTextChangedListener(this);
        numberText = findViewById(R.id.opus_edit_number);
        String content;
        if (!TextUtils.isEmpty(opusInfo.content)) {
            content = opusInfo.content;
        } else {
            // An item with no description starts with a default text, not an empty field.
            content = getString(R.string.opus_content_default);
        }
        opusEdit.setText(content);
        // Places the cursor after the prefilled text.
        opusEdit.setSelection(opusEdit.getText().length());
        updateCount();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        updateCount();
        updateSubmitEnabled();
    }

    private void initPermission() {
        permitAll = findViewById(R.id.permit_all);
        permitFriends = findViewById(R.id.permit_friends);
        permitFocused = findViewById(R.id.permit_focused);
        // privacy 0, 1 and 2 check permitAll, permitFriends and permitFocused. Any other value
        // leaves none checked, which publishing then sends as 0.
        switch (opusInfo.privacy) {
            case 0: permitAll.setChecked(true); break;
            case 1: permitFriends.setChecked(true); break;
            case 2: permitFocused.setChecked(true); break;
        }
    }

    private void initShareOptions() {
        findViewById(R.id.share_fb).setOnClickListener(this);
        shareFbCheck = findViewById(R.id.share_fb_checkbox);
        shareFbCheck.setOnClickListener(this);
        findViewById(R.id.share_wechat).setOnClickListener(this);
        shareWechatCheck = findViewById(R.id.share_wechat_checkbox);
        shareWechatCheck.setOnClickListener(this);
        findViewById(R.id.share_line).setOnClickListener(this);
        shareLineCheck = findViewById(R.id.share_line_checkbox);
        shareLineCheck.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.opus_edit_cancel) {
            onBackPressed();
        } else if (id == R.id.share_fb) {
            if (shareFbCheck.isChecked()) {
                shareFbCheck.setChecked(false);
            } else {
                setShareChecks(true, false, false);
            }
        } else if (id == R.id.share_fb_checkbox) {
            if (shareFbCheck.isChecked()) {
                setShareChecks(true, false, false);
            }
        } else if (id == R.id.share_wechat) {
            if (shareWechatCheck.isChecked()) {
                shareWechatCheck.setChecked(false);
            } else {
                setShareChecks(false, true, false);
            }
        } else if (id == R.id.share_wechat_checkbox) {
            if (shareWechatCheck.isChecked()) {
                setShareChecks(false, true, false);
            }
        } else if (id == R.id.share_line) {
            if (shareLineCheck.isChecked()) {
                shareLineCheck.setChecked(false);
            } else {
                setShareChecks(false, false, true);
            }
        } else if (id == R.id.share_line_checkbox) {
            if (shareLineCheck.isChecked()) {
                setShareChecks(false, false, true);
            }
        } else if (id == R.id.opus_edit_publish) {
            int privacy;
            // permitFriends gives 1, permitFocused gives 2, and anything else, including no
            // checked button, gives 0.
            if (permitFriends.isChecked()) {
                privacy = 1;
            } else if (permitFocused.isChecked()) {
                privacy = 2;
            } else {
                privacy = 0;
            }
            String info = opusEdit.getText().toString();
            progressLayout.setVisibility(View.VISIBLE);
            // The spinner stays until the result observer runs.
            viewModel.requestInfo(opusInfo.id, privacy, info);
        }
    }

    private void setShareChecks(boolean fb, boolean wechat, boolean line) {
        shareFbCheck.setChecked(fb);
        shareWechatCheck.setChecked(wechat);
        shareLineCheck.setChecked(line);
    }

    private void updateCount() {
        // For example, 12 characters under a limit of 100 reads "12/100".
        numberText.setText(opusEdit.getText().length() + "/" + maxLength);
    }

    private void updateSubmitEnabled() {
        // Publishing needs at least one character of text.
        publishButton.setEnabled(opusEdit.getText().length() > 0);
    }

    private void loadThumbnail(String url) {
        // An empty or null URL shows the default icon; otherwise that icon is the placeholder
        // while the image loads.
        if (TextUtils.isEmpty(url)) {
            thumbnail.setImageResource(R.drawable.default_music_icon);
        } else {
            ImageLoader.with(this)
                    .load(url)
                    .placeholder(R.drawable.default_music_icon)
                    .into(thumbnail);
        }
    }

    private void observeResult() {
        viewModel = new ViewModelProvider(this).get(MvInfoViewModel.class);
        viewModel.getResult().observe(this, result -> {
            progressLayout.setVisibility(View.GONE);
            // On failure, only the spinner is hidden and the screen stays open. On success, at
            // most one platform is checked, so the else-if chain just finds it, and the screen
            // closes whether or not anything was shared.
            if (result.isSuccess()) {
                if (shareFbCheck.isChecked()) {
                    ShareHelper.shareMusicVideo(this, "Facebook", (FeedItem) result.data);
                } else if (shareWechatCheck.isChecked()) {
                    ShareHelper.shareMusicVideo(this, "Wechat", (FeedItem) result.data);
                } else if (shareLineCheck.isChecked()) {
                    ShareHelper.shareMusicVideo(this, "Line", (FeedItem) result.data);
                }
                finish();
            }
        });
    }
}
