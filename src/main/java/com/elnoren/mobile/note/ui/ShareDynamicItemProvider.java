/*
 * Binds one shared topic from a feed list into a recycled row layout. convert keeps only
 * DynamicDataInfo items that carry a topic, then bindTopic resets the row and fills in title,
 * folder-prefixed content, media, author, circle, counters and latest reply. Last, it wires the
 * row's click areas to DynamicNoteListener callbacks. The fields set through the setters
 * (titleType, choiceMode, searchMode, fromNoteBook) are read during each bind, so a change reaches
 * a row only when that row is bound again.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentHelper;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.common.KeywordProvider;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.ui.TopicReaderFragment;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.note.DynamicNoteListener;
import com.elnoren.mobile.note.widget.DynamicItemImageAndVideoLayout;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.util.TextHighlightUtils;
import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;

import app.format.CountFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ShareDynamicItemProvider extends com.chad.library.adapter.base.provider.BaseItemProvider<Parcelable, BaseViewHolder> {

    /**
     * Receiver for every row action; each callback site checks it for null, so with no listener
     * set the taps do nothing.
     */
    public DynamicNoteListener itemListener;
    public boolean fromNoteBook = false;
    public String tag = "";
    public String titleType = "";
    /**
     * Read by resetItemViews to show or hide the checkbox container on each bind.
     */
    public boolean choiceMode = false;
    /**
     * When true, bindTopic keeps the larger text line limits even if the topic has images or
     * attachments.
     */
    public boolean searchMode = false;
    public ArrayList<DynamicDataInfo> listSelected = new ArrayList<>();
    /**
     * Refreshed from the singleton on each convert call; bindTopic uses it to decide whether the
     * recommend label appears.
     */
    public PersonGroupDataManager contactHelper;

    @Override
    public int getItemViewType() {
        return ShareDynamicListAdapterNew.TYPE_TOPIC;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_share_dynamic_new;
    }

    @Override
    public void convert(BaseViewHolder helper, Parcelable item, int position) {
        // Items that are not DynamicDataInfo, or have no topic, are left unbound, so the row keeps
        // whatever it showed before.
        if (item instanceof DynamicDataInfo) {
            final DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) item;
            contactHelper = PersonGroupDataManager.getInstance(context);
            if (dynamicDataInfo.getTopic() != null) {
                bindTopic(dynamicDataInfo, helper);
            }
        }
    }

    public final void bindTopic(final DynamicDataInfo dynamicDataInfo, final BaseViewHolder holder) {
        final Topic4Newest topic = dynamicDataInfo.getTopic();
        final Group4Newest circle = dynamicDataInfo.getCircle();
        int recommend = dynamicDataInfo.getRecommend();
        // Rows are recycled, so visibility is reset to a baseline before bindTopic switches
        // individual views on or off below.
        resetItemViews(holder);
        holder.setGone(R.id.ivAvatar, false);
        holder.setVisible(R.id.ga_avatar, true);
        holder.setVisible(R.id.tv_creator2, true);
        holder.setGone(R.id.tv_creator, false);

        final CheckBox checkBox = (CheckBox) holder.getView(R.id.cb_selected);
        checkBox.setButtonDrawable(com.gartetor.R.drawable.group_member_mr_checked);
        final CircleImageView civAvatar = (CircleImageView) holder.getView(R.id.ga_avatar);
        TextView tvCreator = (TextView) holder.getView(R.id.tv_creator2);
        TextView tv_Note_Topic = (TextView) holder.getView(R.id.tv_Note_Topic);
        TextView tv_note_title = (TextView) holder.getView(R.id.tv_note_title);
        TextView tv_note_content = (TextView) holder.getView(R.id.tv_note_content);
        TextView tvDate = (TextView) holder.getView(R.id.tv_time);
        final CircleImageView ivCreaterAvatar = (CircleImageView) holder.getView(R.id.ivAvatar);
        StatisUserDataView userFlower = (StatisUserDataView) holder.getView(R.id.userFlower);
        DynamicItemImageAndVideoLayout vgImgLayout = (DynamicItemImageAndVideoLayout) holder.getView(R.id.vg_images);
        TextView tvReadPersonCount = (TextView) holder.getView(R.id.tvReadCount);
        TextView tv_Folder = (TextView) holder.getView(R.id.tv_Folder);
        TextView tvCircle = ((TextView) holder.getView(R.id.tv_notebook));
        TextView tvPraise = ((TextView) holder.getView(R.id.tvPraise));
        TextView tvComment = ((TextView) holder.getView(R.id.tvReply));
        ImageView ivPraise = ((ImageView) holder.getView(R.id.ivPraise));
        View view = holder.getView(R.id.view);
        view.setVisibility(View.VISIBLE);
        View llRight = holder.getView(R.id.llRight);
        llRight.setVisibility(View.GONE);
        View llNote_Topic = holder.getView(R.id.ll_Note_Topic);
        llNote_Topic.setVisibility(View.GONE);
        View privateNoteIcon = holder.getView(R.id.iv_icon_private);
        privateNoteIcon.setVisibility(View.GONE);
        View tv_addfriend = holder.getView(R.id.tvAddFriend);
        tv_addfriend.setVisibility(View.GONE);
        View ivDown = holder.getView(R.id.ivDown);
        View ivNoReadTips = holder.getView(R.id.iv_icon);
        ivNoReadTips.setVisibility(View.GONE);
        TextView tvRecommend = ((TextView) holder.getView(R.id.tvRecommend));
        tvRecommend.setVisibility(View.GONE);
        tvRecommend.setText(R.string.btn_Recommend_text);
        TextView tvLocation = ((TextView) holder.getView(R.id.tv_unit));
        tvLocation.setVisibility(View.GONE);
        View rlContent = holder.getView(R.id.rlContent);
        AttachmentViewLayout llTopicForwardInfo = (AttachmentViewLayout) holder.getView(R.id.view_forward_info);
        tvCircle.setVisibility(View.GONE);
        holder.setGone(R.id.ivAttention, false);
        ivDown.setVisibility(View.GONE);
        // The more-menu arrow appears only when titleType is exactly "10"; any other value keeps
        // it hidden.
        if (StringUtils3.isEqual(titleType, "10")) {
            ivDown.setVisibility(View.VISIBLE);
        }
        // The recommend label appears only when recommend is 1, titleType is not "10", and the
        // creator is not already a friend by puid.
        if (recommend == 1 && !StringUtils3.isEqual(titleType, "10")) {
            if (contactHelper.isFriendByPuid(topic.getCreate_puid())) {
                tvRecommend.setVisibility(View.GONE);
            } else {
                tvRecommend.setVisibility(View.VISIBLE);
            }
            llRight.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
        }
        boolean isTextVisible = false;
        // Both strings pass through normalizeBlankLines, so runs of blank lines are collapsed and
        // null becomes "" before the blank and empty checks below.
        String noteTitle = normalizeBlankLines(topic.getTitle());
        String content = normalizeBlankLines(topic.getContent());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rlContent.getLayoutParams();


        // The content block's top margin follows the title: 10dp (converted to pixels) when a
        // title shows, 0 otherwise, so no gap is left above the content when there is no title.
        if (!StringUtils3.isBlank(noteTitle)) {
            tv_note_title.setVisibility(View.VISIBLE);
            params.topMargin = (int) DimensionUtils.dpToPx(context, 10.0F);
            isTextVisible = true;
            TextHighlightUtils.setHighlightedMulti(tv_note_title, noteTitle);
        } else {
            tv_note_title.setVisibility(View.GONE);
            params.topMargin = 0;
        }


        List<PrefixItem> prefix = topic.getPrefix();
        String prefixName = null;
        final PrefixItem.PrefixFolder prefixFolder;
        if (prefix != null && !prefix.isEmpty() && prefix.get(0) != null && prefix.get(0).getPrefixType() == 1) {  // 前缀为文件夹
            prefixFolder = prefix.get(0).getPrefixFolder();
            prefixName = prefixFolder.folderName;
        } else {
            prefixFolder = null;
        }

        // Because && binds tighter than ||, the block shows when the prefix list is non-empty or
        // the content is non-empty. A non-folder prefix with empty content still shows the block,
        // but with the folder label hidden.
        if (prefix != null && !prefix.isEmpty() || !StringUtils3.isEmpty(content)) {
            rlContent.setVisibility(View.VISIBLE);
            if (StringUtils3.isEmpty(prefixName)) {
                tv_Folder.setVisibility(View.GONE);
            } else {
                tv_Folder.setVisibility(View.VISIBLE);
                tv_Folder.setText(prefixName);
                // A new listener is set on each bind so the click captures this row's
                // prefixFolder, not one from a recycled item.
                tv_Folder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFolder(prefixFolder);
                    }
                });
            }

            // With no body text, the folder name alone is placed in the content view, fully
            // colored with the parsed ARGB value.
            if (TextUtils.isEmpty(content)) {
                tv_note_content.setVisibility(View.GONE);
                try {
                    if (!StringUtils3.isEmpty(prefixName) && prefixName != null) {
                        tv_note_content.setVisibility(View.VISIBLE);
                        SpannableString ss2 = new SpannableString(prefixName);
                        ss2.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffffff")), 0,
                                prefixName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv_note_content.setText(ss2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                tv_note_content.setVisibility(View.VISIBLE);
                try {
                    // The folder name is prepended to the content, and only its characters get the
                    // color span. For example, folder "Work" and content "plan" give "Workplan",
                    // with the span covering indices 0 to 4.
                    if (!StringUtils3.isEmpty(prefixName) && prefixName != null) {
                        String contentPersonal = prefixName + content;
                        SpannableString ss2 = new SpannableString(contentPersonal);
                        ss2.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffffff")), 0,
                                prefixName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        TextHighlightUtils.setHighlightedMulti(tv_note_content, ss2);
                    } else {
                        TextHighlightUtils.setHighlightedMulti(tv_note_content, content);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            isTextVisible = true;
        } else {
            rlContent.setVisibility(View.GONE);
        }


        List<TopicImage> contentImgs = topic.getContent_imgs();
        List<Attachment> attachments = topic.getAttachment();
        // The attachment list is copied into a new ArrayList, so the layouts below hold their own
        // list rather than the topic's instance.
        if (attachments != null) {
            attachments = new ArrayList<>(attachments);
        }
        // The last argument is true when title or content text is visible, or when there is at
        // least one attachment.
        vgImgLayout.setItems(contentImgs, topic.getContent_imgs_size(), attachments, isTextVisible || attachments != null && !attachments.isEmpty());
        // Outside search mode, any image or attachment shortens the text to 2/3/3 lines for
        // title/content/folder; otherwise the limits are 3/5/5.
        if (!searchMode && (contentImgs != null && !contentImgs.isEmpty() || attachments != null && !attachments.isEmpty())) {
            tv_note_title.setMaxLines(2);
            tv_note_content.setMaxLines(3);
            tv_Folder.setMaxLines(3);
        } else {
            tv_note_title.setMaxLines(3);
            tv_note_content.setMaxLines(5);
            tv_Folder.setMaxLines(5);
        }

        // True when the logged-in account's puid equals the creator's puid; the report option on
        // attachments is enabled only for other users' topics.
        final boolean mine = StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), topic.getCreate_puid());
        // A long press on any image or attachment opens the note menu anchored on the row
        // container, and always consumes the event.
        vgImgLayout.setOnOperateItemCallbacks(new DynamicItemImageAndVideoLayout.OnOperateItemCallbacks() {
            @Override
            public boolean onItemLongClick(Attachment attachment, View view) {
                if (itemListener != null) {
                    itemListener.onNoteMenu(dynamicDataInfo, holder.getView(R.id.container));
                }
                return true;
            }
        });

        if (attachments != null && !attachments.isEmpty()) {
            AttachmentShareHelper.bindLayoutLongClickWithReport(llTopicForwardInfo, !mine);

            llTopicForwardInfo.setCurrentId(String.valueOf(topic.getId()));
            llTopicForwardInfo.setVisibility(View.VISIBLE);
            // Starts the attachment strip at the first attachment whose title contains the search
            // keyword, or at index 0.
            int findIndex = findAttachmentIndex(attachments);
            llTopicForwardInfo.setAttachmentList(attachments, findIndex);
        } else {
            llTopicForwardInfo.setVisibility(View.GONE);
        }
        if (circle != null) {
            // The circle text set here is replaced further down by topic.getCircleName(), which is
            // the value the row ends up showing.
            tvCircle.setText(circle.getName());
        }
        tvCircle.setVisibility(View.VISIBLE);
        tvCreator.setText(topic.getCreaterName());
        tvCreator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ProfileIntents.createIntentWithUid(v.getContext(), topic.getCreate_puid(), topic.getCreaterId() + "");
                v.getContext().startActivity(intent);
            }
        });
        tvDate.setText(TimeUtils.formatUpdateTime(topic.getUpdate_time()));


        civAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onNoteComment(dynamicDataInfo);
                }
            }
        });
        // The read count is shown only to the creator, matched by uid or by puid, each compared as
        // a string.
        if (StringUtils3.isEqual(topic.getCreaterId() + "", AccountManager.getInstance().getAccount().getUid())
                || StringUtils3.isEqual(topic.getCreate_puid() + "", AccountManager.getInstance().getAccount().getPuid())) {
            tvReadPersonCount.setVisibility(View.VISIBLE);
            tvReadPersonCount.setText(context.getResources().getString(R.string.topiclist_code_Read) +
                    CountFormatter.formatPlain(topic.getReadPersonCount()));
            // The reader list opens only when someone has read the topic. Otherwise the listener
            // is cleared, so a recycled row cannot keep a click from another item.
            if (topic.getReadPersonCount() > 0) {
                tvReadPersonCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("topicId", "" + topic.getId());
                        bundle.putString("uuid", "" + topic.getUuid());
                        bundle.putInt("readCount", topic.getReadPersonCount());
                        FragmentLauncher.startFragment(context, TopicReaderFragment.class, bundle);
                    }
                });
            } else {
                tvReadPersonCount.setOnClickListener(null);
            }
        } else {
            tvReadPersonCount.setVisibility(View.GONE);
            tvReadPersonCount.setOnClickListener(null);
        }
        userFlower.setVisibility(View.GONE);
        if (circle != null) {
            // The avatar view shows the circle logo. Without a circle it is not reloaded here.
            loadAvatar(circle.getLogo(), civAvatar);
        }
        bindLastReply(topic.getLastReply(), holder);
        if (topic.getIsPraise() == 0) {
            ivPraise.setImageResource(R.drawable.dynamic_prise);
        } else {
            ivPraise.setImageResource(R.drawable.dynamic_prised);
        }
        // Zero or negative counts show the fixed label string instead of a number; the same rule
        // applies to replies below.
        if (topic.getPraise_count() <= 0) {
            tvPraise.setText(R.string.topic_like);
        } else {
            tvPraise.setText(CountFormatter.formatPlain(topic.getPraise_count()));
        }
        if (topic.getReply_count() <= 0) {
            tvComment.setText(R.string.topic_review);
        } else {
            tvComment.setText(CountFormatter.formatPlain(topic.getReply_count()));
        }

        // Clears any compound drawables on the circle label before its text is set.
        tvCircle.setCompoundDrawables(null, null, null, null);
        tvCircle.setText(topic.getCircleName());
        // In notebook context the circle label is hidden and no click listener is attached here.
        if (fromNoteBook) {
            tvCircle.setVisibility(View.GONE);
        } else {
            tvCircle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onNoteComment(dynamicDataInfo);
                    }
                }
            });
        }

        // titleType "12" hides the unit row and the recommend label, after the earlier steps may
        // have shown them.
        if (StringUtils3.isEqual(titleType, "12")) {
            holder.setGone(R.id.ll_unit, false);
            tvRecommend.setVisibility(View.GONE);
        }
        // Listeners are bound last, after all visibility decisions for this item have been made.
        bindClickListeners(holder, dynamicDataInfo);
    }

    /**
     * Casts folderId to int for GroupUtils, so a folder id above Integer.MAX_VALUE would wrap.
     */
    public final void openFolder(PrefixItem.PrefixFolder prefixFolder) {
        GroupUtils.openTopicFolder(context, prefixFolder.circleId, (int) prefixFolder.folderId,
                prefixFolder.folderName, null);
    }

    /**
     * Takes the keyword from the context only when it implements KeywordProvider, keeps only the
     * first comma-separated term, and returns the index of the first attachment whose title
     * contains that term. For example, "report,2023" searches "report"; ",abc" or "," yield an
     * empty term and return 0. With no match or no provider, the result is 0.
     */
    public final int findAttachmentIndex(List<Attachment> attachments) {
        KeywordProvider kp = null;
        if (context instanceof KeywordProvider) {
            kp = (KeywordProvider) context;
        }

        if (kp != null) {
            String keyword = kp.getKeyword();
            if (keyword.contains(",")) {
                String[] kvs = keyword.split(",");
                keyword = kvs.length > 0 ? kvs[0] : "";
            }

            if (StringUtils3.isEmpty(keyword) || attachments == null || attachments.isEmpty()) {
                return 0;
            }

            for (int i = 0; i < attachments.size(); i++) {
                String title = AttachmentHelper.getAttachmentTitle(attachments.get(i));
                if (!StringUtils3.isEmpty(title) && title.contains(keyword)) {
                    return i;
                }
            }
        }

        return 0;
    }

    /**
     * Sets the baseline visibility for every optional view of the row. bindTopic runs it first and
     * then adjusts from there; the checkbox container follows choiceMode.
     */
    public final void resetItemViews(BaseViewHolder helper) {
        helper.setGone(R.id.ivAttention, false);
        helper.setVisible(R.id.ivDown, true);
        helper.setGone(R.id.tvPrivateNote, false);
        helper.setVisible(R.id.rlReply, true);
        helper.setVisible(R.id.rlPraise, true);
        helper.setGone(R.id.iv_icon, false);
        helper.setGone(R.id.tv_notebook, false);
        helper.setGone(R.id.tv_unit, false);
        helper.setGone(R.id.tvAddFriend, false);
        helper.setGone(R.id.tvRecommend, false);
        helper.setVisible(R.id.ll_buttom_rlayout, true);
        helper.setVisible(R.id.ll_unit, true);
        helper.setVisible(R.id.rl_icon, true);
        helper.setVisible(R.id.view_forward_info, true);
        helper.setVisible(R.id.tv_time, true);
        helper.setVisible(R.id.rlContent, true);
        helper.setGone(R.id.tvReadCount, false);
        if (choiceMode) {
            helper.setGone(R.id.rlCheckContainer, true);
        } else {
            helper.setGone(R.id.rlCheckContainer, false);
        }
    }

    public final void loadAvatar(String avatarUrl, ImageView avatar) {
        ImageLoader2.loadImage(context, avatarUrl, avatar, com.gartetor.R.drawable.icon_user_head_portrait);
    }

    /**
     * Attaches one listener per click area of the row, each forwarding the same DynamicDataInfo to
     * a DynamicNoteListener callback.
     */
    public final void bindClickListeners(BaseViewHolder helper, DynamicDataInfo dynamicDataInfo) {
        helper.getView(R.id.rlCheckContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consumes the click so it does not reach the item underneath.
            }
        });
        // Chooses the callback by comparing the note's creator puid (from getNote(), not the
        // topic) with the current account: onNoteHide for one's own note, onNoteComment otherwise.
        helper.getView(R.id.ll_Note_Topic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils3.isEqual(dynamicDataInfo.getNote().getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                    if (itemListener != null) {
                        itemListener.onNoteHide(dynamicDataInfo);
                    }
                } else {
                    if (itemListener != null) {
                        itemListener.onNoteComment(dynamicDataInfo);
                    }
                }
            }
        });

        // The praise area forwards to onNoteDelete, the reply area to onNoteRemind, the share area
        // to onNoteUnshare, and the last-comment area to onNoteLike.
        helper.getView(R.id.rlPraise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemListener != null) {
                    itemListener.onNoteDelete(dynamicDataInfo);
                }
            }
        });
        helper.getView(R.id.rlReply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemListener != null) {
                    itemListener.onNoteRemind(dynamicDataInfo);
                }
            }
        });
        helper.getView(R.id.rlShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemListener != null) {
                    itemListener.onNoteUnshare(dynamicDataInfo);
                }
            }
        });

        helper.getView(R.id.llComment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemListener != null) {
                    itemListener.onNoteLike(dynamicDataInfo);
                }
            }
        });

        // The menu callback receives the tapped arrow view, which the listener can use as an
        // anchor.
        helper.getView(R.id.ivDown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemListener != null) {
                    itemListener.onNoteMoreMenu(dynamicDataInfo, view);
                }
            }
        });
    }

    /**
     * Shows the latest-reply strip and its divider when a reply exists, and hides both with GONE
     * otherwise, so no space is reserved.
     */
    public final void bindLastReply(final LastReply lastReply, final BaseViewHolder holder) {
        if (lastReply != null) {
            holder.setVisible(R.id.llComment, true);
            holder.setVisible(R.id.bottomLine, true);
            TextView tvCommentName = (TextView) holder.getView(R.id.tvCommentName);
            TextView tvCommentTime = (TextView) holder.getView(R.id.tvCommentTime);
            TextView tvComment = (TextView) holder.getView(R.id.tvComment);
            tvCommentName.setText(lastReply.getName() + "：");
            tvCommentName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String puid = null;
                    // A puid of zero or less is passed as null, so the profile is opened by uid
                    // alone; uid is always passed as a string.
                    if (lastReply.getPuid() > 0) {
                        puid = lastReply.getPuid() + "";
                    }
                    String uid = lastReply.getUid() + "";
                    Intent intent = ProfileIntents.createIntentWithUid(v.getContext(), puid, uid);
                    v.getContext().startActivity(intent);
                }
            });
            // A reply with empty text shows a fixed bracketed placeholder; otherwise smiley codes
            // are rendered through SmileUtils.
            if (StringUtils3.isEmpty(lastReply.getContent())) {
                tvComment.setText("[图片]");
            } else {
                tvComment.setText(SmileUtils.getSmiledText(context, lastReply.getContent(), true));
            }
            tvCommentTime.setText(TimeUtils.formatRelativeTime(lastReply.getTime(), context));
        } else {
            holder.setGone(R.id.llComment, false);
            holder.setGone(R.id.bottomLine, false);
        }
    }

    /**
     * Returns "" when StringUtils3 reports the input empty. Otherwise it replaces each newline
     * followed by one or more whitespace-only lines with a single newline, then trims. For
     * example, "a\n\n  \nb\n" becomes "a\nb\n" and then "a\nb"; a lone "\n" between lines is kept.
     */
    public static String normalizeBlankLines(String raw) {
        if (StringUtils3.isEmpty(raw)) {
            return "";
        }
        String replaced = Pattern.compile("(\\r?\\n(\\s*\\r?\\n)+)").matcher(raw).replaceAll("\n");
        replaced = replaced.trim();
        return StringUtils3.isEmpty(replaced) ? "" : replaced;
    }

    public void setItemListener(DynamicNoteListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setFromNoteBook(boolean fromNoteBook) {
        this.fromNoteBook = fromNoteBook;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitleType(String titleType) {
        this.titleType = titleType;
    }

    /**
     * Affects only rows bound after the call; rows already on screen keep their checkbox state
     * until rebound.
     */
    public void setChoiceMode(boolean choiceMode) {
        this.choiceMode = choiceMode;
    }

    /**
     * Read by bindTopic when it sets line limits, so it too applies on the next bind.
     */
    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    /**
     * Stores the caller's list instance as is; no copy is made.
     */
    public void setListSelected(ArrayList<DynamicDataInfo> list) {
        this.listSelected = list;
    }
}
