/*
 * Keeps swipe-reveal rows open or closed across view reuse, storing the last drag state for each
 * caller-chosen key. bind links a SwipeRevealLayout to a key, adds a listener that records every
 * drag-state change under that key, and then shows the row open or closed to match the stored
 * state. When closeOthersOnDrag is on, a drag-state change closes the other rows. closeAll closes
 * every row except one. The maps are synchronized wrappers, and the methods that loop over them
 * also hold the private lock.
 */
package tordazo.app.base.uikit.swiperevlea;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SwipeRevealManager {
    /**
     * Last drag state reported for each key. It outlives any single binding, so a reused view
     * bound to the key gets the key's state back. Entries are only reset to 0, never removed.
     */
    private Map<String, Integer> dragStates = Collections.synchronizedMap(new HashMap<>());
    /**
     * Key to the layout now bound to it. bind removes a layout from its old key first, so a layout
     * sits under at most one key.
     */
    private Map<String, SwipeRevealLayout> layouts = Collections.synchronizedMap(new HashMap<>());
    private Set<String> lockedKeys = Collections.synchronizedSet(new HashSet<>());
    /**
     * Read on each drag-state change and set only through setCloseOthersOnDrag.
     */
    private volatile boolean closeOthersOnDrag = false;
    private final Object lock = new Object();

    private void closeOthers(String key, SwipeRevealLayout skip) {
        synchronized (lock) {
            // Nothing happens unless at least two keys are in state 2 or 3. For example, a single
            // open row being dragged counts as 1, so no other row closes.
            if (countOpened() <= 1) {
                return;
            }

            for (Map.Entry<String, Integer> dragState : dragStates.entrySet()) {
                if (!dragState.getKey().equals(key)) {
                    // Other keys go back to 0 so that rebinding them shows a closed row. The
                    // dragged key keeps the state it just reported.
                    dragState.setValue(0);
                }
            }

            for (SwipeRevealLayout layout : layouts.values()) {
                if (layout != skip) {
                    // Closes with animation every bound layout except the one being dragged.
                    layout.close(true);
                }
            }
        }
    }

    // a layout counts as opened while its drag state is 2 or 3
    private int countOpened() {
        int count = 0;
        for (Integer value : dragStates.values()) {
            if (value == 2 || value == 3) {
                count++;
            }
        }
        return count;
    }

    public void bind(final SwipeRevealLayout layout, final String key) {
        if (layout.shouldRequestLayout()) {
            layout.requestLayout();
        }

        // A reused view may arrive with a new key, so any earlier key that maps to this layout is
        // dropped first. Otherwise the old key would still reach this view in closeOthers and
        // closeAll.
        layouts.values().remove(layout);
        layouts.put(key, layout);
        layout.abort();
        // The listener captures this key and layout and replaces any listener set by an earlier
        // bind of the same view.
        layout.setDragStateChangeListener(new SwipeRevealLayout.DragStateChangeListener() {
            @Override
            public void onDragStateChanged(int state) {
                dragStates.put(key, state);
                if (closeOthersOnDrag) {
                    closeOthers(key, layout);
                }
            }
        });

        // The first bind of a key stores 0 and shows the row closed without animation.
        if (!dragStates.containsKey(key)) {
            dragStates.put(key, 0);
            layout.close(false);
        } else {
            final int state = dragStates.get(key);
            // Stored states 0, 1 and 4 show the row closed and any other state shows it open, both
            // without animation. For example, a key left at 2 opens at once on rebind.
            if (state == 0 || state == 1 || state == 4) {
                layout.close(false);
            } else {
                layout.open(false);
            }
        }

        layout.setLockDrag(lockedKeys.contains(key));
    }

    /**
     * Sets every key to 0, including the key of skip, but leaves the skip layout itself as it is.
     */
    public void closeAll(SwipeRevealLayout skip) {
        synchronized (lock) {
            for (Map.Entry<String, Integer> dragState : dragStates.entrySet()) {
                dragState.setValue(0);
            }

            for (SwipeRevealLayout layout : layouts.values()) {
                if (layout != skip) {
                    layout.close(true);
                }
            }
        }
    }

    /**
     * Takes effect from the next drag-state change.
     */
    public void setCloseOthersOnDrag(boolean on) {
        closeOthersOnDrag = on;
    }
}
