/*
 * Declares four device identifiers, each delivered asynchronously as an RxJava Single of String.
 */
package com.evdarex.centralhub.services;

import io.reactivex.Single;

public interface IDeviceId {
    Single<String> getMac();
    Single<String> getAndroidId();
    Single<String> getIMEI();
    Single<String> getOAID();
}
