// Stand-in for the Baidu location SDK (com.baidu.location); no position is ever found here.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);

    /** The SDK reports the hot spot state of the connected Wi-Fi; the stand-in never does. */
    public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {
    }

    /** The SDK reports why a location failed; the stand-in never does. */
    public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
    }
}
