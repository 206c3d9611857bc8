/*
 * Draws a single note shape as its own child view, sized and placed inside a RelativeLayout from
 * the shape's bounds and a ZoomRatio. Callers set the note, the ZoomRatio and the canvas width and
 * height, then call refresh. layoutNote converts the note's unscaled bounds to view pixels, moves
 * the shape back inside the canvas if it goes past an edge, widens the size by the pen thickness
 * and writes the size and margins to the layout params. onDraw then shifts and scales the canvas
 * so the shape's bounds start at the view origin, and the shape draws itself.
 */
package com.elnoren.reader.pdz.booknote.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.RelativeLayout;

import app.annotation.ZoomRatio;
import app.note.shape.FreedomLine;
import app.note.shape.HighlightLine;
import app.note.shape.NoteShape;
import app.note.shape.StraightLine;

/**
 * 子墨迹视图，用于绘制单个墨迹
 *
 */
public class NoteSubView extends View {

    // 墨迹绘制参数，绘制缩放比例等
    public ZoomRatio noteParams;

    // 视图大小
    public int width;
    /**
     * width and height are in the note's unscaled units; layoutNote multiplies them by the ratio
     * before comparing them with scaled note positions.
     */
    public int height;

    /**
     * Must be set before refresh or drawing; layoutNote reads its bounds and may move the shape.
     */
    public NoteShape note;

    // 边界
    public Rect bounds;

    //画笔
    public Paint paint;
    /**
     * When true, onDraw outlines the bounds from the last layoutNote using the red 1-pixel stroke
     * paint.
     */
    public boolean showBounds = false;

    public NoteSubView(Context context) {
        super(context);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(1.f);
    }

    /*------------------------------ 对外方法 -------------------------------*/

    /**
     * 刷新视图
     * 注意：若不更新视图，调用invalidate()
     * 更新视图：调用refresh()
     */
    public void refresh() {
        // Layout runs first, so the new size, the margins and any shift of the note are in place
        // before the redraw.
        layoutNote();
        invalidate();
    }

    public NoteSubView setHeight(int height) {
        this.height = height;
        return this;
    }

    public NoteSubView setWidth(int width) {
        this.width = width;
        return this;
    }

    public NoteSubView layoutNote() {
        RectF noteBounds = note.getBounds();//墨迹边界，未缩放，单位点

        // Scaled sizes and positions are computed here; offsetX and offsetY of the ZoomRatio give
        // the canvas origin in view pixels.
        float ratio = noteParams.getRatio();
        float noteWidth = noteBounds.width() * ratio;
        float noteHeight = noteBounds.height() * ratio;
        float noteX = noteBounds.left * ratio + noteParams.offsetX;//笔记左
        float noteY = noteBounds.top * ratio + noteParams.offsetY;//笔记上
        float viewX = noteParams.offsetX;//画布左
        float viewY = noteParams.offsetY;//画布上

        float offsetX = 0f;
        float offsetY = 0f;

        // A note past the canvas is pulled back inside it, and the same move, divided by the ratio,
        // is passed to note.offsetBy, which changes the shape itself. For example, ratio 2, translateX 10 and
        // width 100 give a canvas from 10 to 210; a note 40 wide at 200 is moved to 170 with
        // offset 30.
        if (noteX < viewX) {//越过画布左边
            offsetX = noteX - viewX;
            noteX -= offsetX;
        } else if (noteX > (viewX + this.width * ratio) - noteWidth) {//越过画布右边
            viewX = viewX + (this.width * ratio) - noteWidth;
            offsetX = noteX - viewX;
            noteX -= offsetX;
        }
        if (noteY < viewY) {//越过画布上边
            offsetY = noteY - viewY;
            noteY -= offsetY;
        } else if (noteY > (viewY + this.height * ratio) - noteHeight) {//越过画布下边
            viewY = viewY + (this.height * ratio) - noteHeight;
            offsetY = noteY - viewY;
            noteY -= offsetY;
        }


        // 调整墨迹位置
        if (offsetX != 0 || offsetY != 0) {
            note.offsetBy(offsetX / ratio, offsetY / ratio);
        }

        // For straight and highlight lines, a positive scaled width means the height is replaced
        // by the scaled pen size; otherwise the width is. For example, pen 4 at ratio 2 gives 8.
        if (note instanceof HighlightLine || note instanceof StraightLine) {
            if (noteWidth > 0) {
                noteHeight = note.getPen().getSize() * ratio;
            } else {
                noteWidth = note.getPen().getSize() * ratio;
            }

        } else if (note instanceof FreedomLine) {
            // A free line grows by one scaled pen width on each axis, which makes room for the
            // half-pen shift applied in onDraw.
            noteWidth += note.getPen().getSize() * ratio;
            noteHeight += note.getPen().getSize() * ratio;
        }

        // update tar params
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        // A view that has not been added yet has no params, so new ones are made.
        if (params == null) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        // The casts truncate, so a width of 80.9 becomes 80.
        params.width = (int) noteWidth;
        params.height = (int) noteHeight;
        params.leftMargin = (int) noteX;
        params.topMargin = (int) noteY;

        // Holds the local rectangle at the origin, used only for the optional outline.
        bounds = new Rect(0, 0, params.width, params.height);

        setLayoutParams(params);
        return this;
    }

    /* ------------- 配置方法，配置完成后，需要调用refresh()方法 Start ------------ */

    /**
     * 配置相关墨迹
     */
    public NoteSubView setNote(NoteShape note) {
        this.note = note;
        return this;
    }

    /**
     * 配置墨迹参数
     */
    public NoteSubView setNoteParams(ZoomRatio params) {
        this.noteParams = params;
        return this;
    }

    /* ---------------------------- 配置方法 End --------------------------- */

    public NoteShape getNote() {
        return this.note;
    }

    // 墨迹绘制参数，绘制缩放比例等
    public ZoomRatio getNoteParams() {
        return noteParams;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Saving and restoring keeps the translate and scale from leaking into later drawing on
        // the same canvas.
        canvas.save();

        if (showBounds) {
            canvas.drawRect(bounds, paint);
        }

        float ratio = noteParams.getRatio();
        if (note instanceof StraightLine || note instanceof HighlightLine || note instanceof FreedomLine) {
            // Line shapes are shifted by half a scaled pen width, so a stroke centered on the
            // bounds edge is not cut off at the view's top and left.
            canvas.translate(-note.getBounds().left * ratio + note.getPen().getSize() * ratio / 2.f
                    , -note.getBounds().top * ratio + note.getPen().getSize() * ratio / 2.f);
        } else {
            canvas.translate(-note.getBounds().left * ratio, -note.getBounds().top * ratio);
        }
        // Scaling comes after the translate, whose values are already in pixels, so the shape
        // draws in its own unscaled coordinates.
        canvas.scale(ratio, ratio);

        if (note != null) {
            note.draw(canvas);
        }
        canvas.restore();
    }

}
