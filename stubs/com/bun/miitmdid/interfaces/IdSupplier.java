// Stand-in for the MSA OAID SDK (com.bun.miitmdid, native device ids); this device is reported as not supported: the ids it hands out.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    boolean isLimited();

    String getOAID();

    String getVAID();

    String getAAID();
}
