package app.tordazo.common.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.appcompat.widget.AppCompatImageView;

import tordazo.app.base.util.DensityUtil;

/**
 * One emoji group's tab in the panel's tab bar: the group's icon, on a grey background while the
 * tab is selected.
 */
public class FaceTabView extends AppCompatImageView {

    public FaceTabView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_INSIDE);
        int padding = DensityUtil.dp2px(8);
        setPadding(padding, padding, padding, padding);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(Color.parseColor("#E5E5E5")));
        background.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        setBackground(background);
    }

    public void setFaceTabIcon(Bitmap icon) {
        setImageBitmap(icon);
    }
}
