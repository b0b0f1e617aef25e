package com.evdarex.datacenter.http.modules.base.user.mine.beans;

public class UserInfoBean {
    private long userId;
    /**
     * 2 while the user has not chosen a gender yet.
     */
    private int gender;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
