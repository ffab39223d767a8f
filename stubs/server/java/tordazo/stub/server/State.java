/*
 * Part of the stand-in for the app's server (which cannot be had): see StubServer.
 */
package tordazo.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The server's whole memory: users, sessions, rooms, posts, the song catalogue, medals, gifts and
 * what happened to them since the start, seeded from {@code server/seed.json}. The json* methods
 * give the views the app reads, under the field names of its beans. Callers hold the monitor of
 * this object while they read or change it.
 */
public final class State {

    /** Settings of the service, read from the seed's "config". */
    public static final class Config {
        public int imAppId;
        public String rtcAppId;
        public String latestVersion;
        public boolean forceUpdate;
        public List<String> updateLogs;
        public String updateLink;
        public int roomPrice;
        public int maxMicUsers;
        public int giftProgressTarget;
        public String gameLink;
        public String gameIcon;
        public List<Long> levels;
        public List<String> wealthTitles;
        public List<String> charmTitles;
        public int votesPerDay;
        public int vipVotesPerDay;
        public int videoTicketsPerSong;
        public int eggTicketsPerDiamond;
        public int advancedEggTickets;
        public List<Map<String, Object>> eggRules;
        public List<Bonus> eggBonus;
        public List<Bonus> advancedEggBonus;
        public int hammerPrice;
        public int knocksToAdvancedEgg;
        public int advancedEggSeconds;
        public String hammerTheme;
        public List<Map<String, Object>> hammerRules;
        public List<Bonus> hammerBonus;
        public List<Bonus> advancedHammerBonus;
        public Map<String, String> giftNumbers;
        public String sayHelloMessage;
    }

    /** A prize of the egg machine or the knocked egg: diamonds ("point") or a gift. */
    public static final class Bonus {
        public int weight;
        public String type;
        public String name;
        public long giftId;
        public int qty;
        public String icon;
    }

    public static final class User {
        public long id;
        public long shortId;
        public String password;
        public String nickname;
        public int gender;
        public int age;
        public String avatar;
        public String signature;
        /** Diamonds. */
        public long point;
        public long coin;
        public long wealthPoints;
        public long charmPoints;
        public boolean vip;
        public long vipEndTime;
        public boolean payUser;
        public boolean disableRoomLocation;
        public Set<Long> following = new LinkedHashSet<>();
        public Set<Long> blacklist = new LinkedHashSet<>();
        public List<Long> medals = new ArrayList<>();
        public List<Long> defaultMedals = new ArrayList<>();
        public Map<Long, Integer> giftPackage = new LinkedHashMap<>();
        /** "type:credential" pairs a third-party sign-in is exchanged against. */
        public List<String> oauth = new ArrayList<>();
        public List<Photo> album = new ArrayList<>();
        public Set<Long> favorites = new LinkedHashSet<>();
        public List<Long> recentRooms = new ArrayList<>();
        public long eggTickets;
        public int hammers;
        public int videoTickets;
        public boolean saidHello;
        public String voteDay;
        public int votesToday;
    }

    public static final class Photo {
        public long id;
        public String url;
    }

    public static final class Room {
        public long id;
        public long shortId;
        public String name;
        public String intro;
        public String thumbnail;
        public int maxUsers;
        public String password;
        public int theme;
        public int level;
        public int weight;
        public String border;
        public long ownerId;
        /** uid to role: 255 owner, 200 manager, 100 member, 50 applicant. */
        public Map<Long, Integer> members = new LinkedHashMap<>();
        public Set<Long> blacklist = new LinkedHashSet<>();
        public transient Rooms.Live live;
    }

    public static final class Song {
        public String id;
        public String name;
        public String icon;
        public String music;
        public String lyric;
        public String original;
        public String artist;
        public String uploader;
        public String musicType;
        public String chorusInfo;
        public String mvFile;
        public String lyricInfo;
        public String chorusUrl;
        public int category;
        public int duration;
        public int hot;
    }

    public static final class Post {
        public long id;
        /** 1 text, 2 song, 3 text with photos, 4 link, 5 music video. */
        public int type;
        public long userId;
        public String content;
        public long ctime;
        public int privacy;
        public boolean recommended;
        public long refer;
        public List<String> photos = new ArrayList<>();
        public PostSong song;
        public Link link;
        public PostMv mv;
        public Set<Long> likes = new LinkedHashSet<>();
        public List<Comment> comments = new ArrayList<>();
        public Set<Long> voters = new LinkedHashSet<>();
        public int visits;
    }

    public static final class PostSong {
        public String title;
        public String thumbnail;
        public int category;
        public String playUrl;
        public int duration;
    }

    public static final class Link {
        public String title;
        public String image;
        public String description;
        public String link;
    }

    public static final class PostMv {
        public String title;
        public int duration;
        public long size;
        public int type;
        public String playUrl;
        public String thumbnail;
        public String lyricUrl;
        public String lyricInfo;
        public String chorusUrl;
        public int direction;
        public int playTimes;
    }

    public static final class Comment {
        public long id;
        public long userId;
        public String content;
        public long replyTo;
        public long ctime;
    }

    public static final class Medal {
        public long id;
        public int type;
        public String name;
        public String title;
        public String image;
        public String resource;
        /** Days a medal lasts once given; 0 for ever. */
        public int days;
    }

    public static final class Gift {
        public long id;
        public String name;
        public String icon;
        public int price;
        /** 1 coins, anything else diamonds. */
        public int priceType;
        public int type;
        public String resource;
        public String intro;
        public String featureIcon;
    }

    public static final class Banner {
        public String place;
        public String title;
        public String image;
        public String link;
    }

    /** One gift sent, in a room, to a work, or plainly to a user. */
    public static final class GiftRecord {
        long from;
        long to;
        long giftId;
        int qty;
        long value;
        long roomId;
        long postId;
        long time;
    }

    /** A red packet dropped in a room. */
    public static final class Packet {
        String id;
        long uid;
        long roomId;
        int point;
        int num;
        String message;
        final Map<Long, Integer> grabs = new LinkedHashMap<>();
    }

    /** A line of a user's egg-machine or knocked-egg history. */
    public static final class Record {
        long id;
        long uid;
        int type;
        int amount;
        String remark;
        String text;
        long time;
    }

    public static final class Upload {
        final String type;
        final byte[] bytes;

        Upload(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private static final class Seed {
        Config config;
        List<User> users;
        List<Room> rooms;
        List<Song> songs;
        List<Post> posts;
        List<Medal> medals;
        List<Gift> gifts;
        List<Banner> banners;
    }

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /** "http://127.0.0.1:PORT", set once the port is known. */
    String base;
    public Config config;
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> sessions = new HashMap<>();
    public final Map<Long, Room> rooms = new LinkedHashMap<>();
    public final Map<String, Song> songs = new LinkedHashMap<>();
    public final Map<Long, Post> posts = new LinkedHashMap<>();
    final Map<Long, Medal> medals = new LinkedHashMap<>();
    final Map<Long, Gift> gifts = new LinkedHashMap<>();
    final List<Banner> banners = new ArrayList<>();
    final List<GiftRecord> giftRecords = new ArrayList<>();
    final Map<String, Packet> packets = new LinkedHashMap<>();
    final List<Record> eggRecords = new ArrayList<>();
    final List<Record> hammerRecords = new ArrayList<>();
    public final List<Map<String, Object>> reports = new ArrayList<>();
    final Map<String, Long> orders = new HashMap<>();
    final Map<String, Upload> uploads = new HashMap<>();
    /** Medals given: "uid:medalId" to the second it was given. */
    final Map<String, Long> medalGiven = new HashMap<>();
    int knockCount;
    long advancedEggUntil;
    private final AtomicLong ids = new AtomicLong(800000);

    State(InputStream seedJson) {
        Seed seed = gson.fromJson(new InputStreamReader(seedJson, StandardCharsets.UTF_8), Seed.class);
        config = seed.config;
        long now = now();
        for (User u : seed.users) {
            users.put(u.id, u);
            for (long m : u.medals) {
                medalGiven.put(u.id + ":" + m, now);
            }
        }
        for (Room r : seed.rooms) {
            rooms.put(r.id, r);
        }
        for (Song s : seed.songs) {
            songs.put(s.id, s);
        }
        for (Post p : seed.posts) {
            posts.put(p.id, p);
        }
        for (Medal m : seed.medals) {
            medals.put(m.id, m);
        }
        for (Gift g : seed.gifts) {
            gifts.put(g.id, g);
        }
        banners.addAll(seed.banners);
    }

    /** A user by id, or null. */
    public User user(long id) {
        return users.get(id);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    long nextId() {
        return ids.incrementAndGet();
    }

    /** An absolute URL for a path of this server ("files/..." or "/app/..."); others pass. */
    String url(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) {
            return path;
        }
        return base + (path.startsWith("/") ? "" : "/") + path;
    }

    String newSession(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user.id);
        return token;
    }

    User session(String token) {
        Long uid = token == null ? null : sessions.get(token);
        return uid == null ? null : users.get(uid);
    }

    /** Stores uploaded bytes and gives the path they are served at. */
    String store(String type, byte[] bytes, String ext) {
        String name = "u" + nextId() + "." + ext;
        uploads.put(name, new Upload(type, bytes));
        return "files/uploads/" + name;
    }

    // ---- levels ----

    int level(long points) {
        int level = 0;
        for (long threshold : config.levels) {
            if (points >= threshold) {
                level++;
            }
        }
        return Math.max(level, 1);
    }

    long expUp(long points) {
        for (long threshold : config.levels) {
            if (points < threshold) {
                return threshold;
            }
        }
        return config.levels.get(config.levels.size() - 1);
    }

    Map<String, Object> levelJson(long points, List<String> titles) {
        int level = level(points);
        return obj("level", level, "title", titles.get(Math.min(level, titles.size()) - 1),
                "expUp", expUp(points), "exp", points);
    }

    // ---- relations ----

    boolean follows(User a, User b) {
        return a != null && b != null && a.following.contains(b.id);
    }

    List<User> fansOf(User u) {
        List<User> fans = new ArrayList<>();
        for (User other : users.values()) {
            if (other.following.contains(u.id)) {
                fans.add(other);
            }
        }
        return fans;
    }

    /** Privacy 0: everyone; 1: friends (following each other); 2: the author's followers. The author always. */
    boolean canSee(Post p, User viewer) {
        User author = users.get(p.userId);
        if (author == null) {
            return false;
        }
        if (p.privacy == 0 || (viewer != null && viewer.id == author.id)) {
            return true;
        }
        if (p.privacy == 1) {
            return follows(viewer, author) && follows(author, viewer);
        }
        return follows(viewer, author);
    }

    /** The room the user sits in now, else the room the user owns, else 0. */
    long roomOf(User u) {
        for (Room r : rooms.values()) {
            if (r.live != null && r.live.isOnline(u.id)) {
                return r.id;
            }
        }
        Room own = ownRoom(u);
        return own == null ? 0 : own.id;
    }

    Room ownRoom(User u) {
        for (Room r : rooms.values()) {
            if (r.ownerId == u.id) {
                return r;
            }
        }
        return null;
    }

    /** The room whose family the user belongs to (role 100 or more), or null. */
    Room familyOf(User u) {
        for (Room r : rooms.values()) {
            Integer role = r.members.get(u.id);
            if (role != null && role >= 100) {
                return r;
            }
        }
        return null;
    }

    int roleIn(Room r, long uid) {
        Integer role = r.members.get(uid);
        return role == null || role < 100 ? 0 : role;
    }

    // ---- views, under the names the app's beans read ----

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    /** BaseUserInfo; balances only for the user's own eyes. */
    Map<String, Object> userJson(User u, User viewer) {
        List<Object> worn = new ArrayList<>();
        for (long id : u.defaultMedals) {
            Medal m = medals.get(id);
            if (m != null) {
                worn.add(medalJson(m, u));
            }
        }
        boolean self = viewer != null && viewer.id == u.id;
        Map<String, Object> json = obj("id", u.id, "short_id", u.shortId, "nickname", u.nickname,
                "gender", u.gender, "age", u.age, "avatar_url", url(u.avatar), "signature", u.signature,
                "wealth_points", u.wealthPoints, "wealth_level", level(u.wealthPoints),
                "charm_points", u.charmPoints, "charm_level", level(u.charmPoints),
                "is_vip", u.vip, "vip_end_time", u.vipEndTime, "medals", worn,
                "disable_room_location", u.disableRoomLocation,
                "wealth_exp_up", expUp(u.wealthPoints), "wealth_title", levelJson(u.wealthPoints, config.wealthTitles).get("title"),
                "charm_exp_up", expUp(u.charmPoints), "charm_title", levelJson(u.charmPoints, config.charmTitles).get("title"),
                "is_pay_user", u.payUser);
        if (self) {
            json.put("point", u.point);
            json.put("coin", u.coin);
        }
        return json;
    }

    /** RoomMember: the user as a member of a room. */
    Map<String, Object> memberJson(User u, Room r, User viewer) {
        Map<String, Object> json = userJson(u, viewer);
        json.put("uid", u.id);
        json.put("role", r == null ? 0 : roleIn(r, u.id));
        json.put("is_anonymous", false);
        return json;
    }

    Map<String, Object> channelJson(Room r, User viewer) {
        User owner = users.get(r.ownerId);
        int packetsOpen = 0;
        for (Packet p : packets.values()) {
            if (p.roomId == r.id && p.grabs.size() < p.num) {
                packetsOpen++;
            }
        }
        return obj("id", r.id, "short_id", r.shortId, "name", r.name, "intro", r.intro,
                "thumbnail_url", url(r.thumbnail), "max_users", r.maxUsers,
                "privacy", r.password == null || r.password.isEmpty() ? 0 : 1,
                "online_users", r.live == null ? 0 : r.live.onlineCount(), "border_url", url(r.border),
                "is_my_family", viewer != null && roleIn(r, viewer.id) >= 100, "theme", r.theme,
                "owner", owner == null ? null : userJson(owner, viewer), "level", r.level, "packets", packetsOpen);
    }

    Map<String, Object> medalJson(Medal m, User owner) {
        Long given = owner == null ? null : medalGiven.get(owner.id + ":" + m.id);
        long end = given == null || m.days == 0 ? 0 : given + m.days * 86400L;
        boolean owned = owner != null && owner.medals.contains(m.id);
        return obj("id", m.id, "name", m.name, "image", url(m.image), "resource", url(m.resource), "type", m.type,
                "isDefault", owner != null && owner.defaultMedals.contains(m.id), "status", owned ? 1 : 0,
                "title", m.title, "endTime", end);
    }

    Map<String, Object> giftJson(Gift g, int qty) {
        return obj("id", g.id, "name", g.name, "icon", url(g.icon), "price", g.price, "type", g.type,
                "resource", url(g.resource), "qty", qty, "priceType", g.priceType, "intro", g.intro,
                "featureIcon", url(g.featureIcon));
    }

    /** SongInfo; size in megabytes as text. */
    Map<String, Object> songJson(Song s) {
        return obj("id", s.id, "name", s.name, "icon", url(s.icon), "music", url(s.music), "lyric", url(s.lyric),
                "size", "1", "artist", s.artist, "musicType", s.musicType, "chorusInfo", s.chorusInfo,
                "original", url(s.original), "uploader", s.uploader, "duration", s.duration,
                "mvFile", url(s.mvFile), "lyricInfo", s.lyricInfo, "chorusUrl", url(s.chorusUrl));
    }

    Map<String, Object> commentJson(Comment c, User viewer) {
        User author = users.get(c.userId);
        User replyTo = users.get(c.replyTo);
        return obj("id", c.id, "ctime", c.ctime, "user", author == null ? null : userJson(author, viewer),
                "content", c.content, "reply_to", replyTo == null ? null : userJson(replyTo, viewer));
    }

    /**
     * OpusItem / FeedItem / FriendCircleBase. A post that shares another carries the shared
     * song or video, with the shared post's id.
     */
    Map<String, Object> postJson(Post p, User viewer) {
        User author = users.get(p.userId);
        Map<String, Object> authorJson = author == null ? null : userJson(author, viewer);
        Post source = p.refer != 0 && posts.containsKey(p.refer) ? posts.get(p.refer) : p;
        User sourceAuthor = users.get(source.userId);
        Map<String, Object> sourceAuthorJson = sourceAuthor == null ? null : userJson(sourceAuthor, viewer);
        Map<String, Object> json = obj("id", p.id, "type", p.type, "user_id", p.userId, "content", p.content,
                "ctime", p.ctime, "like_num", p.likes.size(), "comment_num", p.comments.size(),
                "has_liked", viewer != null && p.likes.contains(viewer.id),
                "has_followed", viewer != null && author != null && follows(viewer, author),
                "is_favorite", viewer != null && viewer.favorites.contains(source.id), "privacy", p.privacy,
                "user", authorJson);
        List<String> photos = new ArrayList<>();
        for (String photo : p.photos) {
            photos.add(url(photo));
        }
        json.put("photos", photos);
        json.put("thumbnails", photos);
        if (source.song != null) {
            PostSong s = source.song;
            json.put("song", obj("user_id", source.userId, "post_id", source.id, "title", s.title, "user", sourceAuthorJson,
                    "thumbnail_url", url(s.thumbnail), "category", s.category, "visit_num", source.visits,
                    "play_url", url(s.playUrl), "duration", s.duration, "ctime", source.ctime));
        }
        if (p.link != null) {
            json.put("link", obj("title", p.link.title, "image", url(p.link.image), "description", p.link.description,
                    "link", url(p.link.link)));
        }
        if (source.mv != null) {
            PostMv m = source.mv;
            json.put("mv", obj("id", source.id, "title", m.title, "duration", m.duration, "size", m.size, "type", m.type,
                    "create_time", source.ctime, "play_times", m.playTimes, "play_url", url(m.playUrl),
                    "thumbnail_url", url(m.thumbnail), "lyric_url", url(m.lyricUrl), "lyric_info", m.lyricInfo,
                    "chorus_url", url(m.chorusUrl), "direction", m.direction, "user_id", source.userId,
                    "user", sourceAuthorJson));
        }
        return json;
    }

    String toJson(Object o) {
        return gson.toJson(o);
    }
}
