/*
 * Extends the scan result screen so that tapping a scanned file opens the upload form for it. For
 * books, the file's extension picks a parser that builds a Book, whose title, author and path go
 * to FileUploadFormActivity. For audio, the AudioFileFilter lookup or a fallback AudioItem is sent
 * instead. The form's "uploadFinished" result, or an upload-finished local broadcast received
 * while this screen exists, sets a flag that makes finish report RESULT_OK.
 */
package com.elnoren.mobile.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnoren.bookshelf.imports.AudioFileFilter;
import com.elnoren.bookshelf.imports.AudioItem;
import com.elnoren.bookshelf.imports.BookMetaParser;
import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.bookshelf.imports.ScanBookResultActivity;
import com.elnoren.document.Book;
import com.elnoren.mobile.R;
import com.elnoren.upload.entity.UploadFileInfo;
import com.elnoren.util.EpubParser;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import uploadservice.UploadActions;

import java.io.File;

@NBSInstrumented
public class UplaodScanResultActivity extends ScanBookResultActivity {
    /**
     * Same value as the 65281 request code that the form uses when it opens the upload list.
     */
    public static final int REQUEST_CODE_UPLOAD = 0xff01;
    public ScanResultReceiver receiver;
    public boolean uploadFinished;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onFileClicked(ImportFileInfo info) {
        if (scanType == UploadFileInfo.bookType) {
            Book book = null;
            // 1: EPUB, 2: PDF
            int format = detectBookType(info);
            if (format == 1) {
                book = parseEpubBook(info);
            } else if (format == 2) {
                book = parsePdfBook(info);
            } else if (format == 5) {
                book = parseFileBook(info);
            } else if (format == 4) {
                // Format 4 is not parsed: the Book carries only the file name as its title, so the
                // author extra is sent as null.
                book = new Book();
                book.title = info.getName();
            }

            if (book != null) {
                Intent intent = new Intent(this, FileUploadFormActivity.class);
                intent.putExtra("title", book.title);
                intent.putExtra("autor", book.author);
                intent.putExtra("path", info.getAbsolutePath());
                startActivityForResult(intent, REQUEST_CODE_UPLOAD);
                overridePendingTransition(R.anim.slide_in_right, com.gartetor.R.anim.scale_out_left);
            }
        } else if (scanType == UploadFileInfo.audioType) {
            AudioItem audioItem = AudioFileFilter.queryAudioItem(this, info.getAbsolutePath());
            Intent intent = new Intent(this, FileUploadFormActivity.class);
            // When the lookup finds nothing, a minimal item with the path and file name is built,
            // so the form always receives a path.
            if (audioItem == null) {
                audioItem = new AudioItem();
                audioItem.setUrl(info.getAbsolutePath());
                audioItem.setTitle(info.getName());
            }
            intent.putExtra("audio", audioItem);
            // Only the audio branch sets "type"; the book branch relies on the form's book
            // default.
            intent.putExtra("type", UploadFileInfo.audioType);
            startActivityForResult(intent, REQUEST_CODE_UPLOAD);
            overridePendingTransition(R.anim.slide_in_right, com.gartetor.R.anim.scale_out_left);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        // If no upload finished, no result is set and the caller sees the platform default
        // RESULT_CANCELED.
        if (uploadFinished) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    /**
     * Returns Book.getBookType of the extension including its dot; for example, "notes.epub" has
     * its last dot at index 5 and passes ".epub", while a directory or a name with no dot returns
     * -1.
     */
    public final int detectBookType(File file) {
        String fileName = null;
        int index = -1;
        if (file.isFile()) {
            fileName = file.getName();
            index = fileName.lastIndexOf('.');
            if (index > -1) {
                return Book.getBookType(fileName.substring(index));
            }
        }
        return index;
    }

    public final Book parseEpubBook(File file) {
        EpubParser epubParser = EpubParser.getInstance(this);

        Book dbBook = epubParser.getBookInfo(file.getAbsolutePath(),
                "com/elnoren/document/Book");
        // Only the five fields in copyBookInfo are taken from the parsed result; type, path and
        // the completed flag are then set here.
        Book book = new Book();
        copyBookInfo(book, dbBook);
        book.setBookType(1);
        book.setBookPath(file.getAbsolutePath());
        book.setCompleted(1);

        return book;
    }

    public final Book parsePdfBook(File file) {
        Book book = new Book();
        String bookName = file.getName();
        // The cut is found on the lowercased name, so any case works; for example, "Guide.PDF"
        // cuts at index 5 to "Guide". A name without ".pdf" gives index -1 and substring throws.
        // The title keeps the full file name.
        book.setSsid(bookName.substring(0, bookName.toLowerCase().lastIndexOf(".pdf")));
        book.setSsid(book.getSsid());
        book.setBookPath(file.getAbsolutePath());
        book.setBookType(2);
        book.setTitle(bookName);
        book.setCompleted(1);
        return book;
    }

    public final Book parseFileBook(File file) {
        BookMetaParser parser = new BookMetaParser();
        return parser.parseBookFromPath(file.getAbsolutePath());
    }

    public final void copyBookInfo(Book dest, Book src) {
        dest.setTitle(src.title);
        dest.setAuthor(src.author);
        dest.setSubject(src.subject);
        dest.setPublisher(src.publisher);
        dest.setPublishdate(src.publishdate);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_UPLOAD && resultCode == RESULT_OK) {
            if (data != null) {
                // When data is present, its value replaces the flag, even with false; a null
                // Intent leaves any value set earlier by the receiver.
                uploadFinished = data.getBooleanExtra("uploadFinished", false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);

        receiver = new ScanResultReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UploadActions.ACTION_UPLOAD_FINISHED);
        // Registered in onCreate and unregistered in onDestroy, so the broadcast is received for
        // the screen's whole life, including while the form is on top.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    public class ScanResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(UploadActions.ACTION_UPLOAD_FINISHED)) {
                // Sets the same flag that the form result sets, so finish reports RESULT_OK.
                uploadFinished = true;
            }
        }
    }
}
