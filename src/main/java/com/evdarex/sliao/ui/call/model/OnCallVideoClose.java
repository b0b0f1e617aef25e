package com.evdarex.sliao.ui.call.model;

/**
 * Told when the video call behind a floating window is over.
 */
public interface OnCallVideoClose {
    void onClose();
}
