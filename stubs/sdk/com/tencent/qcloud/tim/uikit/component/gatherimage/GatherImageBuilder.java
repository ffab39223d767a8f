/*
 * Stand-in for GatherImageBuilder of Tencent's chat UI kit TUIKit (com.tencent.qcloud.tim.uikit), a
 * source module that no reachable registry serves. It works for real: it joins up to nine member
 * avatars (loaded with Glide) into one square group picture and saves it as a PNG file.
 */
package com.tencent.qcloud.tim.uikit.component.gatherimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Builds a group picture from avatar URLs.
 */
public class GatherImageBuilder {

    private static final int SIZE = 240;
    private static final int GAP = 6;
    private static final int MAX = 9;

    private final Context context;
    private final List<String> urls;

    public GatherImageBuilder(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    /**
     * Loads the avatars and draws them on a light grey square: one fills it, up to four go in two
     * columns, more in three, each row centred; an avatar that cannot be loaded stays a grey
     * tile. Blocks while loading, so it must run off the main thread. Returns the PNG file's path,
     * or null when it cannot be written.
     */
    public String load() {
        int count = Math.min(urls.size(), MAX);
        int columns = count <= 1 ? 1 : count <= 4 ? 2 : 3;
        int rows = Math.max(1, (count + columns - 1) / columns);
        int cell = (SIZE - GAP * (columns + 1)) / columns;
        Bitmap result = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.rgb(0xEE, 0xEE, 0xEE));
        Paint placeholder = new Paint();
        placeholder.setColor(Color.rgb(0xCC, 0xCC, 0xCC));
        int top = (SIZE - rows * cell - (rows - 1) * GAP) / 2;
        for (int i = 0; i < count; i++) {
            int row = i / columns;
            int inRow = Math.min(columns, count - row * columns);
            int left = (SIZE - inRow * cell - (inRow - 1) * GAP) / 2;
            int x = left + (i % columns) * (cell + GAP);
            int y = top + row * (cell + GAP);
            Rect dst = new Rect(x, y, x + cell, y + cell);
            Bitmap avatar = loadAvatar(urls.get(i), cell);
            if (avatar != null) {
                canvas.drawBitmap(avatar, null, dst, null);
            } else {
                canvas.drawRect(dst, placeholder);
            }
        }
        File file = new File(context.getCacheDir(), "group_avatar_" + urls.hashCode() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            result.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private Bitmap loadAvatar(String url, int size) {
        try {
            return Glide.with(context).asBitmap().load(url).centerCrop().submit(size, size).get();
        } catch (Exception e) {
            return null;
        }
    }
}
