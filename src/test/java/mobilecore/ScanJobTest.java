/*
 * Tests two paths that open a scanned page in WebAppViewerActivity. One decodes a QR code from a
 * classpath image with ScanHelper.scanBitmap and hands the ScanResult to
 * GroupListActivity.onActivityResult. The other gives QrCodeScanHandler a URL whose _type
 * parameter isn't a number. Both assert the started intent's WebViewerParams carry the scanned
 * text as the URL. Native graphics mode lets BitmapFactory decode the real pixels the scanner
 * reads.
 */
package mobilecore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.elnoren.android.scan.ScanHelper;
import com.elnoren.android.scan.ScanResult;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.group.branch.GroupListActivity;
import com.elnoren.mobile.main.QrCodeScanHandler;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Scan (the group list's menu): a QR code read from a picture names a web page, which the list opens in the web viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanJobTest {

    @Test
    public void aQrCodeInAPictureOpensThePageItNames() throws Exception {
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication());
        // The image is read from the test classpath, and only the first decoded code is checked.
        ScanResult read = ScanHelper.scanBitmap(BitmapFactory.decodeStream(getClass().getResourceAsStream("/mobilecore/qr-search-page.png")));
        assertEquals("https://m.search-portal.example/msearch.jsp?sw=algebra", read.scans[0].content);

        GroupListActivity list = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        // onActivityResult is called directly with RESULT_OK and the ScanResult under
        // EXTRA_SCAN_RESULT, as a finished scan would return it.
        list.onActivityResult(991, Activity.RESULT_OK, new Intent().putExtra(ScanHelper.EXTRA_SCAN_RESULT, read));
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(WebAppViewerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(read.scans[0].content, ((WebViewerParams) opened.getParcelableExtra("webViewerParams")).getUrl());
    }

    @Test
    public void aPageWhoseTypeIsNoNumberOpensInTheViewerToo() {
        String page = "https://m.search-portal.example/msearch.jsp?sw=algebra&_type=web";
        // A plain Activity is enough as the handler's host, because the test only reads the
        // activity it starts.
        Activity scanner = Robolectric.buildActivity(Activity.class).setup().get();
        new QrCodeScanHandler(scanner).handleScanResult(page);
        Intent opened = shadowOf(scanner).getNextStartedActivity();
        assertEquals(WebAppViewerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(page, ((WebViewerParams) opened.getParcelableExtra("webViewerParams")).getUrl());
    }
}
