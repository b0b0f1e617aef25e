package com.evdarex.datacenter.event;

/**
 * A recharge was paid.
 */
public class PaySuccessEvent {
}
