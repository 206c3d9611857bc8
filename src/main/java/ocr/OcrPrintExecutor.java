/*
 * Handles CLIENT_OCR_PRINT by handing the executor's web view to the system print service; the
 * page's JSON is not read.
 */
package ocr;

import android.app.Activity;
import android.content.Context;
import android.print.PrintManager;
import android.webkit.WebView;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

/**
 * Prints the OCR result page as it shows, through the system's print service.
 */
@Protocol(name = "CLIENT_OCR_PRINT")
public class OcrPrintExecutor extends BaseJsExecutor {

    public OcrPrintExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String json) {
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        WebView webView = webClient.getWebView();
        // Nothing is printed when either the print service or the web view is missing.
        if (printManager != null && webView != null) {
            // The print job and its document take the page title, or "OCR" when the page has none.
            String name = webView.getTitle() == null ? "OCR" : webView.getTitle();
            printManager.print(name, webView.createPrintDocumentAdapter(name), null);
        }
    }
}
