package com.evdarex.datacenter.event;

/**
 * The server refused a video call: the user refused too many.
 */
public class IMVideoCallRefusedLimitedEvent {
}
