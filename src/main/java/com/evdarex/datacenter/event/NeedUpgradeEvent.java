package com.evdarex.datacenter.event;

/**
 * The server requires a newer app version.
 */
public class NeedUpgradeEvent {
}
