/*
 * Draws and hit-tests text selections and saved marks on a rendered ePub page. It works in page
 * layout units and multiplies them by screen density to get view pixels. One shared instance holds
 * the current selection in startWord and endWord, plus the handle rectangles set when the handles
 * are drawn. Long-press and hit-test methods write the selection, while the handle, menu-position
 * and text methods read it. Saved marks are found on the visible page with findWordInfo and
 * trimmed by clampMarkRange, so a mark crossing page boundaries draws only its part on this page
 * as an underline, highlight or count badge.
 */
package reader.bookmark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;

import com.elnoren.reader.CReader;
import com.elnoren.reader.R;
import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.EpubReaderState;
import com.elnoren.reader.epub.EpubViewModel;
import com.elnoren.reader.epub.ShowImageActivity;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.epub.nativeapi.EpubDocument;
import com.elnoren.reader.epub.nativeapi.PageInfo;
import com.elnoren.reader.epub.nativeapi.PageTextInfo;
import com.elnoren.reader.epub.nativeapi.TextLineInfo;
import com.elnoren.reader.epub.nativeapi.WordInfo;
import com.elnoren.reader.epub.util.ColorHelper;
import com.elnoren.reader.epub.widget.BookPageView;
import com.elnoren.reader.epub.widget.PageView;
import com.elnoren.reader.util.ListUtils;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绘制标记。
 */
@NBSInstrumented
public class PageMarkRenderer {
    /**
     * 手柄触摸区域额外扩展的像素。
     */
    public static final int HANDLE_TOUCH_PADDING = 50;
    /**
     * Badge sizes are in dp and become pixels when drawCountBadge multiplies them by density. The
     * height is two radii, so a one-digit badge is a full circle.
     */
    public static final int BAGDE_RADIUS_DP = 8;
    public static final int BAGDE_HEIGHT_DP = 2 * BAGDE_RADIUS_DP;
    public static final int BAGDE_WIDTH_DP = 20;
    public static final int BAGDE_TEXTSIZE_DP = 11;
    /**
     * Unlike the other badge sizes, drawCountBadge adds this offset to pixel coordinates without
     * scaling it by density.
     */
    public static final int BAGDE_OFFSETY_DP = 5;
    /**
     * Created lazily by getInstance and then returned to every later caller.
     */
    public static PageMarkRenderer instance;
    /**
     * Pixels per layout unit. Every word coordinate is multiplied by it before it is compared with
     * a touch point or drawn.
     */
    public final float density;
    /**
     * Reused by drawMarkHighlight, which resets it before adding the line rectangles of each mark.
     */
    public final Path selectionPath = new Path();
    public final Bitmap startHandleBitmap;
    public final Bitmap endHandleBitmap;
    public Paint linePaint;
    /**
     * Current selection ends, shared by the drawing, menu and text methods. setStartWord,
     * setEndWord and setSelection ignore null, so an existing end is kept.
     */
    public WordInfo startWord;
    public WordInfo endWord;
    /**
     * Touch areas of the handles. They are set only when drawStartHandle or drawEndHandle runs and
     * are cleared by clearHandleRects; until then both isOn...Handle checks return false.
     */
    public Rect startHandleRect;
    public Rect endHandleRect;
    public boolean firstLongSelect;
    /**
     * Badge sizes in pixels. They are zero until drawCountBadge first runs, and the badge hit
     * tests read them, so before that the hit boxes are only 10 pixels wide.
     */
    public float badgeRadiu = 0;
    public float badgeWidth = 0;
    public float badgeHeight = 0;

    public PageMarkRenderer(Context appContext) {
        density = appContext.getResources().getDisplayMetrics().density;

        // Decoded once. The bitmaps' pixel sizes set where each handle is drawn and how big its
        // touch rectangle is.
        startHandleBitmap = NBSBitmapFactoryInstrumentation.decodeResource(appContext.getResources(), R.mipmap.lib_reader_select_handle_start);
        endHandleBitmap = NBSBitmapFactoryInstrumentation.decodeResource(appContext.getResources(), R.mipmap.lib_reader_select_handle_end);
        // Runs after density is assigned because the line paint's stroke width is scaled by it.
        initPaint();

    }

    /**
     * 获取实例
     */
    public static PageMarkRenderer getInstance(Context context) {
        // Only the first caller's context is used. Later calls return the same instance whatever
        // context they pass.
        if (instance == null) {
            instance = new PageMarkRenderer(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 判断word1与word2章节相同且word1的偏移不小于word2
     */
    public final boolean isSameContentAtOrAfter(WordInfo word1, WordInfo word2) {
        // Unlike isWordAtOrAfter, this needs an equal contentId. For example, word1 (content 2,
        // offset 0) against word2 (content 1, offset 5) is false here but true there.
        return word1.offset >= word2.offset && word1.contentId == word2.contentId;
    }

    /**
     * 判断word1与word2章节相同且word1的偏移不大于word2
     */
    public final boolean isSameContentAtOrBefore(WordInfo word1, WordInfo word2) {
        return word1.offset <= word2.offset && word1.contentId == word2.contentId;
    }

    /**
     * 判断坐标是否在mark开始的位置，用于显示角标
     */
    public final boolean isPointOnMarkStart(float downX, float downY, View pv, PageMark mark) {
        // Only PageView and BookPageView supply page info. Any other view leaves it null, and the
        // method returns false.
        PageInfo pageInfo = null;
        if (pv instanceof PageView) {
            pageInfo = ((PageView) pv).getEpubPage().getPageInfo();
        } else if (pv instanceof BookPageView) {
            pageInfo = ((BookPageView) pv).getEpubPage().getPageInfo();
        }
        if (mark == null || pageInfo == null || pageInfo.textInfo == null) {
            return false;
        }

        // The box is anchored on the mark's start word. If that word is not on this page, the
        // point cannot hit.
        WordInfo startWord = findWordInfo(mark.getFileId(), mark.getOffset(), mark.getContentId(),
                pv);

        if (startWord == null) {
            return false;
        }
        RectF rectF = new RectF();
        // The box starts at the word's right edge and runs one badge diameter plus 10 pixels to
        // the right, and one radius above and below the word. At density 2 with x 100, width 10
        // and radius 16, it spans from 220 to 262 pixels.
        rectF.left = (startWord.x + startWord.width) * density;
        rectF.right = (startWord.x + startWord.width) * density + 2 * badgeRadiu + 10;
        rectF.top = startWord.y * density - badgeRadiu;
        rectF.bottom = (startWord.y + startWord.height) * density + badgeRadiu;

        return rectF.contains(downX, downY);
    }

    /**
     * 是否按在角标上。
     */
    public final boolean isPointOnMarkBadge(float downX, float downY, View pv, PageMark mark) {
        PageInfo pageInfo = null;
        if (pv instanceof PageView) {
            pageInfo = ((PageView) pv).getEpubPage().getPageInfo();
        } else if (pv instanceof BookPageView) {
            pageInfo = ((BookPageView) pv).getEpubPage().getPageInfo();
        }
        if (mark == null || pageInfo == null || pageInfo.textInfo == null) {
            return false;
        }

        // Despite the local name, this looks up the mark's start offset and content, the same word
        // drawMarkBadge anchors the badge to.
        WordInfo endWord = findWordInfo(mark.getFileId(), mark.getOffset(), mark.getContentId(), pv);

        if (endWord == null) {
            return false;
        }

        RectF rectF = new RectF();
        rectF.left = (endWord.x + endWord.width) * density;
        // This uses the pill width instead of the circle diameter, so the box covers a two-digit
        // badge. At density 2 it spans 40 plus 10 pixels right of the word's edge and half the
        // badge height above and below it.
        rectF.right = (endWord.x + endWord.width) * density + badgeWidth + 10;
        rectF.top = endWord.y * density - badgeHeight / 2;
        rectF.bottom = (endWord.y + endWord.height) * density + badgeHeight / 2;
        return rectF.contains(downX, downY);
    }

    /**
     * 获取分享笔记正在显示的标注
     */
    public PageMark findOpenedShareNoteAt(float downX, float downY, View pv) {
        // Only marks whose share notes are open are checked. The first mark in list order that
        // hits is returned.
        List<PageMark> openedShareNoteList = null;
        if (pv instanceof PageView) {
            openedShareNoteList = ((PageView) pv).getOpenedShareNoteList();
        } else if (pv instanceof BookPageView) {
            openedShareNoteList = ((BookPageView) pv).getOpenedShareNoteList();
        }
        if (isNullOrEmpty(openedShareNoteList)) {
            return null;
        }
        PageMark pageMark = null;

        for (int i = 0; i < openedShareNoteList.size(); i++) {
            pageMark = openedShareNoteList.get(i);
            // The badge box is tested before the start box; both begin at the right edge of the
            // same word.
            if (isPointOnMarkBadge(downX, downY, pv, pageMark)) {
                return pageMark;
            }

            if (isPointOnMarkStart(downX, downY, pv, pageMark)) {
                return pageMark;
            }

        }
        return null;
    }

    /**
     * 判断集合是否为空。
     */
    public final boolean isNullOrEmpty(Collection collection) {
        // Raw Collection type, so any collection works; null counts as empty.
        return collection == null || collection.isEmpty();
    }

    public boolean getFirstLongSelect() {
        return firstLongSelect;
    }

    /**
     * 判断是否word1在word2之后或者就是同一个字
     */
    public final boolean isWordAtOrAfter(WordInfo word1, WordInfo word2) {
        // Orders by contentId first and then by offset. For example, (content 2, offset 0) is
        // after (content 1, offset 500).
        return word1.contentId > word2.contentId
                || (word1.contentId == word2.contentId && word1.offset >= word2.offset);
    }

    /**
     * 判断是否word1在word2之前或者就是同一个字
     */
    public final boolean isWordAtOrBefore(WordInfo word1, WordInfo word2) {
        return word1.contentId < word2.contentId
                || (word1.contentId == word2.contentId && word1.offset <= word2.offset);
    }

    /**
     * 判断坐标是否在当前标注或者划线范围内。
     */
    public PageMark findMarkAt(float downX, float downY, View pv) {
        // Returns the first mark in list order whose area holds the point. A hit also overwrites
        // the shared selection through isPointInMarkRange.
        List<PageMark> markList = null;
        if (pv instanceof PageView) {
            markList = ((PageView) pv).getMarkList();
        } else if (pv instanceof BookPageView) {
            markList = ((BookPageView) pv).getMarkList();
        }
        if (isNullOrEmpty(markList)) {
            return null;
        }

        PageMark pageMark = null;
        for (int i = 0; i < markList.size(); i++) {
            pageMark = markList.get(i);
            if (isPointInMarkRange(downX, downY, pv, pageMark)) {
                return pageMark;
            }
        }
        return null;
    }

    /**
     * 判断坐标是否在区域内，命中时记录为当前选择。
     */
    public final boolean isPointInMarkRange(float downX, float downY, View pv, PageMark pageMark) {
        PageInfo pageInfo = null;
        if (pv instanceof PageView) {
            pageInfo = ((PageView) pv).getEpubPage().getPageInfo();
        } else if (pv instanceof BookPageView) {
            pageInfo = ((BookPageView) pv).getEpubPage().getPageInfo();
        }
        // Each branch below stores the mark's ends as the shared selection only when the point is
        // inside. A miss leaves the selection unchanged.
        boolean isPointInRange = false;
        if (pageMark == null || pageInfo == null || pageInfo.textInfo == null) {
            return false;
        }

        // The start and end come from the mark's two separate offset and content pairs. Either may
        // be null when that end lies on another page.
        WordInfo startWord = findWordInfo(pageMark.getFileId(), pageMark.getOffset(),
                pageMark.getContentId(), pv);
        WordInfo endWord = findWordInfo(pageMark.getFileId(), pageMark.getOffset2(),
                pageMark.getContentId2(), pv);
        PageTextInfo pti = pageInfo.textInfo;
        TextLineInfo[] lineArr = pti.lineArr;
        // Fills a missing end with the page's first or last word, so a mark crossing pages still
        // has a hit area here.
        WordInfo[] infos = clampMarkRange(startWord, endWord, pti,
                pageMark);
        if (infos != null) {
            startWord = infos[0];
            endWord = infos[1];
        }
        if (startWord == null || endWord == null) {
            return false;
        }

        // lineIndex is used directly as an index into lineArr.
        TextLineInfo startLine = lineArr[startWord.lineIndex];
        TextLineInfo endLine = lineArr[endWord.lineIndex];

        // startRect covers from the start word to the end of its line, and endRect covers from the
        // start of the end line to the end word. Only the two-line case uses them.
        RectF startRect = wordRect(startWord.x, startWord.y,
                startLine.lastWordInfo().x + startLine.lastWordInfo().width,
                startLine.lastWordInfo().y + startLine.lastWordInfo().height);

        RectF endRect = wordRect(endLine.firstWordInfo().x, endLine.firstWordInfo().y,
                endWord.x + endWord.width,
                endWord.y + endWord.height);

        // wordRect scales by density, so these pixel boxes can be compared directly with the touch
        // point.
        if (endLine.index == startLine.index) {
            // 只有一行的情况
            RectF lineRect = wordRect(startWord.x, startWord.y,
                    endWord.x + endWord.width,
                    endWord.y + endWord.height);
            isPointInRange = lineRect.contains(downX, downY);
            if (isPointInRange) {
                this.startWord = startWord;
                this.endWord = endWord;
            }
            return isPointInRange;

        } else if (endLine.index - startLine.index == 1) {
            // 两行的情况
            RectF headRect = wordRect(startWord.x, startWord.y + startWord.height,
                    endWord.x + endWord.width,
                    endWord.y);
            // headRect spans horizontally from the start word's x to the end word's right edge,
            // and vertically from the start word's bottom to the end word's top.
            isPointInRange = startRect.contains(downX, downY) || endRect.contains(downX, downY)
                    || headRect.contains(downX, downY);
            if (isPointInRange) {
                this.startWord = startWord;
                this.endWord = endWord;
            }
            return isPointInRange;
        } else if (endLine.index - startLine.index > 1) {
            // 大于两行
            for (int i = startLine.index; i <= endLine.index; i++) {
                // For more than two lines, each whole line is a box from its first word over
                // line.width, the first and last lines included. So a point left of the start word
                // on the first line also counts.
                TextLineInfo line = lineArr[i];
                int left = line.firstWordInfo().x;
                int top = line.firstWordInfo().y;
                isPointInRange = wordRect(left, top, left + line.width,
                        top + line.height).contains(downX, downY);
                if (isPointInRange) {
                    this.startWord = startWord;
                    this.endWord = endWord;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 长按取词。
     *
     * @param pageInfo 页面信息，为null时返回null
     */
    public WordInfo[] selectWordRangeAt(float downX, float downY, PageInfo pageInfo) {
        // Nothing can be picked without laid-out text, so null is returned.
        if (pageInfo == null || pageInfo.textInfo == null) {
            return null;
        }
        WordInfo[] wordInfos = new WordInfo[2];
        // The break leaves only the inner loop, so later lines are still scanned and the last hit
        // line's range wins. If no word is hit, the result is a two-element array of nulls, not
        // null.
        for (TextLineInfo line : pageInfo.textInfo.lineArr) {
            for (int i = 0; i < line.wordArr.length; i++) {
                WordInfo word = line.wordArr[i];
                // The word box in pixels. At density 2, a word at x 10 with width 8 covers 20 to
                // 36.
                float left = word.x * density;
                float right = left + word.width * density;
                float top = word.y * density;
                float bottom = top + word.height * density;
                if (downX >= left && downX <= right && downY >= top && downY <= bottom) {
                    // Widens the touched character to the word boundaries of its line.
                    wordInfos = findWordRangeInLine(line, word);
                    break;
                }
            }
        }
        return wordInfos;
    }


    /**
     * 获得页面内最左边的x坐标，用于判断是否缩进。
     *
     * @param pv PageView
     */
    public final float getMinLeftX(View pv) {
        // Only a PageView is read. A BookPageView, or a page with no lines, gives 0.
        PageInfo pageInfo = null;
        if (pv instanceof PageView) {
            pageInfo = ((PageView) pv).getEpubPage().getPageInfo();
        }
        // textInfo is dereferenced without a null check here.
        if (pageInfo != null && pageInfo.textInfo.lineArr.length > 0) {
            float left = 0f;
            WordInfo[] leftArr = new WordInfo[pageInfo.textInfo.lineArr.length];
            for (int j = 0; j < pageInfo.textInfo.lineArr.length; j++) {
                leftArr[j] = pageInfo.textInfo.lineArr[j].firstWordInfo();
            }

            // 取最小的一个字的x
            left = leftArr[0].x;
            for (int k = 0; k < leftArr.length; k++) {
                if (leftArr[k].x < left) {
                    left = leftArr[k].x;
                }
            }
            return left;
        }
        return 0.0f;
    }

    /**
     * 清除已存的手柄矩形。
     */
    public void clearHandleRects() {
        // Afterwards, both handle hit tests fail until the handles are drawn again.
        endHandleRect = startHandleRect = null;

    }

    /**
     * 是否按在左右手柄上。
     */

    public boolean isOnEndHandle(int downX, int downY) {
        // Coordinates are pixels compared against the rectangle from drawEndHandle, padding
        // included.
        return endHandleRect != null && endHandleRect.contains(downX, downY);
    }

    public boolean isOnStartHandle(int downX, int downY) {
        return startHandleRect != null && startHandleRect.contains(downX, downY);
    }

    /**
     * A null argument keeps the current end.
     */
    public void setEndWord(WordInfo endWord) {
        if (endWord != null) {
            this.endWord = endWord;
        }
    }

    public void setFirstLongSelect(boolean firstLongSelect) {
        this.firstLongSelect = firstLongSelect;
    }

    public void setStartWord(WordInfo startWord) {
        if (startWord != null) {
            this.startWord = startWord;
        }
    }

    /**
     * Both ends must be non-null, otherwise neither field changes.
     */
    public void setSelection(WordInfo start, WordInfo end) {
        if (start != null && end != null) {
            this.startWord = start;
            this.endWord = end;
        }
    }

    /**
     * 保存图片到外部存储的临时文件，然后启动另一个activity显示
     */
    public void saveTempImageAndShow(Context context, String img) {
        // A null buffer from the native document means nothing is written and no activity starts.
        byte[] imageBuf = EpubDocument.get().nativeGetImageByPath(img);
        if (imageBuf != null) {
            try {
                // Always reuses one fixed file, deleting any previous copy, so only the latest
                // image is kept.
                File saveFile = new File(Environment.getExternalStorageDirectory(), "demoreader/iLibrary/tempImg/tempReaderImage.bmp");
                File tempDir = saveFile.getParentFile();
                // Creates the folder chain on first use.
                if (!tempDir.isDirectory()) {
                    tempDir.mkdirs();
                }
                if (saveFile.isFile()) {
                    saveFile.delete();
                }

                // The stream is closed in finally before the viewer starts, so the viewer reads a
                // complete file.
                FileOutputStream fos = new FileOutputStream(saveFile);
                try {
                    fos.write(imageBuf);
                } finally {
                    fos.close();
                }

                showImageActivity(context, saveFile.getAbsolutePath());

            } catch (IOException e) {
                // On any IO failure the error is logged and no activity is started.
                Log.e("PageMarkUtils", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * 找到某个位置所在的字。
     */
    public WordInfo findWordAt(float downX, float downY, PageInfo pageInfo, boolean handleSelect) {

        // pageInfo and its textInfo must be non-null. Words are tested in line order, and the
        // first one that matches is returned.
        for (TextLineInfo line : pageInfo.textInfo.lineArr) {
            for (int i = 0; i < line.wordArr.length; i++) {
                WordInfo word = line.wordArr[i];
                float left = word.x * density;
                float right = word.x * density + word.width * density;
                float top = word.y * density;
                float bottom = word.y * density + word.height * density;
                // lineRight is the last word's left edge, not its right edge. Beyond it, within
                // the current word's vertical band, the point maps to the last word of the line.
                float lineRight = line.lastWordInfo().x * density;
                float lineLeft = line.firstWordInfo().x * density;
                // While a handle is dragged, a word's box reaches one word height below it;
                // otherwise it reaches one word height above. With y 100, height 20 and density 2,
                // the box is 200 to 240 pixels, and it takes 280 in handle mode or from 160
                // otherwise.
                if (handleSelect) {

                    if (downX >= left && downX <= right && downY >= top && downY <= bottom + word.height * density) {
                        return word;
                    } else if (downX >= lineRight && downY >= top && downY <= bottom) {
                        /** 手指在行尾外侧 */
                        return line.lastWordInfo();
                    } else if (downX <= lineLeft && downY >= top && downY <= bottom) {
                        return line.firstWordInfo();
                    }
                } else {
                    if (downX >= left && downX <= right && downY >= top - word.height * density
                            && downY <= bottom) {
                        return word;
                    } else if (downX >= lineRight && downY >= top && downY <= bottom) {
                        /** 手指在行尾外侧 */
                        return line.lastWordInfo();
                    } else if (downX <= lineLeft && downY >= top && downY <= bottom) {
                        return line.firstWordInfo();
                    }
                }
            }
        }

        // Null when the point is neither on a word nor beside a line.
        return null;
    }

    /**
     * Common setup for the underline paint and the highlight paint.
     */
    public final Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setFilterBitmap(true);
        return paint;
    }

    public final RectF wordRect(int left, int top, int right, int bottom) {
        // Scales by density and adds one unit to the bottom. For example, (10, 20, 30, 40) at
        // density 2 gives (20, 40, 60, 82).
        return new RectF(left * density, top * density, right * density, (bottom + 1) * density);
    }

    public final RectF lineRect(int left, int top, int right, int bottom) {
        // Puts the underline one pixel below the lower of top and bottom, with a height of density
        // plus 0.5. At density 2 with both at 100, top is 201 and bottom is 203.5;
        // drawMarkUnderline uses only left, top and right.
        float t = Math.max(top * density, bottom * density) + 1;
        float bt = t + 1 * density + 0.5f;
        return new RectF(left * density, t, right * density, bt);
    }

    /**
     * 画出选择区域的结束手柄。
     */
    public void drawEndHandle(Canvas canvas) {
        // Needs a full selection; otherwise the old endHandleRect stays as it was.
        if (startWord == null || endWord == null) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        endHandleRect = new Rect();
        // The bitmap hangs from the bottom-right corner of the end word. Its rectangle grows by
        // the padding right and down, so the touch area is larger than the image.
        endHandleRect.left = (int) ((endWord.x + endWord.width) * density);
        endHandleRect.top = (int) ((endWord.y + endWord.height) * density);
        /** 将结束手柄的的框加宽*/
        endHandleRect.bottom = endHandleRect.top + endHandleBitmap.getHeight() + HANDLE_TOUCH_PADDING;
        endHandleRect.right = endHandleRect.left + endHandleBitmap.getWidth() + HANDLE_TOUCH_PADDING;
        canvas.drawBitmap(endHandleBitmap, endHandleRect.left, endHandleRect.top, paint);
    }

    /**
     * 划出标记
     */
    public void drawMarkUnderline(View pv, Canvas canvas, PageMark mark) throws JSONException {
        // Style stays 0 when the view has no page.
        PageInfo pageInfo = null;
        int mode = 0;
        if (pv instanceof PageView) {
            if (((PageView) pv).getEpubPage() != null) {
                pageInfo = ((PageView) pv).getEpubPage().getPageInfo();
                mode = ((PageView) pv).getStyle();
            }
        } else if (pv instanceof BookPageView) {
            if (((BookPageView) pv).getEpubPage() != null) {
                pageInfo = ((BookPageView) pv).getEpubPage().getPageInfo();
                mode = ((BookPageView) pv).getStyle();
            }
        }
        if (pageInfo == null) {
            return;
        }
        // Only marks whose puid equals the current user's, ignoring case, are underlined.
        if (mark.getPuid() == null || !mark.getPuid().equalsIgnoreCase(CReader.get().getUserPuid())) {
            return;
        }
        if (pageInfo.textInfo == null) {
            return;
        }
        TextLineInfo[] lineArr = pageInfo.textInfo.lineArr;

        WordInfo startWord = findWordInfo(mark.getFileId(), mark.getOffset(), mark.getContentId(),
                pv);
        WordInfo endWord = findWordInfo(mark.getFileId(), mark.getOffset2(), mark.getContentId2(),
                pv);
        // Trims the mark to this page. Nulls come back when no part of it is here.
        WordInfo[] infos = clampMarkRange(startWord, endWord, pageInfo.textInfo, mark);
        if (infos != null) {
            startWord = infos[0];
            endWord = infos[1];
        }
        if (startWord == null || endWord == null) {
            return;
        }

        TextLineInfo startLine = lineArr[startWord.lineIndex];
        TextLineInfo endLine = lineArr[endWord.lineIndex];
        // Walks every line from the start line to the end line. Which end is bounded depends on
        // whether the line is the first, the last, both or neither.
        for (int i = startLine.index; i <= endLine.index; i++) {
            TextLineInfo line = lineArr[i];
            WordInfo lineStart = line.firstWordInfo();
            WordInfo lineEnd = line.lastWordInfo();
            String pageMarkMark = mark.getMark();
            // The mark string is parsed as JSON once per line. Text that is not JSON throws
            // JSONException to the caller.
            JSONObject jsonMark = new JSONObject(pageMarkMark);
            // The fallback is a resolved colour int, used directly as the colour.
            int color = getColorValue(pv.getContext(), R.color.lib_reader_color_selector_light_red);
            if (jsonMark.has("colorIndex")) {
                color = getMarkColor(pv.getContext(), mode, jsonMark.getInt("colorIndex"));
            }
            linePaint.setColor(color);
            // A one-line mark runs from the start word to the end word along the line's bottom.
            if (i == startLine.index && startLine.index == endLine.index) {
                RectF rectF = lineRect(
                        startWord.x,
                        startLine.y + startLine.height,
                        endWord.x + endWord.width,
                        startLine.y + startLine.height);
                canvas.drawLine(rectF.left, rectF.top, rectF.right, rectF.top, linePaint);
            } else if (i == endLine.index) {
                // The last line runs from its first word to the end word.
                RectF rectF = lineRect(
                        lineStart.x,
                        endLine.y + endLine.height,
                        endWord.x + endWord.width,
                        endLine.y + endLine.height);
                canvas.drawLine(rectF.left, rectF.top, rectF.right, rectF.top, linePaint);
            } else if (i == startLine.index) {
                // The first line runs from the start word to its last word.
                RectF rectF = lineRect(
                        startWord.x,
                        startLine.y + startLine.height,
                        lineEnd.x + lineEnd.width,
                        startLine.y + startLine.height);
                canvas.drawLine(rectF.left, rectF.top, rectF.right, rectF.top, linePaint);
            } else {
                // Middle lines are underlined across their full width.
                RectF rectF = lineRect(
                        lineStart.x,
                        line.y + line.height,
                        lineEnd.x + lineEnd.width,
                        line.y + line.height);
                canvas.drawLine(rectF.left, rectF.top, rectF.right, rectF.top, linePaint);
            }
        }
    }


    public void drawMarkHighlight(View pv, Canvas canvas, PageMark mark) {
        // Returns unless the shared selection is set, even though the mark's own words are found
        // in locals below.
        if (endWord == null || startWord == null) {
            return;
        }
        try {
            PageInfo pageInfo = null;
            int mode = 0;
            if (pv instanceof PageView) {
                if (((PageView) pv).getEpubPage() != null) {
                    pageInfo = ((PageView) pv).getEpubPage().getPageInfo();
                    mode = ((PageView) pv).getStyle();
                }
            } else if (pv instanceof BookPageView) {
                if (((BookPageView) pv).getEpubPage() != null) {
                    pageInfo = ((BookPageView) pv).getEpubPage().getPageInfo();
                    mode = ((BookPageView) pv).getStyle();
                }
            }
            if (pageInfo == null) {
                return;
            }
            // The mark's ends are found and clamped to this page in locals, leaving the shared
            // selection words alone. A mark not on this page draws nothing.
            WordInfo[] infos = clampMarkRange(
                    findWordInfo(mark.getFileId(), mark.getOffset(), mark.getContentId(), pv),
                    findWordInfo(mark.getFileId(), mark.getOffset2(), mark.getContentId2(), pv),
                    pageInfo.textInfo, mark);
            WordInfo startWord = infos[0];
            WordInfo endWord = infos[1];
            if (startWord == null || endWord == null) {
                return;
            }
            Paint paint = createPaint();
            // Mode comes from the view's style. The value 3 picks a second colour; both use alpha
            // 100 of 255.
            if (mode == 3) {

                paint.setColor(Color.argb(100, 90, 108, 128));
            } else {
                paint.setColor(Color.argb(100, 0, 255, 255));
            }

            // Collects one rectangle per line into one path.
            selectionPath.reset();
            TextLineInfo start = pageInfo.textInfo.lineArr[startWord.lineIndex];
            TextLineInfo end = pageInfo.textInfo.lineArr[endWord.lineIndex];
            for (int i = start.index; i <= end.index; i++) {
                TextLineInfo line = pageInfo.textInfo.lineArr[i];
                if (i == start.index && start.index == end.index) {
                    // Single line: from the start word to the end word, over the full line height.
                    RectF textRect = wordRect(startWord.x, start.y, endWord.x + endWord.width,
                            start.y + start.height);
                    selectionPath.addRect(textRect, Path.Direction.CCW);

                } else if (i == start.index) {
                    // First line: from the start word to the line's last word.
                    RectF textRect = wordRect(startWord.x, start.y,
                            start.lastWordInfo().x + start.lastWordInfo().width,
                            start.y + start.height);
                    selectionPath.addRect(textRect, Path.Direction.CCW);

                } else if (i == end.index) {
                    // Last line: from its first word to the end word.
                    RectF textRect = wordRect(end.firstWordInfo().x, end.y,
                            endWord.x + endWord.width, end.y + end.height);
                    selectionPath.addRect(textRect, Path.Direction.CCW);

                } else {
                    // Middle lines cover the whole line.
                    RectF textRect = wordRect(line.firstWordInfo().x, line.y,
                            line.lastWordInfo().x + line.lastWordInfo().width, line.y + line.height);
                    selectionPath.addRect(textRect, Path.Direction.CCW);
                }
            }
            // Drawing one path fills the union of the rectangles once, so touching line boxes do
            // not darken where the translucent fill meets.
            canvas.drawPath(selectionPath, paint);
        } catch (Exception e) {
            // Any exception, such as a bad line index, is printed and the highlight is skipped.
            e.printStackTrace();
        }
    }


    /**
     * 绘制笔记悬浮圆点上的数字。
     */
    public void drawMarkBadge(View pv, Canvas canvas, PageMark mark) {
        // The badge is anchored at the mark's start word. If that word is off this page,
        // drawCountBadge draws nothing.
        WordInfo endWord = findWordInfo(mark.getFileId(), mark.getOffset(), mark.getContentId(),
                pv);
        drawCountBadge(canvas, endWord, mark);
    }

    /**
     * 画角标。
     *
     * @param canvas
     * @param endWord 角标所在字
     */
    public final void drawCountBadge(Canvas canvas, WordInfo endWord, PageMark mark) {

        if (endWord == null) {
            return;
        }
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // An isContainSelf value of 1 picks the first colour; any other value picks grey.
        if (mark.isContainSelf() == 1) {
            // 自己
            bgPaint.setColor(Color.parseColor("#83cbfa"));
        } else {
            // 别人
            bgPaint.setColor(Color.parseColor("#999999"));
        }

        Paint countPaint = new TextPaint();

        float textSize;

        /** 计算角标尺寸*/
        badgeRadiu = (float) BAGDE_RADIUS_DP * density;
        textSize = (float) BAGDE_TEXTSIZE_DP * density;
        badgeWidth = (float) BAGDE_WIDTH_DP * density;
        badgeHeight = (float) BAGDE_HEIGHT_DP * density;
        String text = "";
        // Counts over 99 show as fixed text with a font 5 pixels smaller.
        if (mark.getCount() > 99) {
            text = "99+";
        } else {
            text = String.valueOf(mark.getCount());
        }
        // The centre sits one radius plus the offset right of the word's right edge and above its
        // bottom. At density 2 with x 100, width 10, y 50 and height 20, the radius is 16 and the
        // centre is (241, 119).
        float centerX = (endWord.x + endWord.width) * density + badgeRadiu + BAGDE_OFFSETY_DP;
        float centerY = (endWord.y + endWord.height) * density - badgeRadiu - BAGDE_OFFSETY_DP;
        // Counts of 10 or more use a rounded pill whose left end matches the circle. At density 2
        // it spans 16 pixels left of the centre to 24 right, and it is 32 pixels tall.
        if (mark.getCount() >= 10) {
            RectF rect = new RectF();
            rect.left = centerX - badgeRadiu;
            rect.right = centerX + badgeWidth - badgeRadiu;
            rect.bottom = centerY + badgeHeight / 2;
            rect.top = centerY - badgeHeight / 2;
            canvas.drawRoundRect(rect, badgeHeight / 2, badgeHeight / 2, bgPaint);
            if (mark.getCount() > 99) {
                countPaint.setTextSize(textSize - 5);
            } else {
                countPaint.setTextSize(textSize);
            }
            float textWidth = countPaint.measureText(text);
            float mTextStartX = rect.left + (rect.right - rect.left - textWidth) / 2;
            // Centres the text vertically. Ascent is negative, so subtracting half of descent plus
            // ascent moves the baseline below the middle.
            float mTextStartY = rect.top + (rect.bottom - rect.top) / 2 - (countPaint.descent() + countPaint.ascent()) / 2;
            countPaint.setColor(Color.WHITE);
            canvas.drawText(text, mTextStartX, mTextStartY, countPaint);

        } else {
            // Single-digit counts, zero and negatives included, use a plain circle.
            canvas.drawCircle(centerX, centerY, badgeRadiu, bgPaint);
            countPaint.setTextSize(textSize);
            float textWidth = countPaint.measureText(text);
            float mTextStartX = centerX - textWidth / 2;
            float mTextStartY = centerY - (countPaint.descent() + countPaint.ascent()) / 2;
            countPaint.setColor(Color.WHITE);
            canvas.drawText(text, mTextStartX, mTextStartY, countPaint);
        }
    }


    public void drawStartHandle(Canvas canvas) {
        if (startWord == null || endWord == null) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        startHandleRect = new Rect();
        // The start handle's bitmap has its bottom-right corner at the start word's top-left. The
        // rectangle grows by the padding right and down, so it reaches over the word.
        startHandleRect.left = (int) (startWord.x * density - startHandleBitmap.getWidth());
        startHandleRect.top = (int) (startWord.y * density - startHandleBitmap.getHeight());
        /**将开始手柄的框加高*/
        startHandleRect.bottom = startHandleRect.top + startHandleBitmap.getHeight() + HANDLE_TOUCH_PADDING;
        startHandleRect.right = startHandleRect.left + startHandleBitmap.getWidth() + HANDLE_TOUCH_PADDING;
        canvas.drawBitmap(startHandleBitmap, startHandleRect.left, startHandleRect.top, paint);
    }

    /**
     * 根据章节地址获取标记对象。
     *
     * @param href 章节地址
     */
    public Bookmark getBookmarkByLink(String href) {
        // An empty link returns null without calling the native document.
        if ((ListUtils.isEmpty(href))) {
            return null;
        }
        return EpubDocument.get().nativeGetBookmarkByLink(href);
    }

    public int[] getMiddleMenuPosition(PageInfo pageInfo) {
        int[] position = new int[2];
        int upIndex = (endWord.lineIndex - startWord.lineIndex) / 2 + startWord.lineIndex - 1;
        int downIndex = (endWord.lineIndex - startWord.lineIndex) / 2 + startWord.lineIndex;

        TextLineInfo upLine = pageInfo.textInfo.lineArr[upIndex];
        TextLineInfo downline = pageInfo.textInfo.lineArr[downIndex];
        TextLineInfo maxWidthLine = upLine;
        if (upLine.width < downline.width) {
            maxWidthLine = downline;
        }
        WordInfo start = maxWidthLine.firstWordInfo();
        WordInfo end = maxWidthLine.lastWordInfo();
        RectF textRect = wordRect(start.x, start.y, end.x + end.width, end.y
                + end.height);
        // x is the middle of the wider line in pixels, and y is that line's top.
        position[0] = (int) (textRect.left + (textRect.right - textRect.left)
                / 2);
        position[1] = (int) (maxWidthLine.y * density);
        return position;
    }

    /**
     * 获取page的title。
     */
    public String getPageTitle(EpubViewModel viewModel, EpubPage page) {
        // Uses the catalog entry's title, falling back to the book title when there is no entry or
        // it has no title.
        String name;
        EpubReaderState reader = viewModel.getReader();
        final Catalog node = reader.getCatalog(page);
        if (node != null) {
            name = node.title;
        } else {
            name = null;
        }
        if (name == null) {
            name = reader.getBook().getTitle();
        }
        return name;
    }

    public final int getColorValue(Context context, int colorId) {
        // Resolves a colour resource id to its ARGB int.
        return context.getResources().getColor(colorId);
    }

    public float getDensity() {
        return density;
    }

    /**
     * Null when either selection end is unset.
     */
    public int[] getSelectedLineIndexes() {
        if (startWord != null && endWord != null) {
            return new int[]{startWord.lineIndex, endWord.lineIndex};
        } else {
            return null;
        }
    }

    /**
     * Needs both selection ends. x is the middle of the selected part of the start line, and y is
     * the start word's top in pixels.
     */
    public int[] getStartMenuPosition(PageInfo pageInfo) {
        int[] position = new int[2];

        TextLineInfo[] lineArr = pageInfo.textInfo.lineArr;
        TextLineInfo startSelectionLine = lineArr[startWord.lineIndex];
        RectF startRect;
        if (startWord.lineIndex == endWord.lineIndex) {
            startRect = wordRect(startWord.x, startSelectionLine.y, endWord.x + endWord.width,
                    startSelectionLine.y + startSelectionLine.height);
        } else {
            startRect = wordRect(startWord.x, startSelectionLine.y,
                    startSelectionLine.lastWordInfo().x + startSelectionLine.lastWordInfo().width,
                    startSelectionLine.y + startSelectionLine.height);
        }
        position[0] = (int) (startRect.left + (startRect.right - startRect.left) / 2);

        position[1] = (int) (startWord.y * density);
        return position;
    }

    public int[] getEndMenuPosition(PageInfo pageInfo) {
        int[] position = new int[2];
        // Returns {0, 0} when there is no end word. startWord must still be non-null below.
        if (endWord == null) {
            return position;
        }
        TextLineInfo endSelectionLine = pageInfo.textInfo.lineArr[endWord.lineIndex];
        RectF endRect;
        if (startWord.lineIndex == endWord.lineIndex) {
            endRect = wordRect(startWord.x, endSelectionLine.y, endWord.x + endWord.width,
                    endSelectionLine.y + endSelectionLine.height);
        } else {
            WordInfo endSelectionLineFirst = endSelectionLine.firstWordInfo();
            endRect = wordRect(endSelectionLineFirst.x, endSelectionLineFirst.y,
                    endWord.x + endWord.width, endWord.y + endWord.height);
        }
        position[0] = (int) (endRect.left + (endRect.right - endRect.left) / 2);
        // y is 30 pixels below the end word's bottom, so the menu sits under the selection.
        position[1] = (int) ((endWord.y + endWord.height) * density) + 30;
        return position;
    }

    /**
     * 构建每一线的字符串。
     *
     * @param switchLine 该行是否首行缩进
     * @param hasIntent  是否已经缩进
     */
    public final String buildLineText(TextLineInfo lineInfo, boolean isFirstLine, boolean isLastLine, boolean switchLine, boolean hasIntent) {
        // Keeps only the selected words of one line. isFirstLine bounds the line by startWord and
        // isLastLine by endWord.
        StringBuilder sb = new StringBuilder();
        if (isFirstLine && isLastLine) {
            for (int i = 0; i < lineInfo.wordArr.length; i++) {
                WordInfo word = lineInfo.wordArr[i];
                if (isWordAtOrAfter(word, startWord) && isWordAtOrBefore(word, endWord)) {
                    sb.append(word.toWord());
                }
            }

        } else if (isFirstLine) {
            for (int i = 0; i < lineInfo.wordArr.length; i++) {
                WordInfo word = lineInfo.wordArr[i];
                if (isWordAtOrAfter(word, startWord)) {
                    // The word's array index is compared with startWord.offset. For an indented
                    // line, the first selected word gets a full-width space before it, preceded by
                    // a newline when a full-width space already appears in the text built so far.
                    if (i == startWord.offset && switchLine && hasIntent) {
                        sb.append("\n　");
                    } else if (i == startWord.offset && switchLine) {
                        sb.append("　");
                    }
                    sb.append(word.toWord());
                }
            }
        } else if (isLastLine) {
            for (int i = 0; i < lineInfo.wordArr.length; i++) {
                WordInfo word = lineInfo.wordArr[i];
                if (isWordAtOrBefore(word, endWord)) {
                    // On a later indented line, a newline and a full-width space mark a new
                    // paragraph.
                    if (i == 0 && switchLine) {
                        sb.append("\n　");
                    }
                    sb.append(word.toWord());
                }
            }
        } else {
            // Every word is at or before the line's last word, so middle lines are taken whole.
            WordInfo last = lineInfo.wordArr[lineInfo.wordArr.length - 1];
            for (int i = 0; i < lineInfo.wordArr.length; i++) {
                WordInfo word = lineInfo.wordArr[i];
                if (isWordAtOrBefore(word, last)) {
                    if (i == 0 && switchLine) {
                        sb.append("\n　");
                    }
                    sb.append(word.toWord());
                }
            }
        }
        return sb.toString();
    }

    /**
     * 获取选中的文字范围内容。
     */
    public String getSelectedText(View view) {
        // Returns an empty string when no selection exists.
        StringBuilder sb = new StringBuilder();
        if (startWord == null || endWord == null) {
            return sb.toString();
        }
        // Computed once. A line whose first word starts right of this x is treated as indented.
        float minLeftX = getMinLeftX(view);
        PageInfo pageInfo = null;
        if (view instanceof PageView) {
            pageInfo = ((PageView) view).getEpubPage().getPageInfo();
        } else if (view instanceof BookPageView) {
            pageInfo = ((BookPageView) view).getEpubPage().getPageInfo();
        }
        if (pageInfo == null) {
            return "";
        }
        TextLineInfo[] lineArr = pageInfo.textInfo.lineArr;
        TextLineInfo selectionStartLine = lineArr[startWord.lineIndex];
        TextLineInfo selectionEndLine = lineArr[endWord.lineIndex];
        if (selectionStartLine != null && selectionEndLine != null) {
            for (int i = selectionStartLine.index; i <= selectionEndLine.index; i++) {

                TextLineInfo currentLine = lineArr[i];
                // Both x values are in layout units, so they compare directly.
                boolean first = false;
                /** 若该行第一个字在页面最左位置的右侧则认为首行缩进*/
                if (currentLine.firstWordInfo().x > minLeftX) {
                    first = true;
                }

                // The last argument tells buildLineText whether a full-width space has already
                // been appended.
                if (i == selectionStartLine.index && selectionStartLine.index == selectionEndLine.index) {
                    // 只有一行的情况；不算换行符
                    sb.append(buildLineText(selectionEndLine, true, true, first, sb.toString().contains("　")));
                } else if (i == selectionEndLine.index) {
                    // 最后一行
                    sb.append(buildLineText(selectionEndLine, false, true, first, sb.toString().contains("　")));
                } else if (i == selectionStartLine.index) {
                    // 第一行
                    sb.append(buildLineText(selectionStartLine, true, false, first, sb.toString().contains("　")));
                } else {
                    // 中间行
                    sb.append(buildLineText(currentLine, false, false, first, sb.toString().contains("　")));
                }
            }
        }

        return sb.toString();
    }


    /**
     * 获取标记颜色。
     *
     * @return color
     */
    public final int getMarkColor(Context context, int mode, int colorIndex) {
        // The colour resource is chosen by style mode and index through ColorHelper.
        return getColorValue(context.getApplicationContext(),
                ColorHelper.getColorRes(mode, colorIndex));
    }


    /**
     * 查找页面内是否含有标记的指定字。
     */
    public final WordInfo findWordInfo(int fileId, int offset, int contentId, View pv) {
        WordInfo pageWord = null;

        PageInfo pageInfo = null;
        if (pv instanceof PageView) {
            pageInfo = ((PageView) pv).getEpubPage().getPageInfo();
        } else if (pv instanceof BookPageView) {
            pageInfo = ((BookPageView) pv).getEpubPage().getPageInfo();
        }
        // When fileId differs from the page's fileId, no word matches and null is returned.
        if (pageInfo != null && pageInfo.textInfo != null && pageInfo.textInfo.lineArr.length > 0) {
            TextLineInfo[] lineArr = pageInfo.textInfo.lineArr;
            for (int j = 0; j < lineArr.length; j++) {
                for (WordInfo w : lineArr[j].wordArr) {
                    // The break leaves only the inner loop, so a match in a later line replaces an
                    // earlier one.
                    if (fileId == pageInfo.textInfo.fileId && w.offset == offset &&
                            w.contentId == contentId) {
                        pageWord = w;
                        break;
                    }
                }
            }
        }

        return pageWord;
    }

    /**
     * 使用BreakIterator处理单词边界。
     */
    public final WordInfo[] findWordRangeInLine(TextLineInfo lineInfo, WordInfo word) {
        WordInfo[] wordInfos = new WordInfo[2];

        // String indices are used directly as wordArr indices, so this relies on one character per
        // WordInfo.
        String wordStr = lineInfo.toWordTextString();
        Locale myLocale = Locale.getDefault();
        // Word boundaries follow the device's default locale rules.
        BreakIterator wordIterator = BreakIterator.getWordInstance(myLocale);
        List<String> wordsList = new ArrayList<String>();
        List<WordInfo[]> wordInfosList = new ArrayList<WordInfo[]>();
        wordIterator.setText(wordStr);
        int start = wordIterator.first();
        int end = wordIterator.next();
        while (end != BreakIterator.DONE) {
            String currentWord = wordStr.substring(start, end);
            wordsList.add(currentWord);
            WordInfo[] currentWords = new WordInfo[2];
            currentWords[0] = start > 0 ? lineInfo.wordArr[start] :
                    lineInfo.wordArr[0];
            // A segment end past the array gives a null last word.
            currentWords[1] = end - 1 <= lineInfo.wordArr.length - 1 ?
                    (end > 0 ? lineInfo.wordArr[end - 1] :
                            lineInfo.wordArr[end]) :
                    null;
            wordInfosList.add(currentWords);
            start = end;
            end = wordIterator.next();
        }
        // The first segment that holds the touched word in the same content block is chosen.
        for (int index = 0; index < wordInfosList.size(); index++) {
            WordInfo[] words = wordInfosList.get(index);
            WordInfo startInfo = words[0];
            WordInfo endInfo = words[1];
            boolean isTouch = isSameContentAtOrAfter(word, startInfo) &&
                    isSameContentAtOrBefore(word, endInfo);

            if (isTouch) {
                wordInfos = words;
                break;
            }
        }
        // When no segment matches, the touched word alone becomes the range.
        if (wordInfos[0] == null && wordInfos[1] == null) {
            wordInfos[0] = word;
            wordInfos[1] = word;

        }
        return wordInfos;
    }

    public final void showImageActivity(Context context, String url) {
        Intent intent = new Intent(context, ShowImageActivity.class);
        // The viewer reads the image path from the "filePath" extra.
        intent.putExtra("filePath", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The context must be an Activity, because it is cast to one after the activity starts.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.lib_reader_popup_alpha_in, R.anim.lib_reader_popup_alpha_out);
    }

    /**
     * 修复标记范围，用于笔记跨页时在当前页面的显示。
     *
     * @return 两个元素的数组；标记不在当前页面时元素为null
     */
    public final WordInfo[] clampMarkRange(WordInfo startWord, WordInfo endWord, PageTextInfo textInfo, PageMark mark) {
        // Always returns a two-element array, never null. Both elements are null when the mark
        // does not touch this page.
        WordInfo[] wordInfos = new WordInfo[2];
        TextLineInfo[] lineArr = textInfo.lineArr;
        // lineArr must have at least one line.
        WordInfo pageStartWord = lineArr[0].firstWordInfo();
        WordInfo pageEndWord = lineArr[lineArr.length - 1].lastWordInfo();
        // Both ends are on the page and are kept as they are.
        if (startWord != null && endWord != null) {
            // 当前页面全部
            wordInfos[0] = startWord;
            wordInfos[1] = endWord;
        } else if (startWord == null && endWord == null) {
            // 当前页面没有
            boolean hasStart = mark.getFileId() == textInfo.fileId
                    && (pageStartWord.contentId > mark.getContentId() || (
                    pageStartWord.contentId == mark.getContentId()
                            && pageStartWord.offset >= mark.getOffset()));
            boolean hasEnd = mark.getFileId2() == textInfo.fileId
                    && (pageEndWord.contentId < mark.getContentId2() || (
                    pageEndWord.contentId == mark.getContentId2()
                            && pageEndWord.offset <= mark.getOffset2()));
            // With neither end here, the whole page is the range only if it starts at or after the
            // mark start and ends at or before the mark end. A mark from (content 3, offset 10) to
            // (content 5, offset 0) covers a page from (3, 50) to (4, 80) whole.
            if (hasStart && hasEnd) {
                wordInfos[0] = pageStartWord;
                wordInfos[1] = pageEndWord;
            }
        } else if (startWord != null) {
            // 开始在当前页面
            wordInfos[0] = startWord;
            // The mark starts here and goes on past the page, so it runs to the page's last word.
            wordInfos[1] = pageEndWord;
        } else {
            // 结束在当前页面
            wordInfos[0] = pageStartWord;
            // The mark began on an earlier page, so it starts at the page's first word.
            wordInfos[1] = endWord;
        }
        return wordInfos;
    }

    public final void initPaint() {
        // Created only once. The stroke is density plus 0.5 pixels, for example 2.5 at density 2.
        if (linePaint == null) {
            linePaint = createPaint();
            linePaint.setStrokeWidth(1 * density + 0.5f);
        }
    }
}
