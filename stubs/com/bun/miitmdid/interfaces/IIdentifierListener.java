// Stand-in for the MSA OAID SDK (com.bun.miitmdid, native device ids); this device is reported as not supported.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
