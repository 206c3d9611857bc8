/*
 * Shows watermark fonts as a four-column grid of preview images, each cell marking whether it is
 * selected, still needs downloading or is partway through a download. The constructor builds the
 * RecyclerView, its spacing decoration and a FontAdapter, and the frame's public methods pass
 * list, update and listener calls straight to that adapter. The adapter keeps its own copy of the
 * font list. A tap makes that font the only selected one, rebinds the old and new cells, then
 * tells the registered OnFontClickListener. Selection and progress live on the WatermarkFont
 * objects, so callers change them there and call updateFont to redraw that cell.
 */
package com.elnoren.imageeditlibrary.watermark.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.imageeditlibrary.R;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkFont;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过RecyclerView实现
 *
 * 提供什么？
 * 1、选中状态
 * 2、下载进度
 * 3、点击事件
 */
public class WatermarkFontView extends FrameLayout {
    /**
     * The grid's RecyclerView, added so it fills this frame. fontAdapter is the adapter set on it.
     */
    public RecyclerView adapter;
    public FontAdapter fontAdapter;

    public WatermarkFontView(Context context) {
        this(context,null);
    }

    public WatermarkFontView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public WatermarkFontView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRecyclerView();
    }

    public final void initRecyclerView() {
        adapter = new RecyclerView(getContext());
        RecyclerView.ItemAnimator animator = adapter.getItemAnimator();
        // Zero durations and no change animations make notifyItemChanged rebind a cell in place,
        // so frequent progress and selection updates do not crossfade.
        if(animator instanceof SimpleItemAnimator) {
            animator.setChangeDuration(0);
            animator.setAddDuration(0);
            animator.setMoveDuration(0);
            animator.setRemoveDuration(0);
            ((SimpleItemAnimator)animator).setSupportsChangeAnimations(false);
        }
        // The decoration gives the outer columns no side gap, so this 15 dp padding forms the
        // grid's left and right margin.
        int p= (int) DimensionUtils.dpToPx(getContext(),15);
        adapter.setPadding(p,0,p,0);
        addView(adapter,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        // The span count of 4 must match the one given to the decoration, or its column math no
        // longer lines up with the real columns.
        adapter.setLayoutManager(new GridLayoutManager(getContext(),4));
        adapter.addItemDecoration(new GridSpacingDecoration(getContext(),4));
        fontAdapter = new FontAdapter(getContext());
        adapter.setAdapter(fontAdapter);
    }

    public void updateFont(WatermarkFont font) {
        fontAdapter.updateItem(font);
    }

    public void setFonts(List<WatermarkFont> fonts) {
        fontAdapter.setFontList(fonts);
    }

    public void setOnItemClickListener(OnFontClickListener listener) {
        fontAdapter.setItemClickListener(listener);
    }

    public interface OnFontClickListener {
        void onFontSelected(WatermarkFont font);
    }

    /**
     * Spreads one gap between grid columns so that neighbouring cells end up exactly spacing apart
     * and the outer edges get none. It also gives the first row a larger top offset and adds a
     * bottom offset to every item in the last row.
     */
    public static class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        public int spanCount;
        public int spacing;
        public int firstRowTopOffset;
        public int rowTopOffset;
        public int bottomOffset;

        public GridSpacingDecoration(Context context, int spanCount) {
            this.spanCount = spanCount;
            rowTopOffset = (int) DimensionUtils.dpToPx(context, 15);
            firstRowTopOffset = (int) DimensionUtils.dpToPx(context,20);
            bottomOffset = (int) DimensionUtils.dpToPx(context,20);
            spacing = (int) DimensionUtils.dpToPx(context,15);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // The column is derived from the adapter position, which assumes every item spans one
            // column, as the plain GridLayoutManager above does.
            int column = position % spanCount;
            // With spacing at 60 px and 4 columns, the left/right offsets are 0/45, 15/30, 30/15
            // and 45/0. Each neighbouring pair adds up to 60, and every cell loses the same 45 px
            // of width.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Positions 0 to spanCount-1 form the first row and get 20 dp on top. Later rows get
            // 15 dp.
            if (position < spanCount) {
                outRect.top = firstRowTopOffset;
            } else {
                outRect.top = rowTopOffset;
            }
            if(parent.getAdapter() !=null) {
                // 最后一行的条目加底部间距
                int firstBottomRow = parent.getAdapter().getItemCount() / spanCount + (parent.getAdapter().getItemCount() % spanCount > 0 ? 1 :0);
                if(position >= spanCount * (firstBottomRow - 1)) {
                    outRect.bottom = bottomOffset;
                }
            }
        }
    }

    /**
     * Binds WatermarkFont items to grid cells and keeps at most one font selected. fonts is the
     * adapter's own list, refilled by copying in setFontList.
     */
    @NBSInstrumented
    public static class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
        public Context context;
        public List<WatermarkFont> fonts= new ArrayList<>();

        public OnFontClickListener itemClickListener;

        public FontAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return fonts == null ? 0 : fonts.size();
        }

        @Override
        public void onBindViewHolder(@NonNull FontViewHolder holder, int position) {
            // Both markers are hidden first because view holders are reused, and a cell may still
            // show the state of the font bound to it before.
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.GONE);
            WatermarkFont font = fonts.get(position);
            holder.itemView.setSelected(font != null && font.isSelected());
            // This clears the previous bitmap so a reused cell does not show another font's
            // preview while Glide loads the new one.
            holder.fontImage.setImageBitmap(null);
            if(font != null) {
                Glide.with(context).asBitmap().load(font.getImgUrl()).into(holder.fontImage);
                // A negative progress shows the download icon, and 0 to 99 shows the progress ring
                // at that value. At 100 or more, neither is shown, which marks the font as ready.
                if(font.getProgress() < 0) {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                } else if(font.getProgress() < 100) {
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.progressView.setProgress(font.getProgress());
                }
            }
            // The listener captures this position's font, which may be null. A null font is still
            // passed to the listener, and selectFont then ignores it.
            holder.itemView.setOnClickListener(v -> onFontClicked(font, v));
        }

        private void onFontClicked(WatermarkFont font, View view) {
            NBSActionInstrumentation.onClickEventEnter(view);
            // Selection is updated before the listener runs, so the listener already sees the new
            // selection state on the font objects.
            selectFont(font);
            if(itemClickListener != null) {
                itemClickListener.onFontSelected(font);
            }
            NBSActionInstrumentation.onClickEventExit();
        }

        @NonNull
        @Override
        public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FontViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_edit_watermark_item_font,parent,false));
        }

        public void updateItem(WatermarkFont font) {
            if(font != null &&  fonts != null) {
                // indexOf matches by equals, while selectFont matches by identity. The font passed
                // here only needs to equal a listed one.
                int index = fonts.indexOf(font);
                if(index != -1) {
                    notifyItemChanged(index);
                }
            }
        }

        public void setFontList(List<WatermarkFont> fonts) {
            // The caller's list is copied rather than kept, so later changes to it do not reach
            // the adapter until this is called again. A null list leaves the grid empty.
            this.fonts.clear();
            if(fonts != null) {
                this.fonts.addAll(fonts);
            }
            notifyDataSetChanged();
        }

        public void setItemClickListener(OnFontClickListener listener) {
            this.itemClickListener = listener;
        }

        public final void selectFont(WatermarkFont font) {
            if(font != null) {
                // oldIndex ends as the last font that was selected before this call, and newIndex
                // as the position of this exact instance. Every other font is cleared.
                int oldIndex = -1, newIndex = -1;
                for (int i = 0; i < fonts.size(); i++) {
                    WatermarkFont f = fonts.get(i);
                    if(f == null) continue;
                    if(f.isSelected()) oldIndex = i;
                    if(f == font) {
                        f.setSelected(true);
                        newIndex = i;
                    } else {
                        f.setSelected(false);
                    }
                }
                // Only the previously and newly selected cells are rebound. When they are the same
                // cell, it is notified twice.
                if(oldIndex > -1) notifyItemChanged(oldIndex);
                if(newIndex > -1) notifyItemChanged(newIndex);
            }
        }

        public static class FontViewHolder extends RecyclerView.ViewHolder {
            public ImageView fontImage;
            public ImageView downloadIcon;
            public CircleProgressView progressView;

            public FontViewHolder(@NonNull View itemView) {
                super(itemView);
                fontImage = itemView.findViewById(R.id.iv_font);
                downloadIcon = itemView.findViewById(R.id.iv_download);
                progressView  =itemView.findViewById(R.id.progress_view);
            }
        }
    }
}
