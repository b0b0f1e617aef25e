/*
 * Holds the chat partner and the purchase state set by the caller. From them, plus the local self
 * user and the cached config, it works out which input mode the chat shows.
 */
package com.evdarex.sliao.ui.message.widget;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.SelfRepository;

public class ChatLayoutInputHelper {
    private boolean isBuy;
    private boolean isOtherSet;
    /**
     * May stay null; it is passed as is to ConfigBean.canShow.
     */
    private Double intimacyNow;
    private TUser otherUser;

    public Double getIntimacyNow() {
        return intimacyNow;
    }

    public void setIntimacyNow(Double intimacyNow) {
        this.intimacyNow = intimacyNow;
    }

    public void setOtherUser(TUser otherUser) {
        this.otherUser = otherUser;
    }

    public void setOtherSet(boolean otherSet) {
        isOtherSet = otherSet;
    }

    public void setBuy(boolean buy) {
        isBuy = buy;
    }

    // 0: 不显示, 1: 对方已设置, 2: 对方未设置
    public int getInputMode() {
        TUser tUser = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        ConfigBean conf = MoLiaoRepository.getInstance().getConfigFromLocal();
        if (tUser == null || otherUser == null) {
            return 0;
        }
        // Only gender code 1 talking to gender code 0 can get a non-zero mode. A completed
        // purchase skips the config switch and the intimacy check.
        if (tUser.getGender() == 1 && otherUser.getGender() == 0) {
            if (isBuy) {
                return isOtherSet ? 1 : 2;
            }
            if (conf != null && conf.isWechatSwitch() && conf.canShow(intimacyNow)) { //亲密度达标才显示购买入口
                return isOtherSet ?
                        1
                        : 2;
            }
        }

        return 0;
    }
}
