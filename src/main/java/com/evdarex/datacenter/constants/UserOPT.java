package com.evdarex.datacenter.constants;

/**
 * Marks left by a user operation (delete, block) for screens that check them when resumed.
 */
public class UserOPT {
    /**
     * Id of the user just deleted: an open chat with that user closes itself.
     */
    public static Long DEL_USER_ID;
    /**
     * Set after such an operation: the home list refreshes once and clears it.
     */
    public static Long DEL_RETURN;
}
