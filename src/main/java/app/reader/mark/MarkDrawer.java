/*
 * Implementations paint one PageMark onto the canvas of the view being drawn.
 */
package app.reader.mark;

import android.graphics.Canvas;
import android.view.View;

import com.elnoren.reader.epub.mark.PageMark;

/**
 * Mark 绘制接口
 */

public interface MarkDrawer {
    void draw(View view, Canvas canvas, PageMark pageMark);
}
