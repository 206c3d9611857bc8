package ocr;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

/**
 * OCR text recognition: takes the pages to read with the camera in scan mode, as CLIENT_OCR_SCAN does; the
 * recognising page then asks for the images with CLIENT_OCR_SCAN_RESULT.
 */
@Protocol(name = "CLIENT_OCR_REC")
public class OcrRecExecutor extends OcrExecutor {

    public OcrRecExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient, "scan", ACTION_CAPTURE);
    }
}
