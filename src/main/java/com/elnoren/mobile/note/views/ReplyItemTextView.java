/*
 * Text view for reply content that collapses to a set number of lines and draws its own ellipsis.
 * When collapsed text needs more lines than the limit, onDraw paints over the end of the last
 * visible line with the nearest background that has non-zero alpha up the view tree, then draws
 * "..." there. Each setText posts false to the LiveData, and each draw that finds too many lines
 * posts true, so a host can show or hide a toggle. setExpanded lifts or restores the line limit
 * and sets the stored text again.
 */
package com.elnoren.mobile.note.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class ReplyItemTextView extends AppCompatTextView {
    public CharSequence originalText;

    public MutableLiveData<Boolean> ellipsizedLiveData = new MutableLiveData<>();
    /**
     * This field is static, so every instance shares one limit, and any instance built with a
     * positive maxLines attribute changes it for all of them.
     */
    public static int maxLines = 7;
    public static String ellipsis = "...";
    public BufferType bufferType;
    public int lastEnd;
    public int lastLength;
    public boolean expanded;
    public float ellipsisWidth;
    public Drawable background;

    public ReplyItemTextView(Context context) {
        this(context, null);
    }

    public ReplyItemTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        if (getMaxLines() > 0) {
            maxLines = getMaxLines();
        }
        setEllipsize(TextUtils.TruncateAt.END);
        TextPaint paint = getPaint();
        // Measured once with the paint as it is at construction time.
        ellipsisWidth = paint.measureText(ellipsis);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (background == null) {
            resolveBackground();
        }
        if (getLineCount() > maxLines) {
            // postValue delivers later on the main thread; because setText posts false first, a
            // draw that finds overflow leaves true as the latest value.
            ellipsizedLiveData.postValue(true);
        }
        if (expanded) {
            return;
        }

        Layout layout = getLayout();
        if (getLineCount() > maxLines) {

            float lineRight, contentWidth;

            // The ellipsis fits unless the last visible line ends within ellipsisWidth of the
            // layout's right edge. Example: a layout width of 300 and an ellipsis width of 12 give
            // 288, so a line ending at 295 is shortened.
            lineRight = layout.getLineRight(maxLines - 1);
            contentWidth = layout.getWidth() - ellipsisWidth;
            if (lineRight > contentWidth) {
                int start = layout.getLineStart(maxLines - 1);
                int end = layout.getLineEnd(maxLines - 1) - 1;
                // 找到最后一行中能为省略号留出空间的位置
                for (int i = end; i >= start; i--) {
                    lineRight = getPaint().measureText(originalText, start, i);
                    if (lineRight <= contentWidth) {
                        break;
                    }
                }

            }
            Rect lastLineRect = new Rect();
            layout.getLineBounds(maxLines - 1, lastLineRect);
            lastLineRect.left = (int) lineRight;
            lastLineRect.right = layout.getWidth();
            // The drawable may be an ancestor's own background, so its bounds are saved and
            // restored around painting the cover strip.
            Rect oldBounds = background.copyBounds();
            background.setBounds(lastLineRect);
            background.draw(canvas);
            background.setBounds(oldBounds);

            int baseline = layout.getLineBaseline(maxLines - 1);
            canvas.drawText(ellipsis, lastLineRect.left, baseline, getPaint());
        }

    }

    public final void resolveBackground() {
        int alpha = 0;
        View rootView = this;
        // 向上查找第一个不透明的背景
        while (true) {
            if (rootView.getBackground() != null) {
                alpha = rootView.getBackground().getAlpha();
                if (alpha != 0) {
                    break;
                }
            }
            if (!(rootView.getParent() instanceof View)) {
                break;
            }
            rootView = (View) rootView.getParent();
        }

        if (alpha == 0) {
            background = new ColorDrawable(Color.WHITE);
        } else {
            background = rootView.getBackground();
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expand) {
        this.expanded = expand;
        if (expanded) {
            setMaxLines(Integer.MAX_VALUE);
        } else {
            setMaxLines(maxLines);
        }
        if (!TextUtils.isEmpty(originalText)) {
            // Setting the text again lays the view out under the new line limit and posts false,
            // so overflow is checked again on the next draw.
            setText(originalText);
        }

    }

    public LiveData<Boolean> getIsEllipsizedLiveData() {
        return ellipsizedLiveData;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // TextView's constructor calls setText before this class's field initializers run, so
        // ellipsizedLiveData can still be null here.
        super.setText(text, type);
        bufferType = type;
        originalText = text;
        lastEnd = 0;
        lastLength = 0;
        if (ellipsizedLiveData != null) {
            ellipsizedLiveData.postValue(false);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }


    /**
     * Scrolling is ignored, so the cut-off text cannot move inside the view.
     */
    @Override
    public void scrollTo(int x, int y) {
        // 禁止滚动
    }
}
