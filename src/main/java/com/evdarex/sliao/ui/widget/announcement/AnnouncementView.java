package com.evdarex.sliao.ui.widget.announcement;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.evdarex.sliao.manager.announce.AnnouncementManager;
import com.evdarex.sliao.manager.announce.BaseAnnouncementManager;

/**
 * The bar of what happens in the rooms and games (rewards, gifts, new clubs and boxes).
 */
public class AnnouncementView extends BaseAnnouncementView {
    public AnnouncementView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected BaseAnnouncementManager getManager() {
        return AnnouncementManager.getInstance();
    }
}
