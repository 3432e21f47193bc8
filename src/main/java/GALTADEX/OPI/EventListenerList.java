package GALTADEX.OPI;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

/**
 * Listeners kept under the class they were added for, in the order added. Adding and removing make
 * a new list, so an array fetched for firing is never changed by them.
 */
public class EventListenerList {
    private static final class Entry {
        final Class<?> type;
        final EventListener listener;

        Entry(Class<?> type, EventListener listener) {
            this.type = type;
            this.listener = listener;
        }
    }

    private volatile List<Entry> mEntries = new ArrayList<>();

    public synchronized <T extends EventListener> void add(Class<T> aType, T aListener) {
        if (aListener == null)
            return;
        List<Entry> entries = new ArrayList<>(mEntries);
        entries.add(new Entry(aType, aListener));
        mEntries = entries;
    }

    /** Removes the last entry of this listener under this class. */
    public synchronized <T extends EventListener> void remove(Class<T> aType, T aListener) {
        List<Entry> entries = new ArrayList<>(mEntries);
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).type == aType && entries.get(i).listener == aListener) {
                entries.remove(i);
                mEntries = entries;
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends EventListener> T[] getListeners(Class<T> aType) {
        List<T> found = new ArrayList<>();
        for (Entry entry : mEntries) {
            if (entry.type == aType)
                found.add((T) entry.listener);
        }
        return found.toArray((T[]) Array.newInstance(aType, found.size()));
    }
}
