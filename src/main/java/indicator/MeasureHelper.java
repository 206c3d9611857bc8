/*
 * Computes the indicator view's size from the dot count, radius, stroke and padding in
 * IndicatorOptions, then applies the parent's measure spec. The final size is written back to
 * config and also returned.
 */
package indicator;

import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;

import com.rd.animation.type.AnimationType;
import com.rd.draw.data.Orientation;

import indicator2.IndicatorOptions;

public class MeasureHelper {

    public Pair<Integer, Integer> measure(@NonNull IndicatorOptions config, int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int optWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int optHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        int count = config.getPageCount();
        int radius = config.getSelectedWidth();
        int stroke = config.getSelectedHeight();
        int padding = config.getUnselectedWidth();
        int paddingLeft = config.getUnselectedHeight();
        int paddingTop = config.getSelectedRadius();
        int paddingRight = config.getUnselectedRadius();
        int paddingBottom = config.getPaddingBottom();
        int diameter = radius * 2;
        Orientation orientation = config.getOrientation();
        int viewWidth;
        int viewHeight;
        if (count != 0) {
            // Dots side by side plus the gaps between them. With 3 dots, radius 6, stroke 1 and
            // padding 8, width is 36 + 6 + 16 = 58 and height is 12 + 1 = 13. A vertical indicator
            // swaps the two.
            viewWidth = (diameter * count) + (stroke * 2 * count) + (padding * (count - 1));
            viewHeight = diameter + stroke;
            if (orientation != Orientation.HORIZONTAL) {
                int temp = viewWidth;
                viewWidth = viewHeight;
                viewHeight = temp;
            }
        } else {
            // With no pages the content is empty and only the view padding remains.
            viewHeight = 0;
            viewWidth = 0;
        }

        // the drop animation doubles the size across the indicator
        if (config.getAnimationType() == AnimationType.DROP) {
            if (orientation == Orientation.HORIZONTAL) {
                viewHeight *= 2;
            } else {
                viewWidth *= 2;
            }
        }

        int width = viewWidth + (paddingLeft + paddingRight);
        int height = viewHeight + (paddingTop + paddingBottom);
        // EXACTLY takes the parent's size and AT_MOST caps the size at it; UNSPECIFIED keeps the
        // computed size.
        if (widthMode == View.MeasureSpec.EXACTLY) {
            width = optWidth;
        } else if (widthMode == View.MeasureSpec.AT_MOST) {
            width = Math.min(width, optWidth);
        }
        if (heightMode == View.MeasureSpec.EXACTLY) {
            height = optHeight;
        } else if (heightMode == View.MeasureSpec.AT_MOST) {
            height = Math.min(height, optHeight);
        }
        // Negative sizes become 0.
        width = (width < 0) ? 0 : width;
        height = (height >= 0) ? height : 0;
        // The final width and height are stored through setSpacing and setCurrentPosition.
        config.setSpacing(width);
        config.setCurrentPosition(height);
        return new Pair<>(width, height);
    }
}
