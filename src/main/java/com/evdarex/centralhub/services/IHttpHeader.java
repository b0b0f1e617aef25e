/*
 * Declares one asynchronous step that sets a device-id HTTP header and reports a Boolean.
 */
package com.evdarex.centralhub.services;

import io.reactivex.Single;

public interface IHttpHeader {
    Single<Boolean> setDeviceIdHeader();
}
