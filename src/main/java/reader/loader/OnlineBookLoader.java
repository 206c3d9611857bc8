/*
 * Loader for online books that picks a concrete loader by media type and then forwards to it. For
 * book/pdfpdg, createReader marks the context with read type 51, first makes sure InfoRule.dat is
 * cached locally, and delegates to PdgInfoBookLoader. Any other media type gets read type 50 and
 * PdgBookLoader. The delegate field stays null until createReader chooses one, and getDrmInfo
 * forwards to it.
 */
package reader.loader;

import com.elnoren.router.reader.bean.CBookOnline;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.config3.AppSecretProvider;
import app.net3.HttpInterceptor;
import app.net3.HttpClientFactory;
import app.net3.UserAgents;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import pagerender.PageLoader3;
import reader.core.BookFileHandler;
import reader.core.Result2;
import reader.model.ReaderContext;

public class OnlineBookLoader extends BookFileHandler {

    /**
     * Set by createReader; getDrmInfo returns null while it is unset.
     */
    public BookFileHandler delegate;

    public OnlineBookLoader(ReaderContext bookStorage) {
        super(bookStorage);
    }

    @Override
    public PageLoader3 getDrmInfo() {
        return delegate != null ? delegate.getDrmInfo() : null;
    }

    @Override
    public Result2 createReader() {
        CBookOnline bookOnline = bookStorage.getOnlineBook();
        if (bookOnline == null) {
            return Result2.ofError("打开失败,参数错误!");
        }

        // The media type comparison ignores case. The read type must be set before the delegate's
        // createReader runs, because PdgInfoBookLoader accepts only 51 and PdgBookLoader only 50.
        if ("book/pdfpdg".equalsIgnoreCase(bookOnline.getMediaType())) {
            bookStorage.setBookReadType(51);
            boolean result = downloadInfoRule();
            if (result) {
                delegate = new PdgInfoBookLoader(bookStorage);
            } else {
                return Result2.ofError("下载infoRule.dat失败");
            }
        } else {
            bookStorage.setBookReadType(50);
            delegate = new PdgBookLoader(bookStorage);
        }
        return delegate.createReader();
    }

    public final boolean downloadInfoRule() {
        CBookOnline bookOnline = bookStorage.getOnlineBook();
        // The cache directory is the context's home folder plus online_cache and the book's ssId.
        String infoRuleDir = bookStorage.getHomeFolder().getAbsolutePath()
                + "/online_cache/" + bookOnline.getSsId();

        File infoRuleFile = new File(infoRuleDir, "InfoRule.dat");
        // A non-empty regular file from an earlier download is reused with no network call.
        if (infoRuleFile.exists() && !infoRuleFile.isDirectory() && infoRuleFile.length() > 0) {
            return true;
        }

        String baseUrl = bookOnline.getBookUrl();
        StringBuilder urlBuilder = new StringBuilder();
        // Replaces the last path segment of the book URL with InfoRule.dat, so a/b/c.pdz gives
        // a/b/InfoRule.dat; a URL with no slash gives just InfoRule.dat.
        urlBuilder.append(baseUrl.substring(0, baseUrl.lastIndexOf("/") + 1));
        urlBuilder.append("InfoRule.dat");
        String infoRuleUrl = urlBuilder.toString();
        OkHttpClient httpClient = HttpClientFactory.create()
                .setInterceptors(new HttpInterceptor(), new AppSecretProvider().build())
                .buildClient();
        Request request = new Request.Builder()
                .addHeader("User-Agent", UserAgents.getUserAgent2())
                .addHeader("Accept-Language", UserAgents.getLocale())
                .url(infoRuleUrl)
                .build();
        Response response = null;
        try {
            response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                InputStream inputStream = response.body().byteStream();
                // Writing to a temp name and renaming it afterwards means InfoRule.dat only
                // appears once the whole body has been copied.
                File tempDownFile = new File(infoRuleDir, "InfoRule.dat" + ".temp");
                if (tempDownFile.exists()) {
                    tempDownFile.delete();
                }

                FileOutputStream fos = new FileOutputStream(tempDownFile);
                try {
                    int bytesRead;
                    byte[] buffer = new byte[2048];
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        fos.write(buffer, 0, bytesRead);
                    }
                } finally {
                    fos.close();
                }
                inputStream.close();
                // An empty body is not renamed and ends in false.
                if (tempDownFile.exists() && tempDownFile.length() > 0) {
                    tempDownFile.renameTo(infoRuleFile);
                    bookStorage.setInfoRuleFile(infoRuleFile);
                    return true;
                }
            }
        } catch (IOException e) {
            // Network and file errors are printed and end in false; the response is closed in
            // finally on every path.
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return false;
    }

}
