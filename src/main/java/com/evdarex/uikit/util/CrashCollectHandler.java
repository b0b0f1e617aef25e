package com.evdarex.uikit.util;

import androidx.annotation.NonNull;

import com.evdarex.core.utils.PathUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Default uncaught exception handler. It writes the stack trace to the crash file, whose fresh
 * modification time lets the application and BaseActivity detect the restart that follows, and
 * then hands the crash on to the handler that was installed before it.
 */
public class CrashCollectHandler implements Thread.UncaughtExceptionHandler {
    private static CrashCollectHandler sInstance;

    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashCollectHandler() {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static CrashCollectHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CrashCollectHandler();
        }
        return sInstance;
    }

    @Override
    public void uncaughtException(@NonNull Thread t, @NonNull Throwable e) {
        File file = new File(PathUtil.getCrashFilePath());
        file.getParentFile().mkdirs();
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            writer.println("Thread: " + t.getName());
            e.printStackTrace(writer);
        } catch (IOException ignored) {
            // the crash still goes on to the previous handler
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(t, e);
        }
    }
}
