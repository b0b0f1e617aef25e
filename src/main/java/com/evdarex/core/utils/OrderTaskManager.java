package com.evdarex.core.utils;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Runs the added tasks one after another once start is called. Each task starts only after the
 * one before it has called its onComplete.
 */
public class OrderTaskManager {
    public interface ITask {
        void execute(Runnable onComplete);
    }

    private final Queue<ITask> mTasks = new LinkedList<>();
    private boolean mStarted;
    private boolean mRunning;

    public void addTask(ITask task) {
        mTasks.add(task);
        if (mStarted && !mRunning) {
            runNext();
        }
    }

    public void start() {
        mStarted = true;
        if (!mRunning) {
            runNext();
        }
    }

    private void runNext() {
        ITask task = mTasks.poll();
        mRunning = task != null;
        if (task != null) {
            // A task may complete from more than one callback (a dialog's cancel and its
            // button): only the first call moves the queue on.
            boolean[] completed = {false};
            task.execute(() -> {
                if (!completed[0]) {
                    completed[0] = true;
                    runNext();
                }
            });
        }
    }
}
