package com.evdarex.datacenter.notify;

/**
 * {@link Constants#TYPE_MO_LIAO_CALL_CONSUMER_NOT_ENOUGH_MONEY}: the paying side ran out of coins.
 */
public class MoLiaoCallConsumerNotEnoughMoneyNotify extends BaseNotify<MoLiaoCallConsumerNotEnoughMoneyNotify.Data> {
    public static class Data {
        private long callId;

        public long getCallId() {
            return callId;
        }
    }
}
