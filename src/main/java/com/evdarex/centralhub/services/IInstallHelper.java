/*
 * Declares install-state checks: a first-install flag, the last install code and an asynchronous
 * install.
 */
package com.evdarex.centralhub.services;

import io.reactivex.Single;

public interface IInstallHelper {
    boolean isFirstInstall();
    int getLastInstallCode();
    Single<Boolean> install();
}
