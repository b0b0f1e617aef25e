/*
 * Typed envelope for a refused call; Data carries just the call id, like the other call notifies.
 */
package com.evdarex.datacenter.notify;

/**
 * {@link Constants#TYPE_MO_LIAO_CALL_REFUSED}: the call was refused.
 */
public class MoLiaoCallRefusedNotify extends BaseNotify<MoLiaoCallRefusedNotify.Data> {
    public static class Data {
        private long callId;

        public long getCallId() {
            return callId;
        }
    }
}
