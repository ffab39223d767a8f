package app.tordazo.mv.widget.circlebmp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal strip of colours, from white through the hues to black. Dragging along it reports
 * the colour under the finger; lifting the finger reports the colour chosen.
 */
public class TCColorView extends View {

    public interface OnSelectColorListener {

        /**
         * The finger was lifted over this colour.
         */
        void onColorSelected(int color);

        /**
         * The finger is over this colour.
         */
        void onColorChanged(int color);
    }

    private static final int[] COLORS = {Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, Color.MAGENTA, Color.BLACK};

    private final Paint stripPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSelectColorListener listener;

    public TCColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectColorListener(OnSelectColorListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        stripPaint.setShader(new LinearGradient(0, 0, w, 0, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), stripPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null || getWidth() == 0) {
            return true;
        }
        int color = colorAt(event.getX() / getWidth());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                listener.onColorChanged(color);
                break;
            case MotionEvent.ACTION_UP:
                listener.onColorSelected(color);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The strip's colour at a fraction of its width, blending the two colours around it.
     */
    private static int colorAt(float fraction) {
        float position = Math.max(0f, Math.min(1f, fraction)) * (COLORS.length - 1);
        int index = Math.min((int) position, COLORS.length - 2);
        float t = position - index;
        int from = COLORS[index];
        int to = COLORS[index + 1];
        return Color.argb(255,
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }
}
