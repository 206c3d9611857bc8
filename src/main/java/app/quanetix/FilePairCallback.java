/*
 * Receives a chosen cloud-side and disk-side DalneTiaFile1 pair, and can be cancelled.
 */
package app.quanetix;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;

public interface FilePairCallback {
    void onFileSelected(DalneTiaFile1 cloudPair, DalneTiaFile1 diskFile);

    void cancel();
}
