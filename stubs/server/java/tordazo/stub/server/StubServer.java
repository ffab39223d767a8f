/*
 * Stand-in for the app's server, which cannot be had: a small working replacement on okhttp's
 * MockWebServer, on the tests' class path only.
 */
package tordazo.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.tencent.imsdk.friendship.FriendshipNativeManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * A stand-in for the app's server, which cannot be had: a small working replacement that answers
 * every call ApiClient makes, from state it keeps in memory.
 *
 * <ul>
 * <li>REST calls under {@code /api/...} carry the session as {@code Cookie: sessionid=...}; a 2xx
 * reply is the raw JSON the callers parse, an error is {@code {"reason","message"}} (a missing or
 * unknown session gives 401 UserNotLogin).</li>
 * <li>Commands are {@code GET /bzapi/?param=<Base64 of cmd=..&token=..&k=v>} and answer
 * {@code {"code":0,"data":...}} or an error code with its text in data (4004: not logged in).</li>
 * <li>The karaoke room's WebSocket lives at the {@code connect_url} a room join gives.</li>
 * <li>Files it names (placeholders from {@code server/files/} and uploads) and the web pages the
 * app opens are served from the same host.</li>
 * </ul>
 *
 * State is seeded from {@code server/seed.json} at start (users, rooms, songs, works, medals,
 * gifts, banners) and every reply is computed from it and the request. It listens on 127.0.0.1
 * at the port of the system property {@code stub.server.port} (8321 by default, the manifest's
 * serverHost). Built on okhttp's MockWebServer with one dispatcher and a table of routes.
 */
public final class StubServer {

    /** A failed call: HTTP status and reason for REST, the code for commands, and the text. */
    static final class Fail extends RuntimeException {
        final int status;
        final String reason;
        final int code;

        Fail(int status, String reason, int code, String message) {
            super(message);
            this.status = status;
            this.reason = reason;
            this.code = code;
        }
    }

    static Fail invalid(String message) {
        return new Fail(400, "InvalidArgument", 4001, message);
    }

    static Fail denied(String message) {
        return new Fail(403, "PermissionDenied", 4003, message);
    }

    static Fail notFound(String message) {
        return new Fail(404, "NotFound", 4040, message);
    }

    static Fail failCode(int code, String message) {
        return new Fail(400, "InvalidArgument", code, message);
    }

    /** One uploaded part of a multipart body. */
    static final class Part {
        String name;
        String filename;
        String type;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** A request as a handler sees it. */
    static final class Call {
        final RecordedRequest request;
        final Matcher path;
        final Map<String, String> params;
        final State.User user;
        /** The session id the call came with. */
        final String token;
        private JsonObject json;
        private Map<String, Part> parts;

        Call(RecordedRequest request, Matcher path, Map<String, String> params, String token, State.User user) {
            this.request = request;
            this.path = path;
            this.params = params;
            this.token = token;
            this.user = user;
        }

        long id(int group) {
            return Long.parseLong(path.group(group));
        }

        String param(String name) {
            return params.get(name);
        }

        long longParam(String name, long fallback) {
            String value = params.get(name);
            try {
                return value == null || value.isEmpty() || "null".equals(value) ? fallback : Long.parseLong(value);
            } catch (NumberFormatException e) {
                throw invalid("Bad number for " + name);
            }
        }

        String contentType() {
            String type = request.getHeader("Content-Type");
            return type == null ? "application/octet-stream" : type;
        }

        byte[] body() {
            return request.getBody().clone().readByteArray();
        }

        /** The JSON object body (the app sends its "form" fields as JSON). */
        JsonObject json() {
            if (json == null) {
                String text = request.getBody().clone().readUtf8();
                JsonElement element = text.isEmpty() ? null : JsonParser.parseString(text);
                json = element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            }
            return json;
        }

        Map<String, Part> parts() {
            if (parts == null) {
                parts = contentType().startsWith("multipart/") ? multipart(body(), contentType()) : new LinkedHashMap<>();
            }
            return parts;
        }

        /** A text field from a JSON or multipart body, or null. */
        String field(String name) {
            if (contentType().startsWith("multipart/")) {
                Part part = parts().get(name);
                return part == null || part.filename != null ? null : part.text();
            }
            JsonElement value = json().get(name);
            return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
        }

        long longField(String name, long fallback) {
            String value = field(name);
            try {
                return value == null || value.isEmpty() ? fallback : (long) Double.parseDouble(value);
            } catch (NumberFormatException e) {
                throw invalid("Bad number for " + name);
            }
        }

        State.User me() {
            return user;
        }
    }

    interface Handler {
        Object handle(Call call) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final boolean open;
        final Handler handler;

        Route(String method, String pattern, boolean open, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(pattern);
            this.open = open;
            this.handler = handler;
        }
    }

    /** Held so the quieter level set on MockWebServer's logger is not lost with the logger. */
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

    private final State state;
    private final Rooms rooms;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, Handler> commands = new LinkedHashMap<>();
    private MockWebServer server;

    public StubServer() {
        InputStream seed = StubServer.class.getClassLoader().getResourceAsStream("server/seed.json");
        if (seed == null) {
            throw new IllegalStateException("server/seed.json is not on the class path");
        }
        state = new State(seed);
        rooms = new Rooms(state);
        Api.register(this, state, rooms);
        Commands.register(this, state, rooms);
    }

    void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, false, handler));
    }

    /** A route answered without a session. */
    void openRoute(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, true, handler));
    }

    void command(String name, Handler handler) {
        commands.put(name, handler);
    }

    /** The in-memory state. */
    public State state() {
        return state;
    }

    /** Starts on the port of the system property stub.server.port, 8321 by default. */
    public StubServer start() throws IOException {
        return start(Integer.getInteger("stub.server.port", 8321));
    }

    /** Starts on 127.0.0.1 at the given port (0 takes a free one). */
    public StubServer start(int port) throws IOException {
        SERVER_LOG.setLevel(Level.WARNING);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return StubServer.this.dispatch(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), port);
        synchronized (state) {
            state.base = "http://127.0.0.1:" + server.getPort();
        }
        // The IM service takes each user's follows as friends, and the blacklist, from here.
        FriendshipNativeManager.setRelationSource(new FriendshipNativeManager.RelationSource() {
            @Override
            public List<String> friendsOf(String user) {
                return relations(user, true);
            }

            @Override
            public List<String> blackListOf(String user) {
                return relations(user, false);
            }
        });
        return this;
    }

    /** The ids a user follows, or blocks; none for an id that is no user of this server. */
    private List<String> relations(String userId, boolean following) {
        List<String> ids = new ArrayList<>();
        synchronized (state) {
            State.User user = userId.matches("\\d+") ? state.users.get(Long.parseLong(userId)) : null;
            if (user != null) {
                for (long id : following ? user.following : user.blacklist) {
                    ids.add(String.valueOf(id));
                }
            }
        }
        return ids;
    }

    /** "http://127.0.0.1:PORT", the value serverHost must hold. */
    public String url() {
        return state.base;
    }

    public void shutdown() throws IOException {
        rooms.closeAll();
        server.shutdown();
    }

    private MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        try {
            if (path.startsWith("/files/")) {
                return file(path.substring(1));
            }
            if (path.startsWith("/ws/ktv/")) {
                synchronized (state) {
                    return rooms.open(request, Long.parseLong(path.substring("/ws/ktv/".length())), session(request));
                }
            }
            if (path.startsWith("/bzapi")) {
                return command(url);
            }
            if (path.startsWith("/api/") || path.startsWith("/vod/")) {
                return rest(request, url, path);
            }
            return page(request, url);
        } catch (Fail fail) {
            return json(fail.status, State.obj("reason", fail.reason, "message", fail.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            return json(500, State.obj("reason", "InternalError", "message", String.valueOf(e)));
        }
    }

    private State.User session(RecordedRequest request) {
        return state.session(cookie(request, "sessionid"));
    }

    private static String cookie(RecordedRequest request, String name) {
        String cookie = request.getHeader("Cookie");
        if (cookie != null) {
            for (String pair : cookie.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && name.equals(kv[0])) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    private MockResponse rest(RecordedRequest request, HttpUrl url, String path) throws Fail {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher matcher = route.pattern.matcher(path);
            if (!matcher.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(request.getMethod())) {
                continue;
            }
            Map<String, String> query = new LinkedHashMap<>();
            for (String name : url.queryParameterNames()) {
                query.put(name, url.queryParameter(name));
            }
            synchronized (state) {
                String token = cookie(request, "sessionid");
                State.User user = state.session(token);
                if (user == null && !route.open) {
                    throw new Fail(401, "UserNotLogin", 4004, "Please log in again");
                }
                try {
                    return json(200, route.handler.handle(new Call(request, matcher, query, token, user)));
                } catch (Fail e) {
                    throw e;
                } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
                    throw invalid("Bad request: " + e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Fail(500, "InternalError", 5000, String.valueOf(e));
                }
            }
        }
        throw pathKnown ? new Fail(405, "MethodNotAllowed", 4050, request.getMethod() + " is not allowed here")
                : notFound("No such call: " + path);
    }

    /** GET /bzapi/?param=...: the command answers {"code":0,"data":...} or its error code. */
    private MockResponse command(HttpUrl url) {
        Map<String, String> params = new LinkedHashMap<>();
        String packed = url.queryParameter("param");
        if (packed != null) {
            String query = new String(Base64.getDecoder().decode(packed), StandardCharsets.UTF_8);
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        Handler handler = commands.get(params.get("cmd"));
        if (handler == null) {
            return json(200, State.obj("code", 4040, "data", "Unknown command " + params.get("cmd")));
        }
        synchronized (state) {
            State.User user = state.session(params.get("token"));
            if (user == null && !Commands.isOpen(params.get("cmd"))) {
                return json(200, State.obj("code", 4004, "data", "Please log in again"));
            }
            try {
                return json(200, State.obj("code", 0, "data", handler.handle(new Call(null, null, params, params.get("token"), user))));
            } catch (Fail fail) {
                return json(200, State.obj("code", fail.code, "data", fail.getMessage()));
            } catch (Exception e) {
                e.printStackTrace();
                return json(200, State.obj("code", 5000, "data", String.valueOf(e)));
            }
        }
    }

    private MockResponse json(int status, Object body) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(state.toJson(body));
    }

    /** A placeholder from the class path or an upload. */
    private MockResponse file(String path) {
        byte[] bytes;
        String type;
        synchronized (state) {
            State.Upload upload = state.uploads.get(path.substring(path.lastIndexOf('/') + 1));
            bytes = path.startsWith("files/uploads/") && upload != null ? upload.bytes : null;
            type = upload != null ? upload.type : null;
        }
        if (bytes == null) {
            try (InputStream in = StubServer.class.getClassLoader().getResourceAsStream("server/" + path)) {
                if (in == null || path.contains("..")) {
                    throw notFound("No such file: " + path);
                }
                bytes = in.readAllBytes();
            } catch (IOException e) {
                throw notFound("Unreadable file: " + path);
            }
            type = typeOf(path);
        }
        return new MockResponse().setHeader("Content-Type", type).setBody(new Buffer().write(bytes));
    }

    static String typeOf(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "mp3": return "audio/mpeg";
            case "m4a": return "audio/mp4";
            case "mp4": return "video/mp4";
            case "lrc": return "text/plain; charset=utf-8";
            case "zip": return "application/zip";
            default: return "application/octet-stream";
        }
    }

    static String extOf(String type, String fallback) {
        if (type == null) {
            return fallback;
        }
        if (type.startsWith("image/png")) return "png";
        if (type.startsWith("image/jpeg")) return "jpg";
        if (type.startsWith("audio/mpeg")) return "mp3";
        if (type.startsWith("audio/mp4")) return "m4a";
        if (type.startsWith("video/mp4")) return "mp4";
        return fallback;
    }

    /**
     * The web pages the app opens in its WebView (/app/..., /games/...) and the share links: a
     * plain page naming the page and what it is about, for the user of the WebView's token cookie.
     */
    private MockResponse page(RecordedRequest request, HttpUrl url) {
        String path = url.encodedPath();
        if (!path.startsWith("/app/") && !path.startsWith("/games/") && !path.equals("/videoRoom")
                && !path.equals("/songShare") && !path.equals("/ktvShare")) {
            throw notFound("No such page: " + path);
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(path)).append("</title></head><body><h1>").append(escape(path)).append("</h1>");
        synchronized (state) {
            State.User user = state.session(cookie(request, "token"));
            if (user != null) {
                html.append("<p>").append(escape(user.nickname)).append(": ").append(user.point).append(" diamonds, ")
                        .append(user.coin).append(" coins, ").append(user.vip ? "VIP" : "not VIP").append("</p>");
            }
            String id = url.queryParameter(url.queryParameter("songId") != null ? "songId" : "id");
            if (id != null && id.matches("\\d+")) {
                State.Post post = state.posts.get(Long.parseLong(id));
                State.Room room = state.rooms.get(Long.parseLong(id));
                if (post != null) {
                    html.append("<p>").append(escape(post.content)).append("</p>");
                } else if (room != null) {
                    html.append("<p>").append(escape(room.name)).append("</p>");
                }
            }
        }
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(html.append("</body></html>").toString());
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static Map<String, Part> multipart(byte[] body, String contentType) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new LinkedHashMap<>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, headerEnd, start);
            if (next < 0 || headersEnd < 0) {
                break;
            }
            Part part = new Part();
            for (String header : new String(body, start, headersEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = header.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = attribute(header, "name");
                    part.filename = attribute(header, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.type = header.substring(header.indexOf(':') + 1).trim();
                }
            }
            part.data = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            parts.put(part.name, part);
            at = next;
        }
        return parts;
    }

    private static String attribute(String header, String name) {
        Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Starts the server alone and keeps it running until the process is stopped. */
    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer().start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                server.shutdown();
            } catch (IOException ignored) {
            }
        }));
        System.out.println("Server stand-in listening at " + server.url());
        Thread.currentThread().join();
    }
}
