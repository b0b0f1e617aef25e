/*
 * Reply model holding a list of user ids as boxed Longs. The list stays null until it is set.
 */
package com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans;

import java.util.List;

public class FateBean {
    private List<Long> users;

    public List<Long> getUsers() {
        return users;
    }

    public void setUsers(List<Long> users) {
        this.users = users;
    }
}
