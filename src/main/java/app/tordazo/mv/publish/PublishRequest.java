package app.tordazo.mv.publish;

/**
 * What PublishPresenter uploads: the recorded video and its cover, with the upload signature the
 * server handed out for them.
 */
public class PublishRequest {
    /**
     * Set once the signature and both paths are filled in; a request that is not ready is refused.
     */
    public boolean ready;
    public String signature;
    public String videoPath;
    /**
     * May be empty, and then only the video is uploaded.
     */
    public String coverPath;
}
