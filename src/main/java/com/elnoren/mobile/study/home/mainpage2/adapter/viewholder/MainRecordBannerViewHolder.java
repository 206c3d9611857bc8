/*
 * Shows the banner row of the home record list. initViews configures the BannerView once per
 * holder, and bindBanners then either hides the row, restores a saved banner state, or loads new
 * image URLs. The state round trip goes through SavedStateHost: saveState reads the banner's
 * current state, restoreState only stores it in savedState, and the next bindBanners uses it when
 * the banner list is unchanged.
 */
package com.elnoren.mobile.study.home.mainpage2.adapter.viewholder;

import channel.tabs.SavedStateHost;

import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.config.bean.BannerBean;
import com.elnoren.mobile.study.home.mainpage.view.banner.BannerLayoutManager;
import com.elnoren.mobile.study.home.mainpage.view.banner.BannerView;
import com.elnoren.mobile.study.home.mainpage.view.banner.DefaultImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页记录中的轮播图
 */
public class MainRecordBannerViewHolder extends RecyclerView.ViewHolder implements SavedStateHost {

    public View divider;
    public BannerView banner;

    /**
     * Held between restoreState and the next bindBanners, and only used there when it is a
     * BannerLayoutManager.SavedState.
     */
    public Parcelable savedState;

    public MainRecordBannerViewHolder(@NonNull View itemView) {
        super(itemView);
        initViews();
    }

    public void bindBanners(List<BannerBean> banners) {
        // 如果图片列表为空，那么则直接隐藏banner
        if (banners == null || banners.isEmpty()) {
            divider.setVisibility(View.GONE);
            banner.hide();
            return;
        }

        divider.setVisibility(View.VISIBLE);
        // 如果轮播图图片数据没有更新，那么接下来的处理就是恢复状态返回。
        if (savedState instanceof BannerLayoutManager.SavedState) {
            // The tag holds the hashCode of the list loaded last time, set just below after
            // setImageUrls. A matching hash is taken to mean the banner already shows these
            // images, so only its saved position is restored and nothing is reloaded.
            Integer bannerTag = (Integer) banner.getTag();
            if (bannerTag != null && banners.hashCode() == bannerTag) {
                banner.restoreState(savedState);
                return;
            }
        }
        banner.setImageUrls(extractImageUrls(banners));
        // The int is autoboxed to an Integer, which is the type the cast above expects on the next
        // bind.
        banner.setTag(banners.hashCode());
    }

    /**
     * Keeps list order and adds one entry per banner, null URLs included, so each URL index
     * matches its banner index.
     */
    public final List<String> extractImageUrls(List<BannerBean> banners) {
        List<String> imageUrls = new ArrayList<>();
        for (BannerBean item : banners) {
            imageUrls.add(item.getImgUrl());
        }
        return imageUrls;
    }

    public final void initViews() {
        divider = itemView.findViewById(R.id.view_divider);

        banner = itemView.findViewById(R.id.view_banner);
        // 宽度与高度为3.4:1
        banner.setAspectRatio(3.4f);
        banner.setIndicatorShow(false);
        banner.setImageLoader(new DefaultImageLoader());
        banner.setAutoPlay(true);
        // 设置背景圆角
        banner.setCornerRadius((int) DimensionUtils.dpToPx(itemView.getContext(), 6));
    }

    @Override
    public void restoreState(Parcelable parcelable) {
        savedState = parcelable;
    }

    @Override
    public Parcelable saveState() {
        return banner.saveState();
    }
}
