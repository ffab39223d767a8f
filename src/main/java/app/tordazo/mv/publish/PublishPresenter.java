package app.tordazo.mv.publish;

import android.content.Context;
import android.text.TextUtils;

import app.tordazo.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

import tordazo.app.base.okhttp.BaseRequest;

import java.io.File;

/**
 * Uploads a recorded MV and its cover to the video upload service with the signature the server
 * gave for it, reporting the bytes sent and, at the end, the URLs the service serves them at.
 * The service is reached at {@code /vod/upload} on the server host, as a multipart POST of
 * {@code signature}, {@code video} and {@code cover}, and answers
 * {@code {"video_url": ..., "cover_url": ...}}.
 */
public class PublishPresenter {

    private static final String UPLOAD_PATH = "/vod/upload";

    private final Context context;
    private PublishCallback callback;

    public PublishPresenter(Context context) {
        this.context = context;
    }

    public void setCallback(PublishCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts the upload; the callback hears of its progress and outcome. A request that is not
     * ready is answered at once with an error.
     */
    public void publish(PublishRequest request) {
        if (!request.ready) {
            notifyResult(-1, "publish request is not ready", null, null);
            return;
        }
        BaseRequest upload = new BaseRequest()
                .setUrl(AppConfig.serverHost + UPLOAD_PATH)
                .putField("signature", request.signature)
                .putFile("video", new File(request.videoPath));
        if (!TextUtils.isEmpty(request.coverPath)) {
            upload.putFile("cover", new File(request.coverPath));
        }
        upload.enqueueWith(new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    notifyResult(0, null, json.getString("video_url"), json.optString("cover_url"));
                } catch (JSONException e) {
                    notifyResult(-100001, e.getMessage(), null, null);
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                notifyResult(errorCode, error, null, null);
            }
        }, (bytesWritten, totalSize, done) -> {
            if (callback != null) {
                callback.onUploadProgress(bytesWritten, totalSize);
            }
        });
    }

    private void notifyResult(int code, String message, String videoUrl, String coverUrl) {
        if (callback == null) {
            return;
        }
        PublishResult result = new PublishResult();
        result.code = code;
        result.message = message;
        result.videoUrl = videoUrl;
        result.coverUrl = coverUrl;
        callback.onPublishResult(result);
    }
}
