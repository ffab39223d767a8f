package app.tordazo.common.webview;

import android.os.SystemClock;

/**
 * A page-load progress value that runs on its own clock from the moment it is created: it rises
 * evenly from the start value to 100 over the duration and is read with getValue(). The terminal
 * handler runs once, on the first read that finds the value at 100.
 */
public class ProgressTimer {
    private final long startTime = SystemClock.uptimeMillis();
    private int duration;
    private float startValue;
    private ProgressTerminalHandler terminalHandler;
    private boolean finished;

    public interface ProgressTerminalHandler {
        void handle();
    }

    /**
     * @param duration milliseconds from creation until the value reaches 100
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setStartValue(float startValue) {
        this.startValue = startValue;
    }

    public void setTerminalHandler(ProgressTerminalHandler terminalHandler) {
        this.terminalHandler = terminalHandler;
    }

    public float getValue() {
        if (finished) {
            return 100f;
        }
        long elapsed = SystemClock.uptimeMillis() - startTime;
        float fraction = duration <= 0 ? 1f : Math.min(1f, (float) elapsed / duration);
        if (fraction >= 1f) {
            finished = true;
            if (terminalHandler != null) {
                terminalHandler.handle();
            }
            return 100f;
        }
        return startValue + (100f - startValue) * fraction;
    }

    /**
     * Stops the clock at 100 without running the terminal handler.
     */
    public void cancel() {
        finished = true;
        terminalHandler = null;
    }
}
