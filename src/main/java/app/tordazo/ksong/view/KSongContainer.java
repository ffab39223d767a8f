package app.tordazo.ksong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import app.tordazo.R;

/**
 * Lets the game progress view be dragged anywhere inside this container, and treats a short drag
 * as a click.
 */
public class KSongContainer extends RelativeLayout {

    private KSongGameProgress gameProgress;

    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private boolean dragging;

    public KSongContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KSongContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // getX and getY include the translation, so the view can be grabbed again where it
                // was last dropped.
                boolean isInBound = gameProgress != null
                        && gameProgress.getVisibility() == VISIBLE
                        && ev.getX() >= gameProgress.getX()
                        && ev.getX() <= gameProgress.getX() + gameProgress.getWidth()
                        && ev.getY() >= gameProgress.getY()
                        && ev.getY() <= gameProgress.getY() + gameProgress.getHeight();
                if (isInBound) {
                    dragging = true;
                    downX = lastX = ev.getX();
                    downY = lastY = ev.getY();
                    // Returning true without calling super keeps the whole gesture away from the
                    // children, including the progress view itself.
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float dx = ev.getX() - lastX;
                    float dy = ev.getY() - lastY;
                    gameProgress.setTranslationX(gameProgress.getTranslationX() + dx);
                    gameProgress.setTranslationY(gameProgress.getTranslationY() + dy);
                    lastX = ev.getX();
                    lastY = ev.getY();
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    //移动不超过20px，视为点击
                    if (Math.abs(downX - ev.getX()) <= 20 && Math.abs(downY - ev.getY()) <= 20) {
                        gameProgress.performClick();
                        return true;
                    }
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    return true;
                }
                return super.dispatchTouchEvent(ev);

        }
        // Other actions, such as pointer events, are swallowed while a drag is running.
        if (dragging) return true;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        gameProgress = findViewById(R.id.ksong_game_progress);
    }

}
