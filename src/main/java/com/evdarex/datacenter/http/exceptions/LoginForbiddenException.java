/*
 * Login failure that always uses the login-forbidden code and carries a Parcelable Data with the
 * ban's end time, reason and user, so the details can be written to a Parcel.
 */
package com.evdarex.datacenter.http.exceptions;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.HttpResponseBaseBean;

/**
 * The account is banned from logging in; data tells until when and why.
 */
public class LoginForbiddenException extends ApiException {
    /**
     * Kept as passed; if null, getData() returns null.
     */
    private final Data data;

    public LoginForbiddenException(String message, Data data) {
        super(HttpResponseBaseBean.RESPONSE_CODE_LOGIN_FORBIDDEN, message);
        this.data = data;
    }

    public Data getData() {
        return data;
    }

    public static class Data implements Parcelable {
        /**
         * Milliseconds; 0 or less means no end.
         */
        private long endTime;
        /**
         * Null until setReason is called or it is read from a Parcel.
         */
        private String reason;
        /**
         * The banned user, handed to customer service.
         */
        private TUser user;

        /**
         * Leaves endTime at 0 (no end, by its rule) and reason and user null. user has no setter,
         * so only the Parcel constructor fills it.
         */
        public Data() {
        }

        /**
         * Reads in the same order writeToParcel writes: long, string, then parcelable. Changing
         * one order without the other misreads the data.
         */
        protected Data(Parcel in) {
            endTime = in.readLong();
            reason = in.readString();
            // The TUser class loader is passed so the nested Parcelable can be rebuilt.
            user = in.readParcelable(TUser.class.getClassLoader());
        }

        public TUser getUser() {
            return user;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(endTime);
            dest.writeString(reason);
            // A null user is written as null and read back as null.
            dest.writeParcelable(user, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel in) {
                return new Data(in);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };
    }
}
