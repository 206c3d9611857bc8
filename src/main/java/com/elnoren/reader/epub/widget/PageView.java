/*
 * Shows an EPUB page image and paints annotation marks over it, forwarding touches to a
 * PageListener. onDraw draws the image, then the stored marks, then the aggregated shared-note
 * marks, then the mark being edited, all through one NoteMarkDrawer. setFileIdMarkList takes the
 * marks of the page's file and groups those with a note id by paragraph, giving one summary mark
 * at each paragraph end found on this page. The lists are plain ArrayLists meant for main-thread
 * use. Touch input goes both to the listener's down/move/up callbacks and to a GestureDetector for
 * taps and long presses.
 */
package com.elnoren.reader.epub.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.elnoren.reader.CReader;
import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.PageListener;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.EpubDocument;
import com.elnoren.reader.epub.nativeapi.PageInfo;
import com.elnoren.reader.epub.nativeapi.PageTextInfo;
import com.elnoren.reader.epub.nativeapi.ParagrahFlagInfo;
import com.elnoren.reader.epub.nativeapi.TextLineInfo;
import com.elnoren.reader.epub.nativeapi.WordInfo;
import com.elnoren.reader.util.ListUtils;

import app.reader.mark.NoteMarkDrawer;

import java.util.ArrayList;
import java.util.List;

public class PageView extends AppCompatImageView {
    public static final String TAG = "PageView";

    /**
     * Runs from the constructor, so gestureDetector exists before any touch event reaches
     * onTouchEvent.
     */
    public void initView() {
        setScaleType(ScaleType.MATRIX);
        pageRenderer = new NoteMarkDrawer();
        gestureDetector = new GestureDetector(getContext(), new PageViewGestureListener(this));
    }

    /**
     * Reads the enclosing view's pageListener when each gesture fires, so a listener set after
     * construction is still used.
     */
    public final class PageViewGestureListener extends GestureDetector.SimpleOnGestureListener {
        public PageView pageView;

        public PageViewGestureListener(PageView pv) {
            pageView = pv;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (pageListener != null) {
                pageListener.onLongPress(pageView, e);
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (pageListener != null) {
                pageListener.onDoubleTap(pageView, e);
                return true;
            }
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the gesture from its start; GestureDetector needs this to
            // report later taps and long presses.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (pageListener != null) {
                pageListener.onSingleTap(pageView, e);
                return true;
            }
            return false;
        }
    }

    public EpubPage epubPage;
    public NoteMarkDrawer pageRenderer;
    public GestureDetector gestureDetector;
    public PageListener pageListener;
    /**
     * Drawn on top of all other marks, but only while marking is true.
     */
    public PageMark editMark;
    public boolean marking;//当前页面是否正在编辑 标注
    /**
     * 页面样式
     */
    public int style;

    /**
     * Marks drawn first; setMarkList copies into this list instead of replacing it.
     */
    public List<PageMark> markList = new ArrayList<>();
    /**
     * Holds a copy of the marks passed to setFileIdMarkList, used to build openedShareNoteList.
     */
    public final List<PageMark> fileMarkList = new ArrayList<>();
    /**
     * One summary mark per paragraph with shared notes, rebuilt on each setFileIdMarkList call and
     * drawn after markList.
     */
    public final List<PageMark> openedShareNoteList = new ArrayList<>();


    public PageView(Context context) {
        this(context, null);
    }

    public PageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    @MainThread
    public void addMark(PageMark mark) {
        // No duplicate check; the same mark added twice is drawn twice.
        markList.add(mark);
    }

    @MainThread
    public void removeMarkAt(int pos) {
        // An out-of-range position is ignored instead of throwing.
        if (pos >= 0 && pos < markList.size()) {
            markList.remove(pos);
        }
    }

    @MainThread
    public void removeMark(PageMark mark) {
        markList.remove(mark);
    }

    @MainThread
    public void setMarkAt(int pos, PageMark mark) {
        if (pos >= 0 && pos < markList.size()) {
            markList.set(pos, mark);
        }
    }

    @MainThread
    public int getMarkCount() {
        return markList.size();
    }

    @MainThread
    public PageMark getEditMark() {
        return editMark;
    }

    @MainThread
    public void setEditMark(PageMark editMark) {
        this.editMark = editMark;
    }

    /**
     * 绘制宿主、标注、编辑
     */
    public final void drawMarks(Canvas canvas) {

        // Marks are drawn only over a live page thumbnail; a missing or recycled bitmap skips
        // every mark.
        if (epubPage != null && epubPage.getThumbnail() != null && !epubPage.getThumbnail().isRecycled() && pageRenderer != null) {

            if (!ListUtils.isEmpty(markList)) {
                for (PageMark mark : markList) {
                    pageRenderer.draw(this, canvas, mark);
                }
            }

            /** 如果有展开的公开笔记，则需要实时绘制已展开的中线，否则因为是后画的，会把编辑的效果挡住看不到*/
            if (!ListUtils.isEmpty(openedShareNoteList)) {
                for (PageMark mark : openedShareNoteList) {
                    pageRenderer.draw(this, canvas, mark);
                }
            }

            // The edit mark comes last so it stays visible above the stored and shared marks.
            if (isMarking() && editMark != null) {
                pageRenderer.draw(this, canvas, editMark);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Any exception while drawing is logged rather than thrown out of the draw pass.
        try {
            super.onDraw(canvas);
            drawMarks(canvas);

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is not masked, so multi-touch pointer actions with index bits match no case
        // and reach only the gesture detector.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
            // A cancelled gesture is reported as an up, so the listener always gets a closing call
            // after a down.
            case MotionEvent.ACTION_CANCEL:
                onTouchUp(event);
                break;
        }

        // For ACTION_DOWN this returns true, because onDown does, which keeps the rest of the
        // gesture coming to this view.
        return gestureDetector.onTouchEvent(event);
    }

    public final void onTouchDown(MotionEvent event) {
        if (pageListener != null) {
            pageListener.onTouchDown(this, event);
        }
    }

    public final void onTouchMove(MotionEvent event) {
        // Moves reach the listener only while a mark is being edited.
        if (isMarking()) {
            if (pageListener != null) {
                pageListener.onTouchMove(this, event);
            }
        }
    }


    public final void onTouchUp(MotionEvent event) {
        if (pageListener != null) {
            pageListener.onTouchUp(this, event);
        }
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        // Any requested scale type is replaced with MATRIX.
        super.setScaleType(scaleType == ScaleType.MATRIX ? scaleType : ScaleType.MATRIX);
    }

    public EpubPage getEpubPage() {
        return epubPage;
    }

    public void setEpubPage(EpubPage epubPage) {
        this.epubPage = epubPage;
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    public List<PageMark> getMarkList() {
        return markList;
    }

    public void setMarkList(List<PageMark> markList) {
        // Copies the given list; null or empty leaves no marks.
        this.markList.clear();
        if (!ListUtils.isEmpty(markList)) {
            this.markList.addAll(markList);
        }
    }

    public boolean isMarking() {
        return marking;
    }

    public void setMarking(boolean marking) {
        this.marking = marking;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public List<PageMark> getOpenedShareNoteList() {
        return openedShareNoteList;
    }

    public void setFileIdMarkList(List<PageMark> fileIdMarkList) {
        // With notes hidden, the method returns before touching either list, so the previous
        // shared-note marks stay.
        if (!CReader.get().isShowNote()) {
            return;
        }
        try {
            fileMarkList.clear();
            if (!ListUtils.isEmpty(fileIdMarkList)) {
                fileMarkList.addAll(fileIdMarkList);
            }

            openedShareNoteList.clear();
            // The view's context must be an Activity. Any other context throws ClassCastException,
            // which the catch below logs, leaving openedShareNoteList empty.
            Activity activity = (Activity) this.getContext();
            if (this.epubPage == null
                    || ListUtils.isEmpty(fileMarkList)
                    || activity.isFinishing()) {
                return;
            }
            PageInfo pageInfo = epubPage.getPageInfo();
            // The page's text range runs from the first word of the first line to the last word of
            // the last line.
            Bookmark[] bookmarks = getBookmarkRange(pageInfo);
            if (bookmarks != null && bookmarks.length > 0) {
                // Asks the native document for the paragraphs in that range, each with start and
                // end bookmarks.
                ParagrahFlagInfo[] paragrahFlagInfos = EpubDocument.get().nativeGetParagrahByBookmark(bookmarks[0], bookmarks[1]);
                if (paragrahFlagInfos != null && paragrahFlagInfos.length > 0) {
                    for (int i = 0, len = paragrahFlagInfos.length; i < len; i++) {
                        ParagrahFlagInfo item = paragrahFlagInfos[i];
                        Bookmark paragrahStart = item.getParagrahStart();
                        Bookmark paragrahEnd = item.getParagrahEnd();

                        // The summary mark is anchored at the paragraph's last word, so a
                        // paragraph ending on a later page produces no mark here.
                        WordInfo paragrahEndWordInfo = findWordInfo(paragrahEnd.fileId, paragrahEnd.offset, paragrahEnd.contentId, epubPage);
                        if (paragrahEndWordInfo != null) {
                            Log.i(TAG, "paragrahEndWordInfo= " + paragrahEndWordInfo.toWord());
                        }
                        int count = 0;//笔记个数
                        StringBuilder stringBuilder = new StringBuilder();//包含的笔记id
                        boolean isContainSelf = false;//是否包含自己的笔记
                        for (int k = 0; k < fileIdMarkList.size(); k++) {
                            PageMark pageMark = fileIdMarkList.get(k);
                            // Only marks with a non-empty note id count. Two matching marks with
                            // ids a and b give count 2 and the id string a,b.
                            if (isMarkInRange(pageMark, paragrahStart, paragrahEnd) && !TextUtils.isEmpty(pageMark.getNoteCid())) {
                                count++;
                                // A separator goes before every id but the first, so the id
                                // string never ends with a comma.
                                if (stringBuilder.length() > 0) {
                                    stringBuilder.append(",");
                                }
                                stringBuilder.append(pageMark.getNoteCid());
                                if (pageMark.getPuid().equalsIgnoreCase(CReader.get().getUserPuid())) {
                                    isContainSelf = true;
                                }
                            }
                        }
                        // Each summary mark takes the paragraph end's file, offset and content id
                        // as its position.
                        if (paragrahEndWordInfo != null && count > 0) {
                            PageMark mark = new PageMark();
                            mark.setCount(count);
                            mark.setNoteCids(stringBuilder.toString());
                            mark.setContainSelf(isContainSelf ? 1 : 0);
                            mark.setFileId(paragrahEnd.fileId);
                            mark.setOffset(paragrahEnd.offset);
                            mark.setContentId(paragrahEnd.contentId);
                            openedShareNoteList.add(mark);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Each bound is compared as an ordered (contentId, offset) pair.
     */
    public final boolean isMarkInRange(PageMark mark, Bookmark paragrahStart, Bookmark paragrahEnd) {
        boolean result = (mark.getContentId2() > paragrahStart.contentId
                || (mark.getContentId2() == paragrahStart.contentId && mark.getOffset2() >= paragrahStart.offset))
                && (mark.getContentId2() < paragrahEnd.contentId
                || (mark.getContentId2() == paragrahEnd.contentId && mark.getOffset2() <= paragrahEnd.offset));
        return result;
    }

    public final Bookmark[] getBookmarkRange(PageInfo pageInfo) {
        // Returns null when the page has no text lines; otherwise the array always holds two
        // entries, [start, end].
        if (pageInfo == null || pageInfo.textInfo == null || pageInfo.textInfo.lineArr.length <= 0) {
            return null;
        }
        WordInfo wordInfo1 = pageInfo.textInfo.lineArr[0].firstWordInfo();
        WordInfo wordInfo2 = pageInfo.textInfo.lineArr[pageInfo.textInfo.lineArr.length - 1].lastWordInfo();
        // Both bookmarks take the page text's file id, not one stored on the words.
        Bookmark bookmark1 = new Bookmark();
        bookmark1.contentId = wordInfo1.contentId;
        bookmark1.offset = wordInfo1.offset;
        bookmark1.fileId = pageInfo.textInfo.fileId;
        Bookmark bookmark2 = new Bookmark();
        bookmark2.contentId = wordInfo2.contentId;
        bookmark2.offset = wordInfo2.offset;
        bookmark2.fileId = pageInfo.textInfo.fileId;
        Bookmark[] bookmarks = new Bookmark[2];
        bookmarks[0] = bookmark1;
        bookmarks[1] = bookmark2;
        return bookmarks;
    }

    /**
     * Returns the word whose offset and content id match, or null if none does. The file id is
     * compared with the page's file id, not a per-word value. The break exits only the word loop,
     * so the scan carries on through later lines and a later match replaces an earlier one.
     */
    public final WordInfo findWordInfo(int fileId, int offset, int contentId, EpubPage epubPage) {
        WordInfo wordInfo = null;

        PageInfo pageInfo = epubPage.getPageInfo();

        if (pageInfo != null) {
            PageTextInfo textInfo = pageInfo.textInfo;
            if (textInfo != null && textInfo.lineArr.length > 0) {
                TextLineInfo[] lineArr = textInfo.lineArr;
                for (int i = 0, l = lineArr.length; i < l; i++) {
                    TextLineInfo lineInfo = lineArr[i];
                    WordInfo[] wordArr = lineInfo.wordArr;
                    for (WordInfo info : wordArr) {
                        if (fileId == pageInfo.textInfo.fileId
                                && info.offset == offset
                                && info.contentId == contentId) {
                            wordInfo = info;
                            break;
                        }
                    }
                }
            }
        }
        return wordInfo;
    }
}
