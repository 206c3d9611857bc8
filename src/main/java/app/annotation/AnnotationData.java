/*
 * Holds one annotation record and turns it into a drawable NoteShape. toAnnotation maps the type
 * string to a Pen shape code through shapeTypeOf and asks PenHandlerFactory for a handler for that
 * pen. It copies size, colour and the extra string onto the handler, then fills its points by
 * shape: two corner points for lines and highlights, the free-hand point list, or one anchor point
 * plus text for a note. The fields from tagName on, and page and the offsets, are not read by this
 * conversion.
 */
package app.annotation;

import android.graphics.PointF;
import android.text.TextUtils;

import app.note.shape.NoteShape;
import app.notes.PenHandlerFactory;

import java.util.List;

public class AnnotationData {
    public String subject;
    public String id;
    public String author;
    public String title;
    public String type;
    public int page;
    public int colorValue;
    public float strokeSize;
    public float offsetX;
    public float offsetY;
    public String extra = "";
    public int flags;
    public PointF startPoint = new PointF();
    public PointF endPoint = new PointF();
    public String content;
    public List<PointF> points;
    // the note file's fields (NoteXmlParser): its element, kind, pen, colours, text, time and page
    public String tagName;
    public int noteType;
    public float penWidth;
    public int color;
    public int noteColor;
    public String text;
    public String datetime;
    public String pageNum;
    public String pageType;
    public String pageWidth;
    public String pageHeight;

    /**
     * Returns -1 for null, empty or any unknown name. The match is case-sensitive, so "line" gives
     * -1.
     */
    public final int shapeTypeOf(String shape){
        if(TextUtils.isEmpty(shape)){
            return -1;
        }
        switch (shape){
            case "HighLight":
                return Pen.SHAPE_HIGHLIGHT;
            case "Line":
                return Pen.SHAPE_LINE;
            case "Note":
                return Pen.SHAPE_NOTE;
            case "FreedomLine":
                return Pen.SHAPE_FREEDOM;
        }
        return -1;
    }

    /**
     * Returns null when the type maps to no shape, so callers must check the result before drawing
     * it.
     */
    public NoteShape toAnnotation(){
        int shapeType = shapeTypeOf(type);
        if(shapeType==-1){
            return null;
        }
        Pen noteItemPen =new app.annotation.Pen(shapeType);
        NoteShape shape = PenHandlerFactory.createHandler(noteItemPen);
        shape.setLocalConvert(false);
        shape.setPen(noteItemPen);
        shape.setSize(strokeSize);
        shape.setStyle(new PresetColor(colorValue));
        if(shapeType==Pen.SHAPE_LINE){
            shape.getPoints().add(startPoint);
            shape.getPoints().add(endPoint);
        }else if(shapeType==Pen.SHAPE_HIGHLIGHT){
            // A highlight whose box is more than 20 in both directions becomes a filled rectangle
            // pen. For example, corners (0,0) and (30,25) give 30 by 25 and switch to SHAPE_RECT,
            // while (0,0) and (30,10) stay a highlight stroke.
            int width = (int)Math.abs(startPoint.x-endPoint.x);
            int heigh = (int)Math.abs(startPoint.y-endPoint.y);
            if(width>20&&heigh>20){//高于矩形进行绘制
                // A fresh handler is made for the rectangle pen, so all the setup done above for
                // the first handler is repeated on it.
                noteItemPen =new app.annotation.Pen(Pen.SHAPE_RECT);
                shape = PenHandlerFactory.createHandler(noteItemPen);
                shape.setLocalConvert(false);
                shape.setPen(noteItemPen);
                shape.setSize(strokeSize);
                shape.setStyle(new PresetColor(colorValue));
            }
            shape.getPoints().add(startPoint);
            shape.getPoints().add(endPoint);
        }else if(shapeType==Pen.SHAPE_FREEDOM) {
            // A null or empty point list leaves the free-hand shape with no points instead of
            // failing.
            if(points!=null&&points.size()>0){
                shape.getPoints().addAll(points);
            }
        }else if(shapeType==Pen.SHAPE_NOTE){
            shape.setContent(content);
            shape.getPoints().add(startPoint);
        }
        // For every shape type, extra is stored as the shape's time.
        shape.setTime(extra);
        return shape;
    }

}
