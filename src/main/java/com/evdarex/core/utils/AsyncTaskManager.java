package com.evdarex.core.utils;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Runs asynchronous tasks one at a time in the order they were added. A task added while another
 * runs waits until the running one reports that it finished. Used from the main thread.
 */
public class AsyncTaskManager {
    public interface ITask {
        /**
         * Call onFinished once the work is done, on success and on error alike.
         */
        void execute(Runnable onFinished);
    }

    private final Queue<ITask> mTasks = new LinkedList<>();
    private boolean mRunning;

    public void addTask(ITask task) {
        mTasks.add(task);
        if (!mRunning) {
            runNext();
        }
    }

    private void runNext() {
        ITask task = mTasks.poll();
        mRunning = task != null;
        if (task != null) {
            // A second report from the same task is ignored, so it can't start two tasks.
            boolean[] finished = {false};
            task.execute(() -> {
                if (!finished[0]) {
                    finished[0] = true;
                    runNext();
                }
            });
        }
    }
}
