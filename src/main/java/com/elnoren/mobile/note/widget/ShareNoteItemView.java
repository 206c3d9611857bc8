/*
 * Renders one shared-note entry in a feed. The constructors inflate the item layout and bind its
 * child views through initView, and setNoteInfo then fills them from a NoteInfo: creator, time,
 * title, cleaned text, images, attachments, last reply, praise and reply counts, and the pin tag.
 * The praise, reply, share and comment click handlers forward to an optional ContentItemListener
 * and read the note stored in noteInfo at click time, so the listener and the note can be set in
 * either order after construction. setFromNoteBook only affects the notebook label if it is called
 * before setNoteInfo.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.util.AndroidUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentHelper;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.KeywordProvider;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.webapp.preload.task.NotePreloadTask;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.util.TextHighlightUtils;
import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.CircleImageView;
import app.format.CountFormatter;
import image.DisplayImageOptions2;
import resource.cache.CacheFileUtil;
import preload.PreloadManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareNoteItemView extends LinearLayout {
    public TextView tvTime;
    public TextView tvCreator;
    public TextView tvOrganization, tvNoteTitle;
    public ImageView ivPraise;
    public TextView tvPraise;
    public ViewGroup rlPraise;
    public TextView tvReply;
    public ViewGroup rlReply;
    public TextView tvDelete;
    public TextView tvNotebook;
    public DynamicItemImageAndVideoLayout vgImages;
    public CircleImageView ivAvatar;
    public TextView tvNoteContent;
    /**
     * Optional receiver for the item's click callbacks. While it is null, those clicks do nothing.
     */
    public ContentItemListener contentItemListener;
    public AttachmentViewLayout viewForwardInfo;

    public Handler handler;
    public Context context;
    public PersonGroupDataManager personGroupDataManager;
    public View llComment;
    public TextView tvCommentName;
    public TextView tvComment;
    public TextView tvCommentTime;
    public TextView tvTagTop;
    public StatisUserDataView userFlower;
    /**
     * The note most recently passed to setNoteInfo. The praise, reply, share and comment click
     * handlers read it when clicked, so it is null until the first bind.
     */
    public NoteInfo noteInfo;
    /**
     * Used only by loadCreatorAvatar, for its synchronous decode of an already cached avatar file.
     */
    public com.gartetor.loader.SSImageLoader imageLoader = com.gartetor.loader.SSImageLoader
            .getInstance();
    /**
     * Read once per setNoteInfo call. When true, the notebook label is hidden instead of being
     * given a click handler.
     */
    public boolean fromNoteBook = false;
    public ViewGroup rlShare;
    public View bottomLine;

    public ShareNoteItemView(Context context) {
        super(context);
        handler = new Handler();
        initView(context);
    }

    public ShareNoteItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
        initView(context);
    }

    /**
     * Collapses each run of a newline followed by whitespace-only lines into a single "\n", then
     * drops one leading and one trailing newline. For example, "\n\nabc\n\n" becomes "\nabc\n"
     * after the replace and "abc" after the trims. Null or whitespace-only input returns "".
     * Leading or trailing spaces that are not part of a newline run are kept.
     */
    public static String cleanContent(String content) {
        content = content != null ? Pattern.compile("(\r?\n(\\s*\r?\n)+)").matcher(content).replaceAll("\n") : "";
        // Checked before the charAt calls, so an all-blank string never reaches them and becomes
        // "".
        if (StringUtils3.isEmpty(content.trim())) {
            return "";
        }
        if (!StringUtils3.isEmpty(content) && content.charAt(0) == '\n') {
            content = content.substring(1, content.length());
        }
        if (!StringUtils3.isEmpty(content) && content.charAt(content.length() - 1) == '\n') {
            content = content.substring(0, content.length() - 1);
        }
        return content;
    }

    /**
     * A null reply hides both the comment row and the bottom line. Otherwise both are shown, the
     * row is filled with the replier's name plus a full-width colon and the relative time, and an
     * empty reply body is shown as the image placeholder text.
     */
    private void setLastReplyView(LastReply replyInfo) {
        if (replyInfo != null) {
            llComment.setVisibility(VISIBLE);
            bottomLine.setVisibility(VISIBLE);
            tvCommentName.setText(replyInfo.getName() + "：");
            if (StringUtils3.isEmpty(replyInfo.getContent())) {
                tvComment.setText("[图片]");
            } else {
                tvComment.setText(SmileUtils.getSmiledText(getContext(), replyInfo.getContent(), true));
            }
            tvCommentTime.setText(TimeUtils.formatRelativeTime(replyInfo.getTime(), getContext()));
        } else {
            llComment.setVisibility(GONE);
            bottomLine.setVisibility(GONE);
        }
    }

    /**
     * 返回第一个类型不是29和51的附件的索引；若没有，附件多于6个时返回6，否则返回-1
     */
    public final int firstOtherAttachmentIndex(List<Attachment> atts) {
        // Example: types [29, 3] return 1. Eight attachments all of type 29 or 51 return 6, five
        // such attachments return -1, and null or empty input returns -1.
        int result = -1;
        if (atts != null && !atts.isEmpty()) {
            for (int i = 0; i < atts.size(); i++) {
                Attachment attItem = atts.get(i);
                if (attItem.getAttachmentType() != 29 && attItem.getAttachmentType() != 51) {
                    return i;
                }
            }

            if (atts.size() > 6) {
                result = 6;
            }
        }

        return result;
    }

    /**
     * Picks the attachment to show first. It only searches when the hosting context implements
     * KeywordProvider, and it uses just the part of the keyword before the first comma. The result
     * is the first attachment whose title contains that part, and 0 when nothing matches.
     */
    public final int findCurrentAttachmentIndex(List<Attachment> atts) {

        int result = 0;

        KeywordProvider keywordProvider = null;
        if (context instanceof KeywordProvider) {
            keywordProvider = (KeywordProvider) context;
        }

        if (keywordProvider != null) {
            String keyword = keywordProvider.getKeyword();
            // Example: "math,physics" searches for "math", while ",x" yields an empty first part,
            // so no search runs and the result stays 0.
            if (keyword.contains(",")) {
                keyword = keyword.split(",")[0];
            }

            if (!StringUtils3.isEmpty(keyword) && atts != null && !atts.isEmpty()) {
                for (int i = 0; i < atts.size(); i++) {
                    String title = AttachmentHelper.getAttachmentTitle(atts.get(i));
                    if (!StringUtils3.isEmpty(title) && title.contains(keyword)) {
                        result = i;
                        break;
                    }
                }
            }
        }

        return result;

    }


    /**
     * Returns null for null or empty input. Otherwise it returns a new list, possibly empty,
     * holding the type 29 and 51 attachments in their original order.
     */
    public final ArrayList<Attachment> filterMediaAttachments(List<Attachment> atts) {
        ArrayList<Attachment> result = null;

        if (atts != null && !atts.isEmpty()) {
            result = new ArrayList<>();

            for (int i = 0; i < atts.size(); i++) {
                Attachment attItem = atts.get(i);
                if (attItem.getAttachmentType() == 29) {
                    result.add(attItem);
                } else if (attItem.getAttachmentType() == 51) {
                    result.add(attItem);
                }
            }
        }
        return result;
    }

    /**
     * Inflates the item layout into this view itself, so every findViewById below must run after
     * the inflate. It is called from both constructors before any binding.
     */
    public final void initView(Context context) {
        this.context = context;
        LayoutInflater.from(getContext()).inflate(R.layout.item_share_note, this);
        personGroupDataManager = PersonGroupDataManager.getInstance(context);
        ivAvatar = (CircleImageView) findViewById(R.id.ivAvatar);
        tvCreator = (TextView) findViewById(R.id.tv_creator);
        tvOrganization = (TextView) findViewById(R.id.tvOrganization);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvNoteTitle = (TextView) findViewById(R.id.tv_note_title);
        tvNoteContent = (TextView) findViewById(R.id.tv_note_content);
        tvDelete = (TextView) findViewById(R.id.tv_delete);
        ivPraise = (ImageView) findViewById(R.id.ivPraise);
        tvPraise = (TextView) findViewById(R.id.tvPraise);
        tvReply = (TextView) findViewById(R.id.tvReply);
        tvNotebook = (TextView) findViewById(R.id.tv_notebook);
        tvTagTop = (TextView) findViewById(R.id.tvTagTop);
        vgImages = (DynamicItemImageAndVideoLayout) findViewById(R.id.vg_images);
        llComment = findViewById(R.id.llComment);
        tvCommentName = (TextView) findViewById(R.id.tvCommentName);
        tvComment = (TextView) findViewById(R.id.tvComment);
        tvCommentTime = (TextView) findViewById(R.id.tvCommentTime);
        bottomLine = findViewById(R.id.bottomLine);
        viewForwardInfo = (AttachmentViewLayout) AndroidUtil.findChildView(this, R.id.view_forward_info);
        rlPraise = (ViewGroup) findViewById(R.id.rlPraise);
        rlReply = (ViewGroup) findViewById(R.id.rlReply);
        rlShare = (ViewGroup) findViewById(R.id.rlShare);
        userFlower = (StatisUserDataView) findViewById(R.id.userFlower);
        // The handlers are attached once here but call getNoteInfo when clicked, so a recycled
        // view reports whichever note it was last bound to.
        rlPraise.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContentItemListener() != null) {
                    getContentItemListener().onPraiseClick(getNoteInfo());
                }
            }
        });
        rlReply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContentItemListener() != null) {
                    getContentItemListener().onReplyClick(getNoteInfo());
                }
            }
        });
        rlShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContentItemListener() != null) {
                    getContentItemListener().onShareClick(getNoteInfo());
                }
            }
        });
        llComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContentItemListener() != null) {
                    getContentItemListener().onCommentClick(getNoteInfo());
                }
            }
        });
    }

    private ContentItemListener getContentItemListener() {
        return contentItemListener;
    }

    public void setContentItemListener(ContentItemListener listener) {
        contentItemListener = listener;
    }

    private NoteInfo getNoteInfo() {
        return noteInfo;
    }

    /**
     * An empty picture URL clears the image and shows the default head background. Otherwise it
     * first tries a synchronous RGB_565 decode of the local cache path derived from the URL, with
     * memory and disk caching turned off for that decode. Only when that decode yields no bitmap
     * does it hand the URL to ImageLoader2, with the default head as placeholder.
     */
    public final void loadCreatorAvatar(NoteInfo noteInfo) {
        if (TextUtils.isEmpty(noteInfo.getCreaterPic())) {
            ivAvatar.setImageDrawable(null);
            ivAvatar.setBackgroundResource(com.gartetor.R.drawable.icon_user_head_portrait);
            return;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;

        DisplayImageOptions2 options =
                new DisplayImageOptions2
                        .Builder()
                        .setCacheInMemory(false)
                        .setCacheOnDisk(false)
                        .setDecodingOptions(opts)
                        .build();

        String url = noteInfo.getCreaterPic();
        String cacheFile = CacheFileUtil.getImagePath(url);
        Bitmap bm = imageLoader.loadLocalImageSync(cacheFile, options);
        if (bm != null) {
            ivAvatar.setImageBitmap(bm);
            return;
        }

        ImageLoader2
                .loadImage(
                        getContext(),
                        url,
                        ivAvatar,
                        com.gartetor.R.drawable.icon_user_head_portrait
                );
    }

    public void setFromNoteBook(boolean fromNoteBook) {
        this.fromNoteBook = fromNoteBook;
    }

    /**
     * The note is stored before anything else, so the click handlers set in initView see it
     * straight away.
     */
    public void setNoteInfo(final NoteInfo note) {
        noteInfo = note;
        // Cooperative notes queue a preload task keyed by the note's cid and version.
        if (note != null && note.isCooperateNote()) {
            PreloadManager.getInstance().submitTask(new NotePreloadTask(note.getCid(), note.getVersion(),
                    note.isCooperateNote()));
        }
        if (fromNoteBook) {
            tvNotebook.setVisibility(View.GONE);
        } else {
            tvNotebook.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getContentItemListener() != null) {
                        // The notebook label passed on is the notebook name followed by the
                        // creator name in parentheses, e.g. "Notebook(Creator)".
                        getContentItemListener().onNotebookClick(note.getNotebookCid(), note.getNotebookName() + "(" + note.getCreaterName() + ")");
                    }
                }
            });
        }
        String name;
        if (personGroupDataManager != null) {
            // Prefers the remark stored for the creator's uid and falls back to the creator's own
            // name. The else branch is only a guard, since initView always sets the manager.
            name = personGroupDataManager.getRemarkByUidOrDefault("" + note.getCreaterId(), note.getCreaterName());
        } else {
            name = note.getCreaterName();
        }
        tvCreator.setText(name);
        tvCreator.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ProfileIntents.createIntentWithUid(getContext(), note.getCreaterPuid(), note.getCreaterId());
                getContext().startActivity(intent);
            }
        });
        tvTime.setText(TimeUtils.formatUpdateTime(note.getUpdateTime()));
        tvOrganization.setText(note.getSchoolname());
        ivAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ProfileIntents.createIntentWithUid(getContext(), note.getCreaterPuid(), note.getCreaterId());
                getContext().startActivity(intent);
            }
        });
        // Builds an Account from the creator's uid and name plus the puid from the flower data, to
        // bind the flower count.
        if (note.getFlowerData() != null) {
            Account account = new Account();
            account.setUid(note.getCreaterId());
            account.setName(note.getCreaterName());
            account.setPuid(note.getFlowerData().getPuid());

            userFlower.bindFriendFlowerData(note.getFlowerData().getCount(), account, 1);
            userFlower.setVisibility(View.VISIBLE);
        } else {
            userFlower.setVisibility(View.GONE);
        }
        userFlower.setVisibility(View.GONE);
        loadCreatorAvatar(note);
        ContentItems decorUtils = new ContentItems(getContext());
        decorUtils.setContentText(note.getContent());

        String regex = "((http[s]{0,1}|ftp)://)?(((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})" +
                "|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))" +
                "(:\\d+)?)|(([a-zA-Z0-9\\-]+\\.)+((hk)|(tw)|(cn\\.com)|(com\\.cn)|(com)|(top)|" +
                "(cn)|(wang)|(net)|(org)|(co)|(cc)|(me)|(pw)|(la)|(asia)|(biz)|(mobi)|(name)|" +
                "(info)|(tm)|(tv)|(tel)|(us)|(website)|(host)|(press)|(ren)))(:\\d+)?)" +
                "(/[a-zA-Z0-9\\.\\-~!@#$%^&#$%^&amp;*+?:_/=&#$%^&amp;*+?:_/=&lt;&#$%^&amp;*+?:_/=&lt;&gt;]*)?";

        Pattern.compile(regex);

        // A missing title becomes "", which hides the title view.
        final String noteTitle = StringUtils3.isEmpty(note.getTitle()) ? "" : note.getTitle();
        boolean hasTitle = false;
        if (StringUtils3.isEmpty(noteTitle)
                ) {
            tvNoteTitle.setVisibility(View.GONE);
        } else {
            tvNoteTitle.setVisibility(VISIBLE);
            TextHighlightUtils.setHighlighted(tvNoteTitle, noteTitle);
            hasTitle = true;
        }
        // Tells the image grid whether the item has other visible content. It is true when the
        // cleaned text is non-empty, falls back to whether there is a title, and is then forced
        // true by any non-empty attachment list.
        boolean hasTextContent = false;
        String content = note.getContent();
        if (TextUtils.isEmpty(note.getContent())) {
            tvNoteContent.setVisibility(GONE);
            hasTextContent = hasTitle;
        } else {
            tvNoteContent.setVisibility(VISIBLE);
            // Content that is non-empty but only blank lines cleans to "", so the view is hidden
            // again in the branch below.
            content = cleanContent(content);
            if (!StringUtils3.isEmpty(content)) {
                TextHighlightUtils.setHighlighted(tvNoteContent, content);
                hasTextContent = true;
            } else {
                tvNoteContent.setVisibility(GONE);
                hasTextContent = hasTitle;
            }

        }
        List mImgs = note.getImgs();
        ArrayList<Attachment> attachs = note.getAttachment();
        if (attachs != null) {
            // The grid and the forward view receive a shallow copy rather than the note's own list
            // object.
            attachs = new ArrayList<Attachment>(attachs);
            hasTextContent = hasTextContent || !attachs.isEmpty();
        }
        // The tag is JSON whose "type" drives the grid's tag type; unparseable JSON resets the
        // tag type to 0.
        if (note.getTag() != null) {
            try {
                JSONObject jsonObject = new JSONObject(note.getTag());
                int type = jsonObject.optInt("type");
                vgImages.setTagType(type);
            } catch (JSONException e) {
                e.printStackTrace();
                vgImages.setTagType(0);
            }

        } else {
            vgImages.setTagType(0);
        }
        vgImages.setItems(mImgs, note.getImgs_size(), attachs, hasTextContent);
        // 存在图片或附件时，减少标题和内容的行数
        if ((mImgs != null && !mImgs.isEmpty())
                || (attachs != null && !attachs.isEmpty())) {
            // With media present, the title and text are capped at 2 and 3 lines, against 3 and 5
            // when there is none.
            tvNoteTitle.setMaxLines(2);
            tvNoteContent.setMaxLines(3);

        } else {
            tvNoteTitle.setMaxLines(3);
            tvNoteContent.setMaxLines(5);
        }
        if (attachs != null && !attachs.isEmpty()) {
            // 当前用户不是笔记的创建者
            boolean isOnlyOneSee = !StringUtils3.isEqual(AccountManager.getInstance().getAccount()
                    .getPuid(), note.getCreaterPuid());
            // Long-press handling on the attachment view is bound with the flag that is true when
            // the signed-in account is not the note's creator.
            AttachmentShareHelper.bindLayoutLongClickWithReport(viewForwardInfo, isOnlyOneSee);

            viewForwardInfo.setCurrentId(note.getCid());
            viewForwardInfo.setFrom(CommonConstants.FROM_NOTE);
            viewForwardInfo.setVisibility(View.VISIBLE);
            // The forward view opens at the first attachment whose title matches the search
            // keyword, or at index 0.
            int index = findCurrentAttachmentIndex(attachs);
            viewForwardInfo.setAttachmentList(attachs, index);
        } else {
            viewForwardInfo.setVisibility(View.GONE);
        }
        setLastReplyView(note.getLastReply());
        // Only an isPraise value of 0 shows the unpraised icon, and any other value shows the
        // praised one.
        if (note.getIsPraise() == 0) {
            ivPraise.setImageResource(R.drawable.dynamic_prise);
        } else {
            ivPraise.setImageResource(R.drawable.dynamic_prised);
        }
        // Zero or negative counts show the plain like or review label in place of a number.
        if (note.getPraise_count() <= 0) {
            tvPraise.setText(R.string.topic_like);
        } else {
            tvPraise.setText(CountFormatter.formatCount(note.getPraise_count()));
        }
        if (note.getReply_count() <= 0) {
            tvReply.setText(R.string.topic_review);
        } else {
            tvReply.setText(CountFormatter.formatCount(note.getReply_count()));
        }
        tvNotebook.setText(note.getNotebookName());

        // The pin tag is shown only when getTop() is exactly 1.
        tvTagTop.setVisibility(note.getTop() == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Callbacks for the item's clickable areas. Each is invoked only while a listener is set, and
     * the note passed in is the one bound when the click happens.
     */
    public interface ContentItemListener {

        void onNotebookClick(String cid, String name);

        void onCommentClick(NoteInfo item);

        void onShareClick(NoteInfo item);

        void onReplyClick(NoteInfo item);

        void onPraiseClick(NoteInfo item);
    }
}
