/*
 * Holds entries and reports the new size to a listener after add, pop and replaceAll. clear
 * changes the size without reporting it.
 */
package app.tordazo.ksong.display;

import app.tordazo.ksong.bean.RedPacketInfo;

import java.util.LinkedList;
import java.util.List;

public class SongQueue {
    public interface SizeListener {
        void onSizeChanged(int size);
    }
    private SizeListener listener;
    /**
     * The listener is called on every reported change, so it must not be null.
     */
    public SongQueue(SizeListener listener) {
        this.listener = listener;
    }

    private LinkedList<RedPacketInfo> entries = new LinkedList<>();
    private void notifySizeChanged() {
        this.listener.onSizeChanged(entries.size());
    }

    public void add(RedPacketInfo song) {
        entries.addLast(song);
        notifySizeChanged();
    }

    /**
     * Takes the most recently added entry, so entries come back newest first. Returns null on an
     * empty queue without calling the listener.
     */
    public RedPacketInfo pop() {
        if (isEmpty()) {
            return null;
        }

        RedPacketInfo song = entries.removeLast();
        notifySizeChanged();
        return song;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public void clear() {
        entries.clear();
    }

    public void replaceAll(List<RedPacketInfo> songs) {
        entries.clear();
        entries.addAll(songs);
        notifySizeChanged();
    }
}
