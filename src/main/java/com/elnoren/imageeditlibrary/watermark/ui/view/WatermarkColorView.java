/*
 * Shows a fixed palette of watermark colors as a horizontal RecyclerView inside a vertical
 * LinearLayout, and reports taps to an optional listener. The recycler must be built before the
 * colors are filled in, because initColors hands the list to the adapter. The adapter keeps its
 * own list holding the same WatermarkColor objects. It marks the tapped or requested color as
 * selected by comparing color strings, then rebinds every item so each CircleView shows the new
 * state.
 */
package com.elnoren.imageeditlibrary.watermark.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.imageeditlibrary.R;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkColor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

public class WatermarkColorView extends LinearLayout {
    public List<WatermarkColor> colors = new ArrayList<>();
    public ColorAdapter adapter;
    public RecyclerView recyclerView;

    public WatermarkColorView(Context context) {
        this(context, null);
    }

    public WatermarkColorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatermarkColorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);

        // Order matters: initColors calls adapter.setColors, which needs the adapter created here.
        initRecycler();

        initColors();
    }

    public final void initColors() {
        // Clearing first keeps a repeat call from duplicating entries.
        colors.clear();
        colors.add(new WatermarkColor("#333333"));
        colors.add(new WatermarkColor("#666666"));
        colors.add(new WatermarkColor("#999999"));
        colors.add(new WatermarkColor("#FFFFFF"));

        colors.add(new WatermarkColor("#F34A50"));
        colors.add(new WatermarkColor("#EC9B4F"));
        colors.add(new WatermarkColor("#FFF7A2"));
        colors.add(new WatermarkColor("#69BD66"));

        colors.add(new WatermarkColor("#3A8BFF"));
        colors.add(new WatermarkColor("#5F65FF"));
        colors.add(new WatermarkColor("#DC4AF3"));

        // The adapter copies the entries into its own list, so later edits to this list show only
        // after setColors runs again.
        adapter.setColors(colors);
    }

    public final void initRecycler() {
        recyclerView = new RecyclerView(getContext());
        addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new ColorAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void setOnItemClickListener(OnColorSelectListener listener) {
        adapter.setListener(listener);
    }

    public void setSelectedColor(String color) {
        // Matching uses String.equals, so case must agree: #ffffff does not select #FFFFFF.
        adapter.selectColorByValue(color);
    }

    @NBSInstrumented
    public static class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

        public List<WatermarkColor> colors = new ArrayList<>();

        public OnColorSelectListener listener;

        @Override
        public int getItemCount() {
            return colors == null ? 0 : colors.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
            WatermarkColor color = colors.get(position);
            holder.bind(color);
            // The lambda captures this position's entry, so a tap reports the color that was
            // bound.
            holder.itemView.setOnClickListener(v -> onColorClicked(color,v));
        }

        private void onColorClicked(WatermarkColor watermarkColor,View v) {
            // Selection changes before the listener runs, so the listener sees the new state; the
            // surrounding calls are click instrumentation hooks.
            NBSActionInstrumentation.onClickEventEnter(v);
            selectColor(watermarkColor);
            if (listener != null){
                listener.onColorSelected(watermarkColor);
            }
            NBSActionInstrumentation.onClickEventExit();
        }

        @NonNull
        @Override
        public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.image_edit_watermark_item_color, parent, false);
            return new ColorViewHolder(view);
        }

        public void setColors(List<WatermarkColor> colors) {
            // Copies the caller's list rather than keeping it; a null list leaves the adapter
            // empty.
            this.colors.clear();
            if (colors != null) {
                this.colors.addAll(colors);
            }
            ColorAdapter.this.notifyDataSetChanged();
        }

        public void setListener(OnColorSelectListener listener) {
            this.listener = listener;
        }

        public void selectColor(WatermarkColor targetColor) {
            for (WatermarkColor current : colors) {
                // Every entry with an equal color string is selected and all others are cleared,
                // so the tapped object itself need not be in this list.
                current.setSelected(current.getColor().equals(targetColor.getColor()));
            }
            // All items are rebound because the previous selection may be anywhere.
            ColorAdapter.this.notifyDataSetChanged();
        }

        public void selectColorByValue(String colorValue) {
            for (WatermarkColor current : colors) {
                current.setSelected(current.getColor().equals(colorValue));
            }
            ColorAdapter.this.notifyDataSetChanged();
        }

        public static class ColorViewHolder extends RecyclerView.ViewHolder {
            public CircleView circleView;

            public ColorViewHolder(@NonNull View itemView) {
                super(itemView);
                circleView = itemView.findViewById(R.id.view_circle);
            }

            public void bind(WatermarkColor color) {
                // Both the selection and the color decide how CircleView draws the swatch.
                circleView.setSelected(color.isSelected());
                circleView.setColor(color.getColor());
            }
        }
    }


    public interface OnColorSelectListener {
        void onColorSelected(WatermarkColor watermarkColor);
    }
}
