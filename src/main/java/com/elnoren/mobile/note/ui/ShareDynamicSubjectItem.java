/*
 * Binds one DynamicDataInfo row into the share-list subject layout for a multi-type RecyclerView
 * adapter, registered under the adapter's subject view type. convert passes only DynamicDataInfo
 * beans to bindSubject, which reads the wrapped DynamicSubject and sets the avatar, creator,
 * title, summary, images and selection checkbox according to the item's numeric type. Callers set
 * two mutable fields, choiceMode and titleType, through setters, and every bind reads them, so a
 * change shows only on rows bound afterwards.
 */
package com.elnoren.mobile.note.ui;

import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicSubject;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.widget.DynamicItemImageAndVideoLayout;
import com.elnoren.mobile.util.TextHighlightUtils;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

import com.chad.library.adapter.base.provider.BaseItemProvider;

/**
 * Keyed on Parcelable so the adapter can mix bean types; only DynamicDataInfo beans are drawn by
 * this provider.
 */
public class ShareDynamicSubjectItem extends BaseItemProvider<Parcelable, BaseViewHolder> {
    /**
     * Compared against "1" and "12" at the end of bindSubject; the empty default matches neither,
     * so the label keeps its default text.
     */
    public String titleType = "";
    public boolean choiceMode = false;

    @Override
    public int getLayoutId() {
        return R.layout.item_share_dynamic_subject_new;
    }

    @Override
    public int getItemViewType() {
        return ShareDynamicListAdapterNew.TYPE_SUBJECT;
    }

    @Override
    public void convert(BaseViewHolder holder, Parcelable bean, int position) {
        // Other Parcelable types are ignored, leaving a recycled view with its previous content.
        if (bean instanceof DynamicDataInfo) {
            bindSubject(holder, bean);
        }
    }
    /**
     * Uses the user head portrait drawable as the fallback image and relies on the provider's
     * context being set.
     */
    public final void loadLogo(String imageUrl, ImageView imageView) {
        ImageLoader2.loadImage(context, imageUrl, imageView,  com.gartetor.R.drawable.icon_user_head_portrait);
    }

    public void setChoiceMode(boolean model) {
        choiceMode = model;
    }

    public void bindSubject(BaseViewHolder holder, Parcelable bean) {
        final DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) bean;
        final DynamicSubject item = dynamicDataInfo.getData();

        // A missing payload returns before any view is touched, so recycled views keep stale
        // content.
        if (item == null) {
            return;
        }
        final TextView recommendView = holder.getView(R.id.tvRecommend);

        final TextView titleView = holder.getView(R.id.tv_note_title);

        final TextView contentView = holder.getView(R.id.tv_note_content);

        final TextView creatorView = holder.getView(R.id.tv_creator);


        // choiceMode decides the checkbox visibility through setGone, and the checkbox drawable is
        // reapplied on every bind.
        if (choiceMode) {
            holder.setGone(R.id.cb_selected,true);
        }else{
            holder.setGone(R.id.cb_selected,false);
        }
        ((CheckBox) holder.getView(R.id.cb_selected)).setButtonDrawable(com.gartetor.R.drawable.group_member_mr_checked);

        final DynamicItemImageAndVideoLayout vgImages = holder.getView(R.id.vg_images);
        // Reset on every bind because the titleType branch below may replace this text, and a
        // recycled holder would otherwise keep the replaced text.
        recommendView.setText("推荐");

        int type = dynamicDataInfo.getType();
        CircleImageView avatarView = (CircleImageView) holder.getView(R.id.ga_avatar);
        // Type 4 hides the avatar and every other type shows it, but only type 3 loads a logo into
        // it, so other types keep whatever image the view already held.
        if (type == 4) {
            avatarView.setVisibility(View.GONE);
        } else {
            avatarView.setVisibility(View.VISIBLE);
        }
        List<TopicImage> imgs = item.getImgs();
        vgImages.setItems(imgs, null);
        // Rows without images give the text more room: no images allows 3 title lines and 5
        // content lines, while images allow 2 and 3.
        if (imgs == null || imgs.isEmpty()) {
            titleView.setMaxLines(3);
            contentView.setMaxLines(5);
        } else {
            titleView.setMaxLines(2);
            contentView.setMaxLines(3);
        }
        //根据type显示下不同的头部
        if (type == 3) {
            creatorView.setText(item.getMagname());
        } else {
            creatorView.setText(item.getResTitle());
        }
        creatorView.setVisibility(View.VISIBLE);
        if (type == 3) {
            loadLogo(item.getResLogo(), avatarView);
        }

        String msg = item.getSummary();
        // Title and summary appear only for type 3 and only when non-empty; all other types hide
        // both views.
        if (type == 3) {
            String resTitle = item.getResTitle();
            if (StringUtils3.isEmpty(resTitle)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                TextHighlightUtils.setHighlighted(titleView, resTitle);
            }
        } else {
            titleView.setVisibility(View.GONE);
        }
        holder.getView(R.id.cb_selected).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        if (type == 3) {
            if (TextUtils.isEmpty(msg)) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                TextHighlightUtils.setHighlighted(contentView, msg);
            }
        } else {
            contentView.setVisibility(View.GONE);
        }
        // With titleType "1", an item whose isActivity is 1 shows the label with the alternate
        // text; otherwise its visibility stays as set before.
        if (StringUtils3.isEqual(titleType, "1")) {
            if (dynamicDataInfo.getIsActivity() == 1) {
                recommendView.setVisibility(View.VISIBLE);
                recommendView.setText("活动");
            }
        }
        // Checked last, so titleType "12" hides the label whatever the earlier steps set.
        if (StringUtils3.isEqual(titleType, "12")) {
            recommendView.setVisibility(View.GONE);
        }
    }
    /**
     * Read only at bind time, so existing rows change only when they are rebound.
     */
    public void setTitleType(String titleType){
        this.titleType = titleType;
    }
}
