/*
 * Typed envelope for a family-dismissed notify; its Data carries only the id of the dismissed
 * family.
 */
package com.evdarex.datacenter.notify;

/**
 * A family was dismissed (type 1004).
 */
public class ClubDismissedNotify extends BaseNotify<ClubDismissedNotify.Data> {
    public static class Data {
        private long clubId;

        public long getClubId() {
            return clubId;
        }
    }
}
