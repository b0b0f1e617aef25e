/*
 * Holds the number of home-page visits.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.visit.beans;

public class InfoBean {
    /**
     * An int, so it defaults to 0 when absent.
     */
    private int visitedCount;

    public int getVisitedCount() {
        return visitedCount;
    }

    public void setVisitedCount(int visitedCount) {
        this.visitedCount = visitedCount;
    }
}
