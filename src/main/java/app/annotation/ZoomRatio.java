/*
 * Holds a scale as numerator over denominator, plus an offset. getRatio divides the two and gives
 * 1 by default.
 */
package app.annotation;

public class ZoomRatio {
    public float numerator =1f;
    public float denominator =1f;
    public float offsetX;
    public float offsetY;
    public float getRatio(){
        return numerator/denominator;
    }
}
