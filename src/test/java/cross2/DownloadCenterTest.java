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
}
