package com.evdarex.datacenter.event;

/**
 * The API config (base config of the server) was fetched and differs from the stored one.
 */
public class ApiConfigChangedEvent {
}
