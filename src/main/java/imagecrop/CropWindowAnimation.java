package imagecrop;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.elnoren.imageeditlibrary.coper.CropOverlayView;

/**
 * 裁剪窗口的属性值过渡动画类，设置初始状态和终止状态，Animation实例处理从初始状态到终止状态来的连续的过渡
 */
public final class CropWindowAnimation extends Animation implements Animation.AnimationListener {


    // 存储起始状态的坐标点值
    public final float[] startPoints = new float[8];
    // 存储结束状态的坐标点值
    public final float[] endPoints = new float[8];
    // 存储起始状态的矩形
    public final RectF startRect = new RectF();
    // 存储结束状态的矩形
    public final RectF endRect = new RectF();
    // 存储起始状态的矩阵
    public final float[] startMatrix = new float[9];
    // 存储终止状态的矩阵
    public final float[] endMatrix = new float[9];

    // 存储当前过渡状态的矩形
    public final RectF currentRect = new RectF();
    // 存储当前过渡状态的坐标点值
    public final float[] currentPoints = new float[8];
    // 存储当前过渡状态的矩阵
    public final float[] currentMatrix = new float[9];

    // 需要过渡的ImageView
    public final ImageView imageView;
    // ImageView内容上绘制的裁剪窗口视图
    public final CropOverlayView cropView;

    /**
     * Instantiate new crop window animation.
     */
    public CropWindowAnimation(ImageView imageView, CropOverlayView cropOverlayView) {
        // Both views are kept for the animation's lifetime; every frame writes into them.
        this.imageView = imageView;
        this.cropView = cropOverlayView;
        // Fixed 300 ms run with an accelerate-decelerate curve, so interpolatedTime eases in and
        // out between 0 and 1.
        setDuration(300);
        // Fill-after keeps the end frame applied once the run stops.
        setFillAfter(true);
        setInterpolator(new AccelerateDecelerateInterpolator());
        // The animation is its own listener so it can clear itself from the image view when it
        // ends.
        setAnimationListener(this);
    }


    /**
     * Set the state the animation starts from.<br>
     * Save the points given, the current crop window rectangle and the values of the given matrix.
     *
     * @param boundsPoints the bounds points array priorly used by the crop window
     * @param imageMatrix  the image matrix to start from
     */
    public void setStartState(float[] boundsPoints, Matrix imageMatrix) {

        // Reset first so a restarted animation begins again from time zero.
        reset();
        // Exactly 8 floats are copied, four x,y pairs; a shorter array throws.
        System.arraycopy(boundsPoints, 0, this.startPoints, 0, 8);
        // The crop window rect is read now, so call this before the overlay moves to its new
        // window.
        startRect.set(cropView.getCropWindowRect());
        imageMatrix.getValues(startMatrix);
    }


    /**
     * Set the state which the animation should show.<br>
     * Save the points given, the current crop window rectangle and the values of the given matrix.
     *
     * @param boundPoints the bounds points for the crop window that we animate to
     * @param imageMatrix the image matrix that we animate to
     */
    public void setTargetState(float[] boundPoints, Matrix imageMatrix) {

        // Call after the overlay already holds the target window, since the end rect is read from
        // it here.
        System.arraycopy(boundPoints, 0, this.endPoints, 0, 8);
        endRect.set(cropView.getCropWindowRect());
        imageMatrix.getValues(endMatrix);
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation transformation) {

        // calculate the animation state for the current time
        float newLeft = startRect.left + (endRect.left - startRect.left) * interpolatedTime;
        // Each edge is linear between start and end, e.g. left 0 to 100 at time 0.5 gives 50.
        float newTop = startRect.top + (endRect.top - startRect.top) * interpolatedTime;
        float newRight = startRect.right + (endRect.right - startRect.right) * interpolatedTime;
        float newBottom = startRect.bottom + (endRect.bottom - startRect.bottom) * interpolatedTime;
        currentRect.set(newLeft, newTop, newRight, newBottom);
        // set the crop window to the calculated animation state
        cropView.setCropWindowRect(currentRect);


        // Points are blended one float at a time, so start and end must use the same point order.
        for (int i = 0; i < currentPoints.length; i++) {
            currentPoints[i] = startPoints[i] + (endPoints[i] - startPoints[i]) * interpolatedTime;
        }
        // set the crop window points array for the calculated animation state
        cropView.setBounds(currentPoints, imageView.getWidth(), imageView.getHeight());

        // All nine matrix values are blended linearly, including scale and translation, rather
        // than composing transforms.
        for (int i = 0; i < currentMatrix.length; i++) {
            currentMatrix[i] = startMatrix[i] + (endMatrix[i] - startMatrix[i]) * interpolatedTime;
        }
        // set the image matrix to the calculated animation state
        Matrix m = imageView.getImageMatrix();
        // The view's own matrix is overwritten and set back so the image view picks up the change.
        m.setValues(currentMatrix);
        imageView.setImageMatrix(m);

        // Both views are redrawn each frame because both were changed above.
        imageView.invalidate();
        cropView.invalidate();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Clearing the animation detaches it; fill-after has already left the final values in the
        // views.
        imageView.clearAnimation();
    }
}
