// Stand-in for the Landi smart band SDK (com.landicorp, Bluetooth hardware); no band is ever found here.
package com.landicorp.android.band.interfaces;

public interface BandBtStateListener {
    void onConnectBandSucc();

    void onConnectBandFail();

    void onBandDisconnect();

    void onBandReconnectSucc();

    void onBandReconnectFail();

    void onBTSwitchOff();
}
