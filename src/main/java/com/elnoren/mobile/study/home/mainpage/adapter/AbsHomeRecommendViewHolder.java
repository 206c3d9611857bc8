/*
 * Base class for home page list rows. Before calling bindData, the adapter hands each holder its
 * column, resource and highlight callbacks, and subclasses read these public fields while binding.
 * saveState and restoreState are hooks the adapter uses to keep row view state across recycling.
 */
package com.elnoren.mobile.study.home.mainpage.adapter;

import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import home.callback.MainPageColumnListener;
import home.callback.RecommendListener;

import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;

public abstract class AbsHomeRecommendViewHolder extends RecyclerView.ViewHolder {

    public MainPageColumnListener listener;
    public RecommendListener recommendListener;
    public MainPageListAdapter.HighlightChecker readChecker;


    public AbsHomeRecommendViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindData(RecommendData data);

    public void setColumnListener(MainPageColumnListener listener){
        this.listener = listener;
    }
    public void setLookListener(MainPageListAdapter.HighlightChecker listener){
        this.readChecker = listener;
    }

    public void setResourceListener(RecommendListener listener){
        recommendListener = listener;
    }


    /**
     * 保存View 里面的子View相关的一些状态
     * 每个ViewHolder按需实现
     */
    public Parcelable saveState() {
        // The default keeps no state, so the adapter stores null for this holder and later passes
        // null back to restoreState.
        return null;
    }

    /**
     * 恢复子View的状态
     * 每个ViewHolder按需实现
     */
    public void restoreState(Parcelable parcelable) {
    }
}
