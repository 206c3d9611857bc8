/*
 * Base class for note shapes. It holds the pen, size, colour, selection flag, stroke path, cached
 * bounds, points and start and end points, and implements the shared note and renderer contract.
 * Subclasses build the path while drawing through beginStroke, extendStroke and addPoint, or
 * rebuild it from the points through createPath. The base draws the path with the pen's paint and
 * maps note coordinates to screen through the attached view. It also fills the common serialized
 * fields. Bounds are a cache that the methods needing them refresh from the path.
 */
package app.note.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elnoren.reader.pdz.booknote.widget.NoteSubView;
import com.elnoren.reader.pdz.booknote.widget.NoteView;

import java.util.ArrayList;
import java.util.List;

import app.annotation.AnnotationData;
import app.note.ColorSource;
import app.note.NoteItem2;
import app.note.NotePen;
import render.NoteRenderer;

/**
 * 画笔笔迹
 */
public abstract class NoteShape implements NoteItem2, NoteRenderer {
    /**
     * This view is set through setView. Coordinate conversion, refresh, invalidate and toData all
     * dereference it, so it must be set first.
     */
    public NoteSubView view;
    // 笔的类型
    public NotePen pen;
    // 基本的大小
    public float size;
    // 颜色
    public ColorSource style;
    // 是否选中
    public boolean selected = false;
    // 绘制的图片
    public Bitmap bitmap = null;
    // 存放坐标点
    public List<PointF> points = new ArrayList<PointF>();
    // 起始位置
    public PointF startPoint = new PointF();
    // 结束位置
    public PointF endPoint = new PointF();
    // 文字内容
    public String content = "";
    // 路径
    public Path path = new Path();
    // 路径边界
    public RectF bounds = new RectF();
    // 创建此笔记的时间
    public String time = "";

    public NoteShape() {
    }

    /**
     * The bitmap is ignored here; ImageNote overrides this to store one.
     */
    @Override
    public void setBitmap(Bitmap bitmap) {
    }

    @Override
    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String getTime() {
        return time;
    }

    public void setLocalConvert(boolean localConvert) {
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public Path getPath() {
        return path;
    }

    @Override
    public void setStyle(ColorSource color) {
        // The colour is applied through the current pen, so the pen must be set before setStyle.
        style = color.applyTo(pen);
    }

    @Override
    public ColorSource getStyle() {
        if (style == null) {
            // With no style set, this falls back to the pen's colour once and keeps it.
            style = pen.getColor();
        }
        return style;
    }

    public abstract void beginStroke(float x, float y);

    public abstract void extendStroke(float oldX, float oldY, float newX, float newY);

    public abstract Path createPath();

    public abstract void addPoint(float x, float y);

    @Override
    public float getSize() {
        return size;
    }

    @Override
    public void setSize(float size) {
        this.size = size;
        // The size is also pushed into the pen, which draw reads for the stroke width, so the pen
        // must be set.
        pen.setSize(this.size);
    }

    @Override
    public void setPen(NotePen pen) {
        // This stores whatever the pen's applyStyle returns, which is passed this shape.
        this.pen = pen.applyStyle(this);
    }

    @Override
    public NotePen getPen() {
        return pen;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void attachToView() {
        // The parent NoteView is notified only when the view has a parent, and that parent is cast
        // to NoteView.
        if (view != null && view.getParent() != null) {
            ((NoteView) view.getParent()).onNoteAdded(this);
        }
    }

    @Override
    public void detachFromView() {
        if (view != null && view.getParent() != null) {
            ((NoteView) view.getParent()).onNoteDeleted(this);
        }
    }

    @Override
    public RectF getBounds() {
        return bounds;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // Bounds are recomputed from the path with no margin; subclasses widen this.
        path.computeBounds(bounds, true);
        return bounds.contains(x, y);
    }

    @Override
    public void move(float dx, float dy) {
        // This shifts the path and refreshes bounds; subclasses also shift their own point fields.
        path.offset(dx, dy);
        path.computeBounds(bounds, true);
    }

    /**
     * 将笔记坐标转换为屏幕坐标
     */
    @Override
    public float toScreenX(float sx) {
        // Screen x is note x times the ratio plus offsetX. With ratio 2 and offsetX 30, note x 10
        // maps to 50.
        return sx * view.getNoteParams().getRatio() + view.getNoteParams().offsetX;
    }

    /**
     * 将笔记坐标转换为屏幕坐标
     */
    @Override
    public float toScreenY(float sy) {
        return sy * view.getNoteParams().getRatio() + view.getNoteParams().offsetY;
    }

    @Override
    public Rect getScreenRect() {
        Rect rect = new Rect();
        // Bounds are padded by 10 note units before conversion, so at ratio 2 the margin is 20
        // pixels. The results are truncated to int.
        rect.left = (int) toScreenX(bounds.left - 10);
        rect.top = (int) toScreenY(bounds.top - 10);
        rect.right = (int) toScreenX(bounds.right + 10);
        rect.bottom = (int) toScreenY(bounds.bottom + 10);
        return rect;
    }

    @Override
    public void refresh() {
        view.refresh();
    }

    @Override
    public void invalidate() {
        view.invalidate();
    }

    @Override
    public void setPath(Path path) {
        // The given path is copied into the existing path object, so other holders of this path
        // see the change. Bounds are then refreshed.
        this.path.reset();
        this.path.addPath(path);
        this.path.computeBounds(bounds, true);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // The shadow marks selection, and the stroke width is reapplied from the pen size on every
        // draw.
        pen.setShadow(isSelected());
        pen.getPaint().setStrokeWidth(pen.getSize());
        canvas.drawPath(path, pen.getPaint());
        canvas.restore();
    }

    @Override
    public void setView(NoteSubView view) {
        this.view = view;
    }

    @Override
    public AnnotationData toData() {
        AnnotationData data = new AnnotationData();
        data.page = pen.getShape();
        // author and subject carry the view's width and height, scaled by the ratio, as integer
        // strings.
        data.author = String.valueOf((int) (view.width * view.getNoteParams().getRatio()));
        data.subject = String.valueOf((int) (view.height * view.getNoteParams().getRatio()));
        data.strokeSize = pen.getSize();
        data.colorValue = pen.getColor().getColor();
        // ImageNote bounds come from its bitmap; all other shapes take bounds from the path.
        if (this instanceof ImageNote) {
            bounds = this.getBounds();
        } else {
            path.computeBounds(bounds, true);
        }
        data.startPoint.x = bounds.left;
        data.startPoint.y = bounds.top;
        data.endPoint.x = bounds.right;
        data.endPoint.y = bounds.bottom;
        // extra carries the creation time.
        data.extra = time;
        return data;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public List<PointF> getPoints() {
        return points;
    }
}
