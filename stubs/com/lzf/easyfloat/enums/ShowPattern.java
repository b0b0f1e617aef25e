package com.lzf.easyfloat.enums;

/**
 * Stand-in for the floating-window library's ShowPattern: when a floating window may be seen.
 */
public enum ShowPattern {
    /** Over every app, also while this app is in the background (a system overlay window). */
    ALL_TIME
}
