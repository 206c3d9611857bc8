/*
 * Renders a column as a vertical stack of full-width images. Each row's height is derived from
 * screen width and a fixed ratio. bindData resets visibility, sets the title, optionally wires the
 * "more" link, then inflates one image row per ColumnData into itemsLayout. Row clicks reach the
 * inherited listener's onColumnClick, and "more" clicks reach onRecommendClick, only when a
 * listener is set.
 */
package com.elnoren.mobile.study.home.mainpage.adapter.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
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
 * 经典栏目样式
 */
public class ColumnClassicViewHolder extends AbsHomeRecommendViewHolder {

    public LinearLayout itemsLayout;
    public AppCompatTextView moreView;
    public AppCompatTextView titleView;
    public View containerView;
    /**
     * Height factor for each image, applied as height = width × imageRatio.
     */
    public float imageRatio = 0.3478261f;

    public ColumnClassicViewHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    @Override
    public void bindData(RecommendData recommendData) {
        // Hiding first means a null payload leaves the section hidden, and a reused holder does
        // not keep a previous "more" link visible.
        containerView.setVisibility(View.GONE);
        moreView.setVisibility(View.GONE);
        if (recommendData == null)
            return;
        containerView.setVisibility(View.VISIBLE);
        // Removes the rows of the previous bind so rows do not pile up on reuse.
        itemsLayout.removeAllViews();
        //设置标题
        titleView.setText(recommendData.getTitle());
        //设置跳转
        if (recommendData.getMoreType() == 1) {
            moreView.setVisibility(View.VISIBLE);
            setMoreClick(recommendData);
        }
        List<ColumnData> datas = recommendData.getData();
        if (datas == null || datas.isEmpty()) {
            return;
        }
        for (ColumnData columnData : datas) {
            // Inflated without a parent; addView below supplies default LinearLayout params.
            View child = LayoutInflater.from(itemsLayout.getContext()).inflate(R.layout.item_home_classics_style1, null);
            RoundedImageView img = child.findViewById(R.id.iv_img);
            //设置点击事件
            setItemClick(child, columnData);
            ColumnInfo info = columnData.getInfo();
            if (info != null) {
                //设置高度
                int width = (int) (ScreenUtil.getScreenSize(ScreenUtil.getDisplay(img.getContext())).getWidth()-DimensionUtils.dpToPx(img.getContext(), 30));
                int height = (int) (width * imageRatio);
                ViewGroup.LayoutParams lp = img.getLayoutParams();
                // The height is set before loading so the row has its final size before the image
                // arrives.
                lp.height = height;
                img.setLayoutParams(lp);
                String imgUrl = ImageUrlUtils.sizeUrl(info.getThumb(), width, height);
                ImageLoader2.loadImage(img.getContext(), imgUrl, img, R.drawable.bg_img_default);
            }
            // Unlike the audio style, every entry is added; a row without info keeps the layout's
            // own image.
            itemsLayout.addView(child);
        }
    }


    /**
     * Called once from the constructor; bindData uses these fields without null checks.
     */
    public final void bindViews(View itemView) {
        containerView = itemView.findViewById(R.id.rl_container);
        titleView = itemView.findViewById(R.id.tv_column_title);
        moreView = itemView.findViewById(R.id.tv_column_more);
        itemsLayout = itemView.findViewById(R.id.ll_items);
    }

    /**
     * The listener is read at click time, so one assigned after binding still receives the event.
     */
    public final void setItemClick(View child, ColumnData columnData) {
        child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    listener.onColumnClick(columnData);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Only called when moreType is 1; it forwards the whole RecommendData rather than one entry.
     */
    public final void setMoreClick(RecommendData recommendData) {
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    listener.onRecommendClick(recommendData);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }
}
