/*
 * Connects the reader engine to the app's notes, recent list, sharing, analytics and user session
 * storage by implementing CReaderCallback. The note methods build an AttBook attachment from the
 * CBook and the PageMark, encode the marked range with buildMarkPosition and hand off to
 * NoteLauncher, while loadNote and loadNotes read SqliteNoteDao and convert rows with toMarkNote
 * before calling the listener. shareBookExcerpt inflates a share card off screen, measures and
 * lays it out, then saveScrollViewAsImage renders it to a JPEG that is forwarded as a picture.
 * User, directory and database queries are passed through to UserSessionStore and UserDbHelper.
 * The only state kept between calls is the Application passed to the constructor.
 */
package com.elnoren.mobile;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Observer;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.bookshelf.BookDirectories;
import com.elnoren.mobile.activity.EpubSharedNoteActivity;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttBook;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.ui.CloudDetailsActivity;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.note.util.NoteLauncher;
import com.elnoren.mobile.recent.RecentManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.reader.CReaderCallback;
import com.elnoren.reader.SyncCallback;
import com.elnoren.reader.epub.MarkNote;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.MarkNoteListener;
import com.elnoren.reader.phone.BookCertExporter;
import com.elnoren.reader.util.DeviceUtils;
import com.elnoren.reader.util.UserSessionStore;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.study.account.AccountManager;
import com.elnoren.widget.readerex.JobBookEvent2;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import appinfo.AppInfo2;
import app.reader.util.BookFormatCodes;
import app.util4.CommonUtils2;
import config.AppConfig;
import app.zenvario.DeviceIdentity;
import app.json.JsonUtils;
import org.greenrobot.eventbus.EventBus;
import app.format.QrCodeUtil;
import app.book.BookProviderUris;
import app.book.BookPathUtils;
import app.book.UserDbHelper;
import app.file.AppDirectories;

@NBSInstrumented
public class ReaderCallbackImpl implements CReaderCallback {
    /**
     * Used by statisticalAnalysis for the analytics event and by getCReaderConfig to resolve the
     * book directory; per-call UI context always comes from the Activity arguments instead.
     */
    public Application application;

    public ReaderCallbackImpl(Application application) {
        this.application = application;
    }

    @Override
    public boolean unzipPdzx(Application application, File pdzx, File output) throws Throwable {
        boolean value;
        // Delegates the export to BookCertExporter, keyed by the device's unique id string, and
        // returns its result unchanged; any Throwable it raises reaches the reader engine.
        value = BookCertExporter.exportBook(application, pdzx, output,
                DeviceIdentity.getUniqueIdString());
        return value;
    }

    @Override
    public void addCommonRecord(final AppCompatActivity activity, CBook cBook) {
        String extras = cBook.getExtras();
        if (CommonUtils2.isBlank(extras)) {
            // 没有原始数据，直接返回
            return;
        }
        // The extras JSON is parsed as a DalneTiaFile1 and converted to a Resource for the current
        // account, which is what RecentManager marks as common.
        DalneTiaFile1 dalneTiaFile = JsonUtils.fromJson(extras, DalneTiaFile1.class);
        Resource resource = DalneTiaFileUtils.toResourceWithAccount(dalneTiaFile,
                AccountManager.getInstance().getAccount());
        final Context appContext = activity.getApplicationContext();
        // The observer is bound to the activity's lifecycle, so it stops receiving values once the
        // activity is destroyed; 1 shows the "added" toast, 2 the "already common" toast, and null
        // or any other value shows nothing.
        RecentManager.getInstance().getTopSignLiveData(appContext, resource).observe(activity, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                if (integer == null) {
                    return;
                }
                if (integer == 1) {
                    CxToast.makeText(appContext, "添加成功").show();
                } else if (integer == 2) {
                    CxToast.makeText(appContext, "已经加为常用了").show();
                }
            }
        });
    }

    @Override
    public void editNote(Activity activity, CBook book, PageMark pageMark, int requestCode) {
        // Returns early while the 1000 ms click throttle is active, so a rapid second tap does not
        // open a second editor.
        if (CommonUtils2.isClickThrottledFor(1000L)) {
            return;
        }
        ArrayList<Attachment> attachments = new ArrayList<>();
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(39);

        // The AttBook carries both book metadata and the marked passage, so the note can show a
        // book card with the excerpt.
        AttBook att = new AttBook();
        att.setBookAuthor(book.getAuthor());
        att.setBookContent(pageMark.getContent());
        att.setBookDetailUrl(book.getPageUrl());

        // The detail URL and the book URL are both filled from the page URL.
        att.setBookUrl(book.getPageUrl());
        att.setBookDownUrl(book.getDownloadUrl());

        att.setBookDXId(book.getDxid());
        att.setBookType(BookFormatCodes.toCode(book.getFormat()));

        // The remote cover URL is preferred; the local cover path is used only when the URL is
        // null or empty.
        String coverUrl = book.getCoverUrl();
        if (TextUtils.isEmpty(coverUrl)) {
            coverUrl = book.getCoverPath();
        }
        att.setBookCoverUrl(coverUrl);

        att.setBookISBN(book.getIsbn());
        att.setBookPublishDate(book.getPublishDate());
        att.setBookPublisher(book.getPublisher());
        att.setBookTitle(book.getTitle());
        att.setBookSSId(book.getSsid());
        att.setBookSubject(book.getTitle());

        att.setBookChapter(pageMark.getChapterTitle());
        att.setBookExtract(pageMark.getContent());
        // The mark's start and end positions are packed into one string; see buildMarkPosition for
        // the layout.
        att.setBookMark(buildMarkPosition(pageMark));

        attachment.setAtt_book(att);
        attachments.add(attachment);

        // The attachment list is passed only when the book has a page URL, otherwise null; the
        // mark's note cid goes last so the editor is tied to the note already linked to this mark.
        NoteLauncher.openBookNoteEditor(activity,
                null,
                book.getId(),
                book.getTitle(),
                null,
                1,
                TextUtils.isEmpty(book.getPageUrl()) ? null : attachments,
                false, true, false,
                false,
                false, null, true,
                requestCode,
                "",
                pageMark, book,
                pageMark.getNoteCid());
    }

    @Override
    public void deleteNote(Activity activity, CBook book, PageMark pageMark, SyncCallback syncCallback) {
        // Updates the status of the stored note found by the mark's cid rather than touching the
        // mark itself.
        SqliteNoteDao.getInstance(activity).updateNoteStatusByCid(pageMark.getNoteCid());
    }

    @Override
    public void loadNote(Activity activity, CBook book, PageMark pageMark, MarkNoteListener markNoteListener) {
        SqliteNoteDao sqliteNoteDao = SqliteNoteDao.getInstance(activity);
        // Nothing is loaded and the listener is not called when the mark has no note cid; a cid
        // with no stored note still reaches the listener as an empty MarkNote.
        if (!TextUtils.isEmpty(pageMark.getNoteCid())) {
            Note note = sqliteNoteDao.getNote(pageMark.getNoteCid());
            if (markNoteListener != null) {
                markNoteListener.onNoteChanged(toMarkNote(note, pageMark.getUuid()));
            }
        }
    }

    /**
     * Builds a MarkNote for each mark whose note cid resolves to a stored note; marks without a
     * cid or without a stored note are skipped. The list is passed to markNoteListener.
     */
    @Override
    public void loadNotes(Activity activity, CBook book, List<PageMark> pageMarks, MarkNoteListener markNoteListener) {
        List<MarkNote> markNotes = new ArrayList<>();
        SqliteNoteDao sqliteNoteDao = SqliteNoteDao.getInstance(activity);
        for (PageMark mark : pageMarks) {
            if (!TextUtils.isEmpty(mark.getNoteCid())) {
                Note note = sqliteNoteDao.getNote(mark.getNoteCid());
                if (note != null) {
                    MarkNote markNote = toMarkNote(note, mark.getUuid());
                    markNotes.add(markNote);
                }
            }
        }
        // The listener receives the list even when it is empty, so callers can clear stale note
        // indicators.
        if (markNoteListener != null) {
            markNoteListener.onNotesChanged(markNotes);
        }
    }

    /**
     * A null note yields a MarkNote with no fields set, not even the mark id; otherwise title,
     * content and the note cid as id are copied and the given mark id is attached.
     */
    public final MarkNote toMarkNote(Note note, String markID) {
        MarkNote markNote = new MarkNote();
        if (note != null) {
            markNote.setTitle(note.getTitle());
            markNote.setMarkId(markID);
            markNote.setId(note.getCid());
            markNote.setContent(note.getContent());
        }
        return markNote;
    }

    @Override
    public void takeNotes(Activity activity, CBook book, PageMark pageMark, int requestCode) {
        // Same 1000 ms throttle as editNote, so repeated taps open at most one editor.
        if (CommonUtils2.isClickThrottledFor(1000L)) {
            return;
        }
        ArrayList<Attachment> attachmentList = new ArrayList<>();
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(39);

        AttBook att = new AttBook();
        att.setBookAuthor(book.getAuthor());
        att.setBookContent(pageMark.getContent());
        att.setBookDetailUrl(book.getPageUrl());
        att.setBookUrl(book.getPageUrl());
        att.setBookDownUrl(book.getDownloadUrl());

        att.setBookDXId(book.getDxid());
        att.setBookType(BookFormatCodes.toCode(book.getFormat()));

        String coverUrl = book.getCoverUrl();
        if (TextUtils.isEmpty(coverUrl)) {
            coverUrl = book.getCoverPath();
        }
        att.setBookCoverUrl(coverUrl);

        att.setBookISBN(book.getIsbn());
        att.setBookPublishDate(book.getPublishDate());
        att.setBookPublisher(book.getPublisher());
        att.setBookTitle(book.getTitle());
        att.setBookSSId(book.getSsid());
        att.setBookSubject(book.getTitle());

        att.setBookChapter(pageMark.getChapterTitle());
        att.setBookExtract(pageMark.getContent());
        att.setBookMark(buildMarkPosition(pageMark));

        attachment.setAtt_book(att);
        attachmentList.add(attachment);
        // Without a page URL the excerpt is passed as the note's text and no attachment is sent;
        // with one, the text is empty and the excerpt travels inside the AttBook instead, so it is
        // never shown twice. Both branches pass the same trailing JSON string.
        if (TextUtils.isEmpty(book.getPageUrl())) {
            NoteLauncher.openReadingNoteEditor(activity,
                    null,
                    book.getId(),
                    book.getTitle(),
                    null,
                    1,
                    null,
                    false, true, false,
                    false,
                    false, null, true, requestCode,
                    pageMark.getContent(),
                    pageMark, book,
                    "{\"type\":11,\"desc\":\"\"}");
        } else {
            NoteLauncher.openReadingNoteEditor(activity,
                    null,
                    book.getId(),
                    book.getTitle(),
                    null,
                    1,
                    attachmentList,
                    false, true, false,
                    false,
                    false, null, true, requestCode,
                    "",
                    pageMark, book,
                    "{\"type\":11,\"desc\":\"\"}");
        }
    }

    @Override
    public void openNote(Activity activity, CBook book, PageMark pageMark, int requestCode) {
        if (CommonUtils2.isClickThrottledFor(1000L)) {
            return;
        }
        // A mark with a positive count and a non-empty list of cids opens the shared-notes screen
        // with startActivity, so requestCode gets no result there; otherwise the single note is
        // opened for a result under requestCode.
        if (pageMark.getCount() > 0 && !TextUtils.isEmpty(pageMark.getNoteCids())) {
            Intent openSharedNotes = new Intent(activity, EpubSharedNoteActivity.class);
            openSharedNotes.putExtra("noteCids", pageMark.getNoteCids());
            activity.startActivity(openSharedNotes);
        } else {
            Intent showNote = new Intent(activity, ShowNoteActivity.class);
            showNote.putExtra("noteId", pageMark.getNoteCid());
            activity.startActivityForResult(showNote, requestCode);
        }
    }

    @Override
    public boolean isShowNote() {
        return AppConfig.showNote;
    }

    @Override
    public void statisticalAnalysis() {
        // Records the "openBook" event through the analytics SDK against the stored Application.
        MobclickAgent.onEvent(application, "openBook");
    }

    @Override
    public String getUserId() {
        // Guests and accounts whose puid is null both yield an empty string, so callers never
        // receive null.
        String puid = null;
        if (!AccountManager.getInstance().isGuest()) {
            puid = AccountManager.getInstance().getAccount().getPuid();
        }
        if (puid == null) {
            return "";
        }
        return puid;
    }

    @Override
    public void sendReadBookJob(String ssid, int curPageNo, int curPageType, int pages) {
        // The reading position is wrapped in a JobBookEvent2 and posted on the default EventBus,
        // so it is delivered to whatever subscribers are registered at that moment.
        JobBookEvent2.JobBook jobBook = new JobBookEvent2.JobBook();
        jobBook.setSsid(ssid);
        jobBook.setCurPageNo(curPageNo);
        jobBook.setCurPageType(curPageType);
        jobBook.setPages(pages);
        JobBookEvent2 jobBookEvent2 = new JobBookEvent2(jobBook);
        EventBus.getDefault().post(jobBookEvent2);
    }

    @Override
    public bookmodel.BookInfo2 getCReaderConfig() {
        // Fills a BookInfo2 by its setters: the app id as title, the book directory, the reader
        // version constant as password and the device's unique integer as page count.
        bookmodel.BookInfo2 bookInfo = new bookmodel.BookInfo2();
        bookInfo.setTitle(AppInfo2.getAppId());
        bookInfo.setDirectory(BookDirectories.getBookDirectory(application).getDirectory());
        bookInfo.setPassword(BookProviderUris.ssreaderVersion);
        bookInfo.setPageCount(DeviceIdentity.getUniqueInteger());
        return bookInfo;
    }

    @Override
    public String getCReaderCurUserName() {
        // The getCReaderCur* and getCReader*(username, uniqueId) methods pass straight through to
        // UserSessionStore with no checks or defaults added.
        return UserSessionStore.getUserName();
    }

    @Override
    public String getCReaderCurUserRootDir() {
        return UserSessionStore.getUserDirPath();
    }

    @Override
    public String getCReaderPublicDir() {
        return UserSessionStore.getPublicDirPath();
    }

    @Override
    public String getCReaderUserNameAll(String username, String uniqueId) {
        return UserSessionStore.getUserNameForUser(username, uniqueId);
    }

    @Override
    public String getCReaderUserId(String username, String uniqueId) {
        return UserSessionStore.getUid(username, uniqueId);
    }

    @Override
    public String getCReaderUserLibInfo(String username, String uniqueId) {
        return UserSessionStore.getLibInfo(username, uniqueId);
    }

    @Override
    public String getCReaderBindingInfo(String username, String uniqueId) {
        return UserSessionStore.getBindingInfo(username, uniqueId);
    }


    @Override
    public SQLiteDatabase getCReaderUserDB() {
        // Paired with closeCReaderUserDB; both go to UserDbHelper.
        return UserDbHelper.getDatabase();
    }

    @Override
    public void closeCReaderUserDB() {
        UserDbHelper.closeDatabase();
    }

    @Override
    public void setCReaderUserName(String userName) {
        // A null or empty name marks the session as not local before the pending name is stored,
        // so both values always come from the same input.
        UserSessionStore.setLocalAccount(!TextUtils.isEmpty(userName));
        UserSessionStore.setPendingUserName(userName);
    }

    @Override
    public boolean isSupportAnalysis(String format) {
        // Matching ignores case: "EPUB", "pdg", "Txt" and "PDF" all return true, while any other
        // format, including null, returns false.
        if ("epub".equalsIgnoreCase(format)) {
            return true;
        } else if ("pdg".equalsIgnoreCase(format) || "txt".equalsIgnoreCase(format)) {
            return true;
        } else if ("pdf".equalsIgnoreCase(format)) {
            return true;
        }
        return false;
    }

    @Override
    public void share(Activity activity, CBook book) {
        String extras = book.getExtras();
        // Only books whose extras hold a DalneTiaFile1 are shared; a null extras value does
        // nothing, and a parse or share failure is printed and swallowed, so the reader never sees
        // an exception.
        if (extras != null) {
            try {
                DalneTiaFile1 diskFile = JsonUtils.fromJson(extras, DalneTiaFile1.class);
                CloudDetailsActivity.shareCloudFile(activity, diskFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void share(Activity activity, CBook book, String content, int requestCode) {
        // The excerpt overload always shares as a rendered image card; see shareBookExcerpt.
        shareBookExcerpt(activity, book, content, requestCode);
    }

    /**
     * SHARE_URL is encoded into the QR code when the book has no page URL; the prefix and suffix
     * name the temporary JPEG files.
     */
    public static final String SHARE_URL = "https://app.example/t";
    public static final String SHARE_FILE_PREFIX = "lib_reader_share_";
    public static final String JPG_SUFFIX = ".jpg";
    public static final int SHARE_MAX_LINES = 4;

    /**
     * The card is built in three steps: the views are filled, the root is measured and laid out
     * off screen, then it is drawn into a file. The order matters because the view is never
     * attached to a window.
     */
    public final void shareBookExcerpt(Activity context, CBook book, String markContent, int requestCode) {
        // 1、inflate View
        View shareLayout = LayoutInflater.from(context).inflate(
                R.layout.lib_epub_share_layout, null);
        TextView contentView = (TextView) shareLayout
                .findViewById(R.id.shareContentTv);
        ScrollView shareRootLayout = (ScrollView) shareLayout.findViewById(R.id.shareRoot);
        ImageView iv_divider = (ImageView) shareLayout.findViewById(R.id.iv_divider);
        LinearLayout tv_tips = (LinearLayout) shareLayout.findViewById(R.id.shareBottomLayout);
        // The drawing cache is enabled before layout and disabled again only after the image is
        // saved and forwarded.
        shareRootLayout.setDrawingCacheEnabled(true);
        ImageView ivQrCode = (ImageView) shareLayout.findViewById(R.id.shareBookQrCodeIv);
        shareRootLayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        TextView tvAccount = (TextView) shareLayout.findViewById(R.id.shareAuthor);
        TextView tv_book_author = (TextView) shareLayout.findViewById(R.id.shareBookAuthor);
        TextView tv_time = (TextView) shareLayout.findViewById(R.id.shareTime);
        TextView tv_book_name = (TextView) shareLayout.findViewById(R.id.shareBookName);
        ImageView iv_book_cover = (ImageView) shareLayout.findViewById(R.id.shareBookCover);
        contentView.setText(markContent);

        // Names longer than four characters are cut to four plus "..."; for example "abcdefg"
        // becomes "abcd...", while "abcd" is shown unchanged and an empty name leaves the layout's
        // default text.
        String puidAccount = AccountManager.getInstance().getAccount().getName();
        if (!TextUtils.isEmpty(puidAccount)) {
            if (puidAccount.length() > 4)
                puidAccount = puidAccount.substring(0, 4) + "...";
            tvAccount.setText(puidAccount);
        }

        // The date uses the device's default locale and time zone in year-month-day form.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String nowTime = dateFormat.format(new Date());
        tv_time.setText(nowTime);

        // The cover file for the ssid is decoded at full size (inSampleSize 1); if decoding fails,
        // the bitmap is null and the cover view stays empty.
        if (!TextUtils.isEmpty(book.getSsid())) {
            File f = BookPathUtils.getCoverFileForId(context, book.getSsid());
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(f.getAbsolutePath(), options);
            iv_book_cover.setImageBitmap(bitmap);
        }
        // The book title is inserted into the localized string resource.
        tv_book_name.setText(String.format(context.getResources().getString(R.string.lib_epub_share_extracted_from), book.getTitle()));
        if (!TextUtils.isEmpty(book.getAuthor())) {
            tvAccount.setVisibility(View.VISIBLE);
            tv_book_author.setText(book.getAuthor());
        }
        // With a page URL, the QR code links to it and the divider and tips are shown. Without
        // one, the QR code uses SHARE_URL, the divider becomes INVISIBLE so it keeps its space,
        // and the tips are GONE. Both codes are 60 dp square.
        if (!TextUtils.isEmpty(book.getPageUrl())) {
            iv_divider.setVisibility(View.VISIBLE);
            tv_tips.setVisibility(View.VISIBLE);
            Bitmap qrcode = QrCodeUtil.
                    encodeQrBitmap(book.getPageUrl(),
                            (int) DimensionUtils.dpToPx(context, 60.0F), (int) DimensionUtils
                                    .dpToPx(context, 60.0F));
            ivQrCode.setImageBitmap(qrcode);
        } else {
            iv_divider.setVisibility(View.INVISIBLE);
            tv_tips.setVisibility(View.GONE);
            Bitmap qrcode = QrCodeUtil.
                    encodeQrBitmap(SHARE_URL,
                            (int) DimensionUtils.dpToPx(context, 60.0F), (int) DimensionUtils
                                    .dpToPx(context, 60.0F));
            ivQrCode.setImageBitmap(qrcode);
        }
        // 2、 measure & layout
        int widthSpec = View.MeasureSpec.makeMeasureSpec(
                DeviceUtils.getScreenWidth(context),
                View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        shareRootLayout.measure(widthSpec, heightSpec);
        shareRootLayout.layout(0, 0, DeviceUtils.getScreenWidth(context),
                shareRootLayout.getMeasuredHeight());

        // 3、build drawingCache
        shareRootLayout.buildDrawingCache(true);
        // On a write failure the path is an empty string, and it is still handed to the forward
        // screen.
        String filePath = saveScrollViewAsImage(shareRootLayout);
        ForwardAttachmentFactory.startPictureForward(context,
                filePath, "", requestCode);
        shareRootLayout.setDrawingCacheEnabled(false);
    }

    public final String saveScrollViewAsImage(ScrollView shareRootLayout) {
        String filePath = "";
        // ARGB_4444 uses 2 bytes per pixel, so a 1080 x 3000 card needs about 6.5 MB, half of what
        // ARGB_8888 would need.
        Bitmap bitmap = Bitmap.createBitmap(shareRootLayout.getWidth(), shareRootLayout.getHeight(),
                Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        shareRootLayout.draw(canvas);
        BufferedOutputStream bos = null;
        try {
            File dir = AppDirectories.getExternalCacheSubDirectory(shareRootLayout.getContext(),
                    "temp").getDirectory();
            // The current time in milliseconds makes each share file name distinct within the
            // app's external cache "temp" directory.
            File f = new File(dir, SHARE_FILE_PREFIX + System.currentTimeMillis() + JPG_SUFFIX);
            if (!f.exists()) f.createNewFile();
            bos = new BufferedOutputStream(new FileOutputStream(f));
            // JPEG quality 80 is used; JPEG has no alpha channel, so any transparent areas are
            // flattened.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            filePath = f.getAbsolutePath();
            bos.flush();
            bos.close();
        } catch (IOException e) {
            LogFacade.createWriter().e("ReaderCallBackImpl", null, e);
        } finally {
            // The bitmap is recycled whether or not writing succeeded, since only the file is used
            // after this point.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return filePath;
    }

    // 拼接标记的起止位置：文件,内容,偏移-文件,内容,偏移
    public final String buildMarkPosition(PageMark pageMark) {
        // For example, a mark from file 2, content 15, offset 30 to file 2, content 18, offset 4
        // becomes "2,15,30-2,18,4".
        return pageMark.getFileId() + "," + pageMark.getContentId() +
                "," + pageMark.getOffset() +
                "-" +
                pageMark.getFileId2() + "," + pageMark.getContentId2() +
                "," + pageMark.getOffset2();
    }

    @Override
    public Uri getUriForFile(Context context, File file) {
        // The authority is the app id followed by ".appFileProvider"; it must match a FileProvider
        // declared in the manifest, or getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, AppInfo2.getAppId() + ".appFileProvider", file);
    }

}
