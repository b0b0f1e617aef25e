/*
 * Wraps callers' player factories so their effects play through EffectScheduler's one-at-a-time
 * queue. playEffect hands the scheduler an adapter and returns the scheduler's id, which
 * stopEffect later uses to cancel. The adapter calls creator.create() only when the scheduler
 * starts the effect, so a queued effect that is cancelled never builds a player. The caller's
 * completion runs when the effect ends by itself or is finished by the scheduler, but not when it
 * is stopped through stopEffect.
 */
package com.evdarex.sliao.manager.effect;

import android.app.Activity;

public class EffectManager
{
    /**
     * Created on first getInstance call and kept for the process.
     */
    private static EffectManager sInstance;

    public interface IEffectPlayer
    {
        void play(Activity context, Runnable completion);

        void stop();
    }

    public interface IEffectPlayerCreator
    {
        EffectManager.IEffectPlayer create();
    }

    private EffectManager()
    {
    }

    public static EffectManager getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new EffectManager();
        }
        return sInstance;
    }

    public long playEffect(IEffectPlayerCreator creator, Runnable completion)
    {
        return EffectScheduler.getInstance().scheduleEffect(new EffectScheduler.IEffectPlayer()
        {
            // Set only while the effect is playing; it is cleared on natural end, stop or finish,
            // so a later stop does nothing.
            IEffectPlayer mPlayer;

            @Override
            public void play(Activity context, Runnable completion2)
            {
                mPlayer = creator.create();
                // On natural end the caller's completion runs first, then completion2, which tells
                // the scheduler to start its next queued effect.
                mPlayer.play(context, () ->
                {
                    mPlayer = null;
                    if (completion != null)
                    {
                        completion.run();
                    }
                    completion2.run();
                });
            }

            // The scheduler calls this when the effect is cancelled, and unlike finish it does not
            // run the caller's completion.
            @Override
            public void stop()
            {
                if (mPlayer != null)
                {
                    mPlayer.stop();
                    mPlayer = null;
                }
            }

            // The scheduler calls this when the hosting activity pauses, and it ends the player
            // and still runs the caller's completion.
            @Override
            public void finish()
            {
                mPlayer.stop();
                mPlayer = null;
                if (completion != null)
                {
                    completion.run();
                }
            }
        });
    }

    public void stopEffect(long id)
    {
        EffectScheduler.getInstance().cancelEffect(id);
    }
}
