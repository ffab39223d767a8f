/*
 * Stamps System.currentTimeMillis() at three OkHttp call events and turns them into two durations
 * measured from the call start. callStart must have fired before either getter means anything, and
 * connectFailed stamps the same field as connectEnd, so a failed connect still yields a connect
 * time.
 */
package app.tordazo.mv.videoupload.impl.metrics;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;

public class CallTimingListener extends EventListener {
    private long headersStartTime;
    private long callStartTime;
    private long connectEndTime;

    /**
     * Until responseHeadersStart fires, headersStartTime is still 0, so this returns minus the
     * start time, a large negative value.
     */
    public long getTimeToResponseHeaders() {
        return headersStartTime - callStartTime;
    }

    public long getConnectTime() {
        return connectEndTime - callStartTime;
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        callStartTime = System.currentTimeMillis();
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        connectEndTime = System.currentTimeMillis();
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        connectEndTime = System.currentTimeMillis();
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        headersStartTime = System.currentTimeMillis();
    }
}
