/*
 * Binds the header row of a reply list and shows the reply total as "回复 N". The number comes from
 * the count field set through setReplyCount, not from the bound ReplyCountHeader item. bindExtras
 * is an empty hook that runs before the text is set, so a subclass can bind more views in the same
 * layout; from and order are only stored here.
 */
package com.elnoren.mobile.group.zhi;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.zhi.bean.ReplyCountHeader;

/**
 * 回复总数的头部布局
 */
public class ReplyCountHeaderProvider extends BaseItemProvider<Parcelable, BaseViewHolder> {

    public LayoutInflater inflater;
    public int from;
    public int order;
    public int count;
    @Override
    public int getLayoutId() {
        return R.layout.view_topic_reward_new;
    }

    @Override
    public int getItemViewType() {
        // Must equal ZhiVideoReplyAdapter.TYPE_REPLY_COUNT_HEADER, which getViewType returns for
        // ReplyCountHeader items, or these rows are drawn by another provider.
        return 0;
    }

    @Override
    public void convert(BaseViewHolder helper, Parcelable item, int position) {
        ReplyCountHeader topicBody = (ReplyCountHeader) item;
        bindHeader(topicBody, helper);
    }

    public void setReplyCount(int count) {
        this.count = count;
    }

    public void bindHeader(final ReplyCountHeader topicBody, BaseViewHolder helper) {
        if (topicBody == null) {
            return;
        }
        bindExtras(helper);
        TextView tvReplyDesCount = helper.getView(R.id.tvReplyDes_count);
        topicBody.getReplyCount();
        // With count 12 this shows "回复 12"; before any setReplyCount call it shows "回复 0".
        tvReplyDesCount.setText("回复 " + count);
    }

    public void bindExtras(BaseViewHolder helper) {
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setOrder(int order) {
        this.order = order;
    }

}
