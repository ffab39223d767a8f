/*
 * Lets the user edit and publish a recorded MV draft that arrives as JSON in the intent data.
 * Publishing runs as a chain. The publish button shows a progress dialog and asks the view model
 * for a signature. The signature observer hands a PublishRequest to PublishPresenter, which
 * reports upload progress and then calls onPublishResult. That method submits the record through
 * the view model, whose result observer deletes any local save, returns RESULT_OK and finishes.
 * The draft object is shared state: the cover picker rewrites its coverPath, and a successful
 * upload may rewrite its chorusUrl.
 */
package app.tordazo.mv;

import android.app.Activity;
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
import app.tordazo.common.dialog.ProgressDialog;
import app.tordazo.mv.publish.PublishCallback;
import app.tordazo.mv.publish.PublishPresenter;
import app.tordazo.mv.publish.PublishRequest;
import app.tordazo.mv.publish.PublishResult;

import com.tordazo.ImageLoader;
import com.linchaolong.android.imagepicker.cropper.CropImage;
import com.linchaolong.android.imagepicker.cropper.CropImageView;

import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.io.File;

/**
 * Edit MV information and publish it
 */

public class MVPublishActivity extends BaseActivity implements TextWatcher,
        View.OnClickListener, PublishCallback {
    private EditText titleEdit;
    private EditText contentEdit;
    private RadioButton permitAllRadio;
    private RadioButton permitFriendsRadio;
    private RadioButton permitFocusedRadio;
    private CheckBox fbCheckBox;
    private CheckBox wechatCheckBox;
    private CheckBox lineCheckBox;
    private ImageView thumbnail;
    private View publishButton;
    private TextView countText;
    private View progressLayout;
    private ProgressDialog progressDialog;
    private com.linchaolong.android.imagepicker.ImagePicker imagePicker;
    private PublishPresenter publishPresenter;
    /**
     * This is parsed once in onCreate, and every later step reads and changes this same object.
     */
    private MvRecordParams draft;
    private MvRecordViewModel viewModel;
    /**
     * This stays at Integer.MAX_VALUE when the content field has no LengthFilter, so the counter
     * then reads, for example, "12/2147483647".
     */
    private int maxLength = Integer.MAX_VALUE;

    public static void start(Activity activity, MvRecordParams mvRecordParams, int code) {
        Intent intent = new Intent(activity, MVPublishActivity.class);
        // The params travel as a JSON string in the intent's data URI, and onCreate reads them
        // back with getDataString.
        intent.setData(Uri.parse(JSONUtil.toJson(mvRecordParams)));
        activity.startActivityForResult(intent, code);
    }

    private void initThumbnail() {
        thumbnail = findViewById(R.id.opus_edit_thumbnail);
        thumbnail.setOnClickListener(this);
        showThumbnail(draft.coverPath);
    }

    private void initTitleAndContent() {
        titleEdit = findViewById(R.id.opus_edit_title_edit);
        titleEdit.setText(draft.name);
        titleEdit.addTextChangedListener(this);
        contentEdit = findViewById(R.id.opus_edit_text);

        // If several LengthFilters are present, the last one's max wins.
        for (InputFilter inputFilter : contentEdit.getFilters()) {
            if (inputFilter instanceof InputFilter.LengthFilter) {
                maxLength = ((InputFilter.LengthFilter) inputFilter).getMax();
            }
        }
        // The listener is attached before setText so that the default text fires afterTextChanged.
        // That callback needs countText, titleEdit and publishButton to be assigned already, which
        // is why onCreate finds publishButton before calling this method.
        contentEdit.addTextChangedListener(this);
        countText = findViewById(R.id.opus_edit_number);
        String contentText = getString(R.string.opus_content_default);
        contentEdit.setText(contentText);
        contentEdit.setSelection(contentText.length());
        updateCountText();
    }

    private void initPermissionRadios() {
        permitAllRadio = findViewById(R.id.permit_all);
        permitFriendsRadio = findViewById(R.id.permit_friends);
        permitFocusedRadio = findViewById(R.id.permit_focused);
        // In onPublishResult, the all, friends and focused radios map to permit 0, 1 and 2. All is
        // the default.
        permitAllRadio.setChecked(true);
    }

    private void initShareChecks() {
        // Each share option has a clickable row and its own checkbox, and onClick keeps at most
        // one of the three checked.
        findViewById(R.id.share_fb).setOnClickListener(this);
        fbCheckBox = findViewById(R.id.share_fb_checkbox);
        fbCheckBox.setOnClickListener(this);
        findViewById(R.id.share_wechat).setOnClickListener(this);
        wechatCheckBox = findViewById(R.id.share_wechat_checkbox);
        wechatCheckBox.setOnClickListener(this);
        findViewById(R.id.share_line).setOnClickListener(this);
        lineCheckBox = findViewById(R.id.share_line_checkbox);
        lineCheckBox.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opus_edit_activity);
        // This must run before the init methods below, because they read draft fields.
        draft = JSONUtil.fromJson(getIntent().getDataString(), MvRecordParams.class);

        TextView title = findViewById(R.id.opus_edit_title);
        title.setText(R.string.opus_edit);
        findViewById(R.id.opus_edit_title_menu).setVisibility(View.VISIBLE);
        findViewById(R.id.opus_edit_title_edit).setVisibility(View.VISIBLE);
        findViewById(R.id.opus_edit_cancel).setOnClickListener(this);
        publishButton = findViewById(R.id.opus_edit_publish);
        publishButton.setOnClickListener(this);
        initThumbnail();
        initTitleAndContent();
        initPermissionRadios();
        initShareChecks();
        progressLayout = findViewById(R.id.circle_progressBar_layout);
        progressLayout.setVisibility(View.GONE);
        imagePicker = new com.linchaolong.android.imagepicker.ImagePicker();

        imagePicker.setCropImage(true);
        publishPresenter = new PublishPresenter(getApplicationContext());
        publishPresenter.setCallback(this);

        bindViewModel();
    }

    private void bindViewModel() {
        MvRecordViewModel vm = new ViewModelProvider(this).get(MvRecordViewModel.class);
        viewModel = vm;
        // On a signature failure, only the dialog closes. On success, the signature string from
        // result.data goes into the request along with the draft's local video and cover paths.
        vm.getSignature().observe(this, result -> {
            if (!result.isSuccess()) {
                dismissProgress();
                return;
            }
            PublishRequest request = new PublishRequest();
            request.ready = true;
            request.signature = (String) result.data;
            request.videoPath = draft.videoPath;
            request.coverPath = draft.coverPath;
            publishPresenter.publish(request);
        });

        // The dialog closes on both outcomes. Only success deletes the draft's local save (when
        // saveLocalPath is set) and reports RESULT_OK to the caller of start.
        vm.getSubmitResult().observe(this, result -> {
            dismissProgress();
            if (!result.isSuccess()) {
                return;
            }
            if (!TextUtils.isEmpty(draft.saveLocalPath)) {
                MvHelper.deleteLocal(draft);
            }
            setResult(RESULT_OK);
            finish();
        });
    }

    private void dismissProgress() {
        // Nulling the field also turns any later updateUploadProgress call into a no-op.
        if (progressDialog == null) {
            return;
        }
        progressDialog.dismiss();
        progressDialog = null;
    }

    /**
     * Only type 1 (a chorus) takes the uploaded video's URL as chorusUrl, the video that the
     * chorus layouts play. Other types keep the chorusUrl they arrived with, and that value is
     * passed to submitRecord.
     */
    private void saveCoverPath(String videoUrl) {
        if (draft.type == 1) {
            draft.chorusUrl = videoUrl;
        }
    }

    private void pickImage() {
        imagePicker.startChooser(this, new com.linchaolong.android.imagepicker.ImagePicker.Callback() {
            @Override
            public void cropConfig(CropImage.ActivityBuilder options) {
                // The crop is fixed to a 1:1 rectangle requested at 600×600, with multi-touch off
                // and guidelines shown.
                options.setMultiTouchEnabled(false);
                options.setGuidelines(CropImageView.Guidelines.ON);
                options.setCropShape(CropImageView.CropShape.RECTANGLE);
                options.setRequestedSize(600, 600);
                options.setAspectRatio(1, 1);
            }

            @Override
            public void onCropImage(Uri imageUri) {
                // The cropped image's path becomes the draft cover, which the signature observer
                // later puts into the upload request.
                draft.coverPath = imageUri.getPath();
                showThumbnail(draft.coverPath);
            }

            @Override
            public void onPickImage(Uri imageUri) {

            }
        });
    }

    private void publish() {
        // The dialog goes up before the asynchronous chain starts. The chain's failure branches
        // and the final submit result each call dismissProgress.
        showProgressDialog();
        viewModel.fetchSignature();
    }

    private void showProgressDialog() {
        // Any dialog still open is replaced, so two are never shown at once.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.show();
    }

    private void setShareChecks(boolean fb, boolean wechat, boolean line) {
        fbCheckBox.setChecked(fb);
        wechatCheckBox.setChecked(wechat);
        lineCheckBox.setChecked(line);
    }

    private void updateCountText() {
        int count = contentEdit.getText().length();
        // For example, 12 characters with a 140 limit shows "12/140".
        countText.setText(count + "/" + maxLength);
    }

    private void updateUploadProgress(int progress) {
        if (progressDialog == null) {
            return;
        }
        progressDialog.setProgress(progress);
    }

    private void updatePublishEnabled() {
        // Whitespace-only text still enables the button, since the values are trimmed only when
        // submitted.
        boolean enabled = titleEdit.getText().length() > 0 && contentEdit.getText().length() > 0;
        publishButton.setEnabled(enabled);
    }

    private void showThumbnail(String uri) {
        // A null or empty path shows the default icon. Otherwise the same icon serves as the
        // loading placeholder.
        if (TextUtils.isEmpty(uri)) {
            thumbnail.setImageResource(R.drawable.default_music_icon);
        } else {
            ImageLoader.with(this)
                    .load(uri)
                    .placeholder(R.drawable.default_music_icon)
                    .into(thumbnail);
        }
    }

    @Override
    public void onBackPressed() {
        // The cancel button also routes here, so both paths report RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        updateCountText();
        updatePublishEnabled();
    }

    @Override
    public void onPublishResult(PublishResult result) {
        // Any non-zero code counts as a failure: its message is toasted and the record is not
        // submitted.
        if (result.code != 0) {
            ToastUtil.showToast(result.message);
            dismissProgress();
            return;
        }

        int permit = 0;
        if (permitFriendsRadio.isChecked()) {
            permit = 1;
        } else if (permitFocusedRadio.isChecked()) {
            permit = 2;
        }

        // This must run before submitRecord, which reads draft.chorusUrl.
        saveCoverPath(result.videoUrl);

        // Title and content are trimmed here. The size is the local video's file length, which
        // File.length reports as 0 if the file is missing.
        viewModel.submitRecord(
                titleEdit.getText().toString().trim(),
                contentEdit.getText().toString().trim(),
                draft.duration, result.coverUrl, result.videoUrl, draft.type, draft.lyricUrl,
                draft.lyricInfo, draft.direction, new File(draft.videoPath).length(), draft.chorusUrl, permit
        );
    }

    @Override
    public void onUploadProgress(long current, long max) {
        // This guards the division below against a zero total.
        if (max == 0) {
            return;
        }
        // For example, 512 of 1024 gives 50. A complete upload is shown as 99, so 100 never
        // appears while the record is still being submitted.
        int progress = (int) (current * 100 / max);
        if (progress == 100) {
            progress = 99;
        }
        updateUploadProgress(progress);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded so the picker receives its chooser and crop results.
        imagePicker.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is forwarded so the picker can carry on once its permission request is
        // answered.
        imagePicker.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.opus_edit_cancel:
                onBackPressed();
                break;
            case R.id.opus_edit_thumbnail:
                pickImage();
                break;
            case R.id.share_fb:
                // Tapping a share row toggles its option, and checking it clears the other two.
                if (fbCheckBox.isChecked()) {
                    fbCheckBox.setChecked(false);
                } else {
                    setShareChecks(true, false, false);
                }
                break;
            case R.id.share_fb_checkbox:
                // The checkbox has already toggled itself before this runs. If it is now checked,
                // the other two are cleared; if it is unchecked, nothing else changes.
                if (fbCheckBox.isChecked()) {
                    setShareChecks(true, false, false);
                }
                break;
            case R.id.share_wechat:
                if (wechatCheckBox.isChecked()) {
                    wechatCheckBox.setChecked(false);
                } else {
                    setShareChecks(false, true, false);
                }
                break;
            case R.id.share_wechat_checkbox:
                if (wechatCheckBox.isChecked()) {
                    setShareChecks(false, true, false);
                }
                break;
            case R.id.share_line:
                if (lineCheckBox.isChecked()) {
                    lineCheckBox.setChecked(false);
                } else {
                    setShareChecks(false, false, true);
                }
                break;
            case R.id.share_line_checkbox:
                if (lineCheckBox.isChecked()) {
                    setShareChecks(false, false, true);
                }
                break;
            case R.id.opus_edit_publish:
                publish();
                break;
        }
    }
}
