/*
 * Runs the chapter download flow end to end against a local HTTP backend. The test first seeds a
 * course with two chapters, each a zip locked with its own room password. It then signs in a
 * generated account and posts the course page's download notification through the web viewer's
 * JavaScript bridge. From there it follows the started activities in turn (chapter chooser,
 * offline downloads, download manager), building each from the intent the previous one started,
 * and checks the service intent that lists the files to fetch. The backend helper is
 * package-visible and static, and VoiceLiveTest also uses it to seed its speed-class live.
 */
package media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.rklive.RkDownloadManagerActivity;
import com.elnoren.mobile.rklive.RkDownloadService;
import com.elnoren.mobile.rklive.RkOffLineDownloadActivity;
import com.elnoren.mobile.rklive.RkSelectDownloadActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.util.DocumentNameUtils;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;

import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import download.TitleHolder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/** A course page's call to choose downloads (type 0) lists the course's chapters; the chosen ones go to the download manager, and once fetched to the offline downloads. */
@RunWith(RobolectricTestRunner.class)
public class RkChapterDownloadTest {

    /**
     * Sends one request to the backend host and returns the reply body decoded as UTF-8. A null
     * post makes it a GET, and non-null bytes make it a POST carrying them. Any failure to connect
     * or read propagates as an exception, so a failed seed fails the calling test at once.
     */
    static String backend(String pathAndQuery, byte[] post) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://backend.local/" + pathAndQuery).openConnection();
        if (post != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/zip"); // not the default form type, which the stand-in reads as fields
            try (OutputStream out = c.getOutputStream()) {
                out.write(post);
            }
        }
        // The response is read in every case, so a POST is only complete once its reply has been
        // consumed here.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A chapter's offline file as the publisher locks it: the room password, hashed twice, opens the zip. */
    private static byte[] lockedZip(String password, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The zip password is the MD5 of the MD5 of the room password, taken as text, so only a
        // reader applying the same double hash can open the chapter.
        char[] key = DocumentNameUtils.md5(DocumentNameUtils.md5(password)).toCharArray();
        try (ZipOutputStream zip = new ZipOutputStream(bytes, key)) {
            ZipParameters entry = new ZipParameters();
            // The single entry is named after its own content, so lockedZip("room7", "lenses")
            // yields one entry lenses.txt holding the bytes of "lenses".
            entry.setFileNameInZip(text + ".txt");
            entry.setEncryptFiles(true);
            // Encryption is switched on and the classic zip password scheme is chosen; the entry
            // is written under the key given to the stream.
            entry.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
            zip.putNextEntry(entry);
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        // The bytes are taken only after the try block has closed the zip stream, because closing
        // writes the archive's end records; reading earlier would give an incomplete zip.
        return bytes.toByteArray();
    }

    /**
     * Polls the condition, each round advancing the main looper's clock by 100 ms and sleeping 50
     * ms of real time, so that both posted UI work and background threads make progress. It stops
     * after 60 s of wall time and then asserts the condition, so a timeout fails with "timed out".
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.nanoTime() + 60_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void chosenChaptersAreDownloaded() throws Exception {
        // The expiry lies far in the future so the course is still open. The id in the backend's
        // JSON reply is used in every later request and in the expected file keys.
        String course = new JSONObject(backend("rkcourse?courseName=Optics&expiryTime=2099-01-01%2000:00:00", null)).getString("id");
        // Each chapter is posted with the zip locked by the same password that its query string
        // sends.
        backend("rkcourse/chapter?courseId=" + course + "&chapterName=Lenses&teacher=Ann&password=room7", lockedZip("room7", "lenses"));
        backend("rkcourse/chapter?courseId=" + course + "&chapterName=Mirrors&teacher=Ann&password=room8", lockedZip("room8", "mirrors"));

        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.createInstance(app, null);
        Account account = new Account();
        // The nanosecond clock modulo 100,000,000 gives an id of at most eight digits that changes
        // from run to run; uid and puid get the same value.
        String puid = String.valueOf(System.nanoTime() % 100000000);
        account.setUid(puid);
        account.setPuid(puid);
        // The account is set straight into the manager's field, which signs in without going
        // through a login screen.
        AccountManager.getInstance().account = account;
        Intent page = new Intent(app, WebAppViewerActivity.class).putExtra("url", "https://apps.example/course").putExtra("title", "Course");
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class, page).setup().get();
        // The bridge is the object the viewer registered on its WebView under JS_BRIDGE_NAME;
        // calling it directly does what the page's script call would do.
        WebAppViewerFragment.JsBridge bridge = (WebAppViewerFragment.JsBridge)
                shadowOf(viewer.fragment.webView).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);
        // Type 0 asks to choose chapters. The course id is inserted without quotes, so the numeric
        // id the backend returns reads as a JSON number.
        bridge.postNotification("CLIENT_DOWNLOAD_CLASSICAL_COURSE", "{\"type\":0,\"courseId\":" + course + "}");
        // Runs the main-thread work the bridge posted, so the chooser's start is recorded before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent choose = shadowOf(viewer).getNextStartedActivity();
        assertEquals(RkSelectDownloadActivity.class.getName(), choose.getComponent().getClassName());
        RkSelectDownloadActivity select = Robolectric.buildActivity(RkSelectDownloadActivity.class, choose).setup().get();
        // The chapters load in the background, so the test waits until both seeded chapters are
        // listed; Lenses, added first, must come first.
        waitFor(() -> select.chapters.size() == 2);
        assertEquals("Lenses", select.chapters.get(0).getChapterName());

        select.findViewById(R.id.select_all).performClick();
        select.findViewById(R.id.download).performClick();
        // Whether a mobile-data confirmation appears depends on the network the app sees, so it is
        // confirmed only if it is showing, and the test passes either way.
        Dialog mobileData = ShadowDialog.getLatestDialog();
        if (mobileData != null && mobileData.isShowing()) {
            mobileData.findViewById(R.id.btnOk).performClick();
        }
        // Peeking leaves the started intent in place for the read below; the chooser starts the
        // offline screen only after it has handed the files to the service.
        waitFor(() -> shadowOf(select).peekNextStartedActivity() != null);

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RkDownloadService.class.getName(), service.getComponent().getClassName());
        HashMap<?, ?> files = (HashMap<?, ?>) service.getSerializableExtra("download_info");
        // The map goes from a file key (course id plus a suffix) to its download address. The key
        // with suffix _2 must point at the zip of the same name under the offline path.
        assertEquals("https://ke.elnoren.com/offline/" + course + "_2.zip", files.get(course + "_2"));

        // Unlike the peek above, this consumes the started intent.
        Intent offline = shadowOf(select).getNextStartedActivity();
        assertEquals(RkOffLineDownloadActivity.class.getName(), offline.getComponent().getClassName());
        RkOffLineDownloadActivity downloads = Robolectric.buildActivity(RkOffLineDownloadActivity.class, offline).setup().get();
        // The toolbar's right action is the Downloads entry, which starts the manager.
        downloads.toolbar.getRightAction().performClick();
        Intent managerIntent = shadowOf(downloads).getNextStartedActivity();
        RkDownloadManagerActivity manager = Robolectric.buildActivity(RkDownloadManagerActivity.class, managerIntent).setup().get();
        RecyclerView list = manager.findViewById(R.id.download_recycleview);
        // Both chosen chapters appear as rows while they download, and the empty view is hidden.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, manager.findViewById(R.id.empty_view).getVisibility());

        // Both downloading chapters deleted one after the other (each row's swipe menu Delete):
        // each goes once the service answers its cancel, as the service does, with its tag.
        Field listener = RkDownloadManagerActivity.class.getDeclaredField("mItemMenuClickListener");
        // The menu listener is private, so it is read through reflection to drive a row's Delete
        // without a real swipe.
        listener.setAccessible(true);
        OnItemMenuClickListener menu = (OnItemMenuClickListener) listener.get(manager);
        Class<?> controller = Class.forName("com.yanzhenjie.recyclerview.Controller");
        // A proxy implementing the library's Controller interface returns false from every boolean
        // method and null from the rest.
        Object closed = Proxy.newProxyInstance(controller.getClassLoader(), new Class<?>[]{controller},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
        // The bridge is built through its public constructor (controller, direction, position),
        // with direction -1 and the row's position.
        Constructor<SwipeMenuBridge> menuRow = SwipeMenuBridge.class.getConstructor(controller, int.class, int.class);
        // Both clicks come before any cancel reply. Rows go only on the reply, so the second row
        // still sits at position 1 when it is clicked.
        menu.onItemClick(menuRow.newInstance(closed, -1, 0), 0);
        menu.onItemClick(menuRow.newInstance(closed, -1, 1), 1);
        // Posting a TitleHolder with each file key is the service's cancel answer, with keys
        // ending _1 and _2 for the two rows.
        EventBus.getDefault().post(new TitleHolder(course + "_1"));
        EventBus.getDefault().post(new TitleHolder(course + "_2"));
        // A second of looper time lets the event subscribers' main-thread work run before the rows
        // are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
