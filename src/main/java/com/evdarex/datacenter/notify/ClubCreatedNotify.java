/*
 * Typed envelope for a family-created notify: BaseNotify supplies type and time, and Data holds
 * the new family's id and name.
 */
package com.evdarex.datacenter.notify;

/**
 * A family was created (type 2001).
 */
public class ClubCreatedNotify extends BaseNotify<ClubCreatedNotify.Data> {
    public static class Data {
        private long clubId;
        private String name;

        public long getClubId() {
            return clubId;
        }

        public String getName() {
            return name;
        }
    }
}
