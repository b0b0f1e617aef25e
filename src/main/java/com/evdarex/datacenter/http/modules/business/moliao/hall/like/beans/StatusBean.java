/*
 * Reply model for like status: a list of ResultBean entries, each carrying the id of the query it
 * answers.
 */
package com.evdarex.datacenter.http.modules.business.moliao.hall.like.beans;

import java.util.List;

public class StatusBean {
    private List<ResultBean> results;

    public List<ResultBean> getResults() {
        return results;
    }

    public void setResults(List<ResultBean> results) {
        this.results = results;
    }

    /**
     * Match each result to its StatusParamBean through the id value they share.
     */
    public static class ResultBean {
        /**
         * Index of the query in the request.
         */
        private long id;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }
    }
}
