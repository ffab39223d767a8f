/*
 * Part of the stand-in for the app's server (which cannot be had): see StubServer.
 */
package tordazo.stub.server;

import static tordazo.stub.server.State.obj;
import static tordazo.stub.server.StubServer.denied;
import static tordazo.stub.server.StubServer.invalid;
import static tordazo.stub.server.StubServer.notFound;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import tordazo.stub.server.State.Post;
import tordazo.stub.server.State.Room;
import tordazo.stub.server.State.User;
import tordazo.stub.server.StubServer.Call;
import tordazo.stub.server.StubServer.Fail;
import tordazo.stub.server.StubServer.Part;

/**
 * The REST calls under /api/: users and follows, posts with comments, likes and favourites,
 * albums and uploads, karaoke rooms and their families, the home lists and search.
 */
final class Api {
    private static final int PAGE = 20;

    private final State state;
    private final Rooms rooms;

    private Api(State state, Rooms rooms) {
        this.state = state;
        this.rooms = rooms;
    }

    static void register(StubServer s, State state, Rooms rooms) {
        Api a = new Api(state, rooms);
        // users
        s.openRoute("POST", "/api/user/login", a::login);
        s.route("GET", "/api/user/login", c -> a.session(c.user, c.token));
        s.openRoute("GET", "/api/oauth2/([\\w-]+)/exchange", a::exchange);
        s.route("GET", "/api/user/profile/detail", a::profile);
        s.route("PUT", "/api/user/profile", a::updateProfile);
        s.route("PUT", "/api/user/avatar", c -> {
            c.user.avatar = a.upload(c, "png");
            return state.userJson(c.user, c.user);
        });
        s.route("POST", "/api/user/password", c -> {
            String password = c.field("password");
            if (password == null || password.length() < 6 || password.length() > 20) {
                throw invalid("The password needs 6 to 20 characters");
            }
            c.user.password = password;
            return obj("ok", true);
        });
        s.route("GET", "/api/user/imlogin", c -> obj("appid", state.config.imAppId, "userid", String.valueOf(c.user.id),
                "token", Base64.getEncoder().encodeToString((c.user.id + ":" + (State.now() + 86400) + ":"
                        + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8))));
        s.route("GET", "/api/user/fans", c -> obj("fans", a.users(state.fansOf(c.user), c.user)));
        s.route("GET", "/api/user/followers", c -> obj("followers", a.users(a.byIds(c.user.following), c.user)));
        s.route("POST", "/api/user/follow", c -> a.follow(c, true));
        s.route("DELETE", "/api/user/follow", c -> a.follow(c, false));
        s.route("POST", "/api/user/blacklist", c -> a.block(c, true));
        s.route("DELETE", "/api/user/blacklist", c -> a.block(c, false));
        s.route("POST", "/api/users/profile", c -> {
            List<Long> ids = new ArrayList<>();
            for (JsonElement id : c.json().getAsJsonArray("ids")) {
                ids.add(id.getAsLong());
            }
            return a.users(a.byIds(ids), c.user);
        });
        s.route("PUT", "/api/user/album", c -> {
            if (c.user.album.size() >= 30) {
                throw invalid("The album is full");
            }
            State.Photo photo = new State.Photo();
            photo.id = state.nextId();
            photo.url = a.upload(c, "jpg");
            c.user.album.add(photo);
            return a.photo(photo, c.user);
        });
        s.route("GET", "/api/user/album", c -> {
            User owner = a.user(c.longParam("id", c.user.id));
            long limit = c.longParam("limit", Long.MAX_VALUE);
            List<Object> photos = new ArrayList<>();
            for (int i = owner.album.size() - 1; i >= 0 && photos.size() < limit; i--) {
                photos.add(a.photo(owner.album.get(i), owner));
            }
            return obj("photos", photos);
        });
        s.route("DELETE", "/api/user/album/(\\d+)", c -> {
            if (!c.user.album.removeIf(p -> p.id == c.id(1))) {
                throw notFound("No such photo");
            }
            return obj("ok", true);
        });
        s.route("PUT", "/api/user/group/thumbnail", c -> obj("url", state.url(a.upload(c, "png"))));
        // posts
        s.route("GET", "/api/posts", c -> a.page(c, p -> true));
        s.route("GET", "/api/me/post/feed", c -> a.page(c, p -> p.userId == c.user.id || c.user.following.contains(p.userId)));
        s.route("GET", "/api/u/(\\d+)/post", c -> {
            long type = c.longParam("type", 0);
            boolean noRefer = c.param("norefer") != null;
            // Type 2 alone asks for the works a user manages: songs and music videos. With
            // norefer it asks for a space's songs, reposts left out.
            boolean works = type == 2 && !noRefer;
            return obj("posts", a.posts(p -> p.userId == c.id(1) && (type == 0 || p.type == type || works && p.type == 5) && !(noRefer && p.refer != 0),
                    c.user, Comparator.comparingLong((Post p) -> -p.id), 0, Integer.MAX_VALUE));
        });
        s.route("GET", "/api/post/(\\d+)", c -> {
            Post p = a.post(c.id(1), c.user);
            p.visits++;
            if (p.mv != null) {
                p.mv.playTimes++;
            }
            return state.postJson(p, c.user);
        });
        s.route("DELETE", "/api/post/(\\d+)", c -> {
            Post p = a.own(c.id(1), c.user);
            state.posts.remove(p.id);
            for (User u : state.users.values()) {
                u.favorites.remove(p.id);
            }
            return obj("ok", true);
        });
        s.route("POST", "/api/post/(\\d+)/update", c -> {
            Post p = a.own(c.id(1), c.user);
            p.privacy = (int) c.longField("privacy", p.privacy);
            String content = c.field("content");
            if (content != null && !content.isEmpty()) {
                p.content = content;
            }
            Part thumbnail = c.parts().get("thumbnail");
            if (thumbnail != null) {
                String path = state.store(StubServer.typeOf(thumbnail.filename), thumbnail.data, "jpg");
                if (p.song != null) {
                    p.song.thumbnail = path;
                } else if (p.mv != null) {
                    p.mv.thumbnail = path;
                }
            }
            return state.postJson(p, c.user);
        });
        s.route("POST", "/api/me/post/song", a::publishSong);
        s.route("POST", "/api/me/post/textphotos", c -> {
            Post p = a.newPost(c, 1);
            for (int i = 0; c.parts().containsKey("photo[" + i + "]"); i++) {
                Part photo = c.parts().get("photo[" + i + "]");
                p.photos.add(state.store(StubServer.typeOf(photo.filename), photo.data, "jpg"));
            }
            p.type = p.photos.isEmpty() ? 1 : 3;
            return state.postJson(p, c.user);
        });
        s.route("POST", "/api/me/post/link", c -> {
            Post p = a.newPost(c, 4);
            p.link = new State.Link();
            p.link.title = c.field("title");
            p.link.link = c.field("link");
            p.link.image = c.field("image");
            p.link.description = c.field("description");
            if (p.link.link == null || p.link.link.isEmpty()) {
                throw invalid("The link is missing");
            }
            return state.postJson(p, c.user);
        });
        s.route("POST", "/api/me/post/share/song", c -> {
            Post source = a.post(c.longField("post_id", 0), c.user);
            if (source.song == null && source.mv == null) {
                throw invalid("Only songs and videos can be shared");
            }
            Post p = a.newPost(c, source.mv != null ? 5 : 2);
            p.refer = source.refer != 0 ? source.refer : source.id;
            return state.postJson(p, c.user);
        });
        s.route("POST", "/api/me/post/mv", a::publishMv);
        s.route("GET", "/api/me/mv/signature", c -> obj("signature", Base64.getEncoder().encodeToString(
                ("uid=" + c.user.id + "&expire=" + (State.now() + 3600) + "&nonce=" + UUID.randomUUID())
                        .getBytes(StandardCharsets.UTF_8))));
        // The video upload service: no session, the signature above vouches for the uploader.
        s.openRoute("POST", "/vod/upload", a::vodUpload);
        s.route("GET", "/api/post/(\\d+)/comment", c -> {
            List<Object> comments = new ArrayList<>();
            for (State.Comment comment : a.post(c.id(1), c.user).comments) {
                comments.add(state.commentJson(comment, c.user));
            }
            return obj("comments", comments);
        });
        s.route("POST", "/api/post/(\\d+)/comment", c -> {
            Post p = a.post(c.id(1), c.user);
            String content = c.field("content");
            if (content == null || content.trim().isEmpty()) {
                throw invalid("The comment is empty");
            }
            State.Comment comment = new State.Comment();
            comment.id = state.nextId();
            comment.userId = c.user.id;
            comment.content = content;
            comment.replyTo = c.longField("reply_to", 0);
            comment.ctime = State.now();
            p.comments.add(comment);
            return state.commentJson(comment, c.user);
        });
        s.route("DELETE", "/api/post/(\\d+)/comment/(\\d+)", c -> {
            Post p = a.post(c.id(1), c.user);
            State.Comment comment = null;
            for (State.Comment each : p.comments) {
                if (each.id == c.id(2)) {
                    comment = each;
                }
            }
            if (comment == null) {
                throw notFound("No such comment");
            }
            if (comment.userId != c.user.id && p.userId != c.user.id) {
                throw denied("Only the author of the comment or of the post may delete it");
            }
            p.comments.remove(comment);
            return obj("ok", true);
        });
        s.route("GET", "/api/post/(\\d+)/like", c -> obj("users", a.users(a.byIds(a.post(c.id(1), c.user).likes), c.user)));
        s.route("POST", "/api/post/(\\d+)/like", c -> {
            Post p = a.post(c.id(1), c.user);
            p.likes.add(c.user.id);
            return obj("ok", true, "like_num", p.likes.size());
        });
        s.route("GET", "/api/favorite", c -> {
            List<Object> songs = new ArrayList<>();
            for (long id : c.user.favorites) {
                Post p = state.posts.get(id);
                if (p != null && state.canSee(p, c.user)) {
                    songs.add(state.postJson(p, c.user));
                }
            }
            return obj("songs", songs);
        });
        s.route("POST", "/api/favorite/(song|mv)/(\\d+)", c -> a.favorite(c, true));
        s.route("DELETE", "/api/favorite/(song|mv)/(\\d+)", c -> a.favorite(c, false));
        s.route("POST", "/api/tipoff", c -> {
            state.reports.add(obj("from", c.user.id, "type", c.field("type"), "id", c.longField("id", 0),
                    "reason", c.field("reason"), "time", State.now()));
            return obj("ok", true, "id", state.reports.size());
        });
        // home
        s.openRoute("GET", "/api/version/update", a::version);
        s.route("GET", "/api/home/welcome", c -> {
            List<User> users = new ArrayList<>(state.users.values());
            users.sort(Comparator.comparingLong((User u) -> -u.charmPoints));
            return obj("users", a.users(users, c.user));
        });
        s.route("GET", "/api/home/songs", a::homeSongs);
        s.route("GET", "/api/home/mv/recommend", c -> a.posts(p -> p.type == 5 && p.refer == 0 && p.mv != null && p.mv.type == 0,
                c.user, Comparator.comparingInt((Post p) -> -p.likes.size()), 0, PAGE));
        s.route("GET", "/api/home/mv/chorus", c -> a.posts(p -> p.type == 5 && p.refer == 0 && p.mv != null && p.mv.type != 0,
                c.user, Comparator.comparingLong((Post p) -> -p.id), 0, PAGE));
        s.route("GET", "/api/home/search", a::search);
        s.route("GET", "/api/home/ktv", c -> {
            List<Room> list = new ArrayList<>(state.rooms.values());
            if ("weighted".equals(c.param("type"))) {
                list.sort(Comparator.comparingInt((Room r) -> -r.weight));
            } else {
                list.sort(Comparator.comparingInt((Room r) -> r.live == null ? 0 : -r.live.onlineCount())
                        .thenComparingInt(r -> -r.level));
            }
            return obj("channels", a.channels(list, c.user));
        });
        s.route("GET", "/api/recent/channels", c -> {
            List<Room> list = new ArrayList<>();
            for (long id : c.user.recentRooms) {
                if (state.rooms.containsKey(id)) {
                    list.add(state.rooms.get(id));
                }
            }
            Room family = state.familyOf(c.user);
            if (family != null && !list.contains(family)) {
                list.add(0, family);
            }
            return obj("balance", c.user.point, "price", state.config.roomPrice,
                    "has_own_channel", state.ownRoom(c.user) != null, "channels", a.channels(list, c.user));
        });
        // rooms
        s.route("GET", "/api/ktv/mine/join", c -> {
            Room own = state.ownRoom(c.user);
            if (own == null) {
                throw invalid("You have no room yet");
            }
            return a.join(own, c.user);
        });
        s.route("GET", "/api/ktv/(\\d+)", c -> {
            Room r = a.room(c.id(1));
            Map<String, Object> detail = obj("channel", state.channelJson(r, c.user),
                    "is_member", state.roleIn(r, c.user.id) >= 100,
                    "owner", state.memberJson(state.users.get(r.ownerId), r, c.user));
            if ("1".equals(c.param("with_members"))) {
                detail.put("members", a.members(r, 100, c.user));
            }
            return detail;
        });
        s.route("PUT", "/api/ktv/(\\d+)", c -> {
            Room r = a.managed(c, 200);
            for (Map.Entry<String, JsonElement> e : c.json().entrySet()) {
                String value = e.getValue().getAsString();
                switch (e.getKey()) {
                    case "name":
                        if (value.trim().isEmpty()) {
                            throw invalid("The name is empty");
                        }
                        r.name = value;
                        break;
                    case "intro":
                        r.intro = value;
                        rooms.broadcast(r, "room.notice_chat", obj("message", value));
                        break;
                    case "max_users":
                        r.maxUsers = Integer.parseInt(value);
                        break;
                    case "theme":
                        r.theme = Integer.parseInt(value);
                        break;
                    default:
                        throw invalid("A room has no setting " + e.getKey());
                }
            }
            rooms.channelUpdated(r);
            return state.channelJson(r, c.user);
        });
        s.route("DELETE", "/api/ktv/(\\d+)", c -> {
            Room r = a.managed(c, 255);
            rooms.dismiss(r, "The owner closed this room");
            state.rooms.remove(r.id);
            return obj("ok", true);
        });
        s.route("GET", "/api/ktv/(\\d+)/join", c -> a.join(a.room(c.id(1)), c.user));
        s.route("PUT", "/api/ktv/(\\d+)/password", c -> {
            Room r = a.managed(c, 200);
            String password = c.field("password");
            r.password = password == null ? "" : password;
            rooms.channelUpdated(r);
            return state.channelJson(r, c.user);
        });
        s.route("PUT", "/api/ktv/(\\d+)/thumbnail", c -> {
            Room r = a.managed(c, 200);
            r.thumbnail = a.upload(c, "png");
            rooms.channelUpdated(r);
            return state.channelJson(r, c.user);
        });
        s.route("GET", "/api/ktv/(\\d+)/members", c -> {
            Room r = a.room(c.id(1));
            return obj("members", a.members(r, (int) c.longParam("role", 100), c.user));
        });
        s.route("POST", "/api/ktv/(\\d+)/members/apply", c -> {
            Room r = a.room(c.id(1));
            if (state.roleIn(r, c.user.id) >= 100) {
                throw invalid("You are already in this family");
            }
            a.checkNoOtherFamily(c.user, r);
            r.members.put(c.user.id, 50);
            return obj("ok", true);
        });
        s.route("POST", "/api/ktv/(\\d+)/members/approve", c -> {
            Room r = a.managed(c, 200);
            User applicant = a.user(c.longField("user_id", 0));
            Integer role = r.members.get(applicant.id);
            if (role == null || role != 50) {
                throw invalid(applicant.nickname + " has not applied to join");
            }
            a.checkNoOtherFamily(applicant, r);
            r.members.put(applicant.id, 100);
            rooms.userUpdated(r, applicant);
            rooms.broadcast(r, "room.notice", obj("fromUser", state.memberJson(applicant, r, null),
                    "message", applicant.nickname + " joined the family"));
            return obj("ok", true);
        });
        s.route("POST", "/api/ktv/(\\d+)/members/remove", c -> {
            Room r = a.managed(c, 200);
            int mine = state.roleIn(r, c.user.id);
            for (JsonElement id : c.json().getAsJsonArray("ids")) {
                long uid = id.getAsLong();
                if (r.members.containsKey(uid) && r.members.get(uid) < mine) {
                    r.members.remove(uid);
                    rooms.userUpdated(r, state.users.get(uid));
                }
            }
            return obj("ok", true);
        });
        s.route("POST", "/api/ktv/(\\d+)/members/quit", c -> {
            Room r = a.room(c.id(1));
            if (r.ownerId == c.user.id) {
                throw invalid("The owner cannot leave the family; close the room instead");
            }
            if (r.members.remove(c.user.id) == null) {
                throw invalid("You are not in this family");
            }
            rooms.userUpdated(r, c.user);
            return obj("ok", true);
        });
        s.route("PUT", "/api/ktv/(\\d+)/member/(\\d+)", c -> {
            Room r = a.managed(c, 255);
            User member = a.user(c.id(2));
            int role = (int) c.longField("role", 0);
            if (state.roleIn(r, member.id) < 100 || member.id == r.ownerId || (role != 100 && role != 200)) {
                throw invalid("Only a family member can be made a manager or a member");
            }
            r.members.put(member.id, role);
            rooms.userUpdated(r, member);
            return obj("ok", true);
        });
        s.route("GET", "/api/ktv/(\\d+)/blacklist", c -> {
            Room r = a.managed(c, 200);
            List<Object> users = new ArrayList<>();
            for (User u : a.byIds(r.blacklist)) {
                users.add(state.memberJson(u, r, c.user));
            }
            return obj("users", users);
        });
        s.route("PUT", "/api/ktv/(\\d+)/blacklist/(\\d+)", c -> {
            Room r = a.managed(c, 200);
            User peer = a.user(c.id(2));
            if (state.roleIn(r, peer.id) >= state.roleIn(r, c.user.id)) {
                throw denied("You cannot blacklist " + peer.nickname);
            }
            r.blacklist.add(peer.id);
            r.members.remove(peer.id);
            rooms.kick(r, peer.id, "InBlacklist", "You were removed from this room");
            return obj("ok", true);
        });
        s.route("DELETE", "/api/ktv/(\\d+)/blacklist/(\\d+)", c -> {
            Room r = a.managed(c, 200);
            r.blacklist.remove(c.id(2));
            return obj("ok", true);
        });
        // opening a room of one's own is for VIP members
        s.route("GET", "/api/purchase/channel/check", c -> {
            a.checkCanOpen(c.user, true);
            return obj("price", state.config.roomPrice, "balance", c.user.point);
        });
        s.route("POST", "/api/purchase/channel/confirm", c -> {
            a.checkCanOpen(c.user, false);
            if (c.user.point < state.config.roomPrice) {
                throw invalid("Not enough diamonds to open a room");
            }
            c.user.point -= state.config.roomPrice;
            Room family = state.familyOf(c.user);
            if (family != null) {
                family.members.remove(c.user.id);
            }
            Room r = new Room();
            r.id = state.nextId();
            r.shortId = r.id % 100000;
            r.name = c.user.nickname + "'s room";
            r.intro = "";
            r.thumbnail = c.user.avatar;
            r.maxUsers = 100;
            r.password = "";
            r.level = 1;
            r.border = "";
            r.ownerId = c.user.id;
            r.members.put(c.user.id, 255);
            state.rooms.put(r.id, r);
            return state.channelJson(r, c.user);
        });
    }

    // ---- users ----

    private Object login(Call c) {
        long id = c.longField("user_id", 0);
        String password = c.field("password");
        for (User u : state.users.values()) {
            if ((u.id == id || u.shortId == id) && u.password != null && u.password.equals(password)) {
                return session(u, state.newSession(u));
            }
        }
        throw invalid("Wrong user id or password");
    }

    private Object session(User u, String token) {
        return obj("sessionid", token, "user", state.userJson(u, u));
    }

    /** A third-party sign-in: the credential must be one linked to a user. */
    private Object exchange(Call c) {
        String type = c.path.group(1);
        for (String credential : new String[]{c.param("access_token"), c.param("openid"), c.param("id_token")}) {
            if (credential == null) {
                continue;
            }
            for (User u : state.users.values()) {
                if (u.oauth.contains(type + ":" + credential)) {
                    return session(u, state.newSession(u));
                }
            }
        }
        throw invalid("This " + type + " account is not linked to any user");
    }

    private Object profile(Call c) {
        User target = blank(c.param("userid")) ? c.user : user(c.longParam("userid", 0));
        long room = target.disableRoomLocation && target != c.user ? 0 : state.roomOf(target);
        return obj("user", state.memberJson(target, null, c.user), "friend_count", target.following.size(),
                "follower_count", state.fansOf(target).size(), "followed", state.follows(c.user, target), "room_id", room);
    }

    private static boolean blank(String param) {
        return param == null || param.isEmpty() || "null".equals(param);
    }

    private Object updateProfile(Call c) {
        for (Map.Entry<String, JsonElement> e : c.json().entrySet()) {
            JsonPrimitive value = e.getValue().getAsJsonPrimitive();
            switch (e.getKey()) {
                case "nickname":
                    if (value.getAsString().trim().isEmpty()) {
                        throw invalid("The nickname is empty");
                    }
                    c.user.nickname = value.getAsString();
                    break;
                case "signature":
                    c.user.signature = value.getAsString();
                    break;
                case "gender":
                    c.user.gender = value.getAsInt();
                    break;
                case "age":
                    c.user.age = value.getAsInt();
                    break;
                case "disable_room_location":
                    c.user.disableRoomLocation = value.isBoolean() ? value.getAsBoolean() : value.getAsInt() > 0;
                    break;
                default:
                    throw invalid("A profile has no field " + e.getKey());
            }
        }
        return state.userJson(c.user, c.user);
    }

    private Object follow(Call c, boolean on) {
        User peer = user(c.longField("peerid", 0));
        if (on) {
            if (peer.id == c.user.id) {
                throw invalid("You cannot follow yourself");
            }
            if (peer.blacklist.contains(c.user.id)) {
                throw denied(peer.nickname + " does not accept followers from you");
            }
            c.user.following.add(peer.id);
        } else {
            c.user.following.remove(peer.id);
        }
        return obj("ok", true);
    }

    private Object block(Call c, boolean on) {
        User peer = user(c.longField("peerid", 0));
        if (on) {
            c.user.blacklist.add(peer.id);
            peer.following.remove(c.user.id);
        } else {
            c.user.blacklist.remove(peer.id);
        }
        return obj("ok", true);
    }

    User user(long id) {
        User u = state.users.get(id);
        if (u == null) {
            throw notFound("No such user");
        }
        return u;
    }

    private List<User> byIds(Iterable<Long> ids) {
        List<User> list = new ArrayList<>();
        for (long id : ids) {
            if (state.users.containsKey(id)) {
                list.add(state.users.get(id));
            }
        }
        return list;
    }

    private List<Object> users(List<User> list, User viewer) {
        List<Object> json = new ArrayList<>();
        for (User u : list) {
            json.add(state.userJson(u, viewer));
        }
        return json;
    }

    private Map<String, Object> photo(State.Photo photo, User owner) {
        return obj("id", photo.id, "creator", owner.id, "thumbnail_url", state.url(photo.url), "url", state.url(photo.url));
    }

    /** Stores a raw-body upload and gives its path. */
    private String upload(Call c, String ext) {
        byte[] bytes = c.body();
        if (bytes.length == 0) {
            throw invalid("The file is empty");
        }
        return state.store(c.contentType(), bytes, StubServer.extOf(c.contentType(), ext));
    }

    private Object version(Call c) {
        String agent = c.request.getHeader("User-Agent");
        String[] parts = agent == null ? new String[0] : agent.split("/");
        String version = parts.length > 2 ? parts[2] : "";
        return obj("latest", version.equals(state.config.latestVersion), "force", state.config.forceUpdate,
                "version", state.config.latestVersion, "logs", state.config.updateLogs,
                "link", state.url(state.config.updateLink));
    }

    // ---- posts ----

    Post post(long id, User viewer) {
        Post p = state.posts.get(id);
        if (p == null || !state.canSee(p, viewer)) {
            throw notFound("This work is gone or private");
        }
        return p;
    }

    private Post own(long id, User viewer) {
        Post p = post(id, viewer);
        if (p.userId != viewer.id) {
            throw denied("Only the author may change this work");
        }
        return p;
    }

    private List<Object> posts(Predicate<Post> filter, User viewer, Comparator<Post> order, int offset, int limit) {
        List<Post> list = new ArrayList<>();
        for (Post p : state.posts.values()) {
            if (filter.test(p) && state.canSee(p, viewer)) {
                list.add(p);
            }
        }
        list.sort(order);
        List<Object> json = new ArrayList<>();
        for (int i = offset; i < list.size() && json.size() < limit; i++) {
            json.add(state.postJson(list.get(i), viewer));
        }
        return json;
    }

    /** Newest first, older than ?prev when given. */
    private Object page(Call c, Predicate<Post> filter) {
        long prev = c.longParam("prev", Long.MAX_VALUE);
        return obj("posts", posts(p -> p.id < prev && filter.test(p), c.user, Comparator.comparingLong((Post p) -> -p.id), 0, PAGE));
    }

    private Object homeSongs(Call c) {
        String tag = c.param("tag") == null ? "recommend" : c.param("tag");
        Comparator<Post> order;
        Predicate<Post> filter = p -> p.type == 2 && p.refer == 0 && p.song != null && p.privacy == 0;
        if ("popular".equals(tag)) {
            order = Comparator.comparingInt((Post p) -> -(p.likes.size() + p.visits));
        } else if ("latest".equals(tag)) {
            order = Comparator.comparingLong((Post p) -> -p.ctime);
        } else {
            filter = filter.and(p -> p.recommended);
            order = Comparator.comparingLong((Post p) -> -p.ctime);
        }
        return obj("posts", posts(filter, c.user, order, (int) c.longParam("offset", 0), PAGE));
    }

    private Post newPost(Call c, int type) {
        Post p = new Post();
        p.id = state.nextId();
        p.type = type;
        p.userId = c.user.id;
        p.content = c.field("content") == null ? "" : c.field("content");
        p.privacy = (int) c.longField("privacy", 0);
        p.ctime = State.now();
        state.posts.put(p.id, p);
        return p;
    }

    private Object publishSong(Call c) {
        Part song = c.parts().get("song");
        if (song == null || song.data.length == 0) {
            throw invalid("The recording is missing");
        }
        Post p = newPost(c, 2);
        p.song = new State.PostSong();
        p.song.title = c.field("title");
        p.song.duration = (int) c.longField("duration", 0);
        p.song.category = (int) c.longField("category", 0);
        p.song.playUrl = state.store(song.type, song.data, ext(song.filename, "m4a"));
        Part thumbnail = c.parts().get("thumbnail");
        p.song.thumbnail = thumbnail == null ? "files/image/cover_1.png"
                : state.store(StubServer.typeOf(thumbnail.filename), thumbnail.data, ext(thumbnail.filename, "jpg"));
        return state.postJson(p, c.user);
    }

    private Object publishMv(Call c) {
        String playUrl = c.field("play_url");
        if (playUrl == null || playUrl.isEmpty() || "null".equals(playUrl)) {
            throw invalid("The video is missing");
        }
        Post p = newPost(c, 5);
        p.mv = new State.PostMv();
        p.mv.title = c.field("title");
        p.mv.duration = (int) c.longField("duration", 0);
        p.mv.size = c.longField("size", 0);
        p.mv.type = (int) c.longField("type", 0);
        p.mv.direction = (int) c.longField("direction", 0);
        p.mv.playUrl = playUrl;
        p.mv.thumbnail = c.field("thumbnail_url");
        p.mv.lyricUrl = c.field("lyric_url");
        p.mv.lyricInfo = c.field("lyric_info");
        p.mv.chorusUrl = c.field("chorus_url");
        return state.postJson(p, c.user);
    }

    /**
     * Multipart {@code signature}, {@code video} and optional {@code cover}: stores the files for
     * a signature of a user of this server that has not expired, and gives their URLs.
     */
    private Object vodUpload(Call c) {
        Map<String, String> signed = new java.util.HashMap<>();
        String signature = c.field("signature");
        try {
            for (String pair : new String(Base64.getDecoder().decode(signature == null ? "" : signature),
                    StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                signed.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        } catch (IllegalArgumentException e) {
            throw denied("Bad upload signature");
        }
        String uid = signed.get("uid");
        String expire = signed.get("expire");
        if (uid == null || !uid.matches("\\d+") || state.user(Long.parseLong(uid)) == null
                || expire == null || !expire.matches("\\d+") || Long.parseLong(expire) < State.now()) {
            throw denied("Bad or expired upload signature");
        }
        Part video = c.parts().get("video");
        if (video == null || video.data.length == 0) {
            throw invalid("The video is missing");
        }
        Part cover = c.parts().get("cover");
        return obj("video_url", state.url(state.store("video/mp4", video.data, ext(video.filename, "mp4"))),
                "cover_url", cover == null || cover.data.length == 0 ? ""
                        : state.url(state.store(StubServer.typeOf(cover.filename), cover.data, ext(cover.filename, "jpg"))));
    }

    private static String ext(String filename, String fallback) {
        return filename != null && filename.contains(".") ? filename.substring(filename.lastIndexOf('.') + 1) : fallback;
    }

    private Object favorite(Call c, boolean on) {
        Post p = post(c.id(2), c.user);
        if (("mv".equals(c.path.group(1)) ? p.mv : p.song) == null) {
            throw invalid("This work is not a " + c.path.group(1));
        }
        if (on) {
            c.user.favorites.add(p.id);
        } else {
            c.user.favorites.remove(p.id);
        }
        return obj("ok", true);
    }

    private Object search(Call c) {
        String keyword = c.param("keyword") == null ? "" : c.param("keyword").toLowerCase();
        List<Room> found = new ArrayList<>();
        for (Room r : state.rooms.values()) {
            if (!keyword.isEmpty() && (r.name.toLowerCase().contains(keyword) || keyword.equals(String.valueOf(r.id))
                    || keyword.equals(String.valueOf(r.shortId)))) {
                found.add(r);
            }
        }
        List<User> users = new ArrayList<>();
        for (User u : state.users.values()) {
            if (!keyword.isEmpty() && (u.nickname.toLowerCase().contains(keyword) || keyword.equals(String.valueOf(u.id))
                    || keyword.equals(String.valueOf(u.shortId)))) {
                users.add(u);
            }
        }
        return obj("channels", channels(found, c.user), "users", users(users, c.user));
    }

    // ---- rooms ----

    Room room(long id) {
        Room r = state.rooms.get(id);
        if (r == null) {
            throw notFound("This room has been closed");
        }
        return r;
    }

    /** The room, if the caller's role there is at least the given one. */
    private Room managed(Call c, int role) {
        Room r = room(c.id(1));
        if (state.roleIn(r, c.user.id) < role) {
            throw denied(role == 255 ? "Only the owner may do this" : "Only the owner or a manager may do this");
        }
        return r;
    }

    private List<Object> channels(List<Room> list, User viewer) {
        List<Object> json = new ArrayList<>();
        for (Room r : list) {
            json.add(state.channelJson(r, viewer));
        }
        return json;
    }

    private List<Object> members(Room r, int minRole, User viewer) {
        List<Map.Entry<Long, Integer>> entries = new ArrayList<>(r.members.entrySet());
        entries.sort((x, y) -> y.getValue() - x.getValue());
        List<Object> json = new ArrayList<>();
        for (Map.Entry<Long, Integer> e : entries) {
            User u = state.users.get(e.getKey());
            if (u != null && e.getValue() >= minRole) {
                Map<String, Object> member = state.memberJson(u, r, viewer);
                member.put("role", e.getValue());
                json.add(member);
            }
        }
        return json;
    }

    private Object join(Room r, User user) {
        if (r.blacklist.contains(user.id)) {
            throw denied("You were removed from this room");
        }
        user.recentRooms.remove(r.id);
        user.recentRooms.add(0, r.id);
        return obj("connect_url", state.base.replace("http://", "ws://") + "/ws/ktv/" + r.id,
                "channel", state.channelJson(r, user));
    }

    private void checkNoOtherFamily(User u, Room r) {
        Room family = state.familyOf(u);
        if (family != null && family.id != r.id) {
            throw new Fail(409, "AlreadyJoinOtherChannel", 4009, u.nickname + " is already in the family of " + family.name);
        }
    }

    /**
     * Not VIP: OnlyVIPCanPurchaseChannel. In another family: AlreadyJoinOtherChannel on the check
     * only; confirming anyway leaves that family.
     */
    private void checkCanOpen(User u, boolean checking) {
        if (!u.vip) {
            throw new Fail(403, "OnlyVIPCanPurchaseChannel", 4005, "Only VIP members can open a room of their own");
        }
        if (state.ownRoom(u) != null) {
            throw invalid("You already have a room");
        }
        Room family = state.familyOf(u);
        if (checking && family != null) {
            throw new Fail(409, "AlreadyJoinOtherChannel", 4009, "Opening a room takes you out of the family of " + family.name);
        }
    }
}
