/*
 * Stand-in for WaveLoadingView (me.itangqi.waveloadingview), which no reachable registry serves. It
 * works for real as our code needs: a round gauge filled with a wavy water level up to the progress
 * value it is given. The library's animation and styling options are left out.
 */
package me.itangqi.waveloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle filled from the bottom to progress percent, with a wave along the water line.
 */
public class WaveLoadingView extends View {

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final Path wave = new Path();
    private int progress;

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(Color.argb(0xCC, 0x3F, 0x8E, 0xF7));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.argb(0xCC, 0x3F, 0x8E, 0xF7));
    }

    /**
     * The fill level, 0 to 100 (values outside are clamped).
     */
    public void setProgressValue(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float r = Math.min(w, h) / 2f;
        float cx = w / 2f;
        float cy = h / 2f;
        clip.reset();
        clip.addCircle(cx, cy, r, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clip);
        float level = cy + r - 2 * r * progress / 100f;
        float amplitude = progress == 0 || progress == 100 ? 0 : r / 12f;
        wave.reset();
        wave.moveTo(cx - r, cy + r);
        for (float x = cx - r; x <= cx + r; x += 2) {
            double phase = (x - (cx - r)) / (2 * r) * 2 * Math.PI * 1.5;
            wave.lineTo(x, (float) (level + amplitude * Math.sin(phase)));
        }
        wave.lineTo(cx + r, cy + r);
        wave.close();
        canvas.drawPath(wave, wavePaint);
        canvas.restoreToCount(save);
        canvas.drawCircle(cx, cy, r - borderPaint.getStrokeWidth() / 2, borderPaint);
    }
}
