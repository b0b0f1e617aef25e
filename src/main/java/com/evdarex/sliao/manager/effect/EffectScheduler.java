/*
 * Plays queued effects one at a time, first in first out, on the top activity while that activity
 * is resumed. scheduleEffect appends to mWaitWrappers, and checkPlayEffect moves the head into
 * mShowingWrapper whenever that slot is empty. playEffectInternal either plays on a resumed
 * LifecycleOwner and observes its lifecycle, or completes the effect at once. Each completion
 * empties the slot and calls checkPlayEffect again, which drives the queue. cancelEffect and an
 * ON_PAUSE of the observed activity also empty the slot and advance.
 */
package com.evdarex.sliao.manager.effect;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.ActivityUtils;

import java.util.LinkedList;
import java.util.List;

public class EffectScheduler implements LifecycleEventObserver
{
    /**
     * The scheduler calls stop when an effect is cancelled and finish when its activity pauses.
     */
    public interface IEffectPlayer
    {
        void play(Activity context, Runnable completion);

        void stop();

        void finish();
    }

    private static EffectScheduler sInstance;

    /**
     * Starts at 1 and increases by one per scheduled effect, so each id this instance returns is
     * distinct.
     */
    private long mNextWrapperId = 1;
    /**
     * Holds at most one effect, and null means nothing is playing.
     */
    private EffectWrapper mShowingWrapper;
    private final List<EffectWrapper> mWaitWrappers = new LinkedList<>();

    private EffectScheduler()
    {
    }

    public static EffectScheduler getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new EffectScheduler();
        }
        return sInstance;
    }

    public long scheduleEffect(IEffectPlayer player)
    {
        long id = mNextWrapperId++;
        pushWrapper(new EffectWrapper(id, player));
        return id;
    }

    /**
     * An id that is neither showing nor queued is ignored.
     */
    public void cancelEffect(long id)
    {
        if (mShowingWrapper != null && mShowingWrapper.getId() == id)
        {
            // The slot is emptied before stop so that checkPlayEffect below sees it free and
            // starts the next queued effect.
            EffectWrapper showingWrapper = mShowingWrapper;
            mShowingWrapper = null;
            showingWrapper.getPlayer().stop();
            checkPlayEffect();
        }
        else
        {
            for (EffectWrapper wrapper : mWaitWrappers)
            {
                // The break right after remove ends the loop before the iterator could see the
                // modified list.
                if (wrapper.getId() == id)
                {
                    mWaitWrappers.remove(wrapper);
                    break;
                }
            }
        }
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event)
    {
        // Only a pause matters here: the observer detaches from this activity, then the current
        // effect is finished and the queue advances. If the top activity is then not RESUMED,
        // every queued effect is completed without playing, one after another.
        if (event == Lifecycle.Event.ON_PAUSE)
        {
            source.getLifecycle().removeObserver(this);
            if (mShowingWrapper != null)
            {
                EffectWrapper wrapper = mShowingWrapper;
                mShowingWrapper = null;
                wrapper.getPlayer().finish();
                checkPlayEffect();
            }
        }
    }

    private void pushWrapper(EffectWrapper wrapper)
    {
        mWaitWrappers.add(wrapper);
        checkPlayEffect();
    }

    /**
     * With mShowingWrapper set before play, a second call while an effect runs does nothing. The
     * completion empties the slot and recurses to pull the next effect.
     */
    private void checkPlayEffect()
    {
        if (mShowingWrapper == null && mWaitWrappers.size() > 0)
        {
            mShowingWrapper = mWaitWrappers.remove(0);
            playEffectInternal(mShowingWrapper, () ->
            {
                mShowingWrapper = null;
                checkPlayEffect();
            });
        }
    }

    private void playEffectInternal(EffectWrapper wrapper, Runnable completion)
    {
        // An effect plays only if the top activity is a LifecycleOwner at least RESUMED; otherwise
        // it is completed at once.
        Activity context = ActivityUtils.getTopActivity();
        if (context instanceof LifecycleOwner)
        {
            LifecycleOwner owner = (LifecycleOwner)context;
            if (owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
            {
                wrapper.getPlayer().play(context, () ->
                {
                    // The observer is removed before completion because completion may start the
                    // next effect and register the observer again.
                    owner.getLifecycle().removeObserver(this);
                    completion.run();
                });
                // Registered so that a pause of this activity reaches onStateChanged while the
                // effect plays.
                owner.getLifecycle().addObserver(this);
                return;
            }
        }
        // No resumed activity to play on: skip this effect
        completion.run();
    }

    private static class EffectWrapper
    {
        private final long id;
        private final EffectScheduler.IEffectPlayer player;

        public EffectWrapper(long id, EffectScheduler.IEffectPlayer player)
        {
            this.id = id;
            this.player = player;
        }

        public long getId()
        {
            return id;
        }

        public EffectScheduler.IEffectPlayer getPlayer()
        {
            return player;
        }
    }
}
