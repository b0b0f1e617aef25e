/*
 * Binds the announcement bar to the system announcement queue; all display timing and queue
 * handling come from BaseAnnouncementView.
 */
package com.evdarex.sliao.ui.widget.announcement;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.evdarex.sliao.manager.announce.BaseAnnouncementManager;
import com.evdarex.sliao.manager.announce.system.SystemAnnouncementManager;

/**
 * The bar of the operators' notices to all users.
 */
public class SystemAnnouncementView extends BaseAnnouncementView {
    public SystemAnnouncementView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called on each activation, deactivation and poll, so this must keep returning the same
     * singleton.
     */
    @Override
    protected BaseAnnouncementManager getManager() {
        return SystemAnnouncementManager.getInstance();
    }
}
