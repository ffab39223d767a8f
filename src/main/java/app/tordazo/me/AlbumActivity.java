/*
 * Shows a user's album in an AlbumListLayout and lets the viewer add photos from the device. The
 * user id and mode come from the Intent extras that start writes. If no user id is passed, the
 * logged-in user's uid is used instead. When the tapped entry reports isAddPhoto, the ImagePicker
 * chooser opens. The picked image is compressed, shown at once as a local entry and uploaded, and
 * a successful upload reloads the album. Any other tap opens the preview screen at that photo's
 * position. The picker depends on the activity results and permission results that the two
 * overrides forward to it.
 */
package app.tordazo.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.tordazo.R;
import app.tordazo.BaseActivity;
import app.tordazo.album.AlbumListLayout;
import app.tordazo.album.AlbumPhoto;
import app.tordazo.album.AlbumPhotoPreviewActivity;
import app.tordazo.api.ApiClient;
import app.tordazo.user.UserManager;
import app.tordazo.util.BitmapUtils;

import com.linchaolong.android.imagepicker.ImagePicker;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.ToastUtil;

import common.app.core.log.Logger;

import java.io.File;

public class AlbumActivity extends BaseActivity {

    private long userId;
    private ImagePicker imagePicker;
    private View progressLayout;
    private AlbumListLayout albumList;
    /**
     * Read once in onCreate. It picks the title text, is handed to the list, and shifts preview
     * positions by one.
     */
    private boolean addMode;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the picker the results of the activities it started from startChooser, before the
        // normal handling runs.
        imagePicker.onActivityResult(this,requestCode,resultCode,data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * onCreate reads both extras back under the same key strings, so the keys must match there.
     */
    public static void start(Activity activity,long userId,boolean addMode) {
        Intent intent = new Intent(activity, AlbumActivity.class);
        intent.putExtra("key_userid",userId);
        intent.putExtra("key_isadd_mode",addMode);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to the logged-in uid when the caller supplied no user id.
        userId = getIntent().getLongExtra("key_userid", UserManager.getInstance().getUid());
        addMode = getIntent().getBooleanExtra("key_isadd_mode",false);
        setContentView(R.layout.public_album_list_layout);

        TextView titleView = findViewById(R.id.album_title);
        titleView.setText(addMode?R.string.me_content_text_album_manager:R.string.public_album);

        progressLayout = findViewById(R.id.circle_progressBar_layout);
        // Stays hidden until an upload begins. showProgress and hideProgress switch it around the
        // request.
        progressLayout.setVisibility(View.GONE);

        imagePicker = new ImagePicker();
        // With cropping off, the chosen image arrives in onPickImage, which is the only picker
        // callback overridden below.
        imagePicker.setCropImage(false);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        albumList = findViewById(R.id.album_list);
        albumList.setAlbumListCallback(new AlbumListLayout.AlbumListCallback(){

            @Override
            public void onPhotoClick(int position, AlbumPhoto photo) {
                if (photo.isAddPhoto()){
                    imagePicker.startChooser(AlbumActivity.this, new ImagePicker.Callback() {
                        @Override
                        public void onPickImage(Uri uri) {
                            // The image is compressed first, and the returned path is used for
                            // both display and upload. An empty path or a missing file ends the
                            // flow quietly, without showing progress.
                            String path = BitmapUtils.compressImage(uri, 1080);
                            if (!TextUtils.isEmpty(path)){
                                File file = new File(path);
                                if (file.exists()){
                                    showProgress();
                                    AlbumPhoto myPhoto = new AlbumPhoto(path);
                                    // The current time in milliseconds gives the locally built
                                    // entry an id.
                                    myPhoto.id = System.currentTimeMillis();
                                    // Inserted at index 1 so the new photo appears right after the
                                    // first entry, before the upload has finished.
                                    albumList.addPhoto(1,myPhoto);
                                    // The compressed file is sent as image/jpeg. Success reloads
                                    // the album and hides the progress. An error toasts the
                                    // message and hides the progress.
                                    ApiClient.uploadAlbum(path, "image/jpeg", new BaseRequest.StringCallback(){

                                        @Override
                                        public void onSuccess(String response) {
                                            super.onSuccess(response);
                                            loadAlbum();
                                            hideProgress();
                                            Logger.info("Album","addAlbum: " + response);
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMsg) {
                                            ToastUtil.showToast(errorMsg);
                                            hideProgress();
                                        }
                                    });
                                }
                            }
                        }
                    });
                } else {
                    // In add mode the first entry is the add button, so shift the index back
                    if (addMode){
                        // Example: in add mode, a tap at position 3 opens the preview at 2.
                        // Position 0 would become -1 and is clamped back to 0.
                        position--;
                        if (position<0){
                            position = 0;
                        }
                    }
                    // Passes the list's current items along with the adjusted index.
                    AlbumPhotoPreviewActivity.start(AlbumActivity.this,albumList.getCurrentAlbumItems(),position);
                }
            }
        });

        albumList.setAddMode(addMode);

        loadAlbum();
    }

    private void loadAlbum(){
        albumList.loadAlbum(userId);
    }

    private void hideProgress(){
        progressLayout.setVisibility(View.GONE);
    }

    private void showProgress(){
        progressLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets the picker continue with whatever it was doing once its permission request has been
        // answered.
        imagePicker.onRequestPermissionsResult(this,requestCode,permissions,grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs again every time the screen returns to the front, so the album is refreshed after
        // the preview screen closes.
        loadAlbum();
    }

}
