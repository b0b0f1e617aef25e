/*
 * Holds a ranked list of rows with a rank, a nickname, a portrait string and a long amount. Unlike
 * the other rank rows here, each row carries plain strings instead of a user record, so no user id
 * travels with it.
 */
package com.evdarex.datacenter.repository.beans;

import java.util.List;

public class MoLiaoInvitationRewardListBean {
    private List<ItemBean> items;

    public List<ItemBean> getItems() {
        return items;
    }

    public void setItems(List<ItemBean> items) {
        this.items = items;
    }

    public static class ItemBean {
        /**
         * Stored, not derived from position in the list.
         */
        private int rank;
        private String nickname;
        private String portrait;
        private long amount;

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getPortrait() {
            return portrait;
        }

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }

        public long getAmount() {
            return amount;
        }

        public void setAmount(long amount) {
            this.amount = amount;
        }
    }
}
