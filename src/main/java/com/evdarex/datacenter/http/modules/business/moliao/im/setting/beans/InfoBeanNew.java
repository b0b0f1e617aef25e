/*
 * Holds the tactics value that infoNew returns; as a primitive int it is 0 until set.
 */
package com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans;

public class InfoBeanNew {
    private int tactics;

    public int getTactics() {
        return tactics;
    }

    public void setTactics(int tactics) {
        this.tactics = tactics;
    }
}
