/*
 * Image view used as a fixed-height block: its width follows the parent while its height is forced
 * to half the screen width read at construction.
 */
package app.tordazo.mv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatImageView;

public class MTVChorusPlatePlaceHold extends AppCompatImageView {
    private int screenWidth;
    private int viewHeight;

    public MTVChorusPlatePlaceHold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Only the three-argument constructor calls init, so this one must delegate to it for the
     * height to be set; 0 means no default style attribute.
     */
    public MTVChorusPlatePlaceHold(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        viewHeight = screenWidth / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
    }
}
