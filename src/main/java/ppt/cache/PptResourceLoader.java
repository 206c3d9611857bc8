/*
 * Maps slide pages to files in a ppt folder under the app's external cache and serves them to a
 * WebView as PNG responses. loadResponse uses the stored file when present, and otherwise asks the
 * shared PptPageCache to download it before opening the file. File names join pptId and page id,
 * with a .tmp suffix for downloads in progress.
 */
package ppt.cache;

import android.content.Context;
import android.webkit.WebResourceResponse;

import com.elnoren.webview.ppt.PptPage;

import app.util4.CommonUtils2;
import app.util4.ResultCallable;
import app.util4.SafeRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class PptResourceLoader {

    public static final String DIR_NAME = "ppt";

    public static final String MIME_PNG = "image/png";

    public static final String BASE_URL = "https://office.example/";

    /**
     * One shared cache instance, so its synchronized fetch serializes every download made through
     * this loader.
     */
    private static final PptPageCache PAGE_CACHE = new PptPageCache();

    /**
     * Holder class: INSTANCE is created when getInstance first touches it, and class
     * initialization makes that thread-safe.
     */
    public static final class InstanceHolder {
        public static final PptResourceLoader INSTANCE = new PptResourceLoader();
    }

    public static PptResourceLoader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static File getPageFile(Context context, PptPage page) {
        File cacheDir = new File(context.getExternalCacheDir(), DIR_NAME);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // Example: pptId ab12 and page id 7 give <external cache>/ppt/ab12_7.
        return resolveInDir(cacheDir, page.getPptId() + "_" + page.getId());
    }

    public static File getTempPageFile(Context context, PptPage page) {
        File cacheDir = new File(context.getExternalCacheDir(), DIR_NAME);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return resolveInDir(cacheDir, page.getPptId() + "_" + page.getId() + ".tmp");
    }

    /**
     * The page id comes from the request query, so a name such as ../x would resolve outside the
     * folder. Comparing canonical paths against the folder plus a separator rejects that with
     * IllegalArgumentException, and a failed canonicalization is rejected the same way.
     */
    private static File resolveInDir(File dir, String name) {
        File file = new File(dir.getAbsolutePath() + File.separator + name);
        try {
            String base = dir.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(base)) {
                throw new IllegalArgumentException("Invalid page file name: " + name);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Invalid page file name: " + name, e);
        }
        return file;
    }

    public PptResourceLoader() {

    }

    public final WebResourceResponse openFileResponse(final File file) {
        return file == null || !file.exists() || !file.isFile()
                ? null
                : SafeRunner.runOrDefault(null, new ResultCallable<WebResourceResponse>() {
            @Override
            public WebResourceResponse run() throws Throwable {
                // The type is always reported as PNG with UTF-8, whatever the file holds; the
                // stream is handed to the response and left open here.
                return new WebResourceResponse(MIME_PNG, StandardCharsets.UTF_8.name()
                        , new FileInputStream(file));
            }
        });
    }

    public WebResourceResponse loadResponse(final Context context
            , final PptPage page, final String url) {
        if (context == null || page == null || CommonUtils2.isBlank(url)) {
            return null;
        }
        return SafeRunner.runOrDefault(null, new ResultCallable<WebResourceResponse>() {
            @Override
            public WebResourceResponse run() throws Throwable {
                File file = PptResourceLoader.getPageFile(context, page);
                if (!file.exists()) {
                    file = PAGE_CACHE.fetchPageFile(context, page, url);
                }
                if (file != null && file.exists()) {
                    return PptResourceLoader.this.openFileResponse(file);
                } else {
                    return null;
                }
            }
        });
    }
}
