/*
 * Shows a card for one forwarded item (an attachment or a local picture) with a QR code for its
 * link, and lets the user save that card as a JPEG to the gallery or forward it as an image.
 * onCreate reads ForwardParams from the intent and finds the views. initData then sends a picture
 * to bindPicture, or an attachment by type to a bind method that fills the title, content and logo
 * and normally ends in showQrCode, which builds the QR bitmap off the main thread. Saving and
 * forwarding both capture containerView into the single imageFilePath chosen in parseIntent.
 * Forwarding launches ForwardActivity, and when that returns RESULT_OK this activity also finishes
 * with RESULT_OK.
 */
package com.elnoren.mobile.forward;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.android.scan.ScanHelper;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttClassQRCodeInfo;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttCourse;
import com.elnoren.mobile.attachment.model.AttGroupInfo;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.attachment.model.AttNotice;
import com.elnoren.mobile.attachment.model.AttSubject;
import com.elnoren.mobile.attachment.model.AttTopic;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.attachment.model.MicroCourse;
import com.elnoren.mobile.chat.widget.ConversationAvatar2;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.FileSizeFormatter;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.live.LiveStatus;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import io.reactivex.functions.Consumer;
import app.util4.ImageUrlUtils;
import app.media.MediaStoreUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.file.AppDirectories;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import url.UrlBuilder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * All binding methods write into the view fields shared here, so initViews must have run before
 * any of them.
 */
@NBSInstrumented
public class ForwardForQRCodeActivity extends BaseActivity {
    /**
     * 分享二维码图片边长的像素数
     */
    public static final int QR_CODE_SIZE = 416;

    /**
     * Intent extra key under which parseIntent expects a Parcelable ForwardParams; callers of
     * start must put it into their bundle.
     */
    public static final String FORWARD_SOURCE_KEY = "forwardSource";

    /**
     * Request code for ForwardActivity; onActivityResult reacts only to this code, so results for
     * other requests are ignored here.
     */
    public final static int REQUEST_FORWARD = 0xff00;

    /**
     * 转发所需的所有参数
     */
    public ForwardParams forwardParams;

    /**
     * logo、文件大小、内容、日期显示区域，根据转发资料的不同内容进行加载
     */
    public ImageView logoView;
    public TextView topTitleView;
    public TextView contentView;

    public TextView titleView;

    /**
     * 二维码图片显示区域
     */
    public ImageView qrCodeView;

    /**
     * 转发（发送）和保存按钮
     */
    public TextView saveView;
    public TextView leftButton;
    public Button rightButton;

    public ConversationAvatar2 chatLogoView;

    public GroupAvatar groupLogoView;

    /**
     * 转发和保存时用于生成文件的图片路径
     */
    public String imageFilePath;

    /**
     * The view captured into the shared image for both saving and forwarding, so what it shows on
     * screen is what ends up in the JPEG.
     */
    public View containerView;

    public NBSTraceUnit traceUnit;

    /**
     * Packs the source data, mode and attachments into one bundle for ForwardActivity and waits
     * for its result under REQUEST_FORWARD; a null attachment list is put into the bundle as is.
     */
    public void startForwardActivity(int forwardMode, SourceData sourceData, ArrayList<Attachment> attachmentList) {
        Intent intent = new Intent(this, ForwardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("sourceData", sourceData);
        bundle.putInt("forwardMode", forwardMode);
        bundle.putParcelableArrayList("attachments", attachmentList);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_FORWARD);
    }

    /**
     * 转发本地的图片文件
     */
    public final void forwardImageFile(String filePath) {
        // Wraps the local file as the only picture entry, with need-forward set to 0, so
        // ForwardActivity receives a one-item picture list.
        List<ForwardPictureInfo> infoList = new ArrayList<>();
        ForwardPictureInfo pictureInfo = new ForwardPictureInfo();
        pictureInfo.setLocalPath(filePath);
        pictureInfo.setNeedForward(0);
        infoList.add(pictureInfo);

        SourceData sourceData = new SourceData();
        sourceData.setPictureInfoList(infoList);

        // Mode 2 is the same picture mode that parseIntent and initData treat specially; no
        // attachments are sent with it.
        startForwardActivity(2, sourceData, null);
    }

    /**
     * 转发容器视图对应的图片
     */
    public final void forwardSavedImage() {
        // Forwarding happens only from the callback, because the JPEG is written asynchronously
        // and forwardImageFile reads the file path.
        captureToFile(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean aBoolean) {
                // Forwards imageFilePath only when the capture wrote the file.
                if (Boolean.TRUE.equals(aBoolean)) {
                    forwardImageFile(imageFilePath);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Covers exceptions from the background save; a capture that returns false reaches
                // onComplete instead and produces no toast.
                CxToast.makeText(ForwardForQRCodeActivity.this, "保存图片失败").show();
            }
        });
    }

    /**
     * Hands the written file to MediaStoreUtils for the gallery and shows the success toast after
     * that call returns.
     */
    public final void saveImageToGallery(String filePath) {
        MediaStoreUtils.saveImageFile(this, new File(filePath), null);
        CxToast.makeText(this, "保存图片成功").show();
    }

    /**
     * 保存容器视图对应的图片到系统相册中
     */
    public final void saveImage() {
        // Same capture path as forwardSavedImage, but the written file goes to the system gallery
        // instead of to ForwardActivity.
        captureToFile(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean aBoolean) {
                // onComplete receives false when the view gave no bitmap or saveBitmap reported
                // failure; only TRUE continues to the gallery.
                if (Boolean.TRUE.equals(aBoolean)) {
                    saveImageToGallery(imageFilePath);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                CxToast.makeText(ForwardForQRCodeActivity.this, "保存图片失败").show();
            }
        });
    }

    /**
     * 生成容器视图对应的图片文件
     */
    public final void captureToFile(TaskCallback<Boolean> callback) {
        // Capture runs on the main thread and JPEG encoding off it; the result is delivered to the
        // callback tied to this activity.
        final Bitmap bitmap = captureView(containerView);
        // A null capture returns false without touching the file; otherwise saveBitmap writes JPEG
        // at quality 80 to imageFilePath. The path is set once in parseIntent, so every save or
        // forward in this instance uses the same file.
        JobFactory.createRetryJob().submit(new BackgroundWork<Boolean>() {

            @Override
            public Boolean doInBackground() {
                if (bitmap == null) {
                    return false;
                }
                return ImageLoader2.saveBitmap(bitmap, imageFilePath, Bitmap.CompressFormat.JPEG, 80);
            }
        }).enqueueWithLifecycle(this, callback);
    }

    /**
     * Entry point for other activities: the bundle must carry ForwardParams under
     * FORWARD_SOURCE_KEY, and forwardType becomes the request code, so the caller gets RESULT_OK
     * under that code after a successful forward.
     */
    public static void start(Activity activity, Bundle bundle, int forwardType) {
        Intent intent = new Intent(activity, ForwardForQRCodeActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, forwardType);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful ForwardActivity closes this screen; a cancelled forward leaves the QR
        // card open for another try.
        if (requestCode == REQUEST_FORWARD) {
            if (resultCode == RESULT_OK) {
                finishWithResult();
            }
        }
    }

    /**
     * Returns a copy of the view's drawing cache, or null when the view produced no cache; callers
     * treat null as a failed capture.
     */
    public final Bitmap captureView(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap bitmap = view.getDrawingCache();
        Bitmap bitmapCopy = null;
        if (bitmap != null) {
            // The copy is taken before setDrawingCacheEnabled(false), which releases the cache
            // bitmap the copy was made from.
            bitmapCopy = Bitmap.createBitmap(bitmap);
            view.setDrawingCacheEnabled(false);
        }
        return bitmapCopy;
    }

    public final void initData() {
        // Mode 2 is a picture forward; parseIntent has already checked that the first picture
        // entry exists and is non-null, so get(0) is reached only in that case.
        if (forwardParams.getForwardMode() == 2) {
            bindPicture(forwardParams.getSourceData().getPictureInfoList().get(0));
        } else {
            bindAttachment();
        }
    }

    /**
     * 对贴图链接进行缩略尺寸处理
     */
    public final String resizeImageUrl(String imageUrl) {
        // Target width is 68dp in pixels, for example 136 px at density 2; it is computed before
        // the blank check but used only after it.
        int thumbnailSize = (int) DimensionUtils.dpToPx(this, 68);
        if (StringUtils3.isBlank(imageUrl)) {
            return imageUrl;
        }
        int rw = 0;
        int rh = 0;

        // rw and rh are read from the URL query as the image's original size; a missing or
        // unparsable value leaves that side at 0.
        try {
            String rwStr = UrlBuilder.getParameter(imageUrl, "rw", "");
            if (!StringUtils3.isBlank(rwStr)) {
                rw = Integer.parseInt(rwStr);
            }

            String rhStr = UrlBuilder.getParameter(imageUrl, "rh", "");
            if (!StringUtils3.isBlank(rhStr)) {
                rh = Integer.parseInt(rhStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        int newRh = thumbnailSize;
        // Keeps the aspect ratio when both sizes are known: rw=200, rh=100 and width 136 give
        // 100*136/200 = 68. The arithmetic is int, so Math.round receives a whole number. If
        // either side is 0, the thumbnail is square at thumbnailSize.
        if (rw != 0 && rh != 0) {
            newRh = Math.round(rh * thumbnailSize / rw);
        }
        return ImageUrlUtils.shapedUrl(imageUrl, thumbnailSize, newRh, 1);
    }

    /**
     * Maps the live status code to an icon. 1 gives streaming and 3 gives ended. 4 gives ended
     * only when getIfreview is 0. Every other value gives not started, including a null status,
     * which is replaced by code -1.
     */
    public int getLiveStatusIcon(LiveStatus status) {
        if (status == null) {
            status = new LiveStatus();
            status.setLivestatus(-1);
        }
        int statusInt = status.getLivestatus();
        if (statusInt == 1) {
            return R.drawable.icon_live_steaming;
        } else if (statusInt == 3) {
            return R.drawable.icon_live_end;
        } else if (statusInt == 4) {
            if (status.getIfreview() == 0) {
                return R.drawable.icon_live_end;
            } else {
                return R.drawable.icon_live_not_start;
            }
        } else if (statusInt == 0) {
            return R.drawable.icon_live_not_start;
        } else {
            return R.drawable.icon_live_not_start;
        }
    }

    /**
     * 绑定对外的话题的数据
     */
    public final void bindTopic(Attachment attachment) {
        // The title falls back from the topic title to its content, then to the label "图片" when
        // only images exist, and otherwise to null, which bindCard hides.
        if (attachment == null || attachment.getAtt_topic() == null)
            return;
        AttTopic topic = attachment.getAtt_topic();
        String url = topic.getShareUrl();
        String title = topic.getTitle();

        title = topic.getTitle();
        String content = topic.getContent();
        if (StringUtils3.isEmpty(title)) {
            if (StringUtils3.isEmpty(content)) {
                if (topic.getImages() != null && !topic.getImages().isEmpty()) {
                    title = "图片";
                } else {
                    title = null;
                }
            } else {
                title = content;
            }
        } else {
            title = topic.getTitle();
        }
        // The prefix "来自-" is 3 characters, so the first span colours exactly the prefix and the
        // second the group name; group "A1" gives "来自-A1" with spans 0..3 and 3..5.
        content = "来自-" + topic.getAtt_group().getName();
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099ff")), 3, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        String imagePath = null;
        if (topic.getImages() != null && !topic.getImages().isEmpty()) {
            // Only the first image is shown, resized by resizeImageUrl to the 68dp thumbnail
            // width.
            imagePath = resizeImageUrl(topic.getImages().get(0));
        }
        // A logoResId of -1 makes bindCard load imagePath, or fall back to the default tag icon;
        // the share URL becomes the QR content.
        bindCard(title, null, spannableString, -1, imagePath, url, attachment.getAttachmentType());
    }

    /**
     * 绑定笔记的数据
     */
    public final void bindNote(Attachment attachment) {
        if (attachment == null || attachment.getAtt_note() == null)
            return;
        AttNote note = attachment.getAtt_note();
        String url = note.getShareUrl();
        // Unlike topics, the content text is the default title and the note title overrides it
        // when present; "图片" is used only when title and text are both blank and images exist.
        String title = note.getContentTxt();
        if (StringUtils3.isEmpty(note.getTitle())) {
            if (StringUtils3.isEmpty(title)) {
                if (note.getImages() != null && !note.getImages().isEmpty() && (StringUtils3.isBlank(note.getTitle()) && StringUtils3.isBlank(note.getContentTxt()))) {
                    title = "图片";
                } else {
                    title = null;
                }
            }
        } else {
            title = note.getTitle();
        }
        String creatorName = note.getCreatorName();
        // "来自" is 2 characters. The whole string first gets the first colour, then the creator
        // name at 2..len+2 gets the second; creator "Li" gives "来自Li的笔记" with the second span on
        // 2..4.
        String name = "来自" + creatorName + "的笔记";
        SpannableString spannableString = new SpannableString(name);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099ff")), 2, creatorName.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        String imagePath = null;
        if (note.getImages() != null && !note.getImages().isEmpty()) {
            imagePath = resizeImageUrl(note.getImages().get(0));
        }
        bindCard(title, null, spannableString, -1, imagePath, url, attachment.getAttachmentType());
    }

    /**
     * 绑定视频的数据
     */
    public final void bindVideo(Attachment attachment) {
        if (attachment == null || attachment.getAtt_video() == null)
            return;
        AttVideo video = attachment.getAtt_video();
        // The share link is built from the video's object id rather than taken from the
        // attachment.
        String url = String.format("https://video-share.example/share/%s/playVideo?version=1"
                , video.getObjectId2());
        String title = video.getFileTitle();
        String logoImagePath = video.getCoverUrl();
        // The size line uses this class's formatFileSize on the byte length, not
        // FileSizeFormatter.
        String name = formatFileSize(video.getFileLength());
        bindCard(title, name, null, -1, logoImagePath, url, attachment.getAttachmentType());
    }

    /**
     * 绑定通知的数据
     */
    public final void bindNotice(Attachment attachment) {
        AttNotice attNotice = attachment.getAtt_notice();
        if (attNotice == null)
            return;
        // The tag is checked first, so a "topicDiscuss" or "homework" tag wins over source-type
        // codes 1000 and 4000 to 4002; any other notice keeps the generic notice icon.
        int logo = R.drawable.icon_att_notice;
        if ("topicDiscuss".equals(attNotice.getTag())) {
            logo = R.drawable.ic_topic_discuss;
        } else if ("homework".equals(attNotice.getTag())) {
            logo = R.drawable.ic_homework;
        } else if (attNotice.getSourceType() == 1000) {
            logo = R.drawable.icon_att_letter;
        } else if (attNotice.getSourceType() == 4000 || attNotice.getSourceType() == 4001
                || attNotice.getSourceType() == 4002) {
            logo = R.drawable.icon_att_approval;
        }
        String url = attNotice.getShareUrl();
        // The date is empty, which bindCard treats as missing content, so the sender span is shown
        // in the content line instead.
        String date = "";
        String name = "发件人: " + attNotice.getCreaterName();
        SpannableString spannableString = new SpannableString(name);
        // "发件人: " is 5 characters including the colon and space, so span 0..5 covers the label and
        // 5..end covers the sender name.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099ff")), 5, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Because logo is not -1, bindCard uses the drawable, and the null image path does not
        // matter.
        bindCard(attNotice.getTitle(), date, spannableString, logo, null, url, attachment.getAttachmentType());
    }

    /**
     * 绑定网页的数据
     */
    public final void bindWebPage(Attachment attachment) {
        if (attachment == null || attachment.getAtt_web() == null)
            return;
        AttWebPage web = attachment.getAtt_web();
        // Web pages pass straight through: their own URL is the QR content and their logo URL is
        // loaded as the image.
        bindCard(web.getTitle(), web.getContent(), null, -1, web.getLogo(), web.getUrl(), attachment.getAttachmentType());
    }

    /**
     * 绑定群组的数据
     */
    public final void bindGroup(Attachment attachment) {
        // Groups bypass bindCard because they show GroupAvatar instead of logoView, so this method
        // sets the title, avatar visibility and hidden content itself.
        if (attachment == null || attachment.getAtt_group() == null)
            return;
        AttGroupInfo groupInfo = attachment.getAtt_group();
        String title = groupInfo.getGroupName();
        List<String> logoList = groupInfo.getGroupLogo();
        String shareUrl = groupInfo.getShareUrl();
        if (StringUtils3.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        logoView.setVisibility(View.GONE);
        groupLogoView.setVisibility(View.VISIBLE);
        chatLogoView.setVisibility(View.GONE);
        // A null logo list shows the default group head; any non-null list, even an empty one,
        // goes to setImage.
        if (logoList == null) {
            groupLogoView.setImageResource(com.gartetor.R.drawable.ic_group_head_item);
        } else {
            groupLogoView.setImage(logoList);
            groupLogoView.setShape(4);
        }

        contentView.setVisibility(View.GONE);
        showQrCode(shareUrl, attachment.getAttachmentType());
    }

    /**
     * 绑定讨论组的数据
     */
    public final void bindChatGroup(Attachment attachment) {
        if (attachment == null || attachment.getAtt_chat_group() == null)
            return;
        AttChatGroup chatGroup = attachment.getAtt_chat_group();
        String title = chatGroup.getGroupName();
        ArrayList<String> logoList = chatGroup.getListPic();
        // The QR content is a join URL built through ApiUrls from the chat group's id, name and
        // pictures, not a stored share link.
        String shareUrl = ApiUrls.buildAddChatGroupUrl(chatGroup.getGroupId(),
                chatGroup.getGroupName(), chatGroup.getListPic());
        logoView.setVisibility(View.GONE);
        groupLogoView.setVisibility(View.GONE);
        // The gray cover resource is set every time; images are applied only when the list is
        // non-null.
        chatLogoView.setCoverResource(R.drawable.fg_gray_group_head);
        chatLogoView.setVisibility(View.VISIBLE);
        if (logoList != null) {
            chatLogoView.setImage(logoList);
        }

        if (StringUtils3.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }

        contentView.setVisibility(View.GONE);
        showQrCode(shareUrl, attachment.getAttachmentType());
    }

    /**
     * 绑定直播课程的数据
     */
    public final void bindChatCourse(Attachment attachment) {
        if (attachment == null || attachment.getAtt_chat_course() == null)
            return;
        AttChatCourse chatCourse = attachment.getAtt_chat_course();
        String director = chatCourse.getSubTitle();
        int logo;
        // The live status is read from the attachment as a LiveStatus and mapped by
        // getLiveStatusIcon; a null status yields the not-started icon.
        logo = getLiveStatusIcon(chatCourse.getLiveStatus(LiveStatus.class));

        String name = chatCourse.getTitle();
        // A blank title falls back to the localized R.string.live text.
        if (StringUtils3.isBlank(name)) {
            name = getString(R.string.live);
        }
        // The QR link comes from ForwardAttachmentFactory, and the subtitle is shown as the
        // content line.
        String url = ForwardAttachmentFactory.getLiveChatCourseUrl(attachment);
        bindCard(name, director, null, logo, null, url, attachment.getAttachmentType());
    }

    /**
     * 绑定课程的数据
     */
    public final void bindCourse(Attachment attachment) {
        // The arguments map the knowledge label to the title, the course name to the content, the
        // knowledge logo to the image path and the knowledge URL to the QR content.
        AttCourse course = attachment.getAtt_course();
        if (course == null) {
            return;
        }
        String horizontalImage = course.getKnowledgeUrl();
        String title = course.getKnowledgeLogo();

        String name = course.getKnowledgeLabel();
        String logoImagePath = course.getCourseName();
        bindCard(name, logoImagePath, null, -1, title, horizontalImage, attachment.getAttachmentType());
    }

    /**
     * 绑定微课的数据
     */
    public final void bindMicroCourse(Attachment attachment) {
        MicroCourse course = attachment.getAtt_micro_course();
        if (course == null) {
            return;
        }
        // The cover is the image and the micro course URL is the QR content; the content is null,
        // so the content line is hidden.
        String horizontalImage = course.getUrl();
        String title = course.getCover();

        String name = course.getTitle();
        String logoImagePath = null;
        bindCard(name, logoImagePath, null, -1, title, horizontalImage, attachment.getAttachmentType());
    }

    /**
     * 绑定班级二维码的数据
     */
    public final void bindClassQrCode(Attachment attachment) {
        if (attachment == null || attachment.getAtt_class_qrcode_info() == null) {
            return;
        }

        // The teacher text fills the content line, and the course logo loads as the image.
        AttClassQRCodeInfo classQRCodeInfo = attachment.getAtt_class_qrcode_info();
        String logoImagePath = classQRCodeInfo.getCourseLogo();
        String name = classQRCodeInfo.getCourseName();
        String info = classQRCodeInfo.getCourseTeacher();
        String url = classQRCodeInfo.getUrl();

        bindCard(name, info, null, -1, logoImagePath, url, attachment.getAttachmentType());
    }

    /**
     * 绑定专题、期刊、报纸等资源的数据
     */
    public final void bindSubjectCategory(Attachment attachment) {
        if (attachment == null || attachment.getAtt_subject() == null) {
            return;
        }
        AttSubject subject = attachment.getAtt_subject();
        // Category 0 shows the subject itself; any other category shows a chapter under a "来自-"
        // source line.
        if (subject.getCategory() == 0) {
            String url = subject.getSubjectLink();
            String title = subject.getSubjectLogo();
            bindCard(subject.getSubjectTitle(), subject.getSubjectDescription(), null, -1, title, url, attachment.getAttachmentType());
        } else {
            String date = subject.getChapterTitle();
            String logoImagePath = subject.getChapterLogo();
            // The source line names the subject in book-title marks when it has a title. Otherwise
            // a bracketed label is picked by attachment type 3, 6, 4 or 5, and any other type
            // leaves only "来自-".
            String name = "来自-" + ((!StringUtils3.isBlank(subject.getSubjectTitle())) ?
                    "《" + subject.getSubjectTitle() + "》" :
                    attachment.getAttachmentType() == 3 ? "[专题]" :
                            attachment.getAttachmentType() == 6 ? "[期刊]" :
                                    attachment.getAttachmentType() == 4 ? "[报纸]" :
                                            attachment.getAttachmentType() == 5 ? "[网络阅读]" :
                                                    "");
            SpannableString spannableString = new SpannableString(name);
            // Both spans assume the 3-character "来自-" prefix, with the second running to the end
            // of the label.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), 3, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            bindCard(date, null, spannableString, -1, logoImagePath, subject.getChapterLink(), attachment.getAttachmentType());
        }
    }

    /**
     * 绑定专题子文章、期刊子期、报纸子期、网络文件阅读的数据
     */
    public final void bindSubject(Attachment attachment) {
        // The page type decides the layout, so a missing settings or source config binds nothing
        // and no QR code is shown.
        if (attachment == null || attachment.getAtt_subject() == null || attachment.getAtt_subject().getSettings() == null ||
                attachment.getAtt_subject().getSettings().getSourceConfig() == null) {
            return;
        }
        AttSubject subject = attachment.getAtt_subject();
        int type = subject.getSettings().getSourceConfig().getPageType();
        // Page type 0 shows the subject title with the chapter description; any other type shows
        // the chapter title with a source line.
        if (type == 0) {
            String url = subject.getChapterLogo();
            String title = subject.getSubjectTitle();
            bindCard(title, subject.getChapterDescription(), null, -1, url, subject.getSubjectLink(), attachment.getAttachmentType());
        } else {
            String date = subject.getChapterTitle();
            String logoImagePath = subject.getChapterLogo();
            // Without a subject title the label here is always "[期刊]", whatever the attachment
            // type.
            String name = (!StringUtils3.isBlank(subject.getSubjectTitle())) ?
                    "《" + subject.getSubjectTitle() + "》" : "[期刊]";
            name = "来自-" + name;
            SpannableString spannableString = new SpannableString(name);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), 3, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            bindCard(date, name, null, -1, logoImagePath, subject.getChapterLink(), attachment.getAttachmentType());
        }
    }

    /**
     * 绑定云盘文件的数据
     */
    public final void bindDalneTia(Attachment attachment) {
        if (attachment == null || attachment.getAtt_dalnetia() == null)
            return;
        AttDalneTiaFile attDalneTia = attachment.getAtt_dalnetia();
        // The icon comes from DalneTiaFileUtils based on the file, so bindCard shows the drawable
        // rather than a loaded image.
        int logo = DalneTiaFileUtils.getAttachmentIconRes(this, attDalneTia);
        String date = null;
        // The size arrives as a numeric string and is formatted by FileSizeFormatter; a blank size
        // leaves date null, so the content line is hidden.
        if (!StringUtils3.isBlank(attDalneTia.getSize())) {
            double size = Double.parseDouble(attDalneTia.getSize());
            date = FileSizeFormatter.format(size);
        }
        // The QR link is built by ForwardAttachmentFactory from the file record.
        String url = ForwardAttachmentFactory.buildDalneTiaFileUrl(attDalneTia);
        bindCard(attDalneTia.getName(), date, null, logo, null, url, attachment.getAttachmentType());
    }

    public final void bindPicture(ForwardPictureInfo pictureInfo) {
        // Picture mode needs the remote image URL, which serves as both the logo image and the QR
        // content; an empty one shows a toast and leaves the card unbound.
        String url = pictureInfo.getImgUrl();
        if (StringUtils3.isEmpty(url)) {
            CxToast.makeText(this, "图片链接为空").show();
            return;
        }
        // The size comes from the local file; File.length() returns 0 for a missing file. Type -1
        // is passed because there is no attachment.
        bindCard("图片", FileSizeFormatter.format(new File(pictureInfo.getLocalPath()).length())
                , null, -1, url, url, -1);
    }

    /**
     * 将相关数据显示在页面中
     *
     * @param logoResId       不为-1时优先使用的图标资源
     * @param imagePath       logoResId为-1时加载的图片地址
     * @param url             用于生成二维码的链接
     */
    public final void bindCard(String title, String content, SpannableString spannableString, int logoResId, String imagePath, String url, int type) {
        if (StringUtils3.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        // A non-empty content string wins over spannableString when both are given; the line is
        // hidden only when both are missing.
        if (StringUtils3.isEmpty(content) && spannableString == null) {
            contentView.setVisibility(View.GONE);
        } else if (!StringUtils3.isEmpty(content)) {
            contentView.setText(content);
            contentView.setVisibility(View.VISIBLE);
        } else if (spannableString != null) {
            contentView.setText(spannableString);
            contentView.setVisibility(View.VISIBLE);
        }
        // Switches back to the plain logo so avatars left visible by bindGroup or bindChatGroup
        // are hidden.
        logoView.setVisibility(View.VISIBLE);
        groupLogoView.setVisibility(View.GONE);
        chatLogoView.setVisibility(View.GONE);
        // A logoResId other than -1 wins over imagePath; with neither the default tag icon is
        // shown, and loadImage uses that icon as its fallback too.
        if (StringUtils3.isEmpty(imagePath) && logoResId == -1) {
            logoView.setImageResource(R.drawable.icon_att_app_tag);
        } else if (logoResId != -1) {
            logoView.setImageResource(logoResId);
        } else {
            ImageLoader2.loadImage(this, imagePath, logoView, R.drawable.icon_att_app_tag);
        }
        // Every bound card ends here, so it gets a QR code unless url is empty.
        showQrCode(url, type);
    }

    public final void showQrCode(String url, int type) {
        // An empty link shows a toast and leaves qrCodeView as it was, while the rest of the card
        // stays bound.
        if (StringUtils3.isEmpty(url)) {
            CxToast.makeText(this, "没有找到二维码生成源!").show();
            return;
        }
        // The link is passed through ForwardHeader.appendAppId with the type before it is encoded.
        loadQrCode(ForwardHeader.appendAppId(url, type));
    }

    public final void loadQrCode(final String content) {
        // QR generation runs on the io scheduler and the result is set on the main thread; the
        // square image is QR_CODE_SIZE pixels per side.
        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                if (!StringUtils3.isEmpty(content)) {
                    emitter.onNext(ScanHelper.newQrCodeBuilder(ForwardForQRCodeActivity.this)
                            .setContent(content)
                            .setSize(QR_CODE_SIZE)
                            .build().generate());
                } else {
                    emitter.onNext(null);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) throws Exception {
                // Only a non-null bitmap replaces the current image.
                if (bitmap != null) {
                    qrCodeView.setImageBitmap(bitmap);
                }
            }
        });
    }


    /**
     * 生成以当前时间命名的图片文件名
     */
    public final String createImageFileName() {
        // A millisecond timestamp keeps names apart between instances created at different times;
        // one instance reuses its name for every save.
        return System.currentTimeMillis() + ".jpg";
    }

    /**
     * 获取格式化后的资源文件大小
     *
     * @param length 文件包含字节数
     */
    public String formatFileSize(long length) {
        // Shows one truncated decimal digit. 1536 bytes gives 1 KB plus 512*10/1024 = 5, so
        // "1.5KB". 3670016 bytes gives 3 MB plus 524288*10/1048576 = 5, so "3.5MB". Under 1024
        // bytes prints the raw count, such as "500B".
        long intPart = length / 1024;
        String res;
        if (intPart > 0) {
            long mbPart = length / 1048576L;
            if (mbPart > 0) {
                res = mbPart + "." + (length % 1048576L * 10 / 1048576L) + "MB";
            } else {
                res = intPart + "." + (length % 1024 * 10 / 1024) + "KB";
            }
        } else {
            res = length + "B";
        }
        return res;
    }

    /**
     * Passes success to the activity that called start, then closes; reached after ForwardActivity
     * returns RESULT_OK.
     */
    public final void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    @NBSInstrumented
    public class ToolbarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The instrumentation enter and exit calls bracket every click, including ids that
            // match no branch.
            NBSActionInstrumentation.onClickEventEnter(view);
            int id = view.getId();
            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnRight) {
                forwardSavedImage();
            } else if (id == R.id.tvSave) {
                saveImage();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Each control gets its own listener instance; the listener has no fields, so sharing one
     * instance would behave the same.
     */
    public final void bindClickListeners() {
        leftButton.setOnClickListener(new ToolbarClickListener());
        rightButton.setOnClickListener(new ToolbarClickListener());
        saveView.setOnClickListener(new ToolbarClickListener());
    }

    /**
     * Reads ForwardParams and fixes imageFilePath in the "image" subdirectory of the app's
     * external cache. It returns false when params are missing, or in mode 2 when the first
     * picture entry is absent, so initData can index it.
     */
    public final boolean parseIntent() {
        forwardParams = getIntent().getParcelableExtra(FORWARD_SOURCE_KEY);
        File imageFile = new File(AppDirectories.getExternalCacheSubDirectory(this
                , "image").getDirectory(), createImageFileName());
        imageFilePath = imageFile.getAbsolutePath();
        return (forwardParams != null) && (forwardParams.getForwardMode() != 2 ||
                forwardParams.getSourceData() != null &&
                        forwardParams.getSourceData().getPictureInfoList() != null &&
                        !forwardParams.getSourceData().getPictureInfoList().isEmpty() &&
                        forwardParams.getSourceData().getPictureInfoList().get(0) != null);
    }

    /**
     * 根据转发所需数据中附件类型的不同，相关的数据绑定到页面上
     */
    public final void bindAttachment() {
        // Only the first attachment is shown; a null first entry leaves the card empty.
        Attachment attachment = forwardParams.getAttachmentList().get(0);
        if (attachment == null) {
            return;
        }
        // Type codes choose the binder; an unlisted type binds nothing and no QR code is
        // generated.
        int type = attachment.getAttachmentType();
        // 话题
        if (type == 1) {
            bindTopic(attachment);
            // 笔记
        } else if (type == 2) {
            bindNote(attachment);
            // 专题
            // 期刊
            // 报纸
        } else if (type == 3 ||
                type == 4 || type == 5) {
            bindSubjectCategory(attachment);
            // 专题、期刊、报纸、网络阅读下的子资源内容
        } else if (type == 6) {
            bindSubject(attachment);
            // 课程
        } else if (type == 17) {
            bindCourse(attachment);
            // 微课
        } else if (type == 41) {
            bindMicroCourse(attachment);
            // 直播课程
        } else if (type == 15) {
            bindChatCourse(attachment);
            // 通知
        } else if (type == 8) {
            bindNotice(attachment);
            // 视频
        } else if (type == 29) {
            bindVideo(attachment);
            // 群组内部讨论组
        } else if (type == 23) {
            bindChatGroup(attachment);
            // 群组
        } else if (type == 7) {
            bindGroup(attachment);
            // 网页
        } else if (type == 25) {
            bindWebPage(attachment);
            // 云盘文件
        } else if (type == 18) {
            bindDalneTia(attachment);
            // 班级二维码分享内容
        } else if (type == 44) {
            bindClassQrCode(attachment);
        }
    }

    /**
     * 初始化各个视图
     */
    public final void initViews() {
        // The casts must match the layout set in onCreate; every binder uses these fields, so this
        // runs before initData.
        logoView = (ImageView) findViewById(R.id.ivLogo);
        topTitleView = (TextView) findViewById(R.id.tvTopTitle);
        contentView = (TextView) findViewById(R.id.tvContent);
        titleView = (TextView) findViewById(R.id.tvTitle);
        qrCodeView = (ImageView) findViewById(R.id.ivQRCode);
        saveView = (TextView) findViewById(R.id.tvSave);
        leftButton = (TextView) findViewById(R.id.btnLeft);
        rightButton = (Button) findViewById(R.id.btnRight);
        containerView = findViewById(R.id.rlContiner);
        chatLogoView = (ConversationAvatar2) findViewById(R.id.chatLogo);
        groupLogoView = (GroupAvatar) findViewById(R.id.groupLogo);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Tracing starts before super.onCreate so that the whole creation is covered.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(bundle);
        setContentView(R.layout.activity_froward_qrcode);
        // An unusable intent finishes the activity before views are found, so no binder runs with
        // missing params.
        if (!parseIntent()) {
            finish();
            // The create-end instrumentation call is made on both the early-exit path and the
            // normal path.
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        // Order matters: views must exist before listeners attach and before initData binds into
        // them.
        initViews();
        bindClickListeners();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onRestart() {
        // Restart, resume and start each wrap the super call in begin and end instrumentation
        // calls.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // Start and stop are reported to the application state monitor before the super call.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each touch is reported to gesture instrumentation before normal dispatch, whose result
        // is returned unchanged.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
}
