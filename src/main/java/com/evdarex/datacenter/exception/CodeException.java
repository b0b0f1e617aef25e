package com.evdarex.datacenter.exception;

/**
 * An error with the numeric code its source gave.
 */
public class CodeException extends Exception {
    private final int mCode;

    public CodeException(int code, String message) {
        super(message);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
