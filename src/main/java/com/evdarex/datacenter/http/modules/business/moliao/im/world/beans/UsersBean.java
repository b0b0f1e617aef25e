/*
 * Holds a list of user ids, and the setter stores the given list itself rather than a copy of it.
 */
package com.evdarex.datacenter.http.modules.business.moliao.im.world.beans;

import java.util.List;

public class UsersBean {
    private List<Long> users;

    public List<Long> getUsers() {
        return users;
    }

    public void setUsers(List<Long> users) {
        this.users = users;
    }
}
