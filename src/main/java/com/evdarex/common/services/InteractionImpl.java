/*
 * Forwards each onUserInteraction call to notifyUserInteraction, inherited from IInteraction,
 * which reaches the registered listeners. This class adds no state of its own. The single instance
 * is made on the first getInstance call.
 */
package com.evdarex.common.services;

import androidx.annotation.NonNull;

import com.evdarex.centralhub.services.IInteraction;

/**
 * The activities report each user interaction here; every listener hears it.
 */
public class InteractionImpl extends IInteraction {
    private static InteractionImpl sInstance;

    private InteractionImpl() {

    }

    @NonNull
    public static InteractionImpl getInstance() {
        if (sInstance == null) {
            sInstance = new InteractionImpl();
        }
        return sInstance;
    }

    @Override
    public void onUserInteraction() {
        notifyUserInteraction();
    }
}
