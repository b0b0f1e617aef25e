package com.evdarex.sliao.manager.announce.system;

import com.evdarex.datacenter.event.LoginEvent;
import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.notify.CycleSystemNoticeChangedNotify;
import com.evdarex.datacenter.notify.SystemNoticeNotify;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.sliao.manager.announce.BaseAnnouncementManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The operators' notices to all users, as announcements of the system bar, during a session.
 */
public class SystemAnnouncementManager extends BaseAnnouncementManager {
    private static SystemAnnouncementManager sInstance;

    private boolean isLoggedIn;

    private SystemAnnouncementManager() {
        VerifyRepository.getInstance().getEventBus().register(this);
    }

    public static SystemAnnouncementManager getInstance() {
        if (sInstance == null) {
            sInstance = new SystemAnnouncementManager();
        }
        return sInstance;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event) {
        isLoggedIn = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        isLoggedIn = false;
        clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSystemNotice(SystemNoticeNotify notify) {
        if (isLoggedIn && notify.getData() != null && notify.getData().getContent() != null) {
            add(notify.getData().getContent());
        }
    }

    /**
     * The notices shown in turn were changed by the operators: the old ones are not shown any more.
     * (The app has no request for the new list; new notices arrive as system notices.)
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCycleSystemNoticeChanged(CycleSystemNoticeChangedNotify notify) {
        clear();
    }
}
