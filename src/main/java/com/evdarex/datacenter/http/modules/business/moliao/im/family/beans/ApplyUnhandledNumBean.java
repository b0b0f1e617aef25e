/*
 * Response of family Api.applyUnhandledNum, holding one int count, num.
 */
package com.evdarex.datacenter.http.modules.business.moliao.im.family.beans;

public class ApplyUnhandledNumBean {
    private int num;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
