package com.evdarex.datacenter.event;

/**
 * The server requires the real-person verification of the self user.
 */
public class NeedRealPersonEvent {
}
