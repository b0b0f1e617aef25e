package com.evdarex.datacenter.notify;

/**
 * {@link Constants#TYPE_MO_LIAO_CALL_SUCCESS}: the call was answered.
 */
public class MoLiaoCallSuccessNotify extends BaseNotify<MoLiaoCallSuccessNotify.Data> {
    public static class Data {
        private long callId;

        public long getCallId() {
            return callId;
        }
    }
}
