/*
 * Plain mutable holder for four Boolean flags named r, s, m and u. The constructor fills them in
 * one go, and getters and setters then read or replace them one at a time.
 */
package com.evdarex.sliao.dto;

public class SInfo {
    private Boolean r;
    private Boolean s;
    private Boolean m;
    private Boolean u;

    /**
     * Takes the flags in field order r, s, m, u; being wrappers, any of them may be null.
     */
    public SInfo(Boolean r, Boolean s, Boolean m, Boolean u) {
        this.r = r;
        this.s = s;
        this.m = m;
        this.u = u;
    }

    public Boolean getR() {
        return r;
    }

    public void setR(Boolean r) {
        this.r = r;
    }

    public Boolean getS() {
        return s;
    }

    public void setS(Boolean s) {
        this.s = s;
    }

    public Boolean getU() {
        return u;
    }

    public void setU(Boolean u) {
        this.u = u;
    }

    public Boolean getM() {
        return m;
    }

    public void setM(Boolean m) {
        this.m = m;
    }
}
