package com.elnoren.mobile.note.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;

/**
 * The load-more row under a note's replies: loading, a failure to tap again, and the end text once
 * every reply is shown ("that's all", or none); the whole row can be hidden, and a blank strip of
 * the given height (dp) stays under it.
 */
public class NoteDetailHelper extends LoadMoreView {
    private String tipText = "";
    private int visibility = View.VISIBLE;
    private int placeholderHeight = 0;

    public void setTipText(String tipText) {
        this.tipText = tipText == null ? "" : tipText;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public void setPlaceholderHeight(int placeholderHeight) {
        this.placeholderHeight = placeholderHeight;
    }

    @Override
    public void convert(BaseViewHolder holder) {
        super.convert(holder);
        holder.getConvertView().setVisibility(visibility);
        ((TextView) holder.getView(R.id.tv_load_end)).setText(tipText);
        View placeholder = holder.getView(R.id.v_placeholder);
        ViewGroup.LayoutParams params = placeholder.getLayoutParams();
        params.height = (int) DimensionUtils.dpToPx(placeholder.getContext(), placeholderHeight);
        placeholder.setLayoutParams(params);
    }

    @Override
    public int getLayoutId() {
        return R.layout.note_detail_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.ll_loading;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.tv_load_fail;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.tv_load_end;
    }
}
