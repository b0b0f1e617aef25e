/*
 * Response of family Api.list: a page of FamilyBean entries, each with an id, a name, a portrait
 * and an exp total.
 */
package com.evdarex.datacenter.http.modules.business.moliao.im.family.beans;

import java.util.List;

public class ListBean {
    private List<FamilyBean> families;

    public List<FamilyBean> getFamilies() {
        return families;
    }

    public void setFamilies(List<FamilyBean> families) {
        this.families = families;
    }

    public static class FamilyBean {
        private long id;
        private String name;
        private String portrait;
        /**
         * This long can be passed to LevelConfigBean.getLevelByExp to look up its level entry; it
         * is the field that BaseInfoBean.FamilyBean lacks.
         */
        private long exp;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPortrait() {
            return portrait;
        }

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }

        public long getExp() {
            return exp;
        }

        public void setExp(long exp) {
            this.exp = exp;
        }
    }
}
