/*
 * Finds main-thread messages that run longer than one second by installing itself as the main
 * Looper's message-logging Printer. The Looper prints a line starting with ">>>>>" before each
 * dispatch and one starting with "<<<<<" after it. At each start the monitor records the time and
 * schedules a capture of the main thread's stack on a background thread one second later. At each
 * end, if more than a second passed, it reports a RuntimeException carrying that stack to the
 * listener. start must run before stop, and any printer already installed keeps receiving every
 * line.
 */
package com.evdarex.sliao.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Printer;

import com.blankj.utilcode.util.ReflectUtils;

public class SlowMethodMonitor implements Printer {

    private static SlowMethodMonitor sInstance;
    private Handler handler;
    private long startTime;
    private static final long SLOW_METHOD_TIME = 1000;
    private String msg;
    private Printer mOldPrinter;
    private SlowMethodTask slowMethodTask;
    private SlowMethodMonitorListener mListener;

    private SlowMethodMonitor() {
    }

    public static SlowMethodMonitor getInstance() {
        if (sInstance == null) {
            sInstance = new SlowMethodMonitor();
        }
        return sInstance;
    }

    public void setListener(SlowMethodMonitorListener listener) {
        this.mListener = listener;
    }

    /**
     * The Looper's private mLogging field is read by reflection so the earlier printer can be
     * chained and restored. If this fails, mOldPrinter stays null and nothing is chained.
     */
    public void start() {
        handler = new Handler(Looper.getMainLooper());
        Object mLogging;
        try {
            mLogging = ReflectUtils.reflect(handler.getLooper()).field("mLogging").get();
            mOldPrinter = (Printer) mLogging;
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.getLooper().setMessageLogging(this);
        slowMethodTask = new SlowMethodTask();
    }

    /**
     * Needs a prior start. It restores the earlier printer and quits the capture thread.
     */
    public void stop() {
        handler.getLooper().setMessageLogging(mOldPrinter);
        handler = null;
        slowMethodTask.handler.getLooper().quit();
        slowMethodTask = null;
    }

    public void report(Exception e) {
        e.printStackTrace();
        if (mListener != null) {
            mListener.onSlowMethodDetected(e);
        }
    }

    @Override
    public void println(String x) {
        if (x.startsWith(">>>>>")) {
            startTime = System.currentTimeMillis();
            msg = x;
            slowMethodTask.addSlowMethodTask();
        } else if (x.startsWith("<<<<<")) {
            // For example, a message that starts at 0 ms and ends at 1500 ms is reported with the
            // stack taken at about 1000 ms, while it was still running. One that ends at 900 ms
            // removes the capture before it runs.
            long spend = System.currentTimeMillis() - startTime;
            if (spend > SLOW_METHOD_TIME) {
                Exception e = new RuntimeException(msg + " cost: " + spend);
                StackTraceElement[] stackTraceElements = slowMethodTask.getStackTrace();

                // The stack can still be null if the message ended just past the limit before the
                // capture ran. The exception then keeps its own stack from this method.
                if (stackTraceElements != null) {
                    e.setStackTrace(stackTraceElements);
                }

                report(e);
            }

            slowMethodTask.removeSlowMethodTask();
        }

        if (mOldPrinter != null) {
            mOldPrinter.println(x);
        }
    }

    public static class SlowMethodTask implements Runnable {

        private final Handler handler;
        private StackTraceElement[] stackTrace;

        public SlowMethodTask() {
            HandlerThread thread = new HandlerThread("SlowMethodTask");
            thread.start();
            handler = new Handler(thread.getLooper());
        }

        @Override
        public void run() {
            StackTraceElement[] stackTrace = Looper.getMainLooper().getThread().getStackTrace();
            this.stackTrace = stackTrace;
        }

        public StackTraceElement[] getStackTrace() {
            return stackTrace;
        }

        public void addSlowMethodTask() {
            // Clears the stack from an earlier slow message so it is never attached to this one.
            stackTrace = null;
            handler.postDelayed(this, SLOW_METHOD_TIME);
        }

        public void removeSlowMethodTask() {
            handler.removeCallbacks(this);
        }
    }

    public interface SlowMethodMonitorListener {
        void onSlowMethodDetected(Exception e);
    }
}
