/*
 * Pairs a count with a list of medal configs, each flagged as gotten or not.
 */
package com.evdarex.datacenter.repository.beans;

import com.evdarex.datacenter.http.modules.business.moliao.user.medal.beans.ConfigBean;
import java.util.List;

/**
 * The medals shown on a user's home page and how many of them the user owns.
 */
public class MoLiaoUserHomeMedalBean {
    /**
     * Set on its own and not computed from medals, so it may differ from medals.size() or from the
     * number of gotten entries.
     */
    private int count;
    private List<MedalBean> medals;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<MedalBean> getMedals() {
        return medals;
    }

    public void setMedals(List<MedalBean> medals) {
        this.medals = medals;
    }

    /**
     * Same two fields as the medal-wall entry but a separate class.
     */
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
