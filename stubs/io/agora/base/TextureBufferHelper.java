package io.agora.base;

import io.agora.base.internal.video.EglBase;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the voice/video engine's texture helper: a thread of its own (a GL thread on a
 * device; there is no GL here) on which invoke runs work and waits for its result.
 */
public class TextureBufferHelper {
    private final ExecutorService executor;
    private volatile Thread thread;

    private TextureBufferHelper(String threadName) {
        executor = Executors.newSingleThreadExecutor(r -> {
            thread = new Thread(r, threadName);
            thread.setDaemon(true);
            return thread;
        });
    }

    public static TextureBufferHelper create(String threadName, EglBase.Context sharedContext) {
        return new TextureBufferHelper(threadName);
    }

    public <V> V invoke(Callable<V> callable) {
        try {
            if (Thread.currentThread() == thread) {
                return callable.call();
            }
            return executor.submit(callable).get();
        } catch (ExecutionException e) {
            throw new RuntimeException(e.getCause());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void dispose() {
        executor.shutdown();
    }
}
