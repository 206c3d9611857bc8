/*
 * Mutable holder for page indicator settings, covering colors, dot sizes, spacing, animation and
 * paging values, each with a plain getter and setter. Setters store values as given with no range
 * checks, so setPageCount(-1), for example, is kept as -1. Fields without an initializer start at
 * Java defaults (0, 0.0, false, null); pageCount starts at 3 and pendingPosition at NO_POSITION.
 * The three enum getters replace a null field with a default on first read and store it.
 */
package indicator2;

import androidx.annotation.NonNull;

import com.rd.animation.type.AnimationType;
import com.rd.draw.data.Orientation;
import com.rd.draw.data.RtlMode;

public class IndicatorOptions {

    /**
     * Marks that no position is pending; pendingPosition holds it until another position is set.
     */
    public static final int NO_POSITION = -1;
    public static final int DEFAULT_PAGE_COUNT = 3;
    public static final int DEFAULT_ANIMATION_DURATION = 250;

    public static final int DEFAULT_SPACING = 6;
    public static final int DEFAULT_RADIUS = 8;

    public static final int DEFAULT_SCROLL_STEP = 1;


    /**
     * Fields are public, so code can also write them directly; a null written to orientation,
     * rtlMode or animationType is still replaced by the getters.
     */
    public Orientation orientation;
    public RtlMode rtlMode;

    public int spacing;
    public int padding;
    public float scaleFactor;

    public int strokeWidth;
    public int strokeColor;
    public int selectedColor;
    public int unselectedColor;

    public int pendingPosition = NO_POSITION;
    public long animationDuration;

    public int selectedRadius;
    public int selectedWidth;
    public int selectedHeight;

    public int unselectedRadius;
    public int unselectedWidth;
    public int unselectedHeight;

    public AnimationType animationType;

    /**
     * Starts at DEFAULT_PAGE_COUNT, 3, rather than at 0 like visibleDotCount.
     */
    public int pageCount = DEFAULT_PAGE_COUNT;

    public int visibleDotCount;
    public int currentPosition;
    public long idleDuration;

    public boolean interactive;
    public boolean fadeEnabled;
    public boolean looping;
    public boolean reverse;
    public boolean autoVisible;
    public int paddingBottom;

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public void setAnimationDuration(long duration) {
        animationDuration = duration;
    }

    public void setAnimationType(AnimationType type) {
        animationType = type;
    }

    public void setAutoVisible(boolean autoVisible) {
        this.autoVisible = autoVisible;
    }

    /**
     * No check against currentPosition or visibleDotCount is made, so callers must keep these
     * values consistent.
     */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    /**
     * Stored even when outside 0 to pageCount - 1.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
    }

    public void setIdleDuration(long idleDuration) {
        this.idleDuration = idleDuration;
    }

    /**
     * interactive, fadeEnabled, looping, reverse and autoVisible all start false until their
     * setters are called.
     */
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public void setVisibleDotCount(int visibleDotCount) {
        this.visibleDotCount = visibleDotCount;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setRtlMode(RtlMode rtlMode) {
        this.rtlMode = rtlMode;
    }

    public void setUnselectedWidth(int unselectedWidth) {
        this.unselectedWidth = unselectedWidth;
    }

    /**
     * Radius, width and height are set separately for selected and unselected dots; no setter
     * derives one from another.
     */
    public void setUnselectedRadius(int unselectedRadius) {
        this.unselectedRadius = unselectedRadius;
    }

    public void setSelectedHeight(int selectedHeight) {
        this.selectedHeight = selectedHeight;
    }

    public void setSelectedRadius(int selectedRadius) {
        this.selectedRadius = selectedRadius;
    }

    public void setUnselectedHeight(int unselectedHeight) {
        this.unselectedHeight = unselectedHeight;
    }

    public void setSelectedWidth(int selectedWidth) {
        this.selectedWidth = selectedWidth;
    }


    /**
     * scaleFactor stays 0.0f until this is called.
     */
    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setUnselectedColor(int unselectedColor) {
        this.unselectedColor = unselectedColor;
    }

    public long getAnimationDuration() {
        return animationDuration;
    }

    /**
     * Passing NO_POSITION clears a pending position.
     */
    public void setPendingPosition(int pendingPosition) {
        this.pendingPosition = pendingPosition;
    }

    @NonNull
    public com.rd.animation.type.AnimationType getAnimationType() {
        // Example: a new instance has animationType null, so the first call stores and returns
        // AnimationType.NONE; later calls return the stored value until setAnimationType changes
        // it.
        if (animationType == null) {
            animationType = AnimationType.NONE;
        }

        return animationType;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public long getIdleDuration() {
        return idleDuration;
    }

    public int getVisibleDotCount() {
        return visibleDotCount;
    }

    @NonNull
    public com.rd.draw.data.Orientation getOrientation() {
        // Works like getAnimationType: HORIZONTAL is stored on first read when no orientation was
        // set.
        if (orientation == null) {
            orientation = Orientation.HORIZONTAL;
        }

        return orientation;
    }

    public int getUnselectedWidth() {
        return unselectedWidth;
    }

    public int getUnselectedRadius() {
        return unselectedRadius;
    }

    public int getSelectedHeight() {
        return selectedHeight;
    }

    public int getSelectedRadius() {
        return selectedRadius;
    }

    public int getUnselectedHeight() {
        return unselectedHeight;
    }

    public int getSelectedWidth() {
        return selectedWidth;
    }

    @NonNull
    public com.rd.draw.data.RtlMode getRtlMode() {
        // RtlMode.Off is stored on first read when none was set; setting null brings the default
        // back on the next read.
        if (rtlMode == null) {
            rtlMode = RtlMode.Off;
        }

        return rtlMode;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public int getPadding() {
        return padding;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public int getUnselectedColor() {
        return unselectedColor;
    }

    /**
     * Returns -1, NO_POSITION, until setPendingPosition gives another value.
     */
    public int getPendingPosition() {
        return pendingPosition;
    }

    public int getSpacing() {
        return spacing;
    }

    public boolean isAutoVisible() {
        return autoVisible;
    }

    public boolean isLooping() {
        return looping;
    }

    public boolean isReverse() {
        return reverse;
    }

    public boolean isFadeEnabled() {
        return fadeEnabled;
    }
}
