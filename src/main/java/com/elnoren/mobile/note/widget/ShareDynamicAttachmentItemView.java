/*
 * Renders one shared attachment as a feed card, either a group topic (type 1) or a note (type 2),
 * and opens it on tap or shows a share menu on long press. Both constructors call initViews, which
 * inflates the layout and caches the child views. bindAttachment then stores the attachment,
 * resets the shared visibility, and hands off to bindTopic or setNoteInfo, which fill the same
 * title, content, time and image views in different ways. onClick and onLongClick read the stored
 * attachment field, so they do nothing until bindAttachment has run. applyTheme recolours the
 * cached views and can be called any time after construction.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.AttGroup;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.attachment.model.AttTopic;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.note.DynamicNoteListener;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.util.TextHighlightUtils;
import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

import app.util4.CommonUtils2;
import attachment2.AttachmentOpener;

@NBSInstrumented
public class ShareDynamicAttachmentItemView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    public CircleImageView avatarView;
    public TextView titleView;
    public TextView contentView;
    public TextView creatorView;
    public TextView topicCreatorView;
    public TextView timeView;
    public TextView notebookView;

    /**
     * Context passed to the constructor. It is used to start activities and to look up skin
     * resources, and the anonymous listeners reach it through contextOf.
     */
    public Context hostContext;
    /**
     * The last bound attachment. It stays null until bindAttachment runs, which is why both click
     * handlers check it.
     */
    public Attachment attachment;
    public DynamicNoteListener contentItemListener;
    public TextView attachmentCountView;

    public View tailView;
    public View rightLayout;

    public boolean fromNoteBook = false;
    public boolean fromHomeDynamic = true;
    public String puid;
    public String tag = "";
    public String label = "";
    public String uid;
    public String creatorPuid;
    public String creatorUid;
    public TextView unitView;
    public View unitLayout;
    public ShareDynamicAttachmentImageLayout imageLayout;
    public View iconLayout;
    public View containerView;
    public CircleImageView groupAvatarView;

    public ShareDynamicAttachmentItemView(Context context) {
        super(context);
        initViews(context);
    }

    public ShareDynamicAttachmentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Must run before any bind or theme call, because every other method dereferences the views
     * found here. The account ids are read once, at construction.
     */
    public final void initViews(Context context) {
        hostContext = context;
        puid = AccountManager.getInstance().getAccount().getPuid();
        uid = AccountManager.getInstance().getAccount().getUid();
        // Passing this as the root attaches the inflated children to this view, so the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.item_share_dynamic_attachment_new, this);
        avatarView = findViewById(R.id.ivAvatar);
        groupAvatarView = findViewById(R.id.ga_avatar);
        iconLayout = findViewById(R.id.rl_icon);
        rightLayout = findViewById(R.id.rl_right);
        creatorView = findViewById(R.id.tv_creator);
        topicCreatorView = findViewById(R.id.tv_creator2);
        timeView = findViewById(R.id.tv_time);
        titleView = findViewById(R.id.tv_note_title);
        contentView = findViewById(R.id.tv_note_content);
        notebookView = findViewById(R.id.tv_notebook);
        tailView = findViewById(R.id.mTailView);
        attachmentCountView = findViewById(R.id.tv_attachment_count);
        imageLayout = findViewById(R.id.vg_images);
        unitLayout = findViewById(R.id.ll_unit);
        containerView = findViewById(R.id.container);
        creatorPuid = AccountManager.getInstance().getAccount().getPuid();
        creatorUid = AccountManager.getInstance().getAccount().getUid();
        unitView = findViewById(R.id.tv_unit);
        setOnClickListener(this);
        setOnLongClickListener(this);
    }


    public void setFromNoteBook(boolean fromNoteBook) {
        this.fromNoteBook = fromNoteBook;
    }

    /**
     * counter is the number shown in the tail badge. Values of 1 or less hide the badge.
     */
    public void bindAttachment(Attachment attachment, int counter) {
        this.attachment = attachment;
        int attachmentType = attachment.getAttachmentType();
        // Visibility is reset first so that a second bind on the same view does not keep the state
        // of the previous attachment. The type branches then change only what they need.
        notebookView.setVisibility(View.GONE);
        unitView.setVisibility(View.GONE);
        unitLayout.setVisibility(View.VISIBLE);
        iconLayout.setVisibility(View.VISIBLE);
        tailView.setVisibility(View.GONE);
        timeView.setVisibility(View.VISIBLE);
        unitView.setVisibility(View.GONE);
        // An attachment type other than 1 or 2 only updates the tail, so the text and images from
        // any earlier bind stay on screen.
        if (attachmentType == 1) {
            AttTopic topic = attachment.getAtt_topic();
            AttGroup group = topic.getAtt_group();
            bindTopic(topic, group);
        } else if (attachmentType == 2) {
            AttNote attNote = attachment.getAtt_note();
            setNoteInfo(attNote);
            String creatorOrganization = attNote.getCreatorOrganization();
            // The organization is shown unless it is empty or the default one
            if (!StringUtils3.isEmpty(creatorOrganization) && !StringUtils3.isEqual(creatorOrganization, "示例公司")) {
                unitView.setVisibility(View.VISIBLE);
                unitView.setText(creatorOrganization);
            }
        }
        // Example: counter 3 shows the tail with the text "3"; counter 1 or 0 hides it.
        if (counter > 1) {
            tailView.setVisibility(View.VISIBLE);
            attachmentCountView.setText(String.valueOf(counter));
        } else {
            tailView.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the card to topic mode. The group avatar and the second creator view replace the
     * personal avatar and the first creator view, and the group name goes in the notebook slot.
     */
    public final void bindTopic(final AttTopic topic, final AttGroup group) {
        avatarView.setVisibility(View.GONE);
        groupAvatarView.setVisibility(View.VISIBLE);
        topicCreatorView.setVisibility(View.VISIBLE);
        creatorView.setVisibility(View.GONE);
        List<String> images = topic.getImages();
        // Without images the text gets more room, 3 title lines and 5 content lines. When the
        // image row is shown these drop to 2 and 3.
        if (images == null || images.isEmpty()) {
            imageLayout.setVisibility(View.GONE);
            titleView.setMaxLines(3);
            contentView.setMaxLines(5);
        } else {
            imageLayout.setVisibility(View.VISIBLE);
            imageLayout.setImageList(images);
            titleView.setMaxLines(2);
            contentView.setMaxLines(3);
        }
        if (group != null) {
            notebookView.setText(group.getName());
        }

        notebookView.setVisibility(View.VISIBLE);
        topicCreatorView.setText(topic.getCreatorName());
        // Passes both the creator's person id and creator id to the profile intent. The note path
        // passes null for the first.
        topicCreatorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ProfileIntents.createIntentWithUid(getContext(), topic.getCreatorPId(), topic.getCreatorId());
                getContext().startActivity(intent);
            }
        });
        timeView.setText(TimeUtils.formatUpdateTime(topic.getCreateTime()));
        groupAvatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // group is captured from the bind call. For a topic without a group, taps on the
                // avatar and on the notebook line do nothing.
                if (group == null) {
                    return;
                }
                GroupUtils.openGroupById(contextOf(ShareDynamicAttachmentItemView.this), group.getId(), null, group.getName());
            }
        });
        notebookView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (group == null) {
                    return;
                }
                GroupUtils.openGroupById(contextOf(ShareDynamicAttachmentItemView.this), group.getId(), null, group.getName());
            }
        });

        // Only the first group avatar is used.
        if (group != null && group.getAvatars() != null && !group.getAvatars().isEmpty())
            ImageLoader2.loadImage(getContext(), group.getAvatars().get(0), groupAvatarView, com.gartetor.R.drawable.icon_user_head_portrait);
        String content = topic.getContent();
        String title = topic.getTitle();

        // A title that StringUtils3.isBlank rejects hides the title view. Content is checked with
        // TextUtils.isEmpty, which treats only null or zero length as empty.
        if (StringUtils3.isBlank(title)) {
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

        // Decides notebook visibility last. The line is shown only when the group has a non-empty
        // name, which overrides the VISIBLE set earlier.
        if (group != null && !StringUtils3.isEmpty(group.getName())) {
            notebookView.setText(group.getName());
        } else {
            notebookView.setVisibility(View.GONE);
        }
    }

    /**
     * Static accessor for hostContext. Inside the anonymous listeners, this refers to the listener
     * rather than the view, so they call this accessor instead.
     */
    public static Context contextOf(ShareDynamicAttachmentItemView where) {
        return where.hostContext;
    }

    /**
     * Note mode, the mirror of bindTopic. The personal avatar and first creator view are shown,
     * the group avatar and second creator view are hidden, and the creator width is capped at 6
     * ems.
     */
    private void setNoteInfo(final AttNote attNote) {
        avatarView.setVisibility(View.VISIBLE);
        groupAvatarView.setVisibility(View.GONE);
        topicCreatorView.setVisibility(View.GONE);
        creatorView.setVisibility(View.VISIBLE);
        creatorView.setMaxEms(6);
        List<String> images = attNote.getImages();
        if (images == null || images.isEmpty()) {
            imageLayout.setVisibility(View.GONE);
            titleView.setMaxLines(3);
            contentView.setMaxLines(5);
        } else {
            imageLayout.setVisibility(View.VISIBLE);
            imageLayout.setImageList(images);
            titleView.setMaxLines(2);
            contentView.setMaxLines(3);
        }

        creatorView.setText(attNote.getCreatorName());
        creatorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes null for the person id and the note's creator id as the uid; the avatar
                // listener below builds the same intent.
                Intent intent = ProfileIntents.createIntentWithUid(getContext(), null, attNote.getCreatorId());
                getContext().startActivity(intent);
            }
        });

        timeView.setText(TimeUtils.formatUpdateTime(attNote.getCreateTime()));

        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ProfileIntents.createIntentWithUid(getContext(), null, attNote.getCreatorId());
                getContext().startActivity(intent);
            }
        });
        loadAvatar(attNote.getCreatorAvatar());

        String content = attNote.getContentTxt();
        String title = attNote.getTitle();
        if (StringUtils3.isBlank(title)) {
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
        // The notebook line is always hidden for notes, whatever bindAttachment set before.
        notebookView.setVisibility(View.GONE);
    }

    public final void loadAvatar(String url) {
        ImageLoader2.loadImage(getContext(), url, avatarView, com.gartetor.R.drawable.icon_user_head_portrait);
    }

    /**
     * Loads a Group4Newest logo into the group avatar, with the default head portrait as the
     * placeholder.
     */
    public final void loadGroupAvatar(Group4Newest group) {
        ImageLoader2.loadImage(
                getContext(),
                group.getLogo(),
                groupAvatarView,
                com.gartetor.R.drawable.icon_user_head_portrait);
    }


    @Override
    public void onClick(View v) {
        // Drops the tap while the throttle helper, given a 1000 ms window, returns true.
        if (CommonUtils2.isClickThrottledFor(1000L)) {
            return;
        }
        if (attachment != null) {
            int attType = attachment.getAttachmentType();
            // Notes open ShowNoteActivity with these extras: the source marker, the cooperation
            // flag, the notebook cid and name, and the note cid. Topics go through
            // AttachmentOpener instead.
            if (attType == 2) {
                AttNote attNote = attachment.getAtt_note();
                Intent intent = new Intent(this.getContext(), ShowNoteActivity.class);
                intent.putExtra(CommonConstants.KEY_FROM, CommonConstants.FROM_SHARE_DYNAMIC);
                intent.putExtra("isCooperateNoteNew", attNote.isCooperateNote());
                intent.putExtra("notebookCid", attNote.getNoteBookCid());
                intent.putExtra("notebookName", attNote.getNoteBookName());
                intent.putExtra("noteId", attNote.getCid());
                hostContext.startActivity(intent);
            } else if (attType == 1) {
                AttachmentOpener.openTopic(hostContext, attachment);
            }
        }

    }

    @Override
    public boolean onLongClick(View v) {
        if (attachment != null) {
            AttachmentShareHelper.showAttachmentMenu(this, attachment);
        }
        // Returning true consumes the long press, so Android does not also deliver a click that
        // would open the attachment.
        return true;
    }


    /**
     * Reads the skin resources on every call. It recolours only the container background, the
     * title, content and time text, and the avatar background.
     */
    public void applyTheme() {
        containerView.setBackgroundResource(NightModeHelper.getSkinResId(hostContext, R.color.background));
        titleView.setTextColor(NightModeHelper.getSkinColor(hostContext, R.color.ShareDynamicTitleItemColor));
        contentView.setTextColor(NightModeHelper.getSkinColor(hostContext, R.color.ShareDynamicContentItemColor));
        timeView.setTextColor(NightModeHelper.getSkinColor(hostContext, R.color.ShareDynamicTimeItemColor));
        avatarView.setBackgroundResource(NightModeHelper.getSkinResId(hostContext, R.color.background));
    }

    public void setContentItemListener(DynamicNoteListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    public void setFromHomeDynamic(boolean fromHomeDynamic) {
        this.fromHomeDynamic = fromHomeDynamic;
    }

    /**
     * Overloads View.setTag(Object). A String argument resolves to this method, so the value lands
     * in the tag field rather than in the view's own tag.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }


}
