// Stand-in for the vendor's own IM SDK (com.ndk.cxim): error of an IM call.
package com.ndk.cxim;

public class CXIMException extends Exception {
    public CXIMException(String message) {
        super(message);
    }
}
