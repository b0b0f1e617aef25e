/*
 * Holds two counts and a list of medal configs, each flagged as gotten or not. Nothing here
 * computes the counts from the list. With three entries of which two are gotten, totalNum and
 * gottenNum read 3 and 2 only if the filler set them so.
 */
package com.evdarex.datacenter.repository.beans;

import com.evdarex.datacenter.http.modules.business.moliao.user.medal.beans.ConfigBean;
import java.util.List;

public class MoLiaoUserMedalWallBean {
    private int totalNum;
    /**
     * Plain int; no check keeps it at or below totalNum.
     */
    private int gottenNum;
    private List<MedalBean> medals;

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getGottenNum() {
        return gottenNum;
    }

    public void setGottenNum(int gottenNum) {
        this.gottenNum = gottenNum;
    }

    public List<MedalBean> getMedals() {
        return medals;
    }

    public void setMedals(List<MedalBean> medals) {
        this.medals = medals;
    }

    public static class MedalBean {
        private ConfigBean.MedalBean medal;
        private boolean gotten;

        public ConfigBean.MedalBean getMedal() {
            return medal;
        }

        public void setMedal(ConfigBean.MedalBean medal) {
            this.medal = medal;
        }

        public boolean isGotten() {
            return gotten;
        }

        public void setGotten(boolean gotten) {
            this.gotten = gotten;
        }
    }
}
