package com.evdarex.datacenter.notify;

/**
 * The wealth level of the self user changed (type 1015).
 */
public class UserLevelChangedNotify extends BaseNotify<UserLevelChangedNotify.Data> {
    public static class Data {
        private int level;

        public int getLevel() {
            return level;
        }
    }
}
