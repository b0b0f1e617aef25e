/*
 * Pairs a gift from the voice hall config with the price the self user pays and makes the pair
 * Parcelable, so it can travel in a Bundle or Intent. writeToParcel and the Parcel constructor
 * write and read the three fields in one fixed order.
 */
package com.evdarex.datacenter.repository.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;

/**
 * A gift of the gift shop with the price the self user pays; originalPrice is set only when a
 * discount applies.
 */
public class GiftShopItemBean implements Parcelable {
    private ConfigBean.GiftBean gift;
    private double price;
    /**
     * Boxed Double so null can stand for no discount; writeValue and readValue carry that null
     * across the parcel, which writeDouble could not.
     */
    private Double originalPrice;

    public GiftShopItemBean() {
    }

    protected GiftShopItemBean(Parcel in) {
        // Reads gift, then price, then originalPrice, the same order writeToParcel writes them;
        // changing the order on one side only would read each field from the wrong place.
        gift = in.readParcelable(ConfigBean.GiftBean.class.getClassLoader());
        price = in.readDouble();
        originalPrice = (Double) in.readValue(Double.class.getClassLoader());
    }

    public ConfigBean.GiftBean getGift() {
        return gift;
    }

    public void setGift(ConfigBean.GiftBean gift) {
        this.gift = gift;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public Double getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(Double originalPrice) {
        this.originalPrice = originalPrice;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(gift, flags);
        dest.writeDouble(price);
        dest.writeValue(originalPrice);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    public static final Creator<GiftShopItemBean> CREATOR = new Creator<GiftShopItemBean>() {
        @Override
        public GiftShopItemBean createFromParcel(Parcel in) {
            return new GiftShopItemBean(in);
        }

        @Override
        public GiftShopItemBean[] newArray(int size) {
            return new GiftShopItemBean[size];
        }
    };
}
