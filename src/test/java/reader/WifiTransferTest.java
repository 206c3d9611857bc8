/*
 * Exercises the Wi-Fi transfer screen end to end over loopback. The activity's first fragment runs
 * an HTTP server, and post sends one multipart upload to its /upload path, as a browser form
 * would. The first test checks that a text file is accepted with 200 and lands on the shelf, and
 * that an .exe is refused with 500. It also checks that the state text and the success and failure
 * counters follow each upload, and that destroying the activity clears the server field. The
 * second checks the summary text after one good and one bad upload. The main looper is idled after
 * each post before the fragment's views are read.
 */
package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.elnoren.bookshelf.dao.WidgetShelfDao;
import com.elnoren.bookshelf.wifi.WifiSendActivity;
import com.elnoren.bookshelf.wifi.WifiSendFragment;
import com.elnoren.document.Book;
import com.elnoren.library.app.AppLifecycleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class WifiTransferTest {

    /**
     * Returns the HTTP status code. The multipart body is built by hand with boundary XyZ: one
     * part named file, closed by --XyZ--. For example, fileName a.txt with content hi sends
     * filename="a.txt", a blank line, hi, then the closing boundary.
     */
    private static int post(int port, String fileName, String content) throws Exception {
        // InetAddress supplies the loopback address, so the request stays on this machine whatever
        // its textual form.
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        HttpURLConnection conn = (HttpURLConnection) new URL("http://" + host + ":" + port + "/upload").openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        String body = "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n" + content + "\r\n--XyZ--\r\n";
        try (OutputStream out = conn.getOutputStream()) {
            // Closing the stream ends the body before the response code is requested.
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and waits for the status line; a 500 is returned here
        // as a code rather than thrown.
        int code = conn.getResponseCode();
        conn.disconnect();
        return code;
    }

    @Test
    public void aBookUploadedFromTheBrowserLandsOnTheShelfAndABadFileIsCountedFailed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // Location permission is granted and Wi-Fi turned on before the activity is built.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);

        ActivityController<WifiSendActivity> controller = Robolectric.buildActivity(WifiSendActivity.class).setup();
        // The fragment is taken as the first one in the activity's fragment manager.
        WifiSendFragment fragment = (WifiSendFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        assertTrue(fragment.server.isAlive());
        int port = fragment.server.getListeningPort();
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the shown address must end with the server's actual port.
        assertTrue(fragment.addressView.getText().toString().endsWith(":" + port));

        assertEquals(200, post(port, "optics-notes.txt", "Light travels in straight lines."));
        shadowOf(Looper.getMainLooper()).idle();
        // The expected state text is a fixed prefix followed by the uploaded file's name.
        assertEquals("传输完成optics-notes.txt", fragment.sendStateView.getText().toString());
        boolean onShelf = false;
        for (Book book : new WidgetShelfDao(app).getAllshelfbooks()) {
            onShelf |= "optics-notes.txt".equals(book.getTitle());
        }
        assertTrue(onShelf);

        // An .exe upload must be answered with 500. The counters then stand at one success and one
        // failure.
        assertEquals(500, post(port, "setup.exe", "MZ"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("传输失败setup.exe", fragment.sendStateView.getText().toString());
        assertEquals(1, fragment.successCount);
        assertEquals(1, fragment.failCount);

        controller.pause().stop().destroy();
        // Taking the activity through destroy must leave the fragment's server field null.
        assertEquals(null, fragment.server);
    }

    @Test
    public void aFailedFileAfterASentOneCountsOnlyTheSentOneAsSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);

        ActivityController<WifiSendActivity> controller = Robolectric.buildActivity(WifiSendActivity.class).setup();
        WifiSendFragment fragment = (WifiSendFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        // The finally block makes the activity teardown run even when an assertion fails.
        try {
            int port = fragment.server.getListeningPort();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(200, post(port, "optics-notes.txt", "Light travels in straight lines."));
            shadowOf(Looper.getMainLooper()).idle();
            // After the first upload the summary reads 1 sent and 0 failed.
            assertEquals("Done: 1 sent, 0 failed", fragment.sendTipView.getText().toString());
            assertEquals(500, post(port, "setup.exe", "MZ"));
            shadowOf(Looper.getMainLooper()).idle();
            // The failed upload raises only the failed count; the sent count stays at 1.
            assertEquals("Done: 1 sent, 1 failed", fragment.sendTipView.getText().toString());
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
