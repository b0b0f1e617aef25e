package com.evdarex.datacenter.http.modules.business.moliao.user.medal.beans;

import java.util.List;

public class OwnedBean {
    /**
     * Ids of the medals the user owns.
     */
    private List<Long> medals;

    public List<Long> getMedals() {
        return medals;
    }

    public void setMedals(List<Long> medals) {
        this.medals = medals;
    }
}
