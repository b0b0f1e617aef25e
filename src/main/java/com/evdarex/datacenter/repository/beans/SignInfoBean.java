/*
 * Holds sign-in state: an on/off flag, a count and a flag for today.
 */
package com.evdarex.datacenter.repository.beans;

/**
 * The daily sign-in state (server JSON: isFuncOpen, signCount, todaySigned).
 */
public class SignInfoBean {
    private boolean isFuncOpen;
    private int signCount;
    private boolean todaySigned;

    /**
     * Named getIsFuncOpen rather than isFuncOpen so that the JavaBean property stays isFuncOpen;
     * isTodaySigned, by contrast, yields todaySigned.
     */
    public boolean getIsFuncOpen() {
        return isFuncOpen;
    }

    public void setIsFuncOpen(boolean isFuncOpen) {
        this.isFuncOpen = isFuncOpen;
    }

    public int getSignCount() {
        return signCount;
    }

    public void setSignCount(int signCount) {
        this.signCount = signCount;
    }

    public boolean isTodaySigned() {
        return todaySigned;
    }

    public void setTodaySigned(boolean todaySigned) {
        this.todaySigned = todaySigned;
    }
}
