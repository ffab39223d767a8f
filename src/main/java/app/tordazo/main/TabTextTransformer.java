/*
 * Indicator transition listener that restyles a tab's text, which the subclass finds, only at the
 * two ends of a transition. It sets color from a gradient of 100 steps, size by interpolating
 * between two sizes, and a bold or normal typeface. The setters configure it and return this for
 * chaining.
 */
package app.tordazo.main;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.utils.ColorGradient;

public abstract class TabTextTransformer implements Indicator.OnTransitionListener{

    private ColorGradient colorEvaluator;
    /**
     * -1 marks sizes as unset; onTransition changes text size only when both sizes are above zero.
     */
    private float normalSize=-1;
    private float selectedSize=-1;
    private float sizeDiff=-1;
    private boolean isSizeInPixel =false;

    // Only the two ends of a transition are applied to the tab text.
    @Override
    public void onTransition(View view, int index, float percent) {
        // Values from 0.001 to 0.999 return here, so only the ends, near 0 or near 1, reach the
        // styling below.
        if (percent >= 0.001 && percent <= 0.999) {
            return;
        }
        TextView textView = findTextView(view, index);
        if (colorEvaluator != null) {
            // percent is scaled to a gradient step from 0 to 100.
            int currentColor = colorEvaluator.getColor((int) (percent * 100));
            textView.setTextColor(currentColor);
        }

        // Both sizes must be set above zero. At percent 0 the size is selectedSize and at 1 it is
        // normalSize; for example, normal 14 and selected 18 give a diff of -4, so percent 1 gives
        // 18 - 4 = 14.
        if(selectedSize>0 && normalSize>0){
            if(isSizeInPixel){
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,selectedSize+sizeDiff*percent);
            }else{
                textView.setTextSize(selectedSize+sizeDiff*percent);
            }
        }

        // Bold above 0.999 and normal below 0.001.
        if(percent>0.999){
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }else if(percent<0.001){
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }

    public TabTextTransformer setColors(int normalColor, int selectedColor) {
        colorEvaluator = new ColorGradient(selectedColor, normalColor, 100);
        return this;
    }

    public TabTextTransformer setColorRes(Context context, int normalColorRes, int selectedColorRes) {
        Resources resources = context.getResources();
        setColors(resources.getColor(normalColorRes), resources.getColor(selectedColorRes));
        return this;
    }

    /**
     * These values are applied with setTextSize(float), whose unit is sp, because the flag is
     * cleared here.
     */
    public TabTextTransformer setSizes(float normalSizePx,float selectedSizePx){
        this.isSizeInPixel =false;
        normalSize=normalSizePx;
        selectedSize=selectedSizePx;
        sizeDiff=normalSizePx-selectedSizePx;
        return this;
    }

    public TabTextTransformer setSizeRes(Context context,int normalSizeRes,int selectedSizeRes){
        Resources resources=context.getResources();
        setSizes(resources.getDimensionPixelSize(normalSizeRes),resources.getDimensionPixelSize(selectedSizeRes));
        // The flag is set after setSizes because setSizes clears it; the resolved dimensions are
        // then applied in pixels.
        this.isSizeInPixel =true;
        return this;
    }

    public abstract TextView findTextView(View parent, int index);


}
