/*
 * Stand-in for GlideEngine of Tencent's chat UI kit TUIKit (com.tencent.qcloud.tim.uikit), a source
 * module that no reachable registry serves. It works for real: it hands each image load on to
 * Glide.
 */
package com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Image loading for avatars and pictures.
 */
public class GlideEngine {

    /**
     * Loads the image at url (a web address or a file path) into imageView.
     */
    public static void loadImage(ImageView imageView, String url) {
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }

    /**
     * Loads model (a File or a Uri) into imageView, showing defaultResId while it loads and when
     * it fails.
     */
    public static void loadImage(ImageView imageView, Object model, int defaultResId) {
        Glide.with(imageView.getContext()).load(model).placeholder(defaultResId).error(defaultResId).into(imageView);
    }

    /**
     * Cancels any load into imageView and clears it.
     */
    public static void clear(ImageView imageView) {
        Glide.with(imageView.getContext()).clear(imageView);
    }
}
