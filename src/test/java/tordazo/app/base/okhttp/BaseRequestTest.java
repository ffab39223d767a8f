/*
 * Sends BaseRequest calls to a MockWebServer started fresh for each test and checks how each reply
 * reaches the callback. rest and command each queue one reply, send one request in the REST or the
 * command form, and block in await until the callback from into has written its result. The
 * results read as "ok:body" or "error:code:message", so each test compares whole strings.
 */
package tordazo.app.base.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tordazo.app.base.AppContext;

/**
 * The two reply envelopes of BaseRequest against a local server: REST replies (raw JSON on 2xx,
 * {"reason","message"} on errors) and command replies ({"code","data"}).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class BaseRequestTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** "ok:body" or "error:code:message", once the callback has run on the main thread. */
    private static String await(AtomicReference<String> result) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds; each round runs the tasks posted to the
        // main looper, where the callback is delivered.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails if neither callback method ran within the wait.
        assertNotNull("no callback", result.get());
        return result.get();
    }

    private static BaseRequest.ResponseCallback into(AtomicReference<String> result) {
        return new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                result.set("ok:" + response);
            }

            @Override
            public void onError(int errorCode, String error) {
                result.set("error:" + errorCode + ":" + error);
            }
        };
    }

    private String rest(MockResponse reply) throws Exception {
        server.enqueue(reply);
        AtomicReference<String> result = new AtomicReference<>();
        // The REST form: a URL, parameters added with putParam, and sendAsync.
        new BaseRequest().setUrl(server.url("/api/user/login").toString())
                .putParam("user_id", 1001).sendAsync(into(result));
        return await(result);
    }

    private String command(MockResponse reply) throws Exception {
        server.enqueue(reply);
        AtomicReference<String> result = new AtomicReference<>();
        // The command form: the whole request is in the URL's query.
        new BaseRequest().requestStringAsync(server.url("/bzapi/?param=x").toString(), into(result));
        return await(result);
    }

    @Test
    public void restReplyIsPassedOnRawAndParamsGoAsJson() throws Exception {
        String reply = "{\"sessionid\":\"s1\",\"user\":{\"id\":1001}}";
        // A 2xx REST reply is handed on unchanged.
        assertEquals("ok:" + reply, rest(new MockResponse().setBody(reply)));
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        // The parameters go as a JSON object in a POST body.
        assertEquals("{\"user_id\":1001}", request.getBody().readUtf8());
        assertEquals("application/json; charset=utf-8", request.getHeader("Content-Type"));
    }

    @Test
    public void restErrorReasonsMapToCodes() throws Exception {
        // Reasons map to codes: UserNotLogin gives -200002, OnlyVIPCanPurchaseChannel gives
        // -200004, and any other reason gives -100000; the message is passed through.
        assertEquals("error:-200002:login again",
                rest(new MockResponse().setResponseCode(401).setBody("{\"reason\":\"UserNotLogin\",\"message\":\"login again\"}")));
        assertEquals("error:-200004:vip only",
                rest(new MockResponse().setResponseCode(403).setBody("{\"reason\":\"OnlyVIPCanPurchaseChannel\",\"message\":\"vip only\"}")));
        assertEquals("error:-100000:nope",
                rest(new MockResponse().setResponseCode(400).setBody("{\"reason\":\"Whatever\",\"message\":\"nope\"}")));
        // An error without a body, or one that is not JSON, is a network error.
        String network = "error:-100000:" + AppContext.getInstance().getString(tordazo.app.base.R.string.public_network_error);
        // A 500 with no body gives the network error string and code -100000.
        assertEquals(network, rest(new MockResponse().setResponseCode(500)));
        assertEquals(network, rest(new MockResponse().setResponseCode(502).setBody("Bad gateway")));
    }

    @Test
    public void commandEnvelopeGivesDataOrCode() throws Exception {
        assertEquals("ok:{\"payHistoryId\":\"p1\"}",
                command(new MockResponse().setBody("{\"code\":0,\"data\":{\"payHistoryId\":\"p1\"}}")));
        // The data field is passed on as JSON text, whether it is an object or an array.
        assertEquals("ok:[1,2]", command(new MockResponse().setBody("{\"code\":0,\"data\":[1,2]}")));
        // 4004 is the command server's "not logged in".
        assertEquals("error:-200002:token expired",
                command(new MockResponse().setBody("{\"code\":4004,\"data\":\"token expired\"}")));
        // Any other code is passed through unchanged with the data as the message.
        assertEquals("error:17:no coins", command(new MockResponse().setBody("{\"code\":17,\"data\":\"no coins\"}")));
        // A reply without a code field gives -100001 and the JSON error string.
        assertEquals("error:-100001:" + AppContext.getInstance().getString(tordazo.app.base.R.string.public_json_error),
                command(new MockResponse().setBody("{\"msg\":\"no code\"}")));
        // A failing HTTP status wins over the body: code 0 inside a 500 reply still gives the
        // network error.
        assertEquals("error:-100000:" + AppContext.getInstance().getString(tordazo.app.base.R.string.public_network_error),
                command(new MockResponse().setResponseCode(500).setBody("{\"code\":0,\"data\":1}")));
    }
}
