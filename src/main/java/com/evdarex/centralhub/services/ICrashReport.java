/*
 * Declares crash reporting: a user id, caught exceptions and key-value user data.
 */
package com.evdarex.centralhub.services;

public interface ICrashReport {
    void setUserId(String userId);

    void postCatchedException(Throwable e);

    void putUserData(String key, String value);
}
