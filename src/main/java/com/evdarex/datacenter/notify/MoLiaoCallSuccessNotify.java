package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * {@link Constants#TYPE_MO_LIAO_CALL_SUCCESS}: the call was answered.
 */
public class MoLiaoCallSuccessNotify extends BaseNotify<MoLiaoCallSuccessNotify.Data> {
    public static class Data {
        private long callId;
        /**
         * The other user of the call.
         */
        private TUser user;

        public long getCallId() {
            return callId;
        }

        public TUser getUser() {
            return user;
        }
    }
}
