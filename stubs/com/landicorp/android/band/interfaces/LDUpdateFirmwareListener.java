// Stand-in for the Landi smart band SDK (com.landicorp, Bluetooth hardware); no band is ever found here.
package com.landicorp.android.band.interfaces;

public interface LDUpdateFirmwareListener {
    void updateProgress(int progress);

    void updateError(int error);

    void updateComplete();
}
