/*
 * Holds a pen preset of shape, stroke size, colour value and editable flag. It builds a new Pen or
 * PresetColor on each call, and the created pen does not get the stroke size.
 */
package app.annotation;

public class AnnotationStyle {
    public int strokeSize;
    public int penShape;
    public int colorValue;
    public boolean editable;

    public PresetColor createColor(){
        return new PresetColor(colorValue);
    }

    public Pen createPen(){
        return new Pen(penShape);
    }

    public int getStrokeSize() {
        return strokeSize;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
