/*
 * Response of family Api.applyList: a list of ApplyBean records. Each holds an id, a userId, a
 * content string (applyJoin sends a parameter under the same name), a time and a state.
 */
package com.evdarex.datacenter.http.modules.business.moliao.im.family.beans;

import java.util.List;

public class ApplyListBean {
    private List<ApplyBean> applies;

    public List<ApplyBean> getApplies() {
        return applies;
    }

    public void setApplies(List<ApplyBean> applies) {
        this.applies = applies;
    }

    public static class ApplyBean {
        /**
         * A long of the same kind as the elements of applyIds in applyAgree, applyIgnore and
         * applyDelete.
         */
        private long id;
        private long userId;
        private String content;
        /**
         * A raw long; no unit is fixed here.
         */
        private long time;
        /**
         * A raw int, and no constants for its values are declared here.
         */
        private int state;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }
}
