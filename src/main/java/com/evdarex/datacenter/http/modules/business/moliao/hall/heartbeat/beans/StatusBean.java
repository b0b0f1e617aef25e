package com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.beans;

import java.util.List;

public class StatusBean {
    /**
     * Ids of the users that can still receive a heartbeat.
     */
    private List<Long> users;

    public List<Long> getUsers() {
        return users;
    }

    public void setUsers(List<Long> users) {
        this.users = users;
    }
}
