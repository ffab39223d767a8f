/*
 * Stand-in for ImagePicker of the linchaolong ImagePicker (com.linchaolong.android.imagepicker),
 * which no reachable registry serves. It works for real: startChooser opens the system's content
 * picker for images, onActivityResult hands the picked image to the callback and, when cropping is
 * on, crops it by the callback's options (without a cropping screen) and hands over the cropped
 * file. Only the members our code calls are here.
 */
package com.linchaolong.android.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.linchaolong.android.imagepicker.cropper.CropImage;

import java.io.IOException;

/**
 * Picks an image, optionally cropped. The activity passes its results and permission answers on
 * to onActivityResult and onRequestPermissionsResult.
 */
public class ImagePicker {

    /**
     * The request code of the picker activity; results with other codes are not ours.
     */
    public static final int PICK_IMAGE_REQUEST_CODE = 200;

    /**
     * What the picker reports back.
     */
    public abstract static class Callback {

        /**
         * An image was picked; imageUri points at it.
         */
        public abstract void onPickImage(Uri imageUri);

        /**
         * The cropped image is ready at imageUri (a file).
         */
        public void onCropImage(Uri imageUri) {
        }

        /**
         * Sets the crop options before the picked image is cropped.
         */
        public void cropConfig(CropImage.ActivityBuilder builder) {
        }

        /**
         * A permission the picker asked for was refused.
         */
        public void onPermissionDenied(int requestCode, String[] permissions, int[] grantResults) {
        }
    }

    private boolean cropImage;
    private Callback callback;

    public void setCropImage(boolean cropImage) {
        this.cropImage = cropImage;
    }

    /**
     * Opens the system picker for an image. The answer comes through the activity's
     * onActivityResult, which must pass it on to onActivityResult here.
     */
    public void startChooser(Activity activity, Callback callback) {
        this.callback = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(intent, null), PICK_IMAGE_REQUEST_CODE);
    }

    /**
     * Handles the picker's result: reports the picked image, then, with cropping on, crops it and
     * reports the cropped file. Other results, cancels and empty answers are ignored.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_IMAGE_REQUEST_CODE || callback == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri picked = data.getData();
        callback.onPickImage(picked);
        if (!cropImage) {
            return;
        }
        CropImage.ActivityBuilder builder = CropImage.activity(picked);
        callback.cropConfig(builder);
        try {
            Uri cropped = builder.crop(activity);
            if (cropped != null) {
                callback.onCropImage(cropped);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The system content picker needs no permission, so this picker asks for none and has
     * nothing to handle here.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
