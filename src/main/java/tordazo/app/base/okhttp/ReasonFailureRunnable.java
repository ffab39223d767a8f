/*
 * Posted for transport failures or unreadable bodies. It reports the -100000 network error to the
 * caller's callback.
 */
package tordazo.app.base.okhttp;

class ReasonFailureRunnable implements Runnable {
    final ReasonCallback owner;

    ReasonFailureRunnable(ReasonCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.request.notifyNetworkError(owner.callback);
    }
}
