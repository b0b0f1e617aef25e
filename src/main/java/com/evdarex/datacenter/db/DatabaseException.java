package com.evdarex.datacenter.db;

/**
 * A failure of the local database, e.g. an access while no user database is open.
 */
public class DatabaseException extends Exception {
    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(Throwable cause) {
        super(cause);
    }
}
