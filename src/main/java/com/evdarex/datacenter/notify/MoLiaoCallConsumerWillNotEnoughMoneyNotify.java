package com.evdarex.datacenter.notify;

/**
 * {@link Constants#TYPE_MO_LIAO_CALL_CONSUMER_WILL_NOT_ENOUGH_MONEY}: the paying side will soon run out of coins.
 */
public class MoLiaoCallConsumerWillNotEnoughMoneyNotify extends BaseNotify<MoLiaoCallConsumerWillNotEnoughMoneyNotify.Data> {
    public static class Data {
        private long callId;

        public long getCallId() {
            return callId;
        }
    }
}
