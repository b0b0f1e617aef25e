/*
 * Response of family Api.create, holding a single long id.
 */
package com.evdarex.datacenter.http.modules.business.moliao.im.family.beans;

public class CreateBean {
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
