package br.com.voicetechnology.flexapi.collection;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the CTI client library (the real one can't be had): a list of items that tells its
 * listeners of each item added, updated or deleted, with itself as owner.
 */
public class Collection<T> {

    private final List<T> items = new CopyOnWriteArrayList<T>();
    private final List<CollectionListener> listeners = new CopyOnWriteArrayList<CollectionListener>();

    public void addListener(CollectionListener listener) {
        listeners.add(listener);
    }

    public void removeListeners() {
        listeners.clear();
    }

    public List<T> getItems() {
        return new ArrayList<T>(items);
    }

    public void add(T item) {
        items.add(item);
        for (CollectionListener listener : listeners)
            listener.added(this, item, items.size() - 1);
    }

    public void update(T item) {
        int index = items.indexOf(item);
        if (index < 0)
            return;
        for (CollectionListener listener : listeners)
            listener.updated(this, item, index);
    }

    public void delete(T item) {
        int index = items.indexOf(item);
        if (index < 0)
            return;
        items.remove(index);
        for (CollectionListener listener : listeners)
            listener.deleted(this, item, index);
    }

    /** Deletes every item, the last first, telling the listeners of each. */
    public void clear() {
        for (int i = items.size() - 1; i >= 0; i--)
            delete(items.get(i));
    }
}
