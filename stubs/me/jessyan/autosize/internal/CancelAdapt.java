package me.jessyan.autosize.internal;

/**
 * Stand-in for the screen-adaptation library's CancelAdapt: marks an activity whose density is left
 * as the system sets it. Here only AutoSizeCompat adapts density, and such activities do not call
 * it.
 */
public interface CancelAdapt {
}
