/*
 * Carries the home list filter between components as a Parcelable. The parcel constructor reads
 * the fields in exactly the order writeToParcel writes them. A new field must go to the same place
 * in both, or every later field is read wrong. The boxed fields travel through writeValue and
 * readValue, which keep null, so an unset filter stays unset after the trip.
 */
package com.evdarex.sliao.ui.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The filter of the home user lists: the gender to show (0 female, 1 male), and optionally
 * certified, real person, an age range and a province/city. A null field means "any".
 */
public class HomeScreenBean implements Parcelable {
    /**
     * A primitive, so it can never be null and stays 0 until set.
     */
    private int userGender;
    private Boolean userAuthentication;
    private Boolean realPerson;
    private Integer userAgeStart;
    private Integer userAgeEnd;
    private String province;
    private String userCity;

    public HomeScreenBean() {
    }

    protected HomeScreenBean(Parcel in) {
        userGender = in.readInt();
        // Each read here must match writeToParcel field for field, in the same order.
        userAuthentication = (Boolean) in.readValue(Boolean.class.getClassLoader());
        realPerson = (Boolean) in.readValue(Boolean.class.getClassLoader());
        userAgeStart = (Integer) in.readValue(Integer.class.getClassLoader());
        userAgeEnd = (Integer) in.readValue(Integer.class.getClassLoader());
        province = in.readString();
        userCity = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeInt for the gender, writeValue for the nullable Boolean and Integer fields, and
        // writeString for the two texts, which may also be null.
        dest.writeInt(userGender);
        dest.writeValue(userAuthentication);
        dest.writeValue(realPerson);
        dest.writeValue(userAgeStart);
        dest.writeValue(userAgeEnd);
        dest.writeString(province);
        dest.writeString(userCity);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the bean holds no file descriptors.
        return 0;
    }

    /**
     * Android uses this to rebuild the bean from a parcel, for example when it is read back from
     * an Intent extra.
     */
    public static final Creator<HomeScreenBean> CREATOR = new Creator<HomeScreenBean>() {
        @Override
        public HomeScreenBean createFromParcel(Parcel in) {
            return new HomeScreenBean(in);
        }

        @Override
        public HomeScreenBean[] newArray(int size) {
            return new HomeScreenBean[size];
        }
    };

    public int getUserGender() {
        return userGender;
    }

    public void setUserGender(int userGender) {
        this.userGender = userGender;
    }

    public Boolean getUserAuthentication() {
        return userAuthentication;
    }

    public void setUserAuthentication(Boolean userAuthentication) {
        this.userAuthentication = userAuthentication;
    }

    public Boolean getRealPerson() {
        return realPerson;
    }

    public void setRealPerson(Boolean realPerson) {
        this.realPerson = realPerson;
    }

    public Integer getUserAgeStart() {
        return userAgeStart;
    }

    public void setUserAgeStart(Integer userAgeStart) {
        this.userAgeStart = userAgeStart;
    }

    public Integer getUserAgeEnd() {
        return userAgeEnd;
    }

    public void setUserAgeEnd(Integer userAgeEnd) {
        this.userAgeEnd = userAgeEnd;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getUserCity() {
        return userCity;
    }

    public void setUserCity(String userCity) {
        this.userCity = userCity;
    }
}
