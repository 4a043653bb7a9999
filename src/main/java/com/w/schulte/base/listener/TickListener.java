package com.w.schulte.base.listener;

/**
 * Implemented by the live activities; ListenerList calls them.
 */
public interface TickListener {

    /**
     * The theme at this index of ThemeProvider was chosen.
     */
    void onTick(int index);

    /**
     * The music service stopped.
     */
    void onReset();
}
