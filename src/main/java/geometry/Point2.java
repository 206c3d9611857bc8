/*
 * Mutable pair of int coordinates with public fields and plain getters and setters.
 */
package geometry;

public class Point2 {

    public int x;
    public int y;

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }
}
