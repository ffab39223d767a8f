package app.tordazo.mv.publish;

/**
 * Told of an upload's progress and of its outcome, on the main thread.
 */
public interface PublishCallback {

    void onPublishResult(PublishResult result);

    /**
     * Bytes sent so far out of max.
     */
    void onUploadProgress(long current, long max);
}
