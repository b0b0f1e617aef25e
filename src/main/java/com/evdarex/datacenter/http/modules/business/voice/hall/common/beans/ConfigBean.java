/*
 * Holds the hall config: an array of gifts, an exchange shop id and a world chat room id. It is
 * Parcelable so it can be passed between Android components. writeToParcel writes the gifts, the
 * shop id and the room id in that order, and the protected Parcel constructor reads them back in
 * the same order. GiftBean follows the same scheme with its own CREATOR. getGiftById looks a gift
 * up inside the array.
 */
package com.evdarex.datacenter.http.modules.business.voice.hall.common.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Hall config shared by the hall modules: the gift list, the exchange shop and the world chat
 * room. Subclasses parcel their own fields after the ones written here.
 */
public class ConfigBean implements Parcelable {
    /**
     * Parcelled as a typed array: writeTypedArray writes the length, or -1 for null, and then each
     * gift, so a null array comes back as null.
     */
    private GiftBean[] gifts;
    private long exchangeShopId;
    /**
     * IM group id of the world chat room.
     */
    private String worldChatRoom;

    /**
     * Protected so that subclasses can call super(source) first and then read their own fields;
     * reading in any other order than writeToParcel corrupts every later field.
     */
    protected ConfigBean(Parcel source) {
        // Needs GiftBean.CREATOR to rebuild each element; the array length comes from the parcel.
        gifts = source.createTypedArray(GiftBean.CREATOR);
        // Second field, matching the order in writeToParcel.
        exchangeShopId = source.readLong();
        worldChatRoom = source.readString();
    }

    public GiftBean[] getGifts() {
        return gifts;
    }

    public void setGifts(GiftBean[] gifts) {
        this.gifts = gifts;
    }

    /**
     * Returns null when no gift has this id.
     */
    public GiftBean getGiftById(long giftId) {
        // Linear scan where the first gift with an equal id wins; a null gifts array throws
        // NullPointerException here.
        for (GiftBean gift : gifts) {
            if (gift.getGiftId() == giftId) {
                return gift;
            }
        }
        return null;
    }

    public long getExchangeShopId() {
        return exchangeShopId;
    }

    public void setExchangeShopId(long exchangeShopId) {
        this.exchangeShopId = exchangeShopId;
    }

    public String getWorldChatRoom() {
        return worldChatRoom;
    }

    public void setWorldChatRoom(String worldChatRoom) {
        this.worldChatRoom = worldChatRoom;
    }

    /**
     * Subclasses that add fields override this, call super first and append their fields after.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay first, because the constructor reads the typed array before the long and the
        // string.
        dest.writeTypedArray(gifts, flags);
        dest.writeLong(exchangeShopId);
        dest.writeString(worldChatRoom);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * One gift: its id, name, icon and type code, parcelled field by field.
     */
    public static class GiftBean implements Parcelable {
        private long giftId;
        private String name;
        private String icon;
        /**
         * Type 2 gifts can only be sent one at a time.
         */
        private int type;

        /**
         * Reads long, string, string, int, in the same order that writeToParcel writes them; for
         * example a gift written as (7, name, icon, 2) reads back as the same four values.
         */
        protected GiftBean(Parcel source) {
            giftId = source.readLong();
            name = source.readString();
            icon = source.readString();
            type = source.readInt();
        }

        public long getGiftId() {
            return giftId;
        }

        public void setGiftId(long giftId) {
            this.giftId = giftId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order here is the contract with the constructor above; adding a field means
            // appending it in both places.
            dest.writeLong(giftId);
            dest.writeString(name);
            dest.writeString(icon);
            dest.writeInt(type);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Used by createTypedArray in ConfigBean to rebuild each element of the gifts array.
         */
        public static final Creator<GiftBean> CREATOR = new Creator<GiftBean>() {
            @Override
            public GiftBean createFromParcel(Parcel source) {
                return new GiftBean(source);
            }

            @Override
            public GiftBean[] newArray(int size) {
                // Returns an array of nulls of the given size, which the parcel then fills.
                return new GiftBean[size];
            }
        };
    }
}
