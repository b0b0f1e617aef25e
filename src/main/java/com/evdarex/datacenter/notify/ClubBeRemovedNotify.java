package com.evdarex.datacenter.notify;

/**
 * The self user was removed from a family (type 1005).
 */
public class ClubBeRemovedNotify extends BaseNotify<ClubBeRemovedNotify.Data> {
    public static class Data {
        private long clubId;

        public long getClubId() {
            return clubId;
        }
    }
}
