/*
 * Starts DownloadService under Robolectric, binds to it, and downloads from a local HttpServer.
 * The server serves a fixed 50,000-byte body and records each request's Range header. download()
 * issues the request through the binder and polls isTaskRunning until the task ends or 60 seconds
 * pass. It then idles the main looper so the callbacks queued there reach the event list. One test
 * covers a fresh download, and the other seeds a .tmp partial file and expects a resumed request.
 */
package com.elnoren.library;

import static org.junit.Assert.*;

import android.content.Intent;

import com.elnoren.download.BookDownloadCallback;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.download.service.DownloadService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Downloads by id through the download service, from a local server: events, the finished file, carrying on a partial file. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /**
     * Filled with (byte)(i * 31), so bytes at different offsets differ. For example, byte 9 is 279
     * & 0xff = 23, so a misplaced resume offset would show up in the comparison.
     */
    static final byte[] BODY = new byte[50_000];
    HttpServer server;
    /**
     * One entry per request: the Range header, or "null" when there was none.
     */
    final List<String> ranges = new ArrayList<>();
    DownloadService.DownloadBinder binder;

    @Before
    public void serve() throws Exception {
        for (int i = 0; i < BODY.length; i++) BODY[i] = (byte) (i * 31);
        // Port 0 lets the system pick a free port, and backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/book.pdz", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            // Stripping non-digits turns "bytes=12345-" into 12345. This handles only an
            // open-ended range with a single start.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // A ranged request gets 206 with the remaining length, for example 50000 - 12345 =
            // 37655 bytes.
            exchange.sendResponseHeaders(range == null ? 200 : 206, BODY.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(BODY, from, BODY.length - from);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    List<String> download(String id, File target) throws Exception {
        final List<String> events = new ArrayList<>();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/book.pdz";
        // the application's start-up: the lifecycle manager the service's action name comes from
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication());
        DownloadService service = Robolectric.setupService(DownloadService.class);
        // Binding with the service's action gives back the binder that drives downloads.
        binder = (DownloadService.DownloadBinder) service.onBind(new Intent(DownloadService.getAction()));
        binder.download(id, url, target.getPath(), new BookDownloadCallback() {
            @Override public void onPrepare(String i) { events.add("prepare"); }
            @Override public void onStart(String i) { events.add("start"); }
            @Override public void onRestart(String i) { events.add("restart"); }
            @Override public void onCompleted(String i) { events.add("completed " + i); }
            @Override public void onError(String i, Throwable t) { events.add("error " + t); }
        });
        // Polls every 20 ms against a deadline of 60 seconds in nanoseconds, so a stuck task
        // cannot hang the test.
        for (long end = System.nanoTime() + 60_000_000_000L; binder.isTaskRunning(id) && System.nanoTime() < end; ) Thread.sleep(20);
        // Completion callbacks posted to the paused main looper run only here.
        ShadowLooper.idleMainLooper();
        return events;
    }

    @Test
    public void aDownloadEndsInItsFileAndLeavesTheRegistry() throws Exception {
        // The b1 directory is not created by the test, so the download has to create it.
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "b1/book.pdz");
        List<String> events = download("ssid-1", target);
        assertEquals(Arrays.asList("prepare", "start", "completed ssid-1"), events);
        assertArrayEquals(BODY, Files.readAllBytes(target.toPath()));
        // After completion no .tmp file is left beside the target.
        assertFalse(new File(target.getPath() + ".tmp").exists());
        assertFalse(binder.isTaskRunning("ssid-1"));
        // A fresh download sends exactly one request, with no Range header.
        assertEquals(Arrays.asList("null"), ranges);
    }

    @Test
    public void aPartialFileIsCarriedOnFromWhereItStopped() throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "b2/book.pdz");
        // The parent must exist before the partial .tmp file can be written into it.
        target.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(target.getPath() + ".tmp")) {
            // The first 12,345 bytes stand for an interrupted earlier download.
            out.write(BODY, 0, 12_345);
        }
        List<String> events = download("ssid-2", target);
        // A resumed download reports restart where a fresh one reports start.
        assertEquals(Arrays.asList("prepare", "restart", "completed ssid-2"), events);
        // The request asks for the rest of the file from the size of the partial file.
        assertEquals(Arrays.asList("bytes=12345-"), ranges);
        assertArrayEquals(BODY, Files.readAllBytes(target.toPath()));
    }
}
