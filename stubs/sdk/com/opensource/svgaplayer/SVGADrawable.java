/*
 * Stand-in for SVGADrawable of SVGAPlayer-Android (com.opensource.svgaplayer), which no reachable
 * registry serves. SVGA is a renderer, so this is a plain stand-in: a drawable that holds the parsed
 * animation for SVGAImageView and draws nothing of it.
 */
package com.opensource.svgaplayer;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * The drawable an SVGAImageView plays. It is transparent: the frames are not rendered here.
 */
public class SVGADrawable extends Drawable {

    private final SVGAVideoEntity videoItem;

    public SVGADrawable(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
