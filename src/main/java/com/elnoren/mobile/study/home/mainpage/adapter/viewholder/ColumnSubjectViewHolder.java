/*
 * Shows a titled vertical list of subject rows, each with a cover, a title, an author line and a
 * subscribe button. Every bind inflates one row view per item into itemsLayout. bindData first
 * hides the whole section and the more button, then shows the section for non-null data and the
 * button for a moreType of 1. Row taps, subscribe taps and the more button each report to a
 * different method of the inherited listener, and nothing is reported while it is null.
 */
package com.elnoren.mobile.study.home.mainpage.adapter.viewholder;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.adapter.AbsHomeRecommendViewHolder;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnInfo;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util4.ImageUrlUtils;

import java.util.List;

/**
 * 专题
 */
public class ColumnSubjectViewHolder extends AbsHomeRecommendViewHolder {

    public View container;
    public AppCompatTextView titleText;             // 标题文字
    public AppCompatTextView moreButton;
    public LinearLayout itemsLayout;

    public ColumnSubjectViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    @Override
    public void bindData(RecommendData data) {

        // Resetting first means a null RecommendData leaves the whole section hidden.
        container.setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);

        if (data == null) {
            return;
        }

        // 容器可见
        container.setVisibility(View.VISIBLE);

        // 所有子项目
        itemsLayout.removeAllViews();

        // 标题
        titleText.setText(data.getTitle());

        // 更多按钮
        if (data.getMoreType() == 1) {
            // The more listener is attached only when the button is shown.
            moreButton.setVisibility(View.VISIBLE);
            bindMoreClick(data);
        }

        // 边距调整
        LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) itemsLayout.getLayoutParams();
        // The 10 dp top and bottom margins are reapplied on every bind, and the cast needs
        // itemsLayout to sit in a LinearLayout.
        lp3.topMargin = (int) DimensionUtils.dpToPx(itemsLayout.getContext(), 10);
        lp3.bottomMargin = (int) DimensionUtils.dpToPx(itemsLayout.getContext(), 10);
        itemsLayout.setLayoutParams(lp3);

        // 所有专题
        List<ColumnData> items = data.getData();
        // Old rows were removed just above, so each bind rebuilds the list from scratch. A null or
        // empty list leaves only the header.
        if (items != null && !items.isEmpty()) {
            // Each item gets a newly inflated row with no parent, so layout_ attributes on the
            // row's root are not applied when it is added.
            for (ColumnData item : items) {

                // 使用布局填充得到子项目试图
                View subjectItem = LayoutInflater.from(itemsLayout.getContext())
                        .inflate(R.layout.item_home_subject, null);

                RoundedImageView coverImage = subjectItem.findViewById(R.id.iv_img);
                TextView txSubject = subjectItem.findViewById(R.id.tv_title);     // 标题
                TextView txItemContent = subjectItem.findViewById(R.id.tv_content);
                AppCompatTextView txSub = subjectItem.findViewById(R.id.tv_sub);           // 收藏

                // 绑定点击事件
                bindItemClick(subjectItem, item);
                // Listeners are bound before the info check, but a row is added only when info is
                // non-null. Items without info produce no visible row.
                bindSubscribeClick(txSub, item);

                // 填充数据并且添加到容器中
                ColumnInfo info = item.getInfo();
                if (info != null) {
                    // 封面图片
                    int w = (int) DimensionUtils.dpToPx(coverImage.getContext(), 50);
                    int h = (int) DimensionUtils.dpToPx(coverImage.getContext(), 50);
                    // The thumbnail URL is requested through ImageUrlUtils.shapedUrl, using the 50
                    // dp size converted to pixels for both width and height.
                    String thumbUrl = ImageUrlUtils.shapedUrl(info.getThumb(), w, h, 1);
                    ImageLoader2.loadImage(coverImage.getContext(), thumbUrl, coverImage, R.drawable.bg_img_default);

                    // 标题文本
                    txSubject.setText(info.getTitle());

                    // 内容文本
                    txItemContent.setText(info.getAuthor());

                    // 收藏按钮
                    if (item.getStatus() == ColumnData.STATUS_YES) {
                        // STATUS_YES shows the added text in grey with the focus_yes background;
                        // any other status shows the collect text in blue with focus_no.
                        txSub.setText(R.string.added_subscription);
                        txSub.setTextColor(Color.parseColor("#CCCCCC"));
                        txSub.setBackgroundResource(R.drawable.bg_home_focus_yes);
                    } else {
                        txSub.setText(R.string.common_collection);
                        txSub.setTextColor(Color.parseColor("#0099FF"));
                        txSub.setBackgroundResource(R.drawable.bg_home_focus_no);
                    }

                    // 添加子项目
                    itemsLayout.addView(subjectItem);
                }
            }
        }

    }

    /**
     * 初始化控件
     */
    public final void initViews(View itemView) {
        // Container, title, more button and row holder are looked up once, at construction.
        container = itemView.findViewById(R.id.rl_container);
        titleText = itemView.findViewById(R.id.tv_column_title);
        moreButton = itemView.findViewById(R.id.tv_column_more);
        itemsLayout = itemView.findViewById(R.id.ll_items);
    }

    // 绑定子项目点击事件
    public final void bindItemClick(View itemView, ColumnData item) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (listener != null) {
                    // Reports the ColumnData captured when this row was built.
                    listener.onColumnClick(item);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * 绑定更多点击事件
     */
    public final void bindMoreClick(RecommendData data) {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (listener != null) {
                    listener.onRecommendClick(data);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * 绑定点击收藏事件
     */
    public final void bindSubscribeClick(View view, ColumnData info) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (listener != null) {
                    // A tap on the subscribe button reports the row's ColumnData to
                    // onColumnMoreClick.
                    listener.onColumnMoreClick(info);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

}
