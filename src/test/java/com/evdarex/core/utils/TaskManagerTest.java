/*
 * Checks two serial task queues by driving them by hand. Each fake task writes its name to log
 * when it starts and keeps its completion callback in completions, so the test decides when a task
 * ends. JUnit makes a new instance for each test method, so both lists start empty every time.
 */
package com.evdarex.core.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The launch dialogs (OrderTaskManager) and the MQTT/logout steps (AsyncTaskManager) run one at a time. */
public class TaskManagerTest {
    private final List<String> log = new ArrayList<>();
    private final List<Runnable> completions = new ArrayList<>();

    /**
     * Builds a task that records its start and stores the callback it is handed, so
     * completions.get(i) is the callback of the i-th task that started.
     */
    private OrderTaskManager.ITask orderTask(String name) {
        return onComplete -> {
            log.add(name);
            completions.add(onComplete);
        };
    }

    @Test
    public void orderTasksWaitForStartAndForTheTaskBefore() {
        OrderTaskManager manager = new OrderTaskManager();
        manager.addTask(orderTask("gift"));
        manager.addTask(orderTask("sign"));
        // Two tasks are queued, but neither runs before start().
        assertEquals(List.of(), log);

        manager.start();
        assertEquals(List.of("gift"), log);

        // A dialog completing twice (cancel, then its button) moves the queue on once.
        completions.get(0).run();
        completions.get(0).run();
        assertEquals(List.of("gift", "sign"), log);

        completions.get(1).run();
        // With the queue empty and already started, a newly added task begins at once, as the
        // third log entry shows.
        manager.addTask(orderTask("recharge"));
        assertEquals(List.of("gift", "sign", "recharge"), log);
    }

    @Test
    public void asyncTasksStartAtOnceWhenIdleAndQueueOtherwise() {
        AsyncTaskManager manager = new AsyncTaskManager();
        manager.addTask(onFinished -> {
            log.add("login");
            completions.add(onFinished);
        });
        manager.addTask(onFinished -> {
            log.add("logout");
            onFinished.run();
        });
        // Unlike OrderTaskManager, the first task starts without any start() call, and logout
        // waits because login has not finished.
        assertEquals(List.of("login"), log);

        // Finishing login starts logout, which ends itself at once, so subscribe starts as soon as
        // it is added. Subscribe never calls onFinished, and this test does not need it to.
        completions.get(0).run();
        manager.addTask(onFinished -> log.add("subscribe"));
        assertEquals(List.of("login", "logout", "subscribe"), log);
    }
}
