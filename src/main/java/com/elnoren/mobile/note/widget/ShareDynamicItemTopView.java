/*
 * Shows the header of a recommended dynamic item: a title and at most one thumbnail. initViews,
 * run by both constructors, caches the views. setDynamicRecommendInfo sets the title, hides the
 * image, then picks one image URL according to the item's type and passes it to loadImage. Only
 * loadImage can make the image visible again, and it does so only for a non-empty URL.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicGroup;
import com.elnoren.mobile.group.DynamicNote;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.DynamicSubject;
import com.elnoren.mobile.group.DynamicTopic;
import com.elnoren.mobile.group.TopicImage;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import java.util.List;

public class ShareDynamicItemTopView extends LinearLayout {


    public ImageView imageView;
    public TextView titleView;
    public TextView tagView;


    public View dividerView;
    public Context hostContext;
    public DynamicRecommend recommendInfo;
    public View containerView;

    public ShareDynamicItemTopView(Context context) {
        super(context);
        initViews(context);
    }

    public ShareDynamicItemTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public final void initViews(Context context) {
        hostContext = context;
        LayoutInflater.from(getContext()).inflate(R.layout.item_share_dynamic_top_view, this);
        containerView = findViewById(R.id.container);
        tagView = findViewById(R.id.tvTag);
        titleView = findViewById(R.id.tvTitle);
        imageView = findViewById(R.id.iv_note_img);
        dividerView = findViewById(R.id.viewline1);
    }


    /**
     * An empty URL keeps the image hidden. Otherwise the image is shown and loaded, with the
     * default background as the placeholder.
     */
    public final void loadImage(String url) {
        if (StringUtils3.isEmpty(url)) {
            imageView.setVisibility(GONE);
        } else {
            imageView.setVisibility(VISIBLE);
            ImageLoader2.loadImage(getContext(), url, imageView, R.drawable.bg_img_default);
        }
    }


    /**
     * The title is set for every type. The branches below pass the first image or logo per
     * type to the view.
     */
    public void setDynamicRecommendInfo(final DynamicRecommend recommend) {
        titleView.setText(recommend.getTitle());
        // Hidden up front so that a type with no image, or a rebind after an item that had one,
        // does not leave the old picture showing.
        imageView.setVisibility(GONE);
        this.recommendInfo = recommend;
        int type = recommend.getType();
        // Type 1 uses the first string in the DynamicTopic image list and type 4 the first in the
        // DynamicNote list. Type 5 uses the group logo. Any type without a branch shows only the
        // title.
        if (type == 1) {
            DynamicTopic topic = recommend.getDynamicTopic();
            if (topic != null) {
                List<String> imgs = topic.getImgs();
                if (!imgs.isEmpty()) {
                    String img = imgs.get(0);
                    loadImage(img);
                }
            }

        } else if (type == 4) {
            DynamicNote dynamicNote = recommend.getDynamicNote();
            if (dynamicNote != null) {
                List<String> imgs = dynamicNote.getImgs();
                if (!imgs.isEmpty()) {
                    String img = imgs.get(0);
                    loadImage(img);
                }
            }
        } else if (type == 5) {
            DynamicGroup dynamicGroup = recommend.getDynamicGroup();
            if (dynamicGroup != null) {
                String url = dynamicGroup.getLogo();
                if (!url.isEmpty()) {
                    loadImage(url);
                }
            }
        } else if (type == 100000001) {
            // This branch and the next read getLitimg from the first TopicImage of the
            // DynamicSubject.
            DynamicSubject dynamicSubject = recommend.getDynamicSubject();
            if (dynamicSubject != null) {
                // An empty list skips loadImage, so the image stays hidden from the reset above.
                List<TopicImage> imgs = dynamicSubject.getImgs();
                if (!imgs.isEmpty()) {
                    String img = imgs.get(0).getLitimg();
                    loadImage(img);
                }
            }

        } else if (type == 100000006) {
            DynamicSubject dynamicSubject = recommend.getDynamicSubject();
            if (dynamicSubject != null) {
                List<TopicImage> imgs = dynamicSubject.getImgs();
                if (!imgs.isEmpty()) {
                    String img = imgs.get(0).getLitimg();
                    loadImage(img);
                }
            }

        }
    }


}
