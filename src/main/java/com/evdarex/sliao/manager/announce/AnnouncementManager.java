/*
 * Formats server notices from the verify repository's bus into text with the app's string
 * resources. Each one goes to BaseAnnouncementManager.add(), which queues it for the bars and
 * tells their listeners. The same bus brings blacklist changes, kept as a set of user ids that
 * chat screens read and extend. A logout empties both the queue and the set, so nothing from one
 * account carries over to the next.
 */
package com.evdarex.sliao.manager.announce;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.BlackOPTEvent;
import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.notify.ClubCreatedNotify;
import com.evdarex.datacenter.notify.EggRewardNotify;
import com.evdarex.datacenter.notify.GameBoxCreatedNotify;
import com.evdarex.datacenter.notify.LuckyGiftPondRewardNotify;
import com.evdarex.datacenter.notify.LuckyGiftRewardNotify;
import com.evdarex.datacenter.notify.RoomGiftSentNotify;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.sliao.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashSet;
import java.util.Set;

/**
 * What happens in the rooms and games that the whole app hears of (rewards, gifts, new clubs and
 * boxes), as announcements; and the users that blacklisted the self user (the server tells of each
 * change), with whom no chat is possible.
 */
public class AnnouncementManager extends BaseAnnouncementManager {
    private static AnnouncementManager sInstance;

    /**
     * A HashSet, so the same id added twice, by the server and by a chat screen, keeps one entry.
     */
    private final Set<Long> mBlackUserSet = new HashSet<>();

    private AnnouncementManager() {
        VerifyRepository.getInstance().getEventBus().register(this);
    }

    public static AnnouncementManager getInstance() {
        if (sInstance == null) {
            sInstance = new AnnouncementManager();
        }
        return sInstance;
    }

    /**
     * The ids of the users that blacklisted the self user; the chat screens add the ones they find.
     */
    public Set<Long> getBlackUserSet() {
        // Handed out as is, not copied: additions by chat screens and removals here act on the
        // same set.
        return mBlackUserSet;
    }

    private static String name(TUser user) {
        // A missing user becomes empty text in place of a name, so the announcement is still
        // formed and queued.
        return user == null ? "" : user.getNickName();
    }

    private static String text(int resId, Object... args) {
        // Formats with the application context, so no screen is needed; the args fill the
        // resource's placeholders in the order given.
        return Utils.getApp().getString(resId, args);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        // clear() empties only the inherited announcement queue; the blacklist set is a separate
        // store and is cleared next.
        clear();
        mBlackUserSet.clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameReward(EggRewardNotify notify) {
        // The user's name and the amount are passed in that order.
        add(text(R.string.app_start_announce_egg_reward, name(notify.getData().getUser()), notify.getData().getAmount()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClubCreated(ClubCreatedNotify notify) {
        add(text(R.string.app_start_announce_club_created, notify.getData().getName()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLuckyGiftReward(LuckyGiftRewardNotify notify) {
        add(text(R.string.app_start_announce_lucky_gift_reward, name(notify.getData().getUser()), notify.getData().getReward()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLuckyGiftPondReward(LuckyGiftPondRewardNotify notify) {
        add(text(R.string.app_start_announce_lucky_pond_reward, name(notify.getData().getUser()), notify.getData().getReward()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameBoxCreated(GameBoxCreatedNotify notify) {
        add(text(R.string.app_start_announce_box_created, name(notify.getData().getUser())));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomGiftSent(RoomGiftSentNotify notify) {
        // Arguments go in the order sender, receiver, amount; either user may be missing and
        // become empty text.
        add(text(R.string.app_start_announce_gift_sent, name(notify.getData().getSender()),
                name(notify.getData().getReceiver()), notify.getData().getAmount()));
    }

    /**
     * opt 1: the user blacklisted the self user; 0: no longer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInBlack(BlackOPTEvent event) {
        // Any opt other than 1 removes the id, and removing an id that is not present changes
        // nothing.
        if (event.getData().getOpt() == 1) {
            mBlackUserSet.add(event.getData().getUserId());
        } else {
            mBlackUserSet.remove(event.getData().getUserId());
        }
    }
}
