package com.evdarex.datacenter.http.modules.business.moliao.user.medal.beans;

import java.util.List;

public class ConfigBean {
    private List<MedalBean> medals;

    public List<MedalBean> getMedals() {
        return medals;
    }

    public void setMedals(List<MedalBean> medals) {
        this.medals = medals;
    }

    /**
     * Returns null when no medal has this id.
     */
    public MedalBean getMedalById(Long id) {
        for (MedalBean medal : medals) {
            if (id.equals(medal.getId())) {
                return medal;
            }
        }
        return null;
    }

    public static class MedalBean {
        private long id;
        private String name;
        /**
         * 0 or 1 limits the medal to users of that gender, any other value shows it to all.
         */
        private int gender;
        private int sort;
        /**
         * Shown on a home page that owns no medal.
         */
        private boolean isDefault;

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

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public boolean isDefault() {
            return isDefault;
        }

        public void setDefault(boolean isDefault) {
            this.isDefault = isDefault;
        }
    }
}
