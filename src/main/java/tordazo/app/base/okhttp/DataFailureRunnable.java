/*
 * Posted after a transport failure or an unreadable body. It reports the -100000 network error to
 * the caller's callback.
 */
package tordazo.app.base.okhttp;

class DataFailureRunnable implements Runnable {
    final DataCallback owner;

    DataFailureRunnable(DataCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.request.notifyNetworkError(owner.callback);
    }
}
