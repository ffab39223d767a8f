/*
 * Builds and sends HTTP requests through the shared HttpClient using chained setters. Callers set
 * a URL, a method and, optionally, headers, JSON params, multipart parts or a prepared body.
 * enqueueWith picks one body source, builds the okhttp Request and enqueues it with a
 * ReasonCallback, which posts the outcome to the caller's ResponseCallback through AppContext.
 * Failures are reported as negative codes: -100000 for network errors, -100001 for JSON errors,
 * and the ERROR_CODES values for known server reasons.
 */
package tordazo.app.base.okhttp;

import android.net.Uri;
import android.text.TextUtils;

import tordazo.app.base.AppContext;

import tordazo.app.base.Strings;

import tordazo.app.base.okhttp.progress.ProgressBodies;
import tordazo.app.base.okhttp.progress.listener.ProgressListener;
import tordazo.app.base.util.JSONUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class BaseRequest {
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Maps a server reason string to a local error code. It is filled once in the static block and
     * read only through errorCodeOf.
     */
    private static HashMap<String, Integer> ERROR_CODES = new HashMap<String, Integer>();

    public enum RequestType {
        post, put, delete
    }

    static {
        ERROR_CODES.put("InvalidArgument", -200001);
        ERROR_CODES.put("UserNotLogin", -200002);
        ERROR_CODES.put("InternalError", -200003);
        ERROR_CODES.put("OnlyVIPCanPurchaseChannel", -200004);
        ERROR_CODES.put("AlreadyJoinOtherChannel", -200005);
    }

    /**
     * Read only by enqueueWith. Requests from buildRequestFor carry no method and go out as
     * okhttp's default GET.
     */
    private RequestType requestType = RequestType.post;

    private String url;

    private Map<String, String> headers;

    private Map<String, Object> params;

    private RequestBody requestBody;

    /**
     * Created on first use with FORM type. Every file and field put appends its part to this one
     * builder.
     */
    private MultipartBody.Builder multipartBuilder;

    private FormBody.Builder formBuilder;

    /**
     * 获取网络请求结果的回调接口
     */
    public interface ResponseCallback {
        void onSuccess(String response);

        void onError(int errorCode, String error);
    }

    /**
     * Both enqueueWith and getStringAsync report through ReasonCallback, which reads the body and
     * posts the result.
     */
    private Call execute(Request request, ResponseCallback callback) {
        return HttpClient.enqueue(request, new ReasonCallback(this, callback));
    }

    /**
     * The empty defaults let subclasses override only what they need. reportJsonError raises the
     * same -100001 code and message as notifyJsonError.
     */
    public static class StringCallback implements ResponseCallback {
        @Override
        public void onSuccess(String response) {
        }

        @Override
        public void onError(int errorCode, String error) {

        }

        protected void reportJsonError() {
            onError(-100001, AppContext.getInstance().getString(Strings.public_json_error));
        }
    }

    private void ensureParams() {
        if (params == null) {
            params = new HashMap<>();
        }
    }

    private void ensureMultipartBuilder() {
        if (multipartBuilder == null) {
            multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        }
    }

    final void notifyNetworkError(ResponseCallback callback) {
        callback.onError(-100000, AppContext.getInstance().getString(Strings.public_network_error));
    }

    final void notifyJsonError(ResponseCallback callback) {
        callback.onError(-100001, AppContext.getInstance().getString(Strings.public_json_error));
    }

    /**
     * For example, UserNotLogin gives -200002. Any reason not in the map, including null, gives
     * -100000, the same code as a network error.
     */
    static int errorCodeOf(String reason) {
        if (ERROR_CODES.containsKey(reason)) {
            return ERROR_CODES.get(reason);
        }
        return -100000;
    }

    public BaseRequest() {
    }

    public BaseRequest setBody(RequestBody body) {
        this.requestBody = body;
        return this;
    }

    public BaseRequest putFile(String key, File file) {
        return putTypedFile(key, file, "application/octet-stream");
    }

    public BaseRequest putTypedFile(String key, File file, String type) {
        ensureMultipartBuilder();
        multipartBuilder.addFormDataPart(key, Uri.encode(file.getName()), RequestBody.create(MediaType.parse(type), file));
        return this;
    }

    public BaseRequest putField(String key, Object value) {
        ensureMultipartBuilder();
        multipartBuilder.addFormDataPart(key, String.valueOf(value));
        return this;
    }

    public BaseRequest putFiles(String key, List<File> fileList) {
        if (fileList == null || fileList.isEmpty()) {
            return this;
        }
        ensureMultipartBuilder();
        // Each file gets an indexed key: key img with two files yields the parts img[0] and
        // img[1].
        for (int i = 0; i < fileList.size(); i++) {
            multipartBuilder.addFormDataPart(key + "[" + i + "]", Uri.encode(fileList.get(i).getName()),
                    RequestBody.create(MediaType.parse("application/octet-stream"), fileList.get(i)));
        }
        return this;
    }

    public BaseRequest addHeader(String key, String value) {
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put(key, value);
        return this;
    }

    public BaseRequest putParam(String key, Object value) {
        ensureParams();
        params.put(key, value);
        return this;
    }

    public Call sendAsync(ResponseCallback callback) {
        return enqueueWith(callback, null);
    }

    public Call enqueueWith(ResponseCallback callback, ProgressListener listener) {
        // A null or empty URL fails fast with an unchecked exception before any body is built.
        if (TextUtils.isEmpty(url)) {
            throw new RuntimeException("request url is null");
        }
        RequestBody body = null;
        // Only one body source is used, in this order: form builder, multipart builder, params as
        // JSON, then the body from setBody. For example, calling both putField and putParam sends
        // only the multipart part and drops the params.
        if (formBuilder != null) {
            body = formBuilder.build();
        } else if (multipartBuilder != null) {
            body = multipartBuilder.build();
        } else if (params != null) {
            body = RequestBody.create(JSON_MEDIA_TYPE, JSONUtil.toJson(params));
        } else if (requestBody != null) {
            body = requestBody;
        }

        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            builder.headers(Headers.of(headers));
        }

        if (body != null) {
            // A progress listener only wraps the body; without one, the body is sent as is.
            RequestBody sent = listener == null ? body : ProgressBodies.wrap(body, listener);
            if (requestType == RequestType.put) {
                builder.put(sent);
            } else if (requestType == RequestType.delete) {
                builder.delete(sent);
            } else {
                builder.post(sent);
            }
        } else {
            // With no body, DELETE is sent empty, while PUT and POST send JSONUtil's serialization
            // of an empty string, since okhttp requires a body for those two methods.
            if (requestType == RequestType.delete) {
                builder.delete();
            } else if (requestType == RequestType.put) {
                builder.put(RequestBody.create(JSON_MEDIA_TYPE, JSONUtil.toJson("")));
            } else if (requestType == RequestType.post) {
                builder.post(RequestBody.create(JSON_MEDIA_TYPE, JSONUtil.toJson("")));
            }
        }
        return execute(builder.build(), callback);
    }

    /**
     * Uses the given URL rather than the url field, plus the current headers. No body or method is
     * set, so okhttp sends a GET.
     */
    public void getStringAsync(String url, final ResponseCallback callback) {
        execute(buildRequestFor(url), callback);
    }

    /**
     * Sends the same GET, but DataCallback expects a JSON envelope with code and data fields.
     */
    public void requestStringAsync(String url, final ResponseCallback callback) {
        HttpClient.enqueue(buildRequestFor(url), new DataCallback(this, callback));
    }

    public Request build() {
        return buildRequestFor(this.url);
    }

    public Request buildRequestFor(String url) {
        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            builder.headers(Headers.of(headers));
        }
        return builder.url(url).build();
    }

    public BaseRequest setRequestType(RequestType requestType) {
        this.requestType = requestType;
        return this;
    }


    public BaseRequest setUrl(String url) {
        this.url = url;
        return this;
    }
}
