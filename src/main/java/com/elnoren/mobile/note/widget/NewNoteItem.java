/*
 * Renders one note as a list item: author, time, title and body with keyword highlighting, images
 * and attachments, the source of a forwarded note, counters, and sync state. bindNote is the entry
 * point. It fills the subviews, turns a plain Note into a NoteInfo for the signed-in account, and
 * loads attachments and upload status, in the background when a parse or database read is needed.
 * It then wires clicks either to ContentItemListener or to screens it opens itself. The
 * choiceModel and searchMode flags change the layout and block actions, and noteInfo is kept so
 * click handlers and event-driven rebinds can use it. While attached to a window the item listens
 * on EventBus and rebinds itself when a CidStatus arrives for its note.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentHelper;
import com.elnoren.mobile.attachment.bean.SourceConfig;
import com.elnoren.mobile.attachment.bean.SubjectSettings;
import com.elnoren.mobile.attachment.model.AttSubject;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.manager.NoteUploadingManager;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.KeywordProvider;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.NoteDraftDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.ui.NoteListResultFragment;
import com.elnoren.mobile.note.ui.NoteReaderFragment;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.util.TextHighlightUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.event2.CidStatus;
import app.event2.NoteBookContext;
import app.format.CountFormatter;
import app.util4.CommonUtils2;
import attachment2.AttachmentParser;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

/**
 * Both constructors run init, so the view works the same whether it is built in code or inflated
 * from XML.
 */
@NBSInstrumented
public class NewNoteItem extends LinearLayout {
    /**
     * Context passed to the constructor. It is used for string resources, dp conversion and
     * launching fragments, and highlightKeyword checks whether it is a KeywordProvider.
     */
    public Context context;
    /**
     * Longest run of text kept before the first keyword match in highlightKeyword; a longer run is
     * cut to its last 50 characters behind "...".
     */
    private static final int MAX_PREFIX_LEN = 50;
    public CircleImageView ivAvata;
    public TextView tv_creator;
    public StatisUserDataView flowerView;
    public LinearLayout llcontainer;
    public RelativeLayout rlCheckContainer;
    public View cover;
    public TextView tvTop;
    public TextView tvPublishTime;
    public TextView tv_title;
    public TextView tv_content;
    public View vTag;
    public LinearLayout iv_icon_private;
    public TextView tvTag;
    public TextView tvUploading;
    public View viewLine1, line1;
    public ImageView ivPraise;
    public TextView tvPraise, tvReply, tvReadCount;
    public ViewGroup rlPraise, rlReply, rlShare;
    public ViewGroup rlBottom;
    public DynamicItemImageAndVideoLayout vgImages;
    public View llContentainer;
    public AttachmentViewLayout attachmentView;

    public TextView tvNoteBook, tv_from;
    public CheckBox cbSelected;
    public View top;
    /**
     * Set again on every bindNote call. When true, the notebook label is shown, the bottom bar is
     * hidden, and the title and body get the larger line limits in prepareAttachments.
     */
    public boolean searchMode;
    /**
     * The note last bound, always as a NoteInfo. Click handlers and showUploadingSign read it, so
     * it must be set by bindNote before any of them runs.
     */
    public NoteInfo noteInfo;
    public LayoutInflater inflater;
    /**
     * Choice (multi-select) mode. It shows the check container, makes onInterceptTouchEvent take
     * every touch, and stops praise, reply, share, long-press and reader-list actions.
     */
    public boolean choiceModel;
    public NoteBookDao noteBookDao;
    public ContentItemListener contentItemListener;
    public SqliteNoteDao noteDao;
    /**
     * Only stored by setFriendFlowerData; nothing here reads it.
     */
    public UserFlower friendFlower; // 当前朋友的赞数据
    /**
     * When false, bindNote hides the bottom bar and the read count just as it does for drafts.
     */
    public boolean showBottomBar = true;
    public Handler mHandler = new Handler();
    /**
     * Tracks window attachment so showUploadingSign ignores events that reach a detached item.
     */
    public boolean attached;//是否已附加到窗口

    public NewNoteItem(Context context) {
        super(context);
        init(context);
    }

    public NewNoteItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Inflates the item layout into this view, looks up every child view once, and sets the
     * default visibility before any note is bound.
     */
    public final void init(Context context) {


        this.context = context;
        inflater = LayoutInflater.from(context);
        noteBookDao = NoteBookDao.getInstance(getContext());
        noteDao = SqliteNoteDao.getInstance(getContext());

        // Inflating with this as the root adds the layout's children to this LinearLayout, which
        // is why the findViewById calls below can find them.
        inflater.inflate(R.layout.item_new_note, this);
        ivAvata = (CircleImageView) findViewById(R.id.ivAvatar);
        tv_creator = (TextView) findViewById(R.id.tv_creator);
        flowerView = (StatisUserDataView) findViewById(R.id.userFlower);
        tvPublishTime = (TextView) findViewById(R.id.tv_time);
        tv_from = (TextView) findViewById(R.id.tv_from);
        // The source label stays hidden until setFromText finds a forwarded source.
        tv_from.setVisibility(View.GONE);
        llcontainer = (LinearLayout) findViewById(R.id.llcontainer);
        rlCheckContainer = (RelativeLayout) findViewById(R.id.rlCheckContainer);
        cover = findViewById(R.id.cover);
        tv_title = (TextView) findViewById(R.id.tv_note_title);
        tv_content = (TextView) findViewById(R.id.tv_note_content);
        vTag = findViewById(R.id.vTag);
        tvTag = (TextView) findViewById(R.id.tvTag);
        tvUploading = (TextView) findViewById(R.id.tvUploading);
        tvTop = (TextView) findViewById(R.id.tvTagTop);
        ivPraise = (ImageView) findViewById(R.id.ivPraise);
        tvPraise = (TextView) findViewById(R.id.tvPraise);
        tvReply = (TextView) findViewById(R.id.tvReply);
        rlPraise = (ViewGroup) findViewById(R.id.rlPraise);
        rlReply = (ViewGroup) findViewById(R.id.rlReply);
        rlShare = (ViewGroup) findViewById(R.id.rlShare);
        tvReadCount = (TextView) findViewById(R.id.tvReadCount);
        rlBottom = (ViewGroup) findViewById(R.id.ll_buttom_rlayout);
        vgImages = (DynamicItemImageAndVideoLayout) findViewById(R.id.vg_images);
        llContentainer = findViewById(R.id.ll_contentainer);
        attachmentView = (AttachmentViewLayout) AndroidUtil.findChildView(this, R.id.view_forward_info);
        cbSelected = (CheckBox) AndroidUtil.findChildView(this, R.id.cb_selected);
        tvNoteBook = (TextView) AndroidUtil.findChildView(this, R.id.tvNoteBook);
        iv_icon_private = (LinearLayout) findViewById(R.id.iv_icon_private);
        iv_icon_private.setVisibility(View.GONE);
        top = findViewById(R.id.top);
        viewLine1 = findViewById(R.id.viewline1);
        line1 = findViewById(R.id.line1);
        line1.setVisibility(View.GONE);
        viewLine1.setVisibility(View.VISIBLE);
    }

    public void setShowBottomBar(boolean show) {
        this.showBottomBar = show;
    }

    /**
     * In search mode the notebook label links to its notebook. A note with no notebook cid shows
     * the root folder and posts a NoteBookContext with a null book. A cid with no matching
     * notebook also shows the root folder name, and that case clears the click listener.
     */
    private void setNoteBookName(Note note) {
        if (StringUtils3.isEmpty(note.getNotebookCid())) {
            // Falls back to a literal label when context is null, so no resource lookup is tried.
            tvNoteBook.setText(context != null ? context.getString(R.string.comment_root_folder) : "根目录");
            tvNoteBook.setOnClickListener((v) -> onRootFolderClick(v));
        } else {
            final NoteBook noteBook = noteBookDao.getByLocalId(note.getNotebookCid());
            if (noteBook == null) {
                tvNoteBook.setText(context.getString(R.string.comment_root_folder));
                tvNoteBook.setOnClickListener(null);
            } else {
                tvNoteBook.setText(noteBook.getName());
                tvNoteBook.setOnClickListener((v) -> openNoteBook(noteBook, v));
            }
        }

    }

    // 显示笔记本名称，不可点击
    public void setTvNoteBookVisible(Note note) {
        tvNoteBook.setVisibility(View.VISIBLE);
        tvNoteBook.setOnClickListener(null);
        // Opaque grey, which marks the label as plain text with no link.
        tvNoteBook.setTextColor(0xff999999);
        if (StringUtils3.isEmpty(note.getNotebookCid())) {
            tvNoteBook.setText(context != null ? context.getString(R.string.comment_root_folder) : "根目录");
        } else {
            final NoteBook noteBook = noteBookDao.getByLocalId(note.getNotebookCid());
            if (noteBook == null) {
                tvNoteBook.setText(context.getString(R.string.comment_root_folder));
            } else {
                tvNoteBook.setText(noteBook.getName());
            }
        }

    }

    /**
     * this method is compatible with note converted according NoteInfo.
     */
    public void setNote(Note note) {
        // Binds outside search mode; it is also the path used when an upload event rebinds the
        // item.
        bindNote(note, false);
    }

    /**
     * Fills every part of the item from note. The order matters: attachments come before the text
     * because prepareAttachments sets the line limits, and setNoteInfo comes before the draft and
     * search checks because it makes the bottom bar visible and those checks may hide it again.
     */
    public void bindNote(final Note note, boolean isInSearchMode) {//显示内容
        this.searchMode = isInSearchMode;
       
        // The check container is shown only in choice mode; its click reports the item through
        // onItemSelected.
        if (choiceModel) {
            rlCheckContainer.setVisibility(View.VISIBLE);
        } else {
            rlCheckContainer.setVisibility(View.GONE);
        }

        tvNoteBook.setVisibility(GONE);
        // The notebook label is hidden by default and shown only in search mode. setNoteInfo may
        // later overwrite its text with the note's own notebook name.
        if (isInSearchMode) {
            tvNoteBook.setVisibility(View.VISIBLE);
            setNoteBookName(note);
        }

        vTag.setVisibility(View.VISIBLE);

        // A long press on an image or video hands the whole note to the listener. In choice mode
        // the press is still taken but nothing is reported.
        vgImages.setOnOperateItemCallbacks(new DynamicItemImageAndVideoLayout.OnOperateItemCallbacks() {
            @Override
            public boolean onItemLongClick(Attachment attachment, View view) {
                if (contentItemListener != null && !choiceModel) {
                    contentItemListener.onAttachmentOperate(note, NewNoteItem.this);
                }
                // Always returns true, so the long press counts as handled even when no listener
                // is set.
                return true;
            }
        });

        setNoteAttachment(note);//设置图片，音频和附件

        String noteTitle = note.getTitle();
        String noteContent = note.getTextContent();
        // A null body becomes empty, so the trim in setNoteContent and the checks below never see
        // null and the body view is simply hidden.
        noteContent = noteContent == null ? "" : noteContent;

        setNoteContent(noteContent);//设置正文
        if (note.getTop() == 1) {//显示置顶
            tvTop.setVisibility(View.VISIBLE);

        } else {
            tvTop.setVisibility(View.GONE);

        }
        // These layout params are changed in place; the 10dp top margin separates the body block
        // from a visible title.
        LinearLayout.LayoutParams cl = (LinearLayout.LayoutParams) llContentainer.getLayoutParams();

        if (StringUtils3.isBlank(noteTitle)) {
            tv_title.setVisibility(View.GONE);
            cl.topMargin = 0;
        } else {
            tv_title.setVisibility(View.VISIBLE);
            cl.topMargin = (int) DimensionUtils.dpToPx(context, 10.0f);
            String title = highlightKeyword(noteTitle);
            TextHighlightUtils.setHighlighted(tv_title, title);
        }
        if (TextUtils.isEmpty(noteContent)) {
            tv_content.setVisibility(View.GONE);
        } else {
            // The body is first reduced to single line breaks with no outer whitespace. If nothing
            // is left, for example a body of only spaces and newlines, the view is hidden.
            String content = highlightKeyword(normalizeContent(noteContent));
            if (StringUtils3.isEmpty(content)) {
                tv_content.setVisibility(GONE);
            } else {
                TextHighlightUtils.setHighlighted(tv_content, content);
                tv_content.setVisibility(View.VISIBLE);
            }
        }
        setPublishTime2View(note);
        // A note that is already a NoteInfo is used as is. Any other note is converted and given
        // the signed-in account as creator, since only local notes arrive this way.
        if (note instanceof NoteInfo) {
            noteInfo = (NoteInfo) note;
            setNoteInfo(noteInfo);

        } else {
            noteInfo = NoteInfo.convertFromNote2(note);
            noteInfo.setCreaterId(AccountManager.getInstance().getAccount().getUid());
            noteInfo.setCreaterName(AccountManager.getInstance().getAccount().getName());
            noteInfo.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());

            setNoteInfo(noteInfo);
        }
        // 显示转发来源
        setFromText(noteInfo);
        // Drafts (edit status 5), search results and items with showBottomBar off lose the bottom
        // bar and read count and get a 12dp bottom margin instead. Drafts also hide the private
        // icon and the tag.
        if (note.getEditStatus() == 5 || isInSearchMode || !showBottomBar) {//草稿状态为5
            tvReadCount.setVisibility(GONE);
            if (note.getEditStatus() == 5) {//编辑状态为草稿
                iv_icon_private.setVisibility(GONE);
                vTag.setVisibility(GONE);
            }
            rlBottom.setVisibility(GONE);
            ((MarginLayoutParams) top.getLayoutParams()).bottomMargin = (int) DimensionUtils.dpToPx(context, 12.0f);
        } else {
            ((MarginLayoutParams) top.getLayoutParams()).bottomMargin = 0;
        }
        // A status of -1 from the upload manager means it has nothing for this cid, so the state
        // is read from the database. Any other value is shown directly by setStatus.
        int uploadStatus = NoteUploadingManager.getInstance().getStatus(noteInfo.getCid());
        if (uploadStatus == -1) {
            refreshUploadStatus();
        } else {
            setStatus(uploadStatus);
        }

        // The attachment view gets the note id and the note source so its own handlers know where
        // the attachments came from.
        attachmentView.setCurrentId(noteInfo.getCid());
        attachmentView.setFrom(CommonConstants.FROM_NOTE);
        // Runs last, so these listeners replace the reply listener that setNoteInfo set earlier.
        bindClickListeners();
    }

    /**
     * Shows a sync label only on notes created by the signed-in account, matched by puid or by
     * uid; other notes hide it. The note is read from the database off the main thread, and the
     * callback is tied to getContext(), which must be a LifecycleOwner or the cast throws.
     */
    public final void refreshUploadStatus() {
        if (!StringUtils3.isEqual(noteInfo.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())
                && !StringUtils3.isEqual(noteInfo.getCreaterId(), AccountManager.getInstance().getAccount().getUid())) {
            tvUploading.setVisibility(View.GONE);
        } else {
            JobFactory.createBatchJob().submit(new BackgroundWork<Note>() {
                @Override
                public Note doInBackground() {

                    // Reads the stored copy, whose edit status can be newer than the one bound to
                    // this item.
                    return SqliteNoteDao.getInstance(context).getNote(noteInfo.getCid());
                }

            }).enqueueWithLifecycle((LifecycleOwner) getContext(), new TaskCallback<Note>() {
                @Override
                public void onComplete(Note n) {
                    // The note being uploaded right now shows "同步中". A stored edit status of 1, 3
                    // or 4 shows "未同步". Any other state, including a note missing from the
                    // database, hides both the sync label and the tag.
                    if (n != null && StringUtils3.isEqual(NoteUploadingManager.getInstance().getCurrentCid(), n.getCid())) {
                        getUploadingText(NewNoteItem.this).setText("同步中");
                        getUploadingText(NewNoteItem.this).setVisibility(View.VISIBLE);
                        tvTag.setVisibility(View.GONE);
                        getPrivateIcon(NewNoteItem.this).setVisibility(View.GONE);
                    } else if (n != null
                            && (n.getEditStatus() == 1 || n.getEditStatus() == 3 || n.getEditStatus() == 4)) {
                        getUploadingText(NewNoteItem.this).setText("未同步");
                        getUploadingText(NewNoteItem.this).setVisibility(View.VISIBLE);
                        tvTag.setVisibility(View.GONE);
                        getPrivateIcon(NewNoteItem.this).setVisibility(View.GONE);
                    } else {

                        tvTag.setVisibility(View.GONE);
                        getUploadingText(NewNoteItem.this).setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Throwable e) {

                }
            });
        }
    }

    /**
     * Static helpers that let the anonymous callbacks reach this item's views and attachment
     * methods through an explicit item reference.
     */
    public static TextView getUploadingText(NewNoteItem item) {
        return item.tvUploading;
    }

    public static LinearLayout getPrivateIcon(NewNoteItem item) {
        return item.iv_icon_private;
    }

    public static ArrayList loadAttachments(NewNoteItem item, Note note) {
        return item.prepareAttachments(note);
    }

    public static Attachment attachTempAttachment(NewNoteItem item, ArrayList attachments, Note note) {
        return item.saveTempAttachment(attachments, note);
    }

    public static int indexOfForward(NewNoteItem item, List attachments) {
        return item.findForwardIndex(attachments);
    }

    /**
     * Folds each run of two or more line breaks, including blank lines made only of whitespace,
     * into one newline, then trims. For example, "a\n\n \nb\n" becomes "a\nb". Null or empty
     * input, and input that is only whitespace, return "".
     */
    public static String normalizeContent(String content) {
        if (StringUtils3.isEmpty(content)) return "";
        content = Pattern.compile("(\r?\n(\\s*\r?\n)+)").matcher(content).replaceAll("\n");
        content = content.trim();
        if (StringUtils3.isEmpty(content)) return "";
        return content;
    }

    /**
     * Patterns and replacements for formatContent: every newline, and then every run of
     * whitespace, ends up as four spaces.
     */
    private static final String splitEnter = "\n";// 多个\n的替换
    private static final String replaceEnter = "    ";// 换行符替换为4个空格
    private static final String splitWrap = "(\\s)+";
    private static final String replaceWrap = "    ";// 连续空白换为4个空格

    /**
     * Flattens text to one line for keyword snippets. Blank-line runs become one newline, each
     * newline becomes four spaces, and each run of whitespace becomes four spaces. For example,
     * "a\n\n b" becomes "a\n b", then "a     b", then "a    b". Null or whitespace-only input
     * returns "".
     */
    public static String formatContent(String s) {
        if (s != null) {
            s = Pattern.compile("(\r?\n(\\s*\r?\n)+)").matcher(s).replaceAll(splitEnter);
            if (!StringUtils3.isEmpty(s)) {
                s = s.replaceAll(splitEnter, replaceEnter);
                s = Pattern.compile(splitWrap).matcher(s).replaceAll(replaceWrap);
            }
        } else {
            s = "";
        }
        // Text that is only whitespace gives "" rather than a run of spaces.
        if (StringUtils3.isEmpty(s.trim())) {
            return "";
        }
        if (!StringUtils3.isEmpty(s)) {
            if (s.charAt(0) == '\n') {// 首个换行符“\n”去除
                s = s.substring(1);
            }
        }
        if (!StringUtils3.isEmpty(s)) {
            if (s.charAt(s.length() - 1) == '\n') {// 最后一个换行符"\n"去除
                s = s.substring(0, s.length() - 1);
            }
        }
        return s;
    }


    /**
     * Shows where a forwarded note came from, read from the note's transInfo. A parsed note source
     * is checked first, then a topic, then a subject, and the label is hidden when none of them
     * gives text.
     */
    private void setFromText(NoteInfo note) {
        if (StringUtils3.isEmpty(note.getTransInfo())) {
            tv_from.setVisibility(GONE);
            return;
        }
        // When transInfo is present but does not parse to an attachment, the label is hidden.
        Attachment att = AttachmentParser.parseAttachment(note.getTransInfo());
        if (att != null) {
            if (att.getAtt_note() != null) {
                String s = "来自" + att.getAtt_note().getCreatorName() + "的笔记";
                tv_from.setText(s);
                tv_from.setVisibility(View.VISIBLE);
            } else if (att.getAtt_topic() != null) {
                String s = "来自" + att.getAtt_topic().getCreatorName() + "的话题";
                tv_from.setText(s);
                tv_from.setVisibility(View.VISIBLE);
            } else if (att.getAtt_subject() != null) {
                // For a subject the label is built in parts. With teacher factor "A", magazine
                // name "B" and chapter "C" it reads "来自A的B:C". With no source config and only a
                // chapter it reads ":C", and with nothing at all it is empty and the label is
                // hidden.
                StringBuffer sb = new StringBuffer();
                AttSubject attSubject = att.getAtt_subject();
                SubjectSettings mSesSettings = attSubject.getSettings();
                if (mSesSettings != null) {
                    SourceConfig mSourceConfig = mSesSettings.getSourceConfig();
                    if (mSourceConfig != null) {
                        sb.append("来自");
                        if (!StringUtils3.isEmpty(mSourceConfig.getTeacherfactor())) {
                            sb.append(mSourceConfig.getTeacherfactor());
                            sb.append("的");
                        }
                        if (!StringUtils3.isEmpty(mSourceConfig.getMagname())) {
                            sb.append(mSourceConfig.getMagname());
                        }
                    }
                }
                if (!StringUtils3.isEmpty(attSubject.getChapterTitle())) {
                    sb.append(":");
                    sb.append(attSubject.getChapterTitle());
                }
                if (StringUtils3.isEmpty(sb.toString())) {
                    tv_from.setVisibility(View.GONE);
                } else {
                    tv_from.setText(sb.toString());
                    tv_from.setVisibility(View.VISIBLE);
                }
            } else {
                tv_from.setVisibility(GONE);
            }
        } else {
            tv_from.setVisibility(View.GONE);
        }
    }

    /**
     * Fills in the creator, avatar and counters. The avatar is the signed-in account's picture on
     * its own notes and the creator's picture on others.
     */
    private void setNoteInfo(final NoteInfo note) {//设置数据源
        // Resets the bottom bar and read count to visible because a recycled item may have hidden
        // them. bindNote may hide them again afterwards for drafts and search results.
        rlBottom.setVisibility(View.VISIBLE);
        tvReadCount.setVisibility(View.VISIBLE);
        tv_creator.setText(note.getCreaterName());
        tv_creator.setOnClickListener((v) -> openCreatorProfile(note, v));
       // On the signed-in user's own notes the current account picture is used, so a changed
       // avatar shows right away. Guests always get the picture stored on the note.
       if (!AccountManager.getInstance().isGuest()
               && StringUtils3.isEqual(note.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())){
           loadAvatar(AccountManager.getInstance().getAccount().getPic());
       }else {
           loadAvatar(note.getCreaterPic());
       }
        ivAvata.setOnClickListener((v) -> openAvatarProfile(note, v));


        // Negative values in all three counters hide the bottom bar; a single negative counter
        // does not.
        if (note.getPraise_count() < 0 && note.getReadPersonCount() < 0 && note.getReply_count() < 0) {
            rlBottom.setVisibility(GONE);
        }
        // bindClickListeners, which runs after this in bindNote, sets a new listener on this same
        // reply area.
        rlReply.setOnClickListener((v) -> openNoteDetail(note, v));//打开笔记详情
        if (note.getIsPraise() == 0) {//是否已经点赞，没有的话则使用灰色图标
            ivPraise.setImageResource(R.drawable.dynamic_prise);
        } else {
            ivPraise.setImageResource(R.drawable.dynamic_prised);
        }
        // Zero or negative counts show the action label instead of a number.
        if (note.getPraise_count() <= 0) {
            tvPraise.setText(context.getString(R.string.topic_like));
        } else {
            tvPraise.setText(CountFormatter.formatCount(note.getPraise_count()));
        }
        if (note.getReply_count() <= 0) {
            tvReply.setText(context.getString(R.string.topic_review));
        } else {
            tvReply.setText(CountFormatter.formatCount(note.getReply_count()));
        }
        //自己的笔记阅读数至少为1
        if (StringUtils3.isEqual(note.getCreaterId(), AccountManager.getInstance().getAccount().getUid())
                || StringUtils3.isEqual(note.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            // Raises a zero or negative read count on the user's own note to 1 by changing the
            // NoteInfo itself, so the readers list can be opened.
            if (note.getReadPersonCount() <= 0) {
                note.setReadPersonCount(1);
            }
        }
        // The reader list opens only when at least one reader is counted and the item is not in
        // choice mode; otherwise any old listener is removed.
        tvReadCount.setText(getResources().getString(R.string.topiclist_code_Read) + CountFormatter.formatCount(note.getReadPersonCount()));
        if (note.getReadPersonCount() > 0 && !choiceModel) {
            tvReadCount.setOnClickListener((v) -> openReaders(note, v));
        } else {
            tvReadCount.setOnClickListener(null);
        }
        flowerView.setVisibility(GONE);
        // A notebook name carried on the note replaces whatever label setNoteBookName chose, but
        // its visibility stays as it was.
        if (!StringUtils3.isEmpty(note.getNotebookName())) {
            tvNoteBook.setText(note.getNotebookName());
        }

    }

    /**
     * Shows the default head-portrait drawable while the image loads or when the url gives
     * nothing.
     */
    public final void loadAvatar(String icon) {
        ImageLoader2.loadImage(getContext(), icon, ivAvata, com.gartetor.R.drawable.icon_user_head_portrait);
    }

    /**
     * A zero or negative update time clears the label rather than showing the epoch.
     */
    private void setPublishTime2View(Note note) {
        if (note.getUpdateTime() > 0) {
            tvPublishTime.setText(formatTime(note.getUpdateTime()));
        } else {
            tvPublishTime.setText("");
        }
    }

    /**
     * Maps an upload-manager status to the sync label: 2 shows "未同步", and 0 or 3 show "同步中", each
     * hiding the tag and the private icon. Any other status hides the label and the tag.
     */
    private void setStatus(int status) {//判断是否正在上传
        switch (status) {
            case 2:
                tvUploading.setText("未同步");
                tvUploading.setVisibility(View.VISIBLE);
                tvTag.setVisibility(GONE);
                iv_icon_private.setVisibility(GONE);
                break;
            case 0:
            case 3:
                tvUploading.setText("同步中");
                tvUploading.setVisibility(View.VISIBLE);
                tvTag.setVisibility(GONE);
                iv_icon_private.setVisibility(GONE);
                break;
            default:
                tvTag.setVisibility(GONE);
                tvUploading.setVisibility(GONE);
        }
    }

    /**
     * Shows a time from the current year as month-day hour:minute and adds the year for any other
     * year. The year is compared as text from two fresh formatters in the device's default time
     * zone.
     */
    public String formatTime(long t) {
        if (new SimpleDateFormat("yyyy").format(new Date()).toString().equals(new SimpleDateFormat("yyyy").format(new Date(t)).toString())) {
            return new SimpleDateFormat("MM-dd HH:mm").format(new Date(t)).toString();
        } else {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t)).toString();
        }
    }

    /**
     * The praise, reply and share handlers forward the current noteInfo and do nothing in choice
     * mode; the check container forwards it in any mode.
     */
    public final void bindClickListeners() {//绑定点击事件
        rlCheckContainer.setOnClickListener(this::onCheckContainerClick);
        rlPraise.setOnClickListener(this::onPraiseClick);//点赞
        rlReply.setOnClickListener(this::onReplyClick);
        rlShare.setOnClickListener(this::onShareClick);
    }


    /**
     * Registering here and unregistering in onDetachedFromWindow keeps each attach paired with one
     * registration, so recycled items do not pile up subscriptions.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        EventBus.getDefault().unregister(this);
    }

    public void setContentItemListener(ContentItemListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    public void setChoiceModel(boolean choiceModel) {
        this.choiceModel = choiceModel;
    }

    /**
     * In choice mode every touch stays with this item and never reaches the child views or their
     * listeners.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {//拦截事件分发
        if (choiceModel) {//为真，获取点击事件
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setFriendFlowerData(UserFlower friendFlower) {
        this.friendFlower = friendFlower;
    }

    /**
     * 打开NoteBook
     */
    private void openNoteBook(NoteBook book, View v) {//打开笔记本
        // Opens the list of notes in the tapped notebook, between the click instrumentation enter
        // and exit calls.
        NBSActionInstrumentation.onClickEventEnter(v);
        openNoteList(book);
        NBSActionInstrumentation.onClickEventExit();
    }
    /**
     * Both the creator name and the avatar open the creator's profile by puid.
     */
    private void openCreatorProfile(NoteInfo note,View v){
        Intent intent = ProfileIntents.createIntent(getContext(), note.getCreaterPuid());
        getContext().startActivity(intent);
        NBSActionInstrumentation.onClickEventExit();
    }

    private void openAvatarProfile(NoteInfo note,View v){
        Intent intent = ProfileIntents.createIntent(getContext(), note.getCreaterPuid());
        getContext().startActivity(intent);
        NBSActionInstrumentation.onClickEventExit();
    }
    private void openNoteDetail(NoteInfo note, View v){
        // A second tap within 1000 ms of the last one is dropped, so the detail screen opens only
        // once.
        if (CommonUtils2.isClickThrottledFor(1000L)) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        Intent intent = new Intent(getContext(), ShowNoteActivity.class);
        intent.putExtra("noteId", note.getCid());
        intent.putExtra("isCooperateNoteNew", note.isCooperateNote());
        intent.putExtra("edit", true);
        getContext().startActivity(intent);
        NBSActionInstrumentation.onClickEventExit();
    }
    /**
     * Opens the readers list with the note id and the read count shown on the item.
     */
    private void openReaders(NoteInfo note, View v){
        Bundle bundle = new Bundle();
        bundle.putString("noteId", note.getCid());
        bundle.putInt("readCount", note.getReadPersonCount());
        FragmentLauncher.startFragment(context, NoteReaderFragment.class, bundle);
        NBSActionInstrumentation.onClickEventExit();
    }
    /**
     * Passes the notebook as a parcelable to the note list fragment.
     */
    public void openNoteList(NoteBook noteBook) {
        Bundle bd = new Bundle();
        bd.putParcelable("noteBook", noteBook);
        bd.remove("kw");
        FragmentLauncher.startFragment(context, NoteListResultFragment.class, bd);// 打开笔记列表页
    }

    /**
     * When the host context provides a keyword and the text contains it, returns a one-line
     * snippet around the matches. The text is flattened with formatContent and split on the
     * keyword taken literally, and the keyword is put back between the pieces. A first piece of 60
     * characters keeps only its last 50, behind "...". For example, "xyzKabcKd" with keyword "K"
     * gives "xyzKabcKd". Without a provider or a match the text is returned unchanged.
     */
    public final String highlightKeyword(String text) {
        KeywordProvider k = context instanceof KeywordProvider ? (KeywordProvider) context : null;
        if (k != null) {
            String keyword = k.getKeyword();
            // The match is checked on the raw text, while the split works on the flattened text.
            if (!StringUtils3.isEmpty(keyword) && text.contains(keyword)) {
                String[] ss = formatContent(text).split(Pattern.quote(keyword));
                if (ss != null && ss.length >= 1) {
                    text = ss[0];
                    int len = text.length();
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < ss.length; i++) {
                        if (i == 0) {
                            if (len > MAX_PREFIX_LEN) {
                                sb.append("...");
                                text = text.substring(len - MAX_PREFIX_LEN);
                            }
                            sb.append(text);
                            sb.append(keyword);
                        } else {
                            sb.append(ss[i]);
                            if (i != ss.length - 1) {
                                sb.append(keyword);
                            }
                        }
                    }
                    text = sb.toString();
                }
            }
        }
        return text;
    }

    /**
     * Picks which attachment the attachment view shows first. Only the part of the keyword before
     * the first comma is used, so "foo,bar" looks for "foo". The result is the index of the first
     * attachment whose title contains it, or 0 when nothing matches or no provider or keyword is
     * available.
     */
    public final int findForwardIndex(List<Attachment> attachments) {
        KeywordProvider k = getContext() instanceof KeywordProvider ? (KeywordProvider) getContext() : null;
        int index = 0;
        if (k != null) {
            String keyword = k.getKeyword();
            if (keyword.contains(",")) {
                keyword = keyword.split(",")[0];
            }
            if (!StringUtils3.isEmpty(keyword)) {
                if (attachments != null && !attachments.isEmpty()) {
                    for (int i = 0; i < attachments.size(); i ++) {
                        String title = AttachmentHelper.getAttachmentTitle(attachments.get(i));
                        if (!StringUtils3.isEmpty(title)) {
                            if (title.contains(keyword)) {
                                index = i;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return index;
    }

    /**
     * Fills the image grid and the attachment view along one of three paths. When the attachments
     * are already parsed, or there is no attachment string, they are shown at once. When only the
     * attachment string is present, it is parsed in the background first.
     */
    public void setNoteAttachment(final Note note) {//设置图片，音频和附件，详情
        // The cid tag lets the parse callback below tell whether this recycled view still shows
        // the same note.
        attachmentView.setTag(note.getCid());
        // No first attachment is parsed yet; an empty attachment string means there is nothing to
        // parse.
        if (note.getAttachment0() == null) {
            if (StringUtils3.isEmpty(note.getAttachments())) {
                ArrayList attachments = prepareAttachments(note);
                saveTempAttachment(attachments, note);
                if (attachments != null && !attachments.isEmpty()) {
                    attachmentView.setVisibility(View.VISIBLE);
                    int forward = findForwardIndex(attachments);
                    attachmentView.setItems(attachments, forward);
                } else {
                    attachmentView.setVisibility(View.GONE);
                }
            } else {
                // Parsing runs off the main thread and stores the list on the note, so a later
                // bind of the same note takes the already-parsed path. getContext() must be a
                // LifecycleOwner.
                JobFactory.createBatchJob().submit(new BackgroundWork<Attachment>() {
                    @Override
                    public Attachment doInBackground() {
                        ArrayList<Attachment> attachments = AttachmentParser.parseAttachmentList(note.getAttachments());
                        note.setAttachment(attachments);
                        return note.getAttachment0();
                    }
                }).enqueueWithLifecycle((LifecycleOwner) getContext(), new TaskCallback<Attachment>() {
                    @Override
                    public void onComplete(Attachment att) {
                        // The result is dropped if the activity is gone, or if the tag shows the
                        // recycled view now holds another note. The check calls equals on the cid,
                        // so a bound note needs a non-null cid.
                        if (!ImageLoader2.isActivityDestroyed(NewNoteItem.this.getContext())) {
                            if (!note.getCid().equals(attachmentView.getTag())) {
                                return;
                            }
                            // The long-press actions on the attachment view are bound only when
                            // parsing gave a first attachment and the item is not in choice mode.
                            if (att != null && !choiceModel) {
                                AttachmentShareHelper.bindLayoutLongClick(attachmentView);
                            }
                            ArrayList attachments = loadAttachments(NewNoteItem.this, note);
                            attachTempAttachment(NewNoteItem.this, attachments, note);
                            if (attachments != null && !attachments.isEmpty()) {
                                attachmentView.setVisibility(View.VISIBLE);
                                int forward = indexOfForward(NewNoteItem.this, attachments);
                                attachmentView.setItems(attachments, forward);
                            } else {
                                attachmentView.setVisibility(View.GONE);
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                    }
                });
            }
        } else {
            // The long-press download and forward actions are left off in choice mode.
            if (!choiceModel) {
                AttachmentShareHelper.bindLayoutLongClick(attachmentView);//设置长按下载，转发等事件
            }
            ArrayList attachments = prepareAttachments(note);
            saveTempAttachment(attachments, note);
            if (attachments != null && !attachments.isEmpty()) {
                attachmentView.setVisibility(View.VISIBLE);
                int forward = findForwardIndex(attachments);
                attachmentView.setItems(attachments, forward);
            } else {
                attachmentView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Highlights the provider's keyword in the trimmed body. bindNote later replaces this text
     * with the normalized, highlighted snippet whenever the body is not empty.
     */
    public void setNoteContent(String content) {
        if (getContext() instanceof KeywordProvider) {
            KeywordProvider provider = (KeywordProvider) getContext();
            SpannableStringBuilder builder = TextHighlightUtils.highlight(content.trim(), provider.getKeyword());
            tv_content.setText(builder);
        } else {
            tv_content.setText(content.trim());
        }
    }

    /**
     * Adds the note's pending temp attachment, if there is one, to the display list and returns
     * it, or returns null.
     */
    public final Attachment saveTempAttachment(ArrayList<Attachment> attachments, Note note) {
        Attachment attachment = this.resolveTempAttachment(note);
        // For a note that is not rich text and has no editor data, the temp attachment is merged
        // into the note for good. The temp fields are cleared, the list is stored on the note, and
        // the note is saved, to the draft table for edit status 5 and through the note DAO
        // otherwise. Rich-text notes only get it added to the displayed list.
        if (note.getIsRtf() != 1 && note.getEditorData() == null) {
            if (attachment != null) {
                if (attachments == null) {
                    attachments = new ArrayList<>();
                }

                attachments.add(attachment);
                note.setTempAttachment_str(null);
                note.setTempAttachment(null);
                note.setAttachment(attachments);
                if (note.getEditStatus() == 5) {
                    NoteDraftDao.getInstance(this.context).insert(note);
                } else {
                    this.noteDao.saveNote(note);
                }
            }
        } else if (attachment != null) {
            if (attachments == null) {
                attachments = new ArrayList<>();
            }

            attachments.add(attachment);
        }

        return attachment;
    }

    /**
     * Sends the note's images and attachments to the image grid and returns a list of attachments
     * that is never null. The copy lets saveTempAttachment append to it without changing the
     * note's own list.
     */
    public final ArrayList<Attachment> prepareAttachments(Note note) {
        List imageList = note.getImgs();
        ArrayList<Attachment> attachments = note.getAttachment();
        if (attachments != null) {
            attachments = new ArrayList<>(attachments);
        }

        // The grid receives the list before a null is replaced with an empty list, so it may be
        // given null.
        vgImages.setItems(imageList, attachments);
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
        // Because && binds tighter than ||, this reads as (no images and no attachments) or search
        // mode. Either case allows 3 title lines and 5 body lines; otherwise the limits are 2 and
        // 3.
        if ((imageList == null || imageList.isEmpty()) && (attachments == null || attachments.isEmpty()) || this.searchMode) {
            tv_title.setMaxLines(3);
            tv_content.setMaxLines(5);
        } else {
            tv_title.setMaxLines(2);
            tv_content.setMaxLines(3);
        }

        return attachments;
    }

    /**
     * Returns the note's temp attachment when its serialized form is present, else null. For a
     * voice attachment (type 26) whose local file exists and is not empty, the file size and the
     * duration in seconds are filled in first.
     */
    public final Attachment resolveTempAttachment(Note note) {
        Attachment attachment = null;
        if (!StringUtils3.isEmpty(note.getTempAttachment_str())) {
            attachment = note.getTempAttachment();
            if (attachment.getAttachmentType() == 26) {
                String localPath = attachment.getAtt_voice().getLocal_Path();
                if (!StringUtils3.isEmpty(localPath)) {
                    File file = new File(localPath);
                    if (file.exists() && file.length() > 0L) {
                        attachment.getAtt_voice().setFileLength(file.length());
                        attachment.getAtt_voice().setVoiceLength(getVoiceDuration(file));
                    }
                }
            }
        }

        return attachment;
    }

    /**
     * Reads the audio length by preparing a MediaPlayer on the file. Milliseconds are cut down to
     * whole seconds, so 61500 becomes 61. An IOException leaves 0.
     */
    public final long getVoiceDuration(File file) {
        long ms = 0L;

        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(file.getPath());
            mediaPlayer.prepare();
            ms = (long) mediaPlayer.getDuration();
            ms /= 1000L;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Released in finally, so the player is freed on both the success and the error path.
            mediaPlayer.release();
        }

        return ms;
    }

    private void onCheckContainerClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (contentItemListener != null) {
            contentItemListener.onItemSelected(noteInfo);
        }
        NBSActionInstrumentation.onClickEventExit();
    }
    private void onPraiseClick(View v) {//点赞
        NBSActionInstrumentation.onClickEventEnter(v);
        if (contentItemListener != null && !choiceModel) {
            contentItemListener.onPraise(noteInfo);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onReplyClick(View v) {//评论
        NBSActionInstrumentation.onClickEventEnter(v);
        if (contentItemListener != null && !choiceModel) {
            contentItemListener.onReply(noteInfo);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onShareClick(View v) {
        //  分享
        NBSActionInstrumentation.onClickEventEnter(v);
        if (contentItemListener != null && !choiceModel) {
            contentItemListener.onShare(noteInfo);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * A note with no notebook sends a NoteBookContext with a null book, so subscribers treat it as
     * the root folder.
     */
    private void onRootFolderClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        EventBus.getDefault().post(new NoteBookContext(getContext(), null));
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Runs on the main thread whenever an upload status changes for any cid. An item shows only
     * its own note's status, so it rebinds only when the cid matches and it is attached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showUploadingSign(CidStatus uploadNoteEvent) {
        if (!attached) {
            return;
        }
        if (noteInfo == null) return;
        if (StringUtils3.isEqual(noteInfo.getCid(), uploadNoteEvent.getCid())) {
            // Rebinding through setNote always turns search mode off.
            setNote(noteInfo);
        }
    }

    /**
     * Callbacks from the item to its host. onItemSelected comes from the check container in any
     * mode. The other four come from bottom-bar taps or an image long press and are never called
     * in choice mode.
     */
    public interface ContentItemListener {
        void onItemSelected(NoteInfo note);

        void onAttachmentOperate(Note note, View view);

        void onShare(NoteInfo note);

        void onReply(NoteInfo note);

        void onPraise(NoteInfo note);
    }
}
