/*
 * Fills a chapter or subject card from a DynamicDataInfo, arranging an image row, creator line,
 * chapter line, title and summary according to the item type. initViews, run by both constructors,
 * caches the child views. setDynamicRecommendInfo binds the data and reads titleType, so
 * setTitle_type has to be called before it for the recommend label to be decided. The padding
 * setters adjust only the inner content view.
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
import com.gartetor.util.StringUtils3;

import java.util.List;

public class ShareDynamicChapterView extends LinearLayout {


    public ShareDynamicItemImageLayout imageLayout;
    public TextView titleView;
    public TextView summaryView;
    public TextView creatorView;
    public TextView chapterView;
    public TextView recommendView;


    public Context hostContext;
    public DynamicDataInfo dataInfo;
    public View containerView;
    public View contentView;
    public View topView;
    public String titleType = "";

    public ShareDynamicChapterView(Context context) {
        super(context);
        initViews(context);
    }

    public ShareDynamicChapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Runs from both constructors. The cast gives access to setTopicImages, which is used below.
     */
    public final void initViews(Context context) {
        hostContext = context;
        LayoutInflater.from(getContext()).inflate(R.layout.item_share_dynamic_chapter_new, this);
        containerView = findViewById(R.id.container);
        contentView = findViewById(R.id.content_view);
        topView = findViewById(R.id.ll_top);
        creatorView = findViewById(R.id.tv_creator);
        recommendView = findViewById(R.id.tvRecommend);
        chapterView = findViewById(R.id.tv_chapter);
        titleView = findViewById(R.id.tv_note_title);
        summaryView = findViewById(R.id.tv_note_content);
        imageLayout = (ShareDynamicItemImageLayout) findViewById(R.id.vg_images);

    }


    public void setDynamicRecommendInfo(final DynamicDataInfo dataInfo) {
        int type = dataInfo.getType();
        this.dataInfo = dataInfo;

        DynamicSubject data = dataInfo.getData();
        List<TopicImage> imgs = data.getImgs();
        // Example: with no images the view allows 3 title lines and 5 summary lines. With images
        // the row takes space and these drop to 2 and 3.
        if (imgs == null || imgs.isEmpty()) {
            imageLayout.setVisibility(GONE);
            titleView.setMaxLines(3);
            summaryView.setMaxLines(5);
        } else {
            imageLayout.setVisibility(VISIBLE);
            // showAll is true only for more than six images. For example, 7 images give true and 6
            // give false.
            boolean showAll = imgs.size() > 6;
            imageLayout.setTopicImages(imgs, showAll);
            titleView.setMaxLines(2);
            summaryView.setMaxLines(3);
        }

        // Type 3 and the other types use the fields differently. Type 3 shows magname as the
        // creator, resTitle as the title and the summary as the body, with no chapter line. Other
        // types show resTitle as the creator and the summary in the chapter line, and hide the
        // title and body.
        if (type == 3) {
            chapterView.setVisibility(GONE);
        } else {
            chapterView.setVisibility(VISIBLE);
            chapterView.setText(data.getSummary());
        }
        if (type == 3) {
            creatorView.setText(data.getMagname());
        } else {
            creatorView.setText(data.getResTitle());
        }
        creatorView.setVisibility(VISIBLE);
        // Clears any compound drawables on the creator view.
        creatorView.setCompoundDrawables(null, null, null, null);

        String content = data.getSummary();

        if (type == 3) {
            String title = data.getResTitle();
            if (StringUtils3.isBlank(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                TextHighlightUtils.setHighlighted(titleView, title);
            }
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (type == 3) {
            if (TextUtils.isEmpty(content)) {
                summaryView.setVisibility(View.GONE);
            } else {
                summaryView.setVisibility(View.VISIBLE);
                TextHighlightUtils.setHighlighted(summaryView, content);
            }

        } else {
            summaryView.setVisibility(View.GONE);
        }

        // The recommend label is shown only when titleType is "1" and the activity flag is 1, and
        // hidden when titleType is "12". Any other combination leaves its visibility as it was.
        if (StringUtils3.isEqual(titleType, "1") && dataInfo.getIsActivity() == 1) {
            recommendView.setVisibility(VISIBLE);
            recommendView.setText("活动");
        }
        if (StringUtils3.isEqual(titleType, "12")) {
            recommendView.setVisibility(GONE);
        }
    }

    /**
     * Changes only the left padding of the content view and keeps the other three sides.
     */
    public void setPaddingLeft(int leftPadding) {
        contentView.setPadding(leftPadding, contentView.getPaddingTop(), contentView.getPaddingRight(), contentView.getPaddingBottom());

    }

    /**
     * Changes only the right padding of the content view and keeps the other three sides.
     */
    public void setPaddingRight(int rightPadding) {
        contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(), rightPadding, contentView.getPaddingBottom());
    }

    public void setTitle_type(String title_type) {
        this.titleType = title_type;
    }




}
