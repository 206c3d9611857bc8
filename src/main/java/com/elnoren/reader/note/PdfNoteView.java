/*
 * Draws a transparent layer over one rendered PDF page and turns touches on it into text
 * selections, highlights, text notes, copies and web searches. The layer paints saved highlights
 * with their note icons, the current selection with draggable start and end handles, search hits,
 * and a magnified preview cut from a screen snapshot. Page geometry, word boxes and text come from
 * a BitmapManager, and note records are read and written through a NoteXmlParserPdf. loadPageAsync
 * runs setPageInfo on a worker thread, which reloads the highlights list for the requested page
 * and lays its boxes out at the current image size. The highlights list is shared between that
 * worker, drawing and every edit action, and each of them synchronizes on it. Selection and
 * highlight boxes are kept in page-image coordinates, and offsetX and offsetY are added only when
 * drawing or comparing with touch points.
 */
package com.elnoren.reader.note;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.artifex.mupdf.BlockInfo;
import com.artifex.mupdf.LineInfo;
import com.artifex.mupdf.PageWordInfo;
import com.artifex.mupdf.SpanInfo;
import com.artifex.mupdf.WordInfo;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.reader.BitmapProvider;
import com.elnoren.reader.document.HighLightInfo;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.util.BitmapManager;
import com.elnoren.reader.util.NoteXmlParserPdf;
import com.elnoren.reader.util.SearchHelper;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.storage.ClipboardHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Element;

/**
 * All state lives in public mutable fields. Touch, draw and menu paths dereference bitmapManager,
 * notePopContainer, noteTagEditor and currentPage without null checks, so setBitmapManager,
 * setNotePopViewContainer, setTagEditor and setPage (or onLayoutChanged with a page) must be
 * called before the first touch or selection reaches this view.
 */
@NBSInstrumented
public class PdfNoteView extends View {

    /**
     * Each constructor stores the context before calling initResources, because initResources
     * decodes bitmaps and builds helpers through it. The same setup runs whichever inflation path
     * creates the view.
     */
    public PdfNoteView(Context context) {
        super(context);
        this.context = context;
        initResources();
    }

    public PdfNoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initResources();
    }

    public PdfNoteView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        this.context = context;
        initResources();
    }

    public static final String TAG = "PdfNoteView";
    public final int STATE_SELECT = 2;
    public final int STATE_EDIT = 1;

    public Context context;
    /**
     * Hit areas of the two handles, in view coordinates. They are rewritten every time a handle is
     * drawn, and onTouchDown tests them to decide which handle a drag moves.
     */
    public RectF startHandleRect;
    public RectF endHandleRect;
    /**
     * Box of the single word found under a long press or tap, in page-image coordinates, without
     * the scroll offset.
     */
    public RectF selectionRect;
    /**
     * Set on touch down when the finger lands on the start or end handle. They are cleared again
     * on touch up.
     */
    public boolean draggingStart = false;
    public boolean draggingEnd = false;

    public Bitmap startHandleBitmap;
    public Bitmap endHandleBitmap;
    public Paint bitmapPaint;
    public int startHandleWidth;
    public int endHandleWidth;
    public int startHandleHeight;
    public int endHandleHeight;
    /**
     * moved is set only by updateDrag. On touch up it decides whether the selection is kept and
     * the menu shown, or dropped.
     */
    public boolean movedFlag = false;
    public boolean dragged = false;
    public boolean released = false;
    /**
     * When true, the next selection menu is positioned from pressX and pressY rather than from the
     * start handle. showNoteMenu resets it after use.
     */
    public boolean longPressed = false;
    public boolean moved = false;
    public int pageNo;
    public PageInfo viewPage;
    public BitmapManager bitmapManager = null;
    //for selection start and end
    public float startX;
    /**
     * Together with startX, these are the selection end points in view coordinates, with the
     * scroll offset included. getSelectedText and getStartPos subtract the offset again.
     */
    public float startY;
    public float endX;
    public float endY;

    //the first rect and the last rect of one selection
    public RectF firstLineRect = null;
    /**
     * Topmost and bottommost boxes of the current selection, in page coordinates. The handles are
     * drawn at them, and updateDrag uses them to stop one handle from crossing the other.
     */
    public RectF lastLineRect = null;
    public RectF spareRect = null;
    public String noteText;
    public float tempOffsetX = 0;
    public float tempOffsetY = 0;
    public float tempZoom = 0.0f;
    public float tempScale = 0.0f;

    public float gapSize = 10.0f;
    public float touchX;
    public float touchY;
    public float touchStartX;
    public float touchEndX;

    public float dragStartX;
    public float dragStartY;

    public Paint highlightPaint;

    public float anchorX;
    public float anchorY;

    /**
     * Half the side, in pixels, of the square that is invalidated around the touch point so the
     * magnifier area repaints.
     */
    public final int touchSlop = 50;

    /**
     * Distance between the finger and the handle tip, captured on touch down. Adding it on each
     * move makes the selection follow the tip instead of the finger.
     */
    public float dragOffsetX = 0;
    public float dragOffsetY = 0;

    public float dragX;
    public float dragY;

    public boolean handleTouched = false;
    public float downX = 0;
    public float downY = 0;

    public float popupX;
    public float popupY;

    public float pressX;
    public float pressY;

    public float downX2;
    public float downY2;

    public Bitmap tagBitmap;
    /**
     * Highlights of the page currently shown. The list object itself is the lock used by the
     * worker thread, by drawing and by every edit.
     */
    public ArrayList<HighLightInfo> highlights;
    /**
     * Chooses what onDraw paints: 1 word box with handles, 3 selection boxes, 4 search hits, 5
     * text lines, 6 highlights plus any selection. Value 2 is set during a drag and paints nothing
     * by itself.
     */
    public int drawState = 0;
    /**
     * 0 lets touches pass to the screen provider. 1 routes them to handle dragging in
     * onTouchEvent.
     */
    public int mode = 0;
    /**
     * Type of the selection menu last shown: -1 none, 0 text selection, 1 existing highlight, 2
     * empty spot.
     */
    public int menuType;
    public int noteColor;

    public boolean editingNote;
    public int noteType;
    public int currentPageType = -1;
    public int currentPageNo = -1;
    public String selectedNoteText;
    public Element selectedElement;
    public Element selectedParent;
    public NotePopViewContainer notePopContainer;

    public NoteXmlParserPdf noteXmlParser;

    /**
     * Boxes of a multi-line selection from the BitmapManager, in page coordinates.
     */
    public RectF[] selectionBoxes;
    /**
     * Search hits in source page units. They are scaled by sourceScale only when drawn.
     */
    public RectF[] searchResultBoxes;

    public float sourceScale;
    public int bookType;
    public int selectedNoteType;
    public boolean myNote = true;

    public boolean autoSelect = false;
    /**
     * 1 means no word was found and the selection stands for a single point at popupX and popupY.
     * In that case getSelectedText returns null and getEndPos returns -1, -1.
     */
    public int selectionState = 0;

    public boolean movingTag = false;

    public boolean longPressActive = false;

    /**
     * During a long press this makes findWordAt return only the touched word, not the joined word
     * group.
     */
    public boolean wordMode = false;

    public PageInfo currentPage;

    public PageWordInfo pageWordInfo;

    /**
     * When bookType equals this value, the page number is used directly as the page index in the
     * file and is not mapped through the BitmapManager.
     */
    public final int bookTypeFixed = 100;
    public final int dialogHeight = 45;
    public float selWidth = 0;
    public float selHeight = 0;
    /**
     * Screen snapshot taken at long-press start. Magnifier crops are cut from it.
     */
    public Bitmap snapshotBitmap = null;
    /**
     * Subtracted from the y of each crop taken from snapshotBitmap.
     */
    public int statusBarHeight = 0;

    /**
     * The single page-loading worker. loadPageAsync waits for it before starting the next one, so
     * only one setPageInfo runs at a time.
     */
    public Thread updateThreadRef;
    public Handler updateHandler;
    public Object lock;

    public PopupWindow menuPopup;
    public PopupWindow colorPopup;
    public Button copyButton;
    public Button highlightButton;
    public Button noteTextButton;
    public Button searchButton;
    public Button viewNoteButton;

    public Button selectAllButton;

    public Button colorButton;
    public Button deleteButton;

    public LinearLayout colorLayout;
    public ImageButton redButton;
    public ImageButton yellowButton;
    public ImageButton blueButton;
    public ImageButton greenButton;
    public ImageButton blackButton;

    public EditText noteEditor;

    public TagEditorPdf noteTagEditor;
    /**
     * Size in pixels of the rendered page image. Highlight positions are scaled against it.
     */
    public int imgWidth = 0;

    public int imgHeight = 0;

    /**
     * Top-left of the page image inside this view, set by setScrollOffset. It converts page
     * coordinates to view coordinates.
     */
    public int offsetX = 0;

    public int offsetY = 0;

    public int cachedWidth = -1;
    public int cachedHeight = -1;

    public int readMode = 0;

    public SearchHelper searchHelper;

    public BitmapProvider screenProvider = null;

    /**
     * The page most recently requested from loadPageAsync. The worker reads it, and
     * layoutHighlights passes it on to the BitmapManager.
     */
    public PageInfo pendingPage;


    public void setNoteXmlParser(NoteXmlParserPdf noteXmlParser) {
        this.noteXmlParser = noteXmlParser;
    }

    /**
     * Stores the hits and repaints but leaves drawState as it is, so the hits are painted only
     * while drawState is already 4.
     */
    public void setSearchBoxes(RectF[] results) {
        searchResultBoxes = results;
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (drawState == 1) {
            drawHighlights(canvas);
            drawSelectionBox(canvas);
        }
        if (drawState == 3) {
            drawHighlights(canvas);
            drawSelection(canvas);
        }
        if (drawState == 4) {
            drawSearchResults(canvas);
        }
        if (drawState == 5) {
            drawWordLines(canvas);
        }
        if (drawState == 6) {
            drawHighlights(canvas);
            if (selectionBoxes != null) {
                drawSelection(canvas);
            }
        }

        // magnified preview around the touch point
        if (longPressActive || handleTouched) {
            // The magnifier crop is 100 by 45 pixels around the touch point. For a touch at (300,
            // 200) it starts at (250, 178). captureHighlightArea returns null when no snapshot
            // exists, and then no preview is shown.
            int rectX = (int) (touchX - 50);
            int rectY = (int) touchY - 22;
            LogFacade.createWriter().i(TAG, rectX + ", " + rectY + ", 100, 45");
            Bitmap previewBitmap = captureHighlightArea(rectX, rectY, 100, 45);
            if (previewBitmap != null) {
                notePopContainer.showPreview(previewBitmap, (int) touchX, (int) touchY);
            }
        }
    }

    public final void drawOverlay(Canvas canvas) {}

    /**
     * Takes view coordinates, since the offsets are added to the block and line bounds. It returns
     * the first line that contains the point inside a containing block. A block that contains the
     * point but none of its lines does is passed over, and the search continues with later blocks.
     */
    public final RectF findLineAt(float x, float y) {
        if (pageWordInfo != null && pageWordInfo.blocks != null) {
            for (BlockInfo block : pageWordInfo.blocks) {
                RectF blockRect = new RectF(block.x0 + offsetX, block.y0 + offsetY, block.x1 + offsetX, block.y1 + offsetY);
                if (blockRect.contains(x, y)) {
                    if (block.lines != null) {
                        for (LineInfo line : block.lines) {
                            RectF lineRect = new RectF(line.x0 + offsetX, line.y0 + offsetY, line.x1 + offsetX, line.y1 + offsetY);
                            if (lineRect.contains(x, y)) {
                                return lineRect;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Takes page coordinates, without offsets. It descends from block to line to span. The first
     * containing span that has words decides the result: its word finder's answer is returned even
     * when null, and later spans are not tried.
     */
    public final RectF findWordAt(float x, float y) {
        if (pageWordInfo != null && pageWordInfo.blocks != null) {
            for (BlockInfo block : pageWordInfo.blocks) {
                RectF blockRect = new RectF(block.x0, block.y0, block.x1, block.y1);
                if (blockRect.contains(x, y)) {
                    if (block.lines != null) {
                        for (LineInfo line : block.lines) {
                            RectF lineRect = new RectF(line.x0, line.y0, line.x1, line.y1);
                            if (lineRect.contains(x, y)) {
                                if (line.spans != null) {
                                    for (SpanInfo span : line.spans) {
                                        RectF spanRect = new RectF(span.x0, span.y0, span.x1, span.y1);
                                        if (spanRect.contains(x, y)) {
                                            if (span.words != null) {
                                                if (!wordMode) {
                                                    return findWordRectNear(span.words, x, y);
                                                } else {
                                                    return findWordRectAll(span.words, x, y);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Tries the point, then 10 pixels below, then 10 above, and keeps the first hit. For y = 100
     * it probes 100, 110 and 90.
     */
    public final RectF findWordAround(float pointX, float pointY) {
        RectF result = null;
        for (int i = 0; i < 3; i++) {
            float sampleY = 0;
            if (i == 0) {
                sampleY = pointY;
            } else if (i == 1) {
                sampleY = pointY + 10;
            } else if (i == 2) {
                sampleY = pointY - 10;
            }
            result = findWordAt(pointX, sampleY);
            if (result != null) {
                break;
            }
        }
        return result;
    }

    /**
     * Same idea horizontally with a 2 pixel step. For x = 50 it probes 50, 52 and 48 against the
     * span's words.
     */
    public final RectF findWordRectNear(WordInfo[] words, float pointX, float pointY) {
        RectF result = null;
        for (int i = 0; i < 3; i++) {
            float sampleX = 0;
            if (i == 0) {
                sampleX = pointX;
            } else if (i == 1) {
                sampleX = pointX + 2;
            } else if (i == 2) {
                sampleX = pointX - 2;
            }
            result = findWordRectAt(words, sampleX, pointY);
            if (result != null) {
                break;
            }
        }
        return result;
    }

    // the hit word joined with up to three following words; near the end of the span, with preceding ones
    public final RectF findWordRectAt(WordInfo[] words, float pointX, float pointY) {
        // findOffset is the 1-based position of the hit word, and skipOffset counts the following
        // words already merged into the result.
        RectF currentRect = null;
        int findOffset = 0;
        int count = 0;
        int skipOffset = 0;
        if (words != null) {
            for (WordInfo word : words) {
                count++;
                RectF wordRect = new RectF(word.x0, word.y0, word.x1, word.y1);
                // Once a word is hit, the next three words of the span are merged. Words before
                // the hit are added only in the block below.
                if (currentRect != null && skipOffset < 3) {
                    skipOffset++;
                    currentRect.union(wordRect);
                } else if (currentRect == null && wordRect.contains(pointX, pointY)) {
                    currentRect = new RectF(wordRect);
                    findOffset = count;
                }
            }
            // length counts the hit word and every word after it. Example: 10 words with the hit
            // at position 8 gives length 3, and startOffset = 8 - 1 - 1 = 6, so the loop adds
            // words[6]. The result then covers positions 7 to 10, which is four words.
            if (findOffset > 0 && words.length >= findOffset) {
                int length = words.length - findOffset + 1;
                if (length < 4) {
                    if (words.length >= 4) {
                        int startOffset = findOffset - (4 - length) - 1;
                        for (int i = startOffset; i < findOffset - 1; i++) {
                            WordInfo word = words[i];
                            RectF wordRect = new RectF(word.x0, word.y0, word.x1, word.y1);
                            if (currentRect != null) {
                                currentRect.union(wordRect);
                            }
                        }
                    } else {
                        for (WordInfo word : words) {
                            RectF wordRect = new RectF(word.x0, word.y0, word.x1, word.y1);
                            if (currentRect != null) {
                                currentRect.union(wordRect);
                            }
                        }
                    }
                }
            }
        }
        return currentRect;
    }

    /**
     * Returns only the first word box containing the point, with no neighbours. findWordAt uses it
     * while wordMode is set, so a long press tracks single words.
     */
    public RectF findWordRectAll(WordInfo[] words, float pointX, float pointY) {
        RectF currentRect = null;
        if (words != null) {
            for (WordInfo word : words) {
                RectF wordRect = new RectF(word.x0, word.y0, word.x1, word.y1);
                boolean contains = wordRect.contains(pointX, pointY);
                if (currentRect == null && contains) {
                    currentRect = new RectF(wordRect);
                }
            }
        }
        return currentRect;
    }

    /**
     * Empties the list under its own lock so the worker and drawing never see a half-cleared list.
     * Unlike clearHighlightList, it does not repaint.
     */
    public void clearHighlights() {
        if (highlights == null) {
            return;
        }
        synchronized (highlights) {
            highlights.clear();
        }
    }

    public final void initResources() {
        // Handle bitmaps are decoded at full size, and their sizes are cached for placing the
        // handle hit areas.
        startHandleBitmap = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(),
                R.drawable.pstart);
        startHandleWidth = startHandleBitmap.getWidth();
        startHandleHeight = startHandleBitmap.getHeight();

        endHandleBitmap = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(),
                R.drawable.pend);
        endHandleWidth = endHandleBitmap.getWidth();
        endHandleHeight = endHandleBitmap.getHeight();
        BitmapFactory.Options option = new BitmapFactory.Options();
        // With inSampleSize 4 the note tag icon is decoded at a quarter of its width and height.
        option.inSampleSize = 4;
        tagBitmap = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.note_tag_icon_yel, option);
        bitmapPaint = new Paint();
        highlightPaint = new Paint();
        highlightPaint.setColor(0xff157dd7);
        startHandleRect = new RectF();
        endHandleRect = new RectF();
        noteType = 0;
        // highlights is created here, so it is non-null after any constructor. The null checks
        // elsewhere only matter if a caller replaces the field.
        highlights = new ArrayList<HighLightInfo>();

        editingNote = false;

        selectedNoteType = 0;
        selectedNoteText = "";
        selectedElement = null;
        selectedParent = null;

        // The default note color is the same value the yellow color button sets.
        noteColor = 0x80ffff00;

        lock = new Object();
        menuType = -1;

        viewPage = new PageInfo();
        cachedWidth = -1;
        cachedHeight = -1;
        selectionState = 0;

        //add for search
        try {
            // If SearchHelper finds no file, the exception is swallowed and searchHelper stays
            // null. The search button then offers only the fixed web search choices.
            searchHelper = new SearchHelper(context);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setBitmapManager(BitmapManager bitmapManager) {
        this.bitmapManager = bitmapManager;
    }

    public void setNotePopViewContainer(NotePopViewContainer notePop) {
        notePopContainer = notePop;
    }

    public void setTagEditor(TagEditorPdf editor) {
        noteTagEditor = editor;
    }

    /**
     * Drops the selection, search hits, selected note and menu under the highlights lock.
     * drawState becomes 6 when highlights exist, so they stay visible, and 0 otherwise, which
     * paints nothing.
     */
    public void clearSelection() {
        if (highlights == null) {
            return;
        }

        synchronized (highlights) {
            menuType = -1;
            if (highlights.size() > 0) {
                drawState = 6;
            } else {
                drawState = 0;
            }

            searchResultBoxes = null;
            selectionBoxes = null;

            selectedElement = null;
            selectedParent = null;

            dismissMenu();
            postInvalidate();
        }
    }

    /**
     * The search hits and menuType are cleared even when drawState is already 0. Only the rest of
     * the reset is skipped then. drawHighlights calls this when it meets a highlight that belongs
     * to another page.
     */
    public void clearSearch() {
        searchResultBoxes = null;
        menuType = -1;
        if (drawState == 0) {
            return;
        }
        drawState = 0;
        selectionBoxes = null;
        selectedElement = null;
        selectedParent = null;
        dismissMenu();
        postInvalidate();
    }

    public void setDrawState(int state) {
        drawState = state;
    }

    public boolean isMenuShowing() {
        return menuPopup != null && menuPopup.isShowing();
    }

    /**
     * Only switching to 0 has side effects: the menu closes, selection boxes go and highlights are
     * redrawn. Other values are just stored.
     */
    public void setMode(int newmode) {
        mode = newmode;
        if (mode == 0) {
            dismissMenu();
            //clear
            selectionBoxes = null;
            drawState = 6;
            postInvalidate();
        }
    }

    public void setBookType(int type) {
        this.bookType = type;
    }

    /**
     * Converts a view point to page coordinates before testing note icons and highlight boxes.
     */
    public boolean isNoteAtTouch(float x, float y) {
        return isNoteAt(x - offsetX, y - offsetY);
    }

    /**
     * Tests note icon areas first and highlight boxes only when no icon matched. Through
     * boxesContain, the box test also moves popupX and popupY to the topmost box it visits.
     */
    public final boolean isNoteAt(float touchX, float touchY) {

        boolean result = false;
        boolean touchedTag = false;

        if (highlights != null && highlights.size() > 0) {
            for (HighLightInfo highLightInfo : highlights) {
                RectF noteTagRect = highLightInfo.noteTagRect;
                if (noteTagRect != null && noteTagRect.contains(touchX, touchY)) {
                    touchedTag = true;
                }
            }
        }
        if (!touchedTag) {
            touchedTag = hitHighlightBox(touchX, touchY);
        }

        result = touchedTag;

        return result;
    }

    public final boolean hitHighlightBox(float touchX, float touchY) {
        boolean result = false;
        if (highlights != null && highlights.size() > 0) {
            for (HighLightInfo highLightInfo : highlights) {
                // Each highlight is tested with the boxes its dealBoxesSpace returns for an 8 dp
                // argument. The loop stops at the first highlight that contains the point.
                RectF[] boxes = highLightInfo.dealBoxesSpace((int) DimensionUtils.dpToPx(context, 8));
                if (boxes != null && boxesContain(boxes, touchX, touchY)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    // also remembers the top-left of the topmost box as the popup position
    public final boolean boxesContain(RectF[] boxes, float touchX, float touchY) {

        boolean result = false;
        if (boxes != null && boxes.length != 0) {
            float topLimit = 0;
            for (RectF box : boxes) {
                // A topLimit of 0 counts as unset. The loop does not stop at a hit, so the popup
                // position always comes from the topmost box of the whole array. Example: boxes
                // with tops 120 and 80 put the popup at the second box's left and 80, plus the
                // offsets.
                if (topLimit == 0 || box.top < topLimit) {
                    topLimit = box.top;
                    popupX = box.left + offsetX;
                    popupY = topLimit + offsetY;
                }
                if (box.contains(touchX, touchY)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * On a hit, copies the highlight's note type, text, XML element and parent into the selected
     * fields. Later menu actions, moves, color changes and deletes act on those fields.
     */
    public final boolean hitNoteTagIcon(float touchX, float touchY) {

        boolean result = false;

        if (highlights != null && highlights.size() > 0) {
            for (HighLightInfo highLightInfo : highlights) {
                RectF noteTagRect = highLightInfo.noteTagRect;
                if (noteTagRect != null && noteTagRect.contains(touchX, touchY)) {
                    selectedNoteType = highLightInfo.noteType;
                    selectedNoteText = highLightInfo.noteText;
                    selectedElement = highLightInfo.mXmlSelf;
                    selectedParent = highLightInfo.mXmlParent;
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Matches only notes whose endX and endY are both negative, which is what getEndPos reports
     * for a point note. The matching note becomes the selected one.
     */
    public final boolean hitNoteTagEnd(float touchX, float touchY) {

        boolean result = false;

        if (highlights != null && highlights.size() > 0) {
            for (HighLightInfo highLightInfo : highlights) {
                RectF noteTagRect = highLightInfo.noteTagRect;
                if (highLightInfo.endX < 0 && highLightInfo.endY < 0 && noteTagRect != null && noteTagRect.contains(touchX, touchY)) {
                    selectedNoteType = highLightInfo.noteType;
                    selectedNoteText = highLightInfo.noteText;
                    selectedElement = highLightInfo.mXmlSelf;
                    selectedParent = highLightInfo.mXmlParent;
                    result = true;
                    break;
                }
            }
        }
        return result;

    }

    /**
     * Like hitHighlightBox, but the highlight that contains the point also becomes the selected
     * one.
     */
    public final boolean hitHighlight(float touchX, float touchY) {

        boolean result = false;

        if (highlights != null && highlights.size() > 0) {
            for (HighLightInfo highLightInfo : highlights) {
                RectF[] boxes = highLightInfo.dealBoxesSpace((int) DimensionUtils.dpToPx(context, 8));
                if (boxes != null && boxesContain(boxes, touchX, touchY)) {
                    selectedNoteType = highLightInfo.noteType;
                    selectedNoteText = highLightInfo.noteText;
                    selectedElement = highLightInfo.mXmlSelf;
                    selectedParent = highLightInfo.mXmlParent;
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Takes page coordinates and acts only in mode 0. The previous selection is cleared first, so
     * a tap that hits nothing leaves nothing selected. Highlight boxes are tested before note
     * icons, so a tap over both opens the highlight menu.
     */
    public final boolean onTapNote(float touchX, float touchY) {

        if (mode == 0) {

            selectedNoteType = 0;
            selectedNoteText = "";
            selectedElement = null;
            selectedParent = null;
            dismissMenu();
            boolean show = hitHighlight(touchX, touchY);
            if (show) {
                // Someone else's highlight without note text gets no menu. The tap is still
                // reported as handled, so it does not reach the page.
                if (myNote || selectedNoteText.length() > 0) {
                    showNoteMenu(1);
                    postInvalidate();
                } else {
                    selectedNoteType = 0;
                    selectedNoteText = "";
                    selectedElement = null;
                    selectedParent = null;
                }
                return true;
            }
            boolean showNote = hitNoteTagIcon(touchX, touchY);
            if (showNote) {
                menuType = 1;
                showNoteEditor();
                return true;
            }
        }
        return false;
    }

    /**
     * Sets editingNote, so the next saveNote updates the selected note instead of creating one.
     * The text field is read-only when the notes are not the user's own.
     */
    public final void showNoteEditor() {
        editingNote = true;
        noteTagEditor.setText(selectedNoteText);
        noteTagEditor.setVisibility(View.VISIBLE);
        if (myNote) {
            noteTagEditor.tagText.setEnabled(true);
        } else {
            noteTagEditor.tagText.setEnabled(false);
        }
    }

    public void setMyNote(boolean my) {
        myNote = my;
    }

    /**
     * Needs currentPage to be set. drawState 0 hides everything until the worker has laid out the
     * highlights again.
     */
    public void reloadPage() {
        drawState = 0;
        loadPageAsync(currentPage.pageType, currentPage.pageNo);
    }

    /**
     * The caller must hold the highlights lock, and the list must be non-null. Only highlights
     * with a positive end point are laid out again, while point notes keep their position. If the
     * page shown is no longer the one loaded, the list is cleared so stale highlights are not
     * drawn.
     */
    public final void layoutHighlights(int width, int height) {
        int highLightCount = highlights.size();
        if (highLightCount <= 0 || width <= 0) {
            return;
        }
        for (int light_i = 0; light_i < highLightCount; light_i++) {
            HighLightInfo highLight = highlights.get(light_i);
            int bookWidth = highLight.imgWidth;
            if (highLight.endX > 0 && highLight.endY > 0) {
                // Stored points are scaled from the width at which the highlight was saved.
                // Example: saved at 600 and shown at 900 gives 1.5, so startX 100 becomes 151 and
                // endX 400 becomes 599. The plus and minus 1 pull both points inward.
                float sour = (float) width / bookWidth;
                float sourstartx = highLight.startX * sour + 1;
                float sourstarty = highLight.startY * sour + 1;
                float sourendx = highLight.endX * sour - 1;
                float sourendy = highLight.endY * sour - 1;
                if (bookType == bookTypeFixed) {
                    pageNo = viewPage.pageNo;
                } else {
                    pageNo = bitmapManager.getNumberInFileByType(viewPage.pageType, viewPage.pageNo);
                }

                // The file page index is zero-based, hence pageNo - 1. When no boxes come back,
                // the highlight keeps its previous boxes.
                RectF[] boxes = bitmapManager.getSelectionRectsFromFile(pageNo - 1, sourstartx, sourstarty, sourendx, sourendy, width, height, pendingPage);
                if (boxes != null) {
                    highLight.boxes = boxes;
                }
            }
        }

        if (currentPage != null && currentPage.pageType == viewPage.pageType && currentPage.pageNo == viewPage.pageNo) {
            currentPageType = viewPage.pageType;
            currentPageNo = viewPage.pageNo;
            // Only in mode 0 does drawing switch to highlights, so a selection in progress keeps
            // its drawState.
            if (mode == 0) {
                drawState = 6;
            }
        } else {
            highlights.clear();
        }
    }

    public final void dismissMenu() {
        if (menuPopup != null) {
            menuPopup.dismiss();
        }
    }

    /**
     * Prepares a long press. The old snapshot is recycled, then the provider's page bitmap is used
     * for a single-page provider and a root view capture otherwise. Without a snapshot nothing
     * else happens. Word boxes are then loaded at the current image size, and the word under the
     * last touch is selected.
     */
    public void getbmp() {
        if (snapshotBitmap != null && !snapshotBitmap.isRecycled()) {
            snapshotBitmap.recycle();
            snapshotBitmap = null;
        }
        if (screenProvider != null && screenProvider.getPageCount() == 1) {
            snapshotBitmap = screenProvider.getPageBitmap();
            if (snapshotBitmap == null) {
                snapshotBitmap = captureView(getRootView());
            }
        } else {
            snapshotBitmap = captureView(getRootView());
        }

        if (snapshotBitmap == null) {
            return;
        }

        wordMode = true;
        pageWordInfo = bitmapManager.getPageWordInfo(currentPage.pageNo - 1, imgWidth, imgHeight, currentPage);
        updateWordSelection(touchX, touchY);
        // Set last, so onDraw starts showing the magnifier only once the snapshot and word data
        // exist.
        longPressActive = true;
    }

    /**
     * Takes view coordinates. A point note under the finger takes precedence and leaves
     * selectionRect null. Only the word box is updated here; the selection end points are set on
     * release by selectWordAt.
     */
    public final void updateWordSelection(float touchX, float touchY) {
        drawState = 1;

        menuType = -1;

        editingNote = false;

        selectionState = 0;

        pageNo = currentPage.pageNo;

        selectionRect = null;
        autoSelect = false;

        boolean touchedTag = hitNoteTagEnd(touchX - offsetX, touchY - offsetY);
        if (!touchedTag) {
            if (pageWordInfo != null) {
                selectionRect = findWordAround(touchX - offsetX, touchY - offsetY);
            }
            if (selectionRect != null) {
                postInvalidate();
            }
        }
    }

    /**
     * Resets all selection state. It returns true when a point note lies under the view
     * coordinates given, and that note becomes the selected one.
     */
    public boolean beginSelection(float x, float y) {
        drawState = 1;
        menuType = -1;
        editingNote = false;
        selectionState = 0;
        pageNo = currentPage.pageNo;
        selectionRect = null;
        startX = 0;
        startY = 0;
        endX = 0;
        endY = 0;
        noteText = "";
        autoSelect = false;
        return hitNoteTagEnd(x - offsetX, y - offsetY);
    }

    /**
     * Starts a selection at a view point. A point note under it is selected instead. Otherwise the
     * word there becomes a one-word selection, or, if there is no word, a point selection over the
     * whole page for a note.
     */
    public void selectWordAt(float x, float y) {
        drawState = 1;
        menuType = -1;
        editingNote = false;
        selectionState = 0;
        pageNo = currentPage.pageNo;
        selectionRect = null;
        startX = 0;
        startY = 0;
        endX = 0;
        endY = 0;
        noteText = "";
        autoSelect = false;
        if (!hitNoteTagEnd(x - offsetX, y - offsetY)) {
            startHandleRect.setEmpty();
            endHandleRect.setEmpty();
            if (pageWordInfo != null) {
                selectionRect = findWordAround(x - offsetX, y - offsetY);
            }
            if (selectionRect == null) {
                // no word under the point: the range spans the whole page
                startX = offsetX;
                startY = offsetY;
                endX = offsetX + imgWidth;
                endY = offsetY + imgHeight;
                firstLineRect = null;
                lastLineRect = null;
                // clearSelection resets drawState to 6 or 0, so no word box is drawn for a point
                // selection. selectionState is set afterwards because getSelectedText and
                // getEndPos read it.
                clearSelection();
                popupX = x;
                popupY = y;
                selectionState = 1;
                // During a long press the menu is left to onLongPressUp.
                if (!longPressActive) {
                    showNoteMenu(2);
                }
            } else {
                // pressX and pressY later place the menu when longPressed is set. The end points
                // get the scroll offset added, while firstLineRect and lastLineRect stay in page
                // coordinates.
                pressX = x;
                pressY = y;
                startX = offsetX + selectionRect.left;
                startY = offsetY + selectionRect.top;
                endX = selectionRect.right + offsetX;
                endY = selectionRect.bottom + offsetY;
                firstLineRect = selectionRect;
                lastLineRect = selectionRect;
                // The start handle area is placed above the word's top-left corner in page
                // coordinates. drawStartHandle rewrites it in view coordinates on the next draw.
                startHandleRect.left = selectionRect.left - 1;
                startHandleRect.right = startHandleRect.left + startHandleWidth;
                startHandleRect.top = selectionRect.top - startHandleHeight - 1;
                startHandleRect.bottom = startHandleRect.top + startHandleHeight;
            }
        }
        postInvalidate();
    }

    public void onLongPressMove(MotionEvent e) {
        // Repaints the union of the slop squares around the old and new touch points, so the
        // magnifier trail from the previous position is redrawn. While the long press is active,
        // the word selection follows the finger.
        Rect rect = new Rect((int) touchX - touchSlop, (int) touchY - touchSlop, (int) touchStartX + touchSlop, (int) touchEndX + touchSlop);
        touchX = (int) e.getX();
        touchY = (int) e.getY();
        touchStartX = touchX;
        touchEndX = touchX;
        rect.union((int) touchX - touchSlop, (int) touchY - touchSlop, (int) touchX + touchSlop, (int) touchX + touchSlop);
        invalidate(rect);
        if (longPressActive) {
            updateWordSelection(e.getX(), e.getY());
        }
    }

    /**
     * Ends the long press and keeps the size of the last word box. onTouchEvent uses that size to
     * shift the magnifier while a handle is dragged.
     */
    public void onLongPressUp(MotionEvent e) {
        longPressActive = false;
        wordMode = false;
        longPressed = true;
        notePopContainer.hidePreview();
        if (selectionRect != null) {
            selHeight = selectionRect.height();
            selWidth = selectionRect.width();
        }
        // Called after longPressActive is cleared, so selectWordAt may show menu 2 itself.
        // showNoteMenu dismisses any popup first, so the call below replaces that one.
        selectWordAt(touchX, touchY);
        if (selectionRect != null) {
            showNoteMenu(0);
        } else {
            showNoteMenu(2);
        }
        // Mode 1 makes later touches drive handle dragging.
        setMode(1);
    }

    /**
     * Creates currentPage on first use and repaints. Highlights for the page are not loaded here;
     * that is left to loadPageAsync.
     */
    public void setPage(int type, int num) {
        if (currentPage == null) {
            currentPage = new PageInfo();
        }

        currentPage.pageType = type;
        currentPage.pageNo = num;
        invalidate();
    }

    /**
     * Copies the drawing cache, so the copy survives disabling the cache. Returns null when the
     * cache could not be built.
     */
    public static Bitmap captureView(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap != null) {
            Bitmap screenBitmap = Bitmap.createBitmap(bitmap);
            // 重置状态
            view.setDrawingCacheEnabled(false);

            return screenBitmap;
        }
        return null;
    }

    /**
     * The top of the visible display frame, clamped at zero.
     */
    public static int getStatusBarHeight(View view) {
        Rect rect = new Rect();
        view.getRootView().getWindowVisibleDisplayFrame(rect);
        return rect.top >= 0 ? rect.top : 0;
    }

    public void setNumberInFile(int num) {
        this.pageNo = num;
    }

    /**
     * Synchronized on the view and waits on the calling thread for the previous worker to finish.
     * The next call also joins this worker before it overwrites pendingPage, so each worker reads
     * the page it was started for.
     */
    public synchronized void loadPageAsync(final int pageType, final int pageId) {

        if (updateThreadRef != null) {
            boolean joined = true;
            // The loop body runs once: an interrupt during join is only logged, and the old
            // reference is dropped anyway.
            while (joined) {
                joined = false;
                try {
                    updateThreadRef.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            updateThreadRef = null;
        }
        // The menu stays open while a selection exists, so a page load does not close the menu of
        // a live selection.
        if (!(selectionBoxes != null || selectionRect != null)) {
            dismissMenu();
        }
        PageInfo pageInfo = new PageInfo();
        pageInfo.pageNo = pageId;
        pageInfo.pageType = pageType;
        pendingPage = pageInfo;

        updateThreadRef = new Thread("updatePdfNoteThread") {

            @Override
            public void run() {
                super.run();

                // The worker holds the list lock for the whole reload, so drawing and edits wait
                // until the new page's highlights are in place.
                synchronized (highlights) {
                    setPageInfo(pendingPage);
                }
            }
        };
        updateThreadRef.start();

    }

    /**
     * Runs on the update thread while the caller holds the highlights lock. It reloads highlights
     * only when the page differs from viewPage. If imgWidth or imgHeight is still zero it resets
     * viewPage, so a later onLayoutChanged with a real size loads the page again.
     */
    public final void setPageInfo(PageInfo pageid) {
        if (noteXmlParser == null) {
            return;
        }
        if (pageid == null) {
            return;
        }
        int numInFile;
        int width = imgWidth, height = imgHeight;
        // Both stay -1 until layoutHighlights confirms that the loaded page is the one shown.
        currentPageType = -1;
        currentPageNo = -1;
        if (width > 0 && height > 0) {
            // An equal page is not reloaded, so a resize only lays out the existing highlights
            // again.
            if (!pageid.equals(viewPage)) {
                viewPage = pageid;
                numInFile = viewPage.pageNo;
                int pageType = viewPage.pageType;
                if (highlights != null) {
                    highlights.clear();
                }
                // The parser is given the page number and type as strings and fills the cleared
                // list.
                noteXmlParser.collectHighLights(highlights, Integer.toString(numInFile), Integer.toString(pageType));
            }
            // layoutHighlights may then raise drawState to 6 in mode 0.
            drawState = 0;
            if (highlights != null) {
                layoutHighlights(width, height);
                postInvalidate();
            }
        } else {
            viewPage = new PageInfo();
        }
    }

    /**
     * Empties the list under its lock and repaints. The XML records are not touched.
     */
    public void clearHighlightList() {
        if (highlights == null) {
            return;
        }

        synchronized (highlights) {
            highlights.clear();
            postInvalidate();
        }
    }

    /**
     * Matches by identity of the XML element and removes only the first match. The XML node stays
     * in place.
     */
    public void removeHighlight(HighLightInfo hli) {
        if (highlights == null) {
            return;
        }
        synchronized (highlights) {
            if (highlights == null) {
                return;
            }
            Iterator<HighLightInfo> itr = highlights.iterator();

            while (itr.hasNext()) {
                HighLightInfo highlightInfo = itr.next();
                if (highlightInfo.mXmlSelf == hli.mXmlSelf) {
                    itr.remove();
                    postInvalidate();
                    break;
                }
            }
        }
    }

    /**
     * The size is stored before any load starts, so the worker lays highlights out at the new
     * size. A different page starts a load and returns early, so offsetX and offsetY keep their
     * old values until a later call.
     */
    public void onLayoutChanged(int left, int top, int width, int height, final PageInfo page) {
        boolean changed = false;

        if (this.imgWidth != width || this.imgHeight != height) {
            this.imgWidth = width;
            this.imgHeight = height;
            changed = true;
        }
        if (page != null && !page.equals(viewPage)) {
            setPage(page.pageType, page.pageNo);
            loadPageAsync(page.pageType, page.pageNo);
            return;
        }
        // Same page with a new size: boxes are scaled again under the lock.
        if (changed && highlights != null) {
            synchronized (highlights) {
                layoutHighlights(width, height);
            }
        }

        setScrollOffset(left, top);
    }

    /**
     * The arguments are the page image's left and top inside this view.
     */
    public void setScrollOffset(int mScrollX, int mScrollY) {
        offsetX = mScrollX;
        offsetY = mScrollY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final float x = ev.getX();
        final float y = ev.getY();
        boolean ret = true;

        if (mode == 0) {
            if (screenProvider != null) {
                screenProvider.dispatchTouch(ev);
            }
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(x, y);
                touchX = x;
                touchY = y;
                touchStartX = x;
                touchEndX = x;
                break;

            case MotionEvent.ACTION_UP:
                onTouchUpHandle(x, y);
                break;

            case MotionEvent.ACTION_MOVE:
                // The old square is built before the touch point moves, so its union with the new
                // one repaints both magnifier positions.
                Rect rect = new Rect((int) touchX - touchSlop, (int) touchY - touchSlop, (int) touchStartX + touchSlop, (int) touchEndX + touchSlop);
                // While a handle is dragged, the magnifier center is moved by the last word's
                // size, so it shows the text under the handle tip. Example for the end handle:
                // selWidth 40 and selHeight 20 with the finger at (200, 300) give (240, 290).
                if (draggingEnd) {
                    touchX = selWidth + x;
                    touchY = y - selHeight / 2;
                } else if (draggingStart) {
                    touchX = x - selWidth;
                    touchY = y;
                }
                touchStartX = touchX;
                touchEndX = touchY;
                rect.union(new Rect((int) touchX - touchSlop, (int) touchY - touchSlop, (int) touchX + touchSlop, (int) touchY + touchSlop));

                invalidate(rect);

                updateDrag(x, y);
                break;
        }

        return ret;
    }

    public void onTouchMoveHook(float x, float y) {}

    public final void onTouchDown(float x, float y) {
        // openSelectionCore is paired with releaseSelectionCore on touch up.
        bitmapManager.openSelectionCore(currentPage);

        downX = x;
        downY = y;
        dismissMenu();
        movedFlag = true;
        moved = false;
        dragged = false;
        released = false;
        draggingStart = startHandleRect.contains(x, y);
        draggingEnd = endHandleRect.contains(x, y);

        dragOffsetX = 0;
        dragOffsetY = 0;

        // The end-handle offsets map the finger to the handle's top-right corner, just under the
        // end of the last line. Example: handle left 100 and width 40, finger x 110: dragOffsetX =
        // 40 - 9 = 31, so the tip x is 141.
        if (draggingEnd == true) {

            dragOffsetX = endHandleRect.width() - (x - endHandleRect.left - 1);
            dragOffsetY = y - endHandleRect.top - 1;
            dragStartX = x + dragOffsetX;
            dragStartY = y - dragOffsetY;
            handleTouched = true;
        } else if (draggingStart) {
            dragOffsetX = x - startHandleRect.left + 1;
            dragOffsetY = startHandleRect.bottom - y + 1;
            dragStartX = x + dragOffsetX;
            dragStartY = y + dragOffsetY;
            handleTouched = true;
        }
    }

    public final void onTouchUpHandle(float x, float y) {
        // Releasing the selection core first matches the open in onTouchDown.
        bitmapManager.releaseSelectionCore();
        movingTag = false;
        handleTouched = false;
        notePopContainer.hidePreview();
        float distanceX = Math.abs(x - downX);
        float distanceY = Math.abs(y - downY);

        // A release within 5 pixels of the down point counts as a tap, even after small moves.
        if (distanceX < 5 && distanceY < 5 && moved) {
            moved = false;
        }
        released = true;
        // A tap leaves selection mode and drops the selection. A real drag keeps it and opens the
        // selection menu.
        if (moved == false) {
            mode = 0;
            clearSelection();
        } else {
            showNoteMenu(0);
        }

        draggingStart = false;
        draggingEnd = false;

        noteType = 0;
        downX = downY = 0;
    }

    /**
     * With a word box selected, reopens its menu. Otherwise, when a note icon was being moved, its
     * new position is written back.
     */
    public void endMovingTag(MotionEvent e) {
        if (drawState == 1) {
            if (selectionRect != null) {
                showNoteMenu(0);
            } else if (movingTag) {
                if (highlights != null && highlights.size() > 0) {
                    for (HighLightInfo highLightInfo : highlights) {
                        if (highLightInfo == null) {
                            continue;
                        }
                        if (selectedElement != null && selectedElement == highLightInfo.mXmlSelf) {
                            // The drag position is converted to the scale at which the note was
                            // saved. Example: saved at 600 and shown at 900 gives 0.667, so a page
                            // x of 450 is stored as 300.
                            float scale = (float) highLightInfo.imgWidth / imgWidth;
                            float tagX = highLightInfo.startX = (dragX - offsetX) * scale;
                            float tagY = highLightInfo.startY = (dragY - offsetY) * scale;
                            noteXmlParser.setStartPosition(selectedParent, selectedElement, tagX, tagY);
                            break;
                        }
                    }
                }
                selectedParent = null;
                selectedElement = null;
                movingTag = false;
                mode = 0;
            }
        }
    }

    /**
     * Fills every text line box of the loaded word data in one color. offsetX is added to x.
     */
    public final void drawWordLines(Canvas canvas) {
        Paint selPaint = new Paint();
        selPaint.setColor(0x8000ccff);

        if (pageWordInfo != null && pageWordInfo.blocks != null) {
            for (BlockInfo block : pageWordInfo.blocks) {
                if (block.lines != null) {
                    for (LineInfo line : block.lines) {
                        canvas.drawRect(line.x0 + offsetX, line.y0, line.x1 + offsetX, line.y1,
                                selPaint);
                    }
                }
            }
        }
    }

    /**
     * Recomputes the selection while a handle moves. drawState is 2 during the computation and
     * becomes 3 only when boxes come back. The firstLineRect or lastLineRect of the other end must
     * exist, since their heights are read.
     */
    public final void updateDrag(float x, float y) {

        dragged = true;
        moved = true;
        if (draggingEnd) {
            drawState = 2;
            x = x + dragOffsetX;
            y = y - dragOffsetY;

            // Vertical moves smaller than a line height snap back to the starting y, so a handle
            // stays on its line. Example: height 20, dragStartY 300, y 312 gives 300.
            if (Math.abs(y - dragStartY) <= lastLineRect.height()) {
                y = dragStartY;
            }
            // If the end point would go above the first line, or to its left on the same line, the
            // drag is ignored and the last boxes are redrawn.
            if (firstLineRect != null &&
                    ((y - offsetY < firstLineRect.bottom - 5) || (x - offsetX < firstLineRect.left && y - offsetY <= firstLineRect.bottom))) {
                drawState = 3;
                invalidate();
                return;
            }

            endX = x;
            endY = y;

            // End points go back to page coordinates, moved one pixel inward so the box edges
            // themselves do not pull in the neighbouring text.
            float fromX = startX - offsetX + 1;
            float fromY = startY - offsetY + 1;
            float toX = x - offsetX - 1;
            float toY = y - offsetY - 1;
            selectionBoxes = bitmapManager.getSelectionRects(pageNo - 1,
                    fromX, fromY,
                    toX, toY,
                    imgWidth, imgHeight, currentPage
            );
            if (selectionBoxes != null) {
                drawState = 3;
            }
            invalidate();
        } else if (draggingStart) {
            drawState = 2;
            x = x - dragOffsetX;
            y = y + dragOffsetY;
            // Mirror of the end-handle case: the first line's height sets the snap distance, and
            // the start point may not pass below or right of the last line.
            if (Math.abs(y - dragStartY) <= firstLineRect.height()) {
                y = dragStartY;
            }
            if (lastLineRect != null &&
                    ((y - offsetY > lastLineRect.top + 5) || (x - offsetX > lastLineRect.right && y - offsetY >= lastLineRect.top))) {
                drawState = 3;
                invalidate();
                return;
            }

            startX = x;
            startY = y;

            float fromX = x - offsetX + 1;
            float fromY = y - offsetY + 1;
            float toX = endX - offsetX - 1;
            float toY = endY - offsetY - 1;
            selectionBoxes = bitmapManager.getSelectionRects(pageNo - 1,
                    fromX, fromY,
                    toX, toY,
                    imgWidth, imgHeight, currentPage
            );
            if (selectionBoxes != null) {
                drawState = 3;
            }
            invalidate();
        }
    }

    /**
     * Works only in selection mode with a selected note. It stores the view-coordinate position
     * that drawHighlights uses for the moving icon.
     */
    public boolean beginMovingTag(float x, float y) {
        if (mode == 1 && selectedElement != null) {
            movingTag = true;
            dragX = x;
            dragY = y;
            postInvalidate();
            return true;
        }
        return false;
    }


    /**
     * Builds a new popup on each call, after dismissing the old one. The type picks which buttons
     * show and where the popup sits: 60 dp above the highlight for 1, 40 dp left and 70 dp up from
     * the tap for 2, and otherwise 95 dp left and 60 dp up from the press point or the start
     * handle.
     */
    public void showNoteMenu(int type) {
        menuType = type;
        if (menuPopup != null) {
            menuPopup.dismiss();
            menuPopup = null;
        }

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.book_note_menu_popup_pdf, null);

        copyButton = (Button) view.findViewById(R.id.btn_copy);
        highlightButton = (Button) view.findViewById(R.id.btn_highlight);
        noteTextButton = (Button) view.findViewById(R.id.btn_note_text);
        searchButton = (Button) view.findViewById(R.id.btn_search);
        selectAllButton = (Button) view.findViewById(R.id.btn_select_all);
        viewNoteButton = (Button) view.findViewById(R.id.btn_view_note_text);
        colorButton = (Button) view.findViewById(R.id.btn_color);
        deleteButton = (Button) view.findViewById(R.id.btn_delete);

        menuPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int x, y;
        if (type == 1) {

            copyButton.setVisibility(View.GONE);
            highlightButton.setVisibility(View.GONE);
            noteTextButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            colorButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            viewNoteButton.setVisibility(View.VISIBLE);

            // For someone else's highlight, only viewing the note remains, with its own button
            // label.
            if (!myNote) {
                colorButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                String noNoteDesc = context.getString(R.string.view_note_text_no_edit);
                if (noNoteDesc != null && noNoteDesc.length() > 0) {
                    viewNoteButton.setText(noNoteDesc);
                }
            }

            x = (int) popupX;
            y = (int) ((int) popupY - DimensionUtils.dpToPx(context, 60));

        } else if (type == 2) {
            copyButton.setVisibility(View.GONE);
            highlightButton.setVisibility(View.GONE);
            noteTextButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.GONE);
            colorButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            // selectAllButton's visibility is changed only here. Other types keep its layout
            // default.
            selectAllButton.setVisibility(View.VISIBLE);
            viewNoteButton.setVisibility(View.GONE);

            x = (int) ((int) popupX - DimensionUtils.dpToPx(context, 40));
            y = (int) ((int) popupY - DimensionUtils.dpToPx(context, 70));

        } else {

            if (longPressed) {
                x = (int) ((int) pressX - DimensionUtils.dpToPx(context, 95));
                y = (int) ((int) pressY - DimensionUtils.dpToPx(context, 60) - startHandleHeight);
            } else {
                x = (int) ((int) startHandleRect.left - DimensionUtils.dpToPx(context, 95));
                y = (int) ((int) startHandleRect.top - DimensionUtils.dpToPx(context, 60));
            }

            // keep the popup on screen
            if (x < 0) {
                x = 0;
            }
            if (y < 0) {
                y = 0;
            }
            longPressed = false;
        }
        menuPopup.showAtLocation(this, 0, x, y);
        // Registered with PopupManager so it can be closed together with the app's other popups.
        PopupManager.getInstance().addPopup(menuPopup);

        copyButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // The text is copied before clearSelection and the mode change leave selection
                // mode.
                copySelectedText();
                clearSelection();
                dismissMenu();
                mode = 0;
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        highlightButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (noteXmlParser == null) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // Creates a highlight from the selection boxes, or from the single word box. The
                // stored image size is what layoutHighlights later scales from, and the XML record
                // gets the page number, type and size as strings.
                noteType = 1;
                drawState = 6;
                dismissMenu();
                int width = imgWidth;
                int height = imgHeight;
                currentPageType = currentPage.pageType;
                currentPageNo = currentPage.pageNo;

                final HighLightInfo newInfo = new HighLightInfo();
                newInfo.pageType = currentPage.pageType;
                newInfo.pageNo = currentPage.pageNo;
                newInfo.imgWidth = width;
                newInfo.imgHeight = height;

                if (selectionBoxes != null) {
                    newInfo.boxes = selectionBoxes;
                } else if (selectionRect != null) {
                    newInfo.boxes = new RectF[]{new RectF(selectionRect.left, selectionRect.top, selectionRect.right, selectionRect.bottom)};
                }
                synchronized (highlights) {

                    highlights.size();
                    highlights.add(newInfo);

                    selectionBoxes = null;
                    searchResultBoxes = null;

                    postInvalidate();

                    noteXmlParser.addHighLight(newInfo, Integer.toString(currentPage.pageNo), Integer.toString(currentPage.pageType), String.valueOf(width), String.valueOf(height));
                    mode = 0;
                    firstLineRect = null;
                    lastLineRect = null;
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        noteTextButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // editingNote is left false, so the next saveNote creates a new note highlight
                // from the current selection instead of editing one.
                noteType = 2;
                noteTagEditor.setVisibility(View.VISIBLE);
                noteTagEditor.tagText.setEnabled(true);

                dismissMenu();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        viewNoteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Goes through showNoteEditor, which sets editingNote, so saving changes the
                // selected highlight's note.
                showNoteEditor();
                dismissMenu();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        colorButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                showColorMenu();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        searchButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Without a SearchHelper or any configured links, three fixed web searches are
                // offered. Otherwise the configured link titles are listed, and the chosen title
                // serves as the key for its URL settings.
                if (searchHelper == null || searchHelper.getResultCount() == 0) {
                    Resources resources = context.getResources();
                    final String[] choices = new String[3];
                    choices[0] = resources.getString(R.string.search_web_zhizhen);
                    choices[1] = resources.getString(R.string.search_web_baidu);
                    choices[2] = resources.getString(R.string.search_web_google);
                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    dialog.setTitle(resources.getString(R.string.search_web_title));
                    dialog.setItems(choices, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            switch (which) {
                                case 0:
                                    searchWeb(0);
                                    break;
                                case 1:
                                    searchWeb(1);
                                    break;
                                case 2:
                                    searchWeb(2);
                                    break;
                            }

                        }
                    });
                    AlertDialog alertDialog = dialog.show();
                    PopupManager.getInstance().addDialog(alertDialog);
                } else {
                    LinkedList<String> urls = searchHelper.getUrls();
                    final String[] names = new String[urls.size()];
                    int i = 0;
                    for (String linkTitle : urls) {
                        names[i] = linkTitle;
                        i++;
                    }
                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    dialog.setTitle(context.getString(R.string.search_web_title));
                    dialog.setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            String url = names[which].toString();
                            searchLink(url);
                            dismissMenu();
                        }
                    });
                    AlertDialog alertDialog = dialog.show();
                    PopupManager.getInstance().addDialog(alertDialog);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        deleteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                dismissMenu();
                confirmDelete();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        selectAllButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Local copies of the image size that shadow the fields of the same name. The
                // selection covers the whole page.
                float selWidth = imgWidth;
                float selHeight = imgHeight;
                startX = offsetX + 0;
                startY = offsetY + 0;
                endX = offsetX + selWidth;
                endY = offsetY + selHeight;
                selectionBoxes = bitmapManager.getSelectionRectsFromFile(pageNo - 1,
                        0, 0,
                        selWidth, selHeight,
                        imgWidth, imgHeight, currentPage
                );
                if (selectionBoxes != null) {
                    selectionState = 0;
                    drawState = 3;
                    // autoSelect makes the next drawSelection reopen menu 0 once the handles have
                    // been placed. With no boxes, selection mode ends.
                    autoSelect = true;
                } else {
                    mode = 0;
                    dismissMenu();
                }
                invalidate();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    }

    /**
     * Does nothing when no text can be read, for example for a point selection.
     */
    public final void searchLink(String url) {
        String searchTxt = getSelectedText();
        if (searchTxt == null) {
            return;
        }
        String searchUrl = buildLinkUrl(searchTxt, url);
        openUrl(searchUrl);
    }

    /**
     * Keeps the first 8 characters, so "abcdefghij" becomes "abcdefgh". They are encoded with the
     * charset configured as linkEcode and put into the linkHref pattern through String.format. An
     * unknown charset gives "", which openUrl ignores.
     */
    public final String buildLinkUrl(String txt, String linkTitle) {
        if (txt == null || txt.length() <= 0) {
            return null;
        }

        String url = "";
        if (txt.length() > 8) {
            txt = txt.substring(0, 8);
        }
        try {
            String encoding = URLEncoder.encode(txt, searchHelper.getLinkConfig(linkTitle, "linkEcode"));
            url = String.format(searchHelper.getLinkConfig(linkTitle, "linkHref"), encoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = "";
        }
        return url;
    }

    public final void searchWeb(int type) {
        String searchTxt = getSelectedText();
        if (searchTxt == null) {
            return;
        }
        String searchUrl = buildSearchUrl(searchTxt, type);
        openUrl(searchUrl);
    }

    /**
     * A null or empty URL is ignored. Otherwise the URL is opened with an ACTION_VIEW intent.
     */
    public void openUrl(String url) {
        if (url != null && url.length() > 0) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse(url));
            context.startActivity(intent);
        }
    }


    /**
     * Also keeps only the first 8 characters. Type 0 uses the UTF-8 form, types 1 and 2 the GB2312
     * form, and any other type gives "". A charset that fails leaves its form empty.
     */
    public final String buildSearchUrl(String searchKey, int type) {
        if (searchKey == null || searchKey.length() <= 0) {
            return null;
        }
        String url = "";
        if (searchKey.length() > 8) {
            searchKey = searchKey.substring(0, 8);
        }
        String encodingGB2312 = "";
        String encodingUTF = "";
        try {
            encodingGB2312 = URLEncoder.encode(searchKey, "GB2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            encodingUTF = URLEncoder.encode(searchKey, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        switch (type) {
            case 0:
                url += String.format("http://search.example/s?sw=%s&x=0_1", encodingUTF);
                break;
            case 1:
                url += "https://www.baidu.com/s?wd=" + encodingGB2312;
                break;
            case 2:
                url += "https://www.google.com.hk/search?q=" + encodingGB2312;
        }

        return url;
    }

    /**
     * Uses noteEditor's window token, so noteEditor must have been set.
     */
    public void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null)
            manager.hideSoftInputFromWindow(noteEditor.getWindowToken(), 0);

    }

    /**
     * sourceScale is the shown width divided by the page width in source units. Example: 900 / 600
     * = 1.5.
     */
    public final void updateScale() {
        pageNo = currentPage.pageNo;
        PointF point = bitmapManager.getPageSize(pageNo - 1, currentPage);
        sourceScale = (float) imgWidth / point.x;
    }

    /**
     * drawState changes only when hits come back. With no hits, the previous drawing stays.
     */
    public void searchKeyword(String key) {
        updateScale();
        searchResultBoxes = bitmapManager.search(pageNo - 1, key, currentPage);
        if (searchResultBoxes != null) {
            drawState = 4;
            postInvalidate();
        }
    }

    public final void drawSearchResults(Canvas canvas) {
        Paint selPaint = new Paint();
        float scale = sourceScale;
        if (searchResultBoxes != null) {
            selPaint.setColor(0x8000ccff);
            for (RectF rect : searchResultBoxes) {
                // Hits are scaled to the shown size, then shifted by the offset. Example: (10, 20,
                // 50, 30) at 1.5 becomes (15, 30, 75, 45).
                rect = new RectF(rect.left * scale, rect.top * scale, rect.right * scale, rect.bottom * scale);
                canvas.drawRect(rect.left + offsetX, rect.top + offsetY, rect.right + offsetX, rect.bottom + offsetY,
                        selPaint);
            }
        }

    }

    /**
     * Draws a 2 pixel bar down three quarters of the word's height, with the handle bitmap above
     * the word's top-left. The hit area is moved to the bitmap on every draw, so touch tests match
     * what is shown.
     */
    public final void drawStartHandle(Canvas canvas) {
        float hx = selectionRect.left + offsetX;
        float hy = selectionRect.top + offsetY;
        canvas.drawRect(new RectF(hx - 1, hy - 1, hx + 1, hy - 1 + selectionRect.height() * 3.0f / 4.0f),
                highlightPaint);
        canvas.drawBitmap(startHandleBitmap, hx - 1, hy - startHandleHeight - 1.0f, bitmapPaint);

        startHandleRect.left = hx - 1;
        startHandleRect.right = startHandleRect.left + startHandleWidth;
        startHandleRect.top = hy - startHandleHeight - 1.0f;
        startHandleRect.bottom = startHandleRect.top + startHandleHeight;
    }

    /**
     * Draws a bar up from the word's bottom-right and the handle bitmap below it, aligned to the
     * right edge. anchorX and anchorY keep that corner.
     */
    public final void drawEndHandle(Canvas canvas) {
        float x = selectionRect.right + offsetX;
        float y = selectionRect.bottom + offsetY;
        RectF canvasRect = new RectF(x - 1.0f, y - selectionRect.height() * 3.0f
                / 4.0f, x + 1.0f, y + 1.0f);
        canvas.drawRect(canvasRect, highlightPaint);
        canvas.drawBitmap(endHandleBitmap, x - endHandleWidth + 1, y + 1,
                bitmapPaint);

        endHandleRect.left = x - endHandleWidth + 1;
        endHandleRect.right = endHandleRect.left + endHandleWidth;
        endHandleRect.top = y + 1;
        endHandleRect.bottom = endHandleRect.top + endHandleHeight;
        anchorX = x;
        anchorY = y;
    }

    /**
     * First and last boxes are worked out again from selectionBoxes on every draw, so the crossing
     * checks in updateDrag use the extent of the last drawn selection. For a one-word selection
     * they come from selectWordAt.
     */
    public final void drawSelection(Canvas canvas) {
        float x;
        float y;
        float hx;
        float hy;

        Paint selPaint = new Paint();
        selPaint.setColor(0x8000ccff);

        if (selectionBoxes != null) {
            firstLineRect = null;
            lastLineRect = null;
            for (RectF rect : selectionBoxes) {
                // Null entries in the returned boxes are skipped.
                if (rect == null) {
                    continue;
                }
                addLastRect(rect);

                addFirstRect(rect);
                canvas.drawRect(rect.left + offsetX, rect.top + offsetY, rect.right + offsetX, rect.bottom + offsetY,
                        selPaint);
            }
        } else if (selectionRect != null) {
            RectF currentRect = selectionRect;

            canvas.drawRect(currentRect.left + offsetX, currentRect.top + offsetY, currentRect.right + offsetX, currentRect.bottom + offsetY,
                    selPaint);
        }

        if (firstLineRect != null) {

            hx = firstLineRect.left + offsetX;
            hy = firstLineRect.top + offsetY;
            canvas.drawRect(new RectF(hx - 1, hy - 1, hx + 1, hy - 1 + firstLineRect.height() * 3.0f / 4.0f),
                    highlightPaint);

            canvas.drawBitmap(startHandleBitmap, hx - 1.0f,
                    hy - startHandleHeight - 1.0f, bitmapPaint);

            startHandleRect.left = hx - 1.0f;
            startHandleRect.right = startHandleRect.left + startHandleWidth;
            startHandleRect.top = hy - startHandleHeight - 1.0f;
            startHandleRect.bottom = startHandleRect.top + startHandleHeight;
        }

        if (lastLineRect != null) {
            x = lastLineRect.right + offsetX;
            y = lastLineRect.bottom + offsetY;

            canvas.drawRect(new RectF(x - 1, y - lastLineRect.height() * 3.0f / 4.0f, x + 1, y + 1),
                    highlightPaint);

            canvas.drawBitmap(endHandleBitmap, x - endHandleWidth + 1, y + 1,
                    bitmapPaint);

            endHandleRect.left = x - endHandleWidth + 1;
            endHandleRect.right = endHandleRect.left + endHandleWidth;
            endHandleRect.top = y + 1;
            endHandleRect.bottom = endHandleRect.top + endHandleHeight;

        }

        // Runs once after select-all, so the menu is placed at handles that now exist.
        if (autoSelect) {
            autoSelect = false;
            showNoteMenu(0);
        }
    }

    // keeps the topmost (then leftmost) rect; tops within 5 count as one line
    public final void addFirstRect(RectF current) {
        if (firstLineRect == null) {
            firstLineRect = current;
            return;
        }
        // Example: the kept box has top 100 and left 50. A box with top 97 and left 20 differs by
        // 3, counts as the same line and is further left, so it replaces the kept one. A box at
        // top 90 replaces it as a higher line, and one at top 110 is ignored.
        float difference = firstLineRect.top - current.top;
        if (difference > 0) {
            if (difference > 5) {
                firstLineRect = current;
            } else if (firstLineRect.left > current.left) {
                firstLineRect = current;
            }
        } else if (difference < 0) {
            if (Math.abs(difference) <= 5) {
                if (firstLineRect.left > current.left) {
                    firstLineRect = current;
                }
            }
        } else {
            if (firstLineRect.left > current.left) {
                firstLineRect = current;
            }
        }
    }

    // keeps the lowest (then rightmost) rect; bottoms within 5 count as one line
    public final void addLastRect(RectF current) {
        if (lastLineRect == null) {
            lastLineRect = current;
            return;
        }
        // Example: the kept box has bottom 200 and right 300. A box with bottom 203 and right 350
        // is on the same line and further right, so it replaces the kept one. A box at bottom 210
        // replaces it as a lower line, and one at 190 is ignored.
        float difference = current.bottom - lastLineRect.bottom;
        if (difference > 0) {
            if (difference > 5) {
                lastLineRect = current;
            } else if (lastLineRect.right < current.right) {
                lastLineRect = current;
            }
        } else if (difference < 0) {
            if (Math.abs(difference) <= 5) {
                if (lastLineRect.right < current.right) {
                    lastLineRect = current;
                }
            }
        } else {
            if (lastLineRect.right < current.right) {
                lastLineRect = current;
            }
        }
    }

    public final void drawSelectionBox(Canvas canvas) {
        if (selectionRect == null) {
            return;
        }

        Paint selPaint = new Paint();
        selPaint.setColor(0x8000ccff);
        RectF currentRect = selectionRect;
        canvas.drawRect(offsetX + currentRect.left, offsetY + currentRect.top, currentRect.right + offsetX, currentRect.bottom + offsetY,
                selPaint);
        // During a long press only the box is drawn; the handles appear after release.
        if (!longPressActive) {
            drawStartHandle(canvas);
            drawEndHandle(canvas);
        }
    }

    public final Bitmap captureHighlightArea(int xStart, int yStart, int width, int height) {
        if (snapshotBitmap == null) {
            return null;
        }
        Bitmap bitmapArea = null;
        try {
            // The crop uses view coordinates minus statusBarHeight. A region outside the snapshot
            // makes createBitmap throw, the catch returns null, and no preview is shown.
            bitmapArea = Bitmap.createBitmap(snapshotBitmap, xStart, yStart - statusBarHeight, width, height);
            Canvas canvas = new Canvas(bitmapArea);
            Paint selPaint = new Paint();
            selPaint.setColor(0x8000ccff);
            // The selection is painted into the crop so the magnifier shows it. The word box is
            // painted only when the crop spans it fully in width, and line boxes only when they
            // overlap the crop while their handle is dragged.
            if (selectionRect != null && longPressActive) {
                if (xStart <= selectionRect.left + offsetX && xStart + width >= selectionRect.right + offsetX) {
                    canvas.drawRect(computeSelectionRect(selectionRect, xStart, yStart - statusBarHeight, width, height), selPaint);
                }
            }
            if (handleTouched && draggingEnd && lastLineRect != null) {
                if (xStart < lastLineRect.right + offsetX && xStart + width > lastLineRect.left + offsetX) {
                    canvas.drawRect(computeEndRect(lastLineRect, xStart, yStart - statusBarHeight, width, height), selPaint);
                }
            }
            if (handleTouched && draggingStart && firstLineRect != null) {
                if (xStart < firstLineRect.right + offsetX && xStart + width > firstLineRect.left + offsetX) {
                    canvas.drawRect(computeStartRect(firstLineRect, xStart, yStart - statusBarHeight, width, height), selPaint);
                }
            }

            // The crop is rounded with radius 12, and roundBitmapCorners recycles the square copy.
            return roundBitmapCorners(bitmapArea, 12);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Converts the first line box to crop coordinates. Boxes of 50 pixels or less end at their own
     * right edge, and wider ones run to the crop's right edge. Example: a box from 130 to 170 with
     * crop start 100 gives left 30 and right 70. When the box spans the crop vertically, its
     * height is zero and nothing is painted.
     */
    public final RectF computeStartRect(RectF selectionRect, int xStart, int yStart, int width, int height) {
        float left = selectionRect.left + offsetX - xStart;
        float right = width;
        float top = 0;
        float bottom = 0;
        if (selectionRect.width() <= 50) {
            right = selectionRect.right + offsetX - xStart;
        }
        if (selectionRect.top + offsetY > yStart && selectionRect.bottom + offsetY < yStart + height) {
            top = selectionRect.top + offsetY - yStart;
            bottom = selectionRect.bottom + offsetY - yStart;
        } else if (selectionRect.top + offsetY > yStart && selectionRect.bottom + offsetY >= yStart + height) {
            top = selectionRect.top + offsetY - yStart;
            bottom = height;
        } else if (selectionRect.top + offsetY <= yStart && selectionRect.bottom + offsetY < yStart + height) {
            bottom = selectionRect.bottom + offsetY - yStart;
        } else {
            left = 0;
        }
        return new RectF(left, top, right, bottom);
    }

    /**
     * Mirror of computeStartRect for the last line: the box runs from the crop's left edge to its
     * right end. Narrow boxes begin at their own left when that lies inside the crop, and a box
     * spanning the crop vertically ends up with zero width.
     */
    public final RectF computeEndRect(RectF selectionRect, int xStart, int yStart, int width, int height) {
        float left = 0;
        float right = width;
        float top = 0;
        float bottom = 0;
        if (selectionRect.width() <= 50) {
            if (selectionRect.left + offsetX > xStart) {
                left = selectionRect.left + offsetX - xStart;
            }
        }
        if (selectionRect.top + offsetY > yStart && selectionRect.bottom + offsetY < yStart + height) {
            top = selectionRect.top + offsetY - yStart;
            bottom = selectionRect.bottom + offsetY - yStart;
            right = selectionRect.right + offsetX - xStart;
        } else if (selectionRect.top + offsetY > yStart && selectionRect.bottom + offsetY >= yStart + height) {
            top = selectionRect.top + offsetY - yStart;
            bottom = height;
            right = selectionRect.right + offsetX - xStart;
        } else if (selectionRect.top + offsetY <= yStart && selectionRect.bottom + offsetY < yStart + height) {
            bottom = selectionRect.bottom + offsetY - yStart;
            right = selectionRect.right + offsetX - xStart;
        } else {
            right = 0;
        }
        return new RectF(left, top, right, bottom);
    }


    /**
     * Clips the word box to the crop vertically. A box above the crop is cut at the top and one
     * below is cut at the bottom; other overflow is clipped by the canvas when drawn.
     */
    public final RectF computeSelectionRect(RectF selectionRect, int xStart, int yStart, int width, int height) {
        float left = selectionRect.left + offsetX - xStart;
        float right = selectionRect.right + offsetX - xStart;
        float top = 0;
        float bottom = 0;
        if (selectionRect.top + offsetY >= yStart && selectionRect.bottom + offsetY <= yStart + height) {
            top = selectionRect.top + offsetY - yStart;
            bottom = selectionRect.bottom + offsetY - yStart;
        } else if (selectionRect.top + offsetY < yStart) {
            top = 0;
            bottom = selectionRect.bottom + offsetY - yStart;
        } else if (selectionRect.bottom + offsetY > yStart + height) {
            top = selectionRect.top + offsetY - yStart;
            bottom = height;
        } else {
            top = 0;
            bottom = 0;
        }
        return new RectF(left, top, right, bottom);
    }

    public int getMode() {
        return mode;

    }


    // rounds the corners of the bitmap and recycles the original
    public static Bitmap roundBitmapCorners(Bitmap bitmap, float radius) {
        if (bitmap == null) {
            return null;
        }
        // The output is ARGB_8888 so the cut corners can be transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Create a paint with anti-aliasing
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        int color = 0xff424242;
        paint.setColor(color);
        canvas.drawRoundRect(rectF, radius, radius, paint);

        // SRC_IN keeps only the source pixels where the rounded rectangle was drawn, so the
        // corners stay transparent. The mask color matters only through its opaque alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // recycle bitmap
        bitmap.recycle();

        return output;
    }

    /**
     * End points go back to page coordinates, moved one pixel inward. A point selection returns
     * null, so copy and search do nothing for it.
     */
    public String getSelectedText() {
        if (selectionState == 0) {
            return bitmapManager.getSelectedText(pageNo - 1,
                    startX - offsetX + 1, startY - offsetY + 1,
                    endX - offsetX - 1, endY - offsetY - 1,
                    imgWidth, imgHeight, currentPage
            );
        }
        return null;
    }


    public final void copySelectedText() {
        String text = getSelectedText();
        if (text == null) {
            return;
        }
        // The clip has no label and holds the text as plain text.
        ClipboardHelper.create(context).setPrimaryClip(ClipData.newPlainText(null, text));

        CxToast.makeText(context, R.string.sel_text_copied).show();
    }

    public String getNoteText() {
        return noteText;
    }

    /**
     * Runs under the list lock, so the worker cannot swap highlights while they are drawn. The
     * selected highlight gets a shadow, and note icons have their hit areas refreshed on each
     * draw.
     */
    public final void drawHighlights(Canvas canvas) {

        if (highlights == null) {
            return;
        }

        synchronized (highlights) {
            if (highlights.size() > 0) {
                Paint paint = new Paint();
                HighLightInfo highlightInfo = null;
                for (int rect_index = 0; rect_index < highlights.size(); ++rect_index) {
                    highlightInfo = highlights.get(rect_index);
                    if (highlightInfo == null) {
                        continue;
                    }
                    int type = highlightInfo.pageType;
                    int seq = highlightInfo.pageNo;
                    RectF[] highlightRect = null;
                    // The test uses &&, so a highlight is drawn only when both the page type and
                    // the page number match. The first one that does not match clears the search
                    // state and stops the loop.
                    if (currentPage.pageType == type
                            && currentPage.pageNo == seq) {
                        String text = highlightInfo.noteText;
                        highlightRect = highlightInfo.boxes;
                        paint.setColor(highlightInfo.color);

                        if (highlightRect != null) {
                            if (selectedElement != null && selectedElement == highlightInfo.mXmlSelf) {
                                paint.setShadowLayer(5f, 3f, 3f, 0xa01f1f1f);
                            } else {
                                paint.setShadowLayer(0f, 0f, 0f, 0);
                            }
                            RectF beginRect = null;
                            float beginY = 0;

                            float topLeft = 0;
                            for (int boxIndex = 0; boxIndex < highlightRect.length; boxIndex++) {
                                RectF rect = highlightRect[boxIndex];
                                // A beginY of 0 counts as unset, so beginRect ends up as the
                                // topmost box, which places the note icon.
                                if (beginY == 0 || rect.top < beginY) {
                                    beginY = rect.top;
                                    beginRect = rect;
                                }
                                if (topLeft == 0 || rect.right > topLeft) {
                                    topLeft = rect.right;
                                }
                                canvas.drawRect(offsetX + rect.left, offsetY + rect.top,
                                        offsetX + rect.right, offsetY + rect.bottom, paint);
                            }
                            // note icon at the right edge, level with the topmost box
                            if (text != null && text.length() > 0 && beginRect != null) {
                                if (tagBitmap != null) {
                                    int bitmapWidth = tagBitmap.getWidth();
                                    int bitmapHeight = tagBitmap.getHeight();
                                    // The icon sits 10 pixels inside the page's right edge, level
                                    // with the top box. Its hit area is stored in page coordinates
                                    // for isNoteAt and the tap tests.
                                    float x = imgWidth + offsetX - bitmapWidth - 10;
                                    float y = beginRect.top + offsetY;
                                    canvas.drawBitmap(tagBitmap, x, y, null);
                                    highlightInfo.noteTagRect = new RectF(x - offsetX, y - offsetY, x + bitmapWidth - offsetX, y + bitmapHeight - offsetY);
                                }
                            }
                        } else {
                            // A note without boxes is a point note. Its icon is placed from its
                            // saved start point, scaled from the width it was saved at, or at the
                            // drag point while it is being moved.
                            if (text != null && text.length() > 0) {
                                if (tagBitmap != null) {
                                    float scale = (float) imgWidth / highlightInfo.imgWidth;
                                    int bitmapWidth = tagBitmap.getWidth();
                                    int bitmapHeight = tagBitmap.getHeight();
                                    float x = highlightInfo.startX * scale + offsetX;
                                    float y = highlightInfo.startY * scale + offsetY;

                                    if (movingTag && selectedElement != null && selectedElement == highlightInfo.mXmlSelf) {
                                        x = dragX;
                                        y = dragY;
                                    }

                                    canvas.drawBitmap(tagBitmap, x, y, null);
                                    highlightInfo.noteTagRect = new RectF(x - offsetX, y - offsetY, x + bitmapWidth - offsetX, y + bitmapHeight - offsetY);
                                }
                            }
                        }
                    } else {
                        clearSearch();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Page coordinates of the selection start. For a point selection it is the tap position kept
     * in popupX and popupY.
     */
    public PointF getStartPos() {
        float x = startX - offsetX;
        float y = startY - offsetY;
        if (selectionState == 1) {
            x = popupX - offsetX;
            y = popupY - offsetY;
        }
        return new PointF(x, y);
    }

    /**
     * Page coordinates of the selection end, or -1, -1 for a point selection. hitNoteTagEnd later
     * recognises point notes by those negative values.
     */
    public PointF getEndPos() {
        float x = endX - offsetX;
        float y = endY - offsetY;
        if (selectionState == 1) {
            x = -1;
            y = -1;
        }
        return new PointF(x, y);
    }

    public NotePopViewContainer getNotePopViewContainer() {
        return notePopContainer;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public int getNoteType() {
        return noteType;
    }

    public int getColor() {
        return noteColor;
    }

    /**
     * Takes view coordinates. When a note is selected, the tap only clears it and counts as
     * handled. Otherwise it goes to onTapNote in page coordinates.
     */
    public boolean handleTap(MotionEvent e) {
        float xpos = e.getX();
        float ypos = e.getY();
        selectionBoxes = null;
        searchResultBoxes = null;
        if (selectedElement != null) {
            clearSelection();
            return true;
        }
        return onTapNote(xpos - offsetX, ypos - offsetY);
    }

    public void setReadMode(int mode) {
        readMode = mode;
    }

    public void setScreenProvider(BitmapProvider provider) {
        screenProvider = provider;
    }

    public void setSourceScale(float scale) {
        sourceScale = scale;
    }

    /**
     * A second call closes an open color popup. readMode 1 picks the night background. The popup
     * is built but not shown when no menu popup exists, and it sits 60 raw pixels above popupX and
     * popupY.
     */
    public final void showColorMenu() {
        if (colorPopup != null && colorPopup.isShowing()) {
            colorPopup.dismiss();
            return;
        }

        LayoutInflater colorInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View colorView = colorInflater.inflate(R.layout.note_color_dlg, null);
        redButton = (ImageButton) colorView.findViewById(R.id.mNoteColorDlgToRed);
        yellowButton = (ImageButton) colorView.findViewById(R.id.mNoteColorDlgToYel);
        blueButton = (ImageButton) colorView.findViewById(R.id.mNoteColorDlgToBlu);
        greenButton = (ImageButton) colorView.findViewById(R.id.mNoteColorDlgToGrn);
        blackButton = (ImageButton) colorView.findViewById(R.id.mNoteColorDlgToBlk);
        colorLayout = (LinearLayout) colorView.findViewById(R.id.note_color_win_back);
        if (readMode == 1) {
            colorLayout.setBackgroundResource(R.drawable.epub_lum_back_nightmode);
        } else {
            colorLayout.setBackgroundResource(R.drawable.epub_lum_back);
        }

        NoteColorListener colorListener = new NoteColorListener();
        blackButton.setOnClickListener(colorListener);
        redButton.setOnClickListener(colorListener);
        blueButton.setOnClickListener(colorListener);
        greenButton.setOnClickListener(colorListener);
        yellowButton.setOnClickListener(colorListener);

        colorPopup = new PopupWindow(colorView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable colorDrawable = new ColorDrawable(0x000a7b15);
        colorPopup.setBackgroundDrawable(colorDrawable);
        colorPopup.setFocusable(true);
        if (menuPopup == null) {
            return;
        }
        int x = (int) popupX;
        int y = (int) popupY - 60;
        colorPopup.showAtLocation(this, Gravity.NO_GRAVITY, x, y);
        PopupManager.getInstance().addPopup(colorPopup);
    }

    /**
     * Resets every color button, marks the chosen one and sets noteColor. The selected highlight
     * gets the new color in memory and in the XML, then the popup closes.
     */
    @NBSInstrumented
    public class NoteColorListener implements View.OnClickListener {

        public NoteColorListener() {

        }

        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view);
            int id = view.getId();
            resetColorButtons();
            if (R.id.mNoteColorDlgToRed == id) {
                redButton.setBackgroundResource(R.drawable.stocke_red_bg_xml);
                noteColor = 0x80ff0000;
            } else if (R.id.mNoteColorDlgToGrn == id) {
                greenButton.setBackgroundResource(R.drawable.stocke_grn_bg_xml);
                noteColor = 0x8035ff43;
            } else if (R.id.mNoteColorDlgToBlu == id) {
                blueButton.setBackgroundResource(R.drawable.stocke_blue_bg_xml);
                noteColor = 0x800000ff;
            } else if (R.id.mNoteColorDlgToBlk == id) {
                blackButton.setBackgroundResource(R.drawable.stocke_blk_bg_xml);
                noteColor = 0x80000000;
            } else if (R.id.mNoteColorDlgToYel == id) {
                yellowButton.setBackgroundResource(R.drawable.stocke_yel_bg_xml);
                noteColor = 0x80ffff00;
            }
            if (highlights != null && selectedElement != null) {

                synchronized (highlights) {
                    for (HighLightInfo highLightInfo : highlights) {
                        if (highLightInfo.mXmlSelf == selectedElement) {
                            highLightInfo.color = noteColor;
                            noteXmlParser.setColor(selectedParent, selectedElement, noteColor);
                            postInvalidate();
                            break;
                        }
                    }
                }

            }

            if (colorPopup != null && colorPopup.isShowing()) {
                colorPopup.dismiss();
            }
            NBSActionInstrumentation.onClickEventExit();
        }

    }

    /**
     * Plain color backgrounds replace the stroked background that marks the chosen button.
     */
    public final void resetColorButtons() {
        blackButton.setBackgroundColor(0xff000000);
        redButton.setBackgroundColor(0xffff0000);
        yellowButton.setBackgroundColor(0xffffff00);
        greenButton.setBackgroundColor(0xff00ff00);
        blueButton.setBackgroundColor(0xff0000ff);
    }

    /**
     * Asks for confirmation only when the note has text; a plain highlight is deleted at once.
     * Answering no just drops the selection.
     */
    public void confirmDelete() {

        if (highlights == null) {
            return;
        }
        if (selectedElement == null) {
            return;
        }

        editingNote = false;

        if (selectedNoteText != null && selectedNoteText.length() > 0) {
            AlertDialog deleteDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.warning).setMessage(R.string.delete_pdf_note_tip)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            deleteSelectedNoteNow();
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            selectedElement = null;
                            postInvalidate();
                        }
                    }).show();
            PopupManager.getInstance().addDialog(deleteDialog);
        } else {

            deleteSelectedNoteNow();
        }

    }

    /**
     * Matches by identity of the XML element, removes the XML node and the list entry together,
     * and drops the selection.
     */
    public final void deleteSelectedNoteNow() {
        if (highlights == null) {
            return;
        }
        if (selectedElement == null) {
            return;
        }

        synchronized (highlights) {
            Iterator<HighLightInfo> itr = highlights.iterator();

            while (itr.hasNext()) {
                HighLightInfo highlightInfo = itr.next();
                if (highlightInfo.mXmlSelf == selectedElement) {
                    noteXmlParser.removeNode(highlightInfo.mXmlParent,
                            highlightInfo.mXmlSelf);
                    itr.remove();

                    selectedElement = null;
                    postInvalidate();
                    break;
                }
            }
        }
    }

    /**
     * The text goes to the XML and to the in-memory note text, so the icon shows at once.
     */
    public void setNoteText(String text) {

        if (highlights == null) {
            return;
        }
        if (selectedElement == null) {
            return;
        }

        synchronized (highlights) {
            editingNote = false;
            for (HighLightInfo highLightInfo : highlights) {
                if (highLightInfo.mXmlSelf == selectedElement) {
                    noteXmlParser.setNoteText(highLightInfo.mXmlParent, highLightInfo.mXmlSelf, text);
                    highLightInfo.noteText = text;
                    selectedElement = null;
                    postInvalidate();
                    break;
                }
            }
            // selectionState goes back to 0 even when no highlight matched.
            selectionState = 0;
        }
    }

    /**
     * noteEditor must have been set before the keyboard is requested for it.
     */
    public void showKeyboard() {
        InputMethodManager manager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(noteEditor, 0);
        }
    }

    /**
     * Frees the long-press snapshot. The null check and the recycled check make repeated calls
     * harmless.
     */
    public void recycleSnapshot() {
        if (snapshotBitmap != null && !snapshotBitmap.isRecycled()) {
            snapshotBitmap.recycle();
            snapshotBitmap = null;
        }
    }

    public void setColor(int color) {
        noteColor = color;
    }

    /**
     * With editingNote set, only the selected note's text changes, in memory and in the XML.
     * Otherwise a new note highlight is built from the selection boxes or the word box. If neither
     * exists, it has no boxes, and drawHighlights then places its icon from its startX and startY.
     */
    public void saveNote(String text) {

        if (highlights == null) {
            return;
        }

        synchronized (highlights) {

            if (noteXmlParser == null) {
                return;
            }
            if (text == null) {
                return;
            }
            noteText = text;
            int width = imgWidth;
            int height = imgHeight;

            if (editingNote) {
                if (highlights != null && selectedElement != null) {
                    for (HighLightInfo highLightInfo : highlights) {
                        if (highLightInfo.mXmlSelf == selectedElement) {
                            highLightInfo.noteText = text;
                            noteXmlParser.setNoteText(selectedParent, selectedElement, text);
                            break;
                        }
                    }
                }
                selectedElement = null;
                selectedParent = null;
                editingNote = false;
            } else {

                // Recorded before the XML write so layoutHighlights treats this page as the one
                // loaded.
                currentPageType = currentPage.pageType;
                currentPageNo = currentPage.pageNo;

                HighLightInfo newInfo = new HighLightInfo();
                newInfo.noteType = 2;
                newInfo.noteText = text;
                newInfo.pageType = currentPage.pageType;
                newInfo.pageNo = currentPage.pageNo;
                newInfo.imgWidth = width;
                newInfo.imgHeight = height;
                if (selectionBoxes != null) {
                    newInfo.boxes = selectionBoxes;
                } else if (selectionRect != null) {
                    newInfo.boxes = new RectF[]{new RectF(selectionRect.left, selectionRect.top, selectionRect.right, selectionRect.bottom)};
                }
                highlights.size();
                highlights.add(newInfo);
                selectionBoxes = null;
                searchResultBoxes = null;
                noteXmlParser.addHighLight(newInfo, Integer.toString(currentPage.pageNo), Integer.toString(currentPage.pageType), String.valueOf(width), String.valueOf(height));
                mode = 0;
                firstLineRect = null;
                lastLineRect = null;
            }

            // Both paths end by showing highlights, closing the menu and leaving the
            // point-selection state.
            drawState = 6;
            postInvalidate();
            dismissMenu();
            selectionState = 0;
        }
    }
}
