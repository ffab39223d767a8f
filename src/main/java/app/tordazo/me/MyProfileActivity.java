/*
 * Shows and edits the logged-in user's avatar, nickname, gender and signature, all backed by the
 * LoginSession that onCreate reads from UserManager. Each edit calls ApiClient.updateProfile or
 * uploadAvatar. On success it writes the changed field into that same session object and saves it
 * through UserManager. Nickname and signature change on screen before the request and are put back
 * on error. Gender changes only after success. The avatar shows the cropped local file first and
 * the uploaded URL afterwards. refreshProfile redraws all four rows from the session, in onCreate
 * and on every resume.
 */
package app.tordazo.me;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import app.tordazo.R;
import app.tordazo.BaseActivity;
import app.tordazo.api.ApiClient;
import app.tordazo.im.uikit.component.SelectionActivity;
import app.tordazo.model.BaseUserInfo;
import app.tordazo.user.LoginSession;
import app.tordazo.user.UserManager;

import com.linchaolong.android.imagepicker.ImagePicker;
import com.linchaolong.android.imagepicker.cropper.CropImage;
import com.linchaolong.android.imagepicker.cropper.CropImageView;
import com.tencent.qcloud.tim.uikit.component.LineControllerView;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tim.uikit.utils.PopWindowUtil;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;

import tordazo.app.base.AppContext;
import tordazo.app.base.util.ToastUtil;
import common.app.core.log.Logger;

import java.io.File;

public class MyProfileActivity extends BaseActivity implements View.OnClickListener {

    private ImageView avatarView;
    private LineControllerView nicknameView;
    private LineControllerView genderView;
    private LineControllerView signatureView;
    private ImagePicker imagePicker;
    private LoginSession currentUser;
    private AlertDialog genderDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker call is wrapped so that an exception thrown while handling a result is
        // printed and super still runs.
        try {
            imagePicker.onActivityResult(this,requestCode,resultCode,data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.myprofile_back://返回
                onBackPressed();
                break;
            case R.id.profile_avatar_img://选择头像
                // Cropping is on for this picker, so the chosen image is delivered through
                // onCropImage.
                imagePicker.startChooser(this, new ImagePicker.Callback(){

                    @Override
                    public void cropConfig(CropImage.ActivityBuilder options) {
                        super.cropConfig(options);
                        // Produces a square crop with an aspect of 1:1 and a requested size of 400
                        // by 400, with multi-touch turned off.
                        options.setMultiTouchEnabled(false);
                        options.setGuidelines(CropImageView.Guidelines.ON);//是否显示网格
                        options.setCropShape(CropImageView.CropShape.RECTANGLE);//形状
                        options.setRequestedSize(400,400);
                        options.setAspectRatio(1,1);
                    }

                    @Override
                    public void onCropImage(Uri uri) {
                        // The cropped local file is shown right away, before the upload has
                        // finished.
                        GlideEngine.loadImage(avatarView, new File(uri.getPath()),R.drawable.default_user_icon);
                        //上传头像
                        ApiClient.uploadAvatar(uri.getPath(), new BaseRequest.ResponseCallback() {
                            @Override
                            public void onSuccess(String response) {
                                // The response is parsed as BaseUserInfo, and only its avatarUrl
                                // is copied into the session, which is then saved.
                                final BaseUserInfo data = JSONUtil.fromJson(response, BaseUserInfo.class);
                                currentUser.user.avatarUrl = data.avatarUrl;
                                UserManager.getInstance().saveSession(currentUser);
                                // The view update is posted as a Runnable to the app executor,
                                // replacing the local file in avatarView with the uploaded URL.
                                AppContext.getExecutor().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        GlideEngine.loadImage(avatarView, data.avatarUrl);
                                    }
                                });
                                Logger.debug("IMActivity","updateAvatar onSuccess :" + response);
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                Logger.debug("IMActivity","updateAvatar onError errorCode:" + errorCode + " |errorMsg:" + errorMsg);
                            }
                        });
                    }

                    @Override
                    public void onPermissionDenied(int requestCode, String[] permissions, int[] grantResults) {
                        super.onPermissionDenied(requestCode, permissions, grantResults);
                    }


                    @Override
                    public void onPickImage(Uri uri) {

                    }
                });
                break;
            case R.id.profile_nickname://修改名称
                // Opens a single-line editor filled with the nickname currently shown. The edited
                // value comes back in onResult.
                SelectionActivity.startSingleLine(this, getResources().getString(R.string.me_profile_modify_nickname),
                        getResources().getString(R.string.me_profile_nickname), nicknameView.getContent(), 10, new SelectionActivity.ResultCallback<String>() {
                            @Override
                            public void onResult(final String value) {
                                // Memory and view change before the request. The stored session is
                                // written only in onSuccess, and a failure puts the old name back
                                // in memory and on screen.
                                final String oldNickname = currentUser.user.nickname;
                                currentUser.user.nickname = value;
                                nicknameView.setContent(value);
                                ApiClient.updateProfile("nickname", value, new BaseRequest.ResponseCallback() {
                                    @Override
                                    public void onSuccess(String response) {
                                        // Writes the same value again before saving, so the stored
                                        // session matches what is on screen.
                                        currentUser.user.nickname = value;
                                        UserManager.getInstance().saveSession(currentUser);
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMsg) {
                                        // Rollback example: changing "A" to "B" shows "B" at once.
                                        // On error, both the session field and the row go back to
                                        // "A" and the message is toasted.
                                        currentUser.user.nickname = oldNickname;
                                        nicknameView.setContent(oldNickname);
                                        ToastUtil.showToast(errorMsg);
                                    }
                                });
                            }
                        });
                break;
            case R.id.profile_gender://修改性别
                showGenderDialog();
                break;
            case R.id.profile_signature://修改个性签名
                // Follows the same flow as the nickname edit, but uses the multi-line editor and
                // the signature field.
                SelectionActivity.startMultiLine(this, getResources().getString(R.string.me_profile_modify_signature),
                        getResources().getString(R.string.me_profile_signature), signatureView.getContent(), 20, new SelectionActivity.ResultCallback<String>() {
                            @Override
                            public void onResult(final String value) {
                                final String oldSignature = currentUser.user.signature;
                                currentUser.user.signature = value;
                                signatureView.setContent(value);
                                ApiClient.updateProfile("signature", value, new BaseRequest.ResponseCallback() {
                                    @Override
                                    public void onSuccess(String response) {
                                        currentUser.user.signature = value;
                                        UserManager.getInstance().saveSession(currentUser);
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMsg) {
                                        currentUser.user.signature = oldSignature;
                                        signatureView.setContent(oldSignature);
                                        ToastUtil.showToast(errorMsg);
                                    }
                                });
                            }
                        });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_myprofile_activity);

        findViewById(R.id.myprofile_back).setOnClickListener(this);

        avatarView = findViewById(R.id.profile_avatar_img);
        avatarView.setOnClickListener(this);

        nicknameView = findViewById(R.id.profile_nickname);
        nicknameView.setOnClickListener(this);

        genderView = findViewById(R.id.profile_gender);
        genderView.setOnClickListener(this);

        signatureView = findViewById(R.id.profile_signature);
        signatureView.setOnClickListener(this);

        currentUser = UserManager.getInstance().getSession();

        imagePicker = new ImagePicker();
        imagePicker.setCropImage(true);

        refreshProfile();
    }

    private void showGenderDialog(){
        // With no session there is nothing to edit, so the dialog is not built or shown.
        if (currentUser == null)return;
        //性别选择框
        if (genderDialog==null) {
            genderDialog = PopWindowUtil.buildFullScreenDialog(this);
            View genderPopView = LayoutInflater.from(this).inflate(R.layout.me_myprofile_select_gender_pop_menu,null);
            // A tap on the pop view itself, outside its buttons, dismisses the dialog.
            genderPopView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    genderDialog.dismiss();
                }
            });
            Button femaleView = genderPopView.findViewById(R.id.select_female);
            femaleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The female button sends 2 and the male button sends 1. The session field is
                    // set only after the server succeeds, and refreshProfile then redraws the
                    // label through getGenderLabelRes. An error leaves the session and the label
                    // unchanged.
                    ApiClient.updateProfile("gender", 2, new BaseRequest.ResponseCallback() {
                        @Override
                        public void onSuccess(String response) {
                            currentUser.user.gender = 2;
                            UserManager.getInstance().saveSession(currentUser);
                            refreshProfile();
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {

                        }
                    });
                    // Closes the dialog immediately, without waiting for the request to finish.
                    genderDialog.dismiss();
                }
            });
            Button maleView = genderPopView.findViewById(R.id.select_male);
            maleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApiClient.updateProfile("gender", 1, new BaseRequest.ResponseCallback() {
                        @Override
                        public void onSuccess(String response) {
                            currentUser.user.gender = 1;
                            UserManager.getInstance().saveSession(currentUser);
                            refreshProfile();
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {

                        }
                    });
                    genderDialog.dismiss();
                }
            });
            Button cancelView = genderPopView.findViewById(R.id.cancel);
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    genderDialog.dismiss();
                }
            });
            genderDialog.setContentView(genderPopView);
        }
        genderDialog.show();
    }


    private void refreshProfile() {
        // Redraws every row from the in-memory session, so any field set on currentUser appears
        // here.
        GlideEngine.loadImage(avatarView, currentUser.user.avatarUrl);
        nicknameView.setContent(currentUser.user.nickname);
        genderView.setContent(getString(currentUser.user.getGenderLabelRes()));
        signatureView.setContent(currentUser.user.signature);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes permission results to the picker first, so its chooser can carry on after a
        // permission prompt.
        imagePicker.onRequestPermissionsResult(this,requestCode,permissions,grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("IMActivity","onResume");
        // Redraws the rows on every return, for example after the SelectionActivity editor closes.
        refreshProfile();
    }
}
