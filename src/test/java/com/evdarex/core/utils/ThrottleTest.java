/*
 * Drives Throttle and ScheduleTask on Robolectric's paused main looper. idleFor advances its
 * clock, so each timing boundary is checked to the millisecond, and runs records which actions
 * fired and in what order.
 */
package com.evdarex.core.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The timing rules behind notifications (Throttle) and the conversation refreshes (ScheduleTask). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThrottleTest {
    private final List<String> runs = new ArrayList<>();

    @Test
    public void throttleLetsOneRunThroughPerInterval() {
        Throttle throttle = new Throttle(1000);
        throttle.run(() -> runs.add("first"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        // At 999 ms the 1000 ms interval has not passed, so this action is dropped rather than
        // deferred. One more millisecond brings the clock to 1000 ms, and a run goes through
        // again.
        throttle.run(() -> runs.add("dropped"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        throttle.run(() -> runs.add("second"));

        assertEquals(List.of("first", "second"), runs);
    }

    @Test
    public void scheduleTaskRunsABurstOnceAfterTheDelay() {
        ScheduleTask task = new ScheduleTask(() -> runs.add("run"), 500);
        task.schedule();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Rescheduling at 300 ms restarts the 500 ms delay, so the run is due at 800 ms. At 300 +
        // 199 = 499 ms after the first call nothing has run, and 1 ms later one run has happened.
        // The three schedule calls collapse into that single run.
        task.schedule();
        task.schedule();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
        assertEquals(List.of(), runs);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of("run"), runs);

        // After a run the next schedule waits the whole delay again.
        task.schedule();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(List.of("run", "run"), runs);
    }

    @Test
    public void cancelledScheduleTaskDoesNotRun() {
        ScheduleTask task = new ScheduleTask(() -> runs.add("run"), 500);
        task.schedule();
        // cancel removes the pending run. The schedule afterwards still fires after 500 ms, so a
        // cancelled task can be scheduled again.
        task.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of(), runs);

        task.schedule();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(List.of("run"), runs);
    }
}
