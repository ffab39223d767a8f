/*
 * Adapts a PersistentCookieStore, created with the app context, to okhttp's CookieJar. Every
 * cookie from a response is added to the store under its URL, and each request gets the store's
 * cookies for its URL.
 */
package tordazo.app.base.okhttp;

import java.util.List;

import tordazo.app.base.AppContext;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class PersistentCookieJar implements CookieJar {

    private final PersistentCookieStore cookieStore;

    public PersistentCookieJar() {
        this.cookieStore = new PersistentCookieStore(AppContext.getInstance());
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        if (cookies != null && cookies.size() > 0) {
            for (Cookie item : cookies) {
                cookieStore.add(url, item);
            }
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return cookieStore.get(url);
    }
}
