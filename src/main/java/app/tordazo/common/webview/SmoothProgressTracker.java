package app.tordazo.common.webview;

/**
 * 具有平滑过渡特性的进度条控制器
 * 将WebView中进度条的值平滑的实现它的目标值，避免出现断断续续的现象
 */
public class SmoothProgressTracker extends ProgressTracker implements Runnable {
    private boolean scheduled;
    private long startTimeMs;
    private int lastProgress = -1;
    private int speed = 100;
    private int baseSpeed = 100;

    private void scheduleTick() {
        if (!scheduled && lastProgress != getProgressInt()) {
            scheduled = true;
            startTimeMs = System.currentTimeMillis();
            getHandler().postDelayed(this, 30);
        }
    }

    @Override
    public void reset() {
        lastProgress = getProgressInt();
        getHandler().removeCallbacks(this);
        super.reset();
    }

    /**
     * Set suggest progress. Will finish actual progress after some time by your suggestion.
     *
     * @param value progress
     */
    @Override
    public void setProgress(float value) {
        if (value < 0 || value > 100) {
            value = value < 0 ? 0 : 100;
        }
        if ((int) lastProgress == (int) value) {
            return;
        }
        lastProgress = (int) value;
        if (speed != -1 && lastProgress == 100) {
            speed = 200000;
        } else if (speed != -1) {
            speed = baseSpeed;
        }
        if (speed == -1 || getProgressInt() < 0 || lastProgress < getProgressInt()) {
            // cancel animation mode
            super.setProgress(lastProgress);
        } else {
            // start animation
            scheduleTick();
        }
    }

    /**
     * Set the speed of progress animation
     *
     * @param newSpeed must in [1, 10000], or -1, 1 mean the slowest, 10000 mean the fastest, -1 mean disable
     *                 animation and make progress finish immediately
     */
    public void setSpeed(int newSpeed) {
        if (newSpeed == -1) {
            if (scheduled) {
                getHandler().removeCallbacks(this);
                scheduled = false;
            }
        } else if (newSpeed < 1 || newSpeed > 10000) {
            newSpeed = newSpeed < 1 ? 1 : 10000;
        }
        baseSpeed = speed = newSpeed;
    }

    @Override
    public void run() {
        scheduled = false;
        float diff = (float) (System.currentTimeMillis() - startTimeMs) * (speed / 10000f);
        if (diff > 10) {
            diff = 10;
        }
        float target = getProgress() + diff;
        super.setProgress(target > lastProgress ? lastProgress : target);
        scheduleTick();
    }

}
