package com.evdarex.datacenter.event;

/**
 * The server config (hosts, resource addresses) was fetched and differs from the stored one.
 */
public class ServerConfigChangedEvent {
}
