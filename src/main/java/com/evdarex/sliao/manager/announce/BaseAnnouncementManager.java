package com.evdarex.sliao.manager.announce;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Announcements waiting to scroll by in the announcement bars. An active bar listens and takes
 * them one at a time with poll(); the oldest are dropped when too many wait.
 */
public abstract class BaseAnnouncementManager {
    private static final int MAX_WAITING = 50;

    private final LinkedList<CharSequence> mWaiting = new LinkedList<>();
    private final List<Listener> mListeners = new ArrayList<>();

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    /**
     * The next announcement to show, or null when none waits.
     */
    public CharSequence poll() {
        return mWaiting.poll();
    }

    protected void add(CharSequence announcement) {
        mWaiting.add(announcement);
        if (mWaiting.size() > MAX_WAITING) {
            mWaiting.removeFirst();
        }
        for (Listener listener : new ArrayList<>(mListeners)) {
            listener.onAnnouncementAdded(this);
        }
    }

    protected void clear() {
        mWaiting.clear();
    }

    public interface Listener {
        void onAnnouncementAdded(BaseAnnouncementManager manager);
    }
}
