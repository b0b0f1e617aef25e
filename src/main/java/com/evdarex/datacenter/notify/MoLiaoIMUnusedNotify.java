package com.evdarex.datacenter.notify;

/**
 * {@link Constants#TYPE_MO_LIAO_IM_UNUSED}: a custom IM message that shows nothing.
 */
public class MoLiaoIMUnusedNotify extends BaseNotify<Object> {
    /**
     * Sets the type and the current time.
     */
    public MoLiaoIMUnusedNotify init() {
        setType(Constants.TYPE_MO_LIAO_IM_UNUSED);
        setTime(System.currentTimeMillis());
        return this;
    }
}
