/*
 * Holds the user's rating, an icon for it and the time of the next rating. It has plain getters
 * and setters and no logic.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.mine.beans;

public class RatingBean {
    /**
     * The user's rating, matched as level 100000 + rating in the chat price config.
     */
    private int rating;
    /**
     * Kept as a raw string; its format is not checked here.
     */
    private String icon;
    private long nextRatingTime;

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getNextRatingTime() {
        return nextRatingTime;
    }

    public void setNextRatingTime(long nextRatingTime) {
        this.nextRatingTime = nextRatingTime;
    }
}
