/*
 * Stand-in for CropImageView of the linchaolong ImagePicker (com.linchaolong.android.imagepicker
 * .cropper), which no reachable registry serves. Our code only reads its two option enums, which
 * it hands to CropImage.ActivityBuilder; the cropping view itself is not needed, because this
 * stand-in crops without a screen (see ImagePicker).
 */
package com.linchaolong.android.imagepicker.cropper;

/**
 * Holder of the crop options our code sets.
 */
public class CropImageView {

    /**
     * When the crop frame shows its grid lines.
     */
    public enum Guidelines {
        ON
    }

    /**
     * The shape of the crop frame.
     */
    public enum CropShape {
        RECTANGLE
    }
}
