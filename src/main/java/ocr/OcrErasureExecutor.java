/*
 * Handles CLIENT_OCR_ERASURE: opens the camera in erasure mode and passes on the page's fromType.
 */
package ocr;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

@Protocol(name = "CLIENT_OCR_ERASURE")
public class OcrErasureExecutor extends OcrExecutor {

    public OcrErasureExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient, "erasure", ACTION_CAPTURE);
    }
}
