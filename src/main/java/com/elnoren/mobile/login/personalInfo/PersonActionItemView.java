/*
 * Renders one row of a mixed feed of notes and group topics inside a RecyclerView, and forwards
 * the row's taps to a DynamicNoteListener. The constructor looks up every child view once,
 * captures the signed-in uid and registers a fixed set of click handlers. Those handlers read
 * dynamicData at click time. Per row, bindDynamic resets shared views and then hands the data to
 * one of three binders. bindNote draws notes, and bindTopic or bindTopicInGroup draws topics,
 * chosen by the tag string. Callers set tag, fromNoteBook and flowerCallback before bindDynamic,
 * because these are read during binding; contentItemListener is read only when a tap happens.
 */
package com.elnoren.mobile.login.personalInfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.widget.ViewAttachmentChatCourse;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.group.ui.TopicReaderFragment;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.DynamicNoteListener;
import com.elnoren.mobile.note.ui.NoteReaderFragment;
import com.elnoren.mobile.note.widget.ShareNoteItemImageLayout;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.util.TextHighlightUtils;
import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util4.ImageUrlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds every child view of one feed row, found once at construction, plus the per-bind state
 * (current item, tag, flags, callbacks) that the bind methods and click handlers share.
 */
public class PersonActionItemView extends RecyclerView.ViewHolder {
    public View rightLayout; // 右侧部分布局
    public View attachmentLayout; // 附件布局
    public TextView noteTitleView; // 标题
    public TextView creatorView; // 创建者
    public TextView creatorView2; // 创建者
    public TextView iconView; // 小组 或推荐
    public TextView timeView; // 公告时间
    public TextView notebookTopicView;//阅读所属笔记本
    public TextView deleteView; // 删除公告
    public StatisUserDataView flowerView; // 浴花
    public TextView readCountView;//来着阅读/公告阅读
    public TextView privateNoteView;//私密笔记

    public CircleImageView avatarView; // 头像
    public ShareNoteItemImageLayout imagesLayout; // 展示的图片
    public ViewAttachment attachmentView; // 包含的链接
    public ImageView attachMoreView; // 多个链接
    public com.gartetor.loader.SSImageLoader imageLoader = com.gartetor.loader.SSImageLoader.getInstance();//新的图片加载

    public ImageView attentionIcon; //关注的icon
    public TextView addFriendView; //+关注
    public TextView noteContentView; //公告内容

    public TextView notebookView; //阅读所属小组

    //点赞评论信息
    public ViewGroup praiseLayout;
    public ViewGroup replyLayout;
    public View commentLayout;

    public ImageView praiseIcon;
    public TextView praiseCountView;
    public TextView replyCountView;
    public TextView commentNameView;
    public TextView commentView;
    public TextView commentTimeView;
    public View privateIcon;

    public Context context;
    /**
     * Read when a tap happens, not during binding, so it may be set at any time before the first
     * tap; while it is null, every forwarding handler in this class does nothing.
     */
    public DynamicNoteListener contentItemListener;
    public ImageView downArrowView;//列表有三个点，笔记(自己的)，公告，历史浏览
    /**
     * Uid of the signed-in account, read once in initViews; bindDynamic compares item creators
     * against this copy, while the bind methods re-read the account on every call.
     */
    public String myUid;
    public GroupAvatar groupAvatarView;
    /**
     * Consulted inside bindNote and bindTopicInGroup, so it must be set before bindDynamic for any
     * flower lookup to happen at all.
     */
    public FlowerCallback flowerCallback;
    /**
     * When true, bindDynamic hides notebookView instead of attaching its click handler.
     */
    public boolean fromNoteBook = false;
    public boolean fromHomeDynamic = true;
    public Handler handler = new Handler();
    /**
     * Item of the latest bindDynamic call; the handlers registered once in bindClickListeners read
     * this field when tapped, so a recycled holder forwards its current item and not the one bound
     * when it was built.
     */
    public DynamicDataInfo dynamicData;
    public PersonGroupDataManager contactsManager;
    /**
     * Defaults to empty; only the exact values note_topic, note and topic switch topics to
     * bindTopicInGroup and make bindNote show the right-hand notebook link.
     */
    public String tag = "";


    /**
     * The context is kept for resources, image loading and the reader-list navigation, and that
     * navigation only happens when the context is a DefaultFragmentActivity.
     */
    public PersonActionItemView(Context context, View itemView) {
        super(itemView);
        this.context = context;
        initViews(context, itemView);
    }

    /**
     * Runs once, from the constructor, before any bind: it fills every view field, captures myUid
     * and finally registers the fixed click handlers, which need praiseLayout, replyLayout,
     * commentLayout, deleteView and downArrowView to be found first.
     */
    public final void initViews(Context context, View view) {
        contactsManager = PersonGroupDataManager.getInstance(context);

        avatarView = view.findViewById(R.id.ivAvatar);
        groupAvatarView = view.findViewById(R.id.ga_avatar);
        attentionIcon = view.findViewById(R.id.ivAttention);
        iconView = view.findViewById(R.id.iv_icon);
        downArrowView = view.findViewById(R.id.ivDown);
        addFriendView = view.findViewById(R.id.tvAddFriend);
        creatorView = view.findViewById(R.id.tv_creator);
        creatorView2 = view.findViewById(R.id.tv_creator2);
        timeView = view.findViewById(R.id.tv_time);
        noteTitleView = view.findViewById(R.id.tv_note_title);
        noteContentView = view.findViewById(R.id.tv_note_content);
        deleteView = view.findViewById(R.id.tv_delete);
        praiseIcon = view.findViewById(R.id.ivPraise);
        praiseCountView = view.findViewById(R.id.tvPraise);
        replyCountView = view.findViewById(R.id.tvReply);
        notebookView = view.findViewById(R.id.tv_notebook);
        imagesLayout = view.findViewById(R.id.vg_images);
        // These three lookups go through AndroidUtil.findChildView instead of findViewById, and
        // their results are cast straight to the view types used later.
        attachmentView = (ViewAttachment) AndroidUtil.
                findChildView(view, R.id.view_forward_info);
        attachmentLayout = AndroidUtil.
                findChildView(view, R.id.rl_view_attachment);
        attachMoreView = (ImageView) AndroidUtil.
                findChildView(view, R.id.iv_attch_more);

        //阅读及点赞评论信息
        readCountView = view.findViewById(R.id.tv_read_count);
        praiseLayout = view.findViewById(R.id.rlPraise);
        replyLayout = view.findViewById(R.id.rlReply);
        commentLayout = view.findViewById(R.id.llComment);
        commentNameView = view.findViewById(R.id.tvCommentName);
        commentView = view.findViewById(R.id.tvComment);
        commentTimeView = view.findViewById(R.id.tvCommentTime);

        //浴花
        flowerView = view.findViewById(R.id.userFlower);

        //笔记笔记本和私密笔记
        rightLayout = view.findViewById(R.id.llRight);
        notebookTopicView = view.findViewById(R.id.tv_Note_Topic);
        privateNoteView = view.findViewById(R.id.tvPrivateNote);

        // Starts hidden; bindNote reveals it only in the tagged modes, and bindTopicInGroup
        // reveals it for every topic it binds.
        rightLayout.setVisibility(View.GONE);
        privateIcon = view.findViewById(R.id.iv_icon_private);

        // The bind methods do not refresh this copy, so it stays as read here for the life of the
        // holder.
        myUid = AccountManager.getInstance().getAccount().getUid();
        // Registered last, after every view it touches has been looked up.
        bindClickListeners();

    }

    /**
     * Chooses the source of the group picture. A null group passes an empty list, so setImage
     * still runs for a recycled row. A group with a logo object passes that logo's litimg, and any
     * other group passes its photo list.
     */
    public final void setGroupImage(Group4Newest group4Newest) {
        List<String> xy = new ArrayList<String>();
        if (group4Newest == null) {
            groupAvatarView.setImage(xy);
            return;
        }

        if (group4Newest.getLogo_img() != null) {
            groupAvatarView.setImage(group4Newest.getLogo_img().getLitimg());
        } else {
            groupAvatarView.setImage(group4Newest.getPhotoList());
        }

    }


    /**
     * Passes icon_user_head_portrait as the drawable argument alongside the url and target view.
     */
    public final void loadAvatar(String url) {
        ImageLoader2.loadImage(context, url, avatarView, com.gartetor.R.drawable.icon_user_head_portrait);
    }

    public void setFlowerCallback(FlowerCallback callBack) {
        this.flowerCallback = callBack;
    }

    public void setContentItemListener(DynamicNoteListener listener) {
        this.contentItemListener = listener;
    }

    /**
     * Binds one row. It first hides the shared flag views, then sends type 1 to a topic binder and
     * every other type to bindNote. Finally it sets up notebookView according to fromNoteBook and
     * hides flowerView.
     */
    public void bindDynamic(final DynamicDataInfo entry) {
        // Stored first so that the handlers from bindClickListeners, and the binders called below,
        // see this entry.
        dynamicData = entry;
        int type = entry.getType();
        int isRecom = entry.getIsRecom();
        // Holders are recycled, so these resets stop a flag, private icon or flower view shown for
        // an earlier item from staying on this one.
        attentionIcon.setVisibility(View.GONE);
        downArrowView.setVisibility(View.VISIBLE);
        privateNoteView.setVisibility(View.GONE);
        flowerView.setVisibility(View.GONE);
        privateIcon.setVisibility(View.GONE);

        // isRecom 1 marks a recommended item: the follow button becomes visible and the label text
        // is set to 推荐, although the label itself stays hidden; any other value only hides the
        // label and notebook link.
        if (isRecom == 1) {
            //推荐
            addFriendView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
            iconView.setText("推荐");
            notebookView.setVisibility(View.GONE);

        } else {
            iconView.setVisibility(View.GONE);
            notebookView.setVisibility(View.GONE);
        }
        // Type 1 is a topic; every other value, 0 included, takes the note branch below.
        if (type == 1) {
            //公告
            final Topic4Newest topic = entry.getTopic();
            // For non-recommended topics the label text becomes 小组 while staying hidden;
            // bindTopicInGroup later shows it with the same text.
            if (isRecom != 1) {
                iconView.setVisibility(View.GONE);
                iconView.setText("小组");
            }
            Group4Newest group4Newest = entry.getCircle();
            if (group4Newest != null) {
                // attention 0 keeps the follow button hidden, labels it +关注 and makes a tap
                // forward the entry to onNoteOpen; attention 1 shows the attention icon. Other
                // values change neither. Both topic binders called just below hide attentionIcon
                // again.
                if (group4Newest.getAttention() == 0) {
                    addFriendView.setVisibility(View.GONE);
                    attentionIcon.setVisibility(View.GONE);
                    addFriendView.setText("+关注");
                    addFriendView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NBSActionInstrumentation.onClickEventEnter(view);
                            if (contentItemListener != null) {
                                contentItemListener.onNoteOpen(entry);
                            }
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                } else if (group4Newest.getAttention() == 1) {
                    attentionIcon.setVisibility(View.VISIBLE);
                    addFriendView.setVisibility(View.GONE);
                }
            }
            // Worked cases: with tag empty, or any value outside the three listed, bindTopic draws
            // the group-style header; with tag note, topic or note_topic, bindTopicInGroup draws
            // the person-style header with the group name on the right.
            if (StringUtils3.isEmpty(tag) || (!tag.equals("note_topic")
                    && !tag.equals("note") && !tag.equals("topic"))) {
                bindTopic(topic, entry.getCircle(), false);
            } else{
                bindTopicInGroup(topic, entry.getCircle(), false);
            }



        } else {
            // bindNote runs first, so the choices below override what it set for downArrowView,
            // privateIcon and notebookTopicView.
            NoteInfo note = entry.getNote();
            bindNote(note, false);
            // Own note: openedState 0 shows the private icon, and a note whose notebook cid is
            // empty is labelled 根目录 instead of a notebook name; the text is set even when the
            // right-hand layout is hidden.
            if (entry.getCreateId().equals(myUid)) {
                downArrowView.setVisibility(View.GONE);
                // Only 0 shows privateIcon; 1 and every other value leave it hidden by the reset
                // at the top.
                if (note.getOpenedState() == 0) {
                    privateIcon.setVisibility(View.VISIBLE);
                } else if (note.getOpenedState() == 1) {
                    //公开
                }
                String noteName = "";
                if (StringUtils3.isEmpty(note.getNotebookCid())) {
                    noteName = "根目录";
                } else {
                    noteName = note.getNotebookName();
                }
                notebookTopicView.setText(noteName);

            } else {
                //历史阅读的笔记默认隐藏
                downArrowView.setVisibility(View.GONE);
                privateIcon.setVisibility(View.GONE);
                notebookTopicView.setVisibility(View.VISIBLE);
                // Another user's note: the notebook name is shown when present, otherwise the
                // label is set to an empty string, and the view is made visible either way.
                String noteName = "";
                if (StringUtils3.isEmpty(note.getNotebookName())) {
                    noteName = "";
                } else {
                    noteName = note.getNotebookName();
                }
                notebookTopicView.setText(noteName);

            }
            // Replaces any rightLayout handler that bindNote set, since a later setOnClickListener
            // wins. The owner's tap goes to onNoteHide and anyone else's to onNoteComment. The
            // creator check is repeated against myUid at tap time.
            rightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    if (entry.getCreateId().equals(myUid)) {
                        if (contentItemListener != null) {
                            contentItemListener.onNoteHide(entry);
                        }
                    } else {
                        if (contentItemListener != null) {
                            contentItemListener.onNoteComment(entry);
                        }
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        // fromNoteBook hides the notebook link; otherwise a tap on it forwards this entry to
        // onNoteComment.
        if (fromNoteBook) {
            notebookView.setVisibility(View.GONE);
        } else {
            notebookView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    if (contentItemListener != null) {
                        contentItemListener.onNoteComment(entry);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        // Runs after both branches, so flowerView is hidden once bindDynamic returns, even where
        // bindNote or bindTopicInGroup had made it visible.
        flowerView.setVisibility(View.GONE);


    }

    public void setFromHomeDynamic(boolean fromHomeDynamic) {
        this.fromHomeDynamic = fromHomeDynamic;
    }

    /**
     * Read by bindDynamic, so it must be called before binding to affect the notebook link.
     */
    public void setFromNoteBook(boolean fromNoteBook) {
        this.fromNoteBook = fromNoteBook;
    }

    /**
     * Shows the most recent reply as the author's name with a colon, then the text, then a
     * relative time. Empty text is replaced by the [图片] placeholder, and a null reply hides the
     * whole comment row.
     */
    public final void bindLastReply(LastReply lastReply) {
        if (lastReply != null) {
            commentLayout.setVisibility(View.VISIBLE);
            // The colon is appended here; a name A is shown as "A:".
            commentNameView.setText(lastReply.getName() + ":");
            if (StringUtils3.isEmpty(lastReply.getContent())) {
                commentView.setText("[图片]");
            } else {
                commentView.setText(lastReply.getContent());
            }
            // Time is formatted relative to now with the holder's context, unlike the row's own
            // time, which uses formatPostTime.
            commentTimeView.setText(
                    TimeUtils.formatRelativeTime(lastReply.getTime(), context));
        } else {
            commentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches the handlers whose targets never change between rows. Each forwards dynamicData to
     * one listener method: praise area to onNoteDelete, reply area to onNoteRemind and comment row
     * to onNoteLike. The delete text goes to onNoteReport and the arrow to onNoteMoreMenu. Before
     * the first bind, dynamicData is null and is passed as such.
     */
    public final void bindClickListeners() {
        praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every handler in this class wraps its body between onClickEventEnter and
                // onClickEventExit of the instrumentation library.
                NBSActionInstrumentation.onClickEventEnter(view);
                if (contentItemListener != null) {
                    contentItemListener.onNoteDelete(dynamicData);
                }
                NBSActionInstrumentation.onClickEventExit();
            }

        });

        replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (contentItemListener != null) {
                    contentItemListener.onNoteRemind(dynamicData);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (contentItemListener != null) {
                    contentItemListener.onNoteLike(dynamicData);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (contentItemListener != null) {
                    contentItemListener.onNoteReport(dynamicData);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        downArrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (contentItemListener != null) {
                    // The tapped view is passed along with the item.
                    contentItemListener.onNoteMoreMenu(dynamicData, v);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    }

    /**
     * Fills the person-style row from a NoteInfo: creator label and avatar, time, title, trimmed
     * content, pictures or attachment, last reply, praise and reply counts, notebook name and read
     * count. isMyFriend only changes the value passed to the flower view.
     */
    public final void bindNote(final NoteInfo note, boolean isMyFriend) {
        avatarView.setVisibility(View.VISIBLE);
        groupAvatarView.setVisibility(View.GONE);
        creatorView2.setVisibility(View.GONE);
        creatorView.setVisibility(View.VISIBLE);
        // Limits the creator name to six ems so a long name leaves room for the rest of the
        // header.
        creatorView.setMaxEms(6);
        attentionIcon.setImageResource(R.drawable.icon_attention_avatars);
        // In the tagged modes, the right-hand layout shows the notebook name with a right arrow,
        // and the arrow and action icons are hidden. A tap forwards dynamicData to onNoteComment,
        // though bindDynamic replaces this handler right after.
        if (!StringUtils3.isEmpty(tag) && (tag.equals("note_topic")
                || tag.equals("note") || tag.equals("topic"))) {
            rightLayout.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
            downArrowView.setVisibility(View.GONE);
            attentionIcon.setVisibility(View.GONE);
            notebookTopicView.setText(note.getNotebookName());
            // The float from dpToPx is truncated by the int cast before being used as padding.
            notebookTopicView.setCompoundDrawablePadding(
                    (int) DimensionUtils.dpToPx(context, 3f));
            Drawable rightArrow = context.getResources().getDrawable(R.drawable.ic_right_arrow);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first; without this step the arrow would get empty bounds and not
            // appear.
            rightArrow.setBounds(0, 0, rightArrow.getMinimumWidth(), rightArrow.getMinimumHeight());
            notebookTopicView.setCompoundDrawables(
                    null, null, rightArrow, null);
            rightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    if (contentItemListener != null) {
                        contentItemListener.onNoteComment(dynamicData);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        // imgs优先展示
        List imgs = note.getImgs();
        ArrayList<Attachment> attachmentList = note.getAttachment();
        // Line limits depend on content. With pictures, the grid is shown and title and content
        // get 3 lines each. With only attachments, the grid is hidden and both still get 3. With
        // neither, content gets 5 lines, two more for text-only rows.
        if (imgs != null && !imgs.isEmpty()) {
            // 显示图片
            imagesLayout.setVisibility(View.VISIBLE);
            imagesLayout.setImageList(imgs);
            // 设置展示内容
            noteTitleView.setMaxLines(3);
            noteContentView.setMaxLines(3);
        } else if (attachmentList != null && !attachmentList.isEmpty()) {
            // 影藏图片
            imagesLayout.setVisibility(View.GONE);
            // 设置展示内容
            noteTitleView.setMaxLines(3);
            noteContentView.setMaxLines(3);
        } else {
            imagesLayout.setVisibility(View.GONE);
            // 设置展示内容
            noteTitleView.setMaxLines(3);
            noteContentView.setMaxLines(5);
        }

        // The creator id is concatenated with an empty string, so the comparison with the account
        // uid is between strings; only the creator sees the delete text.
        if ((note.getCreaterId() + "").equals(AccountManager.getInstance().getAccount().getUid())) {
            deleteView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.GONE);
        }
        // The label comes from contactsManager, keyed by the creator id as a string, with the
        // creator name passed as the fallback argument.
        String remark = contactsManager.
                getRemarkByUidOrDefault(
                        note.getCreaterId() + "", note.getCreaterName());
        creatorView.setText(remark);
        // The name and the avatar both open the creator's profile, starting the intent from the
        // tapped view's context.
        creatorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                Intent intent = ProfileIntents.createIntentWithUid(
                        view.getContext(), null, note.getCreaterId());
                view.getContext().startActivity(intent);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        timeView.setText(TimeUtils.formatPostTime(note.getUpdateTime()));

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                Intent intent = ProfileIntents.createIntentWithUid(
                        v.getContext(), null, note.getCreaterId());
                v.getContext().startActivity(intent);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        flowerView.setVisibility(View.GONE);
        // Builds a temporary Account for the creator to ask flowerCallback for flower data. If
        // data comes back, its puid is copied in and the flower view is shown. The hide at the end
        // of this method, and again in bindDynamic, undoes that.
        if (flowerCallback != null) {
            Account account = new Account();
            account.setUid(note.getCreaterId());
            account.setName(note.getCreaterName());
            UserFlower flower = flowerCallback.getUserFlower(account);
            if (flower != null) {
                account.setPuid(flower.getPuid());
                flowerView.bindFriendFlowerData(flower.getCount(), account, isMyFriend ? 1 : 0);
                flowerView.setVisibility(View.VISIBLE);
            }
        }
        loadAvatar(note.getCreaterPic());
        // Content is trimmed before the emptiness check, so whitespace-only content such as a
        // space and a newline becomes empty and hides the content view; the topic binders do not
        // trim.
        String description = note.getContent();
        if (description != null) {
            description = description.trim();
        }

        // A blank title hides the title view; otherwise the text is set through
        // TextHighlightUtils.
        String title = note.getTitle();
        if (StringUtils3.isBlank(title)) {
            noteTitleView.setVisibility(View.GONE);
        } else {
            noteTitleView.setVisibility(View.VISIBLE);
            TextHighlightUtils.setHighlighted(noteTitleView, title);
        }
        if (TextUtils.isEmpty(description)) {
            noteContentView.setVisibility(View.GONE);
        } else {
            noteContentView.setVisibility(View.VISIBLE);
            TextHighlightUtils.setHighlighted(noteContentView, description);
        }

        // attach link
        Attachment attachment = note.getAttachment0();
        int attchCount = 0;
        if (note.getAttachment() != null && !note.getAttachment().isEmpty()) {
            attchCount = note.getAttachment().size();
        }
        if (attachment != null) {
            attachmentLayout.setVisibility(View.VISIBLE);
            // 多附件显示图标
            if (attchCount > 1) {
                attachMoreView.setVisibility(View.VISIBLE);
            } else {
                attachMoreView.setVisibility(View.GONE);
            }
            attachmentView.setAttachment(attachment, true);
            // When the attachment renders as a course card, that card's see-details control is
            // hidden in this row.
            if (attachmentView.contentView instanceof ViewAttachmentChatCourse) {
                ViewAttachmentChatCourse view = (ViewAttachmentChatCourse) attachmentView.contentView;
                view.hideSeeDetails();
            }
            // Long-press on the attachment view is handed to AttachmentShareHelper for this
            // attachment.
            AttachmentShareHelper.bindViewAttachmentLongClick(attachmentView, attachment);
        } else {
            attachmentLayout.setVisibility(View.GONE);
        }
        LastReply lastReply = note.getLastReply();
        bindLastReply(lastReply);

        //是否点赞
        if (note.getIsPraise() == 0) {
            praiseIcon.setImageResource(R.drawable.ic_do_praise);
        } else {
            praiseIcon.setImageResource(R.drawable.ic_do_praised);
        }

        // Counts are turned into text with + "" so the int value is shown and not taken as a
        // string resource id.
        praiseCountView.setText(note.getPraise_count() + "");
        replyCountView.setText(note.getReply_count() + "");

        // Same bounds rule as above: the arrow needs explicit bounds before setCompoundDrawables.
        Drawable rightArrow = context.getResources().getDrawable(R.drawable.ic_right_arrow);
        rightArrow.setBounds(0, 0, rightArrow.getMinimumWidth(), rightArrow.getMinimumHeight());
        notebookView.setCompoundDrawables(
                null, null, rightArrow, null);
        notebookView.setText(note.getNotebookName());

        //阅读人数
        final int readCount = note.getReadPersonCount();
        // The label is the localized read prefix followed by the count. A count above zero gets
        // the blue ARGB colour, and zero or less gets the grey one.
        readCountView.setText(context.getString(R.string.topiclist_code_Read) + readCount);
        if (readCount > 0) {
            readCountView.setTextColor(0xff0099ff);
        } else {
            readCountView.setTextColor(0xff999999);
        }
        // Cleared first; attaching a listener below for a positive count makes the view clickable
        // again, as setOnClickListener does on Android.
        readCountView.setClickable(false);

        // 点击阅读跳转到笔记阅读列表界面
        if (context instanceof DefaultFragmentActivity) {
            final DefaultFragmentActivity activity = (DefaultFragmentActivity) context;
            if (readCount > 0) {
                readCountView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        Intent intent = new Intent(context, NoteReaderFragment.class);
                        intent.putExtra("noteId", note.getCid());
                        intent.putExtra("readCount", readCount);
                        activity.startFragment(intent);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        }
        // Leaves the flower view hidden whatever the callback returned above.
        flowerView.setVisibility(View.GONE);

    }


    /**
     * Binds a topic in person style for the tagged modes. The creator avatar and name sit on the
     * left, the 小组 label is shown, and the group name sits in the right-hand layout without an
     * arrow. A right-hand tap forwards dynamicData to onNoteComment. The body, attachment, counts
     * and read navigation follow the same rules as bindNote, but the content is not trimmed.
     */
    public final void bindTopicInGroup(final Topic4Newest topic, final Group4Newest group, boolean isMyFriend) {
        avatarView.setVisibility(View.VISIBLE);
        groupAvatarView.setVisibility(View.GONE);
        creatorView2.setVisibility(View.GONE);
        creatorView.setVisibility(View.VISIBLE);
        rightLayout.setVisibility(View.VISIBLE);
        downArrowView.setVisibility(View.GONE);
        iconView.setText("小组");
        iconView.setVisibility(View.VISIBLE);
        // group may be null; an empty name is shown then.
        notebookTopicView.setText(group != null ? group.getName() : "");
        // Padding and drawables are cleared because bindNote may have put a padded right arrow on
        // this view for an earlier item.
        notebookTopicView.setCompoundDrawablePadding(0);
        notebookTopicView.setCompoundDrawables(
                null, null, null, null);

        attentionIcon.setVisibility(View.GONE);
        rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (contentItemListener != null) {
                    contentItemListener.onNoteComment(dynamicData);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });


        // images优先展示
        List<TopicImage> topicImageList = topic.getContent_imgs();
        List<Attachment> attachmentList = topic.getAttachment();
        if (topicImageList != null && !topicImageList.isEmpty()) {
            // 显示图片
            imagesLayout.setVisibility(View.VISIBLE);
            imagesLayout.setTopicImageList(topicImageList);
            // 设置展示内容
            noteTitleView.setMaxLines(3);
            noteContentView.setMaxLines(3);
        } else if (attachmentList != null && !attachmentList.isEmpty()) {
            // 影藏图片
            imagesLayout.setVisibility(View.GONE);
            // 设置展示内容
            noteTitleView.setMaxLines(3);
            noteContentView.setMaxLines(3);
        } else {
            imagesLayout.setVisibility(View.GONE);

            // 设置展示内容
            noteTitleView.setMaxLines(3);
            noteContentView.setMaxLines(5);
        }

        // As in bindNote, the id is compared as a string, so only the topic's creator sees the
        // delete text.
        if ((topic.getCreaterId() + "").equals(AccountManager.getInstance().getAccount().getUid())) {
            deleteView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.GONE);
        }

        // The notebook link stays hidden in this mode, although its text is still set further
        // down.
        notebookView.setVisibility(View.GONE);

        String remark = contactsManager.
                getRemarkByUidOrDefault(
                        topic.getCreaterId() + "", topic.getCreaterName());
        creatorView.setText(remark);
        creatorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                Intent intent = ProfileIntents.createIntentWithUid(
                        view.getContext(), null, "" + topic.getCreaterId());
                view.getContext().startActivity(intent);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        timeView.setText(TimeUtils.formatPostTime(topic.getUpdate_time()));

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                Intent intent = ProfileIntents.createIntentWithUid(
                        v.getContext(), null, "" + topic.getCreaterId());
                v.getContext().startActivity(intent);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        if (flowerCallback != null) {
            Account account = new Account();
            account.setUid(topic.getCreaterId() + "");
            account.setName(topic.getCreaterName());
            UserFlower flower = flowerCallback.getUserFlower(AccountManager.getInstance().getAccount());
            if (flower != null) {
                account.setPuid(flower.getPuid());
                flowerView.bindFriendFlowerData(flower.getCount(), account, isMyFriend ? 1 : 0);
                flowerView.setVisibility(View.VISIBLE);
            }
        }

        // The avatar url goes through ImageUrlUtils.squareUrl with 120 before loading.
        loadAvatar(ImageUrlUtils.squareUrl(topic.getPhoto(), 120));
        String description = topic.getContent();
        String title = topic.getTitle();
        if (StringUtils3.isBlank(title)) {
            noteTitleView.setVisibility(View.GONE);
        } else {
            noteTitleView.setVisibility(View.VISIBLE);
            TextHighlightUtils.setHighlighted(noteTitleView, title);
        }
        if (TextUtils.isEmpty(description)) {
            noteContentView.setVisibility(View.GONE);
        } else {
            noteContentView.setVisibility(View.VISIBLE);
            TextHighlightUtils.setHighlighted(noteContentView, description);
        }

        // attach link
        Attachment attachment = null;
        int attchCount = 0;
        if (topic.getAttachment() != null && !topic.getAttachment().isEmpty()) {
            attachment = topic.getAttachment().get(0);
            attchCount = topic.getAttachment().size();
        }
        if (attachment != null) {
            attachmentLayout.setVisibility(View.VISIBLE);
            // 多附件显示图标
            if (attchCount > 1) {
                attachMoreView.setVisibility(View.VISIBLE);
            } else {
                attachMoreView.setVisibility(View.GONE);
            }
            attachmentView.setAttachment(attachment, true);
            AttachmentShareHelper.bindViewAttachmentLongClick(attachmentView, attachment);
        } else {
            attachmentLayout.setVisibility(View.GONE);
        }
        // Unlike bindTopic, the topic's own last reply is shown here.
        LastReply lastReply = topic.getLastReply();
        bindLastReply(lastReply);


        //是否点赞
        if (topic.getIsPraise() == 0) {
            praiseIcon.setImageResource(R.drawable.ic_do_praise);
        } else {
            praiseIcon.setImageResource(R.drawable.ic_do_praised);
        }

        praiseCountView.setText(topic.getPraise_count() + "");
        replyCountView.setText(topic.getReply_count() + "");

        notebookView.setCompoundDrawables(
                null, null, null, null);
        notebookView.setText(topic.getCircleName());

        //阅读人数
        final int readCount = topic.getReadPersonCount();
        readCountView.setText(context.getString(R.string.topiclist_code_Read) + readCount);
        if (readCount > 0) {
            readCountView.setTextColor(0xff0099ff);
        } else {
            readCountView.setTextColor(0xff999999);
        }
        readCountView.setClickable(false);

        // 点击阅读跳转到阅读列表界面
        if (context instanceof DefaultFragmentActivity) {
            final DefaultFragmentActivity activity = (DefaultFragmentActivity) context;
            if (readCount > 0) {
                readCountView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        Intent intent = new Intent(context, TopicReaderFragment.class);
                        intent.putExtra("topicId", topic.getId() + "");
                        intent.putExtra("uuid", topic.getUuid() + "");
                        intent.putExtra("readCount", readCount);
                        activity.startFragment(intent);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        }
        // Leaves the flower view hidden after this bind as well.
        flowerView.setVisibility(View.GONE);

    }

    /**
     * Must be set before bindDynamic; only the exact strings note_topic, note and topic change
     * behaviour.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Binds a topic in group style for untagged lists. The group avatar and the second creator
     * label replace the person avatar and name, the more arrow is shown, and a group avatar tap
     * forwards dynamicData to onNoteComment. The last-reply row is hidden in this style.
     */
    public final void bindTopic(final Topic4Newest topic, final Group4Newest group, boolean isMyFriend) {
        avatarView.setVisibility(View.GONE);
        groupAvatarView.setVisibility(View.VISIBLE);
        creatorView2.setVisibility(View.VISIBLE);
        creatorView.setVisibility(View.GONE);
        downArrowView.setVisibility(View.VISIBLE);
        // Sets the round attention image, then hides the icon, so the attention choice bindDynamic
        // made for topics does not show after this call.
        attentionIcon.setImageResource(R.drawable.icon_attention_avatars_yuan);
        attentionIcon.setVisibility(View.GONE);


        // images优先展示
        List<TopicImage> topicImageList = topic.getContent_imgs();
        List<Attachment> attachmentList = topic.getAttachment();
        if (topicImageList != null && !topicImageList.isEmpty()) {
            // 显示图片
            imagesLayout.setVisibility(View.VISIBLE);
            imagesLayout.setTopicImageList(topicImageList);
            // 设置展示内容
            noteTitleView.setMaxLines(3);
            noteContentView.setMaxLines(3);
        } else if (attachmentList != null && !attachmentList.isEmpty()) {
            // 影藏图片
            imagesLayout.setVisibility(View.GONE);
            // 设置展示内容
            noteTitleView.setMaxLines(3);
            noteContentView.setMaxLines(3);
        } else {
            imagesLayout.setVisibility(View.GONE);

            // 设置展示内容
            noteTitleView.setMaxLines(3);
            noteContentView.setMaxLines(5);
        }

        if ((topic.getCreaterId() + "").equals(AccountManager.getInstance().getAccount().getUid())) {
            deleteView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.GONE);
        }

        // group may be null here as well; setGroupImage below handles null too.
        notebookView.setText(group != null ? group.getName() : "");
        notebookView.setVisibility(View.VISIBLE);
        String remark = contactsManager.
                getRemarkByUidOrDefault(
                        topic.getCreaterId() + "", topic.getCreaterName());
        creatorView2.setText(remark);
        creatorView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                Intent intent = ProfileIntents.createIntentWithUid(
                        view.getContext(), null, "" + topic.getCreaterId());
                view.getContext().startActivity(intent);
                NBSActionInstrumentation.onClickEventExit();
            }

        });
        timeView.setText(TimeUtils.formatPostTime(topic.getUpdate_time()));
        groupAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (contentItemListener != null) {
                    contentItemListener.onNoteComment(dynamicData);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // A null group still goes through setGroupImage, which then gives the avatar an empty
        // list.
        setGroupImage(group);
        String description = topic.getContent();
        String title = topic.getTitle();
        if (StringUtils3.isBlank(title)) {
            noteTitleView.setVisibility(View.GONE);
        } else {
            noteTitleView.setVisibility(View.VISIBLE);
            TextHighlightUtils.setHighlighted(noteTitleView, title);
        }
        if (TextUtils.isEmpty(description)) {
            noteContentView.setVisibility(View.GONE);
        } else {
            noteContentView.setVisibility(View.VISIBLE);
            TextHighlightUtils.setHighlighted(noteContentView, description);
        }

        // attach link
        Attachment attachment = null;
        int attchCount = 0;
        if (topic.getAttachment() != null && !topic.getAttachment().isEmpty()) {
            attachment = topic.getAttachment().get(0);
            attchCount = topic.getAttachment().size();
        }
        if (attachment != null) {
            attachmentLayout.setVisibility(View.VISIBLE);
            // 多附件显示图标
            if (attchCount > 1) {
                attachMoreView.setVisibility(View.VISIBLE);
            } else {
                attachMoreView.setVisibility(View.GONE);
            }
            attachmentView.setAttachment(attachment, true);
            AttachmentShareHelper.bindViewAttachmentLongClick(attachmentView, attachment);
        } else {
            attachmentLayout.setVisibility(View.GONE);
        }
        // Passing null makes bindLastReply hide the comment row in this style.
        LastReply lastReply = null;
        bindLastReply(lastReply);

        //是否点赞
        if (topic.getIsPraise() == 0) {
            praiseIcon.setImageResource(R.drawable.ic_do_praise);
        } else {
            praiseIcon.setImageResource(R.drawable.ic_do_praised);
        }

        praiseCountView.setText(topic.getPraise_count() + "");
        replyCountView.setText(topic.getReply_count() + "");

        notebookView.setCompoundDrawables(
                null, null, null, null);
        notebookView.setText(topic.getCircleName());

        //阅读人数
        final int readCount = topic.getReadPersonCount();
        // Same read-count rules as bindTopicInGroup; this method does not hide flowerView itself,
        // and bindDynamic does so after it returns.
        readCountView.setText(context.getString(R.string.topiclist_code_Read) + readCount);
        if (readCount > 0) {
            readCountView.setTextColor(0xff0099ff);
        } else {
            readCountView.setTextColor(0xff999999);
        }
        readCountView.setClickable(false);

        // 点击阅读跳转到阅读列表界面
        if (context instanceof DefaultFragmentActivity) {
            final DefaultFragmentActivity activity = (DefaultFragmentActivity) context;
            if (readCount > 0) {
                readCountView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        Intent intent = new Intent(context, TopicReaderFragment.class);
                        intent.putExtra("topicId", topic.getId() + "");
                        intent.putExtra("uuid", topic.getUuid() + "");
                        intent.putExtra("readCount", readCount);
                        activity.startFragment(intent);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        }
    }


    /**
     * Supplies flower data for an account; a null return leaves the flower view hidden.
     */
    public interface FlowerCallback {
        public UserFlower getUserFlower(Account account);
    }

}
