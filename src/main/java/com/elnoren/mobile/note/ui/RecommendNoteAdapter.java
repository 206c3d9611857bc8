/*
 * Item provider for RecommendNote entries in a multi-type recycler adapter, bound to view type
 * 700. convert passes each entry to bindRecommendNote. That method fills the title and cover,
 * styles the bottom block differently for the last entry, and sets a throttled click that hands
 * the note to the DynamicNoteListener.
 */
package com.elnoren.mobile.note.ui;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.DynamicNoteListener;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendNote;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util4.CommonUtils2;
import com.chad.library.adapter.base.provider.BaseItemProvider;

/**
 * 推荐笔记适配器
 */
public class RecommendNoteAdapter extends BaseItemProvider<Parcelable, BaseViewHolder> {
    public DynamicNoteListener contentItemListener;

    @Override
    public int getLayoutId() {
        return R.layout.item_note_recommend;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, Parcelable item, int position) {
        // The cast assumes that only RecommendNote items are routed to this provider.
        bindRecommendNote((RecommendNote) item, baseViewHolder, position);
    }

    @Override
    public int getItemViewType() {
        // Items whose view type is 700 are bound by this provider.
        return 700;
    }

    public void setContentItemListener(DynamicNoteListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    public void bindRecommendNote(final RecommendNote recommendNote, BaseViewHolder h, int position) {
        TextView tvTitle = h.getView(R.id.tv_note_title);// 标题
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(recommendNote.getTitle().trim());
        final LinearLayout ll_buttom_rlayout = h.getView(R.id.ll_buttom_rlayout);// 底部部分
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) ll_buttom_rlayout.getLayoutParams();

        // Both branches set the divider line, the bottom margin and the background because holders
        // are recycled. The last entry loses the divider and gets a 50 dp bottom margin, converted
        // to pixels and truncated to int, plus the bottom background drawable.
        if (recommendNote.isEnd()) {
            h.getView(R.id.viewline1).setVisibility(View.GONE);
            marginLayoutParams.bottomMargin = (int) DimensionUtils.dpToPx(context, 50);
            ll_buttom_rlayout.setBackgroundResource(R.drawable.note_recommend_container_bottom_bg);
        } else {
            h.getView(R.id.viewline1).setVisibility(View.VISIBLE);
            marginLayoutParams.bottomMargin = (int) DimensionUtils.dpToPx(context, 0);
            ll_buttom_rlayout.setBackgroundColor(0xFFF7F7F7);
        }
        RoundedImageView iconIv = h.getView(R.id.ivConver);// 图标
        // A null or empty thumbnail list hides the cover. Otherwise only the first URL is loaded,
        // with the same default drawable passed for both fallback images.
        if (recommendNote.getThumb() == null || recommendNote.getThumb().isEmpty()) {
            iconIv.setVisibility(View.GONE);
        } else {
            iconIv.setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(context, recommendNote.getThumb().get(0)
                    , iconIv, R.drawable.bg_img_default, R.drawable.bg_img_default);
        }

        // A new listener is set on each bind and replaces the one from the holder's previous item,
        // so a click always reports the note currently shown.
        h.getView(R.id.ll_buttom_rlayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // 忽略1秒内的重复点击
                if (CommonUtils2.isClickThrottledFor(1000L)) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                if (contentItemListener != null) {
                    contentItemListener.onRecommendClick(recommendNote);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

}
