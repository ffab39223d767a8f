/*
 * Runnable that ProgressSink posts through AppContext after each write. When it runs, it reads the
 * sink's byte counters and passes them to the body's listener, with done set when the written
 * count equals the total.
 */
package tordazo.app.base.okhttp.progress.body;

import tordazo.app.base.okhttp.progress.listener.ProgressListener;

class ProgressNotifier implements Runnable {

    final ProgressSink sink;

    ProgressNotifier(ProgressSink sink) {
        this.sink = sink;
    }

    @Override
    public void run() {
        // With no listener, the runnable is still posted for every write but does nothing.
        if (sink.body.listener != null) {
            ProgressListener listener = sink.body.listener;
            // Read the counters once so that "done" matches the reported values
            long bytesWritten = sink.bytesWritten;
            long totalBytes = sink.totalBytes;
            listener.onProgress(
                    bytesWritten,
                    totalBytes,
                    bytesWritten == totalBytes);
        }
    }
}
