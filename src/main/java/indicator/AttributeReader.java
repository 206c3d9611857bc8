/*
 * Reads the page indicator's XML attributes into an IndicatorOptions object, filling defaults for
 * absent values and clamping each one to a usable range. readAttributes obtains the styled
 * attributes, runs the four readers and then recycles the array. readShape must run after
 * readAnimation because it reads the animation type already stored in config.
 */
package indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rd.animation.type.AnimationType;
import com.rd.draw.data.Orientation;
import com.rd.draw.data.RtlMode;
import com.rd.pageindicatorview.R;

import indicator2.IndicatorOptions;
import utils.Dimens;

public class AttributeReader {
    /**
     * Fallback idle duration used when piv_idleDuration is absent.
     */
    public static final int DEFAULT_IDLE_DURATION = 3000;
    public IndicatorOptions config;

    public AttributeReader(@NonNull IndicatorOptions config) {
        this.config = config;
    }

    /**
     * Maps the attribute's integer value to an animation type; any value outside 0 to 9 falls back
     * to NONE.
     */
    public final AnimationType toAnimationType(int type) {
        switch (type) {
            case 0:
                return AnimationType.NONE;
            case 1:
                return AnimationType.COLOR;
            case 2:
                return AnimationType.SCALE;
            case 3:
                return AnimationType.WORM;
            case 4:
                return AnimationType.SLIDE;
            case 5:
                return AnimationType.FILL;
            case 6:
                return AnimationType.THIN_WORM;
            case 7:
                return AnimationType.DROP;
            case 8:
                return AnimationType.SWAP;
            case 9:
                return AnimationType.SCALE_DOWN;
            default:
                return AnimationType.NONE;
        }
    }

    /**
     * 0 is On and 1 is Off; 2 or any other value is Auto.
     */
    public final RtlMode toRtlMode(int type) {
        switch (type) {
            case 0:
                return RtlMode.On;
            case 1:
                return RtlMode.Off;
            case 2:
                return RtlMode.Auto;
            default:
                return RtlMode.Auto;
        }
    }

    public void readAttributes(@NonNull Context context, @Nullable AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PageIndicatorView, 0, 0);
        readPagerSettings(typedArray);
        readColors(typedArray);
        readAnimation(typedArray);
        // Must follow readAnimation, since readShape keeps the stroke only when the stored
        // animation type is FILL; recycle must come after the last reader.
        readShape(typedArray);
        typedArray.recycle();
    }

    public final void readAnimation(@NonNull TypedArray typedArray) {
        boolean isInteractive = typedArray.getBoolean(R.styleable.PageIndicatorView_piv_interactiveAnimation, false);
        // The default is 350, and a negative duration is clamped to 0.
        long animDuration = typedArray.getInt(R.styleable.PageIndicatorView_piv_animationDuration, 350);
        if (animDuration < 0) {
            animDuration = 0;
        }

        AnimationType animationType = toAnimationType(typedArray.getInt(R.styleable.PageIndicatorView_piv_animationType, AnimationType.NONE.ordinal()));
        RtlMode rtlMode = toRtlMode(typedArray.getInt(R.styleable.PageIndicatorView_piv_rtl_mode, RtlMode.Off.ordinal()));

        boolean isFadeOnIdle = (typedArray.getBoolean(R.styleable.PageIndicatorView_piv_fadeOnIdle, false));
        long idleDuration = typedArray.getInt(R.styleable.PageIndicatorView_piv_idleDuration, DEFAULT_IDLE_DURATION);
        config.setAnimationDuration(animDuration);
        config.setInteractive(isInteractive);
        config.setAnimationType(animationType);
        config.setRtlMode(rtlMode);
        config.setReverse(isFadeOnIdle);
        config.setIdleDuration(idleDuration);
    }

    public final void readColors(@NonNull TypedArray typedArray) {
        int unselectedColor = typedArray.getColor(R.styleable.PageIndicatorView_piv_unselectedColor, Color.parseColor("#33ffffff"));
        int selectedColor = typedArray.getColor(R.styleable.PageIndicatorView_piv_selectedColor, Color.parseColor("#ffffff"));
        config.setUnselectedColor(unselectedColor);
        config.setPadding(selectedColor);
    }

    public final void readPagerSettings(@NonNull TypedArray typedArray) {
        int viewPagerId = typedArray.getResourceId(R.styleable.PageIndicatorView_piv_viewPager, -1);
        boolean autoVisibility = typedArray.getBoolean(R.styleable.PageIndicatorView_piv_autoVisibility, true);
        boolean dynamicCount = typedArray.getBoolean(R.styleable.PageIndicatorView_piv_dynamicCount, false);
        // -1 marks an absent count and becomes 3, so an explicit -1 also gives 3.
        int count = typedArray.getInt(R.styleable.PageIndicatorView_piv_count, -1);
        count = (count != -1) ? count : 3;
        int selectedPosition = typedArray.getInt(R.styleable.PageIndicatorView_piv_select, 0);
        // The selection is clamped to 0 through count - 1: with count 3, 7 becomes 2 and -2
        // becomes 0. A count of 0 or less skips the upper bound.
        selectedPosition = (selectedPosition >= 0) ? selectedPosition : 0;
        selectedPosition = (count > 0 && selectedPosition > count - 1) ? count - 1 : selectedPosition;
        config.setPendingPosition(viewPagerId);
        config.setAutoVisible(autoVisibility);
        config.setLooping(dynamicCount);
        config.setPageCount(count);
        // The clamped selection seeds all three fields that IndicatorDrawer reads as the selected,
        // selecting and last unselected item. At first, therefore, only that one dot is drawn as
        // selected.
        config.setStrokeColor(selectedPosition);
        config.setStrokeWidth(selectedPosition);
        config.setVisibleDotCount(selectedPosition);
    }

    public final void readShape(@NonNull TypedArray typedArray) {
        // Only 0 gives HORIZONTAL; any other value gives VERTICAL.
        Orientation orientation = typedArray.getInt(R.styleable.PageIndicatorView_piv_orientation, Orientation.HORIZONTAL.ordinal()) == 0 ? Orientation.HORIZONTAL : Orientation.VERTICAL;
        // Dimensions arrive as float pixels and are truncated; a negative radius or padding
        // becomes 0.
        int radius = (int) typedArray.getDimension(R.styleable.PageIndicatorView_piv_radius, Dimens.dpToPx(6));
        radius = (radius < 0) ? 0 : radius;
        int padding = (int) typedArray.getDimension(R.styleable.PageIndicatorView_piv_padding, Dimens.dpToPx(8));
        padding = (padding < 0) ? 0 : padding;
        // The scale factor is clamped to the range 0.3 to 1.0.
        float scaleFactor = typedArray.getFloat(R.styleable.PageIndicatorView_piv_scaleFactor, 0.7F);
        if (scaleFactor < 0.3F) {
            scaleFactor = 0.3F;
        } else if (scaleFactor > 1.0F) {
            scaleFactor = 1.0F;
        }
        int stroke = (int) typedArray.getDimension(R.styleable.PageIndicatorView_piv_strokeWidth, Dimens.dpToPx(1));
        // The stroke is capped at the radius, so radius 4 with stroke 6 gives 4.
        stroke = (stroke > radius) ? radius : stroke;
        // only the fill animation uses a stroke
        stroke = (config.getAnimationType() == AnimationType.FILL) ? stroke : 0;
        // MeasureHelper reads the radius and padding back through getSelectedWidth and
        // getUnselectedWidth.
        config.setSelectedWidth(radius);
        config.setOrientation(orientation);
        config.setUnselectedWidth(padding);
        config.setScaleFactor(scaleFactor);
        config.setSelectedColor(stroke);
    }
}
