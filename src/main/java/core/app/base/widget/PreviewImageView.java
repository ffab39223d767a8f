package core.app.base.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView for full-screen picture previews. After setup() a pinch zooms the picture around the
 * fingers, from the size the scale type gives it up to MAX_SCALE times that; a single tap still
 * reaches the click listener.
 */
public class PreviewImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private ScaleGestureDetector scaleDetector;
    private final Matrix zoomMatrix = new Matrix();
    /**
     * The zoom relative to the fitted picture; 1 until the first pinch.
     */
    private float zoom = 1f;
    private boolean pinching;

    public PreviewImageView(Context context) {
        super(context);
    }

    public PreviewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns on pinch zoom. The first pinch takes over the matrix that the scale type set at that
     * moment, so a scale type set after this call still decides the fitted size.
     */
    public void setup() {
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (getScaleType() != ScaleType.MATRIX) {
                    zoomMatrix.set(getImageMatrix());
                    zoom = 1f;
                    setScaleType(ScaleType.MATRIX);
                }
                float target = Math.max(1f, Math.min(MAX_SCALE, zoom * detector.getScaleFactor()));
                float factor = target / zoom;
                zoom = target;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(zoomMatrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scaleDetector == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        // A gesture that gets a second finger is a pinch, never a click: the press the first
        // finger started is cancelled and the rest of the gesture goes to the pinch alone.
        if (!pinching && event.getPointerCount() > 1) {
            pinching = true;
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (pinching) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                pinching = false;
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
