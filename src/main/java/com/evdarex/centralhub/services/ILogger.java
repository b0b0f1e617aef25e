package com.evdarex.centralhub.services;

/**
 * Logging by level (verbose, info, warn, error), each line under a tag.
 */
public interface ILogger {
    void v(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable tr);
}
