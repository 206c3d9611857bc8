/*
 * Shows a titled, horizontally scrolling row of journal covers, wired the same way as the group
 * row. The constructor registers the holder as card creator for its HomeHorizontalView, which
 * inflates one JournalHolder per journal and calls its bindItem. Unlike the group row, bindData
 * sets no decoration, the row has 10 dp margins above and below, and the background is white. A
 * tap on a cover sends onColumnClick with that journal, and a tap on the more button sends
 * onRecommendClick with the whole section data to the inherited listener.
 */
package com.elnoren.mobile.study.home.mainpage.adapter.viewholder;

import channel.tabs.SavedStateHost;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.adapter.AbsHomeRecommendViewHolder;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.view.horizontal.HRecyclerView;
import com.elnoren.mobile.study.home.mainpage.view.horizontal.HomeHorizontalView;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 期刊推荐
 */
@NBSInstrumented
public class ColumnJournalViewHolder extends AbsHomeRecommendViewHolder implements SavedStateHost, HomeHorizontalView.ViewHolderCreator {

    public TextView titleText;        // 标题
    public TextView moreButton;       // 更多按钮
    public HomeHorizontalView horizontalView;   // 横向滑动推荐期刊
    public RelativeLayout titleLayout;         // 标题
    public LinearLayout descLayout;
    public TextView descText;
    public TextView descText2;

    public ColumnJournalViewHolder(View itemView) {
        super(itemView);

        // 初始化视图
        initViews();
    }

    @Override
    public void bindData(RecommendData data) {

        // 标题、更多按钮
        titleText.setText(data.getTitle());
        // Only moreType 1 shows the button, and the listener is rebound on every bind regardless.
        moreButton.setVisibility(data.getMoreType() == 1 ? View.VISIBLE : View.GONE);
        bindMoreClick(data);

        // 紧凑的线性横向滑动布局
        horizontalView.setMode(HRecyclerView.Mode.LINEAR);

        // 绑定数据
        horizontalView.setData(data.getData());
    }

    @Override
    public HomeHorizontalView.HViewHolder createViewHolder(ViewGroup parent) {
        // Inflates the journal card without attaching it, so the caller adds it.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_recommend_column_journal, parent, false);
        return new JournalHolder(rootView);
    }

    /**
     * Journal cards bind through JournalHolder.bindItem, so this callback stays empty.
     */
    @Override
    public void bindViewHolder(HomeHorizontalView.HViewHolder holder, Object data, int position) {

    }

    @Override
    public float getItemRatio() {
        return 0;
    }

    /**
     * 数据视图类
     */
    @NBSInstrumented
    public class JournalHolder extends HomeHorizontalView.HViewHolder {

        public LinearLayout journalLayout;
        public ImageView coverImage;
        public TextView titleText;
        public TextView descText;

        public JournalHolder(View itemView) {
            super(itemView);

            // 初始化布局
            journalLayout = itemView.findViewById(R.id.ll_journal);
            coverImage = itemView.findViewById(R.id.iv_journal);
            titleText = itemView.findViewById(R.id.tv_journal_title);
            descText = itemView.findViewById(R.id.tv_journal_desc);
        }

        @Override
        public void bindItem(Object data, HRecyclerView.Mode mode, int position) {

            // 根据位置调整背景
            updateBackground(position);

            // 绑定点击事件
            bindClickListener(data);

            // A non-ColumnData item, or one without info, shows the default image with empty title
            // and issue text. This also clears whatever a recycled card showed before.
            if (!(data instanceof ColumnData) || ((ColumnData) data).getInfo() == null) {
                coverImage.setImageResource(R.drawable.bg_img_default);
                titleText.setText("");
                descText.setText("");
                return;
            }

            // 封面
            ColumnData journal = (ColumnData) data;
            ImageLoader2.loadImage(
                    coverImage.getContext(), journal.getInfo().getThumb(),
                    coverImage, R.drawable.bg_img_default
            );

            // 标题
            titleText.setText(journal.getInfo().getTitle());

            // 描述
            descText.setText(journal.getInfo().getIssue());
        }

        /**
         * 根据位置更新背景
         */
        public final void updateBackground(int position) {
            // The end check runs first, so a single journal (itemCount 1, position 0) gets the end
            // background, not the start one. With three journals, positions 0, 1 and 2 get start,
            // middle and end. itemCount comes from HViewHolder.
            if (position == itemCount - 1) {
                journalLayout.setBackgroundResource(R.drawable.ic_home_journal_end_bg);
            } else if (position == 0) {
                journalLayout.setBackgroundResource(R.drawable.ic_home_journal_start_bg);
            } else {
                journalLayout.setBackgroundResource(R.drawable.ic_home_journal_middle_bg);
            }
        }

        /**
         * 绑定点击事件
         */
        public final void bindClickListener(Object data) {
            // Only ColumnData items get a listener and anything else clears it, which keeps the
            // cast in onJournalClicked valid. A ColumnData with null info is still clickable.
            if (!(data instanceof ColumnData)) {
                itemView.setOnClickListener(null);
            } else {
                itemView.setOnClickListener(v -> onJournalClicked(data, v));
            }
        }

        private void onJournalClicked(Object data, View v) {
            // The enter and exit calls wrap the callback for NBS instrumentation, and a null
            // listener leaves only those two calls.
            NBSActionInstrumentation.onClickEventEnter(v);
            if (ColumnJournalViewHolder.this.listener != null) {
                ColumnJournalViewHolder.this.listener.onColumnClick((ColumnData) data);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * 设置Column的边距
     */
    public final void setColumnMargins(int topMargin, int bottomMargin) {
        // Missing layout params are replaced by full width and content height. The dp arguments
        // are converted to pixels before being stored as margins.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) horizontalView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }
        layoutParams.topMargin = (int) DimensionUtils.dpToPx(itemView.getContext(), topMargin);
        layoutParams.bottomMargin = (int) DimensionUtils.dpToPx(itemView.getContext(), bottomMargin);
        horizontalView.setLayoutParams(layoutParams);
    }


    /**
     * 初始化
     */
    public final void initViews() {

        titleText = itemView.findViewById(R.id.tv_column_title);
        moreButton = itemView.findViewById(R.id.tv_column_more);
        horizontalView = itemView.findViewById(R.id.view_column_horizontal);
        // Must run after horizontalView is looked up; 10 and 10 give 10 dp of space above and
        // below the row.
        setColumnMargins(10, 10);

        descLayout = itemView.findViewById(R.id.ll_column_desc);
        descText = itemView.findViewById(R.id.tv_column_desc);
        descText2 = itemView.findViewById(R.id.tv_column_desc2);
        titleLayout = itemView.findViewById(R.id.rl_column_title);

        // Both start hidden; bindData decides the more button's visibility on each bind.
        moreButton.setVisibility(View.GONE);
        descLayout.setVisibility(View.GONE);
        // Makes the horizontal view ask this holder to create its journal cards.
        horizontalView.setVHCreator(this);

        itemView.setBackgroundColor(Color.WHITE);
    }

    public final void setTitleMargins() {
        // Requires the title layout to already have LinearLayout params, then sets 15 dp side
        // margins.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
        layoutParams.leftMargin = (int) DimensionUtils.dpToPx(itemView.getContext(), 15);
        layoutParams.rightMargin = (int) DimensionUtils.dpToPx(itemView.getContext(), 15);
        titleLayout.setLayoutParams(layoutParams);
    }

    /**
     * 设置点击更多按钮事件
     *
     * @param data * 数据
     */
    public final void bindMoreClick(RecommendData data) {
        moreButton.setOnClickListener(v -> onColumnClicked(data, v));
    }

    /**
     * 推荐Column点击事件
     *
     * @param data * 视图数据
     * @param v    点击的视图
     */
    private void onColumnClicked(RecommendData data, View v) {
        // Reports the whole RecommendData to onRecommendClick, wrapped by the NBS enter and exit
        // calls.
        NBSActionInstrumentation.onClickEventEnter(v);
        // 触发点击事件
        if (listener != null) {
            listener.onRecommendClick(data);
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
