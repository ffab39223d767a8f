/*
 * Stand-in for CropImage of the linchaolong ImagePicker (com.linchaolong.android.imagepicker
 * .cropper), which no reachable registry serves. It works for real: ActivityBuilder keeps the crop
 * options our code sets, and crop cuts the picked image to them (centre cut to the aspect ratio,
 * scaled to fit the requested size) into a JPEG file in the app's cache folder.
 */
package com.linchaolong.android.imagepicker.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops an image by the options of an ActivityBuilder.
 */
public final class CropImage {

    private CropImage() {
    }

    /**
     * A builder for a crop of the image at source.
     */
    public static ActivityBuilder activity(Uri source) {
        return new ActivityBuilder(source);
    }

    /**
     * The crop options. Guidelines, shape and multi-touch only concern the cropping screen, which
     * this stand-in does not have; they are kept as set.
     */
    public static final class ActivityBuilder {

        private final Uri source;
        private boolean multiTouchEnabled;
        private CropImageView.Guidelines guidelines;
        private CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
        private int requestedWidth;
        private int requestedHeight;
        private int aspectRatioX;
        private int aspectRatioY;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setMultiTouchEnabled(boolean multiTouchEnabled) {
            this.multiTouchEnabled = multiTouchEnabled;
            return this;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            this.guidelines = guidelines;
            return this;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            this.cropShape = cropShape;
            return this;
        }

        /**
         * The largest size of the result; the crop is scaled down to fit inside it.
         */
        public ActivityBuilder setRequestedSize(int width, int height) {
            this.requestedWidth = width;
            this.requestedHeight = height;
            return this;
        }

        /**
         * Fixes the crop's width to height ratio.
         */
        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            this.aspectRatioX = aspectRatioX;
            this.aspectRatioY = aspectRatioY;
            return this;
        }

        /**
         * Cuts the largest centred rectangle of the aspect ratio (the whole image when none is
         * set) out of the source, scales it to fit the requested size (when one is set), and
         * writes it as a JPEG in the cache folder. Returns the file's Uri, or null when the source
         * cannot be read as an image.
         */
        public Uri crop(Context context) throws IOException {
            Bitmap source;
            try (InputStream in = context.getContentResolver().openInputStream(this.source)) {
                source = in == null ? null : BitmapFactory.decodeStream(in);
            }
            if (source == null) {
                return null;
            }
            int w = source.getWidth();
            int h = source.getHeight();
            if (aspectRatioX > 0 && aspectRatioY > 0) {
                if ((long) w * aspectRatioY > (long) h * aspectRatioX) {
                    w = h * aspectRatioX / aspectRatioY;
                } else {
                    h = w * aspectRatioY / aspectRatioX;
                }
            }
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
            if (requestedWidth > 0 && requestedHeight > 0
                    && (w > requestedWidth || h > requestedHeight)) {
                float scale = Math.min((float) requestedWidth / w, (float) requestedHeight / h);
                cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(w * scale)),
                        Math.max(1, Math.round(h * scale)), true);
            }
            File out = new File(context.getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
            return Uri.fromFile(out);
        }
    }
}
