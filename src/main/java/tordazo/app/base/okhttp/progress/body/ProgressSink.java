/*
 * Forwarding sink that counts the bytes passed to its delegate and posts a ProgressNotifier
 * through AppContext after each write.
 */
package tordazo.app.base.okhttp.progress.body;

import java.io.IOException;

import tordazo.app.base.AppContext;

import okio.Buffer;
import okio.ForwardingSink;
import okio.Sink;

class ProgressSink extends ForwardingSink {

    final ProgressRequestBody body;
    long bytesWritten = 0L;
    long totalBytes = 0L;

    ProgressSink(ProgressRequestBody body, Sink delegate) {
        super(delegate);
        this.body = body;
    }

    @Override
    public void write(Buffer source, long byteCount) throws IOException {
        super.write(source, byteCount);

        // The total is fetched on the first write, and again on later writes while it is still
        // zero.
        if (totalBytes == 0L) {
            totalBytes = body.contentLength();
        }

        // The count is added only after the delegate write returns, so a write that throws is
        // never counted.
        bytesWritten += byteCount;
        AppContext.getInstance().post(new ProgressNotifier(this));
    }
}
