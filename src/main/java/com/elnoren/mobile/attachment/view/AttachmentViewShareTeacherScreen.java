/*
 * Shows a shared teacher-screen attachment as a card with a remote logo, a title and its start
 * time in parentheses. The constructors call initView, which inflates the chat-course layout into
 * this view and caches its children through bindViews. bindAttachment accepts only type 46 with
 * share data, stores that data in shareInfo and fills each child, hiding any whose value is blank.
 * For any other input it hides this whole view and clears its click and long-click listeners. The
 * status field controls the remove button, and a whole-view click passes the attachment to
 * operationCallback.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttShareTeacherScreen;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util4.CommonUtils2;
import com.gartetor.util.ImageLoader2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 备课演讲
 */
public class AttachmentViewShareTeacherScreen extends AttachmentView {
    public Context context;
    public LayoutInflater inflater;

    public ImageView logoView;
    public TextView titleView;
    public TextView timeView;
    public ImageView removeButton;
    public ViewGroup containerView;

    /**
     * Holds the share data from the latest matching bind; a non-matching bind leaves the previous
     * value in place.
     */
    public AttShareTeacherScreen shareInfo;

    public AttachmentViewShareTeacherScreen(Context context) {
        super(context);
        initView(context);
    }

    public AttachmentViewShareTeacherScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    public View getAttTitleView() {
        return titleView;
    }

    @Override
    public void bindAttachment() {
        if (attachment != null && attachment.getAttachmentType() == 46 && attachment.getAtt_shareTeacherScreen() != null) {
            shareInfo = attachment.getAtt_shareTeacherScreen();
            // Needed because a previous non-matching bind hides this whole view.
            setVisibility(VISIBLE);

            String logo = shareInfo.getLogo();
            if (CommonUtils2.isBlank(logo)) {
                logoView.setVisibility(GONE);
            } else {
                ImageLoader2.loadImage(context, logo, logoView, R.drawable.lib_attachment_icon_default_image);
                logoView.setVisibility(VISIBLE);
            }

            String startTime = formatStartTime(shareInfo.getStartTime());
            if (CommonUtils2.isBlank(startTime)) {
                timeView.setVisibility(GONE);
            } else {
                timeView.setText("("+startTime+")");
                timeView.setVisibility(VISIBLE);
            }

            if (CommonUtils2.isBlank(shareInfo.getTitle())) {
                titleView.setVisibility(GONE);
            } else {
                titleView.setText(shareInfo.getTitle());
                titleView.setVisibility(VISIBLE);
            }

            setupClickListener();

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

            adjustRightMargin(removeButton, containerView);

        } else {
            setVisibility(GONE);
            setOnClickListener(null);
            setOnLongClickListener(null);
        }
    }

    /**
     * The current year is read before setTimeInMillis overwrites the same calendar with the start
     * time; reversing these steps would compare the start year with itself. A start time in the
     * current year shows only month, day, hour and minute, and any other year adds the year in
     * front, both in the default time zone.
     */
    public final String formatStartTime(long startTime) {
        String timeText = "";

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);

        calendar.setTimeInMillis(startTime);
        int findTimeYear = calendar.get(Calendar.YEAR);

        if (year == findTimeYear) {
            SimpleDateFormat onlyMonth = new SimpleDateFormat("MM-dd HH:mm");
            timeText = onlyMonth.format(new Date(startTime)).toString();
        } else {
            SimpleDateFormat monthYeah = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            timeText = monthYeah.format(new Date(startTime)).toString();
        }
        return timeText;
    }

    public final void initView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // bindViews depends on this layout's ivImage, tvTitle, tvContent, iv_remove and
        // rlContainer ids, with tvContent used for the time.
        inflater.inflate(R.layout.lib_attachment_view_chat_course, this, true);
        bindViews();
    }

    public final void bindViews() {
        logoView = findViewById(R.id.ivImage);
        titleView = findViewById(R.id.tvTitle);
        timeView = findViewById(R.id.tvContent);
        removeButton = findViewById(R.id.iv_remove);
        containerView = findViewById(R.id.rlContainer);
    }

    /**
     * Installed before the remove button is set up. operationCallback is read at click time, so a
     * null callback leaves the click with only the instrumentation calls.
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
