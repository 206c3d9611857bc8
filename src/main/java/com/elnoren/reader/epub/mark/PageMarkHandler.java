/*
 * Handles text selection and underline annotations on EPUB pages, for both PageView and
 * BookPageView. A double tap turns the word under the finger into a new PageMark selection, touch
 * moves drag its start or end handle under a circular magnifier, and taps or long presses on
 * existing marks open a popup menu. From that menu the user can underline, copy, share, write or
 * edit a note, recolor or delete. Each change is written to NoteRepository, uploaded when the user
 * is logged in, and followed by reloading the view model's annotations. PageMarkRenderer does the
 * hit testing and selection drawing, and registered MarkListeners are told when marking starts or
 * ends.
 */
package com.elnoren.reader.epub.mark;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.reader.CReader;
import com.elnoren.reader.R;
import com.elnoren.reader.AccountResultListener;
import com.elnoren.reader.DeleteConfirmDialog;
import com.elnoren.reader.DialogHelper;
import com.elnoren.reader.epub.EpubViewModel;
import com.elnoren.reader.epub.MarkNote;
import com.elnoren.reader.epub.MarkNoteListener;
import com.elnoren.reader.epub.LineOperationPopup;
import com.elnoren.reader.epub.PageListener;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.PageInfo;
import com.elnoren.reader.epub.nativeapi.PageMediaInfo;
import com.elnoren.reader.epub.nativeapi.TextLineInfo;
import com.elnoren.reader.epub.nativeapi.WordInfo;
import com.elnoren.reader.epub.util.ColorHelper;
import com.elnoren.reader.epub.widget.BookPageView;
import com.elnoren.reader.epub.widget.PageView;
import com.elnoren.reader.util.DeviceUtils;
import com.elnoren.reader.util.ListUtils;
import com.elnoren.reader.util.ReaderCommonUtils;
import com.elnoren.reader.util.UuidUtil;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.font.dao.NoteRepository;

import app.reader.mark.MarkListener;
import app.reader.mark.TouchHandler;

import reader.bookmark.PageMarkRenderer;

import app.util4.SafeRunner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Selection state is kept in the public fields below and shared by all gesture callbacks: a double
 * tap starts a selection, moves drag its handles, and a touch that lands on neither handle clears
 * it. The constructor runs initDimensions, but setMagnifier must still be called before any touch
 * event, because several callbacks use the magnifier without a null check.
 */
@NBSInstrumented
public class PageMarkHandler implements TouchHandler {

    /**
     * Source of the reader, the book and its settings, and the application context;
     * loadAnnotations on it refreshes what the pages draw after a mark changes.
     */
    public final EpubViewModel viewModel;
    /**
     * Passed as the callback to every mark upload; it holds this object only weakly, so a pending
     * message does not keep the handler alive.
     */
    public final EventHandler handler;

    /**
     * Shared PageMarkRenderer, taken from its singleton in initDimensions; it does hit testing,
     * handle rectangles, menu positions and the selected text.
     */
    public PageMarkRenderer helper;

    /**
     * Notified in insertion order by notifyMarkingStart and notifyMarkingEnd; adding the same
     * listener twice makes it hear each event twice.
     */
    public final ArrayList<MarkListener> listeners = new ArrayList<>();

    public DeleteConfirmDialog menuDialog;

    public ImageView magnifier;

    /**
     * Mark being created or edited. A double tap sets it to a new mark, a tap or long press on an
     * existing mark sets it to that mark, and onTouchUp away from both handles resets it to null.
     */
    public PageMark currentMark;

    public int screenWidth;
    public int screenHeight;
    public NoteRepository markStore;
    public LineOperationPopup markPopup;
    /**
     * Set to true by a successful double tap; onTouchMove only updates the selection while this
     * flag is true.
     */
    public boolean selecting;

    /**
     * Ends of the selection, kept in document order: contentId first, then offset within the same
     * contentId. onTouchMove swaps them when a drag crosses the other end.
     */
    public WordInfo startWord, endWord;

    /**
     * At most one of the two drag flags stays true after a move, and it says which end of the
     * selection follows the finger.
     */
    public boolean draggingEnd;
    public boolean draggingStart;

    public int bottomPadding, topPadding;

    public int loupeWidth = 0, loupeHeight = 0;

    /**
     * Position recorded by onTouchUp, used by onTouchMove to decide a drag direction against a 20
     * pixel threshold.
     */
    public float downX;
    public float downY;
    public PageListener pageListener;

    /**
     * Deletes softly: the mark is kept in the store with operation DELETE and a fresh modify time,
     * so the upload can carry the deletion to the server. A linked note, marked by a non-empty
     * note cid, is deleted first through CReader, which needs the context to be an Activity.
     */
    private void deleteMark(Context view) throws Throwable {
        if (!TextUtils.isEmpty(currentMark.getNoteCid())) {
            CReader.get().deleteNote((Activity) view, viewModel.getReader().getBook(), currentMark);
        }
        currentMark.setOperation(PageMark.OPERATION.DELETE.ordinal());
        currentMark.setModifyTime(System.currentTimeMillis());
        markStore.updatePageMark(currentMark);
        if (ReaderCommonUtils.checkLogin()) {
            AccountResultListener.create(viewModel.getApplication().getBaseContext()).uploadMarkWithCallback(currentMark, this.handler);
        }
        // Reloaded last so the pages redraw without the mark that was just removed.
        viewModel.loadAnnotations();
    }

    /**
     * Static accessors that give nested classes and lambdas the handler's store, view model and
     * current mark.
     */
    public static NoteRepository getMarkStore(PageMarkHandler pageMarkHandler) {
        return pageMarkHandler.markStore;
    }

    public static EpubViewModel getViewModel(PageMarkHandler pageMarkHandler) {
        return pageMarkHandler.viewModel;
    }

    public static PageMark getCurrentMark(PageMarkHandler pageMarkHandler) {
        return pageMarkHandler.currentMark;
    }

    @NBSInstrumented
    public static class EventHandler extends Handler {

        private final WeakReference<PageMarkHandler> weakReference;

        public EventHandler(PageMarkHandler handler) {
            super();
            weakReference = new WeakReference<>(handler);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PageMarkHandler handler = weakReference.get();
            if (handler != null) {
                Object object = msg.obj;
                if (object instanceof PageMark) {
                    PageMark pageMark = (PageMark) object;
                    SafeRunner.runQuietly(() -> {
                        // With arg1 equal to 0, a mark already flagged DELETE stays DELETE and any
                        // other mark becomes MODIFY, and the result is written back to the store.
                        // Messages with any other arg1 leave the mark untouched.
                        if (msg.arg1 == 0) {
                            if (pageMark.getOperation() == PageMark.OPERATION.DELETE.ordinal()) {
                                pageMark.setOperation(PageMark.OPERATION.DELETE.ordinal());
                            } else {
                                pageMark.setOperation(PageMark.OPERATION.MODIFY.ordinal());
                            }
                            PageMarkHandler.getMarkStore(handler).updatePageMark(pageMark);
                        }
                    });
                }
            }
        }
    }

    public PageMarkHandler(EpubViewModel viewModel) {
        this.viewModel = viewModel;
        this.handler = new EventHandler(this);
        initDimensions(viewModel.getApplication().getBaseContext());
    }

    public void removeListener(MarkListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onTouchDown(View pageView, MotionEvent event) {
        // Any touch hides the magnifier; onTouchMove shows it again while a handle is dragged.
        magnifier.setVisibility(View.GONE);


        if (helper != null) {
            // Clearing this flag stops onTouchMove from choosing a handle by drag direction, so
            // later drags work only from the handle flags set in onTouchUp.
            helper.setFirstLongSelect(false);

            if (pageView instanceof PageView) {
                // When the page is already in marking mode, the live selected text is saved into
                // the mark and the menu opens in non-selection mode, which treats the mark as new
                // and offers to underline it.
                if (((PageView) pageView).isMarking()) {
                    if (currentMark != null) {
                        currentMark.setContent(helper.getSelectedText(pageView));
                        showMenu(pageView, false);
                    }
                }
            } else if (pageView instanceof BookPageView) {
                if (((BookPageView) pageView).isMarking()) {
                    if (currentMark != null) {
                        currentMark.setContent(helper.getSelectedText(pageView));
                        showMenu(pageView, false);
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouchMove(View pageView, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // Right after a double tap no handle is grabbed yet, so the first move of more than 20
        // pixels picks one. Moving down or right drags the end, and moving up or left drags the
        // start. Downward movement is checked first, so with downY 400 and y 430 the end handle is
        // chosen even if x also moved left.
        if (helper != null && helper.getFirstLongSelect()) {
            if (y - downY > 20) {
                draggingEnd = true;
            } else if (x - downX > 20) {
                draggingEnd = true;
            } else if (downY - y > 20) {
                draggingStart = true;
            } else if (downX - x > 20) {
                draggingStart = true;
            }
        }

        if (selecting && helper != null) {
            // Stops parent views, such as a pager, from taking over the gesture while a handle is
            // dragged.
            pageView.getParent().requestDisallowInterceptTouchEvent(true);
            magnifier.setVisibility(View.VISIBLE);
            notifyMarkingEnd();

            if (pageView instanceof BookPageView) {
                ((BookPageView) pageView).setMarking(true);
            } else if (pageView instanceof PageView) {
                ((PageView) pageView).setMarking(true);
            }

            if (currentMark != null) {
                currentMark.setMarking(true);
            }

            PageInfo pageInfo = null;
            if (pageView instanceof PageView) {
                pageInfo = ((PageView) pageView).getEpubPage().getPageInfo();
            } else if (pageView instanceof BookPageView) {
                pageInfo = ((BookPageView) pageView).getEpubPage().getPageInfo();
            }

            // Dragging the start uses this class's findWordAt, whose hit box reaches one word
            // height above each word. If the finger passes the end word in document order, the
            // roles swap: the old end becomes the start, the hit word becomes the end, and
            // dragging continues on the end handle.
            if (draggingStart && pageInfo != null) {
                draggingEnd = false;
                WordInfo wordInfo = findWordAt(x, y, pageInfo, false);

                if (wordInfo != null && endWord != null) {

                    // Order is by contentId, then by offset, so a word with contentId 5 and offset
                    // 3 comes before one with contentId 5 and offset 7.
                    if ((wordInfo.contentId < endWord.contentId) || (wordInfo.contentId == endWord.contentId && wordInfo.offset < endWord.offset)) {
                        startWord = wordInfo;
                    } else {
                        draggingEnd = true;
                        draggingStart = false;
                        startWord = endWord;
                        endWord = wordInfo;
                    }

                    currentMark.setContentId(startWord.contentId);
                    currentMark.setOffset(startWord.offset);
                    currentMark.setFileId(pageInfo.textInfo.fileId);
                    helper.setStartWord(startWord);

                }

                // The end is written back even when no word was hit, so the mark and the renderer
                // stay in step with endWord.
                if (endWord != null) {
                    currentMark.setContentId2(endWord.contentId);
                    currentMark.setOffset2(endWord.offset);
                    currentMark.setFileId2(pageInfo.textInfo.fileId);
                    helper.setEndWord(endWord);
                }

            }

            // Dragging the end asks the renderer's findWordAt with isEnd set to true. If the hit
            // word is at or before the start, the ends swap and the start handle takes over.
            // Because the test uses <=, a word at the same offset as the start also swaps.
            if (draggingEnd && pageInfo != null) {
                draggingStart = false;

                WordInfo wordInfo = helper.findWordAt(x, y, pageInfo, true);

                if (wordInfo != null && startWord != null) {
                    if ((wordInfo.contentId < startWord.contentId) || (wordInfo.contentId == startWord.contentId && wordInfo.offset <= startWord.offset)) {
                        draggingStart = true;
                        draggingEnd = false;
                        endWord = startWord;
                        startWord = wordInfo;

                    } else {
                        endWord = wordInfo;
                    }

                    currentMark.setContentId2(endWord.contentId);
                    currentMark.setOffset2(endWord.offset);
                    currentMark.setFileId2(pageInfo.textInfo.fileId);
                    helper.setEndWord(endWord);

                    if (startWord != null) {
                        currentMark.setContentId(startWord.contentId);
                        currentMark.setOffset(startWord.offset);
                        helper.setStartWord(startWord);
                        currentMark.setFileId(pageInfo.textInfo.fileId);
                    }

                }
            }

            // The magnifier follows the finger on every processed move, after the selection ends
            // are updated.
            updateMagnifier(pageView, event);

            if (pageView instanceof PageView) {
                ((PageView) pageView).setEditMark(currentMark);
            } else if (pageView instanceof BookPageView) {
                ((BookPageView) pageView).setEditMark(currentMark);
            }

            pageView.invalidate();
        }

        // Returning true while either handle is dragged tells the caller that this handler
        // consumed the move.
        return draggingEnd || draggingStart;
    }

    @Override
    public void onTouchUp(View pageView, MotionEvent event) {
        // Records where the finger is and whether it rests on a selection handle. The handle flags
        // decide what onTouchMove drags next.
        downX = event.getX();
        downY = event.getY();
        if (helper != null) {
            draggingStart = helper.isOnStartHandle((int) downX, (int) downY);
            draggingEnd = helper.isOnEndHandle((int) downX, (int) downY);
            // A touch on neither handle ends the selection: marking mode is cleared, listeners
            // hear notifyMarkingStart, the ends and handle rectangles are reset, and the menu is
            // closed.
            if (!draggingEnd && !draggingStart) {
                if (pageView instanceof PageView) {
                    ((PageView) pageView).setMarking(false);
                } else if (pageView instanceof BookPageView) {
                    ((BookPageView) pageView).setMarking(false);
                }
                notifyMarkingStart();
                currentMark = null;
                startWord = null;
                endWord = null;
                helper.clearHandleRects();

                dismissMenu();
                pageView.postInvalidate();
            }
        }
    }

    @Override
    public boolean onLongPress(View pageView, MotionEvent event) {

        PageInfo pageInfo = null;
        // Checks in priority order: a stored mark under the finger opens the menu in selection
        // mode, an opened shared note is handed to CReader with request code 110, and otherwise
        // page media under the finger is looked up.
        PageMark mark = helper.findMarkAt(event.getX(), event.getY(), pageView);
        PageMark shareMark = helper.findOpenedShareNoteAt(event.getX(), event.getY(), pageView);
        PageMediaInfo info = null;
        if (mark != null) {
            currentMark = mark;
            showMenu(pageView, true);

        } else if (shareMark != null) {
            CReader.get().openNote((Activity) pageView.getContext(), viewModel.getReader().getBook(), shareMark, 110);
        } else {
            if (pageView instanceof PageView && ((PageView) pageView).getEpubPage() != null && ((PageView) pageView).getEpubPage().getPageInfo() != null) {
                pageInfo = ((PageView) pageView).getEpubPage().getPageInfo();
            } else if (pageView instanceof BookPageView && ((BookPageView) pageView).getEpubPage() != null && ((BookPageView) pageView).getEpubPage().getPageInfo() != null) {
                pageInfo = ((BookPageView) pageView).getEpubPage().getPageInfo();
            }

            if (pageInfo != null) {
                info = pageInfo.getPageMediaInfo((int) event.getX(), (int) event.getY());
                // Only media of type 1 is saved to a temporary file and shown; other media types
                // do nothing here.
                if (info != null && info.getType() == 1) {
                    helper.saveTempImageAndShow(pageView.getContext(), info.getFilePath());
                }
            }

        }
        // Reports the press as handled whenever any media was found, even one whose type is not 1.
        return mark != null || info != null || shareMark != null;
    }

    @Override
    public boolean onDoubleTap(View pageView, MotionEvent event) {
        PageInfo pageInfo = null;
        WordInfo[] wordInfos = null;
        if (helper != null) {

            if (pageView instanceof PageView) {
                pageInfo = ((PageView) pageView).getEpubPage().getPageInfo();
            } else if (pageView instanceof BookPageView) {
                pageInfo = ((BookPageView) pageView).getEpubPage().getPageInfo();
            }

            // The renderer returns the word range under the tap. A range is used only when it has
            // exactly two entries and no handle drag is in progress; a null second entry collapses
            // the selection to the first word.
            wordInfos = helper.selectWordRangeAt(event.getX(), event.getY(), pageInfo);
            if (wordInfos != null && wordInfos.length == 2 && !draggingStart && !draggingEnd) {
                pageView.getParent().requestDisallowInterceptTouchEvent(true);
                startWord = wordInfos[0];
                endWord = wordInfos[1] == null ? wordInfos[0] : wordInfos[1];
                if (startWord != null) {
                    if (pageView instanceof PageView) {
                        ((PageView) pageView).setMarking(true);
                        // Builds a new unsaved underline mark with operation DEFAULT and the
                        // default color. Both content ids come from the start word, while offset2
                        // comes from the end word. Both file ids come from the current page, and
                        // the mark is not stored until underlining is chosen in the menu.
                        currentMark = new PageMark();
                        currentMark.setUuid(UuidUtil.generateUuid());
                        currentMark.setBookId(viewModel.getReader().getBook().getId());
                        currentMark.setContentId(startWord.contentId);
                        currentMark.setOffset(startWord.offset);
                        currentMark.setContentId2(startWord.contentId);
                        currentMark.setOperation(PageMark.OPERATION.DEFAULT.ordinal());
                        setDefaultColor(currentMark);
                        currentMark.setOffset2(endWord.offset);
                        currentMark.setMarking(true);
                        currentMark.setCreateTime(System.currentTimeMillis());
                        currentMark.setPuid(CReader.get().getUserPuid());
                        currentMark.setType(PageMark.TYPE.UNDERLINE.ordinal());
                        currentMark.setChapterTitle(helper.getPageTitle(viewModel, ((PageView) pageView).getEpubPage()));
                        currentMark.setFileId(((PageView) pageView).getEpubPage().getPageInfo().textInfo.fileId);
                        currentMark.setFileId2(((PageView) pageView).getEpubPage().getPageInfo().textInfo.fileId);

                        helper.setSelection(startWord, endWord);
                        // Lets the next move pick a handle by drag direction (see onTouchMove).
                        helper.setFirstLongSelect(true);

                        ((PageView) pageView).setEditMark(currentMark);
                        // Listeners hear notifyMarkingEnd when a selection is created, and
                        // onTouchUp calls notifyMarkingStart when it is cleared.
                        notifyMarkingEnd();

                    } else if (pageView instanceof BookPageView) {
                        ((BookPageView) pageView).setMarking(true);
                        // Builds the same new mark as the PageView branch, with the fields taken
                        // from the BookPageView's page.
                        currentMark = new PageMark();
                        currentMark.setUuid(UuidUtil.generateUuid());
                        currentMark.setBookId(viewModel.getReader().getBook().getId());
                        currentMark.setContentId(startWord.contentId);
                        currentMark.setOffset(startWord.offset);
                        currentMark.setContentId2(startWord.contentId);
                        currentMark.setChapterTitle(helper.getPageTitle(viewModel, ((BookPageView) pageView).getEpubPage()));
                        currentMark.setOperation(PageMark.OPERATION.DEFAULT.ordinal());
                        setDefaultColor(currentMark);
                        currentMark.setOffset2(endWord.offset);
                        currentMark.setMarking(true);
                        currentMark.setCreateTime(System.currentTimeMillis());
                        currentMark.setPuid(CReader.get().getUserPuid());
                        currentMark.setType(PageMark.TYPE.UNDERLINE.ordinal());
                        currentMark.setFileId(((BookPageView) pageView).getEpubPage().getPageInfo().textInfo.fileId);
                        currentMark.setFileId2(((BookPageView) pageView).getEpubPage().getPageInfo().textInfo.fileId);

                        helper.setSelection(startWord, endWord);
                        helper.setFirstLongSelect(true);
                        ((BookPageView) pageView).setEditMark(currentMark);
                        notifyMarkingEnd();
                    }

                    // Enables onTouchMove to process handle drags for this selection.
                    selecting = true;
                    pageView.postInvalidate();

                    updateMagnifier(pageView, event);
                }
            }
        }

        // Handled whenever the renderer returned a range, even if no selection was made because a
        // drag was active.
        return wordInfos != null;
    }

    @Override
    public boolean onSingleTap(View pageView, MotionEvent event) {

        // Same order as onLongPress for marks and shared notes. After those, only link media (type
        // 2) is used, and it is resolved to a Bookmark that is passed to the page listener for
        // navigation.
        PageMark mark = helper.findMarkAt(event.getX(), event.getY(), pageView);
        PageMark shareMark = helper.findOpenedShareNoteAt(event.getX(), event.getY(), pageView);
        PageInfo pageInfo = null;
        Bookmark bookmark = null;
        if (pageView instanceof BookPageView && ((BookPageView) pageView).getEpubPage() != null) {
            pageInfo = ((BookPageView) pageView).getEpubPage().getPageInfo();
        } else if (pageView instanceof PageView && ((PageView) pageView).getEpubPage() != null) {
            pageInfo = ((PageView) pageView).getEpubPage().getPageInfo();
        }
        if (mark != null) {
            currentMark = mark;
            showMenu(pageView, true);

        } else if (shareMark != null) {
            CReader.get().openNote((Activity) pageView.getContext(), viewModel.getReader().getBook(), shareMark, 110);
        } else if (pageInfo != null) {
            PageMediaInfo mediaInfo = pageInfo.getPageMediaInfo((int) event.getX(), (int) event.getY());
            if (mediaInfo != null && mediaInfo.getType() == 2) {
                bookmark = helper.getBookmarkByLink(mediaInfo.getFilePath());
                if (bookmark != null) {
                    if (pageListener != null) {
                        pageListener.onBookmarkClick(bookmark);
                    }
                }
            }
        }
        // A link whose bookmark cannot be resolved counts as not handled, so the tap can be used
        // elsewhere.
        return mark != null || bookmark != null || shareMark != null;
    }

    public void addListener(MarkListener listener) {
        listeners.add(listener);
    }

    public void setMagnifier(ImageView magnifier) {
        this.magnifier = magnifier;
    }

    /**
     * 删除批注
     */
    public final void deleteMarkAsync(Context view) {
        // Any exception from the delete, including a note deletion that fails, is swallowed by
        // SafeRunner, so the caller gets no error.
        SafeRunner.runQuietly(() -> deleteMark(view));
    }

    public final void dismissMenu() {
        if (markPopup != null && markPopup.isShowing()) {
            markPopup.dismiss();
        }
    }

    /**
     * 设置默认颜色
     */

    public final void setDefaultColor(PageMark mark) {
        // The color is stored on the mark as a JSON string holding only "colorIndex". This
        // replaces any other content of that string, and getColorIndex reads it back.
        JSONObject markObject = new JSONObject();
        try {
            markObject.put("colorIndex", ColorHelper.COLOR.ZERO.ordinal());
            mark.setMark(markObject.toString());
        } catch (Exception exception) {
            Log.e("EPUB_READER", Log.getStackTraceString(exception));
        }
    }

    public final void setColor(PageMark mark, int colorIndex) {
        JSONObject markObject = new JSONObject();
        try {
            markObject.put("colorIndex", colorIndex);
            mark.setMark(markObject.toString());
        } catch (Exception exception) {
            Log.e("EPUB_READER", Log.getStackTraceString(exception));
        }
    }

    public final void notifyMarkingStart() {
        for (MarkListener listener : listeners) {
            listener.onMarkStart();
        }
    }

    public final void notifyMarkingEnd() {
        for (MarkListener listener : listeners) {
            listener.onMarkEnd();
        }
    }

    /**
     * Recolors the current mark in place: the color JSON is replaced, the modify time is updated,
     * the mark is stored and uploaded when logged in, the annotations are reloaded and the page is
     * redrawn.
     */
    private void changeColor(View pageView, int colorIndex) {
        setColor(currentMark, colorIndex);
        currentMark.setModifyTime(System.currentTimeMillis());
        markStore.updatePageMark(currentMark);

        if (ReaderCommonUtils.checkLogin()) {
            AccountResultListener.create(viewModel.getApplication().getBaseContext()).uploadMarkWithCallback(currentMark, this.handler);
        }
        viewModel.loadAnnotations();
        pageView.postInvalidate();
    }

    private void saveNewMark() throws Throwable {
        // Gives a uuid only to a mark that lacks one. replacePageMark then inserts or overwrites
        // the row for this mark.
        if (ListUtils.isEmpty(currentMark.getUuid())) {
            currentMark.setUuid(UuidUtil.generateUuid());
        }
        markStore.replacePageMark(currentMark);
        if (ReaderCommonUtils.checkLogin()) {
            AccountResultListener.create(viewModel.getApplication().getBaseContext()).uploadMarkWithCallback(currentMark, this.handler);
        }
        viewModel.loadAnnotations();
    }

    private void onMenuClick(boolean selectionMode, View pageView, View actionView) {
        // selectionMode is true for a menu opened on an existing mark and false for a new
        // selection, so this one button either saves the new underline or deletes the existing
        // mark.
        if (actionView.getId() == R.id.drawLineTv) {
            markPopup.dismiss();
            currentMark.setMarking(false);
            // A new mark is added to the page for immediate drawing before it is saved, so the
            // underline appears even while storage is pending.
            if (!selectionMode && currentMark != null) {
                currentMark.setCreateTime(System.currentTimeMillis());
                if (pageView instanceof PageView) {
                    ((PageView) pageView).addMark(currentMark);
                } else if (pageView instanceof BookPageView) {
                    ((BookPageView) pageView).addMark(currentMark);
                }

                SafeRunner.runQuietly(() -> saveNewMark());

            } else if (currentMark != null && !TextUtils.isEmpty(currentMark.getNoteCid())) {

                // A mark that has a note asks for confirmation first; only the confirm button goes
                // on to delete (see onConfirmDelete).
                menuDialog = DialogHelper.getInstance().showDeleteDialog(pageView.getContext(), (v) -> {
                    onConfirmDelete(pageView, v);
                });

            } else {
                deleteMarkAsync(pageView.getContext());
            }

            pageView.invalidate();
        } else if (actionView.getId() == R.id.copyTv) {

            ClipboardManager cmb = (ClipboardManager) pageView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (cmb != null) {
                // An existing mark copies its stored content, while a new selection copies the
                // text the renderer currently has selected.
                if (selectionMode && currentMark != null) {
                    cmb.setText(currentMark.getContent());
                } else {
                    cmb.setText(helper.getSelectedText(pageView));
                }
                CxToast.makeText(pageView.getContext(), pageView.getContext().getResources().getString(R.string.lib_reader_copy_success)).show();
            }
        } else if (actionView.getId() == R.id.shareTv) {
            markPopup.dismiss();
            if (pageView instanceof PageView) {
                ((PageView) pageView).setMarking(false);
            } else if (pageView instanceof BookPageView) {
                ((BookPageView) pageView).setMarking(false);
            }

            pageView.postInvalidate();

            if (helper != null) {
                markPopup.shareContent(helper.getSelectedText(pageView), viewModel.getReader().getBook());
            }

        } else if (actionView.getId() == R.id.writeNoteTv) {
            markPopup.dismiss();
            if (pageView instanceof PageView) {
                ((PageView) pageView).setMarking(false);
            } else if (pageView instanceof BookPageView) {
                ((BookPageView) pageView).setMarking(false);
            }
            pageView.postInvalidate();
            if (helper != null && currentMark != null) {
                // A mark that already has a note opens that note through CReader with request code
                // 2; otherwise the popup's editor creates a note for the mark.
                if (!TextUtils.isEmpty(currentMark.getNoteCid())) {

                    // 写入已存在的批注

                    CReader.get().openNote((Activity) pageView.getContext(), viewModel.getReader().getBook(), currentMark, 2);


                } else {
                    markPopup.openNoteEditor(viewModel.getReader().getBook(), currentMark);
                }
            }
        } else if (actionView.getId() == R.id.editNoteTv) {

            if (currentMark != null && !TextUtils.isEmpty(currentMark.getNoteCid())) {

                // The note is loaded first, and editing with request code 3 opens only when a note
                // with a non-empty id comes back; otherwise a centered toast is shown.
                CReader.get().loadNote ((Activity) pageView.getContext(), viewModel.getReader().getBook(), currentMark, new MarkNoteListener() {
                    @Override
                    public void onNotesChanged(List<MarkNote> notes) {

                    }

                    @Override
                    public void onNoteChanged(MarkNote note) {

                        if (note != null && !TextUtils.isEmpty(note.getId())) {
                            CReader.get().editNote((Activity) pageView.getContext(), viewModel.getReader().getBook(), currentMark, 3);
                        } else {
                            CxToast.makeText(pageView.getContext(), R.string.lib_reader_sync_to_local_and_edit).setGravity(Gravity.CENTER, 0, 0).show();
                        }
                    }
                });
            }

        }
    }

    /**
     * Closes the dialog for any button, and deletes only when the pressed view is the confirm
     * button.
     */
    private void onConfirmDelete(View view, View v) {
        menuDialog.dismiss();
        if (v.getId() == R.id.tv_confirm) {
            deleteMarkAsync(view.getContext());
        }
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * Places the magnifier near the finger and fills it with a circular capture of the screen
     * around the touch point. Real display metrics refresh screenHeight on each call, while
     * screenWidth stays as set in initDimensions.
     */
    public final void updateMagnifier(View view, MotionEvent event) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) view.getContext()).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        screenHeight = metrics.heightPixels;
        int x = (int) event.getX();
        int y = (int) event.getY();
        int bottomNavigationBarHeight = DeviceUtils.getNavigationBarHeight(view.getContext());
        // The loupe sits one and a half loupe heights plus 2 pixels above the finger. With density
        // 2 the loupe is 200 pixels, so further is 100 + 200 + 2 = 302.
        int further = loupeHeight / 2 + loupeHeight + 2;

        int left;

        // Keeps the loupe on screen horizontally. With a 200 pixel loupe and x = 50, 50 - 100 <=
        // 0, so left becomes 0; near the right edge left is screenWidth - 200.
        if (x - loupeWidth / 2 <= 0) {
            left = 0;
        } else if (x + loupeWidth / 2 >= screenWidth) {
            left = screenWidth - loupeWidth;
        } else {
            left = x - loupeWidth / 2;
        }

        int top = y - further;
        // When the loupe would go above the screen top, it is placed half a loupe below the
        // finger, or below topPadding if the finger is inside the top padding. For example, y =
        // 250 gives 250 - 302 < 0, so with topPadding under 250 top becomes 250 + 100 = 350.
        if (top <= 0) {
            top = y <= topPadding ? topPadding : y;
            top += loupeHeight / 2;
        } else if (y >= screenHeight - bottomPadding - bottomNavigationBarHeight) {
            top = screenHeight - bottomPadding - bottomNavigationBarHeight - further;
        }

        magnifier.setX(left);
        magnifier.setY(top);

        try {
            // The captured square is centered on the touch point in view coordinates, while
            // captureRegion clamps it to the root view's bounds.
            float fromX = event.getX() - loupeWidth / 2F;
            float fromY = event.getY() - loupeHeight / 2F;
            Bitmap bitmap = createLoupeBitmap(captureRegion(view.getRootView(), fromX, fromY), view);

            if (bitmap != null) {
                magnifier.setImageBitmap(bitmap);
            }

        } catch (Exception e) {
            Log.e("PageMarkUtils", Log.getStackTraceString(e));
        }
    }

    public final void showMenu(View view, boolean selectionMode) {
        if (markPopup == null) {
            markPopup = new LineOperationPopup(view.getContext());
        }
        markPopup.setOutsideTouchable(true);
        markPopup.setFocusable(false);
        markPopup.updateDrawLineButton(selectionMode);

        boolean isShowNote = CReader.get().isShowNote();
        markPopup.setWriteNoteVisible((isShowNote) && !TextUtils.isEmpty(viewModel.getReader().getBook().getDownloadUrl()));
        markPopup.updateNoteEntry((isShowNote) && !TextUtils.isEmpty(currentMark.getNoteCid()));
        markPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        markPopup.getColorSelectorView().setThemeColor(viewModel.getReader().ensureSettings().getDisplayMode());

        markPopup.setDrawLineMode(selectionMode);

        boolean userLoggedIn = ReaderCommonUtils.isUserLoggedIn();
        markPopup.setShareVisible(userLoggedIn);

        // An existing mark preselects its stored color
        if (selectionMode) {
            markPopup.getColorSelectorView().setSelectColor(getColorIndex(currentMark));
        }

        // Handle color change events from the popup
        markPopup.getColorSelectorView().setOnColorSelectChangeListener(colorIndex -> {
            changeColor(view, colorIndex);
        });

        // Handle menu action clicks
        markPopup.setActionListener((actionView) -> {
            onMenuClick(selectionMode, view, actionView);
        });

        // Position and show the popup menu relative to the selection range
        int[] selRange = helper.getSelectedLineIndexes();
        markPopup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupHeight = markPopup.getContentView().getMeasuredHeight();
        PageInfo pageInfo = null;

        if (view instanceof PageView) {
            pageInfo = ((PageView) view).getEpubPage().getPageInfo();
        } else if (view instanceof BookPageView) {
            pageInfo = ((BookPageView) view).getEpubPage().getPageInfo();
        }

        if (selRange != null && selRange.length > 0 && pageInfo != null) {
            if (selRange[1] - selRange[0] >= 5) { // Selection spans multiple lines
                markPopup.setArrowUp(false);
                int[] middlePos = helper.getMiddleMenuPosition(pageInfo);
                markPopup.positionArrow(middlePos);
                markPopup.showAtLocation(view, Gravity.NO_GRAVITY, middlePos[0], middlePos[1]);

            } else {
                int[] startPos = helper.getStartMenuPosition(pageInfo);
                if (startPos[1] - popupHeight > 0) {
                    // Place popup above the selection if there is space
                    markPopup.setArrowUp(false);
                    markPopup.positionArrow(startPos);
                    markPopup.showAtLocation(view, Gravity.NO_GRAVITY, startPos[0], startPos[1] - popupHeight - 10);
                } else {
                    // Not enough space above; show below the selection
                    markPopup.setArrowUp(true);
                    int[] endPos = helper.getEndMenuPosition(pageInfo);
                    markPopup.positionArrow(endPos);
                    markPopup.showAtLocation(view, Gravity.NO_GRAVITY, endPos[0], endPos[1] + 10);
                }
            }
        }

    }

    public final int getColorIndex(PageMark mark) {
        if (mark == null) return 0;
        try {
            JSONObject jsonObject = new JSONObject(mark.getMark());
            return jsonObject.getInt("colorIndex");
        } catch (JSONException e) {
            Log.e("EPUB_READER", Log.getStackTraceString(e));
        }
        return 0;
    }

    public final WordInfo findWordAt(float x, float y, PageInfo pageInfo, boolean isEnd) {

        WordInfo targetWord = null;
        for (TextLineInfo lineInfo : pageInfo.textInfo.lineArr) {
            for (WordInfo info : lineInfo.wordArr) {

                float wordStartX = info.x * helper.getDensity();
                float wordEndX = wordStartX + info.width * helper.getDensity();
                float wordStartY = info.y * helper.getDensity();
                float wordEndY = wordStartY + info.height * helper.getDensity();

                float lineEndX = lineInfo.lastWordInfo().x * helper.getDensity();
                float lineStartX = lineInfo.firstWordInfo().x * helper.getDensity();
                if (isEnd) {
                    if (x >= wordStartX && x <= wordEndX && y >= wordStartY && y <= (wordEndY + info.height * helper.getDensity())) {
                        targetWord = info;
                        break;
                    } else if (x >= lineEndX && y >= wordStartY && y <= wordEndY) {
                        targetWord = lineInfo.lastWordInfo();
                        break;
                    } else if (x <= lineStartX && y >= wordStartY && y <= wordEndY) {
                        targetWord = lineInfo.firstWordInfo();
                        break;
                    }
                } else {
                    if (x >= wordStartX && x <= wordEndX && y >= (wordStartY - info.height * helper.getDensity()) && y <= wordEndY) {
                        targetWord = info;
                        break;
                    } else if (x >= lineEndX && y >= wordStartY && y <= wordEndY) {
                        targetWord = lineInfo.lastWordInfo();
                        break;
                    } else if (x <= lineStartX && y >= wordStartY && y <= wordEndY) {
                        targetWord = lineInfo.firstWordInfo();
                        break;
                    }
                }

            }

            if (targetWord != null) {
                break;
            }
        }
        return targetWord;
    }

    /**
     * Copies a loupe-sized square from the view's drawing cache. The origin is first pulled back
     * so the square ends inside the bitmap, then raised to 0 if negative. The drawing cache is
     * turned off again after the copy.
     */
    public final Bitmap captureRegion(View v, float x, float y) {
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        Bitmap source = v.getDrawingCache();

        if (x + loupeWidth > source.getWidth()) {
            x = source.getWidth() - loupeWidth;
        }
        if (y + loupeHeight > source.getHeight()) {
            y = source.getHeight() - loupeHeight;
        }

        float fromX = x > 0 ? x : 0;
        float fromY = y > 0 ? y : 0;

        Bitmap temp = Bitmap.createBitmap(source, (int) fromX, (int) fromY, loupeWidth, loupeHeight);
        v.setDrawingCacheEnabled(false);

        return temp;
    }

    /**
     * Makes a circular magnifier image on a canvas 2 pixels larger than the capture. A filled
     * circle is drawn first, then the capture is drawn with SRC_IN at offset 1 so that only pixels
     * inside the circle remain.
     */
    public final Bitmap createLoupeBitmap(Bitmap temp, View pageView) {

        Paint loupePaint = new Paint();
        loupePaint.setAntiAlias(true);

        Bitmap loupeMask = Bitmap.createBitmap(temp.getWidth() + 2, temp.getHeight() + 2, Bitmap.Config.ARGB_4444);
        Canvas loupeMaskCanvas = new Canvas(loupeMask);

        loupeMaskCanvas.drawCircle((temp.getWidth() + 2) / 2F, (temp.getHeight() + 2) / 2F, temp.getHeight() / 2F, loupePaint);
        loupePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        loupeMaskCanvas.drawBitmap(temp, 1, 1, loupePaint);
        loupePaint.setXfermode(null);

        // A one-pixel-wider ring in the night page background color is stroked around the clipped
        // image as a border.
        loupePaint.setColor(pageView.getContext().getResources().getColor(R.color.lib_reader_page_background_night));

        loupePaint.setStyle(Paint.Style.STROKE);
        loupePaint.setStrokeJoin(Paint.Join.ROUND);
        loupePaint.setFilterBitmap(true);
        loupePaint.setDither(true);
        loupePaint.setStrokeCap(Paint.Cap.ROUND);
        float radius = temp.getHeight() / 2F;
        loupeMaskCanvas.drawCircle((temp.getWidth() + 2) / 2F, (temp.getWidth() + 2) / 2F, radius + 1, loupePaint);
        return loupeMask;
    }

    /**
     * The constructor calls this once. The loupe is a square 100 density-independent pixels wide
     * (200 pixels at density 2), the paddings come from dimension resources, and the screen size
     * is used by updateMagnifier for clamping.
     */
    public final void initDimensions(Context context) {
        if (helper == null) {
            helper = PageMarkRenderer.getInstance(context);
        }
        markStore = NoteRepository.getInstance(context);

        loupeWidth = (int) (100 * helper.getDensity());
        loupeHeight = (int) (100 * helper.getDensity());
        bottomPadding = (int) context.getResources().getDimension(R.dimen.lib_reader_page_padding_bottom);
        topPadding = (int) context.getResources().getDimension(R.dimen.lib_reader_page_padding_top);
        screenWidth = DeviceUtils.getScreenWidth(context);
        screenHeight = DeviceUtils.getScreenHeight(context);
    }
}
