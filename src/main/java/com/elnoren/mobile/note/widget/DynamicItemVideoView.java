/*
 * Shows a video attachment as a cover image with its duration and file size, and opens
 * AttachmentVideoActivity when tapped. The layout is inflated in the constructor. setAttVideo and
 * onSizeChanged both call updateView, which waits for a positive measured width because the cover
 * is sized to the view. attVideo drives the display, while the Attachment given through
 * setAttachment is what the player receives and what the mobile-data check reads. updateView also
 * installs the click listener, so taps do nothing before the first completed update.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttNoteVideo;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.player.attachment.AttachmentVideoActivity;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

@NBSInstrumented
public class DynamicItemVideoView extends RelativeLayout implements View.OnClickListener {

    public AttVideo attVideo;
    public Attachment attachment;
    public RoundedImageView coverView;
    public TextView sizeView;
    public TextView timeView;
    /**
     * A value of 2 makes taps do nothing.
     */
    public int type;

    public DynamicItemVideoView(Context context) {
        this(context, null);
    }

    public DynamicItemVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Needs the layout to be inflated first, as initView does.
     */
    public final void bindViews() {
        coverView = findViewById(R.id.videoCover);
        sizeView = findViewById(R.id.tvVideoSize);
        timeView = findViewById(R.id.tvTime);
    }

    /**
     * The whole Attachment is passed to the player as the "videoAttachment" extra.
     */
    public final void startPlayer(Attachment attachment) {
        Intent intent = new Intent(getContext(), AttachmentVideoActivity.class);
        intent.putExtra("videoAttachment", attachment);
        getContext().startActivity(intent);
    }

    public final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_dynamic_item_video, this);
        bindViews();
    }

    /**
     * Warns only on a mobile connection, when at least one of the two object ids is non-empty and
     * the file is over 5 * 1024 * 1024 = 5,242,880 bytes. Type 29 reads the video sub-object and
     * type 51 the note-video sub-object; any other type keeps length 0 and never warns.
     */
    public boolean shouldWarnMobileData(Attachment attachment) {
        String objectId = "";
        String objectId2 = "";
        long fileLength = 0;
        if (attachment.getAttachmentType() == 29) {
            AttVideo videoNote = attachment.getAtt_video();
            objectId = videoNote.getObjectId();
            objectId2 = videoNote.getObjectId2();
            fileLength = videoNote.getFileLength();
        } else if (attachment.getAttachmentType() == 51) {
            AttNoteVideo attNoteVideo = attachment.getAtt_noteVideo();
            objectId = attNoteVideo.getObjectId();
            objectId2 = attNoteVideo.getObjectId2();
            fileLength = attNoteVideo.getFileLength();
        }
        if (CommonUtils2.isMobileConnected(getContext()) && !(StringUtils3.isEmpty(objectId) && StringUtils3.isEmpty(objectId2)) && fileLength > 5 * 1024 * 1024) {
            return true;
        }
        return false;
    }

    /**
     * Continue opens the player; Cancel only closes the dialog.
     */
    public final void showMobileDataDialog(final Attachment attachment) {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.addMessage(R.string.comment_no_wifi_message_without_size);
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.continuation,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startPlayer(attachment);
                    }
                });
        dialog.show();
    }

    /**
     * Keeps one truncated decimal digit: 1,572,864 bytes gives mb = 1 and 524,288 * 10 / 1,048,576
     * = 5, so "1.5MB"; 1,536 bytes gives "1.5KB"; anything under 1,024 bytes is shown as whole
     * bytes, such as "500B".
     */
    public String formatFileSize(long fileSize) {
        long kb = fileSize / 1024;
        if (kb > 0) {
            long mb = fileSize / (1024 * 1024);
            if (mb > 0) {
                long temp = fileSize % (1024 * 1024);
                int percent = (int) (temp * 10 / (1024 * 1024));
                return String.valueOf(mb) + "." + percent + "MB";
            } else {
                long temp = fileSize % 1024;
                int percent = (int) (temp * 10 / 1024);
                return String.valueOf(kb) + "." + percent + "KB";
            }
        } else {
            return String.valueOf(fileSize) + "B";
        }
    }

    public final void updateView() {
        if (attVideo == null)
            return;
        if (getMeasuredWidth() <= 0) {
            return;
        }

        String coverUrl = attVideo.getCoverUrl();
        // The default is set first so a previously bound cover does not stay visible while the new
        // one loads.
        coverView.setImageResource(R.drawable.bg_img_default);
        // A remote cover is requested at the measured size through minSideUrl; any other non-empty
        // value is treated as a local file path and loaded only if the file exists.
        if (!StringUtils3.isEmpty(coverUrl) && coverUrl.startsWith("http")) {
            String imageUrl = ImageUrlUtils.minSideUrl(attVideo.getCoverUrl(), getMeasuredWidth(), getMeasuredHeight(), 1);
            ImageLoader2.loadImage(getContext(), imageUrl, coverView,
                    R.drawable.bg_img_default, R.drawable.bg_img_default,
                    getMeasuredWidth(), getMeasuredHeight());
        } else if (!StringUtils3.isEmpty(coverUrl)) {
            File file = new File(coverUrl);
            if (file.exists()) {
                ImageLoader2.loadImage(getContext(), coverUrl, coverView,
                        R.drawable.bg_img_default, R.drawable.bg_img_default,
                        getMeasuredWidth(), getMeasuredHeight());
            } else {
                coverView.setImageResource(R.drawable.bg_img_default);
            }
        } else {
            coverView.setImageResource(R.drawable.bg_img_default);
        }
        timeView.setText(formatDuration(attVideo));
        sizeView.setText(formatFileSize(attVideo.getFileLength()));
        setOnClickListener(this);
    }

    /**
     * Guesses the unit of the stored length from its ratio to the file size in MB. Up to 200 per
     * MB it is taken as seconds and converted: 60 for a 10 MB file gives 6, so 60,000 ms and
     * "01:00". Above 200 it is taken as milliseconds. With a zero file length, a positive length
     * divided by 0f is Infinity and counts as milliseconds.
     */
    public final String formatDuration(AttVideo attVideo) {
        long videoLength = attVideo.getVideoLength();
        float fileSizeInM = attVideo.getFileLength() / 1024f / 1024f;
        if (!(videoLength / fileSizeInM > 200f)) { // 秒
            videoLength = videoLength * 1000;
        }
        SimpleDateFormat formatter = null;
        if (videoLength >= 3600 * 1000) {
            formatter = new SimpleDateFormat("HH:mm:ss");
        } else {
            formatter = new SimpleDateFormat("mm:ss");
        }
        // GMT formatting of the millisecond count yields elapsed time with no local-zone offset
        // added.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return formatter.format(videoLength);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Ignores taps within 1000 ms of the previous one. Every return path calls
        // onClickEventExit to pair with the enter call above.
        if (CommonUtils.isFastClick(1000L) || attVideo == null || ImageLoader2.isActivityDestroyed(getContext())) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }

        if (type == 2) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }

        if (shouldWarnMobileData(attachment)) {
            showMobileDataDialog(attachment);
        } else {
            startPlayer(attachment);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateView();
    }

    /**
     * A null value leaves the current views as they are, because updateView returns at once.
     */
    public void setAttVideo(@Nullable AttVideo attVideo) {
        this.attVideo = attVideo;
        updateView();
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public void setType(int type) {
        this.type = type;
    }
}
