package app.tordazo.mv.widget.bubbleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import app.tordazo.mv.widget.floatlayer.FloatLayerView;

/**
 * A subtitle on the video: its text drawn in its style onto an image that can be moved and scaled
 * as a layer, and the time range it is shown in.
 */
public class BubbleView extends FloatLayerView {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BubbleParams bubbleParams;
    private long startTime;
    private long endTime;

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                getResources().getDisplayMetrics()));
    }

    public BubbleParams getBubbleParams() {
        return bubbleParams;
    }

    /**
     * Draws the text in its colour and shadow onto a new image.
     */
    public void setBubbleParams(BubbleParams params) {
        this.bubbleParams = params;
        String text = params.text == null ? "" : params.text;
        int color = Color.WHITE;
        int blur = 0;
        if (params.addListener != null) {
            color = params.addListener.getColor();
            if (params.addListener.getShadow() != null) {
                blur = params.addListener.getShadow().getBlur();
            }
        }
        textPaint.setColor(color);
        if (blur > 0) {
            textPaint.setShadowLayer(blur, 0, 0, Color.BLACK);
        } else {
            textPaint.clearShadowLayer();
        }
        // The image leaves room for the shadow on every side.
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        int width = (int) Math.ceil(textPaint.measureText(text)) + 2 * blur + 1;
        int height = (int) Math.ceil(metrics.bottom - metrics.top) + 2 * blur + 1;
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(image).drawText(text, blur, blur - metrics.top, textPaint);
        setImage(image);
    }

    /**
     * The time range, from start to end, in which the subtitle is shown.
     */
    public void setTimeRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
