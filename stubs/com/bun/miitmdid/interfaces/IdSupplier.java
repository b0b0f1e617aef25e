package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the device-id SDK's supplier of the advertising id (OAID).
 */
public interface IdSupplier {
    String getOAID();
}
