package app.tordazo.mv.widget.floatlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds FloatLayerViews, one of which may be selected. A touch on a layer selects it; a drag moves
 * the layer and a two-finger pinch scales it (when enabled), after which the layer's listener hears
 * onLayerChanged; the delete and edit buttons of the selected layer go to its listener too.
 */
public class FloatLayerViewGroup extends FrameLayout {

    public interface OnLayerChangeListener {

        /**
         * A layer that was not selected has been touched and is now selected.
         */
        void onLayerSelected(FloatLayerView layer, int action, int position);

        /**
         * The layer that was already selected has been tapped (touched and released without a
         * drag).
         */
        void onLayerMoved(FloatLayerView layer, int action, int position);
    }

    private OnLayerChangeListener listener;
    private boolean dragEnabled;
    private boolean scaleEnabled;
    private int selectedIndex = -1;

    private final int touchSlop;
    private FloatLayerView touchedLayer;
    private boolean selectedOnDown;
    private boolean changed;
    private float lastX;
    private float lastY;
    private float lastSpan;

    public FloatLayerViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnItemClickListener(OnLayerChangeListener listener) {
        this.listener = listener;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    /**
     * Adds the layer on top of the others and selects it.
     */
    public void addLayer(FloatLayerView layer) {
        addView(layer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        selectLayer(getChildCount() - 1);
    }

    /**
     * Removing the selected layer leaves nothing selected.
     */
    public void removeLayer(FloatLayerView layer) {
        int index = indexOfChild(layer);
        if (index < 0) {
            return;
        }
        removeView(layer);
        if (index == selectedIndex) {
            selectedIndex = -1;
        } else if (index < selectedIndex) {
            selectedIndex--;
        }
    }

    public FloatLayerView getLayer(int index) {
        return (FloatLayerView) getChildAt(index);
    }

    /**
     * Selects the layer at index; -1 selects none.
     */
    public void selectLayer(int index) {
        selectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }

    public FloatLayerView getSelectedLayerOperationView() {
        if (selectedIndex < 0 || selectedIndex >= getChildCount()) {
            return null;
        }
        return getLayer(selectedIndex);
    }

    public int getSelectedViewIndex() {
        return selectedIndex;
    }

    /**
     * The layers fill the group, so the group takes every touch and finds the layer under it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(event);
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    lastSpan = span(event);
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The drag goes on from the finger that stays down.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                lastSpan = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                onMove(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onUp(event);
                return true;
            default:
                return true;
        }
    }

    private boolean onDown(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        touchedLayer = null;
        FloatLayerView selected = getSelectedLayerOperationView();
        if (selected != null && selected.getOperationListener() != null) {
            if (selected.isOnDeleteButton(x, y)) {
                selected.getOperationListener().onDeleteClick();
                return true;
            }
            if (selected.isOnEditButton(x, y)) {
                selected.getOperationListener().onEditClick();
                return true;
            }
        }
        // The topmost layer under the finger takes the touch.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            FloatLayerView layer = getLayer(i);
            if (layer.containsPoint(x, y)) {
                touchedLayer = layer;
                changed = false;
                lastX = x;
                lastY = y;
                selectedOnDown = i != selectedIndex;
                if (selectedOnDown) {
                    selectLayer(i);
                    if (listener != null) {
                        listener.onLayerSelected(layer, MotionEvent.ACTION_DOWN, i);
                    }
                }
                return true;
            }
        }
        return false;
    }

    private void onMove(MotionEvent event) {
        if (touchedLayer == null) {
            return;
        }
        if (event.getPointerCount() >= 2) {
            if (scaleEnabled && lastSpan > 0) {
                float span = span(event);
                touchedLayer.scaleBy(span / lastSpan);
                lastSpan = span;
                changed = true;
            }
            return;
        }
        float dx = event.getX() - lastX;
        float dy = event.getY() - lastY;
        if (!dragEnabled || (!changed && Math.hypot(dx, dy) < touchSlop)) {
            return;
        }
        touchedLayer.moveBy(dx, dy);
        lastX = event.getX();
        lastY = event.getY();
        changed = true;
    }

    private void onUp(MotionEvent event) {
        FloatLayerView layer = touchedLayer;
        touchedLayer = null;
        lastSpan = 0;
        if (layer == null) {
            return;
        }
        if (changed) {
            if (layer.getOperationListener() != null) {
                layer.getOperationListener().onLayerChanged();
            }
        } else if (!selectedOnDown && event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            listener.onLayerMoved(layer, MotionEvent.ACTION_UP, indexOfChild(layer));
        }
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
