package tordazo.app.base.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tordazo.app.base.AppContext;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class PersistentCookieJarTest {

    @Test
    public void sessionCookieIsKeptAcrossJarsAndExpiredOneDropped() {
        HttpUrl url = HttpUrl.get("http://127.0.0.1:8321/api/user/login");
        Cookie session = Cookie.parse(url, "sessionid=abc; Max-Age=3600; Path=/");
        new PersistentCookieJar().saveFromResponse(url, Arrays.asList(session));

        // A new jar reads the stored cookie back, and sends it to other paths of the same host.
        List<Cookie> loaded = new PersistentCookieJar().loadForRequest(HttpUrl.get("http://127.0.0.1:8321/bzapi/"));
        assertEquals(1, loaded.size());
        assertEquals("sessionid", loaded.get(0).name());
        assertEquals("abc", loaded.get(0).value());
        assertTrue(new PersistentCookieJar().loadForRequest(HttpUrl.get("http://example.org/")).isEmpty());

        // A session-only cookie of the same name replaces it, and a restart brings back neither.
        new PersistentCookieJar().saveFromResponse(url, Arrays.asList(Cookie.parse(url, "sessionid=def; Path=/")));
        assertTrue(new PersistentCookieJar().loadForRequest(url).isEmpty());

        // The server ends the session with an expired cookie of the same name.
        PersistentCookieJar jar = new PersistentCookieJar();
        jar.saveFromResponse(url, Arrays.asList(Cookie.parse(url, "sessionid=; Max-Age=0; Path=/")));
        assertTrue(jar.loadForRequest(url).isEmpty());
        assertTrue(new PersistentCookieJar().loadForRequest(url).isEmpty());
    }
}
