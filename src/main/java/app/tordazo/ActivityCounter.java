/*
 * A process-wide counter, created lazily with double-checked locking, that the dialog bases raise
 * in onStart and lower in onStop; isActive reports a count above zero.
 */
package app.tordazo;

public class ActivityCounter {
    private static ActivityCounter instance;
    private int count;

    private ActivityCounter() {
    }

    public static ActivityCounter getInstance() {
        if (instance == null) {
            synchronized (ActivityCounter.class) {
                if (instance == null) {
                    instance = new ActivityCounter();
                }
            }
        }
        return instance;
    }

    public void increment() {
        count++;
    }

    public boolean isActive() {
        return count > 0;
    }

    public void decrement() {
        count--;
    }
}
