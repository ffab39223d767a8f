/*
 * Bottom sheet where a colour bar drives a preview ring. The finish button turns the ring's colour
 * into a BubbleAddListener carrying a shadow with blur 40, hands it to the ColorConfirmListener
 * and closes the sheet. Close dismisses with no callback.
 */
package app.tordazo.mv.dialog;

import android.content.Context;
import android.view.View;

import app.tordazo.BaseBottomSheetDialog;
import app.tordazo.R;
import app.tordazo.mv.widget.bubbleview.BubbleAddListener;
import app.tordazo.mv.widget.bubbleview.BubbleShadow;
import app.tordazo.mv.widget.circlebmp.TCCircleView;
import app.tordazo.mv.widget.circlebmp.TCColorView;

/**
 * 颜色选择对话框
 */
public class ColorDialog extends BaseBottomSheetDialog implements View.OnClickListener, TCColorView.OnSelectColorListener {

    private TCCircleView circleView;
    private TCColorView colorView;

    // 颜色确认监听
    private ColorConfirmListener confirmListener;

    public ColorDialog(Context context) {
        super(context);
        setContentView(R.layout.mv_edit_color_dialog);
        // 点击监听
        findViewById(R.id.mv_edit_color_close).setOnClickListener(this);
        findViewById(R.id.mv_edit_color_finish).setOnClickListener(this);
        // 颜色选择环
        circleView = findViewById(R.id.mv_edit_bubble_cv_color);
        // 颜色选择条
        colorView = findViewById(R.id.mv_edit_bubble_color_view);
        colorView.setOnSelectColorListener(this);
    }

    /**
     * Held by a strong reference, unlike the weak ones in the sibling dialogs, and may stay null,
     * in which case finish only dismisses.
     */
    public ColorDialog setConfirmListener(ColorConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    @Override
    public void onColorSelected(int color) {
        // Both the final selection and the in-progress change repaint the ring, so the preview
        // follows the bar while it moves and holds the colour that finish reads.
        circleView.setColor(color);
    }

    @Override
    public void onColorChanged(int color) {
        circleView.setColor(color);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.mv_edit_color_close) {
            dismiss();
        } else if (id == R.id.mv_edit_color_finish) {
            // A new object is built on every confirm, carrying the colour read from the ring at
            // this moment.
            BubbleAddListener bubbleListener = new BubbleAddListener();
            bubbleListener.setColor(circleView.getColor());
            BubbleShadow bubbleShadow = new BubbleShadow();
            bubbleShadow.setBlur(40);
            bubbleListener.setShadow(bubbleShadow);
            if (confirmListener != null) {
                confirmListener.onColorConfirmed(bubbleListener);
            }
            dismiss();
        }
    }


    /**
     * 颜色确认监听
     */
    public interface ColorConfirmListener {
        void onColorConfirmed(BubbleAddListener bubbleListener);
    }

}
