/*
 * Part of the stand-in for the app's server (which cannot be had): see StubServer.
 */
package tordazo.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

/**
 * The karaoke rooms' WebSocket: who is in each room, the seats (seat 0 is the singer's, the
 * others are for talking), the song queue and the chat, told to every member. Frames are
 * {@code {"type":T,"data":"<JSON text>"}} as the room's socket client reads them; the client
 * sends {@code {"type":T,"data":{...}}}.
 */
final class Rooms {

    /** A room while people are in it. */
    final class Live {
        final State.Room room;
        final List<Conn> conns = new ArrayList<>();
        final long[] seats;
        final boolean[] locked;
        final boolean[] muted;
        /** Songs to sing; the first is the singer's, sung once confirmed. */
        final List<Turn> queue = new ArrayList<>();
        boolean singing;
        /** uid to the millisecond their chat ban ends. */
        final Map<Long, Long> forbidden = new HashMap<>();

        Live(State.Room room) {
            this.room = room;
            int size = state.config.maxMicUsers;
            seats = new long[size];
            locked = new boolean[size];
            muted = new boolean[size];
        }

        boolean isOnline(long uid) {
            for (Conn c : conns) {
                if (c.user.id == uid) {
                    return true;
                }
            }
            return false;
        }

        int onlineCount() {
            return online().size();
        }

        List<State.User> online() {
            Set<State.User> users = new LinkedHashSet<>();
            for (Conn c : conns) {
                users.add(c.user);
            }
            return new ArrayList<>(users);
        }

        int seatOf(long uid) {
            for (int i = 0; i < seats.length; i++) {
                if (seats[i] == uid) {
                    return i;
                }
            }
            return -1;
        }

        int queueIndexOf(long uid) {
            for (int i = 0; i < queue.size(); i++) {
                if (queue.get(i).user.id == uid) {
                    return i;
                }
            }
            return -1;
        }
    }

    /** A song someone queued to sing. */
    static final class Turn {
        State.User user;
        String musicId;
        String musicName;
        int duration;
        String lyricUrl;
        long start;
        boolean video;
    }

    /** One member's socket. */
    final class Conn extends WebSocketListener {
        final State.User user;
        final Live live;
        final String password;
        WebSocket socket;
        boolean gone;

        Conn(State.User user, Live live, String password) {
            this.user = user;
            this.live = live;
            this.password = password;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (state) {
                socket = webSocket;
                enter(this);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            synchronized (state) {
                if (!gone) {
                    try {
                        receive(this, text);
                    } catch (RuntimeException e) {
                        // A malformed frame is dropped; the connection stays.
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            synchronized (state) {
                leave(this);
            }
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            synchronized (state) {
                leave(this);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            synchronized (state) {
                leave(this);
            }
        }
    }

    private final State state;

    Rooms(State state) {
        this.state = state;
    }

    Live live(State.Room room) {
        if (room.live == null) {
            room.live = new Live(room);
        }
        return room.live;
    }

    /** Answers the socket handshake at the connect_url; the session comes as the cookie. */
    MockResponse open(RecordedRequest request, long roomId, State.User user) {
        State.Room room = state.rooms.get(roomId);
        if (room == null || user == null) {
            return new MockResponse().setResponseCode(room == null ? 404 : 401).setBody(state.toJson(State.obj(
                    "reason", room == null ? "NotFound" : "UserNotLogin",
                    "message", room == null ? "No such room" : "Please log in again")));
        }
        String password = request.getRequestUrl().queryParameter("password");
        return new MockResponse().withWebSocketUpgrade(new Conn(user, live(room), password));
    }

    // ---- sending ----

    private String frame(String type, Object data) {
        return state.toJson(State.obj("type", type, "data", state.toJson(data)));
    }

    void send(Conn conn, String type, Object data) {
        if (!conn.gone && conn.socket != null) {
            conn.socket.send(frame(type, data));
        }
    }

    void sendTo(Live live, long uid, String type, Object data) {
        for (Conn c : new ArrayList<>(live.conns)) {
            if (c.user.id == uid) {
                send(c, type, data);
            }
        }
    }

    void broadcast(State.Room room, String type, Object data) {
        if (room.live == null) {
            return;
        }
        String frame = frame(type, data);
        for (Conn c : new ArrayList<>(room.live.conns)) {
            if (!c.gone && c.socket != null) {
                c.socket.send(frame);
            }
        }
    }

    private Map<String, Object> member(Live live, State.User u) {
        return state.memberJson(u, live.room, null);
    }

    private Map<String, Object> turnJson(Live live, Turn t) {
        Map<String, Object> json = member(live, t.user);
        json.put("music_id", t.musicId);
        json.put("music_name", t.musicName);
        json.put("music_duration", t.duration);
        json.put("music_start", t.start);
        json.put("lyric_url", t.lyricUrl);
        json.put("enable_video", t.video);
        return json;
    }

    /** The seats and queue as every member sees them (micqueue.change). */
    private void sendQueue(Live live) {
        List<Long> users = new ArrayList<>();
        List<Object> status = new ArrayList<>();
        for (int i = 0; i < live.seats.length; i++) {
            users.add(live.seats[i]);
            status.add(State.obj("locked", live.locked[i], "muted", live.muted[i]));
        }
        List<Object> waiting = new ArrayList<>();
        for (Turn t : live.queue) {
            waiting.add(turnJson(live, t));
        }
        boolean video = live.singing && live.queue.get(0).video;
        broadcast(live.room, "micqueue.change", State.obj("users", users, "waiting", waiting, "status", status,
                "enable_video", video));
    }

    private void status(Live live, long uid, int index, String status) {
        sendTo(live, uid, "micqueue.join.status", State.obj("index", index, "status", status,
                "muted", index >= 0 && index < live.muted.length && live.muted[index]));
    }

    private String rtcToken(State.Room room, State.User user) {
        String raw = room.id + ":" + user.id + ":" + (State.now() + 86400) + ":" + UUID.randomUUID();
        return Base64.getEncoder().encodeToString(raw.getBytes());
    }

    // ---- entering and leaving ----

    private void enter(Conn conn) {
        Live live = conn.live;
        State.Room room = live.room;
        if (room.blacklist.contains(conn.user.id)) {
            close(conn, "InBlacklist", "You were removed from this room");
            return;
        }
        boolean hasPassword = room.password != null && !room.password.isEmpty();
        if (hasPassword && state.roleIn(room, conn.user.id) < 100 && !room.password.equals(conn.password)) {
            boolean none = conn.password == null || conn.password.isEmpty();
            close(conn, none ? "ChannelNeedPassword" : "ChannelPasswordMismatch",
                    none ? "This room needs a password" : "The password is wrong");
            return;
        }
        boolean first = !live.isOnline(conn.user.id);
        live.conns.add(conn);
        if (first) {
            for (Conn c : new ArrayList<>(live.conns)) {
                if (c.user.id != conn.user.id) {
                    send(c, "user.join", State.obj("user", member(live, conn.user)));
                }
            }
        }
        List<Object> users = new ArrayList<>();
        for (State.User u : live.online()) {
            users.add(member(live, u));
        }
        send(conn, "channel.init", State.obj("rtc_appid", state.config.rtcAppId, "rtc_channel", "ktv-" + room.id,
                "rtc_token", rtcToken(room, conn.user), "info", state.channelJson(room, conn.user),
                "max_mic_users", live.seats.length, "is_member", state.roleIn(room, conn.user.id) >= 100,
                "users", users));
        sendQueue(live);
    }

    private void leave(Conn conn) {
        if (conn.gone) {
            return;
        }
        conn.gone = true;
        Live live = conn.live;
        if (!live.conns.remove(conn) || live.isOnline(conn.user.id)) {
            return;
        }
        leaveMic(live, conn.user);
        broadcast(live.room, "user.quit", State.obj("user", member(live, conn.user)));
    }

    /** Sends channel.close and ends the socket. */
    private void close(Conn conn, String reason, String message) {
        send(conn, "channel.close", State.obj("reason", reason, "message", message));
        WebSocket socket = conn.socket;
        leave(conn);
        if (socket != null) {
            socket.close(1000, reason);
        }
    }

    /** Removes a user from the room's sockets, e.g. kicked or blacklisted. */
    void kick(State.Room room, long uid, String reason, String message) {
        if (room.live == null) {
            return;
        }
        for (Conn c : new ArrayList<>(room.live.conns)) {
            if (c.user.id == uid) {
                close(c, reason, message);
            }
        }
    }

    /** The room is gone: everyone is told and let go. */
    void dismiss(State.Room room, String message) {
        if (room.live == null) {
            return;
        }
        for (Conn c : new ArrayList<>(room.live.conns)) {
            close(c, "ChannelDismissed", message);
        }
        room.live = null;
    }

    void closeAll() {
        synchronized (state) {
            for (State.Room room : state.rooms.values()) {
                if (room.live != null) {
                    for (Conn c : new ArrayList<>(room.live.conns)) {
                        if (c.socket != null) {
                            c.socket.close(1001, "Server stopping");
                        }
                        leave(c);
                    }
                }
            }
        }
    }

    /** The room's settings changed: each member gets the new info (channel.update). */
    void channelUpdated(State.Room room) {
        if (room.live == null) {
            return;
        }
        for (Conn c : new ArrayList<>(room.live.conns)) {
            send(c, "channel.update", State.obj("info", state.channelJson(room, c.user)));
        }
    }

    void userUpdated(State.Room room, State.User user) {
        if (room.live != null) {
            broadcast(room, "user.update", member(room.live, user));
        }
    }

    // ---- seats and queue ----

    private void leaveMic(Live live, State.User user) {
        boolean changed = false;
        int seat = live.seatOf(user.id);
        if (seat > 0) {
            live.seats[seat] = 0;
            live.muted[seat] = false;
            changed = true;
        }
        int index = live.queueIndexOf(user.id);
        if (index == 0) {
            live.queue.remove(0);
            nextTurn(live);
            changed = true;
        } else if (index > 0) {
            live.queue.remove(index);
            changed = true;
        }
        if (changed) {
            sendQueue(live);
        }
    }

    /** Seat 0 empties; the next in the queue is asked to get ready (micqueue.join.ready). */
    private void nextTurn(Live live) {
        live.singing = false;
        live.seats[0] = 0;
        live.muted[0] = false;
        if (!live.queue.isEmpty()) {
            State.User next = live.queue.get(0).user;
            sendTo(live, next.id, "micqueue.join.ready", State.obj("allow_video", true,
                    "consume_video_tickets", next.videoTickets, "expire_in", 10));
        }
    }

    private void join(Conn conn, JsonObject data) {
        Live live = conn.live;
        State.User me = conn.user;
        int index = data.has("index") ? data.get("index").getAsInt() : 0;
        if (!data.has("music_Id")) {
            if (index <= 0 || index >= live.seats.length || live.seats[index] != 0 || live.locked[index]
                    || live.queueIndexOf(me.id) == 0) {
                status(live, me.id, index, "conflict");
                return;
            }
            int old = live.seatOf(me.id);
            if (old > 0) {
                live.seats[old] = 0;
            }
            live.seats[index] = me.id;
            status(live, me.id, index, "success");
            sendQueue(live);
            return;
        }
        if (live.locked[0] || live.queueIndexOf(me.id) >= 0) {
            status(live, me.id, 0, "conflict");
            return;
        }
        Turn turn = new Turn();
        turn.user = me;
        turn.musicId = text(data, "music_Id");
        turn.musicName = text(data, "music_name");
        turn.duration = data.has("music_duration") ? data.get("music_duration").getAsInt() : 0;
        turn.lyricUrl = text(data, "lyric_url");
        live.queue.add(turn);
        State.Song song = state.songs.get(turn.musicId);
        if (song != null) {
            song.hot++;
        }
        if (live.queue.size() == 1) {
            status(live, me.id, 0, "success");
            nextTurn(live);
        } else {
            status(live, me.id, live.queue.size() - 1, "waiting");
        }
        sendQueue(live);
    }

    /** The singer is ready: the song starts for everyone (micqueue.join.confirm). */
    private void confirm(Conn conn, JsonObject data) {
        Live live = conn.live;
        if (live.queue.isEmpty() || live.queue.get(0).user.id != conn.user.id || live.singing) {
            return;
        }
        Turn turn = live.queue.get(0);
        boolean wantsVideo = data.has("enable_video") && data.get("enable_video").getAsBoolean();
        if (wantsVideo && conn.user.videoTickets >= state.config.videoTicketsPerSong) {
            conn.user.videoTickets -= state.config.videoTicketsPerSong;
            turn.video = true;
        }
        turn.start = System.currentTimeMillis();
        int old = live.seatOf(conn.user.id);
        if (old > 0) {
            live.seats[old] = 0;
        }
        live.seats[0] = conn.user.id;
        live.singing = true;
        broadcast(live.room, "micqueue.join.confirm", turnJson(live, turn));
        sendQueue(live);
    }

    private void move(Conn conn, JsonObject data) {
        Live live = conn.live;
        long target = data.get("user_id").getAsLong();
        String direction = text(data, "direction");
        int i = live.queueIndexOf(target);
        boolean manager = state.roleIn(live.room, conn.user.id) >= 200;
        if (i < 1 || !(manager || ("remove".equals(direction) && target == conn.user.id))) {
            return;
        }
        Turn turn = live.queue.get(i);
        if ("top".equals(direction)) {
            live.queue.remove(i);
            live.queue.add(1, turn);
        } else if ("up".equals(direction) && i > 1) {
            live.queue.set(i, live.queue.get(i - 1));
            live.queue.set(i - 1, turn);
        } else if ("down".equals(direction) && i < live.queue.size() - 1) {
            live.queue.set(i, live.queue.get(i + 1));
            live.queue.set(i + 1, turn);
        } else if ("remove".equals(direction)) {
            live.queue.remove(i);
        }
        sendQueue(live);
    }

    // ---- what members send ----

    private static String text(JsonObject data, String name) {
        JsonElement e = data.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Whether the sender's role is manager or more and above the target's. */
    private boolean outranks(Live live, State.User me, long target) {
        int mine = state.roleIn(live.room, me.id);
        return mine >= 200 && mine > state.roleIn(live.room, target);
    }

    private void receive(Conn conn, String text) {
        JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
        String type = frame.get("type").getAsString();
        JsonObject data = frame.has("data") && frame.get("data").isJsonObject() ? frame.getAsJsonObject("data") : new JsonObject();
        Live live = conn.live;
        State.User me = conn.user;
        switch (type) {
            case "channel.ping":
                // A binary frame keeps the client's liveness clock going.
                conn.socket.send(ByteString.encodeUtf8(text));
                break;
            case "token.refresh":
                send(conn, "token.refresh", State.obj("rtc_token", rtcToken(live.room, me)));
                break;
            case "micqueue.join":
                join(conn, data);
                break;
            case "micqueue.join.confirm":
                confirm(conn, data);
                break;
            case "micqueue.leave":
                leaveMic(live, me);
                break;
            case "micqueue.lock":
                if (state.roleIn(live.room, me.id) >= 200) {
                    boolean lock = data.get("locked").getAsBoolean();
                    if (data.has("all") && data.get("all").getAsBoolean()) {
                        java.util.Arrays.fill(live.locked, lock);
                    } else if (data.has("index")) {
                        live.locked[data.get("index").getAsInt()] = lock;
                    }
                    sendQueue(live);
                }
                break;
            case "micqueue.move":
                move(conn, data);
                break;
            case "micqueue.forcejoin": {
                long target = data.get("user_id").getAsLong();
                int index = data.get("index").getAsInt();
                State.User user = state.users.get(target);
                if (user != null && live.isOnline(target) && state.roleIn(live.room, me.id) >= 200
                        && index > 0 && index < live.seats.length && live.seats[index] == 0) {
                    int old = live.seatOf(target);
                    if (old > 0) {
                        live.seats[old] = 0;
                    }
                    live.seats[index] = target;
                    status(live, target, index, "success");
                    sendQueue(live);
                }
                break;
            }
            case "micqueue.forceleave": {
                State.User user = state.users.get(data.get("user_id").getAsLong());
                if (user != null && outranks(live, me, user.id)) {
                    leaveMic(live, user);
                }
                break;
            }
            case "micqueue.progress":
                if (live.singing && live.seats[0] == me.id) {
                    for (Conn c : new ArrayList<>(live.conns)) {
                        if (c.user.id != me.id) {
                            send(c, "micqueue.progress", State.obj("duration", data.get("duration").getAsInt(),
                                    "progress", data.get("progress").getAsInt()));
                        }
                    }
                }
                break;
            case "user.mute": {
                int seat = live.seatOf(me.id);
                if (seat >= 0) {
                    live.muted[seat] = data.get("muted").getAsBoolean();
                    sendQueue(live);
                }
                break;
            }
            case "user.kickoff": {
                long target = data.get("user_id").getAsLong();
                if (outranks(live, me, target)) {
                    kick(live.room, target, "KickedOut", me.nickname + " removed you from the room");
                }
                break;
            }
            case "user.text.forbidden": {
                State.User user = state.users.get(data.get("user_id").getAsLong());
                if (user != null && outranks(live, me, user.id)) {
                    live.forbidden.put(user.id, System.currentTimeMillis() + 10 * 60 * 1000L);
                    broadcast(live.room, "user.text.forbidden", State.obj("user", member(live, user)));
                }
                break;
            }
            case "user.sendmsg.text": {
                String content = text(data, "content");
                Long until = live.forbidden.get(me.id);
                if (until != null && until > System.currentTimeMillis()) {
                    send(conn, "user.text.failed", State.obj("status", "forbidden",
                            "minutes_remain", (int) ((until - System.currentTimeMillis()) / 60000) + 1));
                } else if (content != null && !content.isEmpty()) {
                    Map<String, Object> message = State.obj("from", member(live, me), "content", content,
                            "is_public", !data.has("to"));
                    if (data.has("to")) {
                        sendTo(live, me.id, "user.message.text", message);
                        sendTo(live, data.get("to").getAsLong(), "user.message.text", message);
                    } else {
                        broadcast(live.room, "user.message.text", message);
                    }
                }
                break;
            }
            case "user.sendmsg.animate":
                broadcast(live.room, "user.message.animate", State.obj("from", member(live, me),
                        "content", text(data, "content"), "is_public", true));
                break;
            case "notification.follow_user":
                broadcast(live.room, "notification.follow_user", State.obj("from", me.nickname, "to", text(data, "to")));
                break;
            case "video.status":
                if (live.singing && live.seats[0] == me.id) {
                    Turn turn = live.queue.get(0);
                    boolean enable = data.get("enable").getAsBoolean();
                    if (enable && !turn.video && me.videoTickets < state.config.videoTicketsPerSong) {
                        // Video needs tickets: it is closed again after a short grace.
                        send(conn, "video.stop", State.obj("after", 10));
                    }
                    turn.video = enable;
                    broadcast(live.room, "video.status", State.obj("enable", enable));
                }
                break;
            default:
                break;
        }
    }
}
