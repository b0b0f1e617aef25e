package com.evdarex.sliao.manager.effect;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Effects (gift animations and the like) play one at a time, in order, on the resumed top activity. */
@RunWith(RobolectricTestRunner.class)
public class EffectManagerTest {
    private final List<String> log = new ArrayList<>();
    private final List<Runnable> running = new ArrayList<>();

    @Before
    public void setUp() {
        Utils.init(RuntimeEnvironment.getApplication());
    }

    private EffectManager.IEffectPlayerCreator player(String name) {
        return () -> new EffectManager.IEffectPlayer() {
            @Override
            public void play(Activity context, Runnable completion) {
                log.add("play " + name);
                running.add(completion);
            }

            @Override
            public void stop() {
                log.add("stop " + name);
            }
        };
    }

    @Test
    public void effectsPlayInTurnAndPauseFinishesTheShowingOne() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();

        EffectManager.getInstance().playEffect(player("a"), () -> log.add("done a"));
        long b = EffectManager.getInstance().playEffect(player("b"), () -> log.add("done b"));
        EffectManager.getInstance().playEffect(player("c"), () -> log.add("done c"));
        assertEquals(Arrays.asList("play a"), log);

        // a queued effect that is cancelled never plays; the finished one hands over to the next
        EffectManager.getInstance().stopEffect(b);
        running.remove(0).run();
        assertEquals(Arrays.asList("play a", "done a", "play c"), log);

        // the activity pauses: the showing effect is finished (its completion runs)
        controller.pause();
        assertEquals(Arrays.asList("play a", "done a", "play c", "stop c", "done c"), log);

        // with no resumed activity an effect is skipped: its player is never called
        EffectManager.getInstance().playEffect(player("d"), () -> log.add("done d"));
        assertEquals(5, log.size());
    }
}
