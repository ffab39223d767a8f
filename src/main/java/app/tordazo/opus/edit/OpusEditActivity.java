/*
 * Runs one screen for two jobs: publishing a local recording (SongRecord) and editing an already
 * published post (OpusItem). The starters serialize the opus to JSON under one of two extra keys,
 * and onCreate decodes whichever key is present; from then on, a null onlineOpus means local
 * publishing throughout the class. The init methods read that field to prefill the cover, text and
 * visibility. Publishing hands the collected form to OpusEditViewModel, whose single result closes
 * the screen on success, after an optional share to the one checked target.
 */
package app.tordazo.opus.edit;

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

import app.tordazo.BaseActivity;
import app.tordazo.R;
import app.tordazo.model.SongRecord;
import app.tordazo.opus.manager.OpusItem;
import app.tordazo.util.FileUtils;
import app.tordazo.util.ShareHelper;

import com.tordazo.ImageLoader;
import com.linchaolong.android.imagepicker.cropper.CropImage;
import com.linchaolong.android.imagepicker.cropper.CropImageView;

import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.io.File;

public class OpusEditActivity extends BaseActivity
        implements TextWatcher, View.OnClickListener {

    private final static String KEY_ONLINE_OPUS = "KEY_ONLINE_OPUS";
    private final static String KEY_LOCAL_OPUS = "KEY_LOCAL_OPUS";

    private ImageView thumbnailView;
    private TextView numberView;
    private EditText contentEdit;
    private RadioButton permitAllButton;
    private RadioButton permitFriendsButton;
    private RadioButton permitFocusedButton;

    private CheckBox shareFbBox;
    private CheckBox shareWechatBox;
    private CheckBox shareLineBox;

    private View publishButton;
    private View progressLayout;

    private OpusEditViewModel viewModel;
    private com.linchaolong.android.imagepicker.ImagePicker imagePicker;
    /**
     * 本地待发布的作品
     */
    private SongRecord localOpus;

    /**
     * 在线编辑的音视频文件
     */
    private OpusItem onlineOpus;

    /**
     * 内容最大长度
     */
    private int maxLength = Integer.MAX_VALUE;

    /**
     * Path of the cover cropped during this session; it is null until a crop completes, and only
     * then can a thumbnail file be sent.
     */
    private String thumbnailPath;

    private void initContent() {
        contentEdit = findViewById(R.id.opus_edit_text);
        // The counter's limit comes from the EditText's own LengthFilter. With no such filter,
        // maxLength stays Integer.MAX_VALUE; if there are several, the last one wins.
        InputFilter[] filters = contentEdit.getFilters();
        for (InputFilter filter : filters) {
            if (filter instanceof InputFilter.LengthFilter) {
                maxLength = ((InputFilter.LengthFilter) filter).getMax();
            }
        }
        // The listener is attached before the setText below, so prefilling the text already fires
        // afterTextChanged and refreshes the counter and the publish button state.
        contentEdit.addTextChangedListener(this);
        numberView = findViewById(R.id.opus_edit_number);
        String content;

        //在线编辑的作品需要默认显示
        if (onlineOpus == null || TextUtils.isEmpty(onlineOpus.content)) {
            content = getString(R.string.opus_content_default);
        } else {
            content = onlineOpus.content;
        }
        contentEdit.setText(content);
        contentEdit.setSelection(contentEdit.getText().length());
        updateNumber();
    }

    private void initPermission() {
        permitAllButton = findViewById(R.id.permit_all);
        permitFriendsButton = findViewById(R.id.permit_friends);
        permitFocusedButton = findViewById(R.id.permit_focused);
        if (onlineOpus == null) {
            permitAllButton.setChecked(true);
        } else {
            // privacy values 0, 1 and 2 map to the permitAll, permitFriends and permitFocused
            // buttons, the same codes onClick sends back. Any other value leaves no button
            // checked, and publishing then treats that as 0.
            switch (onlineOpus.privacy) {
                case 0:
                    permitAllButton.setChecked(true);
                    break;

                case 1:
                    permitFriendsButton.setChecked(true);
                    break;

                case 2:
                    permitFocusedButton.setChecked(true);
                    break;
            }
        }
    }

    private void initShareBoxes() {
        // Both the row and its checkbox get this listener; onClick uses it to keep at most one of
        // the three boxes checked.
        findViewById(R.id.share_fb).setOnClickListener(this);
        shareFbBox = findViewById(R.id.share_fb_checkbox);
        shareFbBox.setOnClickListener(this);

        findViewById(R.id.share_wechat).setOnClickListener(this);
        shareWechatBox = findViewById(R.id.share_wechat_checkbox);
        shareWechatBox.setOnClickListener(this);

        findViewById(R.id.share_line).setOnClickListener(this);
        shareLineBox = findViewById(R.id.share_line_checkbox);
        shareLineBox.setOnClickListener(this);
    }

    private void initThumbnail() {
        thumbnailView = findViewById(R.id.opus_edit_thumbnail);
        thumbnailView.setOnClickListener(this);
        if (onlineOpus == null) {
            // A local record uses its stored thumbnail path and an online post uses its song's
            // thumbnailUrl; showThumbnail falls back to the default icon when either is empty.
            showThumbnail(localOpus.thumbnail);
        } else {
            showThumbnail(onlineOpus.song.thumbnailUrl);
        }
    }

    /**
     * 本地编辑
     */
    public static void startLocalEdit(Context context, SongRecord opus) {
        // The opus travels as a JSON string extra and is decoded again in onCreate.
        Intent intent = new Intent(context, OpusEditActivity.class);
        intent.putExtra(KEY_LOCAL_OPUS, JSONUtil.toJson(opus));
        context.startActivity(intent);
    }

    /**
     * 在线编辑
     */
    public static void startOnlineEdit(Context context, OpusItem opus) {
        Intent intent = new Intent(context, OpusEditActivity.class);
        intent.putExtra(KEY_ONLINE_OPUS, JSONUtil.toJson(opus));
        context.startActivity(intent);
    }

    private void observeViewModel() {
        viewModel = new ViewModelProvider(this).get(OpusEditViewModel.class);
        // Any result hides the progress overlay. On failure the screen stays open, and the view
        // model has already shown the message as a toast.
        viewModel.getResult().observe(this, result -> {
            progressLayout.setVisibility(View.GONE);
            if (result.isSuccess()) {
                // The boxes are checked in the order fb, wechat, line, but onClick keeps at most
                // one checked, so at most one share starts before finish.
                if (shareFbBox.isChecked()) {   //分享作品
                    ShareHelper.shareSong(OpusEditActivity.this,
                            "Facebook", result.data);
                } else if (shareWechatBox.isChecked()) {
                    ShareHelper.shareSong(OpusEditActivity.this,
                            "Wechat", result.data);
                } else if (shareLineBox.isChecked()) {
                    ShareHelper.shareSong(OpusEditActivity.this,
                            "Line", result.data);
                }
                finish();
            }
        });
    }

    private void pickThumbnail() {
        // The cropper is limited to single touch and a 1:1 rectangle with guidelines, with a
        // requested size of 600 by 600 pixels.
        imagePicker.startChooser(this, new com.linchaolong.android.imagepicker.ImagePicker.Callback() {
            @Override
            public void cropConfig(CropImage.ActivityBuilder builder) {
                builder.setMultiTouchEnabled(false);
                builder.setGuidelines(CropImageView.Guidelines.ON);
                builder.setCropShape(CropImageView.CropShape.RECTANGLE);
                builder.setRequestedSize(600, 600);
                builder.setAspectRatio(1, 1);
            }

            @Override
            public void onCropImage(Uri uri) {
                // Keeps only the local path of the crop; it is turned into a File at publish time.
                thumbnailPath = uri.getPath();
                showThumbnail(thumbnailPath);
            }

            @Override
            public void onPickImage(Uri errorUri) {
            }
        });
    }

    private void setShareChecks(boolean fb, boolean wechat, boolean line) {
        shareFbBox.setChecked(fb);
        shareWechatBox.setChecked(wechat);
        shareLineBox.setChecked(line);
    }

    private void updateNumber() {
        // Shows the current length over the limit; for example, 12 characters with a 100-character
        // LengthFilter gives "12/100", and with no filter the limit shows as 2147483647.
        String number = contentEdit.getText().length() + "/" + maxLength;
        numberView.setText(number);
    }

    private void updatePublishEnabled() {
        // 至少输入一个字符
        publishButton.setEnabled(contentEdit.getText().length() > 0);
    }

    /**
     * A null or empty url shows the default music icon directly. Otherwise the same icon serves as
     * the loader's placeholder while the image loads.
     */
    private void showThumbnail(String url) {
        if (TextUtils.isEmpty(url)) {
            thumbnailView.setImageResource(R.drawable.default_music_icon);
        } else {
            ImageLoader.with(this)
                    .load(url)
                    .placeholder(R.drawable.default_music_icon)
                    .into(thumbnailView);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        updateNumber();
        updatePublishEnabled();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the picker so its chooser and crop steps can finish.
        imagePicker.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.opus_edit_cancel) {
            onBackPressed();
        } else if (id == R.id.opus_edit_publish) {
            // Visibility code matching initPermission: friends is 1, focused is 2, and anything
            // else, including no checked button, is 0.
            int permit;
            if (permitFriendsButton.isChecked()) {
                permit = 1;
            } else if (permitFocusedButton.isChecked()) {
                permit = 2;
            } else {
                permit = 0;
            }
            CharSequence content = contentEdit.getText();
            File thumbnail = null;
            // A cover is sent only when a crop path exists and FileUtils.isFileNonEmpty accepts
            // the file; otherwise thumbnail stays null.
            if (!TextUtils.isEmpty(thumbnailPath)) {
                File file = new File(thumbnailPath);
                if (FileUtils.isFileNonEmpty(file)) {
                    thumbnail = file;
                }
            }
            if (onlineOpus == null) {   //本地编辑,必须设置封面
                if (thumbnail == null) {
                    ToastUtil.showToast(R.string.opus_thumbnail_null);
                    return;
                }
                // The recording itself must pass the same file check before the progress overlay
                // is shown and publishOpus runs.
                File file = new File(localOpus.localPath);
                if (FileUtils.isFileNonEmpty(file)) {
                    progressLayout.setVisibility(View.VISIBLE);
                    viewModel.publishOpus(localOpus, content.toString(), file,
                            permit, thumbnail);
                } else {
                    ToastUtil.showToast(R.string.opus_file_not_exist);
                }
            } else {    //在线编辑
                progressLayout.setVisibility(View.VISIBLE);
                // An online edit is sent even without a new cover, using the post id taken from
                // the opus's song.
                viewModel.updateOpus(onlineOpus.song.postId, permit,
                        content.toString(), thumbnail);
            }
        } else if (id == R.id.share_fb) {
            // Tapping the row toggles its box: a checked box is simply cleared, and an unchecked
            // box becomes the only checked one.
            if (shareFbBox.isChecked()) {
                shareFbBox.setChecked(false);
            } else {
                setShareChecks(true, false, false);
            }
        } else if (id == R.id.share_fb_checkbox) {
            // By the time this runs, the checkbox has already toggled itself. Only a newly checked
            // box needs the others cleared, and an uncheck is left as it is.
            if (shareFbBox.isChecked()) {
                setShareChecks(true, false, false);
            }
        } else if (id == R.id.share_wechat) {
            if (shareWechatBox.isChecked()) {
                shareWechatBox.setChecked(false);
            } else {
                setShareChecks(false, true, false);
            }
        } else if (id == R.id.share_wechat_checkbox) {
            if (shareWechatBox.isChecked()) {
                setShareChecks(false, true, false);
            }
        } else if (id == R.id.share_line) {
            if (shareLineBox.isChecked()) {
                shareLineBox.setChecked(false);
            } else {
                setShareChecks(false, false, true);
            }
        } else if (id == R.id.share_line_checkbox) {
            if (shareLineBox.isChecked()) {
                setShareChecks(false, false, true);
            }
        } else if (id == R.id.opus_edit_thumbnail) {
            pickThumbnail();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opus_edit_activity);
        Bundle extra = getIntent().getExtras();
        // With no extras there is nothing to edit, so the screen closes before any view is set up.
        if (extra == null) {
            finish();
            return;
        }
        //在线编辑时传的是OpusItem,本地发布时传的是SongRecord
        if (extra.containsKey(KEY_ONLINE_OPUS)) {
            onlineOpus = JSONUtil.fromJson(getIntent().getStringExtra(KEY_ONLINE_OPUS), OpusItem.class);
        } else {
            localOpus = JSONUtil.fromJson(getIntent().getStringExtra(KEY_LOCAL_OPUS), SongRecord.class);
        }
        // The opus fields are set above because every init method below reads onlineOpus or
        // localOpus. publishButton is assigned before initContent because initContent's setText
        // triggers updatePublishEnabled.
        TextView title = findViewById(R.id.opus_edit_title);
        title.setText(onlineOpus == null ? R.string.opus_publish : R.string.opus_edit);
        findViewById(R.id.opus_edit_cancel).setOnClickListener(this);
        publishButton = findViewById(R.id.opus_edit_publish);
        publishButton.setOnClickListener(this);
        initThumbnail();
        initContent();
        initPermission();
        initShareBoxes();
        progressLayout = findViewById(R.id.circle_progressBar_layout);
        progressLayout.setVisibility(View.GONE);

        //图片选择器
        imagePicker = new com.linchaolong.android.imagepicker.ImagePicker();
        imagePicker.setCropImage(true);
        // Runs last, because its observer reads the share checkboxes and the progress layout
        // assigned above.
        observeViewModel();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards permission results to the picker, in the same way as onActivityResult.
        imagePicker.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
