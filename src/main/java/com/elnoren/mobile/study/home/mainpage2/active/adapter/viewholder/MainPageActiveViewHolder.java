/*
 * Renders one activity row from MainActiveData. It first hides every child view and restores the
 * default title styling, then picks a binder from the runtime type of the resource's contents:
 * Group, ResXyCourse, ResLive, AppInfo or BookWeb. Missing data or any other type falls back to
 * the default row. Each binder shows only the views it fills, so the reset keeps a recycled row's
 * leftovers from appearing. Book, group and app rows attach a click on ivOption that reports the
 * row's MainActiveData through the callback the adapter sets just before bind.
 */
package com.elnoren.mobile.study.home.mainpage2.active.adapter.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.document.BookWeb;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.resource.ResLive;
import com.elnoren.mobile.resource.ResXyCourse;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.home.mainpage2.active.adapter.MainPageActiveListAdapter;
import com.elnoren.mobile.study.home.mainpage2.active.bean.MainActiveData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util4.ImageUrlUtils;

import java.math.BigDecimal;

public class MainPageActiveViewHolder extends RecyclerView.ViewHolder {

    /**
     * Taken from itemView once; used by the image loaders.
     */
    public Context context;
    public RoundedImageView ivIcon;
    public TextView tvCreateTag;
    public ImageView ivVideoTag;
    public TextView tvTitle;
    public ImageView ivTag;
    public TextView tvTag;
    public View tagDivider;
    public TextView tvContent;
    public ImageView ivOption;
    public TextView tvActiveOption;

    /**
     * Read when ivOption is tapped, not when it is bound.
     */
    public MainPageActiveListAdapter.OnActiveCallback callback;

    public MainPageActiveViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        // Runs before any bind, since every other method dereferences these view fields.
        initViews();
    }

    //  初始化控件从itemView
    public final void initViews() {
        ivIcon = itemView.findViewById(R.id.iv_icon);
        tvCreateTag = itemView.findViewById(R.id.tv_create_tag);
        ivVideoTag = itemView.findViewById(R.id.iv_video_tag);
        tvTitle = itemView.findViewById(R.id.tv_title);
        ivTag = itemView.findViewById(R.id.iv_tag);
        tvTag = itemView.findViewById(R.id.tv_tag);
        tagDivider = itemView.findViewById(R.id.tag_divider);
        tvContent = itemView.findViewById(R.id.tv_content);
        ivOption = itemView.findViewById(R.id.iv_option);
        tvActiveOption = itemView.findViewById(R.id.tv_active_option);
    }

    //  加载网络图片
    public void loadCover(ImageView ivIcon, String url, int defaultIcon){
        ivIcon.setVisibility(View.VISIBLE);
        ivIcon.setImageResource(defaultIcon);
        if (StringUtils3.isEmpty(url)){
            return;
        }
        url = ImageUrlUtils.squareUrl(url, 120);
        ImageLoader2.loadImage(context, url, ivIcon, defaultIcon);
    }

    //  加载本地图片资源
    public final void loadIcon(ImageView ivIcon, int iconID){
        ivIcon.setVisibility(View.VISIBLE);
        Glide.with(context).load(iconID).into(ivIcon);
    }

    //  格式化人数
    public final String formatCount(long count) {
        if (count > 0) {
            if (count < 10000) {
                return count + "";
            } else {
                if (count > 100000) {
                    return "10万+";
                } else {
                    return BigDecimal.valueOf(count, 4).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "万";
                }
            }
        }
        return "";
    }

    //  重置
    public void resetViews() {
        ivIcon.setVisibility(View.GONE);
        tvCreateTag.setVisibility(View.GONE);
        ivVideoTag.setVisibility(View.GONE);
        tvTitle.setVisibility(View.GONE);
        // The title colour and compound drawables are restored so every row starts from plain
        // styling, whatever a previous bind left.
        tvTitle.setTextColor(Color.parseColor("#333333"));
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        tvContent.setVisibility(View.GONE);
        ivTag.setVisibility(View.GONE);
        tvTag.setVisibility(View.GONE);
        tagDivider.setVisibility(View.GONE);
        ivOption.setVisibility(View.GONE);
        tvActiveOption.setVisibility(View.GONE);
        // The listener is dropped so course, live and default rows do not keep the click of a
        // book, group or app row bound earlier.
        ivOption.setOnClickListener(null);
        ivOption.setClickable(false);
    }

    //  绑定默认布局
    public final void bindDefault() {
        // Only the icon becomes visible here; the title and content are cleared but stay hidden
        // from resetViews.
        tvTitle.setText("");
        tvContent.setText("");
        loadIcon(ivIcon, com.gartetor.R.drawable.ic_resource_default);
    }

    //  活动数据
    public void bind(MainActiveData activeData) {
        resetViews();
        // Null data or a null resource gives the default row.
        if (activeData == null || activeData.getResource() == null) {
            bindDefault();
            return;
        }
        Resource resource = activeData.getResource();
        Object object = resource.getContents();
        if (object instanceof Group) {
            bindGroup(activeData, (Group) object);

        } else if (object instanceof ResXyCourse) {
            // A state of 1 counts as signed and selects the signed option icon.
            bindCourse((ResXyCourse) object, activeData.getState() == 1);

        } else if (object instanceof ResLive) {
            // The live cover comes from the Resource, not from ResLive.
            bindLive((ResLive) object, resource.getCoverImg());

        } else if (object instanceof AppInfo) {
            bindAppInfo(activeData, (AppInfo) object);

        } else if (object instanceof BookWeb) {
            bindBook(activeData, (BookWeb) object);

        } else {
            bindDefault();

        }
    }

    //  设置回调
    public void setCallback(MainPageActiveListAdapter.OnActiveCallback callback) {
        this.callback = callback;
    }

    public void bindBook(MainActiveData activeData, BookWeb bookWeb) {
        tvTitle.setText(bookWeb.getBookName());
        tvTitle.setVisibility(View.VISIBLE);
        tvContent.setText(bookWeb.getAuthor());
        tvContent.setVisibility(View.VISIBLE);
        tvTag.setText("图书");
        tvTag.setVisibility(View.VISIBLE);
        tagDivider.setVisibility(View.VISIBLE);
        loadCover(ivIcon, bookWeb.getCoverUrl(), com.gartetor.R.drawable.ic_resource_default);
        ivOption.setImageResource(R.drawable.ic_main_page_add_common);
        ivOption.setVisibility(View.VISIBLE);
        // The lambda captures this row's data, so a tap reports the item bound now.
        ivOption.setOnClickListener(v -> {
            if (callback != null) {
                callback.onActiveClick(activeData);
            }
        });
    }

    public final void bindGroup(MainActiveData activeData, Group group) {
        tvTitle.setText(group.getName());
        tvTitle.setVisibility(View.VISIBLE);
        tvContent.setText(formatCount(group.getMem_count()) + "人");
        tvContent.setVisibility(View.VISIBLE);
        tvTag.setText(group.getTopic_Count() + "话题");
        tvTag.setVisibility(View.VISIBLE);
        tagDivider.setVisibility(View.VISIBLE);
        loadCover(ivIcon, group.getLogo(), com.gartetor.R.drawable.ic_resource_default);
        ivOption.setImageResource(R.drawable.ic_main_page_add_common);
        ivOption.setVisibility(View.VISIBLE);
        ivOption.setOnClickListener(v -> {
            if (callback != null) {
                callback.onActiveClick(activeData);
            }
        });
    }

    /**
     * No listener is set, so the option icon stays non-clickable after resetViews.
     */
    public final void bindCourse(ResXyCourse course, boolean signed) {
        tvTitle.setText(course.getName());
        tvTitle.setVisibility(View.VISIBLE);
        tvContent.setText(course.getTeacherfactor());
        tvContent.setVisibility(View.VISIBLE);
        tvTag.setText("课程");
        tvTag.setVisibility(View.VISIBLE);
        tagDivider.setVisibility(View.VISIBLE);
        ivOption.setImageResource(signed ? R.drawable.ic_main_active_signed : R.drawable.ic_main_active_sign);
        ivOption.setVisibility(View.VISIBLE);
        loadCover(ivIcon, course.getResLogo(), com.gartetor.R.drawable.ic_resource_default);
    }

    public final void bindLive(ResLive live, String cover) {
        tvTitle.setText(live.getLiveTitle());
        tvTitle.setVisibility(View.VISIBLE);
        // State 0 and state 1 use the watch icon with different texts; every other value falls
        // through to the replay text and the review icon.
        if (live.getLiveState() == 0) {
            tvContent.setText("直播预告");
            tvContent.setVisibility(View.VISIBLE);
            ivOption.setImageResource(R.drawable.ic_main_active_watch);
            ivOption.setVisibility(View.VISIBLE);
        } else if (live.getLiveState() == 1) {
            tvContent.setText("正在直播");
            tvContent.setVisibility(View.VISIBLE);
            ivOption.setImageResource(R.drawable.ic_main_active_watch);
            ivOption.setVisibility(View.VISIBLE);
        } else {
            tvContent.setText("直播回看");
            tvContent.setVisibility(View.VISIBLE);
            ivOption.setImageResource(R.drawable.ic_main_active_review);
            ivOption.setVisibility(View.VISIBLE);
        }
        // This styles tvActiveOption as unsigned, but its visibility stays as resetViews left it.
        updateLiveButtonStyle(false);
        tvTag.setText("直播");
        tvTag.setVisibility(View.VISIBLE);
        tagDivider.setVisibility(View.VISIBLE);
        loadCover(ivIcon, cover, com.gartetor.R.drawable.ic_resource_default);
    }

    /**
     * Signed uses 9dp horizontal padding and the selected background; unsigned uses 15dp. Vertical
     * padding is 4dp in both cases, converted with the view's own context.
     */
    public final void updateLiveButtonStyle(boolean signed){
        Context context = tvActiveOption.getContext();
        if (signed){
            tvActiveOption.setPadding((int) DimensionUtils.dpToPx(context, 9), (int) DimensionUtils.dpToPx(context, 4), (int) DimensionUtils.dpToPx(context, 9), (int) DimensionUtils.dpToPx(context, 4));
            tvActiveOption.setBackgroundResource(R.drawable.bg_main_active_live_button_selected);
        }else {
            tvActiveOption.setPadding((int) DimensionUtils.dpToPx(context, 15), (int) DimensionUtils.dpToPx(context, 4), (int) DimensionUtils.dpToPx(context, 15), (int) DimensionUtils.dpToPx(context, 4));
            tvActiveOption.setBackgroundResource(R.drawable.bg_main_active_live_button);
        }
    }

    /**
     * Same layout and click behaviour as the book and group binders, with the tag text set for
     * this type.
     */
    public final void bindAppInfo(MainActiveData activeData, AppInfo app) {
        tvTitle.setText(app.getName());
        tvTitle.setVisibility(View.VISIBLE);
        tvContent.setText(app.getAuthor());
        tvContent.setVisibility(View.VISIBLE);
        tvTag.setText("专题");
        tagDivider.setVisibility(View.VISIBLE);
        tvTag.setVisibility(View.VISIBLE);
        loadCover(ivIcon, app.getLogoUrl(), com.gartetor.R.drawable.ic_resource_default);
        ivOption.setImageResource(R.drawable.ic_main_page_add_common);
        ivOption.setVisibility(View.VISIBLE);
        ivOption.setOnClickListener(v -> {
            if (callback != null) {
                callback.onActiveClick(activeData);
            }
        });
    }
}
