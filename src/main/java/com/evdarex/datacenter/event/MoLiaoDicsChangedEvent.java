package com.evdarex.datacenter.event;

/**
 * The dictionaries (profile attribute choices) were fetched and differ from the stored ones.
 */
public class MoLiaoDicsChangedEvent {
}
