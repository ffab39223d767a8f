/*
 * Keeps a single process-wide go-between for the karaoke service: it binds KSongService, keeps the
 * KSongPlayer it hands back, and registers itself as that player's event listener. Screens
 * register ProxyListener objects under string keys; each player event is passed on to every live
 * listener. Many events are also turned into chat-style Message2 entries, which are put at the
 * front of a shared log. Most public methods forward one call to the bound player and return a
 * fixed fallback while nothing is bound. The log and the current channel are cleared whenever the
 * service connects or disconnects.
 */
package app.tordazo.ksong.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.ViewGroup;

import app.tordazo.R;
import app.tordazo.ksong.bean.BeautyConfig;
import app.tordazo.ksong.bean.ChannelInfo;
import app.tordazo.ksong.bean.ChatMessage;
import app.tordazo.ksong.bean.ControlMessage;
import app.tordazo.ksong.bean.EggKnockInfo;
import app.tordazo.ksong.bean.ErrorResponse;
import app.tordazo.ksong.bean.GameProgress;
import app.tordazo.ksong.bean.GiftMessage;
import app.tordazo.ksong.bean.HammerMessage;
import app.tordazo.ksong.bean.KSongSoundBoxEnum;
import app.tordazo.ksong.bean.LevelMessage;
import app.tordazo.ksong.bean.Message2;
import app.tordazo.ksong.bean.MusicMessage;
import app.tordazo.ksong.bean.NoticeMessage;
import app.tordazo.ksong.bean.RedPacketInfo;
import app.tordazo.ksong.bean.RedPacketMessage;
import app.tordazo.ksong.bean.ReplyMessage;
import app.tordazo.ksong.bean.ResultMessage;
import app.tordazo.ksong.bean.RoomMember;
import app.tordazo.ksong.bean.RtcRoom;
import app.tordazo.ksong.bean.SeatStatus;
import app.tordazo.ksong.bean.SystemTextMessage;
import app.tordazo.ksong.bean.TextMessage;
import app.tordazo.ksong.bean.TextMessage2;
import app.tordazo.ksong.bean.TrackStatus;
import app.tordazo.ksong.bean.UserMessage;
import app.tordazo.ksong.bean.VideoAccess;
import app.tordazo.ksong.KSongHelper;
import app.tordazo.model.SongInfo;
import tordazo.app.base.AppContext;

import io.agora.rtc.IRtcEngineEventHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Proxy class to KSongService
 */
public class KSongProxy implements KSongEventListener {

    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static KSongProxy instance;
    /**
     * Listeners are held through weak references, so registering one does not keep it alive.
     * Entries whose referent is gone are removed the next time any dispatch loop walks the map. A
     * key that is registered again replaces the earlier listener.
     */
    private Map<String, WeakReference<ProxyListener>> listeners = new HashMap<>();
    /**
     * Null until onServiceConnected runs, and set back to null on disconnect; requireService uses
     * this field to tell whether the player can be called.
     */
    private KSongPlayer service;
    /**
     * Event log with the newest entry first, since every add uses addFirst. It grows with each
     * logged event until clearState empties it on connect or disconnect.
     */
    private LinkedList<Message2> messages = new LinkedList<>();
    /**
     * Last channel passed in by onRoomInfo or onChannelUpdated; onChannelUpdated reads its intro
     * to decide whether a new intro message is needed.
     */
    private ChannelInfo currentSong;

    /**
     * Uses double-checked locking: the unlocked null test skips the lock once the instance exists,
     * and the test inside the lock stops two threads that both saw null from each building one.
     */
    public static KSongProxy getInstance() {
        if (instance == null) {
            synchronized (KSongProxy.class) {
                if (instance == null)
                    instance = new KSongProxy();
            }
        }
        return instance;
    }

    /**
     * Private so getInstance is the only way to obtain the proxy.
     */
    private KSongProxy() {

    }

    /**
     * Turns the nullable service field into a checked exception, so each forwarding method must
     * decide in its catch block what to return while unbound.
     */
    private KSongPlayer requireService() throws ServiceNotBindException {
        if (service == null)
            throw new ServiceNotBindException("service not bind or is binding");
        return service;
    }

    /**
     * Each walk of the listener map below follows this pattern: it reads the weak reference for
     * each key, drops the entry through the key-set iterator when the referent has been collected,
     * and otherwise calls the listener. A callback that adds or removes a listener while the loop
     * runs makes the HashMap iterator throw ConcurrentModificationException.
     */
    private void notifyServiceBound() {
        for (Iterator<String> iterator = listeners.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            WeakReference<ProxyListener> listenerWeakReference = listeners.get(key);
            ProxyListener listener = (listenerWeakReference == null) ? null : listenerWeakReference.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onServiceBound();
        }
    }

    /**
     * Called from onServiceDisconnected after service has been cleared, so listeners already see
     * the proxy as unbound.
     */
    private void notifyServiceUnbound() {
        for (Iterator<String> iterator = listeners.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            WeakReference<ProxyListener> listenerWeakReference = listeners.get(key);
            ProxyListener listener = (listenerWeakReference == null) ? null : listenerWeakReference.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onServiceUnbound();
        }
    }

    /**
     * Registers the listener and then either tells it at once that the service is ready, or starts
     * binding. In the second case the listener hears onServiceBound later from the connection
     * callback, together with all the others.
     */
    public void addListener(String key, ProxyListener listener) {
        listeners.put(key, new WeakReference<>(listener));
        if (service != null) {
            listener.onServiceBound();
        } else {
            // Each call made while unbound issues another bindService with BIND_AUTO_CREATE, which
            // creates the service if it is not running yet.
            Intent intent = new Intent(AppContext.getContext(), KSongService.class);
            AppContext.getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Has two outcomes. If the player is already in the requested channel, the current state is
     * replayed to the listeners instead of joining again. Otherwise notifyUser is called with the
     * name and token. While unbound, the exception is swallowed and nothing happens.
     */
    public void joinChannel(long channelId, String channelName, String token) {
        try {
            RtcRoom state = requireService().getCurrentEffect();
            // The replay needs all three: a current room, room info, and an info id equal to
            // channelId. For example, with info.id 42 a call with channelId 42 replays the state,
            // while channelId 43 takes the notifyUser branch.
            if (state != null && state.info != null && state.info.id == channelId) {
                // already in this channel: replay the current state to the listeners
                int playbackMode = requireService().getSpeed();
                boolean performing = requireService().isRecording();
                List<Long> queue = requireService().getSongIds();
                List<RoomMember> history = requireService().getHistory();
                List<MusicMessage> musicList = requireService().getSoundEffects();
                List<SeatStatus> seats = requireService().getMembers();
                boolean busy = requireService().isBusy();
                // Every live listener gets the same four calls in a fixed order: room info, queue,
                // the whole message log, then the busy flag. The player values are read once
                // before the loop, so all listeners see the same snapshot.
                for (Iterator<String> iterator = listeners.keySet().iterator(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    WeakReference<ProxyListener> listenerWeakReference = listeners.get(key);
                    ProxyListener listener = (listenerWeakReference == null) ? null : listenerWeakReference.get();
                    if (listener == null) {
                        iterator.remove();
                        continue;
                    }
                    listener.onRoomInfo(state.info, playbackMode, state.isMember);
                    listener.onQueueUpdated(performing, queue, history, musicList, seats);
                    // Passes the proxy's own LinkedList rather than a copy, so the listener sees
                    // entries added later through addFirst.
                    listener.onMessagesUpdated(messages);
                    listener.onPlayStateChanged(busy);
                }
            } else {
                // Different channel, or no current room: the name and token go to the player,
                // which answers through the event callbacks below.
                requireService().notifyUser(channelName, token);
            }
        } catch (ServiceNotBindException e) {

        }
    }

    /**
     * Does nothing unless a player is held. Any exception thrown by unbindService is printed
     * rather than passed to the caller.
     */
    public void disconnectService() {
        try {
            if (service != null) {
                AppContext.getContext().unbindService(serviceConnection);
                // On Android, unbinding does not invoke onServiceDisconnected, so it is called
                // here by hand. This clears service and the log and sends onServiceUnbound to
                // listeners.
                serviceConnection.onServiceDisconnected(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the proxy so calls can be chained. Removing an absent key is a no-op.
     */
    public KSongProxy removeListener(String key) {
        listeners.remove(key);
        return this;
    }

    /**
     * Unlike addListener, this neither binds the service nor sends onServiceBound; it only stores
     * the weak reference.
     */
    public KSongProxy putListener(String key, ProxyListener listener) {
        listeners.put(key, new WeakReference<>(listener));
        return this;
    }

    /**
     * Despite returning the proxy for chaining, the only effect is the player's release call,
     * which is skipped while unbound.
     */
    public KSongProxy connect() {
        try {
            requireService().release();
        } catch (ServiceNotBindException e) {

        }
        return this;
    }

    /**
     * This and the methods below down to applyBeauty each forward to exactly one player method,
     * chosen by the code and not by name, and return a fixed fallback when the service is unbound.
     * Here the result comes from selectSong with the given id.
     */
    public boolean isTrackFavorited(int trackId) {
        try {
            return requireService().selectSong(trackId);
        } catch (ServiceNotBindException e) {

        }
        return false;
    }

    /**
     * Returns null both when unbound and whenever findSong itself returns null, so callers cannot
     * tell the two cases apart.
     */
    public RoomMember findSongById(long songId) {
        try {
            return requireService().findSong(songId);
        } catch (ServiceNotBindException e) {

        }
        return null;
    }

    /**
     * Forwards to setReverb.
     */
    public boolean setAutoPlay(boolean enable) {
        try {
            return requireService().setReverb(enable);
        } catch (ServiceNotBindException e) {
        }
        return false;
    }

    /**
     * Falls back to 0 while unbound.
     */
    public int getPlaybackMode() {
        try {
            return requireService().getSpeed();
        } catch (ServiceNotBindException e) {
        }
        return 0;
    }

    /**
     * The view is passed to attachSoundBox; false means unbound or a false result from the player.
     */
    public boolean attachViewToService(ViewGroup view) {
        try {
            return requireService().attachSoundBox(view);
        } catch (ServiceNotBindException e) {
        }
        return false;
    }

    /**
     * While unbound, returns a new empty list, so callers can iterate without a null check.
     */
    public List<RoomMember> getQueuedSongs() {
        try {
            return requireService().getQueue();
        } catch (ServiceNotBindException e) {
        }
        return new ArrayList<>();
    }

    /**
     * Passes the view and id to attachVideo.
     */
    public boolean attachViewForSong(ViewGroup view, long songId) {
        try {
            return requireService().attachVideo(view, songId);
        } catch (ServiceNotBindException e) {
        }
        return false;
    }

    /**
     * Forwards to insertSongs with the list and index unchanged.
     */
    public boolean reorderSongs(List<SongInfo> list, int index) {
        try {
            return requireService().insertSongs(list, index);
        } catch (ServiceNotBindException e) {
        }
        return false;
    }

    /**
     * Reads the player's isPaused flag.
     */
    public boolean isSongSelectable() {
        try {
            return requireService().isPaused();
        } catch (ServiceNotBindException e) {
        }
        return false;
    }

    /**
     * Returns null when unbound or when the player returns null.
     */
    public RoomMember getSongAt(int index) {
        try {
            return requireService().getSongAt(index);
        } catch (ServiceNotBindException e) {
        }
        return null;
    }

    /**
     * Reads isSinging.
     */
    public boolean isMicMuted() {
        try {
            return requireService().isSinging();
        } catch (ServiceNotBindException e) {
        }
        return false;
    }

    /**
     * Reads isReverbOn.
     */
    public boolean isRecording() {
        try {
            return requireService().isReverbOn();
        } catch (ServiceNotBindException e) {
        }
        return false;
    }

    /**
     * Same empty-list fallback as getQueuedSongs.
     */
    public List<RoomMember> getHistorySongs() {
        try {
            return requireService().getHistory();
        } catch (ServiceNotBindException e) {
        }
        return new ArrayList<>();
    }

    /**
     * Calls deleteSong with the index and returns its result.
     */
    public boolean isSeatLocked(int index) {
        try {
            return requireService().deleteSong(index);
        } catch (ServiceNotBindException e) {
        }
        return false;
    }

    /**
     * Reads isConnected.
     */
    public boolean isPlaying() {
        try {
            return requireService().isConnected();
        } catch (ServiceNotBindException e) {
        }
        return false;
    }

    /**
     * The level is passed to setMicGain without any range check here.
     */
    public boolean setVolumeLevel(float level) {
        try {
            return requireService().setMicGain(level);
        } catch (ServiceNotBindException e) {
        }
        return false;
    }

    /**
     * Falls back to -1 while unbound, a value callers can tell apart from readings that are zero
     * or more.
     */
    public int getCurrentVolume() {
        try {
            return requireService().getPitch();
        } catch (ServiceNotBindException e) {
        }
        return -1;
    }

    /**
     * Reads isMuted directly.
     */
    public boolean isAccompanimentOn() {
        try {
            return requireService().isMuted();
        } catch (ServiceNotBindException e) {
        }
        return false;
    }

    /**
     * Returns the negation of isMuted when bound, but false when unbound. So while unbound this
     * method and isAccompanimentOn both report false.
     */
    public boolean isAccompanimentOff() {
        try {
            return !requireService().isMuted();
        } catch (ServiceNotBindException e) {
        }
        return false;
    }

    /**
     * Reads isMicOn.
     */
    public boolean isPaused() {
        try {
            return requireService().isMicOn();
        } catch (ServiceNotBindException e) {
        }
        return false;
    }

    /**
     * This is the only boolean wrapper whose fallback is true: while unbound it reports true
     * without calling setPitch.
     */
    public boolean canSkipSong(int index) {
        try {
            return requireService().setPitch(index);
        } catch (ServiceNotBindException e) {
        }
        return true;
    }

    /**
     * Reads isBusy, the same flag joinChannel replays through onPlayStateChanged.
     */
    public boolean isLoopEnabled() {
        try {
            return requireService().isBusy();
        } catch (ServiceNotBindException e) {
        }
        return false;
    }

    /**
     * Calls removeAt with the index.
     */
    public boolean isSeatOpen(int index) {
        try {
            return requireService().removeAt(index);
        } catch (ServiceNotBindException e) {
        }
        return false;
    }

    /**
     * Boxed return type, so the fallback while unbound is null rather than 0.
     */
    public Long getRoomId() {
        try {
            return requireService().getChannelId();
        } catch (ServiceNotBindException e) {
        }
        return null;
    }

    /**
     * Falls back to -1 while unbound.
     */
    public int indexOf(long userId) {
        try {
            return requireService().indexOf(userId);
        } catch (ServiceNotBindException e) {
        }
        return -1;
    }

    /**
     * Returns the player's getRoomId string, or null while unbound.
     */
    public String getStateText() {
        try {
            return requireService().getRoomId();
        } catch (ServiceNotBindException e) {
        }
        return null;
    }

    /**
     * Falls back to 50 while unbound instead of asking the player.
     */
    public int getMaxQueueSize() {
        try {
            return requireService().getQueueSize();
        } catch (ServiceNotBindException e) {
        }
        return 50;
    }

    /**
     * Reads isLooping.
     */
    public boolean isReverbEnabled() {
        try {
            return requireService().isLooping();
        } catch (ServiceNotBindException e) {
        }
        return false;
    }

    /**
     * Calls setSpeed with the index.
     */
    public boolean isSongPinned(int index) {
        try {
            return requireService().setSpeed(index);
        } catch (ServiceNotBindException e) {
        }
        return false;
    }

    /**
     * Reads isQueueEmpty.
     */
    public boolean isConnected() {
        try {
            return requireService().isQueueEmpty();
        } catch (ServiceNotBindException e) {
        }
        return false;
    }

    /**
     * The enum value goes straight to setSoundBoxMode.
     */
    public boolean playSoundBox(KSongSoundBoxEnum l) {
        try {
            return requireService().setSoundBoxMode(l);
        } catch (ServiceNotBindException e) {
        }
        return false;
    }

    /**
     * Forwards to setMicMuted.
     */
    public boolean setMuted(boolean mute) {
        try {
            return requireService().setMicMuted(mute);
        } catch (ServiceNotBindException e) {
        }
        return false;
    }

    /**
     * Forwards to setVocalOn; onReset calls it with true.
     */
    public boolean setLoop(boolean loop) {
        try {
            return requireService().setVocalOn(loop);
        } catch (ServiceNotBindException e) {
        }
        return false;
    }

    /**
     * Forwards to setAccompanimentOnly.
     */
    public boolean setScreenOn(boolean screenOn) {
        try {
            return requireService().setAccompanimentOnly(screenOn);
        } catch (ServiceNotBindException e) {
        }
        return false;
    }

    /**
     * Passes both arguments to sendChat. onReset uses this to send the video status message built
     * by KSongHelper.
     */
    public boolean joinRoom(String roomId, boolean join) {
        try {
            return requireService().sendChat(roomId, join);
        } catch (ServiceNotBindException e) {
        }
        return false;
    }

    /**
     * Forwards to setAutoPlay; onReset calls it with false.
     */
    public boolean setSoundEnabled(boolean enable) {
        try {
            return requireService().setAutoPlay(enable);
        } catch (ServiceNotBindException e) {
        }
        return false;
    }

    /**
     * The only wrapper that prints the stack trace when unbound; it still returns false.
     */
    public boolean setSeatStatus(int status) {
        try {
            return requireService().setTone(status);
        } catch (ServiceNotBindException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Both flags go to switchTrack in the same order.
     */
    public boolean setMicAndEar(boolean enableMic, boolean enableEar) {
        try {
            return requireService().switchTrack(enableMic, enableEar);
        } catch (ServiceNotBindException e) {
        }
        return false;
    }

    /**
     * The config is passed on to setBeauty as given.
     */
    public boolean applyBeauty(BeautyConfig beautyConfig) {
        try {
            return requireService().setBeauty(beautyConfig);
        } catch (ServiceNotBindException e) {
        }
        return false;
    }

    /**
     * Before listeners hear of the reset, three commands are sent to the player through the
     * wrappers above. Each one is skipped if the service has been unbound in the meantime.
     */
    @Override
    public void onReset() {
        // Builds the status message with false and sends it through sendChat with true.
        joinRoom(KSongHelper.buildVideoStatusMessage(false), true);
        setSoundEnabled(false);
        setLoop(true);
        for (Iterator<String> iterator = listeners.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            WeakReference<ProxyListener> listenerWeakReference = listeners.get(key);
            KSongEventListener listener = (listenerWeakReference == null) ? null : listenerWeakReference.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onReset();
        }
    }

    /**
     * Forwarded only; nothing is logged.
     */
    @Override
    public void onConnected() {
        for (Iterator<String> iterator = listeners.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            WeakReference<ProxyListener> listenerWeakReference = listeners.get(key);
            KSongEventListener listener = (listenerWeakReference == null) ? null : listenerWeakReference.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onConnected();
        }
    }

    /**
     * Logs the channel intro as a text message and tells every listener twice: first the room
     * info, then the new log entry. song must be non-null because its intro is read before
     * anything else.
     */
    @Override
    public void onRoomInfo(final ChannelInfo song, final int singCount, final boolean isAttending) {
        // Stored first so that a later onChannelUpdated can compare intros with this channel.
        currentSong = song;
        final TextMessage message = new TextMessage();
        message.setText(song.intro);
        messages.addFirst(message);
        for (Iterator<String> iterator = listeners.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            WeakReference<ProxyListener> listenerWeakReference = listeners.get(key);
            ProxyListener listener = (listenerWeakReference == null) ? null : listenerWeakReference.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onRoomInfo(song, singCount, isAttending);
            listener.onMessageAdded(message);
        }
    }

    /**
     * Forwards every channel update, but adds an intro message only when the intro text changed.
     */
    @Override
    public void onChannelUpdated(final ChannelInfo song) {
        final TextMessage message;
        // TextUtils.equals treats two nulls as equal. For example, a previous intro "a" and a new
        // intro "a" log nothing, a new intro "b" logs one message, and with no previous channel
        // the intro is always logged.
        if (currentSong == null || !TextUtils.equals(currentSong.intro, song.intro)) {
            message = new TextMessage();
            message.setText(song.intro);
            messages.addFirst(message);
        } else {
            // A null message tells the loop below to skip onMessageAdded.
            message = null;
        }
        currentSong = song;
        for (Iterator<String> iterator = listeners.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            WeakReference<ProxyListener> listenerWeakReference = listeners.get(key);
            ProxyListener listener = (listenerWeakReference == null) ? null : listenerWeakReference.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onChannelUpdated(song);
            if (message != null)
                listener.onMessageAdded(message);
        }
    }

    /**
     * Queue, history, music list and seats are passed through unchanged and are not logged.
     */
    @Override
    public void onQueueUpdated(boolean singing, List<Long> queue, List<RoomMember> history, List<MusicMessage> beauty, List<SeatStatus> members) {
        for (Iterator<String> iterator = listeners.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            WeakReference<ProxyListener> listenerWeakReference = listeners.get(key);
            ProxyListener listener = (listenerWeakReference == null) ? null : listenerWeakReference.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onQueueUpdated(singing, queue, history, beauty, members);
        }
    }

    /**
     * Wraps the member in a UserMessage, logs it, and sends listeners both the join and the new
     * entry.
     */
    @Override
    public void onMemberJoined(RoomMember user) {
        UserMessage message = new UserMessage();
        message.setUser(user);
        messages.addFirst(message);
        for (Iterator<String> iterator = listeners.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            WeakReference<ProxyListener> listenerWeakReference = listeners.get(key);
            ProxyListener listener = (listenerWeakReference == null) ? null : listenerWeakReference.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onMemberJoined(user);
            listener.onMessageAdded(message);
        }
    }

    /**
     * The notice text comes from a format string resource filled with the member's nickname, so
     * user must be non-null.
     */
    @Override
    public void onMemberLeft(RoomMember user) {
        NoticeMessage message = new NoticeMessage();
        message.text = AppContext.getContext().getString(R.string.ksong_user_text_forbidden_format, user.nickname);
        messages.addFirst(message);
        for (Iterator<String> iterator = listeners.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            WeakReference<ProxyListener> listenerWeakReference = listeners.get(key);
            ProxyListener listener = (listenerWeakReference == null) ? null : listenerWeakReference.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onMemberLeft(user);
            listener.onMessageAdded(message);
        }
    }

    @Override
    public void onHammerMessage(int status, HammerMessage hammer) {
        // A negative status is kept in the log and reaches listeners only through onMessageAdded.
        // Zero or a positive status is passed to onHammerMessage and is not logged.
        if (status < 0) {
            messages.addFirst(hammer);
        }
        for (Iterator<String> iterator = listeners.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            WeakReference<ProxyListener> listenerWeakReference = listeners.get(key);
            ProxyListener listener = (listenerWeakReference == null) ? null : listenerWeakReference.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            if (status < 0)
                listener.onMessageAdded(hammer);
            else
                listener.onHammerMessage(status, hammer);
        }
    }

    /**
     * The result object itself is logged, so listeners receive the same instance through onResult
     * and onMessageAdded.
     */
    @Override
    public void onResult(ResultMessage result) {
        messages.addFirst(result);
        for (Iterator<String> iterator = listeners.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            WeakReference<ProxyListener> listenerWeakReference = listeners.get(key);
            ProxyListener listener = (listenerWeakReference == null) ? null : listenerWeakReference.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onResult(result);
            listener.onMessageAdded(result);
        }
    }

    /**
     * Gift events reach listeners through onGiftSent, which calls listener.onGift for every gift.
     */
    @Override
    public void onGift(GiftMessage gift) {
    }

    /**
     * Logs a LevelMessage for every gift, calls onGift and onMessageAdded on every listener, and
     * calls onGiftSent only above the value threshold.
     */
    @Override
    public void onGiftSent(GiftMessage gift) {
        LevelMessage message = new LevelMessage(gift);
        messages.addFirst(message);
        // only gifts worth at least 100 are passed on to onGiftSent
        boolean canNotify = gift.gift.price * gift.giftQty >= 100;
        for (Iterator<String> iterator = listeners.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            WeakReference<ProxyListener> listenerWeakReference = listeners.get(key);
            ProxyListener listener = (listenerWeakReference == null) ? null : listenerWeakReference.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            // Value is price times quantity. For example, price 20 with quantity 5 gives 100 and
            // notifies, while quantity 4 gives 80 and does not.
            if (canNotify)
                listener.onGiftSent(gift);
            listener.onGift(gift);
            listener.onMessageAdded(message);
        }
    }

    /**
     * Logs the text as a system message; listeners receive only onMessageAdded, never
     * onTitleChanged.
     */
    @Override
    public void onTitleChanged(String text) {
        // The variable has type NoticeMessage but holds a SystemTextMessage, so the latter must
        // extend the former for this assignment to compile.
        NoticeMessage message = new SystemTextMessage();
        message.text = text;
        messages.addFirst(message);
        for (Iterator<String> iterator = listeners.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            WeakReference<ProxyListener> listenerWeakReference = listeners.get(key);
            ProxyListener listener = (listenerWeakReference == null) ? null : listenerWeakReference.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onMessageAdded(message);
        }
    }

    /**
     * Forwarded only; nothing is logged.
     */
    @Override
    public void onPauseChanged(boolean paused) {
        for (Iterator<String> iterator = listeners.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            WeakReference<ProxyListener> listenerWeakReference = listeners.get(key);
            KSongEventListener listener = (listenerWeakReference == null) ? null : listenerWeakReference.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onPauseChanged(paused);
        }
    }

    /**
     * Forwarded only, unlike join and leave, which also add log entries.
     */
    @Override
    public void onMemberChanged(RoomMember user) {
        for (Iterator<String> iterator = listeners.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            WeakReference<ProxyListener> listenerWeakReference = listeners.get(key);
            KSongEventListener listener = (listenerWeakReference == null) ? null : listenerWeakReference.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onMemberChanged(user);
        }
    }

    /**
     * Forwards the error and then may unbind. Dead references are pruned during the loop, so the
     * size check afterwards counts only live listeners.
     */
    @Override
    public void onError(String reason, ErrorResponse err) {
        for (Iterator<String> iterator = listeners.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            WeakReference<ProxyListener> listenerWeakReference = listeners.get(key);
            KSongEventListener listener = (listenerWeakReference == null) ? null : listenerWeakReference.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onError(reason, err);
        }
        // Unbinds when no listener is left, or when the only one left is registered as "KeyMain".
        // For example, with {"KeyMain", X} where X has been collected, X is pruned, one key
        // remains, and the service is disconnected.
        if (listeners.isEmpty() || (listeners.size() == 1 && listeners.containsKey("KeyMain")))
            disconnectService();
    }

    /**
     * The status number fills the format string for the notice, which is logged and also sent with
     * onVolumeIndex.
     */
    @Override
    public void onVolumeIndex(int status) {
        NoticeMessage message = new NoticeMessage();
        message.text = AppContext.getContext().getString(R.string.ksong_user_text_failed_format, status);
        messages.addFirst(message);
        for (Iterator<String> iterator = listeners.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            WeakReference<ProxyListener> listenerWeakReference = listeners.get(key);
            ProxyListener listener = (listenerWeakReference == null) ? null : listenerWeakReference.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onVolumeIndex(status);
            listener.onMessageAdded(message);
        }
    }

    /**
     * The status and progress events down to onVolumeChanged are forwarded as they are, and none
     * of them is logged.
     */
    @Override
    public void onTrackStatus(TrackStatus trackStatus) {
        for (Iterator<String> iterator = listeners.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            WeakReference<ProxyListener> listenerWeakReference = listeners.get(key);
            KSongEventListener listener = (listenerWeakReference == null) ? null : listenerWeakReference.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onTrackStatus(trackStatus);
        }
    }

    @Override
    public void onGameProgress(GameProgress progress) {
        for (Iterator<String> iterator = listeners.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            WeakReference<ProxyListener> listenerWeakReference = listeners.get(key);
            KSongEventListener listener = (listenerWeakReference == null) ? null : listenerWeakReference.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onGameProgress(progress);
        }
    }

    @Override
    public void onEggKnock(EggKnockInfo message) {
        for (Iterator<String> iterator = listeners.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            WeakReference<ProxyListener> listenerWeakReference = listeners.get(key);
            KSongEventListener listener = (listenerWeakReference == null) ? null : listenerWeakReference.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onEggKnock(message);
        }
    }

    /**
     * The count is passed on without any check of its range.
     */
    @Override
    public void onCountdown(int count) {
        for (Iterator<String> iterator = listeners.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            WeakReference<ProxyListener> listenerWeakReference = listeners.get(key);
            KSongEventListener listener = (listenerWeakReference == null) ? null : listenerWeakReference.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onCountdown(count);
        }
    }

    @Override
    public void onProgress(long userId, int current, int total) {
        for (Iterator<String> iterator = listeners.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            WeakReference<ProxyListener> listenerWeakReference = listeners.get(key);
            KSongEventListener listener = (listenerWeakReference == null) ? null : listenerWeakReference.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onProgress(userId, current, total);
        }
    }

    /**
     * Forwards the string only; unlike onError, this never triggers a disconnect.
     */
    @Override
    public void onError2(String err) {
        for (Iterator<String> iterator = listeners.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            WeakReference<ProxyListener> listenerWeakReference = listeners.get(key);
            KSongEventListener listener = (listenerWeakReference == null) ? null : listenerWeakReference.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onError2(err);
        }
    }

    @Override
    public void onVideoAccess(VideoAccess video) {
        for (Iterator<String> iterator = listeners.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            WeakReference<ProxyListener> listenerWeakReference = listeners.get(key);
            KSongEventListener listener = (listenerWeakReference == null) ? null : listenerWeakReference.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onVideoAccess(video);
        }
    }

    /**
     * The volume array from the RTC engine is shared with every listener as the same instance.
     */
    @Override
    public void onVolumeChanged(IRtcEngineEventHandler.AudioVolumeInfo[] volumes, int totalVolume) {
        for (Iterator<String> iterator = listeners.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            WeakReference<ProxyListener> listenerWeakReference = listeners.get(key);
            KSongEventListener listener = (listenerWeakReference == null) ? null : listenerWeakReference.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onVolumeChanged(volumes, totalVolume);
        }
    }

    /**
     * The control message itself is logged and sent through both onControl and onMessageAdded.
     */
    @Override
    public void onControl(ControlMessage message) {
        messages.addFirst(message);
        for (Iterator<String> iterator = listeners.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            WeakReference<ProxyListener> listenerWeakReference = listeners.get(key);
            ProxyListener listener = (listenerWeakReference == null) ? null : listenerWeakReference.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onControl(message);
            listener.onMessageAdded(message);
        }
    }

    /**
     * Listeners get the raw packet info through onRedPacket and the RedPacketMessage wrapper
     * through onMessageAdded, so the two callbacks receive different objects.
     */
    @Override
    public void onRedPacket(RedPacketInfo message) {
        RedPacketMessage message1 = new RedPacketMessage();
        message1.setRedPacket(message);
        messages.addFirst(message1);
        for (Iterator<String> iterator = listeners.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            WeakReference<ProxyListener> listenerWeakReference = listeners.get(key);
            ProxyListener listener = (listenerWeakReference == null) ? null : listenerWeakReference.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onRedPacket(message);
            listener.onMessageAdded(message1);
        }
    }

    /**
     * Same pattern as red packets: the raw MusicMessage goes to onMusic, and a ReplyMessage built
     * from it is logged.
     */
    @Override
    public void onMusic(MusicMessage message) {
        ReplyMessage message1 = new ReplyMessage();
        message1.setFrom(message);
        messages.addFirst(message1);
        for (Iterator<String> iterator = listeners.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            WeakReference<ProxyListener> listenerWeakReference = listeners.get(key);
            ProxyListener listener = (listenerWeakReference == null) ? null : listenerWeakReference.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onMusic(message);
            listener.onMessageAdded(message1);
        }
    }

    /**
     * Chat is forwarded only and never enters the message log.
     */
    @Override
    public void onChat(ChatMessage chat) {
        for (Iterator<String> iterator = listeners.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            WeakReference<ProxyListener> listenerWeakReference = listeners.get(key);
            KSongEventListener listener = (listenerWeakReference == null) ? null : listenerWeakReference.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onChat(chat);
        }
    }

    /**
     * Both strings fill the follow notice format. Listeners hear only onMessageAdded, never
     * onUserJoined.
     */
    @Override
    public void onUserJoined(String user, String song) {
        NoticeMessage message = new NoticeMessage();
        message.text = AppContext.getContext().getString(R.string.ksong_follow_user_format, user, song);
        messages.addFirst(message);
        for (Iterator<String> iterator = listeners.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            WeakReference<ProxyListener> listenerWeakReference = listeners.get(key);
            ProxyListener listener = (listenerWeakReference == null) ? null : listenerWeakReference.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onMessageAdded(message);
        }
    }

    /**
     * The incoming message is logged as it is, without being wrapped.
     */
    @Override
    public void onTextMessage(TextMessage2 message) {
        messages.addFirst(message);
        for (Iterator<String> iterator = listeners.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            WeakReference<ProxyListener> listenerWeakReference = listeners.get(key);
            ProxyListener listener = (listenerWeakReference == null) ? null : listenerWeakReference.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onTextMessage(message);
            listener.onMessageAdded(message);
        }
    }

    /**
     * Plain text becomes a NoticeMessage; as with onTitleChanged, only the log entry is sent.
     */
    @Override
    public void onMessage(String text) {
        NoticeMessage message = new NoticeMessage();
        message.text = text;
        messages.addFirst(message);
        for (Iterator<String> iterator = listeners.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            WeakReference<ProxyListener> listenerWeakReference = listeners.get(key);
            ProxyListener listener = (listenerWeakReference == null) ? null : listenerWeakReference.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onMessageAdded(message);
        }
    }

    /**
     * Owns the binding lifecycle: it sets or clears service, clears the log, and tells listeners.
     * disconnectService also calls it directly.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        // Empties the log and forgets the channel, so events from an earlier binding never mix
        // with the next one.
        private void clearState() {
            messages.clear();
            currentSong = null;
        }

        // The order matters: service is set before listeners are notified, so calls they make from
        // onServiceBound reach the player instead of the unbound fallbacks.
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast only works for a binder returned by KSongService in this process; any other
            // binder type throws ClassCastException.
            service = ((KSongService.LocalBinder) binder).getPlayer();
            // From here on, player events arrive at the callbacks of this proxy.
            service.setListener(KSongProxy.this);
            clearState();
            notifyServiceBound();
        }

        // Also called directly by disconnectService with a null name, which this method never
        // reads.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            clearState();
            notifyServiceUnbound();
        }
    };

    /**
     * Private checked exception thrown only by requireService; every public method catches it.
     */
    private static class ServiceNotBindException extends Exception {

        ServiceNotBindException(String text) {
            super(text);
        }
    }

    /**
     * Every callback is empty, so a caller can subclass this and override only the events it
     * handles.
     */
    public static class EmptyProxyListener implements ProxyListener {

        @Override
        public void onReset() {

        }

        @Override
        public void onRoomInfo(ChannelInfo song, int onlineMember, boolean isAttending) {

        }

        @Override
        public void onServiceBound() {

        }

        @Override
        public void onServiceUnbound() {

        }

        @Override
        public void onResult(ResultMessage message) {

        }

        @Override
        public void onHammerMessage(int status, HammerMessage hammer) {

        }

        @Override
        public void onMemberJoined(RoomMember user) {

        }

        @Override
        public void onMemberLeft(RoomMember user) {

        }

        /**
         * Called for each new log entry, after the event's own callback when there is one.
         */
        @Override
        public void onMessageAdded(Message2 message) {

        }

        /**
         * Receives the proxy's live log, as in joinChannel's replay.
         */
        @Override
        public void onMessagesUpdated(List<Message2> messages) {

        }

        @Override
        public void onTitleChanged(String text) {

        }

        @Override
        public void onMessage(String text) {

        }

        @Override
        public void onTextMessage(TextMessage2 message) {

        }

        @Override
        public void onUserJoined(String user, String song) {

        }

        @Override
        public void onChannelUpdated(ChannelInfo song) {

        }

        @Override
        public void onPlayStateChanged(boolean connected) {

        }

        @Override
        public void onQueueUpdated(boolean singing, List<Long> queue, List<RoomMember> history, List<MusicMessage> beauty, List<SeatStatus> members) {

        }

        @Override
        public void onMemberChanged(RoomMember user) {

        }

        @Override
        public void onGiftSent(GiftMessage message) {

        }

        @Override
        public void onGift(GiftMessage message) {

        }

        @Override
        public void onPauseChanged(boolean paused) {

        }

        @Override
        public void onControl(ControlMessage message) {

        }

        @Override
        public void onConnected() {

        }

        @Override
        public void onVolumeIndex(int status) {

        }

        @Override
        public void onRedPacket(RedPacketInfo message) {

        }

        @Override
        public void onMusic(MusicMessage message) {

        }

        @Override
        public void onChat(ChatMessage message) {

        }

        @Override
        public void onError(String reason, ErrorResponse response) {

        }

        @Override
        public void onTrackStatus(TrackStatus trackStatus) {

        }

        @Override
        public void onGameProgress(GameProgress progress) {

        }

        @Override
        public void onEggKnock(EggKnockInfo message) {

        }

        @Override
        public void onCountdown(int count) {

        }

        @Override
        public void onProgress(long userId, int current, int total) {

        }

        @Override
        public void onError2(String err) {

        }

        @Override
        public void onVideoAccess(VideoAccess video) {

        }

        @Override
        public void onVolumeChanged(IRtcEngineEventHandler.AudioVolumeInfo[] volumes, int totalVolume) {

        }
    }

    /**
     * Adds five callbacks to the player events. They come only from the proxy: binding state, the
     * message log, and the busy flag replayed by joinChannel.
     */
    public interface ProxyListener extends KSongEventListener {

        /**
         * Only joinChannel's replay sends this, with the player's isBusy value.
         */
        void onPlayStateChanged(boolean connected);

        /**
         * Called once for every entry put at the front of the log, newest first.
         */
        void onMessageAdded(Message2 message);

        /**
         * Receives the whole log in one call, newest entry first.
         */
        void onMessagesUpdated(List<Message2> messages);

        /**
         * Sent at once from addListener when already bound, otherwise to all listeners after the
         * connection is made.
         */
        void onServiceBound();

        /**
         * Sent after service and the log have been cleared, either by the platform or by
         * disconnectService.
         */
        void onServiceUnbound();
    }
}
