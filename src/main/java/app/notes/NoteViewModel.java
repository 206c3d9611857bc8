/*
 * Runs the reader's note operations for one book off the caller's thread and reports each outcome
 * through LiveData. Every task first calls initNoteManager, which lazily builds the shared
 * NoteXmlParser and opens the book's annotation file, so no setup call is needed beforehand. Reads
 * of notes happen under noteManager.lock. Adds, deletes and saves hand the parser AnnotationData
 * tagged with the current page. Methods returning LiveData deliver one value, while saveNote and
 * saveAllNotes only log their outcome.
 */
package app.notes;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.annotation.AnnotationData;
import app.note.shape.NoteShape;
import com.gartetor.util.FileHashUtils;

import com.elnoren.android.log.LogFacade;
import com.elnoren.reader.CReader;
import com.elnoren.reader.pdz.bean.BookNote;

import reader.core.BookTaskBase;
import app.net2.Resource2;
import reader.core.RxTaskRunner;
import reader.model.PageInfo2;
import reader.model.ReaderContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NoteViewModel extends BookTaskBase {
    public static final String TAG = "b";

    /**
     * Parser holding this book's notes; null until the first initNoteManager call, then reused by
     * every task.
     */
    public NoteXmlParser noteManager;

    public NoteViewModel(ReaderContext bookStorage) {
        super(bookStorage);
    }

    /**
     * 初始化笔记管理对象
     */
    public final synchronized void initNoteManager() {
        // The annotation file is keyed by the book's ssId when the book is online or has one,
        // otherwise by the MD5 of the local book file.
        String fileMD5 = bookStorage.isOnline() || bookStorage.getSsId() != null
                ? bookStorage.getSsId() : FileHashUtils.getFileMd5(new File(bookStorage.getBook().getBookPath()));
        // Built only once per view model; because the method is synchronized, two concurrent tasks
        // cannot each create a parser.
        if (noteManager == null) {
            String title = bookStorage.isOnline() ?
                    bookStorage.getOnlineBook().getBookName() : bookStorage.getBook().getTitle();
            noteManager = new NoteXmlParser(fileMD5, title);
            noteManager.setHomeDir(bookStorage.getHomeFolder());
            noteManager.setPublicDir(CReader.get().getCallback().getCReaderPublicDir());
        }
        // The document is opened on first use and again whenever the parser reports it not loaded,
        // from the current user's root folder plus note/<key>.ann, creating the note folder first
        // if absent; for key abc the path ends in note/abc.ann.
        if (!noteManager.isLoaded()) {
            String dir = CReader.get().getCallback().getCReaderCurUserRootDir() +
                    File.separator + "note";
            File file = new File(dir);
            if (!file.exists()) file.mkdirs();
            noteManager.openDocument(dir + File.separator + fileMD5 + ".ann");
        }
    }

    /**
     * Produces one BookNote per entry returned by loadZoomPages, for listing the pages that carry
     * notes; the result is delivered with postValue, which LiveData accepts from any thread.
     */
    public LiveData<Resource2> getBookNotes() {
        MutableLiveData<Resource2> result = new MutableLiveData<>();
        disposables.runAsync(new RxTaskRunner.Callback<Resource2>() {
            @Override
            public void onError(Throwable cause) {
                result.postValue(Resource2.ofError(cause.getMessage()));
            }

            @Override
            public Resource2 call() throws Exception {
                initNoteManager();
                List<Map<String, Object>> list;
                // The lock is held only while the parser reads, not while the maps are converted.
                synchronized (noteManager.lock) { list = noteManager.loadZoomPages(); }
                // A null list becomes an error Resource2 rather than an empty success.
                if (list == null)
                    return Resource2.ofError("get book note null");
                List<BookNote> bookNotes = new ArrayList<>();
                for (Map<String, Object> map : list) {
                    BookNote bookNote = new BookNote();
                    // pageNum arrives as a String and is parsed, so "12" becomes page 12, while
                    // pageType and datetime must already be boxed Integer and Long; a missing key
                    // leaves the BookNote's default, and a non-numeric pageNum throws out of
                    // call().
                    if (map.containsKey("pageNum"))
                        bookNote.setPageNo(Integer.parseInt((String)map.get("pageNum")));

                    if (map.containsKey("pageType"))
                        bookNote.setPageType((Integer) map.get("pageType"));
                    if (map.containsKey("datetime"))
                        bookNote.setTime((Long) map.get("datetime"));
                    bookNotes.add(bookNote);
                }
                return Resource2.success(bookNotes);
            }

            @Override
            public void onResult(Resource2 resource) {
                result.postValue(resource);
            }
        });
        return result;
    }

    /**
     * Loads the notes of page p and turns each AnnotationData into a NoteShape, dropping any that
     * convert to null. Unlike getBookNotes it delivers with setValue, which LiveData accepts only
     * on the main thread.
     */
    public LiveData<Resource2> getPageNotes(PageInfo2 p) {
        MutableLiveData<Resource2> result = new MutableLiveData<>();
        disposables.runAsync(new RxTaskRunner.Callback<Resource2>() {
            @Override
            public Resource2 call() throws Exception {
                initNoteManager();
                List<AnnotationData> list;
                // Page number and type reach the parser as strings and the page size as its x and
                // y, e.g. page 7 of type 2 sized 800×1200 is passed as "7", "2", 800, 1200.
                synchronized (noteManager.lock) { list = noteManager.loadPageNotes("" + p.pageNo, "" + p.pageType,
                        p.getSize().x, p.getSize().y); }
                if (list == null)
                    return Resource2.ofError(String.format("get page:%d note null", p.getPageNo()));
                List<NoteShape> shapes = new ArrayList<>();
                for (AnnotationData data : list) {
                    NoteShape shape = data.toAnnotation();
                    if (shape != null) {
                        shapes.add(shape);
                    }
                }
                return Resource2.success(shapes);
            }

            @Override
            public void onError(Throwable cause) {
                result.setValue(Resource2.ofError(cause.getMessage()));
            }

            @Override
            public void onResult(Resource2 resource) {
                result.setValue(resource);
            }
        });
        return result;
    }

    /**
     * Appends one shape as a note on the current page and reports true only when the parser
     * accepted it; with no current page or a null shape the result is false and the parser is
     * never touched.
     */
    public LiveData<Boolean> addNote(NoteShape shape) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        disposables.runAsync(new RxTaskRunner.Callback<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                PageInfo2 p = bookStorage.getCurrentPage();
                if (p == null || shape == null)
                    return Boolean.FALSE;
                initNoteManager();
                AnnotationData noteData = shape.toData();
                // The note is filed under the current page: pageNum and pageType, the keys the
                // parser reads.
                noteData.pageNum = String.valueOf(bookStorage.getCurrentPage().pageNo);
                noteData.pageType = String.valueOf(bookStorage.getCurrentPage().pageType);
                boolean status = noteManager.appendNote(noteData);
                // On success the shape takes noteData.extra as its time, so the shape on screen
                // carries the same value as the stored record.
                if (status)
                    shape.setTime(noteData.extra);
                return status;
            }

            @Override
            public void onError(Throwable cause) {
                result.setValue(Boolean.FALSE);
                LogFacade.createWriter().d(TAG, "add note error: " + cause.getMessage());
            }

            @Override
            public void onResult(Boolean aBoolean) {
                result.setValue(aBoolean);
                LogFacade.createWriter().d(TAG, "add note " + (aBoolean ? "success" : "fail"));
            }
        });
        return result;
    }

    /**
     * Removes the note matching shape from the current page; as in addNote, the data is tagged
     * with the current page number and type before removeNote receives it, and the same null
     * checks return false.
     */
    public LiveData<Boolean> deleteNote(NoteShape shape) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        disposables.runAsync(new RxTaskRunner.Callback<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                PageInfo2 p = bookStorage.getCurrentPage();
                if (p == null || shape == null)
                    return Boolean.FALSE;
                initNoteManager();
                AnnotationData noteData = shape.toData();
                noteData.pageNum = String.valueOf(bookStorage.getCurrentPage().pageNo);
                noteData.pageType = String.valueOf(bookStorage.getCurrentPage().pageType);
                return noteManager.removeNote(noteData);
            }

            @Override
            public void onError(Throwable cause) {
                result.setValue(Boolean.FALSE);
                LogFacade.createWriter().d(TAG, "delete note error: " + cause.getMessage());
            }

            @Override
            public void onResult(Boolean aBoolean) {
                result.setValue(aBoolean);
                LogFacade.createWriter().d(TAG, "delete note " + (aBoolean ? "success" : "fail"));
            }
        });
        return result;
    }

    /**
     * Writes all notes through the parser's save in the background; nothing is returned, and
     * success or failure is only logged.
     */
    public void saveAllNotes() {
        disposables.runAsync(new RxTaskRunner.Callback<Boolean>() {
            @Override
            public void onError(Throwable cause) {
                LogFacade.createWriter().d(TAG, "save all note error: " + cause.getMessage());
            }

            @Override
            public Boolean call() throws Exception {
                initNoteManager();
                return noteManager.save();
            }

            @Override
            public void onResult(Boolean resource) {
                LogFacade.createWriter().d(TAG, "save all note " + (resource ? "success" : "fail"));
            }
        });
    }

    /**
     * Stores changes to an existing note via updateNote, tagging it with the current page like
     * addNote; on success the shape's time is refreshed from data.extra, and the outcome is only
     * logged.
     */
    public void saveNote(NoteShape shape) {
        disposables.runAsync(new RxTaskRunner.Callback<Boolean>() {
            @Override
            public void onError(Throwable cause) {
                LogFacade.createWriter().d(TAG, "save note error: " + cause.getMessage());
            }

            @Override
            public Boolean call() throws Exception {
                PageInfo2 p = bookStorage.getCurrentPage();
                if (p == null || shape == null)
                    return Boolean.FALSE;
                initNoteManager();
                AnnotationData data = shape.toData();
                data.pageNum = String.valueOf(bookStorage.getCurrentPage().pageNo);
                data.pageType = String.valueOf(bookStorage.getCurrentPage().pageType);
                boolean res = noteManager.updateNote(data);
                if (res)
                    shape.setTime(data.extra);
                return res;
            }

            @Override
            public void onResult(Boolean resource) {
                LogFacade.createWriter().d(TAG, "save note " + (resource ? "success" : "fail"));
            }
        });
    }

    /**
     * Removes every note of the page named by note, passing its number and type as strings, e.g.
     * page 12 of type 3 becomes "12" and "3"; a null note yields false.
     */
    public LiveData<Boolean> deletePageNotes(BookNote note) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        disposables.runAsync(new RxTaskRunner.Callback<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (note == null)
                    return Boolean.FALSE;
                initNoteManager();
                return noteManager.removePage(note.getPageNo() + "", note.getPageType() + "");
            }

            @Override
            public void onError(Throwable cause) {
                result.setValue(Boolean.FALSE);
                LogFacade.createWriter().d(TAG, "delete page notes error: " + cause.getMessage());
            }

            @Override
            public void onResult(Boolean resource) {
                result.setValue(resource);
                LogFacade.createWriter().d(TAG, "delete page notes " + (resource ? "success" : "fail"));
            }
        });
        return result;
    }
}
