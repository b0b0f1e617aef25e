package com.evdarex.datacenter.notify;

/**
 * {@link Constants#TYPE_MO_LIAO_CALL_COUNT_STARTED}: the call started being charged.
 */
public class MoLiaoCallCountStartedNotify extends BaseNotify<MoLiaoCallCountStartedNotify.Data> {
    public static class Data {
        private long callId;

        public long getCallId() {
            return callId;
        }
    }
}
