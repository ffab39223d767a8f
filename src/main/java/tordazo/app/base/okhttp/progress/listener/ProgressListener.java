/*
 * Receives the bytes written so far, the total length, and whether the two are equal.
 */
package tordazo.app.base.okhttp.progress.listener;

public interface ProgressListener {

    void onProgress(long bytesWriten, long totalSize, boolean done);
}
