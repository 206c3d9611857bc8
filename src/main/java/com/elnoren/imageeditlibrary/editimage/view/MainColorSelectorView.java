/*
 * Each colour gets a round swatch view tagged with its colour int. A tap passes that tag to
 * select, which rebuilds every swatch's oval background, rings the matching one and then tells the
 * listener. The constructor makes the first colour the selected one without notifying. Selection
 * is by colour value, not by position.
 */
package com.elnoren.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The brush colours of the paint tool in a row; a tap picks one (ringed) and tells the listener.
 * Red is picked at first, as the brush starts red.
 */
public class MainColorSelectorView extends LinearLayout {
    /**
     * Display order; index 0 is the one selected at construction.
     */
    private static final int[] COLORS = {
            Color.parseColor("#F34A50"), Color.parseColor("#FFF7A2"), Color.parseColor("#69BD66"),
            Color.parseColor("#3A8BFF"), Color.parseColor("#DC4AF3"), Color.parseColor("#EA4C89"),
            Color.WHITE, Color.BLACK
    };
    /**
     * In the same order as COLORS; select walks this list to restyle every swatch.
     */
    private final List<View> swatches = new ArrayList<>();
    private ColorSelectorListener listener;

    public interface ColorSelectorListener {
        void onColorSelected(int color);
    }

    public MainColorSelectorView(Context context) {
        this(context, null);
    }

    public MainColorSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Sizes are in dp. At density 2 a swatch is 56 px with 12 px margins, so it takes 80 px of
        // width.
        int size = Math.round(28 * getResources().getDisplayMetrics().density);
        int margin = Math.round(6 * getResources().getDisplayMetrics().density);
        for (int color : COLORS) {
            View swatch = new View(context);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            // The tag carries the colour for both the click handler and the match in select.
            swatch.setTag(color);
            swatch.setOnClickListener(v -> select((Integer) v.getTag(), true));
            addView(swatch, params);
            swatches.add(swatch);
        }
        // notify false: building the view calls no listener, and none is set yet at this point.
        select(COLORS[0], false);
    }

    public void setOnColorSelector(ColorSelectorListener listener) {
        this.listener = listener;
    }

    /**
     * Makes a new drawable for every swatch on each call, so only one ring stays highlighted.
     */
    private void select(int color, boolean notify) {
        int ring = Math.round(2 * getResources().getDisplayMetrics().density);
        for (View swatch : swatches) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor((Integer) swatch.getTag());
            // Unboxed int comparison; two swatches with the same colour would both be ringed.
            boolean chosen = (Integer) swatch.getTag() == color;
            // The chosen swatch gets a 2 dp ring. The others get a 1 px outline, which is not
            // scaled by density.
            circle.setStroke(chosen ? ring : 1, chosen ? Color.parseColor("#0099FF") : Color.parseColor("#CCCCCC"));
            swatch.setBackground(circle);
            swatch.setSelected(chosen);
        }
        // Tapping the colour already chosen still notifies the listener.
        if (notify && listener != null) {
            listener.onColorSelected(color);
        }
    }
}
