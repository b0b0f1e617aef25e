package com.evdarex.datacenter.event;

/**
 * The privilege config was fetched and differs from the stored one.
 */
public class PrivilegeConfigChangedEvent {
}
