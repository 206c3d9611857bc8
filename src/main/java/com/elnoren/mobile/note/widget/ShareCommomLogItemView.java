/*
 * Builds one card for a shared note: a LinearLayout that inflates the card layout, keeps
 * references to its child views and fills them from a NoteInfo. Both constructors run init, which
 * reads the logged-in account's puid and uid, finds the child views and applies the skin colors.
 * setNoteInfo is the entry point: it stores the note, resets the optional views to their defaults,
 * calls bindNoteInfo to fill creator, time, media, text, attachments, last reply and counts, then
 * calls setClickListeners. Those listeners send taps to a NoteActionListener along with the stored
 * note. Static and instance helpers trim blank lines and pick attachments by the type codes 29 and
 * 51.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.note.NoteActionListener;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.ui.NoteReaderFragment;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.util.TextHighlightUtils;
import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.mine.ProfileIntents;
import com.elnoren.library.app.FragmentLauncher;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import app.format.CountFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ShareCommomLogItemView extends LinearLayout {
    public Context context;
    public View coverView;
    public String currentPuid;
    public String currentUid;
    public View dividerView;
    public View rightContainer;
    public TextView addFriendView;
    public TextView recommendView;
    public TextView readCountView;
    public StatisUserDataView userFlowerView;

    public TextView uploadingView;
    /**
     * The note last given to setNoteInfo; click handlers read this field when the tap happens
     * rather than capturing it, so they act on whichever note is bound at that moment.
     */
    public NoteInfo noteInfo;
    public CircleImageView avatarView;
    public CircleImageView gaAvatarView;
    public ImageView attentionIcon;
    public TextView iconView;
    public ImageView downArrowView;
    public TextView creatorView;
    public TextView secondCreatorView;
    public TextView timeView;
    public TextView titleView;
    public TextView contentView;
    public View contentLayout;
    public TextView folderView;
    public TextView privateNoteView;

    public View topLine;

    public ImageView praiseIcon;
    public TextView praiseCountView;
    public TextView replyCountView;
    public TextView notebookView;
    public DynamicItemImageAndVideoLayout mediaLayout;
    public AttachmentViewLayout forwardInfoLayout;
    public View commentLayout;
    public TextView commentNameView;
    public TextView commentView;
    public TextView commentTimeView;
    public View bottomLineView;

    /**
     * Target of the tap callbacks registered in setClickListeners; while it is null those taps do
     * nothing.
     */
    public NoteActionListener contentItemListener;
    public RelativeLayout bottomBar;
    public View unitLayout;
    public TextView unitView;
    public ViewGroup praiseLayout;
    public ViewGroup replyLayout;
    public ViewGroup shareLayout;
    public Handler handler = new Handler();

    public View rightLayout;//默认隐藏
    public View containerView;//背景框
    public TextView noteTopicView;
    public View noteTopicLayout;
    public LinearLayout privateIconLayout;
    public LinearLayout bottomButtonLayout;

    public SqliteNoteDao noteDao;
    public PersonGroupDataManager contactManager = null;
    /**
     * Puid of the account logged in when init ran; bindNoteInfo compares it with the note
     * creator's puid to decide whether the read count appears.
     */
    public String myPuid;
    public String myUid;
    public boolean pendingState = false;
    public View iconLayout;

    /**
     * Both constructors go through init, so the child views are inflated and looked up during
     * construction, before any bind call.
     */
    public ShareCommomLogItemView(Context context) {
        super(context);
        init(context);
    }

    public ShareCommomLogItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 将文本中连续的空行合并为一个换行，并去除首尾空白
     *
     * @param str 待处理的文本
     * @return null值转换成空字符串，不对空字符串的值进行处理。
     */
    public static String trimBlankLines(String str) {
        if (str != null) {
            // The pattern matches a line break followed by one or more whitespace-only lines, so
            // "a\n\n  \nb" becomes "a\nb", while "a\n  b" has no blank line after the break and
            // keeps its indentation.
            Pattern pattern = Pattern.compile("(\r?\n(\\s*\r?\n)+)");
            java.util.regex.Matcher matcher = pattern.matcher(str);
            str = matcher.replaceAll("\n");
        } else {
            str = "";
        }
        // Trimming runs after the replacement, so leading or trailing blank lines first collapse
        // to one break and are then removed, e.g. "\n\nfoo  " gives "foo".
        String trimStr = str.trim();
        if (StringUtils3.isBlank(trimStr)) {
            return "";
        }
        return trimStr;
    }

    /**
     * Shows the newest reply under the note, or hides the reply row and the bottom line when there
     * is none; both branches set visibility so that binding the same view again does not keep the
     * previous note's reply.
     */
    private void setLastReplyView(LastReply lastReply) {
        if (lastReply != null) {
            commentLayout.setVisibility(View.VISIBLE);
            bottomLineView.setVisibility(View.VISIBLE);
            commentNameView.setText(lastReply.getName() + "：");
            if (StringUtils3.isBlank(lastReply.getContent())) {
                // A reply with blank text shows a fixed placeholder instead of an empty line.
                commentView.setText("[图片]");
            } else {
                commentView.setText(SmileUtils.getSmiledText(getContext(),
                        lastReply.getContent(), true));
            }
            commentTimeView.setText(TimeUtils.formatRelativeTime(
                    lastReply.getTime(), getContext()));

        } else {
            commentLayout.setVisibility(View.GONE);
            bottomLineView.setVisibility(View.GONE);
        }
    }

    /**
     * Colors come from NightModeHelper so the card follows the current skin; it uses views found
     * in init, so it must run after those lookups, which is why it is init's last step.
     */
    public void applyThemeColors() {
        containerView.setBackgroundResource(NightModeHelper.getSkinResId(context, R.color.background));
        titleView.setTextColor(NightModeHelper.getSkinColor(context, R.color.ShareDynamicTitleItemColor));
        contentView.setTextColor(NightModeHelper.getSkinColor(context, R.color.ShareDynamicContentItemColor));
        timeView.setTextColor(NightModeHelper.getSkinColor(context, R.color.ShareDynamicTimeItemColor));
        commentView.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor2));
        avatarView.setBackgroundResource(NightModeHelper.getSkinResId(context, R.color.background));
    }

    /**
     * Returns the index of the first attachment whose type is neither 29 nor 51. When every entry
     * has one of those types it returns 1 for lists with more than one entry and -1 otherwise:
     * [29, 51, 7] gives 2, [29, 51] gives 1, [29] gives -1, and a null or empty list gives -1.
     */
    public final int findFirstOtherAttachmentIndex(List<Attachment> list_attachment) {
        if (list_attachment == null || list_attachment.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < list_attachment.size(); i++) {
            Attachment attachment = list_attachment.get(i);
            if (attachment.getAttachmentType() == 29
                    || attachment.getAttachmentType() == 51) {
                continue;
            }
            return i;
        }
        return list_attachment.size() > 1 ? 1 : -1;
    }

    /**
     * Returns the attachments of type 29 or 51 in their original order; a null or empty input
     * gives null, but a non-empty input with neither type gives an empty list, so a caller must
     * handle both.
     */
    public final ArrayList<Attachment> filterMediaAttachments(List<Attachment> list_attachment) {
        if (list_attachment == null || list_attachment.isEmpty()) {
            return null;
        }
        ArrayList<Attachment> result = new ArrayList<Attachment>();
        for (int i = 0; i < list_attachment.size(); i++) {
            Attachment attachment = list_attachment.get(i);
            if (attachment.getAttachmentType() == 29) {
                result.add(attachment);
            } else if (attachment.getAttachmentType() == 51) {
                result.add(attachment);
            }
        }
        return result;
    }

    public final void init(Context context) {
        this.context = context;
        // AccountManager must already hold an account here, because getAccount() is dereferenced
        // without a check; these ids are read only in init and later binds do not refresh them.
        myPuid = AccountManager.getInstance().getAccount().getPuid();
        myUid = AccountManager.getInstance().getAccount().getUid();
        contactManager = PersonGroupDataManager.getInstance(getContext());
        noteDao = SqliteNoteDao.getInstance(this.context);
        // Inflating with this view as root adds the layout's children to it, and that must happen
        // before any of the lookups below.
        LayoutInflater.from(getContext()).inflate(R.layout.item_share_dynamic_new, this);
        avatarView = (CircleImageView) findViewById(R.id.ivAvatar);
        gaAvatarView = (CircleImageView) findViewById(R.id.ga_avatar);
        iconLayout = findViewById(R.id.rl_icon);
        coverView = findViewById(R.id.cover);
        coverView.setVisibility(GONE);
        attentionIcon = (ImageView) findViewById(R.id.ivAttention);
        iconView = (TextView) findViewById(R.id.iv_icon);
        downArrowView = (ImageView) findViewById(R.id.ivDown);
        addFriendView = (TextView) findViewById(R.id.tvAddFriend);
        rightContainer = findViewById(R.id.rl_right);
        recommendView = (TextView) findViewById(R.id.tvRecommend);
        creatorView = (TextView) findViewById(R.id.tv_creator);
        secondCreatorView = (TextView) findViewById(R.id.tv_creator2);
        timeView = (TextView) findViewById(R.id.tv_time);

        titleView = (TextView) findViewById(R.id.tv_note_title);
        contentView = (TextView) findViewById(R.id.tv_note_content);
        folderView = (TextView) findViewById(R.id.tv_Folder);
        contentLayout = findViewById(R.id.rlContent);
        praiseIcon = (ImageView) findViewById(R.id.ivPraise);
        praiseCountView = (TextView) findViewById(R.id.tvPraise);
        replyCountView = (TextView) findViewById(R.id.tvReply);
        notebookView = (TextView) findViewById(R.id.tv_notebook);
        mediaLayout = (DynamicItemImageAndVideoLayout) findViewById(R.id.vg_images);

        forwardInfoLayout = (AttachmentViewLayout) AndroidUtil.findChildView(this, R.id.view_forward_info);

        readCountView = (TextView) findViewById(R.id.tvReadCount);
        bottomBar = (RelativeLayout) AndroidUtil.findChildView(this, R.id.ll_bottom);
        unitLayout = findViewById(R.id.ll_unit);
        praiseLayout = (ViewGroup) findViewById(R.id.rlPraise);
        replyLayout = (ViewGroup) findViewById(R.id.rlReply);
        shareLayout = (ViewGroup) findViewById(R.id.rlShare);
        commentLayout = findViewById(R.id.llComment);
        commentNameView = (TextView) findViewById(R.id.tvCommentName);
        commentView = (TextView) findViewById(R.id.tvComment);
        commentTimeView = (TextView) findViewById(R.id.tvCommentTime);

        bottomLineView = findViewById(R.id.bottomLine);

        userFlowerView = (StatisUserDataView) findViewById(R.id.userFlower);

        rightLayout = findViewById(R.id.llRight);

        dividerView = findViewById(R.id.view);
        noteTopicView = (TextView) findViewById(R.id.tv_Note_Topic);
        noteTopicLayout = findViewById(R.id.ll_Note_Topic);
        privateNoteView = (TextView) findViewById(R.id.tvPrivateNote);
        containerView = findViewById(R.id.container);
        uploadingView = (TextView) findViewById(R.id.tvUploading);
        uploadingView.setVisibility(GONE);
        rightLayout.setVisibility(GONE);
        dividerView.setVisibility(GONE);
        currentPuid = AccountManager.getInstance().getAccount().getPuid();
        currentUid = AccountManager.getInstance().getAccount().getUid();
        privateIconLayout = (LinearLayout) findViewById(R.id.iv_icon_private);
        bottomButtonLayout = (LinearLayout) findViewById(R.id.ll_buttom_rlayout);

        unitView = (TextView) findViewById(R.id.tv_unit);
        topLine = findViewById(R.id.viewline1);

        applyThemeColors();
    }

    /**
     * The library's default head-portrait drawable is the placeholder while the URL loads.
     */
    public final void loadAvatar(String url) {
        ImageLoader2.loadImage(getContext(), url, avatarView, com.gartetor.R.drawable.icon_user_head_portrait);
    }

    /**
     * Registers five tap handlers: praise row to onNoteUnshare, reply row to onNoteTop, share row
     * to onNoteUnlike, comment row to onNoteRemind, and the down arrow to onNoteMenu with the
     * tapped view. Each call creates new listeners that replace the earlier ones.
     */
    public final void setClickListeners() {
        praiseLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (contentItemListener != null) {
                    contentItemListener.onNoteUnshare(noteInfo);
                }

            }
        });
        replyLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (contentItemListener != null) {
                    contentItemListener.onNoteTop(noteInfo);
                }

            }
        });
        shareLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (contentItemListener != null) {
                    contentItemListener.onNoteUnlike(noteInfo);
                }

            }
        });
        commentLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (contentItemListener != null) {
                    contentItemListener.onNoteRemind(noteInfo);
                }

            }
        });
        downArrowView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (contentItemListener != null) {
                    contentItemListener.onNoteMenu(noteInfo, v);
                }
            }
        });
    }

    /**
     * Fills the per-note parts of the card and relies on setNoteInfo having reset visibility
     * first; it hides what the note lacks, such as title, content, attachments or last reply.
     * isMyFriend reaches only the flower view, as 1 or 0.
     */
    public final void bindNoteInfo(final NoteInfo note, boolean isMyFriend) {
        this.avatarView.setVisibility(View.VISIBLE);
        gaAvatarView.setVisibility(View.GONE);
        secondCreatorView.setVisibility(View.GONE);
        this.creatorView.setVisibility(View.VISIBLE);
        creatorView.setMaxEms(6);
        attentionIcon.setImageResource(R.drawable.icon_attention_avatars);
        List<NoteImage> imgs = note.getImgs();
        ArrayList<Attachment> attachments = note.getAttachment();
        // The list is copied so the layouts below hold their own list instead of the note's;
        // ArrayList's copy constructor is shallow, so the Attachment objects are still shared.
        if (attachments != null) {
            attachments = new ArrayList<>(attachments);
        }
        mediaLayout.setItems(imgs, attachments);
        // Cards with no images and no attachments allow more text, 3 title lines and 5 content
        // lines, against 2 and 3 when media is present.
        if ((imgs == null || imgs.isEmpty()) && (attachments == null || attachments.isEmpty())) {
            titleView.setMaxLines(3);
            contentView.setMaxLines(5);
        } else {
            titleView.setMaxLines(2);
            contentView.setMaxLines(3);
        }

        this.creatorView.setText(note.getCreaterName());
        // Tapping the name or the avatar opens the creator's profile through ProfileIntents, keyed
        // by the creator's puid.
        this.creatorView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = ProfileIntents.createIntent(getContext(), note.getCreaterPuid());
                getContext().startActivity(intent);
            }
        });
        this.timeView.setText(TimeUtils.formatUpdateTime(note.getUpdateTime()));
        this.avatarView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = ProfileIntents.createIntent(getContext(), note.getCreaterPuid());
                getContext().startActivity(intent);
            }
        });
        if (note.getFlowerData() != null) {
            // bindFriendFlowerData takes an Account, so one is built from the creator's uid and
            // name plus the puid carried in the flower data.
            Account account = new Account();
            account.setUid(note.getCreaterId());
            account.setName(note.getCreaterName());
            account.setPuid(note.getFlowerData().getPuid());
            userFlowerView.bindFriendFlowerData(note.getFlowerData().getCount(),
                    account, isMyFriend ? 1 : 0);
            userFlowerView.setVisibility(View.VISIBLE);
        } else {
            userFlowerView.setVisibility(View.GONE);
        }
        userFlowerView.setVisibility(View.GONE);

        // The creator's puid is concatenated with "" before the comparison, so a null puid becomes
        // the text "null" instead of throwing; only the note's own author, matched against myPuid,
        // sees the read count.
        if (StringUtils3.isEqual(note.getCreaterPuid() + "", myPuid)) {
            readCountView.setVisibility(View.VISIBLE);
            readCountView.setText(getResources().getString(R.string.topiclist_code_Read)
                    + CountFormatter.formatCount(note.getReadPersonCount()));
            // The reader list opens only when the count is above zero, passing noteId and
            // readCount to NoteReaderFragment; at zero the listener is cleared so a handler from
            // an earlier note cannot stay active.
            if (note.getReadPersonCount() > 0) {
                readCountView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("noteId", note.getCid());
                        bundle.putInt("readCount", note.getReadPersonCount());
                        FragmentLauncher.startFragment(context, NoteReaderFragment.class, bundle);
                    }
                });
            } else {
                readCountView.setOnClickListener(null);
            }
        } else {
            readCountView.setVisibility(View.GONE);
            readCountView.setOnClickListener(null);
        }
        loadAvatar(note.getCreaterPic());
        String content = note.getContent();// 注意替换内容中空格
        String title = note.getTitle();
        // The content row's top margin is 10dp when a title shows and 0 when it is absent; the
        // LayoutParams object is changed in place.
        LayoutParams layoutParams = (LayoutParams) contentLayout.getLayoutParams();
        if (StringUtils3.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
            layoutParams.topMargin = 0;
        } else {
            titleView.setVisibility(View.VISIBLE);
            layoutParams.topMargin = (int) DimensionUtils.dpToPx(context, 10);
            TextHighlightUtils.setHighlighted(titleView, title);
        }
        // Content is hidden when it is empty and also when trimBlankLines leaves nothing, e.g.
        // text made only of spaces and line breaks.
        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            folderView.setVisibility(View.GONE);
            content = trimBlankLines(content);
            if (StringUtils3.isBlank(content)) {
                contentView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
            } else {
                TextHighlightUtils.setHighlighted(contentView, content);
            }
        }
        if (attachments != null && !attachments.isEmpty()) {
            // The long-press menu offers reporting only when the current account is not the note's
            // creator.
            boolean showReportIfNeed = !StringUtils3.isEqual(
                    AccountManager.getInstance().getAccount().getPuid(), note.getCreaterPuid());
            AttachmentShareHelper.bindLayoutLongClickWithReport(forwardInfoLayout, showReportIfNeed);
            // This id and source replace the null id and the -1 source that setNoteInfo set before
            // binding.
            forwardInfoLayout.setCurrentId(note.getCid());
            forwardInfoLayout.setFrom(CommonConstants.FROM_NOTE);
            forwardInfoLayout.setAttachmentList(attachments, 0);
        } else {
            forwardInfoLayout.setVisibility(View.GONE);
        }
        setLastReplyView(note.getLastReply());
        // An isPraise of 0 shows the dynamic_prise drawable; any other value shows dynamic_prised.
        if (note.getIsPraise() == 0) {
            praiseIcon.setImageResource(R.drawable.dynamic_prise);
        } else {
            praiseIcon.setImageResource(R.drawable.dynamic_prised);
        }
        // Counts of zero or below show the topic_like and topic_review label strings instead of a
        // number; positive counts are formatted by CountFormatter.
        if (note.getPraise_count() <= 0) {
            praiseCountView.setText(R.string.topic_like);
        } else {
            praiseCountView.setText(CountFormatter.formatCount(note.getPraise_count()));
        }
        if (note.getReply_count() <= 0) {
            replyCountView.setText(R.string.topic_review);
        } else {
            replyCountView.setText(CountFormatter.formatCount(note.getReply_count()));
        }

        // 加上向下的小三角形
        Drawable drawable = getResources().getDrawable(R.drawable.dynamic_down_arrow_ss);
        int minimumWidth = drawable.getMinimumWidth();
        int minimumHeight = drawable.getMinimumHeight();
        // setCompoundDrawables draws the drawable within its own bounds, so they are set to its
        // minimum size first; without bounds the arrow would have no size and would not appear.
        drawable.setBounds(0, 0, minimumWidth, minimumHeight);
        notebookView.setCompoundDrawables(null, null, drawable, null);
        notebookView.setText(note.getNotebookName());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachedToWindow = false;
    }

    /**
     * True between onAttachedToWindow and onDetachedFromWindow, the two callbacks above that write
     * it.
     */
    public boolean attachedToWindow;

    public void setContentItemListener(NoteActionListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    /**
     * Stores the note and puts the optional views back to their default visibility and text, then
     * binds the note with isMyFriend false and re-registers the tap handlers. The reset has to
     * come before bindNoteInfo, which only changes the parts it depends on: forwardInfoLayout, for
     * example, is made visible here and hidden there when the note has no attachments.
     */
    public void setNoteInfo(final NoteInfo mNoteInfo) {
        this.noteInfo = mNoteInfo;
        attentionIcon.setVisibility(View.GONE);
        downArrowView.setVisibility(View.GONE);
        privateNoteView.setVisibility(View.GONE);
        replyLayout.setVisibility(View.VISIBLE);
        praiseLayout.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.GONE);
        notebookView.setVisibility(View.GONE);
        unitView.setVisibility(View.GONE);
        addFriendView.setVisibility(View.GONE);
        recommendView.setVisibility(View.GONE);
        recommendView.setText(R.string.btn_Recommend_text);
        bottomButtonLayout.setVisibility(View.VISIBLE);
        unitLayout.setVisibility(View.VISIBLE);
        iconLayout.setVisibility(View.VISIBLE);
        forwardInfoLayout.setVisibility(View.VISIBLE);
        // With the id cleared and the source set to -1, no earlier note's values remain in the
        // attachment layout when the new note has no attachments.
        forwardInfoLayout.setCurrentId(null);
        forwardInfoLayout.setFrom(-1);
        timeView.setVisibility(View.VISIBLE);
        unitView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        folderView.setOnClickListener(null);
        readCountView.setVisibility(GONE);
        addFriendView.setText("关注");
        bindNoteInfo(mNoteInfo, false);
        setClickListeners();
    }

}
