package cross2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.os.Looper;

import com.elnoren.mobile.downloadcenter.download.DownloadListener;
import com.elnoren.mobile.downloadcenter.download.DownloadManager;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class DownloadCenterTest {

    @Test
    public void aStartedChapterIsFetchedStoredFinishedAndFoundByItsSubject() throws Exception {
        final byte[] zip = new byte[50000];
        for (int i = 0; i < zip.length; i++) {
            zip[i] = (byte) (i * 31);
        }
        // the chapter's address comes from its subject's list; here a server on this machine serves it
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/chapter/7.zip", exchange -> {
            exchange.sendResponseHeaders(200, zip.length);
            exchange.getResponseBody().write(zip);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/chapter/7.zip";
        Context context = RuntimeEnvironment.getApplication();
        DownloadManager manager = DownloadManager.getInstance(context);
        File dir = new File(context.getCacheDir(), "chapters");
        DownloadTask task = new DownloadTask("7", url, dir.getAbsolutePath(),
                "7.zip", "Chapter seven", null, "subject-1", "Algebra", 1);
        final List<String> heard = new ArrayList<>();
        manager.addListener(task, new DownloadListener() {
            public void onStart2(String id) { heard.add("paused"); }
            public void onPause2(String id) { heard.add("waiting"); }
            public void onComplete(String id) { heard.add("stopped"); }
            public void onProgress(long finished, long total, int speed, String id) { }
            public void onError(String path, String id) { heard.add("finished " + path); }
            public void onCancel(String id) { heard.add("failed"); }
        });
        manager.startTask(task);
        long end = System.currentTimeMillis() + 20000;
        while (!heard.toString().contains("finished") && !heard.contains("failed") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop(0);
        File file = new File(dir, "7.zip");
        assertEquals("[waiting, finished " + file.getAbsolutePath() + "]", heard.toString());
        assertArrayEquals(zip, Files.readAllBytes(file.toPath()));
        DownloadTask stored = manager.findTask("7");
        assertNotNull(stored);
        assertEquals(DownloadState.FINISHED, stored.getDownloadState());
        assertEquals(zip.length, stored.getTotalSize());
        assertEquals(1, manager.getTasksByEnclosure("subject-1").size());
    }

    @Test
    public void aPausedDownloadResumesWhereItsFileEnds() throws Exception {
        final byte[] zip = new byte[40000];
        for (int i = 0; i < zip.length; i++) {
            zip[i] = (byte) (i * 7 + 3);
        }
        final List<String> ranges = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/chapter/9.zip", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            exchange.sendResponseHeaders(range == null ? 200 : 206, zip.length - from);
            exchange.getResponseBody().write(zip, from, zip.length - from);
            exchange.close();
        });
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getCacheDir(), "resume");
        dir.mkdirs();
        File file = new File(dir, "9.zip");
        Files.write(file.toPath(), java.util.Arrays.copyOf(zip, 15000));
        DownloadManager manager = DownloadManager.getInstance(context);
        DownloadTask task = new DownloadTask("9", "http://127.0.0.1:" + server.getAddress().getPort() + "/chapter/9.zip",
                dir.getAbsolutePath(), "9.zip", "Chapter nine", null, "subject-2", "Geometry", 1);
        task.setDownloadState(DownloadState.PAUSE);
        task.setFinishedSize(15000);
        manager.addTask(task);
        manager.startTask(task);
        long end = System.currentTimeMillis() + 20000;
        while (manager.findTask("9").getDownloadState() != DownloadState.FINISHED
                && manager.findTask("9").getDownloadState() != DownloadState.FAILED && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop(0);
        assertEquals("[bytes=15000-]", ranges.toString());
        assertEquals(DownloadState.FINISHED, manager.findTask("9").getDownloadState());
        assertArrayEquals(zip, Files.readAllBytes(file.toPath()));
    }
}
