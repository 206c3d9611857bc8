/*
 * Shows a reminder attachment as a card with its formatted happen time and reminder text. The
 * constructors chain to initView, which inflates and attaches the layout, and bindViews caches the
 * child views. bindAttachment then fills them from the attachment and status fields that
 * AttachmentView keeps. When status is 1 a remove button calls notifyClickListeners, and each
 * successful bind installs a whole-view click that hands the attachment to operationCallback.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttRemind;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 代办
 */
public class AttachmentViewRemind extends AttachmentView{
    public Context context;
    public LayoutInflater inflater;
    public View rootView;

    public View contentView;
    public ImageView coverImage;
    public TextView titleView;
    public TextView timeView;
    public View containerView;
    public TextView showTimeTagView;
    public ImageView removeButton;//删除按钮

    public AttachmentViewRemind(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewRemind(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewRemind(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context);
    }


    /**
     * Inflating with a null parent leaves the root without layout params, so the LinearLayout
     * params built below supply full width and content height when it is added. The 70 dp minimum
     * height is converted to pixels for the current screen density.
     */
    public final void initView(Context context){
        this.context=context;
        inflater=LayoutInflater.from(context);
        rootView=inflater.inflate(R.layout.lib_attachment_view_remind,null);
        LinearLayout.LayoutParams rootParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        this.addView(rootView,rootParams);
        this.bindViews(rootView);
        contentView.setMinimumHeight((int) DimensionUtils.dpToPx(this.context,70));
    }
    /**
     * Must run after rootView is added to this view. The remove button is looked up on this view
     * rather than on rootView, so it is found only once the inflated tree is attached.
     */
    public final void bindViews(View rootView){
        contentView=rootView.findViewById(R.id.vMainContent);
        coverImage=rootView.findViewById(R.id.ivImage);
        titleView=rootView.findViewById(R.id.tvTitle);
        timeView=rootView.findViewById(R.id.tvTime);
        containerView=rootView.findViewById(R.id.rlcontainer);
        showTimeTagView=rootView.findViewById(R.id.tvShowTimeTag);
        removeButton=findViewById(R.id.iv_remove);
    }

    @Override
    public View getAttTitleView() {
        return titleView;
    }

    @Override
    public void bindAttachment() {
        // Only attachments of type 27 that carry reminder data are rendered. Anything else hides
        // the inflated content, and this method leaves this view's own visibility unchanged.
        if(attachment!=null&&attachment.getAttachmentType()== 27&&attachment.getAtt_remind()!=null){
            AttRemind attRemind=attachment.getAtt_remind();
            rootView.setVisibility(View.VISIBLE);
            formatHappenTime(attRemind);
            timeView.setText(formatHappenTime(attRemind));
            titleView.setText(attRemind.getRemindContent());

            if (status == 1) {
                removeButton.setVisibility(View.VISIBLE);
                removeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        notifyClickListeners();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                removeButton.setVisibility(View.GONE);
                removeButton.setOnClickListener(null);
            }
            setupClickListener();
        }else{
            rootView.setVisibility(GONE);
            rootView.setOnLongClickListener(null);
        }
    }

    /**
     * Formats the happen time, in epoch milliseconds, with the default locale and time zone. The
     * result is a four-digit year, a two-digit month and day with no character after the day, and
     * 24-hour hours and minutes. A new formatter is built on each call, so none is shared between
     * calls.
     */
    public final String formatHappenTime(AttRemind attRemind) {
        long happenTime = attRemind.getHappenTime();
        String removeTime = new SimpleDateFormat("yyyy年MM月dd HH:mm").format(new Date(happenTime));
        return removeTime;

    }

    /**
     * The listener reads operationCallback when clicked, not when installed, so a callback set
     * after binding is still used. Each bind replaces the previous listener.
     */
    public final void setupClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (operationCallback != null) {
                    operationCallback.onOperation(attachment);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public void setAttBackground(Drawable drawable) {
        setBackground(drawable);
    }
}
