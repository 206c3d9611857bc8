/*
 * Renders one feed entry of type 1 as a card showing the creator, post time, group avatar,
 * highlighted title and text, images or the first attachment, the latest reply, and praise, reply
 * and read counts. init inflates the layout once and wires the fixed click handlers.
 * setDynamicDataInfo then stores the entry and calls bindTopic to fill the views. Taps are
 * forwarded to a DynamicNoteListener together with the stored entry, which is read at click time,
 * so the listener and the entry can be set in either order. fromNoteBook must be set before
 * setDynamicDataInfo to keep the notebook label from getting a click handler.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.group.ui.TopicReaderFragment;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.note.DynamicNoteListener;
import com.elnoren.mobile.note.widget.ShareNoteItemImageLayout;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.util.TextHighlightUtils;
import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * The public fields are the inflated child views and the binding state. init and
 * setDynamicDataInfo fill them, and the static accessors at the end of the class read them
 * directly.
 */
public class GroupDynamicItemView extends LinearLayout {

    public Context context;
    public SSImageLoader imageLoader = SSImageLoader.getInstance();
    //动态点击事件接口对象
    public DynamicNoteListener contentItemListener;
    //消息体对象
    public DynamicDataInfo dynamicDataInfo;
    /**
     * When true, setDynamicDataInfo attaches no click handler to the notebook label. It defaults
     * to false.
     */
    public boolean fromNoteBook = false;
    public Handler handler = new Handler();

    public TextView iconView;
    public TextView creatorName, notebookName, timeView, addFriendView;
    public GroupAvatar avatar;
    public TextView titleView, contentView, deleteText;//标题、内容、删除按钮
    public ImageView praiseIcon, deleteIcon, attentionIcon;
    public TextView praiseCount, replyCount;
    public ShareNoteItemImageLayout imageLayout;
    public ViewAttachment forwardInfoView;
    public StatisUserDataView flowerView;
    public View gapView;
    //已读数量
    public TextView readCount;
    public PersonGroupDataManager contactHelper;

    public ViewGroup praiseLayout, replyLayout;
    public View commentLayout;
    public TextView commentNameView, commentView, commentTimeView; //个人资源评论用户，评论内容，评论时间

    public GroupDynamicItemView(Context context) {
        super(context);
        this.init(context);
    }

    public GroupDynamicItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    //初始化布局
    public final void init(Context context) {
        this.context = context;
        contactHelper = PersonGroupDataManager.getInstance(getContext());
        // Inflates into this view itself, so each findViewById below searches only this card's
        // children. Each id must exist in item_group_dynamic, or the listener setup at the end of
        // init throws.
        LayoutInflater.from(getContext()).inflate(R.layout.item_group_dynamic, this);
        avatar = (GroupAvatar) findViewById(R.id.ga_avatar);
        attentionIcon = (ImageView) findViewById(R.id.ivAttention);
        iconView = (TextView) findViewById(R.id.iv_icon);
        deleteIcon = (ImageView) findViewById(R.id.ivDel);
        addFriendView = (TextView) findViewById(R.id.tvAddFriend);
        creatorName = (TextView) findViewById(R.id.tv_creator);
        timeView = (TextView) findViewById(R.id.tv_time);
        titleView = (TextView) findViewById(R.id.tv_note_title);
        contentView = (TextView) findViewById(R.id.tv_note_content);
        deleteText = (TextView) findViewById(R.id.tv_delete);
        praiseIcon = (ImageView) findViewById(R.id.ivPraise);
        praiseCount = (TextView) findViewById(R.id.tvPraise);
        replyCount = (TextView) findViewById(R.id.tvReply);
        notebookName = (TextView) findViewById(R.id.tv_notebook);
        imageLayout = (ShareNoteItemImageLayout) findViewById(R.id.vg_images);
        forwardInfoView = (ViewAttachment) AndroidUtil.findChildView(this, R.id.view_forward_info);
        readCount = (TextView) findViewById(R.id.tv_read_count);
        praiseLayout = (ViewGroup) findViewById(R.id.rlPraise);
        replyLayout = (ViewGroup) findViewById(R.id.rlReply);
        commentLayout = findViewById(R.id.llComment);
        commentNameView = (TextView) findViewById(R.id.tvCommentName);
        commentView = (TextView) findViewById(R.id.tvComment);
        commentTimeView = (TextView) findViewById(R.id.tvCommentTime);
        flowerView = (StatisUserDataView) findViewById(R.id.userFlower);
        gapView = findViewById(R.id.vGap);
        // This must run after the lookups above, because it dereferences praiseLayout,
        // replyLayout, commentLayout, addFriendView, deleteText and deleteIcon.
        setClickListeners();
    }

    /**
     * Chooses the avatar source. A null group clears the avatar with an empty list, a group with a
     * logo image uses that logo's getLitimg value, and any other group uses its photo list.
     */
    public final void setGroupAvatar(Group4Newest group) {
        if (group == null) {
            avatar.setImage(new ArrayList<String>());
            return;
        }
        if (group.getLogo_img() != null) {
            avatar.setImage(group.getLogo_img().getLitimg());
        } else {
            avatar.setImage(group.getPhotoList());
        }
    }


    /**
     * Registers handlers once, at init time, for six action areas. Each handler checks
     * contentItemListener for null and passes the current dynamicDataInfo. A tap before
     * setDynamicDataInfo therefore delivers null, and a tap with no listener does nothing. Each
     * body is bracketed by the NBSActionInstrumentation enter and exit calls.
     */
    public final void setClickListeners() {
        praiseLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (null != contentItemListener) {
                    contentItemListener.onNoteDelete(dynamicDataInfo);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        replyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (null != contentItemListener) {
                    contentItemListener.onNoteRemind(dynamicDataInfo);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        commentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (null != contentItemListener) {
                    contentItemListener.onNoteLike(dynamicDataInfo);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        addFriendView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (contentItemListener != null) {
                    contentItemListener.onNoteCollect(dynamicDataInfo);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        deleteText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (contentItemListener != null) {
                    contentItemListener.onNoteReport(dynamicDataInfo);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        deleteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (contentItemListener != null) {
                    contentItemListener.onNoteTop(dynamicDataInfo);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Fills the card from topic. topic and the current account must be non-null, while group may
     * be null. isMyFriend only feeds the flower binding, as 1 or 0. Most views are set on every
     * branch, so a recycled card does not keep the previous topic's text, visibility or praise
     * icon.
     */
    public final void bindTopic(final Topic4Newest topic, Group4Newest group, boolean isMyFriend) {

        List<TopicImage> content_imgs = topic.getContent_imgs();
        List<Attachment> attachment = topic.getAttachment();
        // Line limits depend on the media. Images give 3 title and 3 content lines with the image
        // grid shown. Attachments without images also give 3 and 3, with the grid hidden. Plain
        // text allows 5 content lines.
        if (content_imgs != null && !content_imgs.isEmpty()) {
            imageLayout.setVisibility(View.VISIBLE);
            imageLayout.setTopicImageList(content_imgs);
            titleView.setMaxLines(3);
            contentView.setMaxLines(3);

        } else if (attachment != null && !attachment.isEmpty()) {
            imageLayout.setVisibility(View.GONE);
            titleView.setMaxLines(3);
            contentView.setMaxLines(3);
        } else {
            imageLayout.setVisibility(View.GONE);
            titleView.setMaxLines(3);
            contentView.setMaxLines(5);
        }

        if (("" + topic.getCreaterId()).equals(AccountManager.getInstance().getAccount().getUid())) {
            deleteText.setVisibility(View.GONE);
        } else {
            deleteText.setVisibility(View.GONE);

        }

        creatorName.setText(topic.getCreaterName());
        notebookName.setText(group != null ? group.getName() : "");

        // This listener is replaced on each bind and captures this call's topic. It opens the
        // creator's profile, with the numeric creator id turned into a string by concatenation.
        creatorName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                Intent intent = ProfileIntents.createIntentWithUid(getContext(), null, "" + topic.getCreaterId());
                getContext().startActivity(intent);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        timeView.setText(TimeUtils.formatPostTime(topic.getUpdate_time()));

        // The avatar tap reads dynamicDataInfo at click time, not the topic passed to this call.
        avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (contentItemListener != null) {
                    contentItemListener.onNoteComment(dynamicDataInfo);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Builds a temporary Account with the creator's uid and name and the flower data's puid,
        // for the flower view's binding.
        if (topic.getFlowerData() != null) {
            Account account = new Account();
            account.setUid("" + topic.getCreaterId());
            account.setPuid(topic.getFlowerData().getPuid());
            account.setName(topic.getCreaterName());
            flowerView.bindFriendFlowerData(topic.getFlowerData().getCount(), account, isMyFriend ? 1 : 0);
            flowerView.setVisibility(VISIBLE);
        } else {
            flowerView.setVisibility(GONE);
        }

        flowerView.setVisibility(GONE);

        setGroupAvatar(group);

        String content = topic.getContent();
        String title = topic.getTitle();

        // An empty title or content hides its view instead of leaving blank space. The title is
        // tested with StringUtils3.isEmpty and the content with TextUtils.isEmpty.
        if (StringUtils3.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            TextHighlightUtils.setHighlighted(titleView, title);
        }

        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            TextHighlightUtils.setHighlighted(contentView, content);
        }


        // Only the first attachment is shown. A null or empty attachment list hides the attachment
        // view, and the long-click share binding is attached only when an attachment exists.
        Attachment forwardInfo = (topic.getAttachment() == null || topic.getAttachment().isEmpty()) ? null : topic.getAttachment().get(0);
        if (forwardInfo != null) {
            forwardInfoView.setVisibility(View.VISIBLE);
            forwardInfoView.setAttachment(forwardInfo, true);
            AttachmentShareHelper.bindViewAttachmentLongClick(forwardInfoView, forwardInfo);
        } else {
            forwardInfoView.setVisibility(View.GONE);
        }

        setLastReplyView(topic.getLastReply());

        // Any isPraise value other than 0 counts as praised.
        if (topic.getIsPraise() == 0) {
            praiseIcon.setImageResource(R.drawable.ic_do_praise);
        } else {
            praiseIcon.setImageResource(R.drawable.ic_do_praised);
        }
        // Counts become text by concatenation; for example, 12 becomes "12".
        praiseCount.setText("" + topic.getPraise_count());
        replyCount.setText("" + topic.getReply_count());

        // Removes any compound drawables on the label and shows the topic's circle name, which
        // replaces the group name set earlier in this method.
        notebookName.setCompoundDrawables(null, null, null, null);
        notebookName.setText(topic.getCircleName());

        final int readPersonCount = topic.getReadPersonCount();
        // The count is appended directly after the localized prefix with no separator, so a count
        // of 7 makes the text end in 7.
        readCount.setText(context.getString(R.string.topiclist_code_Read) + readPersonCount);

        // A positive count uses one opaque color and zero uses another, matching whether the label
        // can be tapped.
        if (readPersonCount > 0) {
            readCount.setTextColor(0xFF0099FF);
        } else {
            readCount.setTextColor(0xFF999999);
        }
        // The view is marked not clickable first. setOnClickListener below makes it clickable
        // again, and that happens only for a positive count inside a DefaultFragmentActivity.
        readCount.setClickable(false);
        if (getContext() instanceof DefaultFragmentActivity) {
            final DefaultFragmentActivity activity = (DefaultFragmentActivity) getContext();
            if (readPersonCount > 0) {
                readCount.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        // Opens the readers list through the host activity's startFragment.
                        // topicId and uuid are passed as strings and the read count as an int
                        // extra.
                        Intent intent = new Intent(getContext(), TopicReaderFragment.class);
                        intent.putExtra("topicId", "" + topic.getId());
                        intent.putExtra("uuid", "" + topic.getUuid());
                        intent.putExtra("readCount", readPersonCount);
                        activity.startFragment(intent);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        }
    }

    /***
     * 设置点击事件接口
     *
     * @param contentItemListener
     */
    public void setContentItemListener(DynamicNoteListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    /**
     * Stores the entry before binding, because the click handlers read dynamicDataInfo later;
     * dataInfo must be non-null. The attention icon is always hidden. When isRecom is not 1, the
     * icon and add-friend views are hidden and the notebook label is shown; when isRecom is 1,
     * those three keep their earlier visibility. Only type 1 entries are bound, and other types
     * leave the card's content as it was.
     */
    public void setDynamicDataInfo(final DynamicDataInfo dataInfo) {
        this.dynamicDataInfo = dataInfo;
        int type = dynamicDataInfo.getType();
        int isRecom = dynamicDataInfo.getIsRecom();
        attentionIcon.setVisibility(View.GONE);
        if (isRecom != 1) {
            iconView.setVisibility(View.GONE);
            notebookName.setVisibility(View.VISIBLE);
            addFriendView.setVisibility(View.GONE);
        }
        if (type == 1) {
            bindTopic(dataInfo.getTopic(), dataInfo.getCircle(), false);
        }
        // Notebook label taps forward this call's dataInfo to onNoteComment. When fromNoteBook is
        // true, no handler is set here.
        if (!fromNoteBook) {
            notebookName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (null != contentItemListener) {
                        contentItemListener.onNoteComment(dataInfo);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    /**
     * 设置最后一条回复
     */
    private void setLastReplyView(LastReply lastReply) {
        if (lastReply != null) {
            commentLayout.setVisibility(View.VISIBLE);
            commentNameView.setText(lastReply.getName() + ":");
            if (StringUtils3.isBlank(lastReply.getContent())) {
                commentView.setText("[" + "图片" + "]");
            } else {
                commentView.setText(lastReply.getContent());
            }
            commentTimeView.setText(TimeUtils.formatRelativeTime(lastReply.getTime(), getContext()));
        } else {
            commentLayout.setVisibility(View.GONE);
        }
    }


    public void setFromNoteBook(boolean fromNoteBook) {
        this.fromNoteBook = fromNoteBook;
    }

    /**
     * The static accessors return the given view's fields directly, so a null argument throws
     * NullPointerException.
     */
    public static DynamicNoteListener getContentItemListener(GroupDynamicItemView groupDynamicItemView) {
        return groupDynamicItemView.contentItemListener;
    }

    public static DynamicDataInfo getDynamicDataInfo(GroupDynamicItemView groupDynamicItemView) {
        return groupDynamicItemView.dynamicDataInfo;
    }


}
