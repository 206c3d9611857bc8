/*
 * Keeps one file per slide image on disk and downloads missing ones. fetchPageFile first checks
 * for the final file. Otherwise it streams the HTTP body into a .tmp file and renames that to the
 * final name, so the final name appears only after the body has been fully written. Paths come
 * from PptResourceLoader, which holds a shared static instance of this class.
 */
package ppt.cache;

import android.content.Context;

import com.elnoren.webview.ppt.PptPage;
import com.weltarix.facesdk.util.CloseUtil;

import app.net2.RetrofitProvider;

import pptapi.PptImageApi;

import app.util4.CommonUtils2;
import app.util4.ResultCallable;
import app.util4.SafeRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class PptPageCache {

    public static File lookupCachedFile(PptPageCache pptPageCache, Context context, PptPage page) {
        return pptPageCache.getCachedFile(context, page);
    }

    /**
     * Returns the final page file only if it already exists, otherwise null; resolving the path
     * also creates the ppt folder when needed.
     */
    public final File getCachedFile(final Context context, final PptPage page) {
        File pptFile = PptResourceLoader.getPageFile(context, page);
        if (pptFile.exists()) {
            return pptFile;
        } else {
            return null;
        }
    }

    /**
     * Synchronized, so through the shared instance only one download runs at a time, and a second
     * caller for the same page finds the file the first one wrote.
     */
    public synchronized File fetchPageFile(final Context context
            , final PptPage page, final String url) {
        if (context == null || page == null || CommonUtils2.isBlank(url)) {
            return null;
        }
        return SafeRunner.runOrDefault(null, new ResultCallable<File>() {

            @Override
            public File run() throws Throwable {
                File file = lookupCachedFile(PptPageCache.this, context, page);
                if (file != null) {
                    return file;
                }

                File cacheFile = PptResourceLoader.getTempPageFile(context, page);
                Response<ResponseBody> response = RetrofitProvider.createRetrofit(PptResourceLoader.BASE_URL)
                        .create(PptImageApi.class)
                        .download(url)
                        .execute();
                // Only status 200 counts, so a 204 or 206 is skipped, and any leftover .tmp must
                // be deleted first. Otherwise nothing is written and the result depends on whether
                // the final file already exists.
                if (response.isSuccessful() && response.code() == 200
                        && (cacheFile.exists() ? cacheFile.delete() : true)) {
                    InputStream in = response.body().byteStream();
                    FileOutputStream out;
                    try {
                        out = new FileOutputStream(cacheFile);
                    } catch (Throwable t) {
                        CloseUtil.close(in);
                        throw t;
                    }
                    try {
                        byte[] buffer = new byte[512 * 1024];
                        int temp;
                        while ((temp = in.read(buffer)) != -1) {
                            out.write(buffer, 0, temp);
                            out.flush();
                        }
                    } finally {
                        try {
                            out.close();
                        } catch (Exception ignored) {
                        }
                        try {
                            in.close();
                        } catch (Exception ignored) {
                        }
                    }
                    file = PptResourceLoader.getPageFile(context, page);
                    // The rename happens only if no final file appeared in the meantime, and a
                    // failed rename deletes the temp file.
                    if (!file.exists() && !cacheFile.renameTo(file)) {
                        cacheFile.delete();
                    }
                }
                return file != null && file.exists() ? file : null;
            }
        });
    }
}
