/*
 * Composes a post: a text field with a live "typed/max" counter, a picture grid driven by
 * PicAdapter, and three radio buttons that choose a visibility code. Publish is enabled only while
 * the text is non-empty. Pressing it shows a progress overlay and hands the code, the text and the
 * picture files to PublishViewModel. The activity observes the view model's result LiveData, hides
 * the overlay on any result and closes only on success. Picture picking goes through an
 * ImagePicker, which depends on this activity forwarding its activity-result and permission
 * callbacks.
 */
package app.tordazo.friendcircle.publish;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.BaseActivity;
import app.tordazo.R;
import app.tordazo.Result;
import app.tordazo.util.BitmapUtils;

import com.linchaolong.android.imagepicker.ImagePicker;

import java.io.File;

public class FriendCirclePublishActivity extends BaseActivity implements TextWatcher, View.OnClickListener, PicAdapter.AddPicListener {

    private EditText editText;
    private TextView numberText;
    private View publishButton;

    /**
     * This stays at Integer.MAX_VALUE unless the text field carries a LengthFilter, so without one
     * the counter reads "12/2147483647".
     */
    private int maxLength = Integer.MAX_VALUE;

    private RecyclerView picRecycler;
    private PicAdapter picAdapter;


    private RadioButton permitAll;
    private RadioButton permitFriends;
    private RadioButton permitFocused;


    private View progressLayout;


    private void initInput() {
        editText = (EditText) this.findViewById(R.id.edit_text);

        // If several LengthFilters are present, the last one in the array sets maxLength.
        for (InputFilter inputFilter : editText.getFilters()) {
            if (inputFilter instanceof InputFilter.LengthFilter) {
                maxLength = ((InputFilter.LengthFilter) inputFilter).getMax();
            }
        }

        editText.addTextChangedListener(this);

        numberText = (TextView) this.findViewById(R.id.edit_number);

        // Runs once here so the counter shows "0/max" before any typing; later updates come from
        // afterTextChanged.
        updateNumber();
    }

    private PublishViewModel viewModel;

    private void observeResult() {
        viewModel = ViewModelProviders.of(this).get(PublishViewModel.class);
        // Observation is tied to this activity's lifecycle, and ViewModelProviders returns the
        // same view model after a configuration change, so a result that lands during recreation
        // is still delivered.
        viewModel.getResult().observe(this, new Observer<Result<Void>>() {
            @Override
            public void onChanged(Result<Void> result) {
                // The overlay is hidden on failure too, so the user can edit and retry; the view
                // model has already shown the error as a toast.
                progressLayout.setVisibility(View.GONE);
                if (result.isSuccess()) {
                    finish();
                }
            }
        });
    }

    private void updateNumber() {
        String text = editText.getText().length() + "/" + maxLength;
        numberText.setText(text);
    }

    private void updatePublishButton() {
        // Whitespace-only text counts as content; only length zero disables publishing.
        publishButton.setEnabled(editText.getText().length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        updateNumber();
        updatePublishButton();
    }

    private ImagePicker imagePicker;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ImagePicker starts its chooser for a result, so without this forwarding it would never
        // receive the picked image.
        imagePicker.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                this.onBackPressed();
                break;

            case R.id.publish:
                submit();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_circle_publish);

        this.findViewById(R.id.cancel).setOnClickListener(this);

        publishButton = this.findViewById(R.id.publish);
        publishButton.setOnClickListener(this);

        initInput();

        picRecycler = (RecyclerView) this.findViewById(R.id.pic_recycler);
        picAdapter = new PicAdapter(this);
        picRecycler.setAdapter(picAdapter);

        permitAll = (RadioButton) this.findViewById(R.id.permit_all);
        permitFriends = (RadioButton) this.findViewById(R.id.permit_friends);
        permitFocused = (RadioButton) this.findViewById(R.id.permit_focused);

        progressLayout = this.findViewById(R.id.circle_progressBar_layout);
        // The overlay starts hidden; submit shows it and the result observer hides it again.
        progressLayout.setVisibility(View.GONE);

        imagePicker = new ImagePicker();
        // Cropping is off, so a picked image goes straight to onPickImage.
        imagePicker.setCropImage(false);

        observeResult();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarded so the picker can go on with its chooser once its permission request is
        // answered.
        imagePicker.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onAddPicClick() {
        // 点击添加按钮

        this.imagePicker.startChooser(this, new ImagePicker.Callback() {
            @Override
            public void onPickImage(Uri photoUri) {
                // The picked image is first compressed to a local file. A picture is added only
                // for a non-empty path to a file that exists, so a failed compression leaves the
                // grid unchanged.
                String photoPath = BitmapUtils.compressImage(photoUri, 1080);
                if (!TextUtils.isEmpty(photoPath) && new File(photoPath).exists()) {
                    picAdapter.addPic(photoPath);
                }
            }
        });
    }


    private void submit() {
        progressLayout.setVisibility(View.VISIBLE);

        // The visibility code is 0 when permitAll is checked or nothing is checked, 1 for
        // permitFriends and 2 for permitFocused. Example: with permitFocused checked, permit ends
        // as 2.
        int permit = 0;
        if (permitFriends.isChecked()) {
            permit = 1;
        } else if (permitFocused.isChecked()) {
            permit = 2;
        }

        // The text is sent as typed, and getSelectedFiles leaves out the add placeholder and any
        // missing files.
        viewModel.submitPost(permit, editText.getText().toString(), picAdapter.getSelectedFiles());
    }

}
