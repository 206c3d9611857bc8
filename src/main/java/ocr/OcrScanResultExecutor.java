/*
 * Handles CLIENT_OCR_SCAN_RESULT: sends the image URIs OcrManager holds back to the page, in scan
 * mode.
 */
package ocr;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

@Protocol(name = "CLIENT_OCR_SCAN_RESULT")
public class OcrScanResultExecutor extends OcrExecutor {

    public OcrScanResultExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient, "scan", ACTION_RESULT);
    }
}
