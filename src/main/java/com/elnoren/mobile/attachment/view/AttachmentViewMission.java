/*
 * Displays a type-30 mission attachment as a header image and a title, plus a content line for
 * missions whose atype is 34. The constructors inflate the layout and record the content text's
 * original size and colors. Each bindAttachment restores those defaults before applying
 * per-mission changes, because a reused view would otherwise keep the larger size or darker color
 * set for an earlier mission. Binding runs in this order: header, texts, remove button,
 * adjustRightMargin with the remove icon and content container, and finally a card click listener
 * that hands the attachment to operationCallback.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttMission;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util4.CommonUtils2;
import com.gartetor.util.ImageLoader2;

public class AttachmentViewMission extends AttachmentView {
    public TextView titleView;
    public TextView contentView;
    public ImageView headerView;
    public RelativeLayout containerLayout;
    public ImageView removeView;
    public ViewGroup contentContainer;
    /**
     * Content text size in pixels as inflated. It is restored with COMPLEX_UNIT_PX because
     * getTextSize reports pixels.
     */
    private float defaultContentTextSize;
    private ColorStateList defaultContentTextColors;

    public AttachmentViewMission(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewMission(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewMission(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.lib_attachment_view_mission, this, true);
        titleView = (TextView) findViewById(R.id.tvMissionTitle);
        headerView = (ImageView) findViewById(R.id.ivMissionHeader);
        containerLayout = (RelativeLayout) findViewById(R.id.rlContainer);
        contentView = (TextView) findViewById(R.id.tvMissionContent);
        // Captured right after lookup, before any bind has changed the view, so these hold the
        // layout's own style.
        defaultContentTextSize = contentView.getTextSize();
        defaultContentTextColors = contentView.getTextColors();
        removeView = (ImageView) findViewById(R.id.iv_remove);
        contentContainer = (ViewGroup) findViewById(R.id.rlContentContainer);
    }

    @Override
    public View getAttTitleView() {
        return titleView;
    }

    private void setHeaderImage(AttMission mission) {
        String localUrl = mission.getAlogo();
        headerView.setVisibility(View.VISIBLE);
        // atype 34 always gets the built-in notice icon, whatever alogo holds. For other types, a
        // blank alogo sets the default picture without loading anything, and a non-blank one is
        // loaded with the default picture as fallback.
        if (mission.getAtype() == 34) {
            headerView.setImageResource(R.drawable.lib_attachment_icon_notice);
        } else if (CommonUtils2.isBlank(localUrl)) {
            headerView.setImageResource(R.drawable.lib_attachment_icon_default_pic);
        } else {
            ImageLoader2.loadImage(getContext(), localUrl, headerView, R.drawable.lib_attachment_icon_default_pic);
        }
    }

    private void setTitleAndContentTextAndLines(AttMission mission) {
        String title = mission.getTitle();
        String content = mission.getContent();
        // Content starts hidden and in its default style on every call, so for any atype other
        // than 34 it stays hidden whatever the content is.
        contentView.setVisibility(GONE);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultContentTextSize);
        contentView.setTextColor(defaultContentTextColors);
        if (!CommonUtils2.isBlank(title)) {
            titleView.setText(title);
            titleView.setMaxLines(1);
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
        }
        // Only atype 34 shows content. Title visibility follows whether the title is blank, for
        // every type.
        if (mission.getAtype() == 34) {

            if (CommonUtils2.isBlank(content)) {
                contentView.setVisibility(GONE);
            } else {
                contentView.setVisibility(VISIBLE);
                contentView.setText(content);
            }
            // Line limits depend on which texts are visible. With both, each gets one line. With
            // content alone, it is set to 14 (scaled pixels, since setTextSize(float) uses sp),
            // darkened and allowed two lines. With title alone, the title gets two lines. If
            // neither is visible, no limits change.
            if (titleView.getVisibility() == VISIBLE && contentView.getVisibility() == VISIBLE) {
                titleView.setMaxLines(1);
                contentView.setMaxLines(1);
            } else if (titleView.getVisibility() == GONE && contentView.getVisibility() == VISIBLE) {
                contentView.setTextSize(14);
                contentView.setTextColor(Color.parseColor("#333333"));
                contentView.setMaxLines(2);
            } else if (contentView.getVisibility() == GONE && titleView.getVisibility() == VISIBLE) {
                titleView.setMaxLines(2);
            }
        }
    }

    @Override
    public void bindAttachment() {
        if (attachment == null
                || attachment.getAtt_mission() == null
                || attachment.getAttachmentType() != 30) {
            reset();
            return;
        }
        AttMission mission = attachment.getAtt_mission();
        setHeaderImage(mission);
        setTitleAndContentTextAndLines(mission);
        setupRemoveButton();
        adjustRightMargin(removeView, contentContainer);

        // Setting clickable first makes the isClickable check pass, so the listener is installed
        // on each successful bind.
        setClickable(true);
        if (isClickable()) {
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
    }

    public final void setupRemoveButton() {
        // Status 1 shows the remove icon wired to the base click listeners. Any other status hides
        // it and clears the listener.
        if (status == 1) {
            removeView.setVisibility(View.VISIBLE);
            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    notifyClickListeners();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            removeView.setVisibility(View.GONE);
            removeView.setOnClickListener(null);
        }
    }

    @Override
    public void setAttBackground(Drawable drawable) {
        setBackground(drawable);
    }
}
