package com.evdarex.datacenter.event;

/**
 * The server refused a greeting: the greeting limit is reached.
 */
public class IMGreetLimitedEvent {
}
