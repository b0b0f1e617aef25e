/*
 * Holds two long counts, fansNum and focusNum, each 0 if the reply omits it.
 */
package com.evdarex.datacenter.http.modules.base.user.follow.beans;

public class FocusInfoBean {
    private long fansNum;
    private long focusNum;

    public long getFansNum() {
        return fansNum;
    }

    public void setFansNum(long fansNum) {
        this.fansNum = fansNum;
    }

    public long getFocusNum() {
        return focusNum;
    }

    public void setFocusNum(long focusNum) {
        this.focusNum = focusNum;
    }
}
