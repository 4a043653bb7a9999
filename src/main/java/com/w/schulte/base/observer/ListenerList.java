/*
 * Keeps TickListeners in the order they were added, and sends theme changes and music-stop events
 * to all of them. Both broadcasts walk a snapshot, so listeners may add or remove themselves
 * during the call.
 */
package com.w.schulte.base.observer;

import com.w.schulte.base.listener.TickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities that are alive, in the order they were created.
 */
public class ListenerList {

    /**
     * Duplicates are allowed: a listener added twice receives each event twice, and removeListener
     * takes out only the first occurrence.
     */
    private final List<TickListener> listeners = new ArrayList<>();

    public void addListener(TickListener listener) {
        listeners.add(listener);
    }

    public void removeListener(TickListener listener) {
        listeners.remove(listener);
    }

    /**
     * Each activity recreates itself in the theme at index. A copy is walked, because recreating
     * removes and adds listeners.
     */
    public void tick(int index) {
        // Walking the live list while a listener removes itself would throw
        // ConcurrentModificationException; a listener added during the walk is not called this
        // time.
        for (TickListener listener : new ArrayList<>(listeners)) {
            listener.onTick(index);
        }
    }

    /**
     * The music stopped: each activity updates its floating music view.
     */
    public void release() {
        // Walks a snapshot for the same reason as tick.
        for (TickListener listener : new ArrayList<>(listeners)) {
            listener.onReset();
        }
    }
}
