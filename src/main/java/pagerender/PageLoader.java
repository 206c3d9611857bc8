/*
 * Loads one book page as observable results, either straight from disk or, for online books, by
 * first downloading the page file into the book's home directory. load picks the path from the
 * context's online flag. downloadAndLoad works out the page file name and reuses a file already in
 * the cache. Otherwise it builds an authenticated request, queues it on the shared downloader and
 * passes the saved file to the subclass's loadLocal. The request headers combine the online book's
 * credentials, a signature from the matching parser and the reader's user agent.
 */
package pagerender;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.reader.CReader;
import com.elnoren.reader.pdz.download.DownloadOverflowStrategy;
import com.elnoren.router.reader.bean.CBookOnline;

import app.download3.DownloadCallback;
import app.download3.DownloadManager;
import app.download3.DownloadTask2;
import app.reader.ui.BookContract;
import app.reader.ui.BookFileNames;

import reader.core.BookTaskBase;
import reader.core.PdfParserHolder;
import reader.core.Result2;
import reader.model.PageInfo2;
import reader.model.ReaderContext;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public abstract class PageLoader extends BookTaskBase implements PageLoader3 {

    /**
     * Shared by every download this loader starts; it holds at most three tasks and writes files
     * into the cache directory.
     */
    public DownloadManager downloader;

    public PageLoader(ReaderContext bookStorage) {
        super(bookStorage);
        downloader = new DownloadManager.Builder()
                .setMaxCount(3)
                .setDestPath(getCacheDir())
                .setOverflowStrategy(DownloadOverflowStrategy.DropBefore)
                .build();
    }

    @Override
    public LiveData<Result2<PageInfo2>> load(PageInfo2 pageInfo) {
        if (bookStorage.isOnline()) {
            return downloadAndLoad(pageInfo);
        }
        return loadLocal(pageInfo);
    }

    /**
     * Subclasses render from pageInfo's file path; for online books, downloadAndLoad sets that
     * path before calling this.
     */
    public abstract LiveData<Result2<PageInfo2>> loadLocal(PageInfo2 pageInfo);

    public final Map<String, String> buildRequestHeaders(String pdgUrl) {
        Map<String, String> headers = new HashMap<>();
        final CBookOnline server = bookStorage.getOnlineBook();
        headers.put("BookAuth", server.getBookAuth());
        headers.put("ServerAuth", server.getServerAuth());
        int uniqueId = bookStorage.getUniqueId();
        headers.put("HDDINFO", "" + uniqueId);

        // An unparsable URL gives null here, and the signature is then computed over an empty
        // path.
        URI uri = parseUri(pdgUrl);
        String ssAuth;
        // Read type 50 signs with the pdg parser and 51 with the pdz parser; any other type sends
        // an empty SSAuth header.
        if (bookStorage.getBookReadType() == 50) {
            ssAuth = PdfParserHolder.getInstance().getPdgParser().getSSAuth(
                    uri == null ? "" : uri.getPath(),
                    server.getUserAccount(),
                    uniqueId);
        } else if (bookStorage.getBookReadType() == 51) {
            ssAuth = PdfParserHolder.getInstance().getPdzParser().getSSAuth(
                    uri == null ? "" : uri.getPath(),
                    server.getUserAccount(),
                    uniqueId);
        } else {
            ssAuth = "";
        }

        headers.put("SSAuth", ssAuth);
        headers.put("SSRANDOM", server.getSsRand());
        headers.put("SSCT", server.getSsct());
        headers.put("SSOIAC", "");

        String userAgent = BookContract.getUserAgent().replaceAll(" ", "");
        String userName = "";
        try {
            // Encoding the name as GB2312 and decoding those bytes as ISO-8859-1 maps each byte to
            // one char, so the header carries the raw GB2312 bytes. If the charset is unsupported
            // the name stays empty and the agent ends with a space.
            userName = new String(CReader.get().getCallback().getCReaderCurUserName().getBytes("GB2312"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Spaces were stripped from the base agent above, so the only space left separates it from
        // the user name, e.g. base "A B" and name "x" give "AB x".
        userAgent = userAgent + " " + userName;
        headers.put("User-Agent", userAgent);

        return headers;
    }

    /**
     * Returns null instead of throwing when the URL is malformed.
     */
    public final URI parseUri(String pdgUrl) {
        URI uri = null;
        try {
            uri = new URI(pdgUrl);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return uri;
    }

    public final String getCacheDir() {
        File parent = new File(bookStorage.getHomePath());
        // Creates the home directory on demand; the path is returned whether or not creation
        // succeeded.
        if (!parent.exists()) {
            parent.mkdirs();
        }
        return parent.getAbsolutePath();
    }

    public final LiveData<Result2<PageInfo2>> downloadAndLoad(PageInfo2 pageInfo) {
        MediatorLiveData<Result2<PageInfo2>> result = new MediatorLiveData<>();
        String subPdgName;
        if (bookStorage.getBookReadType() == 50) {
            subPdgName = BookFileNames.buildPdgFileName(pageInfo.getPageType(), pageInfo.getPageNo(), 0);
        } else {
            // Read types other than 50 need the info rule file to derive the name; without it an
            // error result is returned at once.
            if (bookStorage.getInfoRuleFile() == null) {
                result.setValue(Result2.ofError("缺少infoRule.dat"));
                return result;
            }
            subPdgName = PdfParserHolder.getInstance()
                    .getPdzParser()
                    .getPdgFileName(bookStorage.getInfoRuleFile().getAbsolutePath(),
                            pageInfo.getPageType(),
                            pageInfo.getPageNo());
        }
        String parentDir = getCacheDir();
        File file = new File(parentDir + File.separator + subPdgName);
        // A page downloaded earlier is reused, so no request is made.
        if (file.exists()) {
            pageInfo.setFilePath(file.getAbsolutePath());
            return loadLocal(pageInfo);
        }

        final CBookOnline server = bookStorage.getOnlineBook();
        String bookUrl = server.getBookUrl();
        String baseUrl = bookUrl.substring(0, bookUrl.lastIndexOf("/") + 1);
        String realUrl = String.format("%s%s", baseUrl, subPdgName);
        DownloadTask2 request = new DownloadTask2(realUrl, subPdgName,
                buildRequestHeaders(realUrl));

        try {
            downloader.enqueue(request, new DownloadCallback() {
                @Override
                public void onDownloaded(File downFile) {
                    // If the callback delivers no existing file, result never receives a value.
                    if (downFile != null && downFile.exists()) {
                        pageInfo.setFilePath(downFile.getAbsolutePath());
                        // The local load is attached as a source, so its later emissions flow
                        // through to the returned result.
                        result.addSource(loadLocal(pageInfo), new Observer<Result2<PageInfo2>>() {
                            @Override
                            public void onChanged(@Nullable Result2<PageInfo2> resource) {
                                result.setValue(resource);
                            }
                        });
                    }
                }

                @Override
                public void onError(String msg) {
                    // A download error ends in a failure result that carries this page.
                    result.postValue(Result2.ofFailure(pageInfo));
                }
            });

        } catch (Exception e) {
            // A failure to enqueue is reported the same way as a download error.
            result.setValue(Result2.ofFailure(pageInfo));
        }

        return result;
    }

}
