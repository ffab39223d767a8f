/*
 * Part of the stand-in for the app's server (which cannot be had): see StubServer.
 */
package tordazo.stub.server;

import static tordazo.stub.server.State.obj;
import static tordazo.stub.server.StubServer.failCode;
import static tordazo.stub.server.StubServer.invalid;
import static tordazo.stub.server.StubServer.notFound;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import tordazo.stub.server.State.Bonus;
import tordazo.stub.server.State.Gift;
import tordazo.stub.server.State.GiftRecord;
import tordazo.stub.server.State.Packet;
import tordazo.stub.server.State.Post;
import tordazo.stub.server.State.Record;
import tordazo.stub.server.State.Room;
import tordazo.stub.server.State.User;
import tordazo.stub.server.StubServer.Call;

/**
 * The commands sent through /bzapi/: song lists and search, votes, gifts and their ranks, medals,
 * red packets, the egg games, banners and the other home lists, orders and the say-hello guide.
 * Each returns the "data" of the reply.
 */
final class Commands {
    private static final int PAGE = 20;
    /** Not enough diamonds or coins. */
    static final int NO_BALANCE = 6001;
    static final int PACKET_GONE = 6011;
    static final int NO_VOTES_LEFT = 6035;
    static final int NO_EGG_TICKETS = 6048;
    static final int NO_HAMMERS = 6094;
    static final int PAYMENT_NOT_CONFIRMED = 6100;

    private final State state;
    private final Rooms rooms;
    private final Random random = new Random();

    private Commands(State state, Rooms rooms) {
        this.state = state;
        this.rooms = rooms;
    }

    /** Commands answered without a session: what the start and home screens show. */
    static boolean isOpen(String cmd) {
        return cmd != null && (cmd.startsWith("index.") || cmd.startsWith("notice."));
    }

    static void register(StubServer s, State state, Rooms rooms) {
        Commands m = new Commands(state, rooms);
        // songs
        s.command("music.hot", c -> m.songs(c, (int) c.longParam("type", 0), false));
        s.command("music.search", c -> m.songs(c, (int) c.longParam("type", 0), true));
        s.command("drama.hot", c -> m.songs(c, 2, false));
        s.command("drama.search", c -> m.songs(c, 2, true));
        s.command("musicVideo.hot", c -> m.songs(c, 3, false));
        s.command("musicVideo.search", c -> m.songs(c, 3, true));
        // votes
        s.command("song.addVote", m::vote);
        s.command("song.getVote", c -> {
            List<Object> voters = new ArrayList<>();
            for (long uid : m.post(c.longParam("songId", 0), c.user).voters) {
                User u = state.users.get(uid);
                if (u != null) {
                    voters.add(obj("uid", u.id, "nickname", u.nickname, "avatar_url", state.url(u.avatar)));
                }
            }
            return voters;
        });
        s.command("song.getTodayVote", c -> obj("voted", m.today().equals(c.user.voteDay) && c.user.votesToday > 0));
        // gifts
        s.command("gift.list", c -> {
            List<Object> list = new ArrayList<>();
            List<Object> owned = new ArrayList<>();
            boolean withCoin = "true".equals(c.param("withCoinGift"));
            for (Gift g : state.gifts.values()) {
                if (withCoin || g.priceType != 1) {
                    list.add(state.giftJson(g, c.user.giftPackage.getOrDefault(g.id, 0)));
                }
            }
            for (Map.Entry<Long, Integer> e : c.user.giftPackage.entrySet()) {
                if (e.getValue() > 0 && state.gifts.containsKey(e.getKey())) {
                    owned.add(state.giftJson(state.gifts.get(e.getKey()), e.getValue()));
                }
            }
            return obj("giftList", list, "giftPackage", owned, "number", state.config.giftNumbers);
        });
        s.command("gift.send", m::sendGift);
        s.command("song.getGiftRank", c -> {
            long postId = m.post(c.longParam("songId", 0), c.user).id;
            Map<Long, Long> scores = m.totals(r -> r.postId == postId, true, 0);
            List<Object> list = new ArrayList<>();
            long total = 0;
            for (Map.Entry<Long, Long> e : scores.entrySet()) {
                User u = state.users.get(e.getKey());
                list.add(obj("uid", u.id, "nickname", u.nickname, "avatar_url", state.url(u.avatar), "score", e.getValue()));
                total += e.getValue();
            }
            return obj("list", list, "total", total);
        });
        s.command("song.getGiftList", c -> {
            long postId = m.post(c.longParam("songId", 0), c.user).id;
            List<Object> list = new ArrayList<>();
            for (int i = state.giftRecords.size() - 1; i >= 0; i--) {
                GiftRecord r = state.giftRecords.get(i);
                if (r.postId == postId) {
                    list.add(m.giftMessage(r));
                }
            }
            return list;
        });
        s.command("user.getGiftList", c -> {
            User owner = m.user(c.longParam("user", c.user.id));
            Map<Long, Long> counts = new LinkedHashMap<>();
            for (GiftRecord r : state.giftRecords) {
                if (r.to == owner.id) {
                    counts.merge(r.giftId, (long) r.qty, Long::sum);
                }
            }
            List<Object> list = new ArrayList<>();
            for (Map.Entry<Long, Long> e : counts.entrySet()) {
                list.add(obj("gift", state.giftJson(state.gifts.get(e.getKey()), 0), "giftQty", e.getValue()));
            }
            return list;
        });
        // the user
        s.command("user.getPersonalInfo", c -> obj("uid", c.user.id, "coin", c.user.coin, "point", c.user.point,
                "charm", state.levelJson(c.user.charmPoints, state.config.charmTitles),
                "wealth", state.levelJson(c.user.wealthPoints, state.config.wealthTitles),
                "isVip", c.user.vip, "vipEndTime", c.user.vipEndTime, "isPayUser", c.user.payUser,
                "base", state.userJson(c.user, c.user)));
        s.command("medal.list", c -> {
            User owner = m.user(c.longParam("user", c.user.id));
            long type = c.longParam("medalType", 0);
            List<Object> list = new ArrayList<>();
            for (long id : owner.medals) {
                State.Medal medal = state.medals.get(id);
                if (medal != null && medal.type == type) {
                    list.add(state.medalJson(medal, owner));
                }
            }
            return list;
        });
        s.command("medal.getListByType", c -> {
            List<Object> list = new ArrayList<>();
            for (State.Medal medal : state.medals.values()) {
                if (medal.type == c.longParam("type", 0)) {
                    list.add(state.medalJson(medal, c.user));
                }
            }
            return obj("list", list);
        });
        s.command("medal.setDefaultMedal", c -> {
            long id = c.longParam("medalId", 0);
            long type = c.longParam("medalType", 0);
            State.Medal medal = state.medals.get(id);
            if (id != 0 && (medal == null || medal.type != type || !c.user.medals.contains(id))) {
                throw invalid("You do not have this item");
            }
            c.user.defaultMedals.removeIf(d -> state.medals.containsKey(d) && state.medals.get(d).type == type);
            if (id != 0) {
                c.user.defaultMedals.add(id);
            }
            return medal == null ? obj("id", 0) : state.medalJson(medal, c.user);
        });
        s.command("user.sayHelloConfig", c -> {
            List<Object> list = new ArrayList<>();
            for (User u : state.users.values()) {
                if (u.id != c.user.id && !c.user.following.contains(u.id) && list.size() < 6) {
                    list.add(obj("id", String.valueOf(u.id), "name", u.nickname, "icon", state.url(u.avatar)));
                }
            }
            return obj("uid", String.valueOf(c.user.id), "type", "user", "message", state.config.sayHelloMessage,
                    "openSayHello", !c.user.saidHello && !list.isEmpty(), "list", list);
        });
        s.command("user.reportSayHello", c -> {
            c.user.saidHello = true;
            return obj("ok", true);
        });
        // rooms
        s.command("room.getBackground", c -> {
            Room r = c.param("roomId") == null ? state.ownRoom(c.user) : m.room(c.longParam("roomId", 0));
            User owner = r == null ? c.user : state.users.get(r.ownerId);
            String image = "";
            for (long id : owner.defaultMedals) {
                State.Medal medal = state.medals.get(id);
                if (medal != null && medal.type == 4) {
                    image = state.url(medal.resource);
                }
            }
            return obj("image", image);
        });
        s.command("room.getRoomRank", c -> {
            Room r = m.room(c.longParam("roomId", 0));
            Map<String, Object> ranks = new LinkedHashMap<>();
            String[] spans = {"day", "week", "month"};
            long[] seconds = {86400, 7 * 86400, 30 * 86400};
            for (int i = 0; i < spans.length; i++) {
                long since = State.now() - seconds[i];
                ranks.put("room_wealth_" + spans[i], m.ranked(r, m.totals(g -> g.roomId == r.id && g.time >= since, true, 0)));
                ranks.put("room_charm_" + spans[i], m.ranked(r, m.totals(g -> g.roomId == r.id && g.time >= since, false, 0)));
            }
            return ranks;
        });
        s.command("index.getRoomContribution", c -> {
            Room r = m.room(c.longParam("roomId", 0));
            return m.ranked(r, m.totals(g -> g.roomId == r.id, true, 10));
        });
        s.command("room.getGiftProgress", c -> m.progress(m.room(c.longParam("roomId", 0))));
        s.command("room.diceRoller", c -> m.play(c, "room.dice.roller", 6));
        s.command("room.fingerGuessing", c -> m.play(c, "room.finger.guessing", 3));
        // red packets
        s.command("packet.setPacket", m::setPacket);
        s.command("packet.getRoomPacket", c -> {
            long roomId = c.longParam("roomId", 0);
            List<Object> list = new ArrayList<>();
            for (Packet p : state.packets.values()) {
                if (p.roomId == roomId && p.grabs.size() < p.num && !p.grabs.containsKey(c.user.id)) {
                    list.add(m.packetJson(p));
                }
            }
            return list;
        });
        s.command("packet.openPacket", m::openPacket);
        s.command("packet.getPacketOpenRecord", c -> {
            Packet p = state.packets.get(c.param("packetId"));
            if (p == null) {
                throw failCode(PACKET_GONE, "This red packet is gone");
            }
            List<Object> record = new ArrayList<>();
            for (Map.Entry<Long, Integer> e : p.grabs.entrySet()) {
                record.add(m.recipient(state.users.get(e.getKey()), e.getValue()));
            }
            return obj("myRecord", m.recipient(c.user, p.grabs.getOrDefault(c.user.id, 0)), "record", record);
        });
        // egg games
        s.command("hammer.getConfig", c -> obj("openKnockEgg", true, "knockEggCount", state.knockCount,
                "numToAdvancedEgg", state.config.knocksToAdvancedEgg, "advancedEgg", m.advancedTtl() > 0,
                "advancedEggTTL", m.advancedTtl(), "advancedEggTotalTTL", state.config.advancedEggSeconds,
                "myHammer", c.user.hammers, "myPoint", c.user.point, "hammerPrice", state.config.hammerPrice,
                "rules", state.config.hammerRules, "bonusList", m.bonuses(state.config.hammerBonus),
                "advancedBonusList", m.bonuses(state.config.advancedHammerBonus), "theme", state.config.hammerTheme));
        s.command("hammer.buyHammer", c -> {
            int qty = (int) c.longParam("qty", 0);
            m.pay(c.user, (long) qty * state.config.hammerPrice, qty);
            c.user.hammers += qty;
            return obj("myHammer", c.user.hammers, "myPoint", c.user.point);
        });
        s.command("hammer.knockEgg", m::knockEgg);
        s.command("hammer.knockEggRecord", c -> m.records(state.hammerRecords, c.user));
        s.command("egg.getMachine", c -> obj("openEggMachine", true, "myEgg", c.user.eggTickets, "myPoint", c.user.point,
                "rules", state.config.eggRules, "bonusList", m.bonuses(state.config.eggBonus),
                "advancedBonusList", m.bonuses(state.config.advancedEggBonus)));
        s.command("egg.buyTicket", c -> {
            int qty = (int) c.longParam("qty", 0);
            m.pay(c.user, qty, qty);
            c.user.eggTickets += (long) qty * state.config.eggTicketsPerDiamond;
            return obj("myEgg", c.user.eggTickets, "myPoint", c.user.point);
        });
        s.command("egg.runMachine", m::runMachine);
        s.command("egg.getRunRecord", c -> m.records(state.eggRecords, c.user));
        // lists the home screens show
        s.command("index.banner", c -> m.banners("home"));
        s.command("index.banner2", c -> m.banners("square"));
        s.command("index.banner3", c -> m.banners("music"));
        s.command("index.roomBanner", c -> m.banners("room"));
        s.command("index.floatIcon", c -> m.banners("float"));
        s.command("index.startImage", c -> m.banners("start"));
        s.command("index.find", c -> m.banners("find"));
        s.command("notice.getNewNotice", c -> m.banners("notice"));
        // orders: the store's confirmation cannot be had here, so nothing is ever paid
        s.command("pay.createOrder", c -> {
            String id = UUID.randomUUID().toString();
            state.orders.put(id, c.user.id);
            return obj("payHistoryId", id);
        });
        s.command("pay.finishOrder", c -> {
            Long owner = state.orders.get(c.param("payHistoryId"));
            if (owner == null || owner != c.user.id) {
                throw notFound("No such order");
            }
            throw failCode(PAYMENT_NOT_CONFIRMED, "The store did not confirm this payment; nothing was charged");
        });
    }

    // ---- helpers ----

    private User user(long id) {
        User u = state.users.get(id);
        if (u == null) {
            throw notFound("No such user");
        }
        return u;
    }

    private Room room(long id) {
        Room r = state.rooms.get(id);
        if (r == null) {
            throw notFound("This room has been closed");
        }
        return r;
    }

    private Post post(long id, User viewer) {
        Post p = state.posts.get(id);
        if (p == null || !state.canSee(p, viewer)) {
            throw notFound("This work is gone or private");
        }
        return p;
    }

    private String today() {
        return LocalDate.now().toString();
    }

    /** Takes diamonds; qty must be positive. */
    private void pay(User u, long cost, int qty) {
        if (qty <= 0) {
            throw invalid("The amount must be above zero");
        }
        if (u.point < cost) {
            throw failCode(NO_BALANCE, "Not enough diamonds, please recharge");
        }
        u.point -= cost;
    }

    private List<Object> banners(String place) {
        List<Object> list = new ArrayList<>();
        for (State.Banner b : state.banners) {
            if (b.place.equals(place)) {
                list.add(obj("title", b.title, "image", state.url(b.image), "link", state.url(b.link)));
            }
        }
        return list;
    }

    private List<Object> songs(Call c, int category, boolean search) {
        String keyword = c.param("keyword") == null ? "" : c.param("keyword").toLowerCase();
        List<State.Song> list = new ArrayList<>();
        for (State.Song song : state.songs.values()) {
            boolean match = song.name.toLowerCase().contains(keyword)
                    || (song.artist != null && song.artist.toLowerCase().contains(keyword));
            if (song.category == category && (!search || match)) {
                list.add(song);
            }
        }
        list.sort(Comparator.comparingInt((State.Song song) -> -song.hot));
        int page = (int) Math.max(1, c.longParam("page", 1));
        List<Object> json = new ArrayList<>();
        for (int i = (page - 1) * PAGE; i < list.size() && json.size() < PAGE; i++) {
            json.add(state.songJson(list.get(i)));
        }
        return json;
    }

    private Object vote(Call c) {
        Post p = post(c.longParam("songId", 0), c.user);
        if (!today().equals(c.user.voteDay)) {
            c.user.voteDay = today();
            c.user.votesToday = 0;
        }
        int limit = c.user.vip ? state.config.vipVotesPerDay : state.config.votesPerDay;
        if (c.user.votesToday >= limit) {
            throw failCode(NO_VOTES_LEFT, "Today's votes are used up; VIP members have more");
        }
        if (!p.voters.add(c.user.id)) {
            throw invalid("You already voted for this work");
        }
        c.user.votesToday++;
        return obj("votes", p.voters.size());
    }

    private Object sendGift(Call c) {
        User to = user(c.longParam("toUid", 0));
        Gift gift = state.gifts.get(c.longParam("giftId", 0));
        int qty = (int) c.longParam("giftQty", 0);
        long roomId = c.longParam("roomId", 0);
        long songId = c.longParam("songId", 0);
        if (gift == null || qty <= 0) {
            throw invalid("No such gift or quantity");
        }
        if (to.id == c.user.id) {
            throw invalid("You cannot send a gift to yourself");
        }
        Room room = roomId == 0 ? null : room(roomId);
        Post post = songId == 0 ? null : post(songId, c.user);
        long value = (long) gift.price * qty;
        int owned = c.user.giftPackage.getOrDefault(gift.id, 0);
        if (owned >= qty) {
            c.user.giftPackage.put(gift.id, owned - qty);
        } else if (gift.priceType == 1) {
            if (c.user.coin < value) {
                throw failCode(NO_BALANCE, "Not enough coins");
            }
            c.user.coin -= value;
        } else {
            if (c.user.point < value) {
                throw failCode(NO_BALANCE, "Not enough diamonds, please recharge");
            }
            c.user.point -= value;
        }
        c.user.wealthPoints += value;
        to.charmPoints += value;
        GiftRecord record = new GiftRecord();
        record.from = c.user.id;
        record.to = to.id;
        record.giftId = gift.id;
        record.qty = qty;
        record.value = value;
        record.roomId = room == null ? 0 : room.id;
        record.postId = post == null ? 0 : post.id;
        record.time = State.now();
        if (room != null) {
            int target = state.config.giftProgressTarget;
            int before = (int) progress(room).get("progress");
            state.giftRecords.add(record);
            rooms.broadcast(room, "user.gift.send", giftMessage(record));
            rooms.broadcast(room, "room.gift.progress", progress(room));
            if (before + value >= target) {
                rooms.broadcast(room, "room.notice_normal", obj("message", "The room's gifts reached " + target + ": the game is open"));
            }
        } else {
            state.giftRecords.add(record);
        }
        return obj("uid", c.user.id, "toUid", to.id, "giftId", gift.id, "giftQty", qty, "pointRemain", c.user.point,
                "coinRemain", c.user.coin, "giftRemain", c.user.giftPackage.getOrDefault(gift.id, 0), "luckyGift", null);
    }

    private Map<String, Object> giftMessage(GiftRecord r) {
        return obj("fromUser", state.userJson(state.users.get(r.from), null), "toUser", state.userJson(state.users.get(r.to), null),
                "gift", state.giftJson(state.gifts.get(r.giftId), 0), "giftQty", r.qty);
    }

    /** Gift value per sender (or per receiver), highest first, at most limit (0: all). */
    private Map<Long, Long> totals(java.util.function.Predicate<GiftRecord> filter, boolean bySender, int limit) {
        Map<Long, Long> totals = new LinkedHashMap<>();
        for (GiftRecord r : state.giftRecords) {
            if (filter.test(r)) {
                totals.merge(bySender ? r.from : r.to, r.value, Long::sum);
            }
        }
        List<Map.Entry<Long, Long>> entries = new ArrayList<>(totals.entrySet());
        entries.sort((x, y) -> Long.compare(y.getValue(), x.getValue()));
        Map<Long, Long> sorted = new LinkedHashMap<>();
        for (Map.Entry<Long, Long> e : entries) {
            if (limit == 0 || sorted.size() < limit) {
                sorted.put(e.getKey(), e.getValue());
            }
        }
        return sorted;
    }

    private List<Object> ranked(Room r, Map<Long, Long> scores) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Long, Long> e : scores.entrySet()) {
            Map<String, Object> member = state.memberJson(state.users.get(e.getKey()), r, null);
            member.put("score", String.valueOf(e.getValue()));
            list.add(member);
        }
        return list;
    }

    /** GameProgress: gift value given in the room toward the next game. */
    private Map<String, Object> progress(Room r) {
        long total = 0;
        for (GiftRecord g : state.giftRecords) {
            if (g.roomId == r.id) {
                total += g.value;
            }
        }
        int target = state.config.giftProgressTarget;
        return obj("progress", (int) (total % target), "target", target, "autoStart", false,
                "gameLink", state.url(state.config.gameLink), "gameIcon", state.url(state.config.gameIcon));
    }

    /** Dice (1-6) or rock-paper-scissors (1-3), shown to the whole room. */
    private Object play(Call c, String type, int faces) {
        Room r = room(c.longParam("roomId", 0));
        if (r.live == null || !r.live.isOnline(c.user.id)) {
            throw invalid("Enter the room first");
        }
        int result = 1 + random.nextInt(faces);
        rooms.broadcast(r, type, obj("id", state.nextId(), "result", result, "fromUser", state.memberJson(c.user, r, null)));
        return obj("result", result);
    }

    private Map<String, Object> packetJson(Packet p) {
        User sender = state.users.get(p.uid);
        int taken = 0;
        for (int amount : p.grabs.values()) {
            taken += amount;
        }
        return obj("packetId", p.id, "uid", p.uid, "roomId", p.roomId, "point", p.point, "num", p.num,
                "remain", p.point - taken, "message", p.message, "nickname", sender.nickname,
                "avatarUrl", state.url(sender.avatar), "wealth_level", state.level(sender.wealthPoints));
    }

    private Map<String, Object> recipient(User u, int amount) {
        return obj("uid", u.id, "nickname", u.nickname, "avatarUrl", state.url(u.avatar), "amount", amount, "type", 0);
    }

    private Object setPacket(Call c) {
        Room r = room(c.longParam("roomId", 0));
        int point = (int) c.longParam("point", 0);
        int num = (int) c.longParam("num", 0);
        if (point < 100 || point > 999999 || num < 1 || num > point) {
            throw invalid("A red packet holds 100 to 999999 diamonds for at least one person each");
        }
        pay(c.user, point, num);
        Packet p = new Packet();
        p.id = "P" + state.nextId();
        p.uid = c.user.id;
        p.roomId = r.id;
        p.point = point;
        p.num = num;
        p.message = c.param("message");
        state.packets.put(p.id, p);
        rooms.broadcast(r, "user.packet.set", obj("fromUser", state.userJson(c.user, null), "packet", packetJson(p)));
        rooms.channelUpdated(r);
        return packetJson(p);
    }

    private Object openPacket(Call c) {
        Packet p = state.packets.get(c.param("packetId"));
        if (p == null || p.roomId != c.longParam("roomId", 0) || p.grabs.size() >= p.num) {
            throw failCode(PACKET_GONE, "This red packet is gone");
        }
        if (p.grabs.containsKey(c.user.id)) {
            throw failCode(PACKET_GONE, "You already opened this red packet");
        }
        int remain = (int) packetJson(p).get("remain");
        int left = p.num - p.grabs.size();
        int amount = left == 1 ? remain : 1 + random.nextInt(Math.max(1, 2 * remain / left - 1));
        p.grabs.put(c.user.id, amount);
        c.user.point += amount;
        User sender = state.users.get(p.uid);
        return obj("packetId", p.id, "uid", c.user.id, "roomId", p.roomId, "packetNickname", sender.nickname,
                "packetAvatarUrl", state.url(sender.avatar), "amount", amount, "type", 0);
    }

    private long advancedTtl() {
        return Math.max(0, state.advancedEggUntil - State.now());
    }

    private List<Object> bonuses(List<Bonus> list) {
        List<Object> json = new ArrayList<>();
        for (Bonus b : list) {
            json.add(bonusJson(b));
        }
        return json;
    }

    private Map<String, Object> bonusJson(Bonus b) {
        return obj("weight", b.weight, "type", b.type, "name", b.name, "giftId", b.giftId, "qty", b.qty, "icon", state.url(b.icon));
    }

    /** Draws a prize by weight and gives it to the user. */
    private Bonus draw(User u, List<Bonus> list) {
        int total = 0;
        for (Bonus b : list) {
            total += b.weight;
        }
        int pick = random.nextInt(Math.max(total, 1));
        Bonus won = list.get(list.size() - 1);
        for (Bonus b : list) {
            pick -= b.weight;
            if (pick < 0) {
                won = b;
                break;
            }
        }
        if ("gift".equals(won.type)) {
            u.giftPackage.merge(won.giftId, won.qty, Integer::sum);
        } else {
            u.point += won.qty;
        }
        return won;
    }

    private void record(List<Record> records, User u, int type, Bonus won, String text) {
        Record r = new Record();
        r.id = state.nextId();
        r.uid = u.id;
        r.type = type;
        r.amount = won.qty;
        r.remark = won.name;
        r.text = text;
        r.time = State.now();
        records.add(r);
    }

    private List<Object> records(List<Record> records, User u) {
        List<Object> list = new ArrayList<>();
        for (int i = records.size() - 1; i >= 0; i--) {
            Record r = records.get(i);
            if (r.uid == u.id) {
                list.add(obj("id", r.id, "uid", r.uid, "type", r.type, "amount", r.amount, "remark", r.remark,
                        "text", r.text, "record_time", r.time));
            }
        }
        return list;
    }

    private Object knockEgg(Call c) {
        if (c.user.hammers <= 0) {
            throw failCode(NO_HAMMERS, "No hammers left, buy some first");
        }
        c.user.hammers--;
        boolean advanced = advancedTtl() > 0;
        Bonus won = draw(c.user, advanced ? state.config.advancedHammerBonus : state.config.hammerBonus);
        record(state.hammerRecords, c.user, advanced ? 1 : 0, won, (advanced ? "Golden egg: " : "Egg: ") + won.name);
        if (++state.knockCount >= state.config.knocksToAdvancedEgg) {
            state.knockCount = 0;
            state.advancedEggUntil = State.now() + state.config.advancedEggSeconds;
        }
        Room r = state.rooms.get(c.longParam("roomId", 0));
        String message = c.user.nickname + " knocked an egg and won " + won.name;
        if (r != null) {
            rooms.broadcast(r, "user.hammer.bonus", obj("fromUser", state.userJson(c.user, null), "knockEggCount", state.knockCount,
                    "advancedEgg", advancedTtl() > 0, "advancedEggTTL", advancedTtl(), "message", message));
        }
        return obj("myHammer", c.user.hammers, "knockEggCount", state.knockCount, "advancedEgg", advancedTtl() > 0,
                "advancedEggTTL", advancedTtl(), "bonus", bonusJson(won));
    }

    private Object runMachine(Call c) {
        boolean advanced = c.longParam("advanced", 0) == 1;
        int cost = advanced ? state.config.advancedEggTickets : 1;
        if (c.user.eggTickets < cost) {
            throw failCode(NO_EGG_TICKETS, "Not enough egg tickets, please recharge");
        }
        c.user.eggTickets -= cost;
        Bonus won = draw(c.user, advanced ? state.config.advancedEggBonus : state.config.eggBonus);
        record(state.eggRecords, c.user, advanced ? 1 : 0, won, (advanced ? "Super machine: " : "Machine: ") + won.name);
        Room r = state.rooms.get(c.longParam("roomId", 0));
        if (r != null) {
            rooms.broadcast(r, "user.egg.bonus", obj("message", c.user.nickname + " won " + won.name + " at the egg machine"));
        }
        return obj("myEgg", c.user.eggTickets, "myPoint", c.user.point, "number", cost, "bonus", bonusJson(won));
    }
}
