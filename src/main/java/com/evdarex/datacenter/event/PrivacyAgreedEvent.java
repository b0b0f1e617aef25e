package com.evdarex.datacenter.event;

/**
 * The user agreed to the privacy policy.
 */
public class PrivacyAgreedEvent {
}
