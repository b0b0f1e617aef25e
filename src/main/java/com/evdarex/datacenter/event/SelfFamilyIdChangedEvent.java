package com.evdarex.datacenter.event;

/**
 * The family of the self user changed; its id is read from the self info.
 */
public class SelfFamilyIdChangedEvent {
}
