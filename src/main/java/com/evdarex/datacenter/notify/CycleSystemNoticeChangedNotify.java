package com.evdarex.datacenter.notify;

/**
 * {@link Constants#TYPE_CYCLE_SYSTEM_NOTICE_CHANGED}: the cycled system notices changed and are fetched again.
 */
public class CycleSystemNoticeChangedNotify extends BaseNotify<Object> {
}
