/*
 * Shows a horizontal row of color swatches plus a background on/off icon, and reports choices
 * through OnColorSelectListener. The constructor builds colorItems, fills it in initColors, then
 * initViews hands that same list instance to ColorAdapter, so selection flags changed by the view
 * or the adapter are what the RecyclerView draws after notifyDataSetChanged. Tapping a swatch goes
 * through the adapter's onItemClick, which moves the selection and calls onColorSelected. Tapping
 * the icon goes through onClick to toggleBackground, which calls onSelectedChanged. selectColor
 * sets both states from outside without calling the listener.
 */
package com.elnoren.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.imageeditlibrary.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 颜色选择器
 */
@NBSInstrumented
public class ColorSelectorView extends RelativeLayout implements View.OnClickListener {
    public RecyclerView recyclerView;
    public ImageView bgView;
    public ColorAdapter adapter;
    /**
     * Background toggle state; only toggleBackground and selectColor change it, and both keep the
     * icon drawable in step with it.
     */
    public boolean selected;
    public OnColorSelectListener colorSelectCallback;
    public List<ColorItem> colorItems;
    public ColorSelectorView(Context context) {
        this(context, null);
    }

    public ColorSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initColors has to run before initViews because the adapter is created over the already
     * filled list.
     */
    public ColorSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        colorItems = new ArrayList<>();
        initColors();
        initViews();
    }

    /**
     * Unlike selectColor, this flip notifies the listener, so the callback sees each tap on the
     * background icon.
     */
    public final void toggleBackground() {
        selected = !selected;
        bgView.setImageResource(selected ? R.drawable.image_edit_icon_add_text_bg_selected : R.drawable.image_edit_icon_add_text_bg);
        if (colorSelectCallback != null) {
            colorSelectCallback.onSelectedChanged(selected);
        }
    }

    /**
     * Eight swatches in display order; red is the only one created selected, so it starts
     * highlighted.
     */
    public final void initColors() {
        colorItems.add(ColorItem.ofColor(getResources().getColor(R.color.image_edit_white)));
        colorItems.add(ColorItem.ofColor(getResources().getColor(R.color.image_edit_black)));
        colorItems.add(ColorItem.ofColorSelected(getResources().getColor(R.color.image_edit_red), true));
        colorItems.add(ColorItem.ofColor(getResources().getColor(R.color.image_edit_yellow)));
        colorItems.add(ColorItem.ofColor(getResources().getColor(R.color.image_edit_green)));
        colorItems.add(ColorItem.ofColor(getResources().getColor(R.color.image_edit_blue)));
        colorItems.add(ColorItem.ofColor(getResources().getColor(R.color.image_edit_magenta)));
        colorItems.add(ColorItem.ofColor(getResources().getColor(R.color.image_edit_materialcolorpicker__dribble)));
    }

    public final void initViews() {
        inflate(getContext(), R.layout.image_edit_view_add_text_color, this);
        recyclerView = findViewById(R.id.rv_color);
        // Swatches scroll horizontally and are laid out left to right, since reverseLayout is
        // false.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        adapter = new ColorAdapter(colorItems);
        recyclerView.setAdapter(adapter);

        bgView = findViewById(R.id.iv_bg);
        bgView.setOnClickListener(this);
    }

    /**
     * Restores a given state: every item whose color equals the value is marked selected (several
     * if colors repeat, none if nothing matches), and all others are cleared whatever their type.
     * No listener callback fires here.
     */
    public void selectColor(int color, boolean bgOn) {
        selected = bgOn;
        bgView.setImageResource(selected ? R.drawable.image_edit_icon_add_text_bg_selected : R.drawable.image_edit_icon_add_text_bg);
        for (ColorItem item : colorItems) {
            item.selected = item.color == color;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (view == bgView) {
            toggleBackground();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Sets the same listener on the view and on the adapter; the adapter is created during
     * construction, so this can be called any time after the view exists.
     */
    public void setOnColorSelectCallback(OnColorSelectListener colorSelectCallback) {
        this.colorSelectCallback = colorSelectCallback;
        adapter.setColorListener(colorSelectCallback);
    }

    public interface OnColorSelectListener {
        void onColorSelected(@ColorInt int color);
        void onSelectedChanged(boolean selected);
    }

    public static class ColorItem {
        @ColorInt public int color;
        public boolean selected;
        /**
         * Not assigned in this file, so it stays 0 here; selectItem only changes items whose type
         * is 0.
         */
        public int type;

        public ColorItem(@ColorInt int color) {
            this.color = color;
        }

        public static ColorItem ofColor(@ColorInt int color) {
            return ofColorSelected(color, false);
        }

        public static ColorItem ofColorSelected(@ColorInt int color, boolean selected) {
            ColorItem colorItem = new ColorItem(color);
            colorItem.selected = selected;
            return colorItem;
        }
    } // end class ColorItem

    public static class ColorViewHolder extends RecyclerView.ViewHolder {
        public View colorContainer;
        public View colorView;

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            colorContainer = itemView.findViewById(R.id.color_container);
            colorView = itemView.findViewById(R.id.view_color);
        }
    }

    @NBSInstrumented
    public static class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public List<ColorItem> items;
        public OnColorSelectListener colorListener;
        public ColorAdapter(List<ColorItem> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty.
            return items == null ? 0 : items.size();
        }

        /**
         * Clears the selection on every type-0 item and selects the given one by identity, not by
         * color, so of two equal-colored items only the tapped one ends up selected.
         */
        public final void selectItem(ColorItem item) {
            for (ColorItem coloritem : items) {
                if (coloritem.type == 0) {
                    coloritem.selected = coloritem == item;
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            ColorItem item = items.get(position);
            // onCreateViewHolder always creates a ColorViewHolder, so this check only guards
            // against other holder types.
            if (viewHolder instanceof ColorViewHolder) {
                bindItem((ColorViewHolder)viewHolder, item);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
            ColorViewHolder holder = new ColorViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.image_edit_item_add_text_color, viewGroup, false));
            return holder;
        }

        /**
         * Each swatch is a filled rounded rectangle with an opaque white border; the 1 and 3
         * values for stroke width and corner radius go through DimensionUtils.dpToPx before use.
         */
        public final GradientDrawable createItemBackground(Context context, @ColorInt int color) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(color);
            drawable.setStroke((int) DimensionUtils.dpToPx(context, 1.0F), Color.parseColor("#FFFFFFFF"));
            drawable.setCornerRadius(DimensionUtils.dpToPx(context, 3.0F));
            return drawable;
        }

        /**
         * Item flags are updated before the listener is told, so the callback runs with the new
         * selection already recorded.
         */
        private void onItemClick(ColorItem item, View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            selectItem(item);
            if (colorListener!=null) {
                colorListener.onColorSelected(item.color);
            }
            NBSActionInstrumentation.onClickEventExit();
        }

        public final void bindItem(ColorViewHolder holder, ColorItem item) {
            holder.colorView.setBackground(createItemBackground(holder.colorView.getContext(), item.color));
            // Resource 0 clears the container background, so only selected swatches show the
            // highlight shape.
            holder.colorContainer.setBackgroundResource(item.selected ? R.drawable.image_edit_shape_range_bg : 0);
            // The click listener is replaced on every bind, so a recycled holder always reports
            // the item it currently shows.
            holder.colorContainer.setOnClickListener(v -> onItemClick(item, v));

        }


        public void setColorListener(OnColorSelectListener colorListener) {
            this.colorListener = colorListener;
        }
    } // end class ColorAdapter

}
