/*
 * Holds process-wide reader state behind a lazily created singleton: the host callback, the HTTP
 * user agent and cookie handler, and the list of read-event listeners. Static helpers choose the
 * reading activity by book format and launch it, or show a toast when the format has no activity.
 * Note, share and user queries are forwarded to the callback installed by init; until then an
 * EmptyCReaderCallback answers them. Page-flip events fan out to every registered listener in
 * registration order.
 */
package com.elnoren.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.elnoren.android.widget.CxToast;
import com.elnoren.reader.epub.EpubActivity;
import com.elnoren.reader.epub.MarkNoteListener;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.pdz.PdzActivity;
import com.elnoren.router.reader.bean.CBook;
import app.net3.CookieHandler;

import java.util.ArrayList;
import java.util.List;

public class CReader {
    /**
     * Intent extra keys; ARGS_CBOOK and ARGS_CBOOK_ONLINE are also used by ReaderService when it
     * starts the reading activities.
     */
    public static final String ARGS_CBOOK = "cBook";
    public static final String ARGS_CBOOK_ONLINE = "cBookonline";
    public static final String ARGS_NOTE_ID = "noteId";
    public static final String ARGS_PAGE_MARK = "pageMark";

    public static final int SHARE_REQUEST_CODE = 1;
    public static final int TAKE_NOTE_REQUEST_CODE = 0;
    public static final int OPEN_NOTE_CODE = 2;
    public static final int EDIT_NOTE_CODE = 3;

    private static CReader sInstance;
    /**
     * Starts as an EmptyCReaderCallback so delegating calls made before init still reach a
     * callback instead of being dropped by the null checks.
     */
    private CReaderCallback callback = new EmptyCReaderCallback();
    private String userAgent;
    private CookieHandler cookieHandler;

    private final List<CReadEventListener> readEventListenerList = new ArrayList<>();
    public static boolean DEVELOP = false;

    private CReader() {

    }

    /**
     * The lock is taken only while sInstance is still null; after the first creation every call
     * returns the same instance without locking.
     */
    public static CReader get() {
        if (sInstance == null) {
            synchronized (CReader.class) {
                if (sInstance == null) {
                    sInstance = new CReader();
                }
            }
        }
        return sInstance;
    }

    public static Intent getOpenBookIntent(Context context, CBook cBook) {
        Intent intent = null;
        // EPUB, TXT and PDZX books open in EpubActivity; PDZ, PDG and PDF books open in
        // PdzActivity. Any other format leaves the intent null. For a PDF book, the result is an
        // intent for PdzActivity carrying the book under the key "cBook".
        if (cBook.getFormat().isEpub() || cBook.getFormat().isTxt() || cBook.getFormat().isPdzx()) {
            intent = new Intent(context, EpubActivity.class);
            intent.putExtra(ARGS_CBOOK, cBook);
        } else if (cBook.getFormat().isPdz() || cBook.getFormat().isPdg() || cBook.getFormat().isPdf()) {
            intent = new Intent(context, PdzActivity.class);
            intent.putExtra(ARGS_CBOOK, cBook);
        }
        return intent;

    }

    public static void openBook(Context context, CBook cBook) {
        Intent intent = getOpenBookIntent(context, cBook);
        if (intent != null) {
            context.startActivity(intent);
        } else {
            // A null intent means the format has no reader, so a toast reporting the format as
            // unsupported is shown instead of starting anything.
            CxToast.makeText(context, "该格式暂不支持").show();
        }
    }

    public void addReadEventListener(CReadEventListener listener) {
        // The contains check keeps each listener registered once, by equals, so it receives each
        // flip event once.
        if (!readEventListenerList.contains(listener)) {
            readEventListenerList.add(listener);
        }
    }

    public void removeReadEventListener(CReadEventListener listener) {
        readEventListenerList.remove(listener);
    }

    public void sendFlipPageEvent(CBook cBook, int position, int total) {
        for (CReadEventListener listener : readEventListenerList) {
            // Listeners are called in the order they were added.
            if (listener != null) listener.onFlipPage(cBook, position, total);
        }
    }

    public String getUserPuid() {
        if (callback != null) {
            // Returns whatever the callback gives; with the default EmptyCReaderCallback that is
            // its own answer, and null only if callback is null.
            return callback.getUserId();
        }
        return null;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public CookieHandler getCookieHandler() {
        return cookieHandler;
    }

    public void init(@NonNull CReaderCallback callback) {
        // Replaces the default callback; every forwarding method below then reaches this object.
        this.callback = callback;
    }

    public void initHTTP(String userAgent, CookieHandler cookieHandler) {
        this.userAgent = userAgent;
        this.cookieHandler = cookieHandler;
    }

    public boolean isShowNote() {
        if (callback != null) {
            return callback.isShowNote();
        }
        // With no callback, notes are shown by default.
        return true;
    }

    public void takeNotes(Activity activity, CBook cBook, PageMark pageMark, int requestCode) {
        if (callback != null) {
            callback.takeNotes(activity, cBook, pageMark, requestCode);
        }
    }

    public void openNote(Activity activity, CBook cBook, PageMark pageMark, int requestCode) {
        if (callback != null) {
            callback.openNote(activity, cBook, pageMark, requestCode);
        }
    }

    public void editNote(Activity activity, CBook cBook, PageMark pageMark, int requestCode) {
        if (callback != null) {
            callback.editNote(activity, cBook, pageMark, requestCode);
        }
    }

    public void deleteNote(Activity activity, CBook cBook, PageMark pageMark) {
        if (callback != null) {
            // A null SyncCallback is passed, so this call gets no completion result back.
            callback.deleteNote(activity, cBook, pageMark, null);
        }
    }

    public void loadNote(Activity activity, CBook cBook, PageMark pageMark, MarkNoteListener callback) {
        if (this.callback != null) {
            // The parameter named callback shadows the field, so the field is reached through
            // this.callback.
            this.callback.loadNote(activity, cBook, pageMark, callback);
        }
    }

    public void loadNotes(Activity activity, CBook cBook, List<PageMark> pageMarks, MarkNoteListener callback) {
        if (this.callback != null) {
            this.callback.loadNotes(activity, cBook, pageMarks, callback);
        }
    }

    public void share(Activity activity, CBook cBook) {
        if (callback != null) {
            callback.share(activity, cBook);
        }
    }

    public void share(Activity activity, CBook cBook, String content, int requestCode) {
        if (callback != null) {
            // The content argument is passed into the callback's parameter named format.
            callback.share(activity, cBook, content, requestCode);
        }
    }

    public CReaderCallback getCallback() {
        return callback;
    }
}
