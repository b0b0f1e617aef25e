package com.evdarex.datacenter.event;

/**
 * The server refused a message: too many unread messages.
 */
public class IMUnreadLimitedEvent {
}
