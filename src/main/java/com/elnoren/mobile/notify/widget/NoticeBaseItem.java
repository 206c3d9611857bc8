/*
 * Renders the header and body of one notice: title, sender, receiver and CC name lists, read
 * counts, text content, images and attachments. setData is the entry point: it stores the
 * NoticeInfo in a field and fills the views that initView looked up, using buildNamesText for name
 * lists, setImages for thumbnails and showAttachments for files. Which rows appear depends on the
 * notice's source type, status and extend parameters. Tapping the sender or a listed user opens a
 * profile screen, and tapping an image opens a viewer over all image URLs of the current notice.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.util4.CommonUtils2;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.elnoren.mobile.util.ImageUtils;
import com.elnoren.mobile.util.LinkTextHelper;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class NoticeBaseItem extends RelativeLayout {
    public TextView titleView;
    public View senderLayout, senderNameLayout; // vg_sender, vg_sender_name
    public TextView senderNameView; // tv_sender_name
    public TextView senderTimeView; // tv_sender_time
    public View readLayout;    // ll_read
    public TextView readerNamesView, senderView, sendView; // tv_reader_names, tv_sender, tv_send
    public LinearLayout imageContainer;
    public View readerCountLayout; // vg_reader_count
    public TextView readerCountView; // tv_reader_count
    public View sendNameLayout; // vg_send_name
    public TextView readerNamesCsView; //4.抄送: tv_reader_names_cs
    public View sendNameLayoutCs; //4.抄送: vg_send_name_cs
    public TextView originalView; //5.原信：tv_name

    public TextView contentView;
    public AttachmentViewLayout attachmentLayout;
    /**
     * The notice last passed to setData; showAttachments reads it, so setData must run first.
     */
    public NoticeInfo noticeInfo;

    /**
     * Image URLs in display order, rebuilt on each setImages call; an image's index here is the
     * position its tap opens the viewer at.
     */
    public ArrayList<String> imageUrls;
    public LayoutInflater layoutInflater;
    public Context context;
    /**
     * Widest an image may be laid out, in pixels: screen width minus 24dp, computed once in
     * initView.
     */
    public int imageMaxWidth;

    public NoticeBaseItem(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public NoticeBaseItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Wraps userName in a ClickableSpan over its whole length that opens the profile for puid;
     * userName must not be null, since its length sets the span's end.
     */
    public final SpannableString createUserSpan(final String puid, String userName) {
        SpannableString sp = new SpannableString(userName);
        //设置用户点击
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                //打开用户信息界面
                openUserProfile(puid);
                NBSActionInstrumentation.onClickEventExit();
            }

            // The empty override skips the default link styling, so the name is not underlined or
            // recoloured and keeps the grey that buildNamesText applies.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                //保持原有文字样式
            }
        }, 0, userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }


    //拼接人员名称，有puid的个人用户可点击
    public final CharSequence buildNamesText(ArrayList<NoticePersonnelInfo> list) {
        // When the helper reports the list empty, an empty string is returned, which setText
        // accepts as is.
        if (CommonUtils2.anyCollectionEmpty(list)) {
            return "";
        }

        SpannableStringBuilder spsb = new SpannableStringBuilder();
        for (NoticePersonnelInfo info : list) {
            // Null entries and entries without a name are skipped entirely, adding neither text
            // nor a separator.
            if (info == null) {
                continue;
            }
            String name = info.getName();
            int type = info.getType();
            String puid = info.getPuid();
            if (name == null) {
                continue;
            }
            // Only type 1 entries with a non-empty puid become clickable; others are plain text.
            // Every name is followed by the 、 separator, so A and B give "A、B、" before trimming.
            if (type == 1 && !StringUtils3.isEmpty(puid)) {
                SpannableString spUser = createUserSpan(puid, name);
                spsb.append(spUser).append("、");
            } else {
                spsb.append(name).append("、");
            }
        }

        // Drops the trailing separator left by the loop: "A、B、" becomes "A、B". When every entry
        // was skipped the builder is empty and nothing is removed.
        if (spsb.length() > 0) {
            spsb.delete(spsb.length() - 1, spsb.length());
        }

        SpannableString sp = new SpannableString(spsb);
        // One colour span over the whole text greys every name; the clickable spans copied from
        // the builder stay in place beneath it.
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(com.gartetor.R.color.color_999999)), 0, sp.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sp;
    }

    public void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.create_notify_base_item, this);
        titleView = view.findViewById(R.id.tvTitle);

        //1.发送
        senderLayout = view.findViewById(R.id.vg_sender);
        senderNameLayout = view.findViewById(R.id.vg_sender_name);
        senderNameView = view.findViewById(R.id.tv_sender_name);
        senderTimeView = view.findViewById(R.id.tv_sender_time);

        //2.已阅及未读回执
        readLayout = view.findViewById(R.id.ll_read);
        senderView = view.findViewById(R.id.tv_sender);

        sendNameLayout = view.findViewById(R.id.vg_send_name);
        sendView = view.findViewById(R.id.tv_send);
        readerNamesView = view.findViewById(R.id.tv_reader_names);
        // A movement method is needed for the ClickableSpans from buildNamesText to receive taps;
        // the transparent highlight hides the press colour.
        readerNamesView.setMovementMethod(app.text.ClickableLinkMovement.getInstance());
        readerNamesView.setHighlightColor(Color.TRANSPARENT);

        //3.图片
        imageContainer = view.findViewById(R.id.llImage);

        //4.阅读统计
        readerCountLayout = view.findViewById(R.id.vg_reader_count);
        readerCountView = view.findViewById(R.id.tv_reader_count);

        contentView = view.findViewById(R.id.tvContent);
        attachmentLayout = view.findViewById(R.id.view_attachments);

        //4.抄送:
        readerNamesCsView = view.findViewById(R.id.tv_reader_names_cs);
        // Same setup as the receiver names, so CC names are tappable too.
        readerNamesCsView.setMovementMethod(app.text.ClickableLinkMovement.getInstance());
        readerNamesCsView.setHighlightColor(Color.TRANSPARENT);

        //5.原信
        sendNameLayoutCs = view.findViewById(R.id.vg_send_name_cs);
        originalView = view.findViewById(R.id.tv_name);

        layoutInflater = LayoutInflater.from(context);

        // For example, a 1080px-wide screen where 24dp is 72px gives 1008.
        imageMaxWidth = (int) (
                ScreenUtil.getScreenSize(ScreenUtil.getDisplayMetrics(context)).getWidth()
                        - DimensionUtils.dpToPx(context, 24f)
        );
    }

    /**
     * Rebuilds the image column from scratch: old views and URLs are dropped, then one topic_image
     * view is inflated per entry. Entries with a positive thumbnail height get explicit layout
     * sizes; others keep the layout's own size and load with width and height 0.
     */
    public final void setImages(List<TopicImage> imgData) {
        imageUrls = new ArrayList<>();
        imageContainer.removeAllViews();
        if (imgData != null && imgData.size() > 0) {
            TopicImage topicImage;
            for (int i = 0, size = imgData.size(); i < size; i++) {
                topicImage = imgData.get(i);
                View imgView = layoutInflater.inflate(R.layout.topic_image, null);
                imageContainer.addView(imgView);
                ImageView ivImage = imgView.findViewById(R.id.ivImage);
                int width = 0;
                int height = 0;
                if (topicImage.getLitHeight() > 0) {//缩略图
                    ViewGroup.LayoutParams para = ivImage.getLayoutParams();
                    // Thumbnails wider than a third of imageMaxWidth are stretched to full width
                    // with their ratio kept; narrower ones keep their own size. With imageMaxWidth
                    // 1008, a 600x400 thumbnail becomes 1008x672, while a 300x200 one stays
                    // 300x200.
                    if (topicImage.getLitWidth() > imageMaxWidth / 3) {
                        para.width = imageMaxWidth;
                        para.height = imageMaxWidth * topicImage.getLitHeight() / topicImage.getLitWidth();
                    } else {
                        para.width = topicImage.getLitWidth();
                        para.height = topicImage.getLitHeight();
                    }
                    // Heights above the texture limit are clamped and the width recomputed from
                    // the thumbnail's ratio; if the limit were 4096, a 1000x8000 thumbnail would
                    // first become 1008x8064, then 512x4096.
                    if (para.height > ImageUtils.getMaxTextureSize()) {
                        para.height = ImageUtils.getMaxTextureSize();
                        para.width = topicImage.getLitWidth() * para.height / topicImage.getLitHeight();
                    }
                    // Integer division can round a very flat thumbnail's height to 0, e.g. 2000x1
                    // gives 1008*1/2000 = 0; forcing 1px keeps the view sized.
                    if (para.height == 0) {
                        para.height = 1;// 设置为最小高度1
                    }
                    width = para.width;
                    height = para.height;
                    ivImage.setLayoutParams(para);
                }
                // The getImgUrl value goes into the viewer list, while the getLitimg value is what
                // loads into the cell.
                imageUrls.add(topicImage.getImgUrl());
                loadImage(i, ivImage, topicImage.getLitimg(), width, height);
            }
        }
        // Decided after the loop, so a null or empty list hides the container.
        if (imgData != null && !imgData.isEmpty()) {
            imageContainer.setVisibility(View.VISIBLE);
        } else {
            imageContainer.setVisibility(View.GONE);
        }
    }

    public void openUserProfile(String puid) {
        Intent intent = ProfileIntents.createIntent(getContext(), puid);
        getContext().startActivity(intent);
    }

    /**
     * position indexes into imageUrls, and the field is read at tap time, so a later setImages
     * call changes the list the viewer receives.
     */
    public final void loadImage(final int position, final ImageView ivImage, final String imageUrl, int width, int height) {
        ImageLoader2.loadImage(getContext(), imageUrl, ivImage, R.drawable.ic_default_image, 0, width, height);
        ivImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                openImageViewer(position, imageUrls);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    }

    public final void openImageViewer(int current, ArrayList<String> list) {
        if (CommonUtils.isFastClick(2000L)) return;
        TopicImageViewerActivity.openUrlsWithCheck(context, list, current, true);
    }

    public final void showAttachments() {
        // A null list clears the layout and skips the long-click setup.
        ArrayList<Attachment> attachmentList = noticeInfo.getList_attachment();
        if (attachmentList == null) {
            attachmentLayout.setAttachmentList(null);
            return;
        }
        String accountUid = AccountManager.getInstance().getAccount().getPuid();
        String authorId = "" + noticeInfo.getCreaterPuid();

        // True when the current account's puid differs from the creator's; the creator puid is
        // turned into a string with "" + for the comparison.
        boolean isAutomaticallySaveWeipan = !StringUtils3.isEqual(accountUid, authorId);

        AttachmentShareHelper.bindLayoutLongClickWithReport(attachmentLayout, isAutomaticallySaveWeipan);
        attachmentLayout.setShowTailView(false);
        attachmentLayout.setAttachmentList(attachmentList);
    }

    public final void handleSpecialContent(String content, SpannableString sp) {
    }

    /**
     * 确定内容等及展示等逻辑
     */
    public void setData(final NoticeInfo noticeInfo) {
        // 初始化
        this.noticeInfo = noticeInfo;
        if (this.noticeInfo == null) {
            return;
        }
        // A blank title falls back to a resource string picked by source type: 1000, 4000 to 4002,
        // or any other value.
        if (StringUtils3.isBlank(this.noticeInfo.getTitle())) {
            if (this.noticeInfo.getSourceType() == 1000) {
                //给个默认值
                this.titleView.setText(getResources().getString(R.string.pcenter_letter));
            } else if (this.noticeInfo.getSourceType() == 4000
                    || this.noticeInfo.getSourceType() == 4001
                    || this.noticeInfo.getSourceType() == 4002) {
                this.titleView.setText(getResources().getString(R.string.pcenter_notice_shenpi));
            } else {
                //给个默认值
                this.titleView.setText(getResources().getString(R.string.message_notice));
            }
        } else {
            this.titleView.setText(this.noticeInfo.getTitle());
        }

        // Both rows start visible on every call and the branches below hide them as needed;
        // without this reset, a row hidden for an earlier notice would stay hidden.
        readerCountLayout.setVisibility(View.VISIBLE);
        sendNameLayout.setVisibility(View.VISIBLE);
        // Names turn grey unless there is exactly one receiver; with one receiver the colour is
        // left as it was.
        if (noticeInfo != null && noticeInfo.getReceiverArray() != null && noticeInfo.getReceiverArray().size() == 1) {
        } else {
            readerNamesView.setTextColor(0xFF666666);
        }
        if (noticeInfo != null && noticeInfo.getTocc() != null && noticeInfo.getTocc().size() == 1) {
        } else {
            readerNamesCsView.setTextColor(0xFF666666);
        }
        // Read counts above 100000 show as "100000+"; 123456 displays as 100000+, while 100000
        // itself displays as is.
        if (noticeInfo.getCount_read() > 100000) {
            senderView.setText("100000+");
        } else {
            senderView.setText(noticeInfo.getCount_read() + "");
        }
        // Uses a contact remark stored for the creator's puid when there is one, else the
        // creator's name.
        String displayName = PersonGroupDataManager.getInstance(context)
                .getRemarkByPuidOrDefault(noticeInfo.getCreaterPuid() + "", noticeInfo.getCreaterName());
        // Source types 10000 and 20000 hide the sender name, receiver, CC and reader count rows,
        // show only the read row, and shrink the time text to 14sp.
        if (noticeInfo.getSourceType() == 10000
                || noticeInfo.getSourceType() == 20000) {
            senderNameView.setVisibility(GONE);
            sendNameLayout.setVisibility(View.GONE);
            sendNameLayoutCs.setVisibility(View.GONE);
            readerCountLayout.setVisibility(View.GONE);
            readLayout.setVisibility(VISIBLE);
            senderTimeView.setTextSize(14);
        } else {
            senderNameView.setVisibility(VISIBLE);
            sendNameLayout.setVisibility(View.VISIBLE);

            // Read over total, e.g. 3 of 10 gives "3/10"; the status check below sets this text
            // again.
            readerCountView.setText(noticeInfo.getCount_read() + "/" + noticeInfo.getCount_all());
            readLayout.setVisibility(View.GONE);

            // The receiver row stays only when the list exists and the receiver string is
            // non-empty; the shown names come from the list.
            if (noticeInfo != null && noticeInfo.getReceiverArray() != null && !StringUtils3.isEmpty(noticeInfo.getReceiverStr())) {
                readerNamesView.setText(buildNamesText(noticeInfo.getReceiverArray()));
            } else {
                sendNameLayout.setVisibility(View.GONE);
            }
            if (noticeInfo != null && noticeInfo.getTocc() != null && !StringUtils3.isEmpty(noticeInfo.getToccName())) {
                readerNamesCsView.setText(buildNamesText(noticeInfo.getTocc()));
                sendNameLayoutCs.setVisibility(View.VISIBLE);
            } else {
                sendNameLayoutCs.setVisibility(View.GONE);
            }
        }

        // The listener captures this call's noticeInfo, so each setData binds the tap to that
        // notice's creator.
        senderNameView.setText(displayName);
        senderNameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                openUserProfile(noticeInfo.getCreaterPuid() + "");
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        senderTimeView.setText(TimeUtils.formatPostTime(noticeInfo.getInsertTime()));

        if (StringUtils3.isBlank(noticeInfo.getContent())) {
            contentView.setVisibility(View.GONE);
        } else {
            // Carriage returns become newlines ("\r\n" gives "\n\n"), and the converted text is
            // written back into the NoticeInfo, so later getContent calls see it.
            String content = noticeInfo.getContent().replaceAll("\r", "\n");
            noticeInfo.setContent(content);
            SpannableString sp = new SpannableString(content);
            if (noticeInfo.getSourceType() == 3007) {
                handleSpecialContent(content, sp);
            }
            LinkTextHelper.setLinkTextAndListen(getContext(), contentView, sp, new LinkTextHelper.LinkClickListener() {
                @Override
                public void onUrlClick(String url) {
                    // Only records that a link was tapped; nothing in this view resets the flag.
                    contentClicked = true;
                }
            });
            contentView.setVisibility(View.VISIBLE);
        }

        // Status 0 or 1 shows read over total and makes the row clickable; any other status shows
        // the read count alone and is not clickable. This replaces the text set in the branch
        // above.
        if (noticeInfo.getStatus() == 0 || noticeInfo.getStatus() == 1) {
            String s = noticeInfo.getCount_read() + "/" + noticeInfo.getCount_all();
            readerCountView.setText(s);

            readerCountLayout.setClickable(true);
        } else {
            String s = noticeInfo.getCount_read() + "";
            readerCountView.setText(s);
            readerCountLayout.setClickable(false);
        }
        setImages(noticeInfo.getImgs());
        showAttachments();
        // Source type 1000 and 4000 to 4002 set the original-message label, and 4000 to 4002 also
        // hide the reader count; other types leave the label's previous text.
        if (noticeInfo.getSourceType() == 1000) {
            originalView.setText(R.string.message_original_letter);
        } else if (noticeInfo.getSourceType() == 4000 ||
                noticeInfo.getSourceType() == 4001
                || noticeInfo.getSourceType() == 4002) {
            originalView.setText("审批申请");
            readerCountLayout.setVisibility(View.GONE);
        }

        // Runs last, so showRead equal to 1 hides the reader count whatever the earlier steps set.
        if (noticeInfo.getExtendParam() != null && noticeInfo.getExtendParam().getShowRead() == 1) {
            readerCountLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Starts false and turns true when a link in the content is tapped.
     */
    public boolean contentClicked = false;
}
