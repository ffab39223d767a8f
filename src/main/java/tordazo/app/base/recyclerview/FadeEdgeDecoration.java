package tordazo.app.base.recyclerview;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Fades the top of the list by masking the drawn items with a vertical gradient.
 */
public class FadeEdgeDecoration extends RecyclerView.ItemDecoration {

    private final float fadeLength;
    private Paint paint;
    private LinearGradient gradient;
    private Xfermode xfermode;
    private int layerId;

    public FadeEdgeDecoration(float topFadeLength) {
        fadeLength = topFadeLength;

        paint = new Paint();
        // DST_IN keeps the layer only where the paint is opaque, so the layer is hidden at y 0 and
        // fully kept from y fadeLength.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

        // The gradient spans y 0 to fadeLength. CLAMP keeps it fully opaque below fadeLength.
        gradient = new LinearGradient(0, 0, 0, fadeLength, new int[]{0x00000000, 0xFF000000}, null, Shader.TileMode.CLAMP);
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        // Items are drawn into an offscreen layer so the top edge can be masked in onDrawOver
        layerId = c.saveLayer(0, 0, parent.getWidth(), parent.getHeight(), null, Canvas.ALL_SAVE_FLAG);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        paint.setXfermode(xfermode);
        paint.setShader(gradient);
        c.drawRect(0, 0, parent.getRight(), fadeLength, paint);
        paint.setXfermode(null);

        // This must pair with the saveLayer from onDraw. Restoring composites the masked layer
        // onto the list.
        c.restoreToCount(layerId);
    }
}
