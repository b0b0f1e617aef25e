/*
 * Pairs an Android and an iOS release record and parcels both as nested Parcelables, android first
 * and ios second. The private constructor reads them back in that same order.
 */
package com.evdarex.centralhub.services.config.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class VersionBean implements Parcelable {
    private AndroidBean android;
    private IOSBean ios;

    public VersionBean() {
    }

    public void setAndroid(AndroidBean android) {
        this.android = android;
    }

    public AndroidBean getAndroid() {
        return android;
    }

    public void setIos(IOSBean ios) {
        this.ios = ios;
    }

    public IOSBean getIos() {
        return ios;
    }

    private VersionBean(Parcel in) {
        // Each read uses the nested bean's own class loader so its class can be found when
        // unparcelling. A null written by writeParcelable reads back as null.
        android = in.readParcelable(AndroidBean.class.getClassLoader());
        ios = in.readParcelable(IOSBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(android, flags);
        dest.writeParcelable(ios, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VersionBean> CREATOR = new Creator<VersionBean>() {
        @Override
        public VersionBean createFromParcel(Parcel in) {
            return new VersionBean(in);
        }

        @Override
        public VersionBean[] newArray(int size) {
            return new VersionBean[size];
        }
    };
}
