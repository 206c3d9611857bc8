package view.gesture;

/**
 * Receives gestures recognised by a TouchGestureDetector.
 */
public interface TouchGestureListener {
    void onZoom(float newScale, float focusX, float focusY);
    void onTap(float x, float y);

    /**
     * 平移回调
     * @param x 绝对x坐标
     * @param y 绝对y坐标
     * @param offsetX 相对偏移x值
     * @param offsetY 相对偏移y值
     */
    void onPan(float x, float y, float offsetX, float offsetY);
}
