/*
 * Handles CLIENT_OCR_SCAN: opens the camera in scan mode and passes on the page's fromType.
 */
package ocr;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

@Protocol(name = "CLIENT_OCR_SCAN")
public class OcrScanExecutor extends OcrExecutor {

    public OcrScanExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient, "scan", ACTION_CAPTURE);
    }
}
