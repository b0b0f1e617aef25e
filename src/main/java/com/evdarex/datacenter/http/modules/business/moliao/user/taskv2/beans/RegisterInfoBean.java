package com.evdarex.datacenter.http.modules.business.moliao.user.taskv2.beans;

public class RegisterInfoBean {
    /**
     * Id of the gift bag for new users.
     */
    private int id;
    private double num;
    private boolean open;
    /**
     * True once the gift bag has been taken.
     */
    private boolean award;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getNum() {
        return num;
    }

    public void setNum(double num) {
        this.num = num;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isAward() {
        return award;
    }

    public void setAward(boolean award) {
        this.award = award;
    }
}
