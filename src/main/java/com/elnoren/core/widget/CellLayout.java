/*
 * Splits its exact measured size into a grid of cells and places each child over a block of cells.
 * The cell count along the shorter side is shortAxisCells and along the longer side longAxisCells:
 * a tall view divides its width by the short count and its height by the long count, and a wide or
 * square view does the reverse. Each child's CellLayoutParams keeps separate portrait and
 * landscape positions and spans. onMeasure turns the set for the current shape into pixel size and
 * offset through layoutInCell, and onLayout only reads those results, so it depends on measure
 * having run first.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.gartetor.R;

public class CellLayout extends ViewGroup {
    public int     cellWidth;
    public int     cellHeight;
    public boolean isPortrait;
    public int     shortAxisCells = 4;
    public int     longAxisCells  = 4;

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CellLayout, defStyle, 0);

        shortAxisCells = a.getInt(R.styleable.CellLayout_shortAxisCells, 4);
        longAxisCells = a.getInt(R.styleable.CellLayout_longAxisCells, 4);

        a.recycle();
    }

    @Override
    public CellLayoutParams generateDefaultLayoutParams() {
        // Children added without params take cell (0, 0) with a one-cell span in both shapes.
        return new CellLayoutParams(0, 0, 1, 1);
    }

    @Override
    public CellLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new CellLayoutParams(getContext(), attrs);
    }

    @Override
    public CellLayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new CellLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params of any other type are converted, since onMeasure and onLayout cast every child's
        // params.
        return p instanceof CellLayoutParams;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // GONE children are skipped here, but onMeasure still sizes them.
            if (child.getVisibility() != GONE) {
                CellLayoutParams params = (CellLayoutParams) child.getLayoutParams();
                // cellX and cellY already hold pixel offsets from layoutInCell, with the margin
                // included; the padding of this view is not added.
                int left = params.cellX;
                int top = params.cellY;
                int right = left + params.width;
                int bottom = top + params.height;
                child.layout(left, top, right, bottom);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Cell sizes divide the spec size, so it must be bounded; AT_MOST is used just like
        // EXACTLY.
        if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("CellLayout cannot have UNSPECIFIED dimensions");
        }

        // Equal sides count as landscape. Example: 400 x 800 with 4 short and 4 long cells is
        // portrait, giving cellWidth 100 and cellHeight 200. Integer division drops remainders, so
        // 1000 / 3 gives 333 and leaves one pixel unused. A zero cell count throws
        // ArithmeticException.
        isPortrait = (heightSize > widthSize);
        int shortSize = shortAxisCells;
        int longSize = longAxisCells;
        if (isPortrait) {
            cellWidth = widthSize / shortSize;
            cellHeight = heightSize / longSize;
        } else {
            cellWidth = widthSize / longSize;
            cellHeight = heightSize / shortSize;
        }

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            CellLayoutParams params = (CellLayoutParams) child.getLayoutParams();
            // layoutInCell overwrites width and height in the params, so the child is measured
            // exactly to its block.
            params.layoutInCell(cellWidth, cellHeight, isPortrait);
            int childWidthSpec = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
            child.measure(childWidthSpec, childHeightSpec);
        }

        // Reports the spec sizes as given, not the sum of the cells.
        setMeasuredDimension(widthSize, heightSize);
    }

    public void setLongAxisCells(int mLongAxisCells) {
        // Like setShortAxisCells, takes effect on the next measure; nothing is requested here.
        longAxisCells = mLongAxisCells;
    }

    public void setShortAxisCells(int mShortAxisCells) {
        shortAxisCells = mShortAxisCells;
    }

    /**
     * width, height, cellX and cellY are outputs, recomputed on each measure; the portrait and
     * landscape fields are the inputs.
     */
    public static class CellLayoutParams extends MarginLayoutParams {
        // cell coordinates for portrait and landscape
        public int portraitCellX;
        public int portraitCellY;
        public int landscapeCellX;
        public int landscapeCellY;
        // pixel position computed by layoutInCell
        public int cellX;
        public int cellY;
        /**
         * HSpan counts cells across and VSpan counts cells down.
         */
        public int portraitCellVSpan;
        public int portraitCellHSpan;
        public int landscapeCellVSpan;
        public int landscapeCellHSpan;

        public CellLayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            this(cellX, cellY, cellHSpan, cellVSpan, cellX, cellY, cellHSpan, cellVSpan);
        }

        public CellLayoutParams(int portraitCellX, int portraitCellY, int portraitCellHSpan, int portraitCellVSpan, int landscapeCellX,
                                int landscapeCellY, int landscapeCellHSpan, int landscapeCellVSpan) {
            // The MATCH_PARENT sizes last only until layoutInCell replaces width and height.
            super(MATCH_PARENT, MATCH_PARENT);
            setCells(portraitCellX, portraitCellY, portraitCellHSpan, portraitCellVSpan, landscapeCellX, landscapeCellY, landscapeCellHSpan,
                    landscapeCellVSpan);
        }

        public CellLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CellLayout_Layout);

            int cellX = a.getInt(R.styleable.CellLayout_Layout_cellX, -1);
            // A plain cellX applies the same cell and span to both shapes. Without it,
            // portraitCellX is required, and the landscape values then default to cell 0 and a
            // span of 1.
            if (cellX == -1) {
                cellX = a.getInt(R.styleable.CellLayout_Layout_portraitCellX, -1);
                if (cellX != -1) {
                    int portraitCellY = a.getInt(R.styleable.CellLayout_Layout_portraitCellY, 0);
                    int portraitCellHSpan = a.getInt(R.styleable.CellLayout_Layout_portraitCellHSpan, 1);
                    int portraitCellVSpan = a.getInt(R.styleable.CellLayout_Layout_portraitCellVSpan, 1);

                    int landscapeCellX = a.getInt(R.styleable.CellLayout_Layout_landscapeCellX, 0);
                    int landscapeCellY = a.getInt(R.styleable.CellLayout_Layout_landscapeCellY, 0);
                    int landscapeCellHSpan = a.getInt(R.styleable.CellLayout_Layout_landscapeCellHSpan, 1);
                    int landscapeCellVSpan = a.getInt(R.styleable.CellLayout_Layout_landscapeCellVSpan, 1);

                    setCells(cellX, portraitCellY, portraitCellHSpan, portraitCellVSpan, landscapeCellX, landscapeCellY, landscapeCellHSpan,
                            landscapeCellVSpan);
                } else {
                    throw new IllegalArgumentException("Must set \"CellLayout.cellX\" or \"CellLayout.portraitCellX\".");
                }
            } else {
                int cellY = a.getInt(R.styleable.CellLayout_Layout_cellY, 0);
                int cellHSpan = a.getInt(R.styleable.CellLayout_Layout_cellHSpan, 1);
                int cellVSpan = a.getInt(R.styleable.CellLayout_Layout_cellVSpan, 1);

                setCells(cellX, cellY, cellHSpan, cellVSpan, cellX, cellY, cellHSpan, cellVSpan);
            }

            a.recycle();
        }

        public CellLayoutParams(LayoutParams source) {
            super(source);
            // Converted params are placed at cell (0, 0) with one-cell spans in both shapes; the
            // overload below does the same for margin params.
            portraitCellVSpan = 1;
            portraitCellHSpan = 1;
            landscapeCellVSpan = 1;
            landscapeCellHSpan = 1;
        }

        public CellLayoutParams(MarginLayoutParams source) {
            super(source);
            portraitCellVSpan = 1;
            portraitCellHSpan = 1;
            landscapeCellVSpan = 1;
            landscapeCellHSpan = 1;
        }

        public void setCells(int portraitCellX, int portraitCellY, int portraitCellHSpan, int portraitCellVSpan, int landscapeCellX,
                             int landscapeCellY, int landscapeCellHSpan, int landscapeCellVSpan) {
            this.portraitCellX = portraitCellX;
            this.portraitCellY = portraitCellY;
            this.portraitCellHSpan = portraitCellHSpan;
            this.portraitCellVSpan = portraitCellVSpan;
            this.landscapeCellX = landscapeCellX;
            this.landscapeCellY = landscapeCellY;
            this.landscapeCellHSpan = landscapeCellHSpan;
            this.landscapeCellVSpan = landscapeCellVSpan;
        }

        /**
         * Example in portrait with cellWidth 100, cellHeight 200, cell (1, 2), span 2 x 1 and
         * leftMargin 8: width = 200 - 8 = 192, height = 200, cellX = 100 + 8 = 108, cellY = 400.
         * Margins shrink the block from inside rather than moving it.
         */
        public void layoutInCell(int cellWidth, int cellHeight, boolean portrait) {
            if (portrait) {
                width = portraitCellHSpan * cellWidth - leftMargin - rightMargin;
                height = portraitCellVSpan * cellHeight - topMargin - bottomMargin;
                cellX = portraitCellX * cellWidth + leftMargin;
                cellY = portraitCellY * cellHeight + topMargin;
            } else {
                width = landscapeCellHSpan * cellWidth - leftMargin - rightMargin;
                height = landscapeCellVSpan * cellHeight - topMargin - bottomMargin;
                cellX = landscapeCellX * cellWidth + leftMargin;
                cellY = landscapeCellY * cellHeight + topMargin;
            }
        }
    }
}
