/*
 * Shows one recommended dynamic entry as a card with an avatar, a creator line, an optional title
 * and summary, and an image strip. setDynamicRecommendInfo branches on the entry's type. Type 3
 * fills the creator name, logo, title and summary, while other types show only the resource title
 * as the creator line. Type 4 also hides the avatar. The titleType set through setTitle_type
 * changes the badge, so it must be set before the data is bound.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicSubject;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.util.TextHighlightUtils;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;

import java.util.List;

public class ShareDynamicSubjectView extends LinearLayout {

    public View container;
    public View contentView;

    public CircleImageView gaAvatar;
    public View llTop;
    public TextView tvCreator;
    public TextView tvRecommend;
    public TextView tvNoteTitle;
    public TextView tvNoteContent;
    public ShareDynamicItemImageLayout vgImages;
    public Context context;
    /**
     * Empty by default, which leaves the badge with its default text.
     */
    public String titleType="";
    public DynamicDataInfo dynamicDataInfo;

    public ShareDynamicSubjectView(Context context) {
        super(context);
        initView(context);
    }

    public ShareDynamicSubjectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    public final void initView(Context context) {
        this.context = context;
        LayoutInflater.from(getContext())
                .inflate(R.layout.item_share_dynamic_subject_new, this);

        container = findViewById(R.id.container);
        contentView = findViewById(R.id.content_view);
        gaAvatar = (CircleImageView) findViewById(R.id.ga_avatar);
        llTop = findViewById(R.id.ll_top);
        tvCreator = (TextView) findViewById(R.id.tv_creator);
        tvRecommend = (TextView) findViewById(R.id.tvRecommend);
        tvNoteTitle = (TextView) findViewById(R.id.tv_note_title);
        tvNoteContent = (TextView) findViewById(R.id.tv_note_content);
        vgImages = (ShareDynamicItemImageLayout) findViewById(R.id.vg_images);
    }


    public final void loadLogo(String logoUrl) {
        ImageLoader2.loadImage(getContext(), logoUrl, gaAvatar, com.gartetor.R.drawable.icon_user_head_portrait);
    }

    /**
     * The entry's data object must be non-null, as getImgs is called on it directly.
     */
    public void setDynamicRecommendInfo(final DynamicDataInfo dynamicNote) {
        int type=dynamicNote.getType();
        this.dynamicDataInfo=dynamicNote;
        DynamicSubject note = dynamicNote.getData();
        tvRecommend.setText("推荐");
        // Type 4 hides the avatar, but only type 3 loads a logo. Other types show the avatar with
        // the default head portrait.
        if (type==4){
            gaAvatar.setVisibility(View.GONE);
        }else {
            gaAvatar.setVisibility(View.VISIBLE);
        }
        // With images, the title and summary are limited to 2 and 3 lines to leave room for them;
        // without images, they get 3 and 5. The flag tells the image layout whether there are more
        // than six, so 7 images gives true.
        List<TopicImage> images = note.getImgs();
        if (images != null && !images.isEmpty()) {
            vgImages.setVisibility(View.VISIBLE);
            boolean isOverSix = images.size() > 6;
            vgImages.setTopicImages(images, isOverSix);
            tvNoteTitle.setMaxLines(2);
            tvNoteContent.setMaxLines(3);
        } else {
            vgImages.setVisibility(View.GONE);
            tvNoteTitle.setMaxLines(3);
            tvNoteContent.setMaxLines(5);
        }
        // Type 3 shows the magname as the creator. Other types use the resource title, which type
        // 3 shows as the note title instead.
        if(type==3){
            tvCreator.setText(note.getMagname());
        }else {
            tvCreator.setText(note.getResTitle());
        }

        tvCreator.setVisibility(View.VISIBLE);
        if(type==3){
            loadLogo(note.getResLogo());
        }else {
            gaAvatar.setImageResource(com.gartetor.R.drawable.icon_user_head_portrait);
        }

        String words = note.getSummary();
        // The title and summary appear only for type 3 and only when non-empty; the highlighting
        // itself is done by TextHighlightUtils.
        if(type==3){
            String title = note.getResTitle();
            if (StringUtils3.isEmpty(title)) {
                tvNoteTitle.setVisibility(View.GONE);
            } else {
                tvNoteTitle.setVisibility(View.VISIBLE);
                TextHighlightUtils.setHighlighted(tvNoteTitle, title);
            }
        }else {
            tvNoteTitle.setVisibility(View.GONE);
        }


        if(type==3){
            if (TextUtils.isEmpty(words)) {
                tvNoteContent.setVisibility(View.GONE);
            } else {
                tvNoteContent.setVisibility(View.VISIBLE);
                TextHighlightUtils.setHighlighted(tvNoteContent, words);
            }
            
        }else {
            tvNoteContent.setVisibility(View.GONE);
        }

        // With titleType "1", the badge is relabeled as an activity only when getIsActivity() is
        // 1; otherwise the default label stays. With titleType "12", the badge is hidden entirely.
        if (StringUtils3.isEqual(titleType,"1")){
            if (dynamicDataInfo.getIsActivity()==1){
                tvRecommend.setVisibility(View.VISIBLE);
                tvRecommend.setText("活动");
            }
        }
        if (StringUtils3.isEqual(titleType,"12")){
            tvRecommend.setVisibility(View.GONE);
        }
    }

    /**
     * Changes only the left padding of the content view, keeping the other three sides.
     */
    public void setPaddingLeft(int padding) {
        contentView.setPadding(padding, contentView.getPaddingTop(), contentView.getPaddingRight(), contentView.getPaddingBottom());
    }

    public void setPaddingRight(int padding) {
        contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(), padding, contentView.getPaddingBottom());
    }

    public void setTitle_type(String title_type) {
        this.titleType = title_type;
    }
}
