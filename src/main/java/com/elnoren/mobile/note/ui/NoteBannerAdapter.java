/*
 * Renders a banner row for a multi-type list under view type 800 by binding a Banner into
 * item_note_banner. When the banner has an image URL, the image view loads it, with the default
 * background as both placeholder and error image. Otherwise the image is hidden and a fixed tip
 * string shows instead. Tapping the image opens the banner's link in the web viewer, and the click
 * is wrapped by instrumentation enter and exit calls.
 */
package com.elnoren.mobile.note.ui;

import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.Banner;
import com.elnoren.mobile.util.WebViewerLauncher;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import com.chad.library.adapter.base.provider.BaseItemProvider;

public class NoteBannerAdapter extends BaseItemProvider<Parcelable, BaseViewHolder> {




    @Override
    public int getLayoutId() {
        return R.layout.item_note_banner;
    }

    @Override
    public int getItemViewType() {
        // Constant type id; the adapter routes rows with this type to this provider, so it has to
        // differ from the ids of the other providers on the same adapter.
        return 800;
    }

    @Override
    public void convert(BaseViewHolder holder, Parcelable data, int viewType) {
        // The cast assumes every item routed to type 800 is a Banner; any other Parcelable throws
        // ClassCastException here.
        bindBanner((Banner) data, holder, viewType);

    }

    public void bindBanner(final Banner banner, BaseViewHolder vh, int type) {
        ImageView iv = (ImageView) vh.getView(R.id.ivBanner);
        TextView tv = (TextView) vh.getView(R.id.tvBanner);
        if (banner != null && !TextUtils.isEmpty(banner.getImgUrl())) {
            iv.setVisibility(View.VISIBLE);
            tv.setVisibility(View.GONE);
            ImageLoader2.loadImage(context, banner.getImgUrl(), iv, R.drawable.bg_img_default,
                    R.drawable.bg_img_default);
        } else {
            iv.setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);
            tv.setText(R.string.note_detail_recommend_tip);
        }
        // The listener is set in both branches, but a click navigates only when the link is
        // non-empty, so a banner without a link does nothing on tap.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (banner != null && !StringUtils3.isEmpty(banner.getImgLink())) {
                    WebViewerLauncher.openUrl(context, banner.getImgLink());
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }
}
