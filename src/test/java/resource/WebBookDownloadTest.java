/*
 * Opens a web book that is not yet on the device the way a web page's call would, and expects the
 * book download screen to fetch it. A local HttpServer on a free port serves the test EPUB, and
 * its address goes into the JSON the call carries. Resource controls are loaded first, as at app
 * start. ResourceOpener then starts the download screen, which the test builds from the recorded
 * intent. The test waits for the screen to finish and compares the cached file with the served
 * bytes.
 */
package resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.resource.BookResourceDownloadActivity;
import com.elnoren.mobile.resource.ResourceJsonParser;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import host.ShadowServiceBinding;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

/**
 * A collected web book (an EPUB BookWeb, cataid 100000004) opened as a web page's CLIENT_OPEN_RES call hands it: not
 * yet on the device, it opens the book download screen, which fetches the book into the cache (the screen opens the
 * reader from its paused path only, when the book is there already).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceBinding.class)
public class WebBookDownloadTest {

    /**
     * Polls for at most 60 seconds, each round running the main looper for 20 ms and then sleeping
     * 20 ms so background work can move on. It returns on timeout without failing, so callers that
     * need the condition assert it afterwards.
     */
    private static void idle(java.util.function.BooleanSupplier done) throws Exception {
        for (long end = System.nanoTime() + 60_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; ) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    @Test
    public void aWebBookNotOnTheDeviceIsDownloaded() throws Exception {
        byte[] epub = Files.readAllBytes(Paths.get("src/test/resources/start/first-book.epub"));
        // Port 0 lets the system choose a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/first-book.epub", exchange -> {
            // The exact length is sent as the content length, so the client knows where the body
            // ends.
            exchange.sendResponseHeaders(200, epub.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(epub);
            }
        });
        server.start();
        try {
            AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication());
            AccountManager.createInstance(RuntimeEnvironment.getApplication(), null);
            Account account = new Account();
            account.setUid("resource-webbook");
            account.setPuid("resource-webbook");
            AccountManager.getInstance().account = account;
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/first-book.epub";
            JSONObject book = new JSONObject().put("bookName", "First book").put("type", "epub")
                    .put("uniqueID", "webbook-" + System.nanoTime()).put("remoteUrl", url);
            JSONObject call = new JSONObject().put("cataid", "100000004").put("key", "4_first").put("content", book);
            ResourceManager.getInstance().loadControls(RuntimeEnvironment.getApplication(), null); // as the app does at start
            // Opening waits until the loaded controls report their load status, because the opener
            // runs after the app's start-up load.
            idle(() -> ResourceManager.getInstance().isLoadStatus(RuntimeEnvironment.getApplication()));
            // An empty FragmentActivity stands in for the web page that hosts the call.
            Activity page = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
            new ResourceOpener().openWithLoginCheck(page, null, ResourceJsonParser.toResource(call));

            // The download screen's intent is read from the application's shadow, where the start
            // is recorded.
            Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(BookResourceDownloadActivity.class.getName(), download.getComponent().getClassName());
            BookResourceDownloadActivity screen = Robolectric.buildActivity(BookResourceDownloadActivity.class, download).setup().get();
            // The download is expected at the external cache dir under the book's uniqueID plus
            // ".epub".
            File cached = new File(screen.getExternalCacheDir(), book.getString("uniqueID") + ".epub");
            idle(screen::isFinishing);
            assertTrue(screen.isFinishing());
            // Equal lengths show the whole served body was written to the cache.
            assertEquals(epub.length, cached.length());
        } finally {
            // The server is stopped in finally so its port is freed even when an assertion fails.
            server.stop(0);
        }
    }
}
