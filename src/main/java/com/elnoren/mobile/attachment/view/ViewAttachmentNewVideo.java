/*
 * Shows one video attachment either as a compact row (icon, title, size, progress ring) or as an
 * expanded cover layout, and keeps that display in step with upload events. The constructors
 * inflate the layout and cache its child views. bindAttachment then fills them from the inherited
 * attachment and calls refreshState, which picks a state from the video's status, its object ids
 * and the storage service. While the window is visible, uploadListener is registered with the
 * storage service, and its callbacks switch between the show* state methods only for events whose
 * from, id, type and local file path match this view. The expend flag decides which set of views
 * each state method writes to.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import app.util4.CommonUtils2;
import com.gartetor.util.ImageLoader2;
import attachment2.AttachmentServiceLocator;
import app.attachment.UploadListener;

import com.bumptech.glide.request.RequestOptions;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.library.app.CustomDialog;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.attachment.view.widget.VoicePlayProgressView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Also acts as the click listener for both progress layouts (see onClick). The whole view's own
 * click listener is set in bindAttachment.
 */
public class ViewAttachmentNewVideo extends AttachmentView implements View.OnClickListener {
    /**
     * designWidth and designHeight fix the aspect ratio of the default cover box, 690:460, which
     * is 3:2. They are mutable statics shared by every instance, and calcCoverSize also uses
     * designWidth to set the height of a portrait cover.
     */
    public static float designWidth = 690.0F;
    public static float designHeight = 460.0F;
    /**
     * Set once in bindViews from the display width. itemHeight is derived from it with the design
     * ratio, and calcCoverSize falls back to both values.
     */
    public int itemWidth;
    public int itemHeight;
    public TextView timeText;
    public ImageView coverImage;
    /**
     * Read by bindAttachment, refreshState and every show* method to choose between the compact
     * views and the *Expend views. It is still false while bindViews runs from the constructor,
     * because field initializers run after super() and before init.
     */
    public boolean expend = false;
    public View rightLayout;
    public View expendLayout;
    public ImageView removeButton;
    public TextView sizeText;
    public TextView sizeTextExpend;
    public TextView processText;
    public TextView processTextExpend;
    public View processLayout;
    public View processLayoutExpend;
    public VoicePlayProgressView progressView;
    public VoicePlayProgressView progressViewExpend;
    public TextView processPercentText;
    public TextView titleText;
    public View rootView;
    public View container;
    public Context context;
    public ImageView image;
    public LayoutInflater inflater;
    /**
     * Compared with UploadAttachment.getId() in isCurrentAttachment and passed to the storage
     * service. While it is null, events whose id is also null still count as matching.
     */
    public String currentId;
    /**
     * Each upload event must report the same getFrom() value, and the value is passed to the
     * storage service in refreshState and onClick.
     */
    public int from;

    public ViewAttachmentNewVideo(Context context) {
        super(context);
        init(context);
    }

    public ViewAttachmentNewVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Called for a video with status 2 and when an upload is canceled. It hides progress and shows
     * the not-exist text in the error colour. In expanded mode it also resizes and reloads the
     * cover, so the expanded layout is complete even when this is the first state applied.
     */
    public void showNotExistState() {
        if (expend) {
            progressViewExpend.setShowProgress(false);
            sizeTextExpend.setText(R.string.lib_attachment_voiceattachment_upload_notExist);
            sizeTextExpend.setTextColor(0xFFFF3B30);
            processTextExpend.setVisibility(View.INVISIBLE);
            processLayoutExpend.setVisibility(View.GONE);
            processLayoutExpend.setClickable(false);
            timeText.setText(formatDuration(attachment.getAtt_video()));
            //获取视频高度，并重设视频layout大小，设置图片
            Point point = calcCoverSize(attachment.getAtt_video());
            RequestOptions options = RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.lib_attachment_bg_img_default)//在ImageView加载过程中显示的图片
                    .error(R.drawable.lib_attachment_bg_img_default)//显示在加载失败的图片
                    .fallback(R.drawable.lib_attachment_bg_img_default);//空的URI时显示的图片

            // Glide is asked for a fixed decode size only once the screen-derived item size is
            // known to be positive. Otherwise Glide sizes the image from the view.
            if (itemWidth > 0 && itemHeight > 0) {
                options.override(point.x, point.y);
            }
            // Locks the built options so that later code cannot change them while the loader uses
            // them.
            options.lock();

            // The params object returned by getLayoutParams is edited in place. The new size takes
            // effect on the next layout pass, not through a new params object.
            ViewGroup.LayoutParams cl = coverImage.getLayoutParams();
            cl.height = point.y;
            cl.width = point.x;
            // The expanded cover goes through app.util4.ImageLoader2 with the Glide options above.
            // The compact thumbnail uses the imported com.gartetor.util.ImageLoader2 with a
            // placeholder resource instead.
            app.util4.ImageLoader2.loadWithOptions(getContext(), attachment.getAtt_video().getCoverUrl(), coverImage, options);
        } else {
            progressView.setShowProgress(false);
            sizeText.setText(R.string.lib_attachment_voiceattachment_upload_notExist);
            sizeText.setTextColor(0xFFFF3B30);

            processLayout.setVisibility(View.GONE);
            processLayout.setClickable(false);
            // With an empty cover URL no load is started, so the compact image keeps the video
            // icon set in bindAttachment.
            if (!CommonUtils2.isEmpty(attachment.getAtt_video().getCoverUrl())) {
                ImageLoader2.loadImage(context, attachment.getAtt_video().getCoverUrl(), image, R.drawable.lib_attachment_bg_circle_border_f4f5f6);
            }
        }
    }

    /**
     * Driven by onUploadProgress with byte counts. The percentage is truncated, not rounded: 300
     * of 1200 gives 300*1.0/1200*100 = 25, and 1199 of 1200 gives 99. If maxLength is 0 the double
     * division gives Infinity (or NaN for 0/0), which the int cast turns into Integer.MAX_VALUE or
     * 0.
     */
    public void showUploadProgress(int curLength, int maxLength) {
        if (expend) {
            progressViewExpend.setShowProgress(true);
            progressViewExpend.setImageResource(R.drawable.lib_attachment_voice_upload_bg);
            progressViewExpend.setMaxLength(maxLength);
            progressViewExpend.setCurLength(curLength);
            processTextExpend.setText(formatSize(curLength) + "/" + formatSize(maxLength));
            processTextExpend.setTextColor(0xFF999999);
            processTextExpend.setVisibility(View.VISIBLE);
            processLayoutExpend.setVisibility(View.VISIBLE);
            processTextExpend.setText((int) (curLength * 1.0 / maxLength * 100) + "%");
            processLayoutExpend.setClickable(false);
        } else {
            progressView.setShowProgress(true);
            progressView.setImageResource(R.drawable.lib_attachment_voice_upload_bg);
            progressView.setMaxLength(maxLength);
            progressView.setCurLength(curLength);
            // The compact size label becomes "sent/total" using formatSize, for example
            // "512.0KB/1.0MB".
            sizeText.setText(formatSize(curLength) + "/" + formatSize(maxLength));
            sizeText.setTextColor(0xFF999999);
            processLayout.setVisibility(View.VISIBLE);
            processPercentText.setVisibility(View.VISIBLE);
            processPercentText.setText((int) (curLength * 1.0 / maxLength * 100) + "%");
            processLayout.setClickable(false);
        }


    }

    /**
     * Restores the state of a finished upload: no progress, the file size in the normal colour,
     * and in expanded mode a refreshed duration and cover. onUploadCompleted calls it before it
     * replaces the attachment's video.
     */
    public void showDefaultState() {
        if (expend) {
            progressViewExpend.setShowProgress(false);
            sizeTextExpend.setText(formatSize(attachment.getAtt_video().getFileLength()));
            sizeTextExpend.setTextColor(0xFF999999);
            processTextExpend.setVisibility(View.INVISIBLE);
            processLayoutExpend.setVisibility(View.GONE);
            processLayoutExpend.setClickable(false);
            timeText.setText(formatDuration(attachment.getAtt_video()));
            //获取视频高度，并重设视频layout大小，设置图片
            Point point = calcCoverSize(attachment.getAtt_video());
            RequestOptions options = RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.lib_attachment_bg_img_default)//在ImageView加载过程中显示的图片
                    .error(R.drawable.lib_attachment_bg_img_default)//显示在加载失败的图片
                    .fallback(R.drawable.lib_attachment_bg_img_default);//空的URI时显示的图片

            if (itemWidth > 0 && itemHeight > 0) {
                options.override(point.x, point.y);
            }
            options.lock();

            ViewGroup.LayoutParams cl = coverImage.getLayoutParams();
            cl.height = point.y;
            cl.width = point.x;
            app.util4.ImageLoader2.loadWithOptions(getContext(), attachment.getAtt_video().getCoverUrl(), coverImage, options);

        } else {
            progressView.setShowProgress(false);
            sizeText.setText(formatSize(attachment.getAtt_video().getFileLength()));
            sizeText.setTextColor(0xFF999999);
            processLayout.setVisibility(View.GONE);
            processLayout.setClickable(false);
            if (!CommonUtils2.isEmpty(attachment.getAtt_video().getCoverUrl())) {
                ImageLoader2.loadImage(context, attachment.getAtt_video().getCoverUrl(), image, R.drawable.lib_attachment_bg_circle_border_f4f5f6);
            }
        }

    }

    @Override
    public View getAttTitleView() {
        // Returns the compact title label. In expanded mode bindAttachment never writes it.
        return titleText;
    }

    /**
     * Exposes the layout whose height calcCoverSize sets.
     */
    public View getRlcontainer() {
        return container;
    }

    /**
     * Fills the views from the inherited attachment, installs the click handlers and applies the
     * current upload state. expend must already have its final value, because the compact and
     * expanded branches write different views.
     */
    @Override
    public void bindAttachment() {
        // Only attachment types 28 and 29 that carry a video are shown. Anything else hides the
        // inflated root and returns before any listener is set, so earlier listeners stay as they
        // were.
        if (attachment == null
                || (!(attachment.getAttachmentType() == 29
                || attachment.getAttachmentType() == 28))
                || attachment.getAtt_video() == null) {
            rootView.setVisibility(GONE);
            return;
        }
        final AttVideo video = attachment.getAtt_video();
        // The compact row always shows the video icon, and it hides the title when the title is
        // blank rather than leaving an empty line.
        if (!expend) {
            image.setImageResource(R.drawable.lib_attachment_icon_video);

            if (CommonUtils2.isBlank(video.getFileTitle())) {
                titleText.setVisibility(GONE);
            } else {
                titleText.setText(video.getFileTitle());
                titleText.setVisibility(VISIBLE);
            }
        }
        // The compact size label is written in both modes, so it is already correct if
        // setExpend(false) is called later.
        sizeText.setText(formatSize(video.getFileLength()));
        sizeText.setVisibility(VISIBLE);

        if (expend) {
            timeText.setText(formatDuration(video));
            sizeTextExpend.setText(formatSize(video.getFileLength()));
            //获取视频高度，并重设视频layout大小，设置图片
            Point point = calcCoverSize(attachment.getAtt_video());
            RequestOptions options = RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.lib_attachment_bg_img_default)//在ImageView加载过程中显示的图片
                    .error(R.drawable.lib_attachment_bg_img_default)//显示在加载失败的图片
                    .fallback(R.drawable.lib_attachment_bg_img_default);//空的URI时显示的图片

            if (itemWidth > 0 && itemHeight > 0) {
                options.override(point.x, point.y);
            }
            options.lock();

            ViewGroup.LayoutParams cl = coverImage.getLayoutParams();
            cl.height = point.y;
            cl.width = point.x;
            app.util4.ImageLoader2.loadWithOptions(getContext(), attachment.getAtt_video().getCoverUrl(), coverImage, options);
        } else {
            if (!CommonUtils2.isEmpty(video.getCoverUrl())) {
                ImageLoader2.loadImage(context, video.getCoverUrl(), image, R.drawable.lib_attachment_bg_circle_border_f4f5f6);
            }

        }


        // The listener captures the video from this bind. If the attachment later receives a new
        // AttVideo, for example in onUploadCompleted, the click still checks the old one.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils2.isClickThrottledFor(1000L)) {
                    return;
                }

                // The dialog is shown only on a mobile connection, only for a video that has an
                // object id, and only when it is larger than 5 * 1024 * 1024 = 5,242,880 bytes. A
                // 6,000,000-byte uploaded video on mobile data asks first, and the same file on
                // another network plays at once.
                if ((CommonUtils2.isMobileConnected(context))
                        && (!CommonUtils2.isEmpty(video.getObjectId()) || !CommonUtils2.isEmpty(video.getObjectId2()))
                        && (video.getFileLength() > 5 * 1024 * 1024)) {
                    showNoWifiDialog();
                } else {
                    playVideo();
                }
            }
        });
        // Runs after the listeners are set. It also makes the root visible again after an earlier
        // bind had hidden it.
        refreshState();

        // The remove button and its delete dialog exist only when the inherited status is 1.
        // Otherwise the old listener is cleared so a recycled view cannot delete the wrong
        // attachment.
        if (status == 1) {
            removeButton.setVisibility(View.VISIBLE);
            removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog();
                }
            });
        } else {
            removeButton.setVisibility(View.GONE);
            removeButton.setOnClickListener(null);
        }
    }

    @Override
    public void setAttBackground(Drawable background) {
        // Sets the background on this wrapper view, not on the inflated container.
        setBackground(background);
    }


    public void setCurrentId(String currentId) {
        this.currentId = currentId;
    }

    /**
     * Uses Objects.equals, so two null ids count as equal. A null event never matches.
     */
    public final boolean isCurrentAttachment(UploadAttachment uploadAttachment) {
        if (uploadAttachment == null) {
            return false;
        }

        if (!Objects.equals(currentId, uploadAttachment.getId())) {
            return false;
        } else {
            return true;
        }
    }

    public void setFrom(int from) {
        this.from = from;
    }

    /**
     * Switches the visibility of the two layouts and the container background, exactly as
     * bindViews does. It does not rebind content, so call it before bindAttachment or call
     * bindAttachment again afterwards.
     */
    public void setExpend(boolean expend) {
        this.expend = expend;

        if (expend) {
            expendLayout.setVisibility(View.VISIBLE);
            rightLayout.setVisibility(View.GONE);
            processLayout.setVisibility(View.GONE);
            // The expanded cover is shown without the rounded border background used by the
            // compact row.
            container.setBackgroundColor(Color.TRANSPARENT);//去背景
        } else {
            expendLayout.setVisibility(View.GONE);
            rightLayout.setVisibility(View.VISIBLE);
            processLayout.setVisibility(View.VISIBLE);
            container.setBackgroundResource(R.drawable.lib_attachment_bg_circle_border_f4f5f6);
        }

    }

    /**
     * Each callback runs the same filter chain and returns early at the first mismatch: a null
     * event, a different from value, a different id, or a different attachment type. Next it
     * checks whether this attachment already has an object id, whether the event has an attachment
     * and a video with a file path, and finally whether that path equals this attachment's local
     * path. Only then does it change the display.
     */
    public UploadListener uploadListener = new UploadListener() {
        @Override
        public void onUploadStarted(UploadAttachment uploadAttachment) {
            if (uploadAttachment == null) {
                return;
            }

            if (uploadAttachment.getFrom() != from) {
                return;
            }

            if (!isCurrentAttachment(uploadAttachment)) {
                return;
            }

            if (uploadAttachment.getAttachmentType() != attachment.getAttachmentType()) {
                return;
            }


            // A video with either object id is already uploaded, so late events for it are
            // ignored.
            if (!CommonUtils2.isEmpty(attachment.getAtt_video().getObjectId())
                    || !CommonUtils2.isEmpty(attachment.getAtt_video().getObjectId2())) {
                return;
            }

            if (uploadAttachment.getAttachment() == null) {
                return;
            }

            AttVideo curAttVideo = uploadAttachment.getAttachment().getAtt_video();
            if (curAttVideo == null || CommonUtils2.isEmpty(curAttVideo.getFile_path())) {
                return;
            }

            // The local file path is the key that ties an upload event to this particular video.
            if (Objects.equals(curAttVideo.getFile_path(), attachment.getAtt_video().getFile_path())) {
                showUploadingState();
            }
        }

        // Its checks differ from the other callbacks: only getObjectId, not getObjectId2, blocks
        // it, and the local file path must not be null.
        @Override
        public void onUploadCompleted(UploadAttachment uploadAttachment) {
            if (uploadAttachment == null) {
                return;
            }

            if (uploadAttachment.getFrom() != from) {
                return;
            }

            if (!isCurrentAttachment(uploadAttachment)) {
                return;
            }

            if (uploadAttachment.getAttachmentType() != attachment.getAttachmentType()) {
                return;
            }

            if (!CommonUtils2.isEmpty(attachment.getAtt_video().getObjectId())) {
                return;
            }

            // A null local path means an earlier completion has already been applied.
            if (attachment.getAtt_video().getFile_path() == null) {
                return;
            }

            if (uploadAttachment.getAttachment() == null) {
                return;
            }

            AttVideo curAttVideo = uploadAttachment.getAttachment().getAtt_video();
            if (curAttVideo == null || CommonUtils2.isEmpty(curAttVideo.getFile_path())) {
                return;
            }

            // The default state is drawn from the old video first. Then the uploaded video, with
            // its file path cleared, replaces the attachment's video. Later events no longer match
            // on path, and refreshState will see the object id the uploaded video carries.
            if (Objects.equals(curAttVideo.getFile_path(), attachment.getAtt_video().getFile_path())) {
                showDefaultState();
                curAttVideo.setFile_path(null);
                attachment.setAtt_video(curAttVideo);
            }
        }

        // Shows the failed state, whose progress layout is clickable and leads to onClick.
        @Override
        public void onUploadFailed(UploadAttachment uploadAttachment) {
            if (uploadAttachment == null) {
                return;
            }

            if (uploadAttachment.getFrom() != from) {
                return;
            }

            if (!isCurrentAttachment(uploadAttachment)) {
                return;
            }

            if (uploadAttachment.getAttachmentType() != attachment.getAttachmentType()) {
                return;
            }

            if (!CommonUtils2.isEmpty(attachment.getAtt_video().getObjectId())
                    || !CommonUtils2.isEmpty(attachment.getAtt_video().getObjectId2())) {
                return;
            }

            if (uploadAttachment.getAttachment() == null) {
                return;
            }

            AttVideo curAttVideo = uploadAttachment.getAttachment().getAtt_video();
            if (curAttVideo == null || CommonUtils2.isEmpty(curAttVideo.getFile_path())) {
                return;
            }

            if (Objects.equals(curAttVideo.getFile_path(), attachment.getAtt_video().getFile_path())) {
                showUploadFailedState();
            }
        }

        // Forwards the raw byte counts to showUploadProgress. No throttling is done here.
        @Override
        public void onUploadProgress(UploadAttachment uploadAttachment, int curLength, int maxLength) {
            if (uploadAttachment == null) {
                return;
            }

            if (uploadAttachment.getFrom() != from) {
                return;
            }

            if (!isCurrentAttachment(uploadAttachment)) {
                return;
            }

            if (uploadAttachment.getAttachmentType() != attachment.getAttachmentType()) {
                return;
            }

            if (!CommonUtils2.isEmpty(attachment.getAtt_video().getObjectId())
                    || !CommonUtils2.isEmpty(attachment.getAtt_video().getObjectId2())) {
                return;
            }

            if (uploadAttachment.getAttachment() == null) {
                return;
            }

            AttVideo curAttVideo = uploadAttachment.getAttachment().getAtt_video();
            if (curAttVideo == null || CommonUtils2.isEmpty(curAttVideo.getFile_path())) {
                return;
            }

            if (Objects.equals(curAttVideo.getFile_path(), attachment.getAtt_video().getFile_path())) {
                showUploadProgress(curLength, maxLength);
            }
        }

        // Unlike the other callbacks, this one does not check the object ids, so a cancel event
        // that matches on path shows the not-exist state even for an uploaded video.
        @Override
        public void onUploadCanceled(UploadAttachment uploadAttachment) {
            if (uploadAttachment == null) {
                return;
            }

            if (uploadAttachment.getFrom() != from) {
                return;
            }

            if (!isCurrentAttachment(uploadAttachment)) {
                return;
            }

            if (uploadAttachment.getAttachmentType() != attachment.getAttachmentType()) {
                return;
            }

            if (uploadAttachment.getAttachment() == null) {
                return;
            }

            AttVideo curAttVideo = uploadAttachment.getAttachment().getAtt_video();
            if (curAttVideo == null || CommonUtils2.isEmpty(curAttVideo.getFile_path())) {
                return;
            }

            if (Objects.equals(curAttVideo.getFile_path(), attachment.getAtt_video().getFile_path())) {
                showNotExistState();
            }
        }
    };

    /**
     * Runs from both constructors. The layout is inflated without a parent and then added with
     * MATCH_PARENT width and WRAP_CONTENT height, so the layout file's own root params are not
     * used.
     */
    public final void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.lib_attachment_view_newvideo_file, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(rootView, lp);
        bindViews(rootView);
    }

    /**
     * Caches every child view and sets the initial visibility. Each later method depends on these
     * fields, so the layout must contain every id looked up here.
     */
    public final void bindViews(View rootView) {
        removeButton = (ImageView) rootView.findViewById(R.id.iv_remove);
        sizeText = (TextView) rootView.findViewById(R.id.tvSize);
        sizeTextExpend = (TextView) rootView.findViewById(R.id.tvSize_expend);
        container = rootView.findViewById(R.id.rlcontainer);
        rightLayout = rootView.findViewById(R.id.rlRight);
        expendLayout = rootView.findViewById(R.id.rl_expend);

        progressView = (VoicePlayProgressView) rootView.findViewById(R.id.vPlayProgressView);
        progressViewExpend = (VoicePlayProgressView) rootView.findViewById(R.id.vPlayProgressView_expend);
        processPercentText = (TextView) rootView.findViewById(R.id.tv_process);
        processTextExpend = (TextView) rootView.findViewById(R.id.tv_process_expend);
        processLayout = rootView.findViewById(R.id.rl_process);
        processLayoutExpend = rootView.findViewById(R.id.rl_process_expend);
        // Both progress layouts start hidden and not clickable, with this view as their click
        // handler. The state methods make them clickable only in the failed or not-uploaded
        // states.
        processLayout.setVisibility(View.GONE);// 默认为隐藏
        processLayout.setOnClickListener(this);
        processLayout.setClickable(false);
        processLayoutExpend.setOnClickListener(this);
        processLayoutExpend.setClickable(false);
        processLayoutExpend.setVisibility(View.GONE);// 默认为隐藏
        coverImage = rootView.findViewById(R.id.videoCover);
        timeText = rootView.findViewById(R.id.tvTime);
        image = (ImageView) rootView.findViewById(R.id.ivImage);
        titleText = (TextView) rootView.findViewById(R.id.tvTitle);
        // The tvProcess label is hidden here and never shown by this class. The percentage goes to
        // processPercentText instead.
        processText = (TextView) rootView.findViewById(R.id.tvProcess);
        processText.setVisibility(View.GONE);

        // The width is the display width from ScreenUtil minus 30dp, converted to pixels. It is
        // measured once, so it is not recalculated if the display size changes later.
        itemWidth = (int) (ScreenUtil.getDisplay(ScreenUtil.getWindowManager(getContext())).getWidth()
                - DimensionUtils.dpToPx(getContext(), 30.0F));

        // With the 690:460 ratio, an itemWidth of 1050 gives 1050 / 690 * 460 = 700.
        itemHeight = (int) (itemWidth / designWidth * designHeight);

        // When called from init this always takes the compact branch, because expend is still
        // false.
        if (expend) {
            expendLayout.setVisibility(View.VISIBLE);
            rightLayout.setVisibility(View.GONE);
            processLayout.setVisibility(View.GONE);
            container.setBackgroundColor(Color.TRANSPARENT);//去背景
        } else {
            expendLayout.setVisibility(View.GONE);
            rightLayout.setVisibility(View.VISIBLE);
            processLayout.setVisibility(View.VISIBLE);
            container.setBackgroundResource(R.drawable.lib_attachment_bg_circle_border_f4f5f6);
        }
    }

    /**
     * Needs a bound attachment with a non-null video, which bindAttachment checks before calling
     * it. It is also called after a click on a progress layout, to show whatever the storage
     * service reports next.
     */
    public final void refreshState() {
        rootView.setVisibility(View.VISIBLE);
        AttVideo att_video = attachment.getAtt_video();
        // 状态2: 文件不存在
        if (att_video.getStatus() == 2) {
            showNotExistState();
        } else {
            if (expend) {
                // Either object id means the upload has finished, and only the size is shown.
                if (!CommonUtils2.isEmpty(att_video.getObjectId2()) || !CommonUtils2.isEmpty(att_video.getObjectId())) {// 上传完成
                    processLayout.setVisibility(View.GONE);
                    processLayout.setClickable(false);
                    sizeText.setText(formatSize(att_video.getFileLength()));
                    sizeText.setVisibility(View.VISIBLE);
                    sizeText.setTextColor(0xFF999999);
                } else {// 上传未完成
                    // The storage service reports the upload state of this attachment for the
                    // current from and id. 1 and 0 have the meanings marked below, and any other
                    // value is handled like "not uploaded" with a clickable refresh icon.
                    int uploadState = AttachmentServiceLocator.getStorageService().getVoiceDuration(attachment, from, currentId);
                    if (uploadState == 1) { // 上传失败
                        progressViewExpend.setImageResource(R.drawable.lib_attachment_voice_upload_refresh_bg);
                        processTextExpend.setText(R.string.lib_attachment_voiceattachment_upload_failed);
                        processTextExpend.setTextColor(0xFFFF3B30);
                        processLayoutExpend.setVisibility(View.VISIBLE);
                        processLayoutExpend.setClickable(true);
                    } else if (uploadState == 0) {// 等待上传
                        processLayoutExpend.setVisibility(View.GONE);
                        processTextExpend.setVisibility(View.INVISIBLE);
                        processTextExpend.setText(R.string.lib_attachment_voiceattachment_wait_upload);
                        processTextExpend.setTextColor(0xFF999999);
                        processLayoutExpend.setClickable(false);
                    } else {
                        processTextExpend.setText(R.string.lib_attachment_voiceattachment_unupload);
                        processTextExpend.setTextColor(0xFFFF3B30);
                        processTextExpend.setVisibility(View.INVISIBLE);
                        progressViewExpend.setImageResource(R.drawable.lib_attachment_voice_upload_refresh_bg);
                        processLayoutExpend.setVisibility(View.VISIBLE);
                        processLayoutExpend.setClickable(true);
                    }

                }
            } else {
                if (!CommonUtils2.isEmpty(att_video.getObjectId2()) || !CommonUtils2.isEmpty(att_video.getObjectId())) {// 上传完成
                    processLayout.setVisibility(View.GONE);
                    processLayout.setClickable(false);
                    sizeText.setText(formatSize(att_video.getFileLength()));
                    sizeText.setVisibility(View.VISIBLE);
                    sizeText.setTextColor(0xFF999999);
                } else {// 上传未完成
                    int uploadState = AttachmentServiceLocator.getStorageService().getVoiceDuration(attachment, from, currentId);
                    // In compact mode the failure is shown through the refresh icon and the size
                    // label colour, with the percentage hidden.
                    if (uploadState == 1) { // 上传失败
                        progressView.setImageResource(R.drawable.lib_attachment_voice_upload_refresh_bg);
                        processTextExpend.setText(R.string.lib_attachment_voiceattachment_upload_failed);
                        sizeText.setTextColor(0xFFFF3B30);
                        processLayout.setVisibility(View.VISIBLE);
                        processPercentText.setVisibility(View.GONE);
                        processLayout.setClickable(true);
                    } else if (uploadState == 0) {// 等待上传
                        processLayout.setVisibility(View.GONE);
                        processPercentText.setVisibility(View.GONE);
                        processTextExpend.setText(R.string.lib_attachment_voiceattachment_wait_upload);
                        sizeText.setTextColor(0xFF999999);
                        processLayout.setClickable(false);
                    } else {
                        processTextExpend.setText(R.string.lib_attachment_voiceattachment_unupload);
                        sizeText.setTextColor(0xFFFF3B30);
                        processPercentText.setVisibility(View.GONE);
                        progressView.setImageResource(R.drawable.lib_attachment_voice_upload_refresh_bg);
                        processLayout.setVisibility(View.VISIBLE);
                        processLayout.setClickable(true);
                    }

                }
            }
        }
    }

    /**
     * Confirmation before removal. Only the OK button acts, by calling the inherited
     * notifyClickListeners, and cancel just closes the dialog.
     */
    public final void showDeleteDialog() {
        final CustomDialog dialog = new CustomDialog(context);
        dialog.addMessageById(R.string.lib_attachment_delete_attachemt_message);
        dialog.setCancelButtonById(R.string.lib_attachment_comment_cancle, null);
        dialog.setOkButtonById(R.string.lib_attachment_common_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyClickListeners();
            }
        });
        dialog.show();
    }

    /**
     * Asks before opening a large uploaded video on mobile data. Continue opens it through
     * playVideo, and cancel does nothing.
     */
    public final void showNoWifiDialog() {
        final CustomDialog dialog = new CustomDialog(context);
        dialog.addMessageById(R.string.lib_attachment_comment_no_wifi_message_without_size);
        dialog.setCancelButtonById(R.string.lib_attachment_comment_cancle, null);
        dialog.setOkButtonById(R.string.lib_attachment_continuation, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                playVideo();
            }
        });
        dialog.show();
    }

    /**
     * Called when a matching upload starts. It shows the ring with the upload icon but sets no
     * numbers, which arrive later through showUploadProgress.
     */
    public void showUploadingState() {
        if (expend) {
            progressViewExpend.setShowProgress(true);
            progressViewExpend.setImageResource(R.drawable.lib_attachment_voice_upload_bg);
            processLayoutExpend.setVisibility(View.VISIBLE);
            processTextExpend.setVisibility(View.VISIBLE);
            processLayoutExpend.setClickable(false);
        } else {
            progressView.setShowProgress(true);
            progressView.setImageResource(R.drawable.lib_attachment_voice_upload_bg);
            processLayout.setVisibility(View.VISIBLE);
            processPercentText.setVisibility(View.VISIBLE);
            processLayout.setClickable(false);
        }

    }

    /**
     * Turns progress off and shows the refresh icon with the failed text. The layout becomes
     * clickable so a tap reaches onClick.
     */
    public void showUploadFailedState() {
        if (expend) {
            progressViewExpend.setShowProgress(false);
            progressViewExpend.setImageResource(R.drawable.lib_attachment_voice_upload_refresh_bg);
            processTextExpend.setText(R.string.lib_attachment_voiceattachment_upload_failed);
            processTextExpend.setTextColor(0xFFFF3B30);
            processLayoutExpend.setVisibility(View.VISIBLE);
            processTextExpend.setVisibility(View.VISIBLE);
            processLayoutExpend.setClickable(true);
        } else {
            progressView.setShowProgress(false);
            progressView.setImageResource(R.drawable.lib_attachment_voice_upload_refresh_bg);
            processTextExpend.setText(R.string.lib_attachment_voiceattachment_upload_failed);
            processTextExpend.setTextColor(0xFFFF3B30);
            processLayout.setVisibility(View.VISIBLE);
            processPercentText.setVisibility(View.GONE);
            processLayout.setClickable(true);
        }

    }

    /**
     * Both progress layouts take the same action: they pass the attachment, id and from to the
     * storage service's playVoice and then redraw with refreshState. Other views are ignored.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onClick(View v) {
        if (v == processLayout) {
            AttachmentServiceLocator.getStorageService().playVoice(attachment, currentId, from);
            refreshState();
        } else if (v == processLayoutExpend) {
            AttachmentServiceLocator.getStorageService().playVoice(attachment, currentId, from);
            refreshState();
        }
    }

    /**
     * The upload listener is registered only while the window is visible and removed otherwise, so
     * a hidden view gets no upload events. Both calls are skipped when no storage service is
     * available.
     */
    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        if (visibility == VISIBLE) {
            if (AttachmentServiceLocator.getStorageService() != null) {
                AttachmentServiceLocator.getStorageService().addUploadListener(uploadListener);
            }
        } else {
            if (AttachmentServiceLocator.getStorageService() != null) {
                AttachmentServiceLocator.getStorageService().removeUploadListener(uploadListener);
            }
        }
    }

    /**
     * Uses 1024-based units with one truncated decimal digit. For example, 1536 bytes gives kb =
     * 1, mb = 0 and (512 * 10) / 1024 = 5, so "1.5KB". 5,767,168 bytes gives "5.5MB". Anything
     * under 1024, including 0 and negative sizes, is printed as plain bytes.
     */
    public String formatSize(long size) {
        String ret;
        long kb = size / 1024;

        if (kb > 0) {
            long mb = kb / 1024;
            if (mb > 0) {
                long gb = mb / 1024;
                if (gb > 0) {
                    // size is a long, so the remainder and the multiplication by 10 are done in
                    // long arithmetic. The 1024^3 constant still fits in an int.
                    ret = gb + "." + ((size % (1024 * 1024 * 1024) * 10) / (1024 * 1024 * 1024)) + "GB";
                } else {
                    ret = mb + "." + ((size % (1024 * 1024) * 10) / (1024 * 1024)) + "MB";
                }

            } else {
                ret = kb + "." + (size % (1024) * 10) / 1024 + "KB";
            }
        } else {
            ret = size + "B";
        }

        return ret;
    }

    /**
     * Picks the cover box size and also sets the container height to match, centred horizontally.
     * Without a cover URL it uses the default 3:2 item size.
     */
    public Point calcCoverSize(AttVideo video) {
        Point point = new Point();
        if (video == null || CommonUtils2.isEmpty(video.getCoverUrl())) {
            point.x = itemWidth;
            point.y = itemHeight;
        } else {
            //默认正方形高宽都是用默认宽
            String cover = video.getCoverUrl();
            // The original dimensions are read from the rw and rh query parameters of the cover
            // URL. Both must be present, and a value that is not a number makes Integer.parseInt
            // throw.
            String wStr = Uri.parse(cover).getQueryParameter("rw");
            String hStr = Uri.parse(cover).getQueryParameter("rh");
            int w = 0;
            int h = 0;
            if (!CommonUtils2.isEmpty(wStr) && !CommonUtils2.isEmpty(hStr)) {
                w = Integer.parseInt(wStr);
                h = Integer.parseInt(hStr);
            }

            // Missing or zero dimensions give a square with sides of itemWidth.
            if (w == 0 || h == 0) {
                point.y = point.x = itemWidth;
            } else {
                // Landscape and square covers use the full 3:2 item box. Portrait covers get a
                // fixed height instead.
                if (w >= h) {
                    point.x = itemWidth;
                    point.y = itemHeight;
                } else if (w < h) {
                    // The portrait height is designWidth + 120 = 810, and the width keeps the
                    // aspect ratio: w=720, h=1280 gives 810 / 1280 * 720 = 455.625, stored as 455.
                    float coverHeight = designWidth + 120;
                    point.y = (int) coverHeight;
                    point.x = (int) (coverHeight / h * w);
                }
            }

        }

        // The cast needs the container to sit directly inside a FrameLayout.
        ViewGroup.LayoutParams cl = container.getLayoutParams();
        ((FrameLayout.LayoutParams) cl).height = point.y;
        ((FrameLayout.LayoutParams) cl).gravity = Gravity.CENTER_HORIZONTAL;
        return point;
    }

    /**
     * Formats the video length as mm:ss, or as HH:mm:ss from one hour up. The stored length may be
     * in seconds or milliseconds, and the ratio test below decides which.
     */
    public final String formatDuration(AttVideo video) {
        long duration = video.getVideoLength();

        // This is the file size in MB. For example, 60 with a 10 MB file gives 6, which is at most
        // 200, so it becomes 60,000 ms and "01:00". 60,000 with the same file gives 6000 and is
        // kept as milliseconds, also "01:00". A 0-byte file makes the division infinite, so the
        // value is kept, and 0/0 is NaN, which is converted to 0 ms.
        float bitRate = video.getFileLength() / 1024f / 1024f;
        //时长与文件大小(MB)之比不超过200时按秒处理，换算为毫秒
        if (!((duration / bitRate) > 200)) {
            duration = 1000 * duration;
        }
        SimpleDateFormat formatter;

        if (duration >= 60 * 60 * 1000) {
            formatter = new SimpleDateFormat("HH:mm:ss");
        } else {
            formatter = new SimpleDateFormat("mm:ss");
        }
        // The formatter uses GMT so that the Date built from the duration reads as elapsed time,
        // with no local offset. Because HH is an hour of the day, durations of 24 hours or more
        // wrap around.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        Date curDate = new Date(duration);


        return formatter.format(curDate);
    }

    /**
     * Opening the file is left to the service provider, which receives this view's context and the
     * current attachment.
     */
    public final void playVideo() {
        AttachmentServiceLocator.getServiceProvider().openAttachment(getContext(), attachment);
    }
}
