package com.evdarex.datacenter.event;

/**
 * The account info of the self user (phone, password state) changed.
 */
public class SelfInfoChangedEvent {
}
