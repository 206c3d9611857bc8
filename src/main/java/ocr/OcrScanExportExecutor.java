/*
 * Handles CLIENT_OCR_SCAN_EXPORT: gives OcrManager this page's host components and loads the
 * page's JSON of images.
 */
package ocr;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

@Protocol(name = "CLIENT_OCR_SCAN_EXPORT")
public class OcrScanExportExecutor extends OcrExecutor {

    public OcrScanExportExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient, "scan", ACTION_EXPORT);
    }
}
