/*
 * Holds one OkHttpClient, built once in the static initializer and shared by every request.
 * enqueue creates a call on it, starts it asynchronously and returns the Call, which callers may
 * cancel. Cookies are saved and loaded through a PersistentCookieJar. The initializer reads
 * AppContext.getInstance(), so the app context must exist before this class is first used.
 */
package tordazo.app.base.okhttp;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import tordazo.app.base.AppContext;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpClient {
    /**
     * Built once, so all calls share its connection pool and cookie jar.
     */
    private static final OkHttpClient client;

    private static class TrustAllManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] arg0, String arg1) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] arg0, String arg1) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    private static class TrustAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }

    private static SSLSocketFactory createTrustAllSocketFactory() {
        SSLSocketFactory sslFactory = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{
                    new TrustAllManager()
            }, new SecureRandom());
            sslFactory = sslContext.getSocketFactory();
        } catch (Exception e) {

        }
        return sslFactory;
    }

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.cookieJar(new PersistentCookieJar());

        // Debug builds log full bodies and accept any certificate and host name.
        if (AppContext.getInstance().isDebug()) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(interceptor);

            SSLSocketFactory sslFactory = createTrustAllSocketFactory();
            builder.sslSocketFactory(sslFactory);
            builder.hostnameVerifier(new TrustAllHostnameVerifier());
        }

        client = builder.build();
    }

    /**
     * Returns immediately. okhttp later runs the callback on one of its worker threads, not on the
     * caller's thread.
     */
    public static Call enqueue(Request request, Callback callback) {
        Call call = client.newCall(request);
        call.enqueue(callback);
        return call;
    }

    /**
     * Exposes the same shared instance, for example for calls made outside enqueue.
     */
    public static OkHttpClient getClient() {
        return client;
    }
}
