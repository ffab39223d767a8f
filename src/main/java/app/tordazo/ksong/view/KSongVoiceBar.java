/*
 * Horizontal slider whose thumb is the value TextView itself, which must be the layout's second
 * child. A drag that starts on the thumb moves its translationX between 0 and the bar width minus
 * the thumb width. The text shows that position as 0 to 100. When the finger lifts, the listener
 * receives the text; when the window regains focus, a value already in the text is turned back
 * into a thumb position.
 */
package app.tordazo.ksong.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class KSongVoiceBar extends RelativeLayout {

    private GestureDetector gestureDetector;
    protected TextView valueView;
    private OnValueChangeListener listener;

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        boolean inside;

        // Accepts a gesture only if it starts within the thumb's horizontal span, where getX
        // includes the translation. If this returns false, the detector reports false for
        // ACTION_DOWN, so the view gets no further events of that gesture, including the ACTION_UP
        // report.
        @Override
        public boolean onDown(MotionEvent e) {
            float textX = valueView.getX();
            int textWidth = valueView.getWidth();
            inside = e.getX() >= textX && e.getX() <= textX + textWidth;
            return inside;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!inside) {
                return false;
            }

            float dx = valueView.getTranslationX();
            // distanceX is the previous x minus the current x, so subtracting it moves the thumb
            // with the finger.
            dx -= distanceX;
            if (dx < 0) {
                dx = 0;
            } else if (dx > getTotal()) {
                dx = getTotal();
            }
            valueView.setTranslationX(dx);
            updateTextFromThumb();

            return true;
        }
    };

    public KSongVoiceBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initGestures();
    }

    protected void initGestures() {
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
    }

    // 同步滑块位置
    protected void syncThumbFromText() {
        if (TextUtils.isEmpty(valueView.getText())) {
            return;
        }

        // The text must hold an integer. Only a nonzero value with the thumb still at 0 is
        // applied; for example, 50 on a 400 px track puts the thumb at 200.
        int value = Integer.parseInt(valueView.getText().toString());
        if (value != 0 && valueView.getTranslationX() == 0) {
            float dx = (value * getTotal() / 100.0f);
            valueView.setTranslationX(dx);
        }
    }

    // 在滑动过程中更新文字
    protected void updateTextFromThumb() {
        // The result is truncated: 150 px of a 400 px track gives 37.
        int value = (int) (valueView.getTranslationX() * 100 / getTotal());
        valueView.setText(String.valueOf(value));
    }

    // 获取数值
    protected String getNumberText() {
        return valueView.getText().toString();
    }

    // 滑动总距离
    protected int getTotal() {
        return getWidth() - valueView.getWidth();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        valueView = (TextView) getChildAt(1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consume = gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            if (!TextUtils.isEmpty(valueView.getText())) {
                listener.onValue(getNumberText());
            }
        }

        return consume;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        if (hasWindowFocus) {
            syncThumbFromText();
        }
    }

    public void setCallback(OnValueChangeListener listener) {
        this.listener = listener;
    }

    public interface OnValueChangeListener {
        void onValue(String value);
    }
}
