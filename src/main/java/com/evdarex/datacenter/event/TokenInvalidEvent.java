package com.evdarex.datacenter.event;

/**
 * The server found the token invalid.
 */
public class TokenInvalidEvent {
}
