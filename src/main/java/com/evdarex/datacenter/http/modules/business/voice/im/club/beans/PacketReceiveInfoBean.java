/*
 * Holds one packet receive record: the sending TUser, a gift holder, an array of receivers, a
 * description and a count. GiftBean keeps an id with num and remain counts. Each ReceiverBean
 * keeps a TUser, a count and a time value. All of these are plain fields with getters and setters.
 */
package com.evdarex.datacenter.http.modules.business.voice.im.club.beans;

import com.evdarex.datacenter.db.entity.TUser;

public class PacketReceiveInfoBean {
    private TUser sender;
    private GiftBean gift;
    /**
     * An array rather than a list; it is null until setReceivers runs, and a zero-length array is
     * distinct from null, so loops need both checks.
     */
    private ReceiverBean[] receivers;
    private String desc;
    /**
     * This top-level num is separate from GiftBean.num and from each ReceiverBean.num; nothing
     * here sums or cross-checks the three counts.
     */
    private int num;

    public void setSender(TUser sender) {
        this.sender = sender;
    }

    public TUser getSender() {
        return sender;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    public void setGift(GiftBean gift) {
        this.gift = gift;
    }

    public GiftBean getGift() {
        return gift;
    }

    public void setReceivers(ReceiverBean[] receivers) {
        this.receivers = receivers;
    }

    public ReceiverBean[] getReceivers() {
        return receivers;
    }

    public static class GiftBean {
        private long id;
        private int num;
        /**
         * remain is stored independently of num; no code here derives one from the other.
         */
        private int remain;

        public void setId(long id) {
            this.id = id;
        }

        public long getId() {
            return id;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public int getNum() {
            return num;
        }

        public void setRemain(int remain) {
            this.remain = remain;
        }

        public int getRemain() {
            return remain;
        }
    }

    public static class ReceiverBean {
        private TUser user;
        private int num;
        /**
         * A long with no unit fixed here; it reads 0 when never set.
         */
        private long time;

        public void setUser(TUser user) {
            this.user = user;
        }

        public TUser getUser() {
            return user;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public int getNum() {
            return num;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public long getTime() {
            return time;
        }
    }
}
