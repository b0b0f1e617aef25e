package com.evdarex.backend;

/**
 * For tests only: the payment provider's callback, which the backend stand-in never makes itself
 * (billing stays unpaid outside the tests).
 */
public final class Payments {
    private Payments() {
    }

    /**
     * Marks a recharge order paid.
     */
    public static void markPaid(long orderId) {
        synchronized (Backend.class) {
            WalletApi.paid(orderId);
        }
    }
}
