/*
 * Draws a PageMark the same way as NoteMarkDrawer, using a renderer taken once from the view's
 * context. A mark that is being made gets a highlight plus start and end handles. A finished mark
 * with a count above zero gets a badge, but only if CReader.get().isShowNote() is true. Any other
 * finished mark is underlined.
 */
package app.reader.mark;

import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import com.elnoren.reader.CReader;
import com.elnoren.reader.epub.mark.PageMark;

import reader.bookmark.PageMarkRenderer;

import org.json.JSONException;

/**
 * PageMark实现类
 */

public class PageMarkDrawer implements MarkDrawer {
    public PageMarkRenderer renderer;

    public PageMarkDrawer() {
    }

    @Override
    public void draw(View view, Canvas canvas, PageMark pageMark) {
        ensureRenderer(view);
        if (pageMark.isMarking()) {
            renderer.drawMarkHighlight(view, canvas, pageMark);
            renderer.drawStartHandle(canvas);
            renderer.drawEndHandle(canvas);
        } else {
            try {
                if (pageMark.getCount() > 0) {
                    if (CReader.get().isShowNote()) {
                        renderer.drawMarkBadge(view, canvas, pageMark);
                    }
                } else {
                    renderer.drawMarkUnderline(view, canvas, pageMark);
                }
            } catch (JSONException e) {
                Log.e("EPUB_READER", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * The renderer is requested only while the field is null, so every later view shares the first
     * one.
     */
    public final void ensureRenderer(View view) {
        if (renderer == null) {
            renderer = PageMarkRenderer.getInstance(view.getContext());
        }
    }
}
