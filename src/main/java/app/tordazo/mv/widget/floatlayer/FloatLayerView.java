package app.tordazo.mv.widget.floatlayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * One movable, scalable image on a FloatLayerViewGroup. It fills the group and draws its image
 * centred on its centre point; while selected it also draws a frame with a delete button at the
 * top left corner and an edit button at the top right one.
 */
public class FloatLayerView extends View {

    private Bitmap image;
    private float centerX;
    private float centerY;
    private float scale = 1f;
    private FloatLayerListener operationListener;

    private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint editPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float buttonRadius;

    public FloatLayerView(Context context) {
        this(context, null);
    }

    public FloatLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        buttonRadius = 10 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(density);
        framePaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.RED);
        editPaint.setColor(Color.BLUE);
    }

    /**
     * The image drawn, at scale 1 its own size in pixels.
     */
    protected void setImage(Bitmap image) {
        this.image = image;
        invalidate();
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
        invalidate();
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
        invalidate();
    }

    public void setIOperationViewClickListener(FloatLayerListener listener) {
        this.operationListener = listener;
    }

    FloatLayerListener getOperationListener() {
        return operationListener;
    }

    void moveBy(float dx, float dy) {
        centerX += dx;
        centerY += dy;
        invalidate();
    }

    void scaleBy(float factor) {
        scale *= factor;
        invalidate();
    }

    /**
     * Left edge of the drawn image, in the group's pixels.
     */
    public float getImageX() {
        return centerX - getImageWidth() / 2f;
    }

    /**
     * Top edge of the drawn image, in the group's pixels.
     */
    public float getImageY() {
        return centerY - getImageHeight() / 2f;
    }

    public float getImageWidth() {
        return image == null ? 0 : image.getWidth() * scale;
    }

    private float getImageHeight() {
        return image == null ? 0 : image.getHeight() * scale;
    }

    /**
     * The image as it is drawn (scaled); null before an image is set.
     */
    public Bitmap getRotateBitmap() {
        if (image == null) {
            return null;
        }
        int width = Math.max(1, Math.round(getImageWidth()));
        int height = Math.max(1, Math.round(getImageHeight()));
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    private RectF imageRect() {
        float left = getImageX();
        float top = getImageY();
        return new RectF(left, top, left + getImageWidth(), top + getImageHeight());
    }

    boolean containsPoint(float x, float y) {
        return imageRect().contains(x, y);
    }

    boolean isOnDeleteButton(float x, float y) {
        RectF rect = imageRect();
        return isSelected() && Math.hypot(x - rect.left, y - rect.top) <= buttonRadius;
    }

    boolean isOnEditButton(float x, float y) {
        RectF rect = imageRect();
        return isSelected() && Math.hypot(x - rect.right, y - rect.top) <= buttonRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image == null) {
            return;
        }
        RectF rect = imageRect();
        canvas.drawBitmap(image, null, rect, imagePaint);
        if (isSelected()) {
            canvas.drawRect(rect, framePaint);
            canvas.drawCircle(rect.left, rect.top, buttonRadius, deletePaint);
            canvas.drawCircle(rect.right, rect.top, buttonRadius, editPaint);
        }
    }
}
