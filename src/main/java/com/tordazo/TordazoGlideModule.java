package com.tordazo;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module. Glide's annotation processor generates the app's image API from it as
 * {@code com.tordazo.ImageLoader} ({@code ImageLoader.with(context).load(url).into(view)}), with
 * Glide's default options.
 */
@GlideModule(glideName = "ImageLoader")
public final class TordazoGlideModule extends AppGlideModule {
}
