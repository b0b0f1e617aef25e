package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the device-id SDK's listener: whether the device supports the ids, and their
 * supplier.
 */
public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
