package com.evdarex.sliao.ui.message;

/**
 * Told whether the new-visitor dot has to show (there are new visitors) or hide.
 */
public interface NewVisitorNumChangedAble {
    void onShow();

    void onHide();
}
