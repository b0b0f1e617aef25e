package com.evdarex.datacenter.event;

/**
 * The self user published a moment.
 */
public class MomentCreatedEvent {
}
