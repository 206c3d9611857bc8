/*
 * Handles CLIENT_OCR_ERASURE_RESULT: sends the image URIs OcrManager holds back to the page, with
 * erasure as the camera mode.
 */
package ocr;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

@Protocol(name = "CLIENT_OCR_ERASURE_RESULT")
public class OcrErasureResultExecutor extends OcrExecutor {

    public OcrErasureResultExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient, "erasure", ACTION_RESULT);
    }
}
