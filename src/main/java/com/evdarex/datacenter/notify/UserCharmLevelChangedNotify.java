package com.evdarex.datacenter.notify;

/**
 * The charm level of the self user changed (type 1016).
 */
public class UserCharmLevelChangedNotify extends BaseNotify<UserCharmLevelChangedNotify.Data> {
    public static class Data {
        private int level;

        public int getLevel() {
            return level;
        }
    }
}
