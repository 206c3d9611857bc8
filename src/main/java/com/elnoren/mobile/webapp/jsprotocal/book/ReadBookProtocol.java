package com.elnoren.mobile.webapp.jsprotocal.book;

import android.app.Activity;
import android.text.TextUtils;

import androidx.lifecycle.ViewModelProvider;

import com.elnoren.bookshelf.BookDirectories;
import com.elnoren.document.Book;
import com.elnoren.fanya.aphone.ui.chapter.detail.ui.ChapterCardFragment;
import com.elnoren.fanya.aphone.ui.chapter.detail.ui.ChapterDetailActivity;
import com.elnoren.fanya.aphone.ui.chapter.detail.viewmodel.ChapterDetailViewModel;
import com.elnoren.fanya.aphone.ui.webapp.JobInfo;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.WebAppJsonUtils;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.reader.CReader;
import com.elnoren.reader.bookreader.BookReaderController;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.widget.readerex.JobBookEvent;
import com.elnoren.widget.readerex.JobBookEvent2;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import app.api2.ApiUrls;
import app.book.BookUtils;
import app.config.DomainConfig;
import app.content.GsonHolder;
import app.course.ChapterState;
import app.course.api.CourseApi;
import app.net2.RetrofitProvider;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 阅读书籍
 */
@Protocol(name = "CLIENT_READ_BOOK")
public class ReadBookProtocol extends BookProtocolBase {

    /**
     * Shared by submitJobStatus and its network callbacks to suppress repeat submissions.
     */
    public boolean jobSubmitted = false;
    /**
     * Set from "jobInfor" in handleReadBook; both event handlers return while it is null.
     */
    public JobInfo jobInfo;

    public ReadBookProtocol(Activity activity, WebClient client) {
        super(activity, client);
        EventBus.getDefault().register(this);
    }


    /**
     * Returns the "ext" object as JSON text, or "" when it is absent or the content is not valid
     * JSON.
     */
    public final String extractExt(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            JSONObject extObj = jsonObject.optJSONObject("ext");
            if (extObj == null) {
                return "";
            }
            return extObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public final void openBookFile(Book book, File bookFile) {
        // Types 6 to 11 are handed to an external app by MIME type; nothing happens when no MIME
        // type is found.
        if (book.bookType >= 6 && book.bookType <= 11) {
            String mimeType = BookUtils.getMimeType(book.bookType);
            if (!StringUtils3.isEmpty(mimeType)) {
                BookUtils.openFile(activity, bookFile, mimeType);
            }
        } else {
            CBook cbook = null;
            // All other types are converted to a CBook for the built-in reader. If that fails, the
            // code falls back to opening the local file directly.
            cbook = BookUtils.toCBookWithFile(getActivity(), book, bookFile);
            if (cbook != null) {
                CReader.openBook(activity, cbook);
            } else {
                if (bookFile == null || !bookFile.exists()) {
                    // When the given file is missing, the path is resolved again under the root
                    // book directory.
                    File rootBookDir = BookDirectories.getBookDirectory(activity).getDirectory();
                    bookFile = BookUtils.resolveBookFile(rootBookDir, book);
                }
                if (bookFile.exists()) {
                    String bookPath = bookFile.getAbsolutePath();
                    // The extension is the text after the last dot. If the path has no dot,
                    // lastIndexOf returns -1, so the whole path is used.
                    String bookExt = bookPath.substring(bookPath.lastIndexOf(".") + 1);
                    DalneTiaFileUtils.openLocalFile(activity, bookPath, bookExt);
                }
            }
        }
    }

    /**
     * Returns true when one of the two protocol branches handled the book. It returns false for an
     * unparsable book, a negative type, or a protocol that is empty or not a URL.
     */
    public boolean handleReadBook(String content) {
        Book book = WebAppJsonUtils.parseBook(content);
        //解析任务数据
        try {
            JSONObject jsonObject = new JSONObject(content);
            JSONObject jobInforObj = jsonObject.optJSONObject("jobInfor");
            // If this content has no jobInfor, the jobInfo from an earlier call is kept.
            if (jobInforObj != null) {
                jobInfo = GsonHolder.gson().fromJson(jobInforObj.toString(), JobInfo.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        statisticExt = extractExt(content);
        if (book != null && book.getBookType() >= 0) {
            int startPage = -1;
            int endPage = -1;
            try {
                JSONObject jsonObject = new JSONObject(content);
                // optInt gives 0 for an absent key. So the plain openBook branch is taken only
                // when both values are -1 in the JSON or the content fails to parse.
                startPage = jsonObject.optInt("startPage");
                endPage = jsonObject.optInt("lastPage");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(book.bookProtocol) && book.bookProtocol.startsWith("book://")) {
                book.bookProtocol = BookProtocolBase.encodeCoverUrl(book.bookProtocol);
                if (startPage == -1 && endPage == -1) {
                    openBook(book.bookProtocol, 0, 0);
                } else {
                    // Note the argument order: endPage comes before startPage.
                    openCourseChapterBook(book.bookProtocol, 0, endPage, startPage);
                }
                return true;
            } else if (!TextUtils.isEmpty(book.bookProtocol) && StringUtils3.isUrl(book.bookProtocol)) {
                book.bookProtocol = BookProtocolBase.encodeCoverUrl(book.bookProtocol);
                book.pdzUrl = book.bookProtocol;
                // statisticFrom is 1 only when the host fragment is a ChapterCardFragment.
                book.statisticFrom = getFragment() instanceof ChapterCardFragment ? 1 : 0;
                book.statisticExt = statisticExt;
                // The temporary file name is the ssid plus the extension indexed by bookType, so
                // bookType must be within the range of Book.exts.
                String tempBookPath = book.ssid + Book.exts[book.bookType];
                File cacheDir = activity.getExternalCacheDir();
                File tempBookFile = new File(cacheDir, tempBookPath);
                File bookFile = BookUtils.getBookFile(getActivity(), book);
                // The cache copy is preferred, but only when its canonical path lies inside the
                // cache directory. A null cache directory is replaced by new File(""), which
                // resolves to the working directory.
                if (isInsideDirectory(cacheDir != null ? cacheDir : new File(""), tempBookFile) && tempBookFile.exists()) {
                    openBookFile(book, tempBookFile);
                } else if (bookFile.exists()) {
                    openBookFile(book, bookFile);
                } else {
                    // When no copy exists, the book downloads to the cache, the client is
                    // notified, and the ssid is stored in the static sharedUrl.
                    downloadProvider.downloadToCache(book);
                    webClient.notifyBookDownload();
                    WebAppViewerFragment.sharedUrl = book.ssid;
                }
                return true;
            }

        }
        return false;
    }

    /**
     * A trailing separator is added before comparing, so /cache2/x does not count as inside
     * /cache. Any IO error gives false.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String basePath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public final void submitJobStatus(ChapterState chapterState) {
        if (jobSubmitted) {
            return;
        }
        // Set before the request, so repeat events do not send duplicate submissions. It is reset
        // to false when the server answers status false or the request fails. An empty jobid or
        // jtoken leaves it true for good.
        jobSubmitted = true;
        // jobInfo must be non-null here; both event handlers check this before calling.
        if (TextUtils.isEmpty(jobInfo.getJobid())) {
            return;
        }
        if (TextUtils.isEmpty(jobInfo.getJtoken())) {
            return;
        }
        String url = ApiUrls.jobUrl(jobInfo.getJobid(), chapterState.getKnowledgeId(), chapterState.getCourseId(), chapterState.getClazzId(), jobInfo.getJtoken());
        RetrofitProvider.createRetrofit(DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .getRawCourse(url)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // An unsuccessful HTTP response leaves jobSubmitted true.
                        if (response.isSuccessful()) {
                            try {
                                String data = response.body();
                                JSONObject jsonObject = new JSONObject(data);
                                boolean status = jsonObject.optBoolean("status");
                                // When the fragment exists but is detached, the result is dropped
                                // and the flag stays true.
                                if (getFragment() != null && !getFragment().isAdded()) {
                                    return;
                                }
                                if (status) {
                                    jobSubmitted = true;
                                    // A true status asks the page to refresh through
                                    // CLIENT_REFRESH_EVENT.
                                    webClient.callbackToJs("CLIENT_REFRESH_EVENT");
                                } else {
                                    jobSubmitted = false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        jobSubmitted = false;
                    }
                });
    }

    @Override
    public void destory() {
        // Unregistering stops the bus from delivering events to this instance after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.destory();
    }

    @Override
    public void execute(final String content) {
        // Uses the same 100 ms deferral after creation as the other protocols.
        if (System.currentTimeMillis() - createdTime < 100) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    execute(content);
                }
            }, 100);
            return;
        }
        // The boolean result is not used here.
        handleReadBook(content);
    }

    //CReader有完成任务时才需要监听事件刷新当前页
    @Subscribe
    public void onFinishReadBookJob(JobBookEvent event) {
        // Acts only inside ChapterDetailActivity, for a "student" chapter state and a job that has
        // an id and has not yet passed.
        if (!(activity instanceof ChapterDetailActivity)) {
            return;
        }
        ChapterDetailViewModel viewModel = new ViewModelProvider((ChapterDetailActivity) activity).get(ChapterDetailViewModel.class);
        ChapterState chapterState = viewModel.getChapterState();
        if (!TextUtils.equals("student", chapterState.getComeFrom())) {
            return;
        }
        if (jobInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(jobInfo.getJobid())) {
            return;
        }
        if (jobInfo.isPass()) {
            return;
        }

        BookReaderController bookReaderInfo = event.getBookReaderInfo();
        if (TextUtils.isEmpty(currentSsid)) {
            return;
        }
        int curPageNo = 0;
        int pages = 0;
        // A missing reader or a different ssid never submits.
        if (bookReaderInfo != null && TextUtils.equals(currentSsid, bookReaderInfo.ssid)) {
            // The page number falls back to 0 when there is no current page info. Submission
            // happens only on an exact match, for example page 120 of 120.
            curPageNo = bookReaderInfo.currentPageInfo != null ? bookReaderInfo.currentPageInfo.pageNo : 0;
            pages = bookReaderInfo.pageCount;
            if (curPageNo == pages) {
                submitJobStatus(chapterState);
            }
        }
    }

    @Subscribe
    public void onFinishReadBookJob2(JobBookEvent2 event) {
        // Uses the same guards as onFinishReadBookJob, but takes the page data from the event's
        // JobBook.
        if (!(activity instanceof ChapterDetailActivity)) {
            return;
        }
        ChapterDetailViewModel viewModel = new ViewModelProvider((ChapterDetailActivity) activity).get(ChapterDetailViewModel.class);
        ChapterState chapterState = viewModel.getChapterState();
        if (!TextUtils.equals("student", chapterState.getComeFrom())) {
            return;
        }
        if (jobInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(jobInfo.getJobid())) {
            return;
        }
        if (jobInfo.isPass()) {
            return;
        }


        JobBookEvent2.JobBook jobBook = event.getJobBook();
        int curPageNo = 0;
        int pages = 0;
        if (TextUtils.isEmpty(currentSsid)) {
            return;
        }
        // A mismatched or missing book here never submits.
        if (jobBook != null && TextUtils.equals(currentSsid, jobBook.getSsid())) {
            curPageNo = jobBook.getCurPageNo();
            pages = jobBook.getPages();
            // Only equality triggers submission, so a page number past the count does not submit.
            if (curPageNo == pages) {
                submitJobStatus(chapterState);
            }
        }
    }
}
