package app.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * ViewTransform animates transformation properties (alpha, pivot, rotation,
 * scale, translation and scroll) on a {@link View}. It attaches itself to the
 * view as a zero-duration {@link Animation} that fills after, and applies the
 * current property values through {@link #applyTransformation}.
 */
public final class ViewTransform extends Animation {
    /**
     * Reused by computeMatrix; save() and restore() around each use keep rotations from piling up
     * across calls.
     */
    public final Camera camera = new Camera();

    /**
     * Defaults of alpha 1, scale 1 and everything else 0 produce an identity transformation.
     */
    public float alpha = 1;
    public boolean pivotSet;
    public float pivotX;
    public float pivotY;
    public float rotationX;
    public float rotationY;
    public float rotationZ;
    public float scaleX = 1;
    public float scaleY = 1;
    public float translationX;
    public float translationY;

    public final RectF oldRect = new RectF();
    public final RectF dirtyRect = new RectF();
    public final Matrix matrix = new Matrix();
    public final WeakReference<View> viewRef;

    /**
     * Weak keys let entries go once the view is collected. Values reach the view only through
     * viewRef, so an entry does not keep its own key alive.
     */
    public static final WeakHashMap<View, ViewTransform> animatorCache = new WeakHashMap<>();

    // 这里取巧的办法，判断SDK是否低于11
    public static final boolean isLegacy = Integer.valueOf(Build.VERSION.SDK).intValue() < 11;

    /**
     * Returns the ViewTransform attached to the provided {@link View}, creating
     * and attaching a new one if none is currently the view's animation.
     *
     * @return An ViewTransform instance which can be used to animate
     * properties on the provided View object.
     */
    public static ViewTransform forView(View view) {
        ViewTransform proxy = animatorCache.get(view);
        // A cached proxy is reused only while it is still the view's current animation. If
        // something else replaced it, a new proxy is attached and overwrites the cache entry.
        if (proxy == null || proxy != view.getAnimation()) {
            proxy = new ViewTransform(view);
            animatorCache.put(view, proxy);
        }
        return proxy;
    }

    public ViewTransform(View view) {
        // Zero duration with fill-after keeps the transformation applied after the animation ends,
        // so later property changes still show through applyTransformation.
        setDuration(0);
        setFillAfter(true);
        view.setAnimation(this);
        this.viewRef = new WeakReference<View>(view);
    }

    //-------- Public setters and getters for the transformation properties --------

    /**
     * Sets the default transparency (alpha) value of the view. 0 means fully
     * transparent, 1 means fully opaque. If the value is outside the range 0..1,
     * the result is undefined.
     */
    public void setAlpha(float alpha) {
        // Alpha does not change the drawn bounds, so only the view itself is invalidated.
        if (this.alpha != alpha) {
            this.alpha = alpha;
            View view = viewRef.get();
            if (view != null) {
                view.invalidate();
            }
        }
    }

    /**
     * Sets the default horizontal pivot location.
     */
    public void setPivotX(float pivotX) {
        // The first call always goes through, even for a value equal to the current one, because
        // it switches from the centered default to an explicit pivot. Once pivotSet is true, the
        // other axis pivots at its stored value, which starts at 0, not at the center.
        if (!pivotSet || (this.pivotX != pivotX)) {
            // Bounds are captured before the change so invalidateParent can redraw both the old
            // and the new area. Capturing afterwards would leave stale pixels where the view used
            // to be.
            captureBounds();
            pivotSet = true;
            this.pivotX = pivotX;
            invalidateParent();
        }
    }

    /**
     * Sets the default vertical pivot location.
     */
    public void setPivotY(float pivotY) {
        if (!pivotSet || (this.pivotY != pivotY)) {
            captureBounds();
            pivotSet = true;
            this.pivotY = pivotY;
            invalidateParent();
        }
    }

    /**
     * Sets the default rotation value in degrees around the Z(rotationZ) axis.
     */
    public void setRotationZ(float degrees) {
        if (rotationZ != degrees) {
            captureBounds();
            this.rotationZ = degrees;
            invalidateParent();
        }
    }

    /**
     * Sets the default rotation value in degrees around the X(rotationX) axis.
     */
    public void setRotationX(float degrees) {
        if (rotationX != degrees) {
            captureBounds();
            this.rotationX = degrees;
            invalidateParent();
        }
    }

    /**
     * Sets the default rotation value in degrees around the Y(rotationY) axis.
     */
    public void setRotationY(float degrees) {
        if (rotationY != degrees) {
            captureBounds();
            this.rotationY = degrees;
            invalidateParent();
        }
    }

    /**
     * Sets the default horizontal scale.
     */
    public void setScaleX(float scale) {
        if (this.scaleX != scale) {
            captureBounds();
            this.scaleX = scale;
            invalidateParent();
        }
    }

    /**
     * Sets the default vertical scale.
     */
    public void setScaleY(float scale) {
        if (this.scaleY != scale) {
            captureBounds();
            this.scaleY = scale;
            invalidateParent();
        }
    }

    /**
     * Sets the default scroll X value in pixels.
     */
    public void setScrollX(int value) {
        // Scrolling goes straight to the view and is not stored here; a collected view makes this
        // a no-op.
        View view = viewRef.get();
        if (view != null) {
            view.scrollTo(value, view.getScrollY());
        }
    }

    /**
     * Sets the default vertical scroll value in pixels.
     */
    public void setScrollY(int value) {
        View view = viewRef.get();
        if (view != null) {
            view.scrollTo(view.getScrollX(), value);
        }
    }

    /**
     * Sets the default horizontal translation in pixels.
     */
    public void setTranslationX(float value) {
        if (translationX != value) {
            captureBounds();
            translationX = value;
            invalidateParent();
        }
    }

    /**
     * Sets the default vertical translation in pixels.
     */
    public void setTranslationY(float value) {
        if (translationY != value) {
            captureBounds();
            translationY = value;
            invalidateParent();
        }
    }

    /**
     * Sets the default x coordinate of the view's left edge by adjusting the
     * horizontal translation relative to the view's layout position.
     */
    public void setX(float value) {
        View view = viewRef.get();
        if (view != null) {
            // Converts an absolute position into translation; for example, left 40 and value 100
            // give translationX 60.
            setTranslationX(value - view.getLeft());
        }
    }

    /**
     * Sets the default y coordinate of the view's top edge by adjusting the
     * vertical translation relative to the view's layout position.
     */
    public void setY(float value) {
        View view = viewRef.get();
        if (view != null) {
            setTranslationY(value - view.getTop());
        }
    }

    /**
     * Gets the default transparency (alpha) value.
     */
    public float getAlpha() {
        return alpha;
    }

    /**
     * Gets the default horizontal pivot location.
     */
    public float getPivotX() {
        return pivotX;
    }

    /**
     * Gets the default vertical pivot location.
     */
    public float getPivotY() {
        return pivotY;
    }

    /**
     * Gets the default rotation value in degrees around the Z axis.
     */
    public float getRotationZ() {
        return rotationZ;
    }

    /**
     * Gets the default rotation value in degrees around the X axis.
     */
    public float getRotationX() {
        return rotationX;
    }

    /**
     * Gets the default rotation value in degrees around the Y axis.
     */
    public float getRotationY() {
        return rotationY;
    }

    /**
     * Gets the default horizontal scale.
     */
    public float getScaleX() {
        return scaleX;
    }

    /**
     * Gets the default vertical scale.
     */
    public float getScaleY() {
        return scaleY;
    }

    /**
     * Gets the default scroll X value, in pixels.
     */
    public int getScrollX() {
        View view = viewRef.get();
        // Reports 0 once the view has been collected.
        return view == null ? 0 : view.getScrollX();
    }

    /**
     * Gets the default vertical scroll value, in pixels
     */
    public int getScrollY() {
        View view = viewRef.get();
        return view == null ? 0 : view.getScrollY();
    }

    /**
     * Gets the default horizontal translation in pixels.
     */
    public float getTranslationX() {
        return translationX;
    }

    /**
     * Gets the default vertical translation in pixels.
     */
    public float getTranslationY() {
        return translationY;
    }

    /**
     * Returns the default x coordinate of the left edge of the view.
     */
    public float getX() {
        View view = viewRef.get();
        return view == null ? 0 : view.getLeft() + translationX;
    }

    /**
     * Returns the default y coordinate of the top edge of the view.
     */
    public float getY() {
        View view = viewRef.get();
        return view == null ? 0 : view.getTop() + translationY;
    }

    //-------- Internal helper methods --------

    /**
     * Invalidate the rectangular area of the parent container into which the
     * transformed view is or will be drawn.
     */
    public final void invalidateParent() {
        View view = viewRef.get();
        if (view != null && view.getParent() != null) {
            RectF r = dirtyRect;
            computeBounds(r, view);
            // The dirty area is the union of the old and new bounds, rounded outward by floor and
            // ceil so partially covered pixels are included.
            r.union(oldRect);
            View parent = (View) view.getParent();
            parent.invalidate((int) Math.floor(r.left),
                    (int) Math.floor(r.top),
                    (int) Math.ceil(r.right),
                    (int) Math.ceil(r.bottom));
        }
    }

    /**
     * Calculate the rectangular area on the screen that contains the view
     * <em>before</em> changes are made to transformation properties. This should
     * be called before any changes are made to the properties of this class.
     */
    public final void captureBounds() {
        View view = viewRef.get();
        if (view != null) {
            // Store the view rectangle before making property changes
            computeBounds(oldRect, view);
        }
    }

    /**
     * Calculate the rectangle on the screen that contains the transformed view.
     *
     * @param bounds Rectangle to track the output bounds during computation.
     * @param v      The view to compute from.
     */
    public final void computeBounds(RectF bounds, View v) {
        float w = v.getWidth();
        float h = v.getHeight();
        bounds.set(0, 0, w, h);
        Matrix m = matrix;
        // computeMatrix composes onto the matrix's existing contents, so it is cleared first.
        m.reset();
        computeMatrix(m, v);
        m.mapRect(bounds);
        // mapRect works in view-local coordinates; this offset moves the rectangle into the
        // parent's coordinates.
        bounds.offset(v.getLeft(), v.getTop());
        // Keeps left <= right and top <= bottom so union and invalidate receive an ordered
        // rectangle.
        if (bounds.right < bounds.left) {
            float left = bounds.left;
            bounds.left = bounds.right;
            bounds.right = left;
        }
        if (bounds.bottom < bounds.top) {
            float top = bounds.top;
            bounds.top = bounds.bottom;
            bounds.bottom = top;
        }
    }

    /**
     * Generate the transformation matrix for a given view.
     *
     * @param matrix Matrix to populate
     * @param v      View the transformations are sourced from.
     */
    public final void computeMatrix(Matrix matrix, View v) {
        float w = v.getWidth();
        float h = v.getHeight();
        boolean hasPivot = pivotSet;
        // With no pivot set, the pivot is the view's center.
        float pX = hasPivot ? pivotX : w / 2f;
        float pY = hasPivot ? pivotY : h / 2f;
        float rX = rotationX;
        float rY = rotationY;
        float rZ = rotationZ;
        // With any rotation, camera.getMatrix overwrites the whole matrix. Otherwise scale and
        // translation are post-concatenated onto whatever the matrix already holds.
        if ((rX != 0) || (rY != 0) || (rZ != 0)) {
            Camera camera = this.camera;
            camera.save();
            camera.rotateX(rX);
            camera.rotateY(rY);
            camera.rotateZ(-rZ);
            camera.getMatrix(matrix);
            camera.restore();
            // The pre- and post-translation make the rotation turn around the pivot instead of the
            // origin.
            matrix.preTranslate(-pX, -pY);
            matrix.postTranslate(pX, pY);
        }
        float sX = scaleX;
        float sY = scaleY;
        if ((sX != 1.0f) || (sY != 1.0f)) {
            //noinspection UnnecessaryLocalVariable
            Matrix scale = matrix;
            scale.postScale(sX, sY);
            // postScale scales about the origin; this shift puts the pivot back in place. For
            // example, w 100, pX 50 and sX 2 give -0.5 * 100 = -50, so point 50 scales to 100 and
            // returns to 50.
            scale.postTranslate(-(pX / w) * ((w * sX) - w), -(pY / h) * ((h * sY) - h));
        }
        // Translation comes last, so scale and rotation never alter it.
        matrix.postTranslate(translationX, translationY);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        View v = viewRef.get();
        // Once the view is collected, the transformation is left untouched.
        if (v == null) return;
        t.setAlpha(alpha);
        Matrix m = t.getMatrix();
        computeMatrix(m, v);
    }

}
