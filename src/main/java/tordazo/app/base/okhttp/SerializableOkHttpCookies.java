package tordazo.app.base.okhttp;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

public class SerializableOkHttpCookies implements Serializable {
    private final transient Cookie cookie;
    private transient Cookie decodedCookie;

    public SerializableOkHttpCookies(Cookie cookie) {
        this.cookie = cookie;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        long expiresAt = in.readLong();
        String domain = (String) in.readObject();
        String path = (String) in.readObject();
        boolean secure = in.readBoolean();
        boolean httpOnly = in.readBoolean();
        boolean hostOnly = in.readBoolean();
        // persistent flag, not needed to rebuild the cookie
        in.readBoolean();

        Cookie.Builder builder = new Cookie.Builder();
        builder = builder.g(name);
        builder = builder.j(value);
        builder = builder.expiresAt(expiresAt);

        if (hostOnly) {
            builder = builder.e(domain);
        } else {
            builder = builder.b(domain);
        }
        builder = builder.h(path);
        if (secure) {
            builder = builder.i();
        }
        if (httpOnly) {
            builder = builder.f();
        }
        this.decodedCookie = builder.a();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(cookie.g());
        out.writeObject(cookie.r());
        out.writeLong(cookie.d());
        out.writeObject(cookie.b());
        out.writeObject(cookie.n());
        out.writeBoolean(cookie.p());
        out.writeBoolean(cookie.f());
        out.writeBoolean(cookie.e());
        out.writeBoolean(cookie.o());
    }

    public Cookie getCookie() {
        Cookie bestCookie = cookie;
        if (decodedCookie != null) {
            bestCookie = decodedCookie;
        }
        return bestCookie;
    }
}
