/*
 * Renders a column as a vertical list of audio rows. bindData first resets visibility, then sets
 * the column title and optionally wires the "more" link. It then inflates one row per ColumnData
 * into itemsLayout, filling a sized cover, title, author and player text. Row clicks go to the
 * inherited listener's onColumnClick and "more" clicks go to onRecommendClick, in both cases only
 * when a listener is set.
 */
package com.elnoren.mobile.study.home.mainpage.adapter.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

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
 * 音频栏目样式
 */
public class ColumnAudioViewHolder extends AbsHomeRecommendViewHolder {

    /**
     * Holds the inflated rows; it is emptied at the start of every non-null bind because the
     * holder is reused for other data.
     */
    public LinearLayout itemsLayout;
    public AppCompatTextView moreView;
    public AppCompatTextView titleView;
    public View containerView;

    public ColumnAudioViewHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    @Override
    public void bindData(RecommendData recommendData) {
        // Hiding first means a null payload leaves the whole section hidden, and a reused holder
        // does not keep a previous "more" link visible.
        containerView.setVisibility(View.GONE);
        moreView.setVisibility(View.GONE);
        if (recommendData == null)
            return;
        containerView.setVisibility(View.VISIBLE);
        // Drops the rows from the previous bind; without this, rows would pile up each time the
        // holder is rebound.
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
            // Inflated without a parent, so the row takes the default LinearLayout params when
            // addView is called below.
            View child = LayoutInflater.from(itemsLayout.getContext()).inflate(R.layout.item_home_audio_style1, null);
            RoundedImageView img = child.findViewById(R.id.iv_img);
            AppCompatTextView title = child.findViewById(R.id.tv_title);
            AppCompatTextView content1 = child.findViewById(R.id.tv_content1);
            AppCompatTextView content2 = child.findViewById(R.id.tv_content2);
            //设置点击事件
            setItemClick(child, columnData);
            ColumnInfo info = columnData.getInfo();
            if (info != null) {
                // The cover is requested at 60x90 dp converted to pixels, e.g. 180x270 px at
                // density 3, so sizeUrl can ask for an image of that size.
                int width = (int) DimensionUtils.dpToPx(img.getContext(), 60);
                int height = (int) DimensionUtils.dpToPx(img.getContext(), 90);
                String imgUrl = ImageUrlUtils.sizeUrl(info.getThumb(), width, height);
                ImageLoader2.loadImage(img.getContext(), imgUrl, img, R.drawable.bg_img_default);
                title.setText(info.getTitle());
                content1.setText(info.getAuthor());
                content2.setText(info.getPlayer());
                // Only entries with non-null info get a row; entries without info are skipped
                // entirely.
                itemsLayout.addView(child);
            }
        }
    }


    /**
     * Called once from the constructor; every field must resolve here, because bindData uses them
     * without null checks.
     */
    public final void bindViews(View itemView) {
        containerView = itemView.findViewById(R.id.rl_container);
        titleView = itemView.findViewById(R.id.tv_column_title);
        moreView = itemView.findViewById(R.id.tv_column_more);
        itemsLayout = itemView.findViewById(R.id.ll_items);
    }

    /**
     * The listener is read at click time, so one assigned after binding still receives the event;
     * the instrumentation enter and exit calls bracket the handler.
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
     * Only called when moreType is 1; the handler forwards the whole RecommendData rather than a
     * single entry.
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
