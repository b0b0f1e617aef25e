/*
 * Holds a charm ranking as a list of entries, each pairing a rank with a user, a long count and a
 * voice clip bean; everything is a plain mutable field stored as given.
 */
package com.evdarex.datacenter.repository.beans;

import com.evdarex.datacenter.db.entity.TUser;
import java.util.List;

public class MoLiaoCharmRankListBean {
    private List<ItemBean> items;

    public List<ItemBean> getItems() {
        return items;
    }

    public void setItems(List<ItemBean> items) {
        this.items = items;
    }

    public static class ItemBean {
        /**
         * Rank is stored as given and is never checked against the entry's index in the list.
         */
        private int rank;
        private TUser user;
        /**
         * A long count for the ranking; the bean does not sort the entries by it.
         */
        private long num;
        private VoiceBean voice;

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public TUser getUser() {
            return user;
        }

        public void setUser(TUser user) {
            this.user = user;
        }

        public long getNum() {
            return num;
        }

        public void setNum(long num) {
            this.num = num;
        }

        public VoiceBean getVoice() {
            return voice;
        }

        public void setVoice(VoiceBean voice) {
            this.voice = voice;
        }

        /**
         * A voice clip: its url and a long duration, whose unit this class does not fix.
         */
        public static class VoiceBean {
            private String url;
            private long duration;

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public long getDuration() {
                return duration;
            }

            public void setDuration(long duration) {
                this.duration = duration;
            }
        }
    }
}
