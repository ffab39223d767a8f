/*
 * Holds the client-side state of one room: its id and name, the owner, hosting and ready flags,
 * the session, and the latest seat snapshot. applySnapshot replaces the seat order, the parallel
 * seat statuses and the waiting list. The seat order is kept as user ids, with 0 for an empty
 * seat. applySession and putMember fill the map from user id to member, which the seat lookups
 * resolve against. The apply and set methods that return a boolean reject bad input with false and
 * leave the state unchanged, and reset clears everything.
 */
package app.tordazo.ksong.display;

import android.text.TextUtils;

import app.tordazo.ksong.bean.RoomMember;
import app.tordazo.ksong.bean.MusicMessage;
import app.tordazo.ksong.bean.MusicQueue;
import app.tordazo.ksong.bean.RtcRoom;
import app.tordazo.ksong.bean.SeatStatus;
import app.tordazo.ksong.bean.ChannelInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RoomState {
    private String roomId, roomName;
    private boolean owner, hosting, ready;

    private RtcRoom session;
    private List<Long> memberIds = new ArrayList<>();
    private List<SeatStatus> seats = new ArrayList<>();
    private List<MusicMessage> seatList = new ArrayList<>();
    /**
     * Insertion-ordered, so getMembers lists members in the order they were first added. Putting a
     * user again replaces the value but keeps its position.
     */
    private Map<Long, RoomMember> memberMap = new LinkedHashMap<>();

    public boolean applySnapshot(MusicQueue playlist, long selfId) {
        // Rejected when any list is missing or when users and status differ in length, since seat
        // index i must address both lists.
        if (playlist.users == null || playlist.waiting == null || playlist.status == null
                || playlist.users.size() != playlist.status.size()) {
            return false;
        }

        owner = playlist.enableVideo;
        // Here hosting can only stay true, never become true. It survives only if the first seat
        // holds selfId. Example: hosting true with users [42, 0, 7] stays true for selfId 42 and
        // is cleared for selfId 7.
        hosting = hosting && !playlist.users.isEmpty() && playlist.users.get(0) == selfId;

        memberIds.clear();
        memberIds.addAll(playlist.users);

        seatList.clear();
        seatList.addAll(playlist.waiting);

        seats.clear();
        seats.addAll(playlist.status);
        return true;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setHosting(boolean hosting) {
        this.hosting = hosting;
    }

    public boolean putMember(RoomMember member) {
        if (member == null || member.isEmpty()) {
            return false;
        }
        // Stamps the arrival time on the passed object and replaces any member with the same user
        // id.
        member.joinedAt = System.currentTimeMillis();
        memberMap.put(member.userId, member);
        return true;
    }

    public void reset() {
        roomId = null;
        roomName = null;
        session = null;
        owner = hosting = false;
        memberIds.clear();
        seats.clear();
        seatList.clear();
        memberMap.clear();
        ready = false;
    }

    public String getRoomId() {
        return roomId;
    }

    public boolean isOwner() {
        return owner;
    }

    public RoomMember getMember(long userId) {
        if (0 == userId) return null;
        return memberMap.get(userId);
    }

    public int getMemberCount() {
        return memberMap.size();
    }

    /**
     * Returns a copy. getMemberIds, getSeatList and a non-empty getSeats return the live lists
     * instead, so changes to those alter this state.
     */
    public List<RoomMember> getMembers() {
        return new ArrayList<>(memberMap.values());
    }

    public RtcRoom getSession() {
        return session;
    }

    public ChannelInfo getSessionInfo() {
        if (session == null) return null;
        return session.info;
    }

    public SeatStatus getSeat(int memberId) {
        // Returns null when the index is at or past the end, which includes every index before a
        // snapshot.
        if (seats.isEmpty() || seats.size() <= memberId) return null;
        return seats.get(memberId);
    }

    public List<SeatStatus> getSeats() {
        if (!seats.isEmpty()) {
            return seats;
        }
        // With no statuses, a list of default SeatStatus objects sized to memberIds is built. It
        // is not stored, so changes to it are lost.
        int count = memberIds.size();
        List<SeatStatus> seats = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            seats.add(new SeatStatus());
        }
        return seats;
    }

    public RoomMember getMemberAt(int sort) {
        if (memberIds.isEmpty() || memberIds.size() <= sort) return null;
        long userId = memberIds.get(sort);
        if (0 == userId) return null;
        return memberMap.get(userId);
    }

    public List<Long> getMemberIds() {
        return memberIds;
    }

    /**
     * Gives one entry per seat, null for an empty seat or for an id missing from the map. Example:
     * ids [5, 0, 9] with only 5 in the map gives [member 5, null, null].
     */
    public List<RoomMember> getOrderedMembers() {
        List<RoomMember> sortMembers = new ArrayList<>();
        if (memberMap.isEmpty() || memberIds.isEmpty()) {
            return sortMembers;
        }
        for (long userId : memberIds) {
            RoomMember member = 0 == userId ? null : memberMap.get(userId);
            sortMembers.add(member);
        }
        return sortMembers;
    }

    public String getRoomName() {
        return roomName;
    }

    public Long getHostId() {
        return session == null ? null : session.info.id;
    }

    public boolean isHosting() {
        return hosting;
    }

    public List<MusicMessage> getSeatList() {
        return seatList;
    }

    public int indexOfMember(long userId) {
        if (0 == userId) return -1;
        return memberIds.indexOf(userId);
    }

    public int indexOfSeat(long userId) {
        if (0 == userId) return -1;
        // Searches the waiting list in order; returns -1 when the user is absent or the id is 0.
        for (int i = 0; i < seatList.size(); ++i) {
            if (seatList.get(i).userId == userId) return i;
        }
        return -1;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean removeMember(RoomMember member) {
        if (member == null || member.isEmpty()) {
            return false;
        }
        return null != memberMap.remove(member.userId);
    }

    public boolean setRoomInfo(String roomId, String roomName) {
        if (TextUtils.isEmpty(roomId)) {
            return false;
        }
        this.roomId = roomId;
        this.roomName = roomName;
        return true;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public boolean applySession(RtcRoom session) {
        if (session == null || session.isInvalid()) {
            return false;
        }

        // The new map is built separately, so the current map is replaced only if the session has
        // at least one non-empty member. A later duplicate user id overwrites the earlier entry.
        Map<Long, RoomMember> memberMap = new LinkedHashMap<>();
        for (RoomMember member : session.users) {
            if (member == null || member.isEmpty()) {
                continue;
            }
            memberMap.put(member.userId, member);
        }
        if (memberMap.isEmpty()) {
            return false;
        }

        this.session = session;
        this.memberMap.clear();
        this.memberMap.putAll(memberMap);
        return true;
    }

    public boolean updateSessionInfo(ChannelInfo info) {
        // Requires an existing session; only its info is replaced, and no session is created here.
        if (info == null || info.isEmpty() || session == null) {
            return false;
        }
        session.info = info;
        return true;
    }
}
