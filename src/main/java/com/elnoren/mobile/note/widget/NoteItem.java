/*
 * Renders one note as a list row. bind() shows or hides the choice checkbox and notebook name,
 * picks which swipe buttons appear, and fills the title, the plain-text body and the first image,
 * which it gets from ContentItems. It then fills the forwarded attachments, the update time and,
 * for NoteInfo notes, the praise, reply and read counters. The child views are looked up in
 * onFinishInflate, so inflation must finish before any bind call. Attachments may be parsed on a
 * background job. The row's forwardInfoView tag holds the note cid, so a callback for a note the
 * row no longer shows is dropped.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.bumptech.glide.Glide;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.common.KeywordProvider;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.ui.NoteListResultFragment;
import com.elnoren.mobile.note.ui.NoteReaderFragment;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.util.TextHighlightUtils;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;

import app.event2.NoteBookContext;
import app.format.CountFormatter;
import app.util4.CommonUtils2;
import attachment2.AttachmentParser;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import org.greenrobot.eventbus.EventBus;

public class NoteItem extends LinearLayout {
    /**
     * Static, so one executor is created when the class loads and is shared by every row.
     */
    public static Executor threadPool = ThreadPools.newExecutor(8, 10, 12);

    /**
     * Read by bind() to show the selection checkbox, and by the attachment code to skip binding
     * the long-click share listener; set it before bind() for it to take effect.
     */
    public boolean choiceModel;

    public View viewFront;
    public Context context;
    public View itemContainer;
    public TextView updateTimeView;
    public TextView titleView;
    public TextView tagView;
    public TextView topTagView;
    public TextView contentView;
    public TextView shareView;
    public TextView stickView;
    public TextView editView;
    public TextView deleteView;
    public ImageView praiseIcon;
    public TextView praiseCountView, replyCountView,readCountView;
    public ViewGroup praiseLayout, replyLayout,readCountLayout;
    public ViewGroup bottomLayout;
    // view_forward_info
    public AttachmentViewLayout forwardInfoView;
    public ImageView noteImageView;
    public CheckBox selectedCheckBox;
    public TextView noteBookView;

    /**
     * Cached once per row in init(); setNoteBookName uses it to resolve a note's notebook id into
     * a NoteBook.
     */
    public NoteBookDao noteDao;

    public NoteItem(Context context) {
        super(context);
        init(context);
    }

    public NoteItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors call this; the stored context is later used for string lookups and as the
     * host for fragment launches.
     */
    public final void init(Context context) {
        this.context = context;
        // 缓存数据库对象
        noteDao = NoteBookDao.getInstance(getContext());
    }

    /**
     * A null image hides the view. Otherwise the placeholder background is set first, and the
     * image is loaded from the local path through Glide when one exists. If that load fails or
     * returns no bitmap, the remote URL is loaded through ImageLoader2, which is also used
     * directly when there is no local path.
     */
    private void setImage(final NoteImage image) {
        if (image == null) {
            noteImageView.setVisibility(GONE);
        } else {
            noteImageView.setBackgroundResource(R.drawable.ic_default_image_bg);
            // 本地图片
            if (!StringUtils3.isEmpty(image.getLocalPath())) {
                Glide.with(context).asBitmap().load(image.getLocalPath()).into(new SimpleTarget<Bitmap>() {
                    @Override public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        if (resource == null) {
                            ImageLoader2.loadImage(getContext(), image.getImgUrl(), noteImageView, R.drawable.ic_default_image_bg);
                        } else {
                            noteImageView.setImageBitmap(resource);
                        }
                    }


                    @Override public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        ImageLoader2.loadImage(getContext(), image.getImgUrl(), noteImageView, R.drawable.ic_default_image_bg);
                    }
                });
            } else {
                ImageLoader2.loadImage(getContext(), image.getImgUrl(), noteImageView, R.drawable.ic_default_image_bg);
            }
        }
    }

    /**
     * An empty notebook id means the root folder: the label gets the root-folder string, and a tap
     * posts a NoteBookContext with a null notebook on the default EventBus. Any other id is looked
     * up through the DAO, and a tap opens that notebook's note list.
     */
    private void setNoteBookName(Note note) {
        if (StringUtils3.isEmpty(note.getNotebookCid())) {
            noteBookView.setText(context != null ? context.getString(R.string.comment_root_folder) : "根目录");
            noteBookView.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    EventBus.getDefault().post(new NoteBookContext(getContext(), null));
                }
            });
        } else {
            final NoteBook noteBook = noteDao.getByLocalId(note.getNotebookCid());
            // An unknown notebook id clears the name and any click listener from an
            // earlier bind.
            if (noteBook == null) {
                noteBookView.setText("");
                noteBookView.setOnClickListener(null);
            } else {
                noteBookView.setText(noteBook.getName());
                noteBookView.setOnClickListener(new OnClickListener() {
                    @Override public void onClick(View v) {
                        openNoteBook(noteBook);
                    }
                });
            }
        }
    }

    /**
     * The three counter blocks are shown only when the network is available and at least one count
     * is zero or more. For example, praise -1, read -1, reply 0 with network still shows all
     * three. Edit status 5 is checked last and hides them whatever the counts. The notebook label
     * text is overwritten with the NoteInfo's own notebook name, replacing what setNoteBookName
     * set earlier in bind().
     */
    private void setNoteInfo(final NoteInfo info) {
        bottomLayout.setVisibility(VISIBLE);
        // 没有数据就隐藏
        if ((info.getPraise_count() >= 0 || info.getReadPersonCount() >= 0 || info.getReply_count() >= 0)
                && CommonUtils2.isNetworkAvailable(context)) {
            praiseLayout.setVisibility(VISIBLE);
            replyLayout.setVisibility(VISIBLE);
            readCountLayout.setVisibility(VISIBLE);
            // 点赞
            if (info.getIsPraise() == 0) {
                praiseIcon.setImageResource(R.drawable.ic_do_praise);
            } else {
                praiseIcon.setImageResource(R.drawable.ic_do_praised);
            }
            praiseCountView.setText(CountFormatter.formatCount(info.getPraise_count()));
            // 回复
            replyCountView.setText(CountFormatter.formatCount(info.getReply_count()));
            replyLayout.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    // Taps within the throttle window of 1000 ms are dropped, so a double tap does
                    // not start two activities.
                    if (CommonUtils2.isClickThrottledFor(1000)) {
                        return;
                    }
                    Intent intent = new Intent(getContext(), ShowNoteActivity.class);
                    intent.putExtra("noteId", info.getCid());
                    intent.putExtra("isCooperateNoteNew", info.isCooperateNote());
                    intent.putExtra("edit", true);
                    getContext().startActivity(intent);
                }
            });
            
            // 阅读人数
            readCountView.setText(CountFormatter.formatCount(info.getReadPersonCount()));
            // A read count of zero or less clears the listener, so a recycled row cannot open the
            // reader list of the note it showed before.
            if (info.getReadPersonCount() > 0) {
                readCountLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (CommonUtils2.isClickThrottledFor(1000)) {
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("noteId", info.getCid());
                        bundle.putInt("readCount", info.getReadPersonCount());
                        FragmentLauncher.startFragment(getItemContext(NoteItem.this), NoteReaderFragment.class, bundle);
                    }
                });
            } else {
                readCountLayout.setOnClickListener(null);
            }
        } else {
            readCountLayout.setVisibility(GONE);
            praiseLayout.setVisibility(GONE);
            replyLayout.setVisibility(GONE);
        }
        // 当前 笔记本名称
        noteBookView.setText(info.getNotebookName());

        if (info.getEditStatus() == 5) {
            readCountLayout.setVisibility(GONE);
            praiseLayout.setVisibility(GONE);
            replyLayout.setVisibility(GONE);
        }
    }

    /**
     * Static accessor for the context saved in init(), used by the read-count click handler as the
     * fragment host.
     */
    public static Context getItemContext(NoteItem item) {

        return item.context;
    }

    /**
     * A non-positive update time clears the text rather than leaving the previous note's time in a
     * recycled row.
     */
    private void setPublishTime2View(Note item) {
        if (item.getUpdateTime() > 0) {
            updateTimeView.setText(formatTime(item.getUpdateTime()));
        } else {
            updateTimeView.setText("");
        }

    }

    /**
     * Hands the notebook to NoteListResultFragment as a parcelable under the key "noteBook",
     * launched from the row's stored context.
     */
    public void openNoteBook(NoteBook item) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("noteBook", item);
        bundle.remove("kw");
        FragmentLauncher.startFragment(context, NoteListResultFragment.class, bundle);
    }

    /**
     * hideStick does two jobs: it makes the notebook name visible and filled, and it removes the
     * stick (pin) button from the swipe actions. Every view state is set on each call, because
     * rows are reused for different notes.
     */
    public void bind(Note item, boolean hideStick) {

        if (choiceModel) {
            selectedCheckBox.setVisibility(View.VISIBLE);
        } else {
            selectedCheckBox.setVisibility(View.GONE);
        }

        noteBookView.setVisibility(GONE);

        if (hideStick) {
            noteBookView.setVisibility(VISIBLE);
            setNoteBookName(item);
        }

        // The status tag is hidden for edit statuses 0, 2 and 4. Status 5 also hides it just
        // below, so it shows only for the remaining statuses.
        if (item.getEditStatus() == 0 || item.getEditStatus() == 4 || item.getEditStatus() == 2) {
            tagView.setVisibility(View.GONE);
        } else {
            tagView.setVisibility(View.VISIBLE);
        }
        // Status 5 leaves only the delete button. Every other status shows edit and delete, plus
        // stick unless hideStick is set.
        if (item.getEditStatus() == 5) {
            setActionButtons(false, true, false);
            tagView.setVisibility(View.GONE);
        } else {
            setActionButtons(true, true, !hideStick);
        }
        viewFront.setBackgroundResource(com.gartetor.R.drawable.selector_list_note_item);
        stickView.setText(item.getTop() == 1 ? context.getString(R.string.grouplist_Unpin) : context.getString(R.string.grouplist_Top));
        String titleText = item.getTitle();
        String noteContent = item.getContent();
        // 图文兼得
        ContentItems contentItems = new ContentItems(getContext());
        contentItems.setContentText(noteContent);
        String pureContent = contentItems.getTxtContentText();
        setContentText(item, pureContent);
        // Reset to 2 lines on every bind, since the image branch below raises it to 3 and a
        // recycled row would otherwise keep that.
        contentView.setMaxLines(2);
        // 如果有图的话，加载显示第一张图片
        List<NoteImage> imageList = contentItems.getNoteImages();
        if (imageList.size() > 0) {
            noteImageView.setVisibility(VISIBLE);
            setImage(imageList.get(0));
            if (StringUtils3.isBlank(titleText) && StringUtils3.isBlank(pureContent)) {
                // 标题为空且内容为空, 仅有图片
                // 添加占位文字
                titleText = "图片";
            }
            // 有图就显示3行正文
            contentView.setMaxLines(3);
        } else {
            noteImageView.setVisibility(GONE);
        }
        // 转发笔记的附件
        setNoteAttachment(item);
        if (titleText == null) {
            titleText = "";
        }
        // Leading spaces are stacked in front of the title: 7 always, 10 more for a non-zero edit
        // status, then 9 more when pinned. A pinned note with status 1 therefore starts with 26
        // spaces.
        titleText = "       " + titleText;
        if (item.getEditStatus() != 0) {
            titleText = "          " + titleText;
        }
        if (item.getTop() == 1) {
            topTagView.setVisibility(View.VISIBLE);
            titleText = "         " + titleText;
        } else {
            topTagView.setVisibility(View.GONE);
        }
        // Only an exactly empty text hides the body. Whitespace-only text keeps the view visible,
        // but setContentText trims it to nothing.
        if (pureContent.equals("")) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
        }
        TextHighlightUtils.setTextOrClear(titleView, titleText);
        setPublishTime2View(item);
        // 笔记点赞，回复, 已读条数
        if (item instanceof NoteInfo) {
            setNoteInfo((NoteInfo) item);
        } else {
            bottomLayout.setVisibility(VISIBLE);
            readCountLayout.setVisibility(GONE);
            praiseLayout.setVisibility(GONE);
            replyLayout.setVisibility(GONE);
        }

    }

    // 关键字高亮显示正文
    public void setContentText(Note item, String pureContent) {
        if (getContext() instanceof KeywordProvider) {
            final KeywordProvider provider = (KeywordProvider) getContext();
            final SpannableStringBuilder highlightText = TextHighlightUtils.highlight(pureContent.trim(), provider.getKeyword());
            contentView.setText(highlightText);
        } else {
            contentView.setText(pureContent.trim());
        }
    }

    /**
     * Adds up the widths of the visible buttons in dp (stick 70, edit 50, delete 50) and sets the
     * container's right margin to the negative of that in pixels, minus 1. For example, all three
     * at density 2 gives 170 dp, then -340 - 1 = -341 px, so the container extends past the right
     * edge by that width.
     */
    public void setActionButtons(boolean editVisible, boolean deleteVisible, boolean stickVisible) {
        MarginLayoutParams params = (MarginLayoutParams) itemContainer.getLayoutParams();
        int visibleSize = 0;
        if (stickVisible) {
            visibleSize += 70;
            stickView.setVisibility(View.VISIBLE);
        } else {
            stickView.setVisibility(View.GONE);
        }
        if (editVisible) {
            visibleSize += 50;
            editView.setVisibility(View.VISIBLE);
        } else {
            editView.setVisibility(View.GONE);
        }
        if (deleteVisible) {
            visibleSize += 50;
            deleteView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.GONE);
        }

        // The extra -1 is applied after the dp conversion, so it is one pixel at any density.
        params.rightMargin = (int) ((0 - DimensionUtils.dpToPx(getContext(), visibleSize)) - 1);
        itemContainer.setLayoutParams(params);
    }

    /**
     * Compares only the year of now and of the timestamp. The same year gives "MM-dd HH:mm", any
     * other gives "yyyy-MM-dd HH:mm". A new SimpleDateFormat is built on each call, so calls share
     * no formatter state.
     */
    public String formatTime(long timem) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
        if (dateFormat.format(new Date()).toString().equals(dateFormat.format(new Date(timem)).toString())) {
            dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        } else {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }
        return dateFormat.format(new Date(timem)).toString();
    }

    /**
     * Every field used by bind() and its helpers is assigned here; binding before inflation
     * completes would meet null views.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        viewFront = findViewById(R.id.viewFront);
        itemContainer = findViewById(R.id.itemContainer);
        updateTimeView = (TextView) findViewById(R.id.tvUpdateTime);
        titleView = (TextView) findViewById(R.id.tvTitle);
        contentView = (TextView) findViewById(R.id.tvContent);
        tagView = (TextView) findViewById(R.id.tvTag);
        topTagView = (TextView) findViewById(R.id.tvTagTop);
        shareView = (TextView) findViewById(R.id.tvShare);
        stickView = (TextView) findViewById(R.id.tvStick);
        editView = (TextView) findViewById(R.id.tvEdit);
        deleteView = (TextView) findViewById(R.id.tvDelete);
        praiseIcon = (ImageView) findViewById(R.id.ivPraise);
        praiseCountView = (TextView) findViewById(R.id.tvPraise);
        replyCountView = (TextView) findViewById(R.id.tvReply);
        praiseLayout = (ViewGroup) findViewById(R.id.rlPraise);
        replyLayout = (ViewGroup) findViewById(R.id.rlReply);
        readCountLayout = (ViewGroup) findViewById(R.id.rlReadcount);
        readCountView = (TextView) findViewById(R.id.tv_read_count);
        bottomLayout = (ViewGroup) findViewById(R.id.vg_bottom);
        forwardInfoView = AndroidUtil.findChildView(this, R.id.view_forward_info);
        noteImageView = AndroidUtil.findChildView(this, R.id.iv_note_img);
        selectedCheckBox = AndroidUtil.findChildView(this, R.id.cb_selected);
        noteBookView = AndroidUtil.findChildView(this, R.id.tvNoteBook);

        new BitmapFactory.Options().inPreferredConfig = Bitmap.Config.RGB_565;
    }

    public void setChoiceModel(boolean choiceModel) {
        this.choiceModel = choiceModel;
    }

    /**
     * Same as bind(note, false): the notebook name stays hidden and the stick button is offered
     * unless the note has edit status 5.
     */
    public void setNote(Note note) {
        bind(note, false);
    }

    /**
     * The tag is set to the cid before anything else so that async callbacks can tell whether the
     * row still shows this note. When a parsed attachment is already cached on the note, it is
     * shown at once. Otherwise a non-empty raw attachment string is parsed in a background job,
     * and an empty one clears the list.
     */
    public void setNoteAttachment(final Note note) {
        forwardInfoView.setTag(note.getCid());
        if (note.getAttachment0() == null) {
            if (!StringUtils3.isEmpty(note.getAttachments())) {
                JobFactory.createRetryJob().submit(new BackgroundWork<Attachment>() {
                    @Override
                    public Attachment doInBackground() {
                        ArrayList<Attachment> sta = AttachmentParser.parseAttachmentList(note.getAttachments());
                        // Storing the parsed list back on the note means the next bind of the same
                        // note takes the synchronous branch below.
                        note.setAttachment(sta);
                        return note.getAttachment0();
                    }
                }).enqueueWithLifecycle((LifecycleOwner) getContext(), new TaskCallback<Attachment>() {
                    @Override
                    public void onComplete(Attachment data) {
                        // Results that arrive after the hosting activity is destroyed are
                        // discarded without touching the views.
                        if (ImageLoader2.isActivityDestroyed(getContext())) {
                            return;
                        }
                        // The long-click share listener is bound only when parsing produced a
                        // first attachment, the row still shows this note and it is not in choice
                        // mode.
                        if (null != data && note.getCid().equals(forwardInfoView.getTag())) {
                            if (!isChoiceModel(NoteItem.this)) {
                                // 转发笔记设置长按监听
                                AttachmentShareHelper.bindLayoutLongClick(forwardInfoView);
                            }
                        }
                        // Runs only while the tag still matches, so a recycled row does not show
                        // this note's attachments.
                        if (note.getCid().equals(forwardInfoView.getTag())) {
                            forwardInfoView.setAttachmentList(note.getAttachment(), 0);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (ImageLoader2.isActivityDestroyed(getContext())) {
                            return;
                        }
                        // On a parse error the attachment list is cleared, but only if the row has
                        // not since been rebound to another note.
                        if (note.getCid().equals(forwardInfoView.getTag())) {
                            forwardInfoView.setAttachmentList(null, 0);
                        }
                    }
                });
            } else {
                forwardInfoView.setAttachmentList(null, 0);
            }
        } else {
            // Unlike the async path, this checks the field directly; the two checks read the same
            // flag.
            if (!choiceModel) {
                // 转发笔记设置长按监听
                AttachmentShareHelper.bindLayoutLongClick(forwardInfoView);
            }
            forwardInfoView.setAttachmentList(note.getAttachment(), 0);
        }

    }

    /**
     * Static accessors for the choice flag and image view; the async callback uses the first to
     * read the row's current mode when it completes.
     */
    public static boolean isChoiceModel(NoteItem item) {
        return item.choiceModel;
    }
    public static ImageView getNoteImageView(NoteItem item) {
        return item.noteImageView;
    }
}
