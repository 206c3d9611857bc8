/*
 * Shows a column as an auto-playing image carousel and keeps its scroll position across rebinds.
 * The host passes a stored position in through restoreState. bindData restores that position
 * instead of rebuilding when the banner's tag still equals the data list's hashCode. Otherwise it
 * applies the configured aspect ratio and indicator alignment, loads the thumbnail URLs and
 * records the new hash in the tag. Tapping a slide forwards the matching ColumnData to the
 * inherited listener.
 */
package com.elnoren.mobile.study.home.mainpage.adapter.viewholder;

import channel.tabs.SavedStateHost;

import android.os.Parcelable;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.adapter.AbsHomeRecommendViewHolder;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.ConfigInfo;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.view.banner.BannerLayoutManager;
import com.elnoren.mobile.study.home.mainpage.view.banner.BannerView;
import com.elnoren.mobile.study.home.mainpage.view.banner.DefaultImageLoader;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图样式
 */
public class ColumnBannerViewHolder extends AbsHomeRecommendViewHolder implements SavedStateHost {

    /**
     * Aspect ratio applied at construction and whenever the config gives a ratio of zero or less.
     */
    public static final float DEFAULT_RATIO = 2.3f;

    public BannerView bannerView;
    public View bottomDivider;
    public View topDivider;

    /**
     * The last state handed in by the host; bindData only acts on it when it is a
     * BannerLayoutManager.SavedState.
     */
    public Parcelable savedState;  // 滚动的位置

    public ColumnBannerViewHolder(View itemView) {
        super(itemView);
        initViews();
    }

    @Override
    public void bindData(RecommendData recommendData) {
        // Assumes recommendData is non-null; only an empty or null list is handled.
        List<ColumnData> banners = recommendData.getData();
        if (banners == null || banners.isEmpty()) {
            bottomDivider.setVisibility(View.GONE);
            topDivider.setVisibility(View.GONE);
            // With nothing to show, the banner and both dividers are hidden and no click listener
            // is installed.
            bannerView.hide();
            return;
        }
        // The listener is replaced on every non-empty bind, so clicked positions index into the
        // current list.
        setBannerClickListener(recommendData);
        bottomDivider.setVisibility(View.VISIBLE);
        topDivider.setVisibility(View.GONE);
        // The tag holds the hashCode of the list loaded last, set at the end of this method.
        if (savedState instanceof BannerLayoutManager.SavedState) {
            Integer hash = (Integer) bannerView.getTag();
            // A matching hash means this banner already holds the same list, so only the scroll
            // position is restored. The ratio, indicator and images keep their earlier values.
            if (hash != null && recommendData.getData().hashCode() == hash) {
                bannerView.restoreState(savedState);
                return;
            }
        }
        ConfigInfo configInfo = recommendData.getConfig();
        if (configInfo != null) {
            // A ratio of 0 or -1 from the config falls back to 2.3; a ratio of 1.5 is used as
            // given.
            float ratio = configInfo.getRatio() > 0 ? configInfo.getRatio() : DEFAULT_RATIO;
            bannerView.setAspectRatio(ratio);
            bannerView.requestLayout();
            updateBannerPosition(configInfo);
        }
        List<String> imgs = new ArrayList<>();
        for (ColumnData columnData : banners) {
            // Every entry's info must be non-null here. URLs keep list order, so slide index n
            // maps to data index n on click.
            imgs.add(columnData.getInfo().getThumb());
        }
        bannerView.setImageUrls(imgs);
        // Stored so a later bind with an equal list can take the restore path above.
        bannerView.setTag(banners.hashCode());
    }

    @Override
    public void restoreState(Parcelable savedState) {
        // Only stores the state; it takes effect on the next bindData.
        this.savedState = savedState;
    }

    @Override
    public Parcelable saveState() {
        // Delegates to the banner, whose state is what restoreState later hands back.
        return bannerView.saveState();
    }

    public final void initViews() {
        topDivider = itemView.findViewById(R.id.top_divider);
        bottomDivider = itemView.findViewById(R.id.view_divider);
        bannerView = itemView.findViewById(R.id.view_banner);
        // One-time styling; bindData may override the ratio and the indicator alignment from
        // config.
        bannerView.setAspectRatio(DEFAULT_RATIO);
        bannerView.setIndicatorBottomRightDp(8, 6);
        bannerView.setIndicatorNormalColor("#80FFFFFF");
        bannerView.setIndicatorSelectedColor("#FFFFFFFF");
        bannerView.setIndicatorSelectedWidth(8f);
        bannerView.setIndicatorWidth(5f);
        bannerView.setIndicatorHeight(5f);
        bannerView.setIndicatorMargin(5f);
        // Slides advance every 4000 ms while auto-play is on.
        bannerView.setIntervalTime(4000);
        bannerView.setImageLoader(new DefaultImageLoader());
        bannerView.setAutoPlay(true);
        bannerView.setCornerRadius((int) DimensionUtils.dpToPx(bannerView.getContext(), 6f));
    }

    public final void setBannerClickListener(RecommendData recommendData) {
        bannerView.setOnBannerClickListener(position -> {
            onBannerItemClick(recommendData, position); // 设置banner item点击事件
        });
    }

    private void onBannerItemClick(RecommendData recommendData, int position) {
        // Ignores the click when there is no listener or no data, or when the position is past the
        // end, e.g. position 3 with only 3 items.
        if (listener == null || recommendData == null || recommendData.getData() == null
                || recommendData.getData().size() <= position)
            return;
        listener.onColumnClick(recommendData.getData().get(position));
    }

    /**
     * A null config or null position falls back to RIGHT. Any value other than CENTER or LEFT also
     * ends in right alignment.
     */
    public final void updateBannerPosition(ConfigInfo configInfo) {
        String position;
        if (configInfo != null && configInfo.getPosition() != null) {
            position = configInfo.getPosition();
        } else {
            position = "RIGHT";
        }
        if (StringUtils3.isEqual("CENTER", position)) {
            bannerView.setIndicatorAlignment(RelativeLayout.CENTER_HORIZONTAL, 0, 0, 6);
        } else if (StringUtils3.isEqual("LEFT", position)) {
            bannerView.setIndicatorAlignment(RelativeLayout.ALIGN_PARENT_LEFT, 8, 0, 6);
        } else {
            bannerView.setIndicatorAlignment(RelativeLayout.ALIGN_PARENT_RIGHT, 0, 8, 6);
        }
    }
}
