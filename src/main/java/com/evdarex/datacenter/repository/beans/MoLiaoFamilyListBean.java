/*
 * Wraps a list of families for output, each built from a source family record plus a level that
 * the caller supplies. The list holder is mutable, but each FamilyBean is fixed once constructed.
 */
package com.evdarex.datacenter.repository.beans;

import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.ListBean;

import java.util.List;

public class MoLiaoFamilyListBean {
    private List<FamilyBean> families;

    public List<FamilyBean> getFamilies() {
        return families;
    }

    public void setFamilies(List<FamilyBean> families) {
        this.families = families;
    }

    /**
     * A listed family with the level its experience reaches.
     */
    public static class FamilyBean {
        private final long id;
        private final String name;
        private final String portrait;
        private final long exp;
        private final int level;

        /**
         * Copies id, name, portrait and exp out of the source when constructed, so later changes
         * to the source do not reach this bean. level is taken as given and not checked against
         * exp. A null family throws NullPointerException here, at the first getter call.
         */
        public FamilyBean(ListBean.FamilyBean family, int level) {
            this.id = family.getId();
            this.name = family.getName();
            this.portrait = family.getPortrait();
            this.exp = family.getExp();
            this.level = level;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPortrait() {
            return portrait;
        }

        public long getExp() {
            return exp;
        }

        public int getLevel() {
            return level;
        }
    }
}
