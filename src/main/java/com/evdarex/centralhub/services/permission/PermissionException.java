package com.evdarex.centralhub.services.permission;

/**
 * A permission request was refused; the message is the tip to show the user.
 */
public class PermissionException extends Exception {
    public PermissionException(String message) {
        super(message);
    }
}
