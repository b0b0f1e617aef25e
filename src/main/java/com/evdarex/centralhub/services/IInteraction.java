/*
 * Base class for sources of user interaction. Subclasses implement onUserInteraction and can call
 * notifyUserInteraction, which passes the event to each listener in the order it was added.
 */
package com.evdarex.centralhub.services;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class IInteraction {
    public interface Listener {
        void onUserInteraction(IInteraction interaction);
    }

    private final List<Listener> mListeners = new LinkedList<>();

    public abstract void onUserInteraction();

    public final void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public final void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    protected void notifyUserInteraction() {
        // Iterating over a copy lets a listener add or remove listeners during its callback
        // without a ConcurrentModificationException.
        for (Listener listener : new ArrayList<>(mListeners)) {
            listener.onUserInteraction(this);
        }
    }
}
