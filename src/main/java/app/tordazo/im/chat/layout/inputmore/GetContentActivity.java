package app.tordazo.im.chat.layout.inputmore;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import app.tordazo.util.FileUtils;

import common.app.core.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A screen without a view that asks the system for a file of a type (a picture, a video ...), or
 * for a photo from the camera, and hands the result's Uri to the callback set before it started.
 * Nothing is handed over when the user cancels.
 */
public class GetContentActivity extends Activity {
    private static final String TAG = "GetContentActivity";
    private static final String KEY_MIME = "mime";
    private static final String KEY_CAPTURE = "capture";
    private static final int REQUEST_GET_CONTENT = 1;
    private static final int REQUEST_CAPTURE = 2;

    public interface ResultCallback {
        void onResult(int requestCode, Uri data);
    }

    /**
     * One request at a time: a new callback replaces the last.
     */
    private static ResultCallback callback;

    public static void setCallback(ResultCallback resultCallback) {
        callback = resultCallback;
    }

    /**
     * Picks a file of the MIME type, for example "video/*".
     */
    public static void start(Activity activity, String mime) {
        Intent intent = new Intent(activity, GetContentActivity.class);
        intent.putExtra(KEY_MIME, mime);
        activity.startActivity(intent);
    }

    /**
     * Takes a photo with the camera.
     */
    public static void startCapture(Activity activity) {
        Intent intent = new Intent(activity, GetContentActivity.class);
        intent.putExtra(KEY_CAPTURE, true);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Recreated while the picker is open: its result comes to this instance.
            return;
        }
        try {
            if (getIntent().getBooleanExtra(KEY_CAPTURE, false)) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType(getIntent().getStringExtra(KEY_MIME));
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, REQUEST_GET_CONTENT);
            }
        } catch (ActivityNotFoundException e) {
            Logger.error(TAG, "no app to get the content", e);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = null;
        if (resultCode == RESULT_OK && data != null) {
            uri = requestCode == REQUEST_CAPTURE ? savePhoto(data) : data.getData();
        }
        if (uri != null && callback != null) {
            callback.onResult(requestCode, uri);
        }
        finish();
    }

    /**
     * The camera hands back a small picture in the "data" extra; it is kept as a JPEG file.
     */
    private Uri savePhoto(Intent data) {
        Bundle extras = data.getExtras();
        Object photo = extras == null ? null : extras.get("data");
        if (!(photo instanceof Bitmap)) {
            return data.getData();
        }
        File file = FileUtils.tempFileNamed(System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            ((Bitmap) photo).compress(Bitmap.CompressFormat.JPEG, 90, out);
            return Uri.fromFile(file);
        } catch (IOException e) {
            Logger.error(TAG, "saving the photo failed", e);
            return null;
        }
    }
}
