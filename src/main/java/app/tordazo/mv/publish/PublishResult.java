package app.tordazo.mv.publish;

/**
 * The outcome of an upload: code 0 with the URLs the video and its cover are served at, or the
 * error code and message.
 */
public class PublishResult {
    public int code;
    public String message;
    public String videoUrl;
    public String coverUrl;
}
