/*
 * Shows a note-video attachment either as a compact row (icon or cover thumbnail, title, size) or
 * as an expanded cover preview (sized cover, duration, size), and opens it on tap. The
 * constructors call initView, which inflates the layout and has bindViews find the children,
 * derive itemWidth and itemHeight from the screen width and pick the visible panel. Since expend
 * is still false during construction, the compact panel is chosen first; setExpend switches panels
 * and should precede bindAttachment, which fills the views from the inherited attachment and
 * status. A tap may go through a mobile-data warning dialog before openAttachment runs.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.library.app.CustomDialog;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttNoteVideo;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util4.CommonUtils2;
import app.util4.ImageLoader2;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import attachment2.AttachmentServiceLocator;

public class ViewAttachmentNoteVideo extends AttachmentView {

    public Context context;

    /**
     * Layout inflater
     */
    public LayoutInflater inflater;

    /**
     * Root view
     */
    public View rootView;

    /**
     * Remove icon
     */
    public ImageView removeIcon;

    /**
     * File size
     */
    public TextView sizeText;

    /**
     * Thumb image
     */
    public ImageView thumbImage;

    /**
     * Title text
     */
    public TextView titleText;

    public View container;

    public View rightView;

    public View expendView;

    public ImageView videoCover;

    public TextView timeText;

    public TextView expendSizeText;

    public String currentId;

    public boolean expend = false;

    /**
     * Reference proportions for the expanded cover, so itemHeight keeps a 690 by 460 shape;
     * referenceWidth plus 120 also serves as the fixed pixel height of portrait covers in
     * getCoverSize.
     */
    public static float referenceWidth = 690.0F;
    public static float referenceHeight = 460.0F;

    public int itemWidth;
    public int itemHeight;

    public int from;

    public ViewAttachmentNoteVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewAttachmentNoteVideo(Context context) {
        super(context);
        initView(context);
    }

    @Override
    public View getAttTitleView() {
        return titleText;
    }

    public View getRlcontainer() {
        return container;
    }

    @Override
    public void bindAttachment() {
        // Anything other than attachment type 51 carrying note-video data hides the whole inflated
        // layout rather than showing stale or empty content.
        if (attachment == null || attachment.getAttachmentType() != 51 || attachment.getAtt_noteVideo() == null) {
            rootView.setVisibility(GONE);
            return;
        }

        final AttNoteVideo noteVideo = attachment.getAtt_noteVideo();
        // Title and icon are only refreshed in compact mode, where they are visible; the expanded
        // panel shows duration and size instead.
        if (!expend) {
            thumbImage.setImageResource(R.drawable.lib_attachment_icon_video);
            if (CommonUtils2.isBlank(noteVideo.getFileTitle())) {
                titleText.setVisibility(GONE);
            } else {
                titleText.setText(noteVideo.getFileTitle());
                titleText.setVisibility(VISIBLE);
            }
        }
        sizeText.setText(formatFileSize(noteVideo.getFileLength()));
        sizeText.setVisibility(VISIBLE);

        if (expend) {
            String length = formatVideoLength(noteVideo);
            timeText.setText(length);
            expendSizeText.setText(formatFileSize(noteVideo.getFileLength()));
            // getCoverSize also changes the container height as a side effect, so the container
            // follows the chosen cover height.
            Point size = getCoverSize(attachment.getAtt_video());
            RequestOptions videoCoverOption = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.lib_attachment_bg_img_default)
                    .error(R.drawable.lib_attachment_bg_img_default)
                    .fallback(R.drawable.lib_attachment_bg_img_default);
            // A fixed decode size is only requested once the item dimensions are known and
            // positive.
            if (itemWidth > 0 && itemHeight > 0) {
                videoCoverOption.override(size.x, size.y);
            }
            videoCoverOption.lock();
            ViewGroup.LayoutParams coverParams = videoCover.getLayoutParams();
            coverParams.height = size.y;
            coverParams.width = size.x;
            // The cover comes from the separate video record when one exists, otherwise from the
            // note video; getCoverSize reads its rw and rh hints only from the video record.
            String coverUrl = attachment.getAtt_video() != null ? attachment.getAtt_video().getCoverUrl() : noteVideo.getCoverUrl();
            ImageLoader2.loadWithOptions(getContext(), coverUrl, videoCover, videoCoverOption);
        } else {
            // With no cover URL the compact thumbnail keeps the generic video icon set above.
            if (!CommonUtils2.isEmpty(noteVideo.getCoverUrl())) {
                ImageLoader2.loadPlaceholder(context, noteVideo.getCoverUrl(), thumbImage, R.drawable.lib_attachment_bg_circle_border_f4f5f6);
            }
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Taps within 1000 ms of the previous accepted one are dropped; the exit hook
                // still runs before returning so the click instrumentation stays paired.
                if (CommonUtils2.isClickThrottledFor(1000L)) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                // 流量提醒
                boolean showWifi = CommonUtils2.isMobileConnected(context)
                    && (!CommonUtils2.isEmpty(noteVideo.getObjectId()) || !CommonUtils2.isEmpty(noteVideo.getObjectId2()))
                    && noteVideo.getFileLength() > 5242880L;

                if (showWifi) {
                    showNoWifiDialog();
                } else {
                    openAttachment();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Status 1 shows the remove button
        if (status == 1) {
            // The listener is cleared in the other branch so a view reused with a different status
            // does not keep the delete action.
            removeIcon.setVisibility(VISIBLE);
            removeIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    showDeleteDialog();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            removeIcon.setVisibility(GONE);
            removeIcon.setOnClickListener(null);
        }
    }

    /**
     * Converts a byte count using 1024-based units with one decimal, e.g. 1536 gives kiloByte 1
     * and (512 × 10) / 1024 = 5, so "1.5KB"; 1023 gives "1023B". Integer division cuts the decimal
     * instead of rounding, and zero or negative sizes fall into the byte branch, e.g. -2048 gives
     * "-2048B".
     */
    public String formatFileSize(long fileSize) {
        String fileSizeString;

        long kiloByte = fileSize / 1024;
        if (kiloByte <= 0) fileSizeString = fileSize + "B";
        else {
            long megaByte = fileSize / (1024 * 1024);
            if (megaByte <= 0) fileSizeString = kiloByte + "." + ((fileSize % 1024) * 10 / 1024) + "KB";
            else {
                long gigaByte = fileSize / (1024 * 1024 * 1024);
                if (gigaByte <= 0)
                    fileSizeString = megaByte + "." + ((fileSize % (1024 * 1024)) * 10 / (1024 * 1024)) + "MB";
                else
                    fileSizeString = gigaByte + "." + ((fileSize % (1024 * 1024 * 1024)) * 10 / (1024 * 1024 * 1024)) + "GB";
            }
        }
        return fileSizeString;
    }

    /**
     * Picks the expanded cover size from the rw and rh query parameters of the video's cover URL:
     * no video or cover gives itemWidth by itemHeight, missing or zero dimensions give an
     * itemWidth square, landscape or square covers give itemWidth by itemHeight, and portrait
     * covers get a height of 690 + 120 = 810 px with a width scaled to their aspect ratio. A
     * non-numeric parameter makes Integer.parseInt throw NumberFormatException, which this method
     * does not catch.
     */
    public Point getCoverSize(AttVideo attVideo) {
        Point size = new Point();

        if (attVideo == null || CommonUtils2.isEmpty(attVideo.getCoverUrl())) {
            size.x = itemWidth;
            size.y = itemHeight;
        } else {
            String coverUrl = attVideo.getCoverUrl();
            String rw = Uri.parse(coverUrl).getQueryParameter("rw");
            String rh = Uri.parse(coverUrl).getQueryParameter("rh");


            int w = 0, h = 0;
            if (!CommonUtils2.isEmpty(rw) && !CommonUtils2.isEmpty(rh)) {
                w = Integer.parseInt(rw);
                h = Integer.parseInt(rh);
            }
            if (w == 0 || h == 0) {
                size.x = size.y = itemWidth;
            } else if (w >= h) {
                size.x = itemWidth;
                size.y = itemHeight;
            } else if (w < h) {
                float height = referenceWidth + 120;
                size.y = (int) height;

                // For example rw=720 and rh=1280 give 810 / 1280 × 720 = 455.6, truncated to 455
                // px wide.
                size.x = (int) (height / h * w);
            }
        }

        // The container's existing layout params are changed in place: its height follows the
        // cover and it is centred horizontally.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        params.height = size.y;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        return size;
    }

    /**
     * Returns mm:ss, or HH:mm:ss from one hour up, after guessing the unit of the stored length
     * from its ratio to the file size in megabytes.
     */
    public final String formatVideoLength(AttNoteVideo noteVideo) {
        long time = noteVideo.getVideoLength();
        // For a 10 MB file, 60000 gives a ratio of 6000 and stays milliseconds, while 60 gives 6
        // and becomes 60000. A zero file length makes the ratio infinite for any positive length,
        // so that value is kept as milliseconds.
        float kbs = time / (noteVideo.getFileLength()/1024f/1024f);
        // Lengths that don't look like milliseconds are treated as seconds
        if(!(kbs > 200)) {
            time = time * 1000;
        }
        SimpleDateFormat format;
        if (time >= 1000 * 60 * 60) {
            format = new SimpleDateFormat("HH:mm:ss");
        } else {
            format = new SimpleDateFormat("mm:ss");
        }
        // Formatting the duration as an epoch time in GMT keeps the device's time-zone offset out
        // of it; HH wraps back to 00 after 24 hours.
        format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return format.format(time);
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Open attachment
     */
    public final void openAttachment() {
        AttachmentServiceLocator.getServiceProvider().shareAttachment(getContext(), attachment);
    }


    /**
     * Initialize views
     *
     * @param context Context
     */
    public final void initView(Context context) {
        // Every field that bindAttachment uses is set from here, so each constructor runs this
        // before any bind.
        this.context = context;
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.lib_attachment_view_note_video_file, null);

        android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(rootView, params);
        bindViews(rootView);
    }

    public final void bindViews(View rootView) {
        removeIcon = (ImageView) rootView.findViewById(R.id.iv_remove);
        sizeText = (TextView) rootView.findViewById(R.id.tvSize);
        expendSizeText = (TextView) rootView.findViewById(R.id.tvSize_expend);
        container = rootView.findViewById(R.id.rlcontainer);
        rightView = rootView.findViewById(R.id.rlRight);
        expendView = rootView.findViewById(R.id.rl_expend);
        videoCover = (ImageView) rootView.findViewById(R.id.videoCover);
        timeText = (TextView) rootView.findViewById(R.id.tvTime);
        thumbImage = (ImageView) rootView.findViewById(R.id.ivImage);
        titleText = (TextView) rootView.findViewById(R.id.tvTitle);

        // Screen width minus 30 dp, e.g. 1080 px at density 3 gives 1080 − 90 = 990 px, and
        // itemHeight becomes 990 / 690 × 460 = 660 px.
        itemWidth = (int) (ScreenUtil.getScreenSize(ScreenUtil.getDisplay(getContext())).getWidth()
                - DimensionUtils.dpToPx(getContext(), 30.0F));
        itemHeight = (int) (itemWidth / referenceWidth * referenceHeight);

        // During construction expend is still false, so this always takes the compact branch;
        // setExpend repeats the same switch later.
        if (expend) {
            expendView.setVisibility(VISIBLE);
            rightView.setVisibility(GONE);
            container.setBackgroundColor(0);
        } else {
            expendView.setVisibility(GONE);
            rightView.setVisibility(VISIBLE);
            container.setBackgroundResource(R.drawable.lib_attachment_bg_circle_border_f4f5f6);
        }
    }

    /**
     * Show delete dialog
     */
    public final void showDeleteDialog() {
        CustomDialog alertDialog = new CustomDialog(context);
        alertDialog.addMessageById(R.string.lib_attachment_delete_attachemt_message);
        alertDialog.setCancelButtonById(R.string.lib_attachment_comment_cancle, null);
        alertDialog.setOkButtonById(R.string.lib_attachment_common_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming only reports to the registered listeners; this view does not remove
                // the attachment itself.
                notifyClickListeners();
            }
        });
        alertDialog.show();
    }
    /**
     * Set attachment background
     *
     * @param drawable Background drawable
     */
    @Override
    public void setAttBackground(Drawable drawable) {
        setBackground(drawable);
    }

    public void setCurrentId(String currentId) {
        this.currentId = currentId;
    }

    public void setExpend(boolean expend) {
        this.expend = expend;
        // Only panels and backgrounds change here; the newly shown panel is filled by the next
        // bindAttachment call.
        if (expend) {
            expendView.setVisibility(VISIBLE);
            rightView.setVisibility(GONE);
            container.setBackgroundColor(0);
        } else {
            expendView.setVisibility(GONE);
            rightView.setVisibility(VISIBLE);
            container.setBackgroundResource(R.drawable.lib_attachment_bg_circle_border_f4f5f6);
        }
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public final void showNoWifiDialog() {
        CustomDialog alertDialog = new CustomDialog(context);
        alertDialog.addMessageById(R.string.lib_attachment_comment_no_wifi_message_without_size);
        alertDialog.setCancelButtonById(R.string.lib_attachment_comment_cancle, null);
        alertDialog.setOkButtonById(R.string.lib_attachment_continuation, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Continuing leads to the same openAttachment call a tap makes when no warning is
                // needed.
                openAttachment();
            }
        });
        alertDialog.show();
    }

}
