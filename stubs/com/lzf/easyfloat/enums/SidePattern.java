package com.lzf.easyfloat.enums;

/**
 * Stand-in for the floating-window library's SidePattern: where a floating window settles after a
 * drag.
 */
public enum SidePattern {
    /** At the nearer of the left and right screen edges. */
    RESULT_HORIZONTAL
}
