package com.evdarex.sliao.ui.room.model.beans;

/**
 * A gift just sent from the gift panel: which gift, how many, and whether it came from the bag.
 */
public class RoomGiftKnapsackListBean {
    private long giftId;
    private int num;
    private boolean fromBag;

    public RoomGiftKnapsackListBean(long giftId, int num, boolean fromBag) {
        this.giftId = giftId;
        this.num = num;
        this.fromBag = fromBag;
    }

    public long getGiftId() {
        return giftId;
    }

    public int getNum() {
        return num;
    }

    public boolean isFromBag() {
        return fromBag;
    }
}
