/*
 * Shows at most one attachment card, taken from the head of a list, plus a total-count label when
 * the list holds more than one attachment. initViews runs in the constructor, inflating the layout
 * and caching its three child views, so the setters can be called right after construction.
 * setAttachments fills the card, while setAttAddCommonUseVisible and the listener setter act on
 * the same AttachmentViewLayout.
 */
package com.elnoren.mobile.study.home.mainpage2.recommend;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.AttachmentViewGroup;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;

import java.util.List;

public class AttViewContainer extends RelativeLayout{

    public static final int DEFAULT_SPACING = 32;
    public AttachmentViewLayout attachmentLayout;

    public View countLayout;
    public TextView countText;


    public AttViewContainer(Context context) {
        this(context, null);
    }

    public AttViewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    public final void initViews() {
        inflate(getContext(), R.layout.view_main_recommend_attachment, this);
        attachmentLayout = (AttachmentViewLayout)findViewById(R.id.view_attachments);
        countLayout = findViewById(R.id.ll_att_count);
        countText = findViewById(R.id.tv_att_count);
    }

    public void setAttAddCommonUseVisible(boolean visible) {
        // Only the first attachment view is affected, since setAttachments shows no more than one.
        AttachmentView attachmentView = attachmentLayout.getAttachmentView(0);
        if(attachmentView != null) {
            attachmentView.setCommonUseButtonVisible(visible);
        }
    }



    public void setAttachments(List<Attachment> attList) {
        // A null or empty list changes nothing, leaving the container's current content and
        // visibility as they were.
        if(attList != null && !attList.isEmpty()) {
            // subList returns a view backed by attList that holds only its first element.
            List<Attachment> filteredAttList = attList.subList(0, 1);  //只取第一个附件

            attachmentLayout.setItemSpacing(0f, 0);

            attachmentLayout.setAttachmentList(filteredAttList);
            attachmentLayout.setVisibility(VISIBLE);

            AttachmentView attView = attachmentLayout.getAttachmentView(0);
            // Style and binding apply only to AttachmentViewGroup instances, while the background
            // below is set on any non-null view.
            if (attView instanceof AttachmentViewGroup) {
                attView.setStyle(101);
                attView.setAttachment(filteredAttList.get(0));
                attView.bindAttachment();
            }

            //设置附件背景
            if(attView != null) {
                Drawable drawable =  getResources().getDrawable(R.drawable.shape_main_recommend_attachment2);
                attView.setAttBackground(drawable);
            }




            int attSize = attList.size();
            String countTextContent = String.format("共%d个附件", attSize);
            countText.setText(countTextContent);
            // For a single attachment the label is hidden; for three attachments it reads "共3个附件"
            // and is shown.
            countLayout.setVisibility(attSize  > 1 ? View.VISIBLE :View.GONE);  //附件数>1才显示附件数


            setVisibility(VISIBLE);
        }
    }

    public void setOnItemAddCommonUseListener(AttachmentViewLayout.OnItemAddCommonUseListener listener) {
        attachmentLayout.setOnItemAddCommonUseListener(listener);
    }
}
