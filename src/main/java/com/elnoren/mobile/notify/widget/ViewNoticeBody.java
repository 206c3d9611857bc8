/*
 * Shows one notice inside a topic-body view and forwards user actions to a NoticeBodyListener. The
 * notice covers the title, content, sender, receiver and copy lists, read counts, images,
 * attachments and the praise button. init inflates the layout and caches the child views. setData
 * is the main entry: it stores the NoticeInfo, sets visibility and text for every section, then
 * calls bindImages, bindAttachments and updateNameMaxWidth. checkSendAuth runs an asynchronous
 * permission request whose callback later toggles the unread-reminder button and recomputes the
 * sender-name width. Click handlers, the long-press popup and that callback all read the shared
 * noticeInfo field, so setData must run first.
 */
package com.elnoren.mobile.notify.widget;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import app.net2.RetrofitProvider;
import app.net2.Resource2;
import app.format.CountFormatter;
import app.storage.ClipboardHelper;
import app.util4.CommonUtils2;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.group.ui.ViewTopicBody;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.notify.NoticeApi;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.elnoren.mobile.notify.bean.NoticeSendAuthInfo;
import com.elnoren.mobile.util.ImageUtils;
import com.elnoren.mobile.util.LinkTextHelper;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ViewNoticeBody extends ViewTopicBody {
    public View rootView;
    /**
     * Usable image width in pixels: the screen width minus 24dp, computed once in init and used by
     * bindImages to scale thumbnails.
     */
    public int screenWidth;
    public TextView titleView;
    public TextView contentView;
    public TextView readerCountView;
    public TextView readerNamesView;
    public TextView readerNamesCsView;
    public TextView readCountView;
    public TextView sendView;
    public TextView sendCsView;
    public TextView senderNameView;
    public TextView senderTimeView;
    public TextView editView;
    public TextView retractView;
    public TextView unreadReminderView;
    public LinearLayout imageContainer;
    /**
     * Full-size image URLs in the same order as the thumbnails; rebuilt on each bindImages call
     * and read by the image click handlers when they fire.
     */
    public ArrayList<String> imageUrls;
    public LayoutInflater inflater;
    public Context appContext;

    /**
     * Last value passed to setData, which can be null; onClick, showCopyPopup, bindAttachments and
     * the checkSendAuth callback all read it.
     */
    public NoticeInfo noticeInfo;

    public Button btnPraise;
    public TextView praiseCount;

    public NoticeBodyListener noticeBodyListener;
    public LinearLayout llRead;
    public String clazzId;
    public View vgReaderCount;
    public View vgSendName;
    public View vgSendNameCs;
    /**
     * from2 is compared with CommonConstants.FROM_CREATOR_ONLY in setData to decide whether the
     * reader groups are shown only to the creator.
     */
    public int from;
    public int from2;
    public View viewLoadAll;

    /**
     * Set when a URL inside the content is tapped; the next click on contentView or editView
     * clears it instead of calling onEditClick, so a link tap does not also open the editor.
     */
    public boolean suppressEdit = false;

    /**
     * Found through AndroidUtil.findChildView on this view rather than rootView; filled by
     * bindAttachments.
     */
    public AttachmentViewLayout attachmentLayout2;
    public ImageView ivPraiseTopLine;
    public View dividerLine;

    public ViewNoticeBody(Context context) {
        super(context);
    }

    public ViewNoticeBody(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewNoticeBody(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(Context context) {
        appContext = context;
        inflater = LayoutInflater.from(context);
        // The layout is inflated without a parent, so its root layout params are dropped; the
        // explicit MATCH_PARENT by WRAP_CONTENT params passed to addView size it instead.
        rootView = inflater.inflate(R.layout.view_notify_body, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(rootView, lp);
        // 屏幕宽度减去两侧边距
        screenWidth = (int) (ScreenUtil.getScreenSize(ScreenUtil.getDisplay(appContext)).getWidth() - DimensionUtils.dpToPx(appContext, 24));
        initViews(rootView);
        // The listener removes itself on the first layout pass and does nothing else.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    private void initViews(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        btnPraise = (Button) rootView.findViewById(R.id.btnPraise);
        praiseCount = (TextView) rootView.findViewById(R.id.tv_praise_count);
        titleView.setOnClickListener(this);
        contentView = (TextView) rootView.findViewById(R.id.tvContent);
        contentView.setOnClickListener(this);
        senderNameView = (TextView) rootView.findViewById(R.id.tv_sender_name);
        senderTimeView = (TextView) rootView.findViewById(R.id.tv_sender_time);
        vgReaderCount = rootView.findViewById(R.id.vg_reader_count);
        vgSendName = rootView.findViewById(R.id.vg_send_name);
        vgSendNameCs = rootView.findViewById(R.id.vg_send_name_cs);
        readerCountView = (TextView) rootView.findViewById(R.id.tv_reader_count);
        readerNamesView = (TextView) rootView.findViewById(R.id.tv_reader_names);
        // A movement method is needed for the ClickableSpans built by createNameLink to receive
        // taps; the transparent highlight stops a coloured flash on the tapped name.
        readerNamesView.setMovementMethod(app.text.ClickableLinkMovement.getInstance());
        readerNamesView.setHighlightColor(Color.TRANSPARENT);

        readerNamesCsView = (TextView) rootView.findViewById(R.id.tv_reader_names_cs);
        readerNamesCsView.setMovementMethod(app.text.ClickableLinkMovement.getInstance());
        readerNamesCsView.setHighlightColor(Color.TRANSPARENT);

        readCountView = (TextView) rootView.findViewById(R.id.tv_sender);
        llRead = (LinearLayout) rootView.findViewById(R.id.ll_read);

        sendView = (TextView) rootView.findViewById(R.id.tv_send);
        sendCsView = (TextView) rootView.findViewById(R.id.tv_send_cs);

        editView = (TextView) rootView.findViewById(R.id.tv_edit);
        retractView = (TextView) rootView.findViewById(R.id.tv_retracement);
        unreadReminderView = (TextView) rootView.findViewById(R.id.tv_unread_reminder);
        ivPraiseTopLine = (ImageView) rootView.findViewById(R.id.ivPraiseTopLine);
        dividerLine = rootView.findViewById(R.id.dividerLine);

        attachmentLayout2 = (AttachmentViewLayout) AndroidUtil.findChildView(this, R.id.view_attachments);

        editView.setOnClickListener(this);
        retractView.setOnClickListener(this);
        unreadReminderView.setOnClickListener(this);

        imageContainer = (LinearLayout) rootView.findViewById(R.id.llImage);
        // Long-pressing the image area opens the copy/recall popup; returning false reports the
        // long click as not consumed.
        imageContainer.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                showCopyPopup();
                return false;
            }
        });
        rlPraiseUser = (RelativeLayout) rootView.findViewById(R.id.rlPraiseUser);
        // The praise-user row starts hidden.
        rlPraiseUser.setVisibility(View.GONE);
        tvPraiseUser = (TextView) rootView.findViewById(R.id.tvPraiseUser);
        // Turns off the soft keyboard on focus for the content and title views.
        hideContentKeyboard();
        hideTitleKeyboard();

        vgReaderCount.setOnClickListener(this);

        btnReplyOrder = (Button) rootView.findViewById(R.id.btnReplyOrder);
        btnReplyOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noticeBodyListener != null) noticeBodyListener.onReplyOrderClick();
            }
        });

        btnPraise.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (noticeBodyListener != null) {
                    noticeBodyListener.onPraiseClick();
                }
            }
        });
        // The load-all row starts hidden and is shown only through setLoadAllVisibility.
        viewLoadAll = rootView.findViewById(R.id.viewLoadAll);
        viewLoadAll.setVisibility(View.GONE);
        viewLoadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noticeBodyListener != null) noticeBodyListener.onLoadAllClick();
            }
        });
    }

    /**
     * Looks up the public setShowSoftInputOnFocus(boolean) method by reflection and invokes it on
     * contentView with false. Any exception, such as a missing method or a failed invocation, is
     * swallowed, so the view keeps its default keyboard behaviour.
     */
    public void hideContentKeyboard() {

        try {
            Method method = EditText.class.getMethod("setShowSoftInputOnFocus", Boolean.TYPE);
            method.setAccessible(true);
            method.invoke(contentView, false);
        } catch (Exception e) {
            // ignore
        }

    }

    /**
     * Same reflective call as hideContentKeyboard, applied to titleView.
     */
    public void hideTitleKeyboard() {

        try {
            Method method = EditText.class.getMethod("setShowSoftInputOnFocus", Boolean.TYPE);
            method.setAccessible(true);
            method.invoke(titleView, false);
        } catch (Exception e) {
            // ignore
        }

    }

    /**
     * A state of 0 sets the not-praised icon; any other value sets the praised icon. Both are
     * drawn on the left of the button.
     */
    @Override
    public void setPraiseState(int state) {
        if (state == 0) {
            btnPraise.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_do_praise), null, null, null);
        } else {
            btnPraise.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_do_praised), null, null, null);
        }
    }

    /**
     * Positive counts are formatted through CountFormatter before being set on the label; zero or
     * negative counts leave the previous text in place.
     */
    @Override
    public void setPraiseCount(int count) {
        if (count > 0) {
            praiseCount.setText(CountFormatter.formatCount(count));
            praiseCount.setVisibility(View.GONE);
        } else {
            praiseCount.setVisibility(View.GONE);
        }
    }

    public void setNoticeBodyListener(NoticeBodyListener noticeBodyListener) {
        this.noticeBodyListener = noticeBodyListener;
    }

    /**
     * Dispatches on the identity of the clicked view. Views not matched here go to
     * ViewTopicBody.onClick, and each listener call is skipped while no listener is set.
     */
    @Override
    public void onClick(View v) {
        if (v == vgReaderCount) {
            if (null != noticeBodyListener) {
                noticeBodyListener.onReaderCountClick();
            }
        } else if (v == editView) {
            // A pending link tap is consumed here, so exactly one edit click is dropped after each
            // URL tap.
            if (suppressEdit) {
                suppressEdit = false;
            } else {
                if (null != noticeBodyListener) {
                    noticeBodyListener.onEditClick();
                }
            }
        } else if (v == retractView) {
            if (null != noticeBodyListener) {
                noticeBodyListener.onRecallClick();
            }
        } else if (v == unreadReminderView) {
            if (noticeBodyListener != null) {
                // This reads noticeInfo, so setData must already have received a non-null notice.
                // When every receiver has read the notice (for example 10/10), a toast is shown
                // and the listener is not called.
                if (noticeInfo.getCount_read() == noticeInfo.getCount_all()) {
                    CxToast.makeText(appContext, R.string.message_notice_NoUnreadContactsReminder).show();
                } else {
                    noticeBodyListener.onUnreadReminderClick();
                }
            }
        } else if (v == contentView) {
            if (suppressEdit) {
                suppressEdit = false;
            } else if (noticeBodyListener != null) {
                noticeBodyListener.onEditClick();
            }
        } else {
            super.onClick(v);
        }

    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }

    public void setData(final NoticeInfo notice) {
        // The field is assigned before the null check, so passing null clears the stored notice
        // but leaves the views showing the previous notice.
        this.noticeInfo = notice;
        if (notice == null) return;
        // An empty title falls back to a string resource; source type 1000 uses its own resource.
        if (StringUtils3.isEmpty(notice.getTitle())) {
            if (notice.getSourceType() == 1000) {
                titleView.setText(R.string.pcenter_letter);
            } else {
                titleView.setText(getResources().getString(R.string.message_notice));
            }
        } else {
            titleView.setText(notice.getTitle());
        }

        // send_sign 1 shows the edit button. With status 1 the retract and reminder buttons are
        // hidden; otherwise retract is shown and checkSendAuth decides about the reminder later,
        // asynchronously.
        if (notice.getSend_sign() == 1) {  // 发送者可以编辑
            editView.setVisibility(View.VISIBLE);
            if (notice.getStatus() == 1) {  //已撤回
                retractView.setVisibility(View.GONE);
                unreadReminderView.setVisibility(View.GONE);
            } else {
                retractView.setVisibility(View.VISIBLE);
                checkSendAuth();
            }
        } else {
            editView.setVisibility(View.GONE);
            retractView.setVisibility(View.GONE);
            unreadReminderView.setVisibility(View.GONE);
        }
        // Source types 4001 and 4002 repeat the reminder decision and hide the content, image,
        // attachment and divider views.
        if (notice.getSourceType() == 4001 || notice.getSourceType() == 4002) {
            if (notice.getSend_sign() == 1) {  // 发送者可以编辑
                if (notice.getStatus() == 1) {  //已撤回
                    unreadReminderView.setVisibility(View.GONE);
                } else {
                    checkSendAuth();
                }
            } else {
                unreadReminderView.setVisibility(View.GONE);
            }
            contentView.setVisibility(View.GONE);
            imageContainer.setVisibility(View.GONE);
            attachmentLayout2.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        }
        // The receiver names turn grey (0xFF666666) unless the list holds exactly one entry and
        // send_sign is 1; in that case the layout's colour is kept. The next check applies the
        // same rule to the copy list.
        if (noticeInfo == null || noticeInfo.getReceiverArray() == null || noticeInfo.getReceiverArray().size() != 1 || noticeInfo.getSend_sign() != 1) {
            readerNamesView.setTextColor(0xFF666666);
        }
        if (noticeInfo == null || noticeInfo.getTocc() == null || noticeInfo.getTocc().size() != 1 || noticeInfo.getSend_sign() != 1) {
            readerNamesCsView.setTextColor(0xFF666666);
        }

        // The read count is capped in the text; for example 123456 displays as "100000+".
        if (notice.getCount_read() > 100000) {
            readCountView.setText(100000 + "+");
        } else {
            readCountView.setText(notice.getCount_read() + "");
        }

        // Uses the remark stored for the creator's puid, or the creator name when there is none.
        String remarkName = PersonGroupDataManager.getInstance(appContext).getRemarkByPuidOrDefault(notice.getCreaterPuid() + "", notice.getCreaterName());
        // Source types 10000 and 20000 hide the sender and receiver groups and show the llRead row
        // instead, with a 14sp time label.
        if (notice.getSourceType() == 10000 || notice.getSourceType() == 20000) {
            senderNameView.setVisibility(View.GONE);
            vgSendName.setVisibility(View.GONE);
            vgSendNameCs.setVisibility(View.GONE);
            vgReaderCount.setVisibility(View.GONE);
            llRead.setVisibility(View.VISIBLE);
            senderTimeView.setTextSize(14);
        } else {
            // In creator-only mode the reader count and receiver groups are shown only when the
            // signed-in account's puid equals the creator puid converted to a string.
            if (from2 == CommonConstants.FROM_CREATOR_ONLY) {
                String puid = notice.getCreaterPuid() + "";
                if (puid.equals(AccountManager.getInstance().getAccount().getPuid())) {
                    vgReaderCount.setVisibility(View.VISIBLE);
                    vgSendName.setVisibility(View.VISIBLE);
                    vgSendNameCs.setVisibility(View.VISIBLE);
                } else {
                    vgReaderCount.setVisibility(View.GONE);
                    vgSendName.setVisibility(View.GONE);
                    vgSendNameCs.setVisibility(View.GONE);
                }
            } else {
                vgReaderCount.setVisibility(View.VISIBLE);
                vgSendName.setVisibility(View.VISIBLE);
                vgSendNameCs.setVisibility(View.VISIBLE);
            }
            // Names are built only when the receiver array exists and the receiver string is not
            // blank; otherwise the whole group is hidden. The copy list below follows the same
            // rule.
            if (noticeInfo != null && noticeInfo.getReceiverArray() != null && !StringUtils3.isBlank(notice.getReceiverStr())) {
                CharSequence names = buildNameList(noticeInfo.getReceiverArray());
                readerNamesView.setText(names);
            } else {
                vgSendName.setVisibility(View.GONE);
            }
            if (noticeInfo != null && noticeInfo.getTocc() != null && !StringUtils3.isBlank(notice.getToccName())) {
                CharSequence names = buildNameList(noticeInfo.getTocc());
                readerNamesCsView.setText(names);
            } else {
                vgSendNameCs.setVisibility(View.GONE);
            }
            senderNameView.setVisibility(View.VISIBLE);
            // Shown as read/all, for example "3/10"; a later status check may overwrite this text.
            readerCountView.setText(notice.getCount_read() + "/" + notice.getCount_all());
            llRead.setVisibility(View.GONE);
        }
        // showRead equal to 1 hides the reader count, whatever the earlier branches decided.
        if (notice.getExtendParam() != null) {
            if (notice.getExtendParam().getShowRead() == 1) {
                vgReaderCount.setVisibility(View.GONE);
            }
        }

        senderNameView.setText(remarkName);
        // The listener captures the notice passed to this call, so a tap opens that creator's
        // profile even if setData is called again later.
        senderNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile(notice.getCreaterPuid() + "");
            }
        });

        senderTimeView.setText(TimeUtils.formatPostTime(notice.getInsertTime()));

        if (StringUtils3.isEmpty(notice.getContent())) {
            contentView.setVisibility(View.GONE);
        } else {
            // Each carriage return becomes a newline, so "a\r\nb" becomes "a\n\nb". The converted
            // text is also written back into the notice object.
            String content = notice.getContent().replaceAll("\r", "\n");
            notice.setContent(content);
            SpannableString spanString = new SpannableString(content);
            if (notice.getSourceType() == 3007) {
                decorateContent(content, spanString);
            }
            // LinkTextHelper attaches link handling to the content. Its URL callback sets
            // suppressEdit so the same tap, when it reaches onClick, does not open the editor.
            LinkTextHelper.setLinkTextAndListen(getContext(), contentView, spanString, new LinkTextHelper.LinkClickListener() {
                @Override
                public void onUrlClick(String url) {
                    suppressEdit = true;// suppress edit
                }
            });
            contentView.setVisibility(View.VISIBLE);
        }
        // Applies the same icon rule as setPraiseState, using the notice's isPraise value.
        if (this.noticeInfo.getIsPraise() == 0) {
            btnPraise.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_do_praise), null, null, null);
        } else {
            btnPraise.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_do_praised), null, null, null);
        }
        // Status 0 or 1 shows read/all and makes the reader group clickable. Any other status
        // shows only the read count and disables the click, which overrides the text set earlier.
        if (notice.getStatus() == 0 || notice.getStatus() == 1) {
            readerCountView.setText(notice.getCount_read() + "/" + notice.getCount_all());
            vgReaderCount.setClickable(true);
        } else {
            readerCountView.setText(notice.getCount_read() + "");
            vgReaderCount.setClickable(false);
        }
        // This runs after every visibility change above, because the width sum counts only views
        // that are visible.
        updateNameMaxWidth();
        bindImages(notice.getImgs());

        bindAttachments();

        setPraiseCount(this.noticeInfo.getPraise_count());
    }

    /**
     * 附件绑定
     */
    public final void bindAttachments() {
        // A null list returns early, so attachments bound for a previous notice stay in the
        // layout.
        ArrayList<Attachment> attachments = noticeInfo.getList_attachment();

        if (null == attachments) {
            return;
        }

        // The long-press menu offers report only when the viewer is not the notice creator; the creator puid is
        // turned into a string so it can be compared with the account puid.
        boolean enableDl = !StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), noticeInfo.getCreaterPuid() + "");
        AttachmentShareHelper.bindLayoutLongClickWithReport(attachmentLayout2, enableDl);

        attachmentLayout2.setShowTailView(false);
        attachmentLayout2.setAttachmentList(attachments);
    }

    public final void decorateContent(String content, SpannableString spanString) {

    }

    /**
     * Wraps the whole name in a ClickableSpan that opens the given puid's profile. updateDrawState
     * is empty, so the default link colour and underline are not applied.
     */
    public final SpannableString createNameLink(final String puid, final String name) {
        SpannableString ss = new SpannableString(name);
        ClickableSpan userNameLink = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {

            }

            @Override
            public void onClick(@NonNull View widget) {
                openProfile(puid);
            }
        };
        ss.setSpan(userNameLink, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }

    /**
     * Joins names with "、" and returns "" for a null or empty list. Null entries and entries with
     * a null name are skipped. Type 1 entries with a non-blank puid become clickable links; all
     * others are plain text.
     */
    public final CharSequence buildNameList(ArrayList<NoticePersonnelInfo> ns) {
        if (CommonUtils2.anyCollectionEmpty(ns)) return "";

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        for (NoticePersonnelInfo n : ns) {
            if (n == null) continue;
            String name = n.getName();
            int nType = n.getType();
            String puid = n.getPuid();

            if (name == null) continue;
            if (nType == 1 && !StringUtils3.isBlank(puid)) {
                // 用户 可点击
                ssb.append(createNameLink(puid, name)).append("、");
            } else {
                ssb.append(name).append("、");
            }
        }

        // Removes the trailing separator. For example, entries A and B first give "A、B、", which
        // becomes "A、B". A grey colour span then covers the whole result.
        if (ssb.length() > 0) ssb.delete(ssb.length() - 1, ssb.length());
        SpannableString ret = new SpannableString(ssb);
        ret.setSpan(new ForegroundColorSpan(getResources().getColor(com.gartetor.R.color.color_999999)),
                0, ret.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ret;
    }

    /**
     * Clears the container and the URL list on every call, then inflates one topic_image view per
     * image, in list order.
     */
    public final void bindImages(List<TopicImage> imgData) {
        imageUrls = new ArrayList<String>();
        imageContainer.removeAllViews();
        if (null != imgData && imgData.size() > 0) {
            for (int i = 0; i < imgData.size(); i++) {
                TopicImage image = imgData.get(i);
                View imgView = inflater.inflate(R.layout.topic_image, null);
                imageContainer.addView(imgView);
                ImageView ivImage = (ImageView) imgView.findViewById(R.id.ivImage);
                int width = 0;
                int height = 0;
                //计算缩略图显示尺寸：宽度超过屏幕宽度的1/3时按屏幕宽度等比缩放
                if (image.getLitHeight() > 0) {
                    ViewGroup.LayoutParams lp = ivImage.getLayoutParams();
                    // Thumbnails wider than a third of screenWidth are scaled to the full width.
                    // With screenWidth 1008 the threshold is 336, so a 600x400 thumbnail becomes
                    // 1008x672 (1008*400/600). A 200x150 thumbnail keeps its own size. The
                    // arithmetic is integer and truncates.
                    if (image.getLitWidth() > screenWidth / 3) {
                        lp.width = screenWidth;
                        lp.height = screenWidth * image.getLitHeight() / image.getLitWidth();
                    } else {
                        lp.width = image.getLitWidth();
                        lp.height = image.getLitHeight();
                    }
                    // The height is capped at the maximum GL texture size and the width is
                    // rescaled by the same ratio.
                    if (lp.height > ImageUtils.getMaxTextureSize()) {
                        lp.height = ImageUtils.getMaxTextureSize();
                        lp.width = (image.getLitWidth() * lp.height) / image.getLitHeight();
                    }
                    // A very wide, short image can round its height down to 0, for example
                    // 1008*1/3000; the minimum of 1 keeps it measurable.
                    if (lp.height == 0) lp.height = 1;
                    width = lp.width;
                    height = lp.height;

                    ivImage.setLayoutParams(lp);
                }

                // The viewer receives full image URLs, while the thumbnail is loaded from
                // getLitimg. The position index is shared by both.
                imageUrls.add(image.getImgUrl());
                loadImage(i, ivImage, image.getLitimg(), width, height);
            }
        }
        if (null != imgData && !imgData.isEmpty()) {
            imageContainer.setVisibility(View.VISIBLE);
        } else {
            imageContainer.setVisibility(View.GONE);
        }
    }

    public final void loadImage(final int position, final ImageView ivImage, String imgUrl, int width, int height) {
        // A width and height of 0 are passed through when the thumbnail size was unknown.
        // ic_notice_img_default is the placeholder image.
        ImageLoader2.loadImage(getContext(), imgUrl, ivImage, R.drawable.ic_notice_img_default, 0, width, height);
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This reads the imageUrls field at click time, so it always sees the list from
                // the latest bindImages call.
                showImageViewer(position, imageUrls);
            }
        });
    }

    /**
     * 设置名字部分的最大宽度，避免名字太长时与其它组件重叠
     */
    public final void updateNameMaxWidth() {
        // Starts from the screen width minus 30dp and subtracts each visible sibling's measured
        // width plus its margin. For example, with a 1080 px screen at density 3, a 150 px time
        // label and a 90 px edit button visible: 990 - 174 - 114 = 702 px, assuming nothing else
        // is visible.
        int screenW = (int) (ScreenUtil.getScreenSize(ScreenUtil.getDisplay(appContext)).getWidth() - DimensionUtils.dpToPx(appContext, 30));
        screenW -= measureWidth(senderTimeView, 8);
        screenW -= measureWidth(llRead, 8);
        screenW -= measureWidth(editView, 8);
        screenW -= measureWidth(retractView, 18);
        screenW -= measureWidth(unreadReminderView, 18);
        senderNameView.setMaxWidth(screenW);
    }

    /**
     * 测量view的宽度加上边距（px），不可见时返回0
     *
     * @param view
     * @param dp
     * @return
     */
    public final int measureWidth(View view, float dp) {
        if (view.getVisibility() == VISIBLE) {
            // Passing MeasureSpec.UNSPECIFIED as the whole spec means mode unspecified with size
            // 0, so the view reports its natural width.
            view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            return (int) (view.getMeasuredWidth() + DimensionUtils.dpToPx(appContext, dp));
        }
        return 0;
    }

    public final void showImageViewer(int position, ArrayList<String> urls) {
        // Taps repeated within 2000 ms are ignored, so a double tap opens only one viewer.
        if (CommonUtils.isFastClick(2000)) {
            return;
        }
        TopicImageViewerActivity.openUrlsWithCheck(appContext, urls, position, true);
    }

    /**
     * 未读提醒按钮权限检查
     */
    public final void checkSendAuth() {
        // Reads two values from shared preferences. Guests are sent to login and no request is
        // made. A non-empty "ds" value sends source type "14"; otherwise null is sent.
        String extendInfo = SharedPrefsUtils.getString6(appContext, "ds", null);
        String noticeId = SharedPrefsUtils.getString6(appContext, "noticeId_s", null);
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
            return;
        }
        NoticeApi api = RetrofitProvider.createTokenRetrofit("https://notice.example/").create(NoticeApi.class);
        String sourceType = null;
        if (!TextUtils.isEmpty(extendInfo)) {
            sourceType = "14";
        }
        // The context is cast to LifecycleOwner, so this view must be created with such a context,
        // such as an activity. The observer lives as long as that owner.
        api.getNoticeSendAuth(AccountManager.getInstance().getAccount().getPuid(), sourceType, noticeId).observe((LifecycleOwner) appContext, new Observer<Resource2<TData<NoticeSendAuthInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoticeSendAuthInfo>> tDataApiResponse) {
                // A successful response with no data is ignored. A result other than 1 shows the
                // server's error message as a toast.
                if (tDataApiResponse.isSuccess()) {
                    if (tDataApiResponse.data == null) {
                        return;
                    }
                    TData<NoticeSendAuthInfo> result = tDataApiResponse.data;
                    if (result.getResult() == 1) {
                        NoticeSendAuthInfo data = result.getData();
                        // When all five reminder channels are switched off, the button is hidden.
                        if (data.getShowEmailRemindSet() == 0 && data.getShowSmsRemindSet() == 0
                                && data.getShowVoiceRemindSet() == 0 && data.getShowAppRemindSet() == 0
                                && data.getShowWxRemindSet() == 0) {
                            unreadReminderView.setVisibility(GONE);
                        } else {
                            // Otherwise, for source types up to 4002, the button shows only for a
                            // sender (send_sign 1) on a notice whose status is not 1 and that
                            // still has unread receivers. For higher source types the current
                            // visibility is left unchanged.
                            if (noticeInfo.getSourceType() <= 4002) {
                                if (noticeInfo.getSend_sign() == 1) {  // 发送者可以编辑
                                    if (noticeInfo.getStatus() == 1) {  //已撤回
                                        unreadReminderView.setVisibility(GONE);
                                    } else {
                                        if (noticeInfo.getCount_read() == noticeInfo.getCount_all()) {
                                            unreadReminderView.setVisibility(GONE);
                                        } else {
                                            unreadReminderView.setVisibility(VISIBLE);
                                        }
                                    }
                                } else {
                                    unreadReminderView.setVisibility(GONE);
                                }
                            }
                        }
                        // The reminder's visibility may have changed, so the sender-name width is
                        // recomputed.
                        updateNameMaxWidth();
                    } else {
                        CxToast.makeText(appContext, result.getErrorMsg()).show();
                    }
                } else if (tDataApiResponse.isError()) {
                    if (tDataApiResponse.throwable != null)
                        CxToast.makeText(appContext, tDataApiResponse.throwable.getMessage()).show();
                }
            }
        });
    }

    /**
     * 长按弹出复制/撤回菜单
     */
    private void showCopyPopup() {
        // The inherited listener is notified before the noticeInfo null check, so it is called
        // even when no popup is shown.
        if (null != listener) {
            listener.onPrepare();
        }
        if (null == this.noticeInfo) {
            return;
        }

        // 点击项目加背景色
        contentView.setBackgroundColor(Color.parseColor("#FF999999"));
        // create pop-wdw for viewing
        final View copyPopupView = inflater.inflate(R.layout.pw_toolbar_2, null);
        // Passing true makes the popup focusable. The transparent background drawable together
        // with outside-touchable lets a tap outside dismiss it.
        final PopupWindow copyPopup = new PopupWindow(copyPopupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        copyPopup.setBackgroundDrawable(new ColorDrawable(appContext.getResources().getColor(android.R.color.transparent)));
        copyPopup.setOutsideTouchable(true);
        copyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                titleView.setBackgroundColor(Color.WHITE);
                contentView.setBackgroundColor(Color.WHITE);
            }
        });

        Button btnCopy = (Button) copyPopupView.findViewById(R.id.btn);
        // The escaped string is the copy label, matching the trailing comment.
        btnCopy.setText("\u590d\u5236");//复制
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (copyPopup != null && copyPopup.isShowing()) {
                    copyPopup.dismiss();
                }
                copyContent();

            }
        });
        // 仅创建者可撤回尚未撤回的通知
        if (AccountManager.getInstance().getAccount().getPuid().equals(this.noticeInfo.getCreaterPuid() + "")) {
            // Recall is offered only when the viewer is the creator, the status is not 1, and the
            // source type is 4000 or lower.
            if (this.noticeInfo.getStatus() != 1 && this.noticeInfo.getSourceType() <= 4000) {
                copyPopupView.findViewById(R.id.deliverline).setVisibility(View.VISIBLE);
                Button btnRecall = (Button) copyPopupView.findViewById(R.id.btn1);
                btnRecall.setVisibility(View.VISIBLE);
                btnRecall.setText(appContext.getString(R.string.message_notice_recall));

                btnRecall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (copyPopup != null && copyPopup.isShowing()) {
                            copyPopup.dismiss();
                        }
                        if (noticeBodyListener != null) {
                            noticeBodyListener.onRecallClick();
                        }
                    }
                });
            }
        }

        // The popup view is measured before it is shown, because its measured width and height are
        // used in the offsets below.
        copyPopupView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec
                .makeMeasureSpec
                        (0, MeasureSpec.UNSPECIFIED));

        int defXoff = 0;
        int defYoff = 0;
        Rect tempRect = new Rect(0, 0, 0, 0);
        // When the content is visible, its on-screen rect gives the anchor. When only images are
        // visible, the popup drops below contentView, centred on the screen, and the method
        // returns early. If neither is visible, the rect stays all zeros.
        if (contentView.getVisibility() == View.VISIBLE) {
            contentView.getGlobalVisibleRect(tempRect);
        } else if (imageContainer.getVisibility() == View.VISIBLE) {
            copyPopup.showAsDropDown(contentView, ScreenUtil.getScreenSize(ScreenUtil.getDisplay(appContext)).getWidth() / 2 - copyPopupView.getMeasuredWidth() / 2, -copyPopupView.getMeasuredHeight());
            PopupManager.getInstance().addPopup(copyPopup);
            return;
        }

        // Places the popup one popup-height above the content, but never higher than 30dp from the
        // top. Example: with a content top of 200 and a popup height of 120, the offset is 80,
        // which is raised to 90 at density 3.
        defYoff = -copyPopupView.getMeasuredHeight() + tempRect.top;
        int topTip = (int) DimensionUtils.dpToPx(getContext(), 30);
        if (defYoff < topTip)
            defYoff = topTip;

        copyPopup.showAtLocation(this, Gravity.TOP, defXoff, defYoff);
        // The popup is registered with PopupManager.
        PopupManager.getInstance().addPopup(copyPopup);
    }

    // 复制内容到剪切板
    private void copyContent() {
        // 设置内容到剪贴板
        ClipboardHelper.create(appContext).setPrimaryClip(ClipData.newPlainText(null, contentView.getText().toString()));
        CxToast.makeText(appContext, R.string.copy_success_tip).show();
    }

    /**
     * Callbacks for the user actions of this view; every call site checks the listener for null
     * first.
     */
    public interface NoticeBodyListener {

        void onUnreadReminderClick();

        void onPraiseClick();

        void onReplyOrderClick();

        void onLoadAllClick();

        void onEditClick();

        void onReaderCountClick();

        void onRecallClick();
    }

    /**
     * 跳转到个人资料界面
     */
    public void openProfile(String puid) {
        // Builds the profile intent for the puid and starts it from this view's context.
        Intent intent = ProfileIntents.createIntent(getContext(), puid);
        getContext().startActivity(intent);
    }

    public void setFrom2(int from) {
        this.from2 = from;
    }

    public void setFrom(int from3) {
        this.from = from3;
    }

    /**
     * The null check covers calls made before initViews has set viewLoadAll.
     */
    @Override
    public void setLoadAllVisibility(int vis) {
        if (viewLoadAll != null) viewLoadAll.setVisibility(vis);
    }
}
