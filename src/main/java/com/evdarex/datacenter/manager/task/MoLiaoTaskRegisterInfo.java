package com.evdarex.datacenter.manager.task;

/**
 * The new-user gift bag: its id, amount, whether it is on and whether it was taken.
 */
public class MoLiaoTaskRegisterInfo {
    private int id;
    private double num;
    private boolean open;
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
