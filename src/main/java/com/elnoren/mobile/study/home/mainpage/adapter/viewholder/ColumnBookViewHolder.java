/*
 * Binds a column to a horizontal list of book covers and also serves as that list's item-holder
 * factory through HomeHorizontalView.ViewHolderCreator. A style type of "1" selects a linear strip
 * with padding decoration and visible item titles. Any other style selects page-scale mode and
 * shows a description block. bindViewHolder fills that shared description from one item, while
 * each BookItemViewHolder binds its own cover and title. Clicks on covers and on the "more" link
 * reach the inherited listener.
 */
package com.elnoren.mobile.study.home.mainpage.adapter.viewholder;

import channel.tabs.SavedStateHost;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.adapter.AbsHomeRecommendViewHolder;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.view.horizontal.HDecoration;
import com.elnoren.mobile.study.home.mainpage.view.horizontal.HRecyclerView;
import com.elnoren.mobile.study.home.mainpage.view.horizontal.HomeHorizontalView;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class ColumnBookViewHolder extends AbsHomeRecommendViewHolder implements SavedStateHost,
        HomeHorizontalView.ViewHolderCreator {

    public TextView titleView;
    public TextView moreView;
    public HomeHorizontalView horizontalView;
    public LinearLayout descLayout;
    public TextView descTitleView;
    public TextView descTextView;
    public LinearLayout containerLayout;

    public ColumnBookViewHolder(View itemView) {
        super(itemView);
        initViews();
    }

    @Override
    public void bindData(RecommendData recommendData) {
        titleView.setText(recommendData.getTitle());
        // Visibility is recomputed on every bind, so a reused holder cannot keep a stale "more"
        // link.
        moreView.setVisibility(recommendData.getMoreType() == 1 ? View.VISIBLE : View.GONE);
        // The handler is set regardless of moreType, but it can only be tapped while the link is
        // visible.
        setMoreClick(recommendData);
        // Comparing from the literal keeps a null styleType valid; null falls through to the
        // page-scale branch.
        if ("1".equals(recommendData.getStyleType())) {
            setTopBottomMargin(20, 25);
            horizontalView.setMode(HRecyclerView.Mode.LINEAR);
            // 15 dp becomes 45 px at density 3; the decoration receives left padding, inner
            // spacing and right padding in that order.
            int leftPadding = (int) DimensionUtils.dpToPx(itemView.getContext(),15);
            int rightPadding = (int) DimensionUtils.dpToPx(itemView.getContext(), 15);
            int hInnerSpace = (int) DimensionUtils.dpToPx(itemView.getContext(), 10);
            horizontalView.setHDecoration(new HDecoration(leftPadding, hInnerSpace, rightPadding));
            descLayout.setVisibility(View.GONE); //隐藏底部描述
        } else {
            // There is no bottom margin here because the description block sits directly below the
            // list.
            setTopBottomMargin(20, 0);
            horizontalView.setMode(HRecyclerView.Mode.PAGE_SCALE);
            descLayout.setVisibility(View.VISIBLE); //显示底部描述
        }
        // Data is handed over last, after the mode and decoration for this style are set.
        horizontalView.setData(recommendData.getData());
    }

    public final void initViews() {
        titleView = itemView.findViewById(R.id.tv_column_title);
        moreView = itemView.findViewById(R.id.tv_column_more);
        horizontalView = itemView.findViewById(R.id.view_column_horizontal);
        descLayout = itemView.findViewById(R.id.ll_column_desc);
        descTitleView = itemView.findViewById(R.id.tv_column_desc);
        descTextView = itemView.findViewById(R.id.tv_column_desc2);
        containerLayout = itemView.findViewById(R.id.ll_container);
        //初始化状态
        moreView.setVisibility(View.GONE);  // 默认没有更多
        descLayout.setVisibility(View.GONE);   // 默认没有描述
        // Registered in the constructor, before any bindData call passes data to the horizontal
        // view.
        horizontalView.setVHCreator(this);
        itemView.setBackgroundResource(R.drawable.bg_home__white);
    }

    /**
     * Applies 15 dp side margins; the cast requires containerLayout's parent to be a LinearLayout.
     */
    public final void setContainerMargins() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) containerLayout.getLayoutParams();
        params.leftMargin = (int) DimensionUtils.dpToPx(itemView.getContext(),15);
        params.rightMargin = (int) DimensionUtils.dpToPx(itemView.getContext(),15);
        containerLayout.setLayoutParams(params);
    }

    /**
     * Takes dp values and converts them to pixels. The cast requires a LinearLayout parent, and
     * missing params are replaced by MATCH_PARENT width and WRAP_CONTENT height.
     */
    public final void setTopBottomMargin(int topMargin, int bottomMargin) {
        LinearLayout.LayoutParams hViewParams = (LinearLayout.LayoutParams) horizontalView.getLayoutParams();
        if (hViewParams == null) {
            hViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        hViewParams.topMargin = (int) DimensionUtils.dpToPx(itemView.getContext(), topMargin);
        hViewParams.bottomMargin = (int) DimensionUtils.dpToPx(itemView.getContext(), bottomMargin);
        horizontalView.setLayoutParams(hViewParams);
    }

    public final void setMoreClick(RecommendData recommendData) {
        moreView.setOnClickListener(v -> {
            onItemClick(recommendData,v);
        });
    }

    /**
     * Forwards the whole column, not a single book, and does nothing when no listener is set.
     */
    private void onItemClick(RecommendData recommendData,View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (listener != null) {
            listener.onRecommendClick(recommendData);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public float getItemRatio() {
        return 1.3f;
    }

    @Override
    public HomeHorizontalView.HViewHolder createViewHolder(ViewGroup parent) {
        // Inflated against the parent without attaching, so the XML layout params are kept for the
        // list to attach later.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_recommend_column_book,
                parent, false);
        return new BookItemViewHolder(view);
    }

    @Override
    public void bindViewHolder(HomeHorizontalView.HViewHolder holder, Object data, int position) {
        if (data instanceof ColumnData && ((ColumnData) data).getInfo() != null) {
            ColumnData columnData = (ColumnData) data;
            descTitleView.setText(columnData.getInfo().getTitle());
            descTextView.setText(columnData.getInfo().getIntro());
        } else {
            descTitleView.setText("");
            descTextView.setText("");
        }
    }

    /**
     * An inner, non-static class, so item clicks reach the outer holder's listener.
     */
    @NBSInstrumented
    public class BookItemViewHolder extends HomeHorizontalView.HViewHolder {

        public ImageView coverView;
        public TextView titleView;

        public BookItemViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_column_book);
            titleView = itemView.findViewById(R.id.tv_column_book_title);
        }

        @Override
        public void bindItem(Object data, HRecyclerView.Mode mode, int position) {
            //设置点击
            setClickListener(data);
            // The item title appears only in LINEAR mode; in page-scale mode only the cover is
            // shown.
            titleView.setVisibility(HRecyclerView.Mode.LINEAR == mode ? View.VISIBLE : View.GONE);
            if (data instanceof ColumnData && ((ColumnData) data).getInfo() != null) {
                ColumnData columnData = (ColumnData) data;
                ImageLoader2.loadImage(coverView.getContext(), columnData.getInfo().getThumb(), coverView,
                        R.drawable.bg_img_default);
                titleView.setText(columnData.getInfo().getTitle());
            } else {
                // Resetting the placeholder and text stops a reused item from showing the previous
                // book.
                coverView.setImageResource(R.drawable.bg_img_default);
                titleView.setText("");
            }
        }

        /**
         * Clearing the listener for non-ColumnData items stops a reused item from firing a stale
         * click.
         */
        public final void setClickListener(Object data) {
            if (data instanceof ColumnData) {
                itemView.setOnClickListener(v -> {
                    onCoverClick(data,v);
                });
            } else {
                itemView.setOnClickListener(null);
            }
        }

        private void onCoverClick(Object data,View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (listener != null) {
                // The cast holds because this handler is only installed when data is a ColumnData.
                listener.onColumnClick((ColumnData) data);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
