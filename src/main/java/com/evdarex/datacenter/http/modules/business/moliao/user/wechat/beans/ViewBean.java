/*
 * Pairs a status code with three nested holders named after the three states that the status
 * comment lists. The class only stores values. Nothing checks that the populated holder matches
 * status, so callers switch on status and null-check the holder they read.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.wechat.beans;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ViewBean {
    /**
     * status
     * 0: not set
     * 1: not purchased
     * 2: purchased
     */
    private int status;
    /**
     * Each holder is null until its setter runs, and more than one may be set, since nothing here
     * enforces exclusivity.
     */
    private NotSetBean notSet;
    private NotPurchasedBean notPurchased;
    private PurchasedBean purchased;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public NotSetBean getNotSet() {
        return notSet;
    }

    public void setNotSet(NotSetBean notSet) {
        this.notSet = notSet;
    }

    public NotPurchasedBean getNotPurchased() {
        return notPurchased;
    }

    public void setNotPurchased(NotPurchasedBean notPurchased) {
        this.notPurchased = notPurchased;
    }

    public PurchasedBean getPurchased() {
        return purchased;
    }

    public void setPurchased(PurchasedBean purchased) {
        this.purchased = purchased;
    }

    public static class NotSetBean {
        private boolean isInvite;

        /**
         * The field is named isInvite, but the accessors are isInvite() and setInvite(), so bean
         * introspection sees a boolean property called invite.
         */
        public boolean isInvite() {
            return isInvite;
        }

        public void setInvite(boolean invite) {
            isInvite = invite;
        }
    }

    public static class NotPurchasedBean {
        /**
         * price is a long and the two time fields are ints; all read 0 when unset, and canBuy
         * reads false.
         */
        private long price;
        private boolean canBuy;
        private int interactionTime;
        private int videoTime;

        public int getVideoTime() {
            return videoTime;
        }

        public void setVideoTime(int videoTime) {
            this.videoTime = videoTime;
        }

        public long getPrice() {
            return price;
        }

        public void setPrice(long price) {
            this.price = price;
        }

        public boolean isCanBuy() {
            return canBuy;
        }

        public void setCanBuy(boolean canBuy) {
            this.canBuy = canBuy;
        }

        public int getInteractionTime() {
            return interactionTime;
        }

        public void setInteractionTime(int interactionTime) {
            this.interactionTime = interactionTime;
        }
    }

    public static class PurchasedBean {
        private String wechat;
        /**
         * wechat stays null when never set; canComplaint defaults to false.
         */
        private boolean canComplaint;

        public String getWechat() {
            return wechat;
        }

        public void setWechat(String wechat) {
            this.wechat = wechat;
        }

        public boolean isCanComplaint() {
            return canComplaint;
        }

        public void setCanComplaint(boolean canComplaint) {
            this.canComplaint = canComplaint;
        }
    }

    /**
     * These values match the status codes listed in the field comment, 0 to 2.
     */
    public static final int STATUS_NOT_SET = 0;
    public static final int STATUS_NOT_PURCHASED = 1;
    public static final int STATUS_PURCHASED = 2;

    @IntDef({
            STATUS_NOT_SET,
            STATUS_NOT_PURCHASED,
            STATUS_PURCHASED
    })

    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {

    }
}
