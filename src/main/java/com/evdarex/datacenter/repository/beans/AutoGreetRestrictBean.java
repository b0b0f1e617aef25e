/*
 * Holds seven restriction checks, each either a yes/no condition (BooleanRestrict) or a count
 * checked against a ceiling (MaxRestrict). Both kinds answer through IRestrict whether the check
 * is switched on and whether it is currently satisfied. All seven are supplied to the constructor
 * and never reassigned, so the bean cannot change after it is built. containNotMatch combines
 * them: it reports true when any switched-on check is unsatisfied, and it ignores a switched-off
 * check whatever its state.
 */
package com.evdarex.datacenter.repository.beans;

public class AutoGreetRestrictBean {

    private final BooleanRestrict realPerson;
    private final BooleanRestrict certify;
    private final BooleanRestrict callNotify;
    private final MaxRestrict refuseCall;
    private final MaxRestrict unreadMessageNum;
    private final BooleanRestrict withdraw;
    private final BooleanRestrict newRelationshipLimit;

    public AutoGreetRestrictBean(BooleanRestrict realPerson, BooleanRestrict certify, BooleanRestrict callNotify, MaxRestrict refuseCall, MaxRestrict unreadMessageNum, BooleanRestrict withdraw, BooleanRestrict newRelationshipLimit) {
        this.realPerson = realPerson;
        this.certify = certify;
        this.callNotify = callNotify;
        this.refuseCall = refuseCall;
        this.unreadMessageNum = unreadMessageNum;
        this.withdraw = withdraw;
        this.newRelationshipLimit = newRelationshipLimit;
    }

    public BooleanRestrict getRealPerson() {
        return realPerson;
    }

    public BooleanRestrict getNewRelationshipLimit() {
        return newRelationshipLimit;
    }

    public BooleanRestrict getCertify() {
        return certify;
    }

    public BooleanRestrict getCallNotify() {
        return callNotify;
    }

    public MaxRestrict getRefuseCall() {
        return refuseCall;
    }

    public MaxRestrict getUnreadMessageNum() {
        return unreadMessageNum;
    }

    public BooleanRestrict getWithdraw() {
        return withdraw;
    }

    /**
     * Evaluates left to right and stops at the first switched-on check that does not match.
     * Example: refuseCall open with current 4 and max 3 returns true even if every other check
     * matches. A null restriction passed to the constructor throws NullPointerException here,
     * unless an earlier term has already made the result true.
     */
    public boolean containNotMatch() {
        return (realPerson.isOpen() && !realPerson.isMatch())
                || (certify.isOpen() && !certify.isMatch())
                || (callNotify.isOpen() && !callNotify.isMatch())
                || (refuseCall.isOpen() && !refuseCall.isMatch())
                || (newRelationshipLimit.isOpen() && !newRelationshipLimit.isMatch())
                || (unreadMessageNum.isOpen() && !unreadMessageNum.isMatch())
                || (withdraw.isOpen() && !withdraw.isMatch());
    }

    /**
     * A yes/no check whose match state is just its isComplete flag, so isComplete() and isMatch()
     * always return the same value.
     */
    public static class BooleanRestrict implements IRestrict {
        private final boolean isOpen;
        private final boolean isComplete;

        public BooleanRestrict(boolean isOpen, boolean isComplete) {
            this.isOpen = isOpen;
            this.isComplete = isComplete;
        }

        public boolean isComplete() {
            return isComplete;
        }

        @Override
        public boolean isOpen() {
            return isOpen;
        }

        @Override
        public boolean isMatch() {
            return isComplete;
        }
    }

    /**
     * A counter check that is satisfied while the current count stays within the allowed maximum.
     */
    public static class MaxRestrict implements IRestrict{

        private final boolean isOpen;
        private final int max;
        private final int current;

        public MaxRestrict(boolean isOpen, int max, int current) {
            this.isOpen = isOpen;
            this.max = max;
            this.current = current;
        }

        public int getMax() {
            return max;
        }

        public int getCurrent() {
            return current;
        }

        @Override
        public boolean isOpen() {
            return isOpen;
        }

        @Override
        public boolean isMatch() {
            // Inclusive bound: current 3 with max 3 matches, but 4 does not. With max 0, only a
            // current of 0 or less matches.
            return current <= max;
        }
    }

    public interface IRestrict {
        boolean isOpen();
        boolean isMatch();
    }
}
