/*
 * Request body that takes its content type and length from a wrapped body. On writeTo, it writes
 * the wrapped body through a buffered ProgressSink laid over the sink it is given. The listener
 * field is package-visible so that ProgressNotifier can read it.
 */
package tordazo.app.base.okhttp.progress.body;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Sink;

import tordazo.app.base.okhttp.progress.listener.ProgressListener;

public class ProgressRequestBody extends RequestBody {

    final ProgressListener listener;
    private final RequestBody requestBody;
    /**
     * A new sink is built on each writeTo call, so a repeated write starts counting from zero.
     */
    private BufferedSink bufferedSink;

    public ProgressRequestBody(RequestBody requestBody, ProgressListener listener) {
        this.requestBody = requestBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        // ProgressSink reads this as the total; OkHttp uses -1 for an unknown length, and then
        // done is never true.
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {

        wrapSink(sink);

        requestBody.writeTo(bufferedSink);

        // The flush pushes bytes still held in the Okio buffer through ProgressSink, so the last
        // chunk is counted and forwarded before writeTo returns.
        bufferedSink.flush();
    }

    // Each write goes to the sink it was given, wrapped so that progress is reported
    private Sink wrapSink(Sink sink) {
        bufferedSink = Okio.buffer(new ProgressSink(this, sink));
        return bufferedSink;
    }
}
