/*
 * Shows a titled block of audio and video items in one of two layouts, chosen by the data's style
 * type. bindData hides everything first, then shows the container for non-null data and the more
 * button when moreType is 1. When the item list is non-empty it also shows exactly one style view,
 * passing it the items and the inherited listener.
 */
package com.elnoren.mobile.study.home.mainpage.adapter.viewholder;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.adapter.AbsHomeRecommendViewHolder;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.view.HomeVideoView1;
import com.elnoren.mobile.study.home.mainpage.view.HomeVideoView2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

/**
 * 音视频推荐
 */
public class ColumnVideoViewHolder extends AbsHomeRecommendViewHolder {

    public View container;
    public AppCompatTextView titleText;
    public AppCompatTextView moreButton;
    public HomeVideoView1 videoStyle1;      // 风格1
    public HomeVideoView2 videoStyle2;      // 风格2

    public ColumnVideoViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    @Override
    public void bindData(RecommendData data) {

        // Hiding all four first keeps a recycled holder from showing the previous row's style view
        // or button.
        container.setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);
        videoStyle1.setVisibility(View.GONE);
        videoStyle2.setVisibility(View.GONE);

        if (data == null) {
            return;
        }

        // 容器可见
        container.setVisibility(View.VISIBLE);

        // 标题
        titleText.setText(data.getTitle());

        // 更多按钮
        if (data.getMoreType() == 1) {
            moreButton.setVisibility(View.VISIBLE);
            bindMoreClick(data);
        }

        // 元素数据
        List<ColumnData> items = data.getData();
        // With no items the header stays visible, but neither style view is shown.
        if (items == null || items.isEmpty()) {
            return;
        }

        // 样式
        if("1".equals(data.getStyleType())){
            videoStyle1.bindItems(items);
            // The style view gets the same listener this holder reports to, so its item taps go
            // there directly.
            videoStyle1.setListener(listener);
            videoStyle1.setVisibility(View.VISIBLE);
        }else{
            videoStyle2.bindItems(items);
            videoStyle2.setListener(listener);
            videoStyle2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化控件
     */
    public final void initViews(View itemView) {
        container = itemView.findViewById(R.id.ll_container);
        titleText = itemView.findViewById(R.id.tv_column_title);
        moreButton = itemView.findViewById(R.id.tv_column_more);
        videoStyle1 = itemView.findViewById(R.id.video_style1);
        videoStyle2 = itemView.findViewById(R.id.video_style2);
    }

    /**
     * 绑定更多点击事件
     */
    public final void bindMoreClick(RecommendData data) {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Brackets the onRecommendClick callback with the NBS enter and exit calls, and
                // with no listener only those two calls run.
                NBSActionInstrumentation.onClickEventEnter(view);
                if (listener != null) {
                    listener.onRecommendClick(data);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }
}
