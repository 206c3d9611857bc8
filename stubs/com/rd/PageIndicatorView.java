/* Stand-in for PageIndicatorView (com.romandanylyk:pageindicatorview, not served). Only what the code calls. */
package com.rd;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.rd.pageindicatorview.R;

/** A row of dots, one per page of its ViewPager; the current page's dot has the selected colour. */
public class PageIndicatorView extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int selected;
    private int radius;
    private int padding;
    private int selectedColor;
    private int unselectedColor;
    private ViewPager viewPager;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Only count, selection, radius, padding and the two colours are read, so any animation
        // type, orientation or RTL mode the library would take from its attributes is ignored and
        // the dots always lie in one left-to-right row.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageIndicatorView);
        count = Math.max(0, a.getInt(R.styleable.PageIndicatorView_piv_count, 0));
        selected = a.getInt(R.styleable.PageIndicatorView_piv_select, 0);
        radius = (int) a.getDimension(R.styleable.PageIndicatorView_piv_radius, 6 * density);
        padding = (int) a.getDimension(R.styleable.PageIndicatorView_piv_padding, 8 * density);
        selectedColor = a.getColor(R.styleable.PageIndicatorView_piv_selectedColor, Color.WHITE);
        unselectedColor = a.getColor(R.styleable.PageIndicatorView_piv_unselectedColor, 0x33ffffff);
        a.recycle();
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(this);
            count = pager.getAdapter() != null ? pager.getAdapter().getCount() : 0;
            selected = pager.getCurrentItem();
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = count * 2 * radius + Math.max(0, count - 1) * padding + getPaddingLeft() + getPaddingRight();
        int height = 2 * radius + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selected ? selectedColor : unselectedColor);
            canvas.drawCircle(getPaddingLeft() + radius + i * (2 * radius + padding), cy, radius, paint);
        }
    }

    /**
     * Nothing moves while the pager scrolls, so the highlight jumps when a page is selected,
     * whereas the library animates between dots as the pager scrolls.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selected = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
