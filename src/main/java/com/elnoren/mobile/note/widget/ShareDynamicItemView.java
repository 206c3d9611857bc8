/*
 * Renders one feed entry as a list item: either a group topic (type 1) or a note (type 2). It
 * binds the author, title, content, images, attachments, last reply and counts, and wires clicks
 * that forward to a DynamicNoteListener. setDynamicDataInfo is the entry point. It stores the item
 * in dynamicData, resets the views, and dispatches to bindTopicData or bindNoteData. Then it
 * applies owner, recommendation and title_type rules, works out the note's sync label, and
 * installs the action listeners. The sync label comes from NoteUploadingManager or from a
 * background SQLite read posted back to the main thread. While attached, the view listens on
 * EventBus and rebinds when a CidStatus event names its note. Because tag, title_type and
 * fromNoteBook are read during the bind, their setters must run before setDynamicDataInfo.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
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

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentHelper;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.manager.NoteUploadingManager;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.KeywordProvider;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.ui.TopicReaderFragment;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.note.DynamicNoteListener;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.ui.NoteReaderFragment;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.util.TextHighlightUtils;
import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;

import app.event2.CidStatus;
import app.format.CountFormatter;
import config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareDynamicItemView extends LinearLayout {
    /**
     * Static, so every instance shares one executor. refreshNoteSyncStatus runs its SQLite note
     * lookup here so the UI thread does not wait on the database.
     */
    public static Executor backgroundExecutor = ThreadPools.getExecutor();

    public Context context;
    public ImageView attentionIcon, downArrow;
    public View topRightLayout;
    public View rightLayout;
    /**
     * Created in the constructor, so it posts to the looper of the constructing thread.
     * refreshNoteSyncStatus uses it to bring the database result back before touching any view.
     */
    public Handler mainHandler = new Handler();//把任务放到主线程执行
    public View placeholderView;
    public View iconLayout;
    public TextView iconText;
    /**
     * Set in onAttachedToWindow and cleared in onDetachedFromWindow. showUploadingSign ignores
     * events while it is false.
     */
    public boolean attachedToWindow;
    public CircleImageView avatarView;
    public CircleImageView groupAvatarView;
    public TextView timeView, creatorNameView, creatorName2View, titleView,
            contentTextView, folderNameView, notebookView, commentNameView,
            commentTextView, commentTimeView, unitText, notebookNameText,
            readCountView, addFriendView, uploadingText, recommendText, privateNoteText;
    public DynamicItemImageAndVideoLayout imagesLayout;
    public TextView praiseCountView, replyCountView;
    public ImageView praiseIcon;
    public View contentLayout;
    public ViewGroup praiseLayout, replyLayout, shareLayout;
    public View commentLayout, bottomLine, coverView,
            contentRootView, noteTopicLayout;
    public LinearLayout privateIconLayout, bottomLayout;
    public AttachmentViewLayout attachmentLayout;
    /**
     * Receives every item action. Each click handler checks it for null first, so clicks do
     * nothing until setContentItemListener has been called.
     */
    public DynamicNoteListener contentItemListener;
    public StatisUserDataView userFlowerView;
    public RelativeLayout bottomRelative;
    public View unitLayout;
    /**
     * Holds the item last passed to setDynamicDataInfo. Click handlers read this field at click
     * time rather than capturing it. The background sync refresh compares it by reference to
     * notice that the view was rebound meanwhile.
     */
    public DynamicDataInfo dynamicData;
    /**
     * Reset to false on every bind. It becomes true only for a note owned by the viewer whose
     * opened state is 0.
     */
    public boolean isNotePrivate;
    public String loginUid;//当前登录的uid
    public String loginPuid;//当前登录的puid
    /**
     * Used only to check whether a recommended topic's creator is already a friend, which hides
     * the recommend label.
     */
    public PersonGroupDataManager contactManager;
    /**
     * When true, the notebook link is hidden instead of getting a click listener that opens it
     * through onNoteComment.
     */
    public boolean fromNoteBook = false;
    public boolean fromHomeDynamic = true;
    public Handler handler = new Handler();
    /**
     * bindNoteData compares this against three fixed values. A match shows the right-side layout
     * and binds the notebook name with its own click listener.
     */
    public String tag = "";
    /**
     * setDynamicDataInfo compares this against "10" and "12" to switch header and bottom layouts.
     * Any other value, including the empty default, takes the standard path.
     */
    public String title_type = "";
    /**
     * Filled in initViews from the same account as loginPuid, so the two hold the same value. Both
     * are read once, so an existing view does not see a later account change.
     */
    public String myPuid;
    public String myUid;
    public SqliteNoteDao noteDao;
    public View container;
    public View line1Divider;
    /**
     * Controls whether the sync-status code may show or hide noteTopicLayout. setDynamicDataInfo
     * sets it to true for notes, and the title type "12" path may turn it off. It is not reset for
     * topics, so its value persists between binds.
     */
    public boolean showNotebookName = false;

    public ShareDynamicItemView(Context context) {
        super(context);
        initViews(context);
    }

    public ShareDynamicItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Overloads View.setTag(Object). A String argument resolves to this method and only sets the
     * field read by bindNoteData, leaving the View tag unchanged.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle_type(String title_type) {
        this.title_type = title_type;
    }

    /**
     * Reads the logged-in account's ids and the contact and note-DAO singletons before inflating,
     * so AccountManager must already hold an account when the view is built. The layout is
     * inflated into this view itself. Every child is looked up once here, and the bind methods
     * rely on all these ids existing in that layout.
     */
    public final void initViews(Context context) {
        this.context = context;
        loginPuid = AccountManager.getInstance().getAccount().getPuid();
        loginUid = AccountManager.getInstance().getAccount().getUid();
        contactManager = PersonGroupDataManager.getInstance(getContext());
        noteDao = SqliteNoteDao.getInstance(this.context);
        LayoutInflater.from(getContext()).inflate(R.layout.item_share_dynamic_new, this);
        avatarView = (CircleImageView) findViewById(R.id.ivAvatar);
        groupAvatarView = (CircleImageView) findViewById(R.id.ga_avatar);
        iconLayout = findViewById(R.id.rl_icon);
        coverView = findViewById(R.id.cover);
        coverView.setVisibility(GONE);
        attentionIcon = (ImageView) findViewById(R.id.ivAttention);
        iconText = (TextView) findViewById(R.id.iv_icon);
        downArrow = (ImageView) findViewById(R.id.ivDown);
        addFriendView = (TextView) findViewById(R.id.tvAddFriend);
        topRightLayout = findViewById(R.id.rl_right);
        recommendText = (TextView) findViewById(R.id.tvRecommend);
        creatorNameView = (TextView) findViewById(R.id.tv_creator);
        creatorName2View = (TextView) findViewById(R.id.tv_creator2);
        timeView = (TextView) findViewById(R.id.tv_time);
        titleView = (TextView) findViewById(R.id.tv_note_title);
        contentTextView = (TextView) findViewById(R.id.tv_note_content);
        folderNameView = (TextView) findViewById(R.id.tv_Folder);
        contentLayout = findViewById(R.id.rlContent);
        praiseIcon = (ImageView) findViewById(R.id.ivPraise);
        praiseCountView = (TextView) findViewById(R.id.tvPraise);
        replyCountView = (TextView) findViewById(R.id.tvReply);
        notebookView = (TextView) findViewById(R.id.tv_notebook);
        imagesLayout = (DynamicItemImageAndVideoLayout) findViewById(R.id.vg_images);
        attachmentLayout = (AttachmentViewLayout) AndroidUtil.findChildView(this, R.id.view_forward_info);
        readCountView = (TextView) findViewById(R.id.tvReadCount);
        bottomRelative = (RelativeLayout) AndroidUtil.findChildView(this, R.id.ll_bottom);
        unitLayout = findViewById(R.id.ll_unit);

        praiseLayout = (ViewGroup) findViewById(R.id.rlPraise);
        replyLayout = (ViewGroup) findViewById(R.id.rlReply);
        shareLayout = (ViewGroup) findViewById(R.id.rlShare);
        commentLayout = findViewById(R.id.llComment);
        commentNameView = (TextView) findViewById(R.id.tvCommentName);
        commentTextView = (TextView) findViewById(R.id.tvComment);
        commentTimeView = (TextView) findViewById(R.id.tvCommentTime);
        bottomLine = findViewById(R.id.bottomLine);
        userFlowerView = (StatisUserDataView) findViewById(R.id.userFlower);
        rightLayout = findViewById(R.id.llRight);
        placeholderView = findViewById(R.id.view);
        notebookNameText = (TextView) findViewById(R.id.tv_Note_Topic);
        noteTopicLayout = findViewById(R.id.ll_Note_Topic);
        privateNoteText = (TextView) findViewById(R.id.tvPrivateNote);
        container = findViewById(R.id.container);
        contentRootView = findViewById(R.id.content_view);
        uploadingText = (TextView) findViewById(R.id.tvUploading);
        // The uploading label, right layout and placeholder start hidden. The bind and sync-status
        // code decide later when each of them appears.
        uploadingText.setVisibility(GONE);
        rightLayout.setVisibility(View.GONE);
        placeholderView.setVisibility(View.GONE);
        myPuid = AccountManager.getInstance().getAccount().getPuid();
        myUid = AccountManager.getInstance().getAccount().getUid();
        privateIconLayout = (LinearLayout) findViewById(R.id.iv_icon_private);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_buttom_rlayout);
        unitText = (TextView) findViewById(R.id.tv_unit);
        line1Divider = findViewById(R.id.viewline1);
        // Applied once at construction. After a skin change, the colours update only if
        // applyThemeColors is called again.
        applyThemeColors();
    }

    /**
     * Each colour or background goes through NightModeHelper, which maps the base resource to the
     * one for the current skin.
     */
    public void applyThemeColors() {
        container.setBackgroundResource(NightModeHelper.getSkinResId(context, R.color.background));
        titleView.setTextColor(NightModeHelper.getSkinColor(context, R.color.ShareDynamicTitleItemColor));
        contentTextView.setTextColor(NightModeHelper.getSkinColor(context, R.color.ShareDynamicContentItemColor));
        timeView.setTextColor(NightModeHelper.getSkinColor(context, R.color.ShareDynamicTimeItemColor));
        commentTextView.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor2));
        avatarView.setBackgroundResource(NightModeHelper.getSkinResId(context, R.color.background));
    }

    /**
     * Rewraps the current text in a new SpannableString and removes the movement method, so
     * clickable spans no longer receive touches. If any step throws, the stack trace is printed
     * and the remaining steps are skipped.
     */
    public final void clearTextSpans(TextView tv) {
        CharSequence text = tv.getText();
        try {
            SpannableString s = new SpannableString(text);
            s.setSpan(null, 0, 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setMovementMethod(null);
            tv.setText(s);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setContentItemListener(DynamicNoteListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    public final void loadGroupLogo(Group4Newest circle) {
        ImageLoader2.loadImage(getContext(), circle.getLogo(), groupAvatarView, com.gartetor.R.drawable.icon_user_head_portrait);
    }

    public final void loadCreatorAvatar(String creatorPhoto) {
        ImageLoader2.loadImage(getContext(), creatorPhoto, avatarView, com.gartetor.R.drawable.icon_user_head_portrait);
    }

    /**
     * Paired with the unregister in onDetachedFromWindow, so the view only receives CidStatus
     * events while it is attached to a window.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachedToWindow = false;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread. Only a note item (type 2) whose cid equals the event's cid
     * reacts. It rebinds the whole item, which re-reads the upload status and refreshes the
     * syncing or not-synced label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showUploadingSign(CidStatus uploadNoteEvent) {
        if (!attachedToWindow) {
            return;
        }
        if (dynamicData.getType() == 2 && StringUtils3.isEqual(dynamicData.getNote().getCid(), uploadNoteEvent.getCid())) {
            setDynamicDataInfo(dynamicData);
        }
    }

    /**
     * Maps an upload status code to the label: 0 or 3 show "同步中", 2 shows "未同步", and any other
     * value hides the label. The notebook row is toggled only when showNotebookName is true. In
     * the last branch the private icon is shown for opened status 0 but never hidden, so for other
     * states it keeps what the bind set. Example: status 1 with opened status 0 hides the label
     * and shows the private icon.
     */
    public final void updateSyncStatus(int status, final int openedStatus, boolean showNotebookName) {
        if (status == 0 || status == 3) {
            if (showNotebookName)
                noteTopicLayout.setVisibility(GONE);
            uploadingText.setText("同步中");
            privateIconLayout.setVisibility(GONE);
            uploadingText.setVisibility(VISIBLE);
        } else if (status == 2) {
            if (showNotebookName)
                noteTopicLayout.setVisibility(GONE);
            privateIconLayout.setVisibility(GONE);
            uploadingText.setText("未同步");
            uploadingText.setVisibility(VISIBLE);

        } else {
            uploadingText.setVisibility(GONE);
            if (showNotebookName)
                noteTopicLayout.setVisibility(VISIBLE);
            if (openedStatus == 0)
                privateIconLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Shared by the topic folder label and the folder link span. It opens the group folder named
     * by the prefix, narrowing folderId to int.
     */
    public final void jumpToFolderInBranch(PrefixItem.PrefixFolder folder) {
        GroupUtils.openTopicFolder(context, folder.circleId, (int) folder.folderId, folder.folderName, null);
    }

    /**
     * Shows the comment row and its separator line only when a last reply exists; otherwise both
     * are hidden. Clicking the name opens the replier's profile. A puid of 0 or less is passed as
     * null, so only the uid is given. Empty reply content is shown as "[图片]". Non-empty content
     * goes through SmileUtils so emoticon codes render, and the time is shown relative to now.
     */
    private void setLastReplyView(final LastReply lastReply) {

        if (lastReply != null) {
            commentLayout.setVisibility(VISIBLE);
            bottomLine.setVisibility(VISIBLE);
            commentNameView.setText(lastReply.getName() + "：");
            commentNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String puid = null;
                    if (lastReply.getPuid() > 0) {
                        puid = lastReply.getPuid() + "";
                    }
                    String uid = lastReply.getUid() + "";
                    Intent intent = null;
                    intent = ProfileIntents.createIntentWithUid(getContext(), puid, uid);
                    getContext().startActivity(intent);
                }
            });
            if (StringUtils3.isEmpty(lastReply.getContent())) {
                commentTextView.setText("[图片]");
            } else {
                commentTextView.setText(SmileUtils.getSmiledText(getContext(), lastReply.getContent(), true));
            }

            commentTimeView.setText(TimeUtils.formatRelativeTime(lastReply.getTime(), getContext()));
        } else {
            commentLayout.setVisibility(GONE);
            bottomLine.setVisibility(GONE);
        }
    }

    /**
     * Changes only the right padding of the content root; the other three sides keep their current
     * values.
     */
    public void setPaddingRight(int right) {
        contentRootView.setPadding(contentRootView.getPaddingLeft(), contentRootView.getPaddingTop(), right,
                contentRootView.getPaddingBottom());
    }

    /**
     * Changes only the left padding of the content root, leaving top, right and bottom as they
     * are.
     */
    public void setPaddingLeft(int left) {
        contentRootView.setPadding(left, contentRootView.getPaddingTop(), contentRootView.getPaddingRight(),
                contentRootView.getPaddingBottom());
    }

    public void setFromHomeDynamic(boolean fromHomeDynamic) {
        this.fromHomeDynamic = fromHomeDynamic;
    }

    public void setFromNoteBook(boolean fromNoteBook) {
        this.fromNoteBook = fromNoteBook;
    }

    /**
     * Chooses which attachment is shown first. The keyword comes from the hosting context when it
     * implements KeywordProvider, and only the part before the first comma is used. The result is
     * the index of the first attachment whose title contains that part, or 0 otherwise. Example:
     * keyword "report,final" becomes "report", and titles ["notes.doc", "report.pdf"] give 1. A
     * keyword ",x" leaves an empty first part, which gives 0.
     */
    public final int findAttachmentIndex(List<Attachment> attachments) {
        KeywordProvider keywordProvider = null;
        if (context instanceof KeywordProvider) {
            keywordProvider = (KeywordProvider) context;
        }
        int index = 0;
        if (keywordProvider != null) {
            String keywoeds = keywordProvider.getKeyword();
            if (keywoeds.contains(",")) {
                keywoeds = keywoeds.split(",")[0];
            }
            if (!StringUtils3.isEmpty(keywoeds) && attachments != null && attachments.isEmpty() == false) {
                for (int i = 0; i < attachments.size(); i++) {
                    Attachment attachment = attachments.get(i);
                    String attachmentTitle = AttachmentHelper.getAttachmentTitle(attachment);
                    if (!StringUtils3.isEmpty(attachmentTitle) && attachmentTitle.contains(keywoeds)) {
                        index = i;
                        break;
                    }
                }
            }
        }
        return index;
    }

    /**
     * Collapses every run of two or more line breaks, with only whitespace between them, into one
     * newline, then trims both ends. Example: "a\n  \n\nb\n" matches "\n  \n\n" and becomes
     * "a\nb\n", which trims to "a\nb". A single newline is kept. Null, empty or all-blank input
     * returns "", never null.
     */
    public static String trimBlankLines(String content) {
        if (StringUtils3.isEmpty(content)) {
            return "";
        }
        Pattern ptn = Pattern.compile("(\r?\n(\\s*\r?\n)+)"); // 连续换行及其之间有空格的
        Matcher matcher = ptn.matcher(content);
        content = matcher.replaceAll("\n").trim();
        if (StringUtils3.isEmpty(content)) {
            return "";
        }
        return content;
    }

    /**
     * Shows the title highlighted. When the folder's name occurs in it, the first occurrence
     * becomes a blue, non-underlined link that opens the folder. Setting LinkMovementMethod is
     * what lets the span receive taps. With no folder, or an empty folder name, the plain title is
     * set without highlighting. Example: title "Docs: intro" with folder "Docs" gives a span over
     * 0 to 4.
     */
    public final void setContentWithFolderLink(String title, final TextView tvContent, final PrefixItem.PrefixFolder folder, DynamicDataInfo dataInfo) {
        if (title == null || StringUtils3.isEmpty(title)) {
            tvContent.setVisibility(GONE);
            return;
        }
        tvContent.setVisibility(VISIBLE);
        CharSequence content = TextHighlightUtils.highlightForContext(context, title);
        try {
            if (folder != null && !StringUtils3.isEmpty(folder.folderName)) {
                // The offset is found in the plain title but applied to the highlighted text, so
                // both must contain the same characters for the link to cover the folder name.
                int start = title.indexOf(folder.folderName);
                // If the folder name does not appear in the title, the highlighted title is shown
                // without a folder link.
                if (start < 0) {
                    tvContent.setText(content);
                    return;
                }
                SpannableString s = new SpannableString(content);
                s.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        jumpToFolderInBranch(folder);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);// 取消下划线
                        ds.setColor(Color.parseColor("#0099FF"));
                    }
                }, start, start + folder.folderName.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                tvContent.setText(s);
            } else {
                tvContent.setText(title);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Installed again on every bind. Each handler reads dynamicData when clicked, so it acts on
     * the item currently shown. The praise row calls onNoteDelete, the reply row onNoteRemind, the
     * share row onNoteUnshare, the comment row onNoteLike, and the down arrow onNoteMoreMenu with
     * the clicked arrow view.
     */
    public final void setActionListeners() {
        praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (null != contentItemListener) {
                    contentItemListener.onNoteDelete(dynamicData);
                }
            }
        });

        replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (null != contentItemListener) {
                    contentItemListener.onNoteRemind(dynamicData);
                }
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (null != contentItemListener) {
                    contentItemListener.onNoteUnshare(dynamicData);
                }
            }
        });

        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (null != contentItemListener) {
                    contentItemListener.onNoteLike(dynamicData);
                }
            }
        });

        downArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (null != contentItemListener) {
                    contentItemListener.onNoteMoreMenu(dynamicData, v);
                }
            }
        });
    }

    /**
     * Binds one item. It first resets every view whose state depends on the item, so nothing from
     * a previously bound item stays visible. Type 1 then goes through bindTopicData and type 2
     * through bindNoteData, followed by owner, recommendation and title_type rules. Any other type
     * gets only the reset and the action listeners. Notes finish with the sync label.
     */
    public void setDynamicDataInfo(final DynamicDataInfo data) {
        this.dynamicData = data;
        int type = data.getType();
        int isRecom = data.getIsRecom();
        int recommend = data.getRecommend();
        attentionIcon.setVisibility(View.GONE);
        downArrow.setVisibility(View.VISIBLE);
        privateNoteText.setVisibility(GONE);
        replyLayout.setVisibility(View.VISIBLE);
        praiseLayout.setVisibility(View.VISIBLE);
        iconText.setVisibility(View.GONE);
        notebookView.setVisibility(View.GONE);
        unitText.setVisibility(View.GONE);
        addFriendView.setVisibility(View.GONE);
        recommendText.setVisibility(View.GONE);
        recommendText.setText(R.string.btn_Recommend_text);
        bottomLayout.setVisibility(View.VISIBLE);
        unitLayout.setVisibility(VISIBLE);
        iconLayout.setVisibility(VISIBLE);
        attachmentLayout.setVisibility(VISIBLE);
        // Clears the attachment layout's id and origin. The bind methods set them again only when
        // the item has attachments.
        attachmentLayout.setCurrentId(null);
        attachmentLayout.setFrom(-1);
        timeView.setVisibility(VISIBLE);
        unitText.setVisibility(GONE);
        contentLayout.setVisibility(VISIBLE);
        folderNameView.setOnClickListener(null);
        readCountView.setVisibility(GONE);
        String addAttentionStr = context.getString(R.string.pcenter_contents_addFocus);//加关注
        addFriendView.setText(addAttentionStr);
        isNotePrivate = false;

        // Topic branch: the right layout gives way to the placeholder, and the private icon is
        // hidden because topics have no private state.
        if (type == 1) {
            rightLayout.setVisibility(GONE);
            placeholderView.setVisibility(VISIBLE);
            iconText.setVisibility(GONE);
            privateIconLayout.setVisibility(GONE);
            Topic4Newest topic = data.getTopic();
            if (isRecom != 1) {
                iconText.setVisibility(GONE);
                iconText.setText("小组");
            }
            Group4Newest circle = data.getCircle();
            if (circle != null) {
                // Attention 0 gives the follow view a click listener that forwards to onNoteOpen.
                // Attention 1 only hides the follow views, and a null circle leaves them as the
                // reset set them.
                if (circle.getAttention() == 0) {
                    addFriendView.setVisibility(View.GONE);
                    attentionIcon.setVisibility(View.GONE);
                    addFriendView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != contentItemListener) {
                                contentItemListener.onNoteOpen(data);
                            }
                        }
                    });
                } else if (circle.getAttention() == 1) {
                    attentionIcon.setVisibility(View.GONE);
                    addFriendView.setVisibility(View.GONE);
                }
            }
            bindTopicData(topic, data.getCircle(), false);
            // Under title type "10" the more-menu arrow is shown again after bindTopicData hid it.
            if (StringUtils3.isEqual(title_type, "10")) {
                downArrow.setVisibility(VISIBLE);
            }
            // A recommended topic outside title type "10" shows the recommend label unless its
            // creator is already a contact friend, and swaps the right layout for the placeholder.
            if (recommend == 1 && !StringUtils3.isEqual(title_type, "10")) {
                if (contactManager.isFriendByPuid(topic.getCreate_puid())) {
                    recommendText.setVisibility(View.GONE);
                } else {
                    recommendText.setVisibility(VISIBLE);
                }
                rightLayout.setVisibility(GONE);
                placeholderView.setVisibility(VISIBLE);
            }

        } else if (type == 2) {
            NoteInfo noteInfo = data.getNote();
            bindNoteData(noteInfo, false);

            if (StringUtils3.isEqual(noteInfo.getCreaterPuid(), myPuid)) { // 登录用户是笔记主人
                downArrow.setVisibility(View.GONE);
                // For the owner, title type "10" shows the placeholder. Every other title type
                // shows the right layout.
                if (StringUtils3.isEqual(title_type, "10")) {
                    rightLayout.setVisibility(GONE);
                    placeholderView.setVisibility(VISIBLE);
                } else {
                    rightLayout.setVisibility(VISIBLE);
                    placeholderView.setVisibility(View.GONE);
                }
                showNotebookName = true;
                noteTopicLayout.setVisibility(VISIBLE);
                iconText.setVisibility(GONE);
                // Only opened state 0 shows the private icon and sets isNotePrivate. States 2 and
                // any others hide the icon.
                if (noteInfo.getOpenedState() == 0) {
                    privateIconLayout.setVisibility(VISIBLE);
                    isNotePrivate = true;
                } else if (noteInfo.getOpenedState() == 2) {
                    privateIconLayout.setVisibility(GONE);
                } else {
                    privateIconLayout.setVisibility(GONE);
                }
                String notebookName;
                // A note with no notebook cid is labelled "根目录" instead of a notebook name.
                if (StringUtils3.isEmpty(noteInfo.getNotebookCid())) {
                    notebookName = "根目录";
                } else {
                    notebookName = noteInfo.getNotebookName();
                }
                notebookNameText.setText(notebookName);
            } else { // 登录用户不是笔记主人
                addFriendView.setVisibility(View.GONE);
                downArrow.setVisibility(View.GONE);
                if (StringUtils3.isEqual(title_type, "10")) {
                    rightLayout.setVisibility(GONE);
                    placeholderView.setVisibility(VISIBLE);
                    // loginPuid and myPuid come from the same account, so inside this non-owner
                    // branch the check always passes and the arrow is shown under title type "10".
                    if (!StringUtils3.isEqual(noteInfo.getCreaterPuid(), loginPuid)) {
                        downArrow.setVisibility(VISIBLE);
                    }
                    String schoolname = noteInfo.getSchoolname();
                    // The school name goes into unitText only when it is non-empty and differs
                    // from the fixed excluded name.
                    if (!StringUtils3.isEmpty(schoolname) && !StringUtils3.isEqual(schoolname, "示例机构")) {
                        unitText.setVisibility(GONE);
                        unitText.setText(schoolname);
                    }
                } else {
                    rightLayout.setVisibility(VISIBLE);
                    placeholderView.setVisibility(GONE);
                }
                privateIconLayout.setVisibility(GONE);
                noteTopicLayout.setVisibility(View.VISIBLE);
                showNotebookName = true;
                String s = "";
                // An empty notebook name leaves the label empty. The title type "12" path later
                // reads that label to hide the notebook row.
                if (StringUtils3.isEmpty(noteInfo.getNotebookName())) {
                    s = "";
                } else {
                    s = noteInfo.getNotebookName();
                }
                notebookNameText.setText(s);
            }

            // Taps are gated by AppConfig.canViewNotebook. When allowed, the owner's tap goes to
            // onNoteHide and anyone else's to onNoteComment; when not, a toast is shown. Ownership
            // is checked against data at click time.
            noteTopicLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppConfig.canViewNotebook) {
                        if (StringUtils3.isEqual(data.getNote().getCreaterPuid(), myPuid)) {
                            if (null != contentItemListener) {
                                contentItemListener.onNoteHide(data);
                            }
                        } else {
                            if (null != contentItemListener) {
                                contentItemListener.onNoteComment(data);
                            }
                        }
                    } else {
                        CxToast.makeText(context, "此单位不支持查看笔记本").show();
                    }
                }
            });

            // A recommended note outside title type "10" always shows the recommend label. Unlike
            // topics, there is no friend check.
            if (recommend == 1 && !StringUtils3.isEqual(title_type, "10")) {
                recommendText.setVisibility(VISIBLE);
                rightLayout.setVisibility(GONE);
                placeholderView.setVisibility(VISIBLE);
            }

        }
        if (type == 1 || type == 2) {
            // 这里还要考虑是否在 由笔记本进入的笔记列表
            attentionIcon.setVisibility(View.GONE);

            // Inside a notebook list the notebook link is hidden. Elsewhere it opens the item
            // through onNoteComment.
            if (fromNoteBook) {
                notebookView.setVisibility(View.GONE);
            } else {
                notebookView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != contentItemListener) {
                            contentItemListener.onNoteComment(data);
                        }
                    }
                });
            }
        }
        // Title type "12" hides the unit row and the recommend label. The notebook row stays only
        // for a note whose notebook label is non-empty. showNotebookName follows that choice so
        // the sync-status code does not bring the row back.
        if (StringUtils3.isEqual(title_type, "12")) {
            unitLayout.setVisibility(GONE);
            if (type == 2) {
                if (!StringUtils3.isEmpty(notebookNameText.getText().toString())) {
                    noteTopicLayout.setVisibility(VISIBLE);
                    showNotebookName = true;
                } else {
                    noteTopicLayout.setVisibility(GONE);
                    showNotebookName = false;
                }
            } else {
                showNotebookName = false;
                noteTopicLayout.setVisibility(GONE);
            }
            recommendText.setVisibility(GONE);
        }
        // A status known to NoteUploadingManager is applied directly. -1 falls back to reading the
        // note from the local database.
        if (type == 2) {
            int status = NoteUploadingManager.getInstance().getStatus(dynamicData.getNote().getCid());
            if (status == -1) {
                refreshNoteSyncStatus(data, showNotebookName);
            } else {
                updateSyncStatus(status, dynamicData.getNote().getOpenedState(), showNotebookName);
            }
        }
        setActionListeners();

    }

    /**
     * Only the viewer's own notes are checked for local sync state. For anyone else the label is
     * hidden immediately. For the owner, the note is read on backgroundExecutor and the result is
     * applied through mainHandler.
     */
    public final void refreshNoteSyncStatus(final DynamicDataInfo dynamicDataInfo, final boolean showNotebookName) {
        final int openedStatus = dynamicDataInfo.getNote().getOpenedState();
        if (StringUtils3.isEqual(dynamicDataInfo.getNote().getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            backgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final Note note = SqliteNoteDao.getInstance(context).getNote(dynamicDataInfo.getNote().getCid());
                    // The runnable captures dynamicDataInfo, not the field. If the view is rebound
                    // to another item before it runs, the result is dropped.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dynamicData != dynamicDataInfo) {
                                return;
                            }
                            // A note whose cid is the one currently uploading shows the syncing
                            // label regardless of its stored edit status.
                            if (StringUtils3.isEqual(NoteUploadingManager.getInstance().getCurrentCid(), dynamicDataInfo.getNote().getCid())) {//正在同步
                                if (showNotebookName)
                                    noteTopicLayout.setVisibility(GONE);
                                uploadingText.setText("同步中");
                                privateIconLayout.setVisibility(GONE);
                                uploadingText.setVisibility(VISIBLE);
                            } else {
                                // Edit status 1 or 3 in the database shows the not-synced label. A
                                // note missing from the database, or any other status, is shown as
                                // synced.
                                if (note != null && (note.getEditStatus() == 1 || note.getEditStatus() == 3)) {
                                    //没有同步
                                    if (showNotebookName)
                                        noteTopicLayout.setVisibility(GONE);
                                    privateIconLayout.setVisibility(GONE);
                                    uploadingText.setText("未同步");
                                    uploadingText.setVisibility(VISIBLE);
                                } else {
                                    uploadingText.setVisibility(GONE);
                                    if (showNotebookName)
                                        noteTopicLayout.setVisibility(VISIBLE);
                                    if (openedStatus == 0)
                                        privateIconLayout.setVisibility(VISIBLE);
                                }
                            }
                        }
                    });

                }
            });
        } else {
            uploadingText.setVisibility(GONE);
            if (showNotebookName)
                noteTopicLayout.setVisibility(VISIBLE);
            if (openedStatus == 0)
                privateIconLayout.setVisibility(VISIBLE);
        }

    }

    /**
     * Binds a topic. The group avatar and the second creator name view replace the personal avatar
     * and name, and the more-menu arrow is hidden.
     */
    public final void bindTopicData(final Topic4Newest note, final Group4Newest group, boolean isFriend) {
        avatarView.setVisibility(GONE);
        groupAvatarView.setVisibility(VISIBLE);
        creatorName2View.setVisibility(View.VISIBLE);
        creatorNameView.setVisibility(GONE);
        downArrow.setVisibility(View.GONE);
        attentionIcon.setVisibility(View.GONE);
        List<TopicImage> imgs = note.getContent_imgs();
        List<Attachment> attachments = note.getAttachment();
        // Copied so the image and attachment layouts receive a list object separate from the
        // topic's own list.
        if (attachments != null) {
            attachments = new ArrayList<>(attachments);
        }
        imagesLayout
                .setItems(imgs, note.getContent_imgs_size(), attachments);

        // With images or attachments present, the text gets fewer lines: title 2, content 3,
        // folder 3. Without media the limits are 3, 5 and 5.
        if ((imgs != null && imgs.isEmpty() == false) || (attachments != null && attachments.isEmpty() == false)) {
            titleView.setMaxLines(2);
            contentTextView.setMaxLines(3);
            folderNameView.setMaxLines(3);
        } else {
            titleView.setMaxLines(3);
            contentTextView.setMaxLines(5);
            folderNameView.setMaxLines(5);
        }
        if (group != null) {
            notebookView.setText(group.getName());
        }
        notebookView.setVisibility(VISIBLE);

        creatorName2View.setText(note.getCreaterName());
        // Opens the creator's profile using the topic's create puid and creator id.
        creatorName2View.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = ProfileIntents.createIntentWithUid(ShareDynamicItemView.this.getContext(),
                        note.getCreate_puid(), note.getCreaterId() + "");
                getContext().startActivity(intent);
            }
        });

        timeView.setText(TimeUtils.formatUpdateTime(note.getUpdate_time()));
        // Tapping the group logo forwards the current item to onNoteComment.
        groupAvatarView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != contentItemListener) {
                    contentItemListener.onNoteComment(dynamicData);
                }
            }
        });

        // The viewer counts as the creator when either the uid or the puid matches. Only the
        // creator sees the read count. It is clickable only when at least one person has read the
        // topic, and then opens TopicReaderFragment with the topic id, uuid and count.
        if (StringUtils3.isEqual(note.getCreaterId() + "", loginUid) || StringUtils3.isEqual(note.getCreate_puid() + "", loginPuid)) {//当前登录的帖子的发表者
            readCountView.setVisibility(VISIBLE);
            readCountView.setText(getResources().getString(R.string.topiclist_code_Read) + CountFormatter.formatCount(note.getReadPersonCount()));
            if (note.getReadPersonCount() > 0) {
                readCountView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("topicId", "" + note.getId());
                        bundle.putString("uuid", "" + note.getUuid());
                        bundle.putInt("readCount", note.getReadPersonCount());
                        FragmentLauncher.startFragment(context, TopicReaderFragment.class, bundle);
                    }
                });
            } else {
                readCountView.setOnClickListener(null);
            }
        } else {
            readCountView.setVisibility(GONE);
            readCountView.setOnClickListener(null);
        }
        userFlowerView.setVisibility(View.GONE);
        if (group != null) {
            loadGroupLogo(group);
        }

        String content = note.getContent();
        content = trimBlankLines(content);
        String titleStr = note.getTitle();
        // The content block sits 10dp below a visible title and directly under the header when the
        // title is blank. The layout params are changed in place.
        LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        if (StringUtils3.isBlank(titleStr)) {
            titleView.setVisibility(View.GONE);
            contentLayoutParams.topMargin = 0;
        } else {
            titleView.setVisibility(View.VISIBLE);
            contentLayoutParams.topMargin = (int) DimensionUtils.dpToPx(context, 10f);
            TextHighlightUtils.setHighlightedMulti(titleView, titleStr);
        }
        List<PrefixItem> prefixList = note.getPrefix();
        PrefixItem.PrefixFolder prefixFolder = null;
        String folderName = null;
        // Only the first prefix is inspected, and only prefix type 1 yields a folder to show.
        if (prefixList != null && !prefixList.isEmpty() && prefixList.get(0) != null
                && prefixList.get(0).getPrefixType() == 1) { // 当前目录前缀
            PrefixItem prefix = prefixList.get(0);
            prefixFolder = prefix.getPrefixFolder();
            folderName = prefixFolder.folderName;
        }

        // The whole content block is hidden only when there are no prefixes and the trimmed
        // content is empty.
        if ((prefixList == null || prefixList.isEmpty()) && StringUtils3.isEmpty(content)) {
            contentLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            if (StringUtils3.isEmpty(folderName)) {
                folderNameView.setVisibility(View.GONE);
            } else {
                folderNameView.setVisibility(View.VISIBLE);
                folderNameView.setText(folderName);
                final PrefixItem.PrefixFolder folder = prefixFolder;
                folderNameView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpToFolderInBranch(folder);
                    }
                });
            }
            // With no content but a folder name, the content view shows the folder name alone in a
            // white span.
            if (TextUtils.isEmpty(content)) {
                contentTextView.setVisibility(View.GONE);
                try {
                    if (!StringUtils3.isEmpty(folderName) && folderName != null) {
                        contentTextView.setVisibility(View.VISIBLE);
                        SpannableString spanStr = new SpannableString(folderName);
                        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ffffffff"));
                        spanStr.setSpan(span, 0, folderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        contentTextView.setText(spanStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                contentTextView.setVisibility(View.VISIBLE);
                try {
                    // The folder name is prepended to the content without a separator and coloured
                    // white. Example: "Docs" plus "hello" gives "Docshello", with the span
                    // covering 0 to 4.
                    if (!StringUtils3.isEmpty(folderName) && folderName != null) {
                        String fullText = folderName + content;
                        SpannableString spanStr = new SpannableString(fullText);
                        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ffffffff"));
                        spanStr.setSpan(span, 0, folderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        contentTextView.setText(spanStr);
                    } else {
                        contentTextView.setText(content);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        // The forward button is offered when the viewer is not the creator. The first attachment
        // shown is the one matching the search keyword.
        if (attachments != null && attachments.isEmpty() == false) {
            boolean showForwardBtn = !StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), note.getCreate_puid());
            AttachmentShareHelper.bindLayoutLongClickWithReport(attachmentLayout, showForwardBtn);
            attachmentLayout.setCurrentId(String.valueOf(note.getId()));
            attachmentLayout.setVisibility(View.VISIBLE);
            int index = findAttachmentIndex(attachments);
            attachmentLayout.setAttachmentList(attachments, index);
        } else {
            attachmentLayout.setVisibility(View.GONE);
        }

        LastReply lastReply = note.getLastReply();
        setLastReplyView(lastReply);
        // isPraise 0 shows the unliked icon; any other value shows the liked one. A count of 0 or
        // less shows the label text instead of a number.
        if (note.getIsPraise() == 0) {
            praiseIcon.setImageResource(R.drawable.dynamic_prise);
        } else {
            praiseIcon.setImageResource(R.drawable.dynamic_prised);
        }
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

        // Clears the arrow drawable a previous note bind may have set, and replaces the group name
        // set earlier with the topic's circle name.
        notebookView.setCompoundDrawables(null, null, null, null);
        notebookView.setText(note.getCircleName());
        userFlowerView.setVisibility(View.GONE);

    }

    /**
     * Binds a note. The personal avatar and the first creator name view are used, limited to 6
     * ems.
     */
    public final void bindNoteData(final NoteInfo noteInfo, boolean isFriend) {
        avatarView.setVisibility(VISIBLE);
        groupAvatarView.setVisibility(GONE);
        creatorName2View.setVisibility(GONE);
        creatorNameView.setVisibility(VISIBLE);
        creatorNameView.setMaxEms(6);
        attentionIcon.setImageResource(R.drawable.icon_attention_avatars);

        // For the three fixed tag values, the header shows the right layout and notebook name, and
        // tapping the notebook row forwards to onNoteComment.
        if (!StringUtils3.isEmpty(tag) && (tag.equals("note_topic") || tag.equals("note") || tag.equals("topic"))) {
            rightLayout.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(GONE);
            iconText.setVisibility(View.GONE);
            downArrow.setVisibility(View.GONE);
            attentionIcon.setVisibility(View.GONE);
            notebookNameText.setText(noteInfo.getNotebookName());
            noteTopicLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != contentItemListener) {
                        contentItemListener.onNoteComment(dynamicData);
                    }
                }
            });
        }
        List<? extends TopicImage> imgs = noteInfo.getImgs();
        List<Attachment> attachments = noteInfo.getAttachment();
        // Copied so the image and attachment layouts receive a list object separate from the
        // note's own list.
        if (attachments != null) {
            attachments = new ArrayList<>(attachments);
        }

        // The tag is JSON whose "type" sets the image layout's tag type. A missing key gives 0
        // through optInt, and a null tag also sets 0. Invalid JSON prints the exception and skips
        // setTagType.
        try {
            if (noteInfo.getTag() != null) {
                JSONObject jsonObject = new JSONObject(noteInfo.getTag());
                int tagType = jsonObject.optInt("type");
                imagesLayout.setTagType(tagType);
            } else {
                imagesLayout.setTagType(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        imagesLayout
                .setItems(imgs, noteInfo.getImgs_size(), attachments);

        // With media present, the title gets 2 lines and the content 3. Without media they get 3
        // and 5.
        if ((imgs != null && imgs.isEmpty() == false) || (attachments != null && attachments.isEmpty() == false)) {
            titleView.setMaxLines(2);
            contentTextView.setMaxLines(3);
        } else {
            titleView.setMaxLines(3);
            contentTextView.setMaxLines(5);
        }

        creatorNameView.setText(noteInfo.getCreaterName());
        // Both the name and, below, the avatar open the creator's profile by puid.
        creatorNameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ProfileIntents.createIntent(ShareDynamicItemView.this.getContext(),
                        noteInfo.getCreaterPuid());
                getContext().startActivity(intent);
            }
        });

        timeView.setText(TimeUtils.formatUpdateTime(noteInfo.getUpdateTime()));

        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = ProfileIntents.createIntent(ShareDynamicItemView.this.getContext(),
                        noteInfo.getCreaterPuid());
                getContext().startActivity(intent);
            }
        });

        // With flower data, a minimal Account is built from the note's creator id and name, the
        // flower data's puid, and sex -1. isFriend is passed on as 1 or 0.
        if (noteInfo.getFlowerData() != null) {
            Account user = new Account();
            user.setUid(noteInfo.getCreaterId());
            user.setName(noteInfo.getCreaterName());
            user.setPuid(noteInfo.getFlowerData().getPuid());
            user.setSex(-1);
            userFlowerView.bindFriendFlowerData(noteInfo.getFlowerData().getCount(), user, isFriend ? 1 : 0);
            userFlowerView.setVisibility(View.VISIBLE);
        } else {
            userFlowerView.setVisibility(View.GONE);
        }

        // Only the note's creator sees the read count. When it is above 0, tapping opens
        // NoteReaderFragment with the note cid and the count.
        if (StringUtils3.isEqual("" + noteInfo.getCreaterPuid(), loginPuid)) {//当前登录的笔记发表者
            readCountView.setVisibility(VISIBLE);
            readCountView.setText(getResources().getString(R.string.topiclist_code_Read) + CountFormatter.formatCount(noteInfo.getReadPersonCount()));
            if (noteInfo.getReadPersonCount() > 0) {
                readCountView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("noteId", noteInfo.getCid());
                        bundle.putInt("readCount", noteInfo.getReadPersonCount());
                        FragmentLauncher.startFragment(context, NoteReaderFragment.class, bundle);
                    }
                });
            } else {
                readCountView.setOnClickListener(null);
            }
        } else {
            readCountView.setVisibility(GONE);
            readCountView.setOnClickListener(null);
        }

        loadCreatorAvatar(noteInfo.getCreaterPic());
        String content = noteInfo.getContent();
        String titleStr = noteInfo.getTitle();
        LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        if (StringUtils3.isBlank(titleStr)) {
            titleView.setVisibility(View.GONE);
            contentLayoutParams.topMargin = 0;
        } else {
            titleView.setVisibility(View.VISIBLE);
            contentLayoutParams.topMargin = (int) DimensionUtils.dpToPx(context, 10f);
            TextHighlightUtils.setHighlightedMulti(titleView, titleStr);
        }
        // Empty content hides both the content view and its block. Content made only of blank
        // lines is hidden too, once trimBlankLines has reduced it to "".
        if (TextUtils.isEmpty(content)) {
            contentTextView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        } else {
            contentTextView.setVisibility(View.VISIBLE);
            folderNameView.setVisibility(View.GONE);
            String text = content;
            text = trimBlankLines(text);
            if (StringUtils3.isEmpty(text)) {
                contentTextView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
            } else {
                TextHighlightUtils.setHighlightedMulti(contentTextView, text);
            }

        }
        // Notes always start at attachment 0 and mark the layout with the note origin. The forward
        // button is offered when the viewer is not the creator.
        if (attachments != null && attachments.isEmpty() == false) {
            boolean showForwardBtn = !StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), noteInfo.getCreaterPuid());
            AttachmentShareHelper.bindLayoutLongClickWithReport(attachmentLayout, showForwardBtn);
            attachmentLayout.setCurrentId(noteInfo.getCid());
            attachmentLayout.setFrom(CommonConstants.FROM_NOTE);
            attachmentLayout.setVisibility(View.VISIBLE);
            attachmentLayout.setAttachmentList(attachments, 0);
        } else {
            attachmentLayout.setVisibility(GONE);
        }

        LastReply lastReply = noteInfo.getLastReply();
        setLastReplyView(lastReply);
        if (noteInfo.getIsPraise() == 0) {
            praiseIcon.setImageResource(R.drawable.dynamic_prise);
        } else {
            praiseIcon.setImageResource(R.drawable.dynamic_prised);
        }

        if (noteInfo.getPraise_count() <= 0) {
            praiseCountView.setText(R.string.topic_like);
        } else {
            praiseCountView.setText(CountFormatter.formatCount(noteInfo.getPraise_count()));
        }

        if (noteInfo.getReply_count() <= 0) {
            replyCountView.setText(R.string.topic_review);
        } else {
            replyCountView.setText(CountFormatter.formatCount(noteInfo.getReply_count()));
        }

        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are first set
        // to its minimum size. Without them the arrow would not appear.
        Drawable drawable = getResources().getDrawable(R.drawable.dynamic_down_arrow_ss);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        notebookView.setCompoundDrawables(null, null, drawable, null);
        notebookView.setText(noteInfo.getNotebookName());

        userFlowerView.setVisibility(GONE);
    }

}
