/*
 * Drives a RecyclerView list for editing many items of a group at once: an optional header row,
 * then topic folders, then topics, then any footer views, all reached through one flat position
 * index. getItemCount, getItemViewType and getItem share that index layout, so the header flag,
 * the two lists and the footers must change only together with a notify call. Binding reads check
 * state from the ItemActionListener and reports taps, checks, long presses and header actions back
 * to it, while share, praise, reply and folder-link taps go to the OperateCallbacks. Checking is
 * capped by the combined size of the two selected lists against maxSelectCount.
 */
package com.elnoren.mobile.group.topic;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.format.CountFormatter;
import app.util4.ImageUrlUtils;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.common.FooterViewHolder;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.branch.TopicRootAdapter;
import com.elnoren.mobile.group.widget.EditTopicItemView;
import com.elnoren.mobile.note.widget.DynamicItemImageAndVideoLayout;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import com.gartetor.widget.ListFooter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Header rows come from header_label_edit_recycle, folder rows from layout_edit_topicfolder, topic
 * rows from EditTopicItemView, and footer rows wrap an added footer view; showViewType switches
 * folder rows between check mode and plain click mode.
 */
@NBSInstrumented
public class BatchEditTopicFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * Source of the header counts and permissions; while it is null the header row binds only its
     * outer visibility.
     */
    public Group group;
    /**
     * Receives share, praise and reply taps and supplies the current class for folder links; it
     * must be set before any of those taps happen.
     */
    public TopicRootAdapter.OperateCallbacks operateCallbacks;
    public PersonGroupDataManager contacts;
    /**
     * Kept by reference, not copied, so the caller's changes show after a notify call. Folders
     * always occupy the positions before topics.
     */
    public List<TopicFolder> folders;
    public List<Topic> topics;
    /**
     * When true, folder rows outside view type 3 are drawn unchecked with the gray box and ignore
     * taps.
     */
    public boolean selectAll;
    /**
     * Mode switch read during binding: 1 gives plain clickable folders without checkboxes, 1 and 3
     * hide the header's whole layout and block the sort hint bar, and 0 hides the header's folder
     * entry.
     */
    public int showViewType;
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder; they must stay distinct from one another.
     */
    public int TYPE_FOLDER = 0;
    public int TYPE_TOPIC = 1;
    public int TYPE_HEADER = 2;
    public int TYPE_FOOTER = 5;
    public ItemActionListener listener;
    /**
     * Doubles as the header flag: when true, position 0 is the header row and every other row
     * shifts down by one.
     */
    public boolean showSortHintBar = false;//是否显示排序提示
    /**
     * Upper limit for selected folders plus selected topics together; a new check is refused once
     * the sum reaches it.
     */
    public int maxSelectCount = 100;
    /**
     * Code in this class only reads these lists, for the limit check; they are replaced through
     * setSelectedFolders and setSelectedTopics.
     */
    public ArrayList<TopicFolder> selectedFolders = new ArrayList<TopicFolder>();
    public ArrayList<Topic> selectedTopics = new ArrayList<Topic>();
    /**
     * Only stored and returned by this class.
     */
    public boolean footIsShow;

    /**
     * Stores both lists directly, so the caller keeps ownership and must call a notify method
     * after changing them.
     */
    public BatchEditTopicFolderAdapter(Context context, List<TopicFolder> mTopicFolders, List<Topic> topicList) {
        this.context = context;
        this.folders = mTopicFolders;
        this.topics = topicList;
        contacts = PersonGroupDataManager.getInstance(context);
    }

    public boolean isSortHintBarShown() {
        return showSortHintBar;
    }

    /**
     * Forces the bar off in view types 1 and 3, then refreshes everything only when the value
     * really changes, because adding or removing the header shifts every position by one. Call
     * setShowViewType first so this check sees the right mode.
     */
    public void setShowSortHintBar(boolean show) {
        if (showViewType == 1 || showViewType == 3)
            show = false;
        if (this.showSortHintBar != show) {
            this.showSortHintBar = show;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Only stores the mode; it neither refreshes the list nor re-checks the sort hint bar.
     */
    public void setShowViewType(int showViewType) {
        this.showViewType = showViewType;
    }

    public void setOperateCallbacks(TopicRootAdapter.OperateCallbacks operateCallbacks) {
        this.operateCallbacks = operateCallbacks;
    }

    /**
     * Maps an adapter position to its item in the same order as getItemViewType. Example with the
     * header shown, 3 folders and 5 topics: position 0 gives null, 1 to 3 give folders 0 to 2, 4
     * to 8 give topics 0 to 4, and 9 gives footer 0.
     */
    public Object getItem(int position) {
        if (isSortHintBarShown()) {
            if (position == 0) {
                return null;
            } else {
                position = position - 1;
            }
        }

        if (position < folders.size()) {
            return folders.get(position);
        } else if (position < folders.size() + topics.size()) {
            return topics.get(position - folders.size());
        } else {
            // Positions past both lists index into the footer views, so this stays in range only
            // up to getItemCount minus one.
            return footers.get(position - folders.size() - topics.size());
        }
    }

    @Override
    public int getItemCount() {
        // Folders plus topics plus one header row when the hint bar is shown plus every footer;
        // the example in getItem with one footer gives 10.
        return folders.size() + topics.size() + (isSortHintBarShown() ? 1 : 0) + footers.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns the position itself, so an id moves whenever rows are inserted or removed above
        // it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Same offset rule as getItem: the header takes position 0 and the rest are looked up one
        // lower.
        if (showSortHintBar) {
            if (position == 0) {
                return TYPE_HEADER;
            } else {
                position = position - 1;
            }
        }
        if (position < folders.size()) {
            return TYPE_FOLDER;
        } else if (position < folders.size() + topics.size()) {
            return TYPE_TOPIC;
        } else {
            return TYPE_FOOTER;
        }
    }

    /**
     * Only stores the flag; folder rows reflect it after their next bind.
     */
    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        final int positionLast = position;
        final int itemViewType = getItemViewType(position);
        if (itemViewType == TYPE_HEADER) {
            final HeaderViewHolder holder = (HeaderViewHolder) viewholder;
            if (showViewType == 1 || showViewType == 3) {
                holder.allLayout.setVisibility(View.GONE);
            } else {
                holder.allLayout.setVisibility(View.VISIBLE);
            }

            // With no group set, only the outer layout visibility is updated; the entries keep
            // whatever state the recycled view had.
            if (group != null) {
                GroupAuth groupAuth = group.getGroupAuth();
                if (groupAuth != null) {
                    // count is pending topics and replyConut pending replies; the topic entry
                    // needs the showTopicCheck permission, a positive count and either the
                    // modify-name or the add-member right.
                    int count = group.getTopicNeedCheckCount();
                    int replyConut = group.getReplyNeedCheckCount();
                    boolean isAudited = group.getReplyNeedCheck() == 1;
                    boolean isComment = groupAuth.getShowTopicCheck() == 1 && count > 0 && (groupAuth.getModifyName() == 1 || groupAuth.getAddMem() == 1);
                    // Cleared first so a recycled header never shows an old number when no branch
                    // sets it.
                    holder.labelView.setText("");
                    // Both kinds pending: the label shows their sum, so 3 topics and 2 replies
                    // show 5, and a tap reports (1, 2). The next branches report (1, 0) for topics
                    // alone and (1, 1) for replies alone.
                    if (isAudited && isComment && count > 0 && replyConut > 0)//都有
                    {
                        holder.viewLayout.setVisibility(View.VISIBLE);
                        holder.labelView.setText("" + (count + replyConut));
                        holder.checkDesView.setText(context.getString(R.string.topic_comment_review));
                        holder.viewLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v);
                                if (listener != null) {
                                    listener.onHeaderAction(1, 2);
                                }
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                    } else if (isComment && count > 0) {
                        holder.viewLayout.setVisibility(View.VISIBLE);
                        holder.checkDesView.setText(context.getString(R.string.topic_audit_in));
                        holder.labelView.setText("" + count);
                        holder.viewLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v);
                                if (listener != null) {
                                    listener.onHeaderAction(1, 0);
                                }
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                    } else if (isAudited && replyConut > 0) {
                        holder.viewLayout.setVisibility(View.VISIBLE);
                        holder.checkDesView.setText(context.getString(R.string.comment_review_tab));
                        holder.labelView.setText("" + replyConut);
                        holder.viewLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v);
                                if (listener != null) {
                                    listener.onHeaderAction(1, 1);
                                }
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                    } else {
                        // The listener is cleared along with hiding the entry so a reused header
                        // cannot fire an old action.
                        holder.viewLayout.setVisibility(View.GONE);
                        holder.viewLayout.setOnClickListener(null);
                    }

                    // The recycle bin entry shows the group's recycle count and reports (2, 0) on
                    // tap.
                    if (groupAuth.getShowRecycleBin() == 1) {
                        holder.viewLayout1.setVisibility(View.VISIBLE);
                        holder.labelView1.setText("" + group.getRecycleCount());
                        holder.viewLayout1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v);
                                if (listener != null) {
                                    listener.onHeaderAction(2, 0);
                                }
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                    } else {
                        holder.viewLayout1.setVisibility(View.GONE);
                    }
                    // Long presses on every header entry go to onLongPress; returning false leaves
                    // the event unconsumed.
                    holder.viewLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View pView) {
                            NBSActionInstrumentation.onLongClickEventEnter(pView, this);
                            if (listener != null) {
                                listener.onLongPress();
                            }
                            NBSActionInstrumentation.onLongClickEventExit();
                            return false;
                        }
                    });
                    holder.viewLayout1.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View pView) {
                            NBSActionInstrumentation.onLongClickEventEnter(pView, this);
                            if (listener != null) {
                                listener.onLongPress();
                            }
                            NBSActionInstrumentation.onLongClickEventExit();
                            return false;
                        }
                    });

                    // The label entry needs the modify-name or add-member right; it shows the
                    // label count, 0 when the list is null or empty, and reports (3, 0) on tap.
                    if (groupAuth.getModifyName() != 1 && groupAuth.getAddMem() != 1) {
                        holder.viewLabelLayout.setVisibility(View.GONE);
                    } else {
                        holder.viewLabelLayout.setVisibility(View.VISIBLE);
                        if (null != group.getCircleLabel() && !group.getCircleLabel().isEmpty()) {
                            holder.manageLabelView.setText("" + group.getCircleLabel().size());
                        } else {
                            holder.manageLabelView.setText("0");
                        }
                        holder.viewLabelLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v);
                                if (listener != null) {
                                    listener.onHeaderAction(3, 0);
                                }
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                        holder.viewLabelLayout.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View pView) {
                                NBSActionInstrumentation.onLongClickEventEnter(pView, this);
                                if (listener != null) {
                                    listener.onLongPress();
                                }
                                NBSActionInstrumentation.onLongClickEventExit();
                                return false;
                            }
                        });
                        // Dept id 10000 picks the classtag string; any other id uses the general
                        // tag string.
                        if (group != null && group.getDeptId() == 10000) {//班级类型圈子
                            holder.labelTextView.setText(R.string.pcenter_group_topic_groupsetting_classtag);
                        } else {
                            holder.labelTextView.setText(R.string.pcenter_group_topic_groupsetting_tag);
                        }
                    }

                } else {
                    // Without permission data all three entries are hidden.
                    holder.viewLayout.setVisibility(View.GONE);
                    holder.viewLayout1.setVisibility(View.GONE);
                    holder.viewLabelLayout.setVisibility(View.GONE);
                }
                // The folder entry is hidden only in view type 0, but its listener, reporting (4,
                // 0), is set in every mode.
                if (showViewType == 0)
                    holder.folderLayout.setVisibility(View.GONE);
                else
                    holder.folderLayout.setVisibility(View.VISIBLE);

                holder.folderLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        if (listener != null)
                            listener.onHeaderAction(4, 0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        } else if (itemViewType == TYPE_FOLDER) {
            final FolderViewHolder holder = (FolderViewHolder) viewholder;
            // The position goes through getItem, so the header offset is applied.
            final TopicFolder folder = (TopicFolder) getItem(positionLast);
            holder.nameView.setText(folder.getName());
            // Without a listener only the name is bound; check state and click handling stay as
            // the recycled view left them.
            if (listener == null) return;
            // In this mode the row also shows the folder's count, and a tap reaches onFolderClick
            // instead of toggling a check.
            if (showViewType == 1) {// 不能选，直接点击
                holder.checkBox.setVisibility(View.GONE);
                holder.sortIcon.setVisibility(View.GONE);
                holder.countView.setText("" + folder.getCount());
                holder.countView.setVisibility(View.VISIBLE);
                ViewHelper.setOnClick(holder.container, v -> onFolderClick(folder, v));
            } else {
                // Checkboxes work normally unless select-all is on; view type 3 ignores
                // select-all.
                if (!selectAll || showViewType == 3) {
                    holder.checkBox.setChecked(listener.isFolderChecked(folder));
                    holder.checkBox.setButtonDrawable(com.gartetor.R.drawable.checkbox_group_member);
                    holder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            // State is read from the listener rather than the checkbox, so the
                            // listener owns selection. A new check is refused with a toast once
                            // the selected total reaches maxSelectCount, while unchecking always
                            // goes through. Example with the limit 100: 60 folders and 40 topics
                            // selected blocks a further check.
                            boolean isFolderChecked = listener.isFolderChecked(folder);
                            if (selectedTopics.size() + selectedFolders.size() >= maxSelectCount && !isFolderChecked) {
                                CxToast.makeText(context, context.getString(R.string.group_choose_max_count, maxSelectCount)).show();
                            } else {
                                holder.checkBox.setChecked(!isFolderChecked);
                                listener.onFolderCheckChanged(folder, !isFolderChecked);
                            }
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                } else {
                    // Select-all state: the row is drawn unchecked in gray and taps are ignored.
                    holder.container.setOnClickListener(null);
                    holder.checkBox.setChecked(false);
                    holder.checkBox.setButtonDrawable(R.drawable.checkbox_group_member_gray);
                }
                // The box itself takes no clicks, so every toggle goes through the container
                // handler and its limit check.
                holder.checkBox.setClickable(false);
                holder.sortIcon.setVisibility(View.VISIBLE);
                // Any touch on the sort icon hands the holder to onFolderTouched; returning false
                // lets the touch carry on to the view.
                holder.sortIcon.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (listener != null)
                            listener.onFolderTouched(holder);
                        return false;
                    }
                });
            }
        } else if (itemViewType == TYPE_TOPIC) {
            TopicViewHolder holder = (TopicViewHolder) viewholder;
            // The reply area and bottom divider are hidden on every topic row in this list.
            holder.replyContainer.setVisibility(View.GONE);
            holder.bottomDeliverView.setVisibility(View.GONE);
            Topic topic = (Topic) getItem(positionLast);
            bindTopic(holder, topic);
        } else if (itemViewType == TYPE_FOOTER) {
            // A footer that is a ListFooter gets loadMore called each time its row is bound.
            Object item = getItem(positionLast);
            if (item instanceof ListFooter) {
                ListFooter footerLoader = (ListFooter) item;
                footerLoader.loadMore();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(context).inflate(R.layout.header_label_edit_recycle, parent, false);
            return new HeaderViewHolder(view);
        }
        if (viewType == TYPE_FOLDER) {
            // Inflated without a parent, so the root's layout attributes from the XML are not
            // applied.
            View view = LayoutInflater.from(context).inflate(R.layout.layout_edit_topicfolder, null);
            return new FolderViewHolder(view);
        }
        if (viewType == TYPE_TOPIC) {
            EditTopicItemView view = new EditTopicItemView(context);
            return new TopicViewHolder(view);
        }
        if (viewType == TYPE_FOOTER) {
            // Every footer row wraps the first added footer view, so one must be added before a
            // footer position can be created.
            return new FooterViewHolder(footers.get(0));
        }
        // Any unknown view type falls back to a topic row.
        EditTopicItemView view = new EditTopicItemView(context);
        return new TopicViewHolder(view);
    }

    /**
     * Needs listener to be set, since the check state is read from it directly. A tap anywhere on
     * the row toggles the check and a long press goes to onTopicLongClick; the helpers below then
     * fill author, time, actions, content, images, attachments and tags, most of them setting
     * visibility both ways so a recycled row carries nothing over.
     */
    public final void bindTopic(final TopicViewHolder holder, final Topic topic) {
        holder.selectorCheckBox.setChecked(listener.isTopicChecked(topic));
        holder.selectorCheckBox.setClickable(false);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                toggleTopicChecked(holder, topic);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View pView) {
                NBSActionInstrumentation.onLongClickEventEnter(pView, this);
                if (listener != null) {
                    listener.onTopicLongClick(topic);
                }
                NBSActionInstrumentation.onLongClickEventExit();
                return false;
            }
        });
        // Requests a square version of the author photo at size 120, passing the default head
        // portrait drawable along.
        ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(topic.getPhoto(), 120),
                holder.avatar, com.gartetor.R.drawable.icon_user_head_portrait);
        holder.authorView.setText(topic.getCreaterName());
        bindGone(holder, topic);
        bindActions(holder, topic);
        hideAttention(holder, topic);
        bindUnreadTag(holder.unreadTag, topic);

        holder.unitView.setText(topic.getCreaterFacility());
        // The unit text is filled in but the view is always hidden on this screen.
        holder.unitView.setVisibility(View.GONE);
        bindContent(holder, topic);
        bindImages(holder, topic);
        bindAttachment(holder, topic);
        bindTags(holder, topic);
    }

    /**
     * Same rule as folder rows: state comes from the listener, a new check is refused with a toast
     * when selected folders plus topics reach maxSelectCount, and unchecking is always allowed;
     * the checkbox is updated before the listener is told.
     */
    public final void toggleTopicChecked(TopicViewHolder holder, Topic topic) {
        boolean isTopicChecked = listener.isTopicChecked(topic);
        if (selectedTopics.size() + selectedFolders.size() >= maxSelectCount && !isTopicChecked) {
            CxToast.makeText(context, context.getString(R.string.group_choose_max_count, maxSelectCount)).show();
        } else {
            holder.selectorCheckBox.setChecked(!isTopicChecked);
            listener.onTopicCheckChanged(topic, !isTopicChecked);
        }
    }

    /**
     * A new TagAdapter is built on every bind, inflating one tag view per TopicTagsInfo that shows
     * its name; a null topic or a null or empty label list hides the tag area.
     */
    public final void bindTags(final TopicViewHolder holder, final Topic topic) {
        if (topic == null) {
            holder.tabsView.setVisibility(View.GONE);
            return;
        }
        List<TopicTagsInfo> label = topic.getLabel();
        if (label == null || label.isEmpty()) {
            holder.tabsView.setVisibility(View.GONE);
        } else {
            holder.tabsView.setVisibility(View.VISIBLE);
            TagAdapter tagAdapter = new TagAdapter(label) {
                @Override
                public View getView(FlowLayout parent, int position, Object t) {
                    View view = LayoutInflater.from(context).inflate(R.layout.layout_topic_list_tabs, null);
                    TextView tvTabName = (TextView) view.findViewById(R.id.tv_tab_name);
                    if (t instanceof TopicTagsInfo) {
                        tvTabName.setText(("" + ((TopicTagsInfo) t).getName()));
                    }
                    return view;
                }
            };
            holder.tagsLayout.setAdapter(tagAdapter);
        }
    }

    /**
     * Shows the tag only when getAlreadlyRead returns 1; any other value hides it.
     */
    public final void bindUnreadTag(ImageView ivUnreadTag, Topic item) {
        if (item.getAlreadlyRead() == 1) {
            ivUnreadTag.setVisibility(View.VISIBLE);
        } else {
            ivUnreadTag.setVisibility(View.GONE);
        }
    }


    /**
     * Shows the formatted create time only when it is positive, wires share, praise and reply taps
     * to operateCallbacks, and labels the praise and reply buttons with a word when their count is
     * zero or less, otherwise with the formatted count.
     */
    public final void bindActions(final TopicViewHolder holder, final Topic topic) {
        long time = topic.getCreate_time();
        if (time > 0) {
            holder.publishTimeView.setText(TimeUtils.formatPostTime(time));
            holder.publishTimeView.setVisibility(View.VISIBLE);
        } else {
            holder.publishTimeView.setVisibility(View.GONE);
        }

        // Share
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                operateCallbacks.onShare(topic);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.shareButton.setText(R.string.topic_share);

        // Praise
        if (topic.getPraise_count() <= 0) {
            holder.praiseButton.setText(R.string.topic_like);
        } else {
            holder.praiseButton.setText(CountFormatter.formatCount(topic.getPraise_count()));
        }
        // isPraise 0 picks the unpraised icon; any other value picks the praised one.
        if (0 == topic.getIsPraise()) {
            holder.praiseButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dynamic_prise, 0, 0, 0);
        } else {
            holder.praiseButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dynamic_prised, 0, 0, 0);
        }
        holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                operateCallbacks.onPraise(topic);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Reply
        int count = topic.getReply_count();
        if (count <= 0) {
            holder.replyButton.setText(context.getString(R.string.topic_review));
        } else {
            holder.replyButton.setText(CountFormatter.formatCount(topic.getReply_count()));
        }
        holder.replyCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                operateCallbacks.onReply(topic);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Hides the flower statistics view on every topic row.
     */
    public final void bindGone(TopicViewHolder holder, final Topic topic) {
        holder.flowerView.setVisibility(View.GONE);
    }

    public final void hideAttention(TopicViewHolder holder, final Topic topic) {
        holder.attentionButton.setVisibility(View.GONE);

    }

    /**
     * Title and content rows are hidden when empty or when the topic is an active topic. A type 1
     * prefix folder is put in front of the content so it can later become a link. Content then
     * gets whatever lines the title leaves from a shared budget of 4, and a choice tag is placed
     * on the title or the content.
     */
    public final void bindContent(TopicViewHolder holder, Topic topic) {
        // Content
        holder.contentView.setMaxLines(4);
        String content = topic.getContent();
        holder.contentView.setText(content);

        // Title
        holder.titleView.setMaxLines(4);
        String title = topic.getTitle();
        if (StringUtils3.isBlank(title)) {
            title = "";
        }
        holder.titleView.setText(title);

        PrefixItem.PrefixFolder prefixFolder = null;
        if (StringUtils3.isEmpty(title) || topic.isActiveTopic()) {
            holder.titleLayout.setVisibility(View.GONE);
        } else {
            holder.titleLayout.setVisibility(View.VISIBLE);
        }

        // Only the first prefix item is used, and only when its type is 1 and it carries a folder.
        if (topic.getPrefix() != null && !topic.getPrefix().isEmpty()) {
            PrefixItem prefixItem = topic.getPrefix().get(0);
            if (prefixItem != null && prefixItem.getPrefixType() == 1 && prefixItem.getPrefixFolder() != null) {
                prefixFolder = prefixItem.getPrefixFolder();
                // Example: folder name "Notes" and content "hello" give "Noteshello", so
                // bindHighlightedText finds the name at index 0.
                content = prefixFolder.folderName + content;
            }
        }

        // Checked after the prefix is added, so a topic with empty text but a prefix folder still
        // shows its content row.
        if (StringUtils3.isEmpty(content) || topic.isActiveTopic()) {
            holder.textLayout.setVisibility(View.GONE);
        } else {
            holder.textLayout.setVisibility(View.VISIBLE);
        }

        // 控制显示的高度
        int lines = 0;
        // The title is measured with no size bound, and its height divided by 18sp in pixels
        // estimates its line count.
        if (holder.titleLayout.getVisibility() == View.VISIBLE) {
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            holder.titleView.measure(widthMeasureSpec, heightMeasureSpec);
            // Example: a measured height of 108 px with 18sp equal to 54 px gives 2 lines, leaving
            // the content at most 2 lines.
            lines = (int) (holder.titleView.getMeasuredHeight() / DimensionUtils.spToPx(context, 18f));
        }

        if (lines < 4) {
            holder.contentView.setMaxLines(4 - lines);
        } else {
            // A title of 4 or more estimated lines hides the content row entirely.
            holder.textLayout.setVisibility(View.GONE);
        }

        // Both tags are reset first because the view may be recycled from a choice topic.
        holder.titleTagView.setVisibility(View.GONE);
        holder.textTagView.setVisibility(View.GONE);

        // For a choice topic the tag goes on the title when the title is shown or when both rows
        // are hidden, and then the title row is forced visible to carry the tag; otherwise it goes
        // on the visible content row.
        if (topic.getChoice() == 1) {
            if (holder.titleLayout.getVisibility() == View.VISIBLE || (holder.titleLayout.getVisibility() == View.GONE && holder.textLayout.getVisibility() == View.GONE)) {
                holder.titleTagView.setVisibility(View.VISIBLE);
                holder.textTagView.setVisibility(View.GONE);
                holder.titleLayout.setVisibility(View.VISIBLE);
            } else if (holder.textLayout.getVisibility() == View.VISIBLE) {
                holder.textTagView.setVisibility(View.VISIBLE);
            }
        }

        // The title never gets a link; the content gets one when a prefix folder with a non-blank
        // name was found.
        bindHighlightedText(title, holder.titleView, null);
        bindHighlightedText(content, holder.contentView, prefixFolder);
    }

    /**
     * Sets plain text unless a prefix folder with a non-blank name is given. Then the first
     * occurrence of the name gets a clickable span that opens that folder through GroupUtils with
     * the current class from operateCallbacks, drawn in the fixed color without underline. If the
     * name is not found, the loop is left and the view keeps its earlier text. Exceptions are
     * printed and swallowed.
     */
    public final void bindHighlightedText(String text, TextView textView, PrefixItem.PrefixFolder prefixFolder) {
        if (StringUtils3.isEmpty(text)) {
            text = "";
        }
        try {
            // The do-while(false) only gives break a place to jump to; the body runs once.
            do {
                if (null != prefixFolder && !StringUtils3.isBlank(prefixFolder.folderName)) {
                    String folderName = prefixFolder.folderName;
                    int firstIndex = text.indexOf(folderName);
                    String oldText = text;
                    if (firstIndex >= 0) {
                        SpannableString spannableText = new SpannableString(oldText);
                        spannableText.setSpan(
                                new ClickableSpan() {
                                    @Override
                                    public void onClick(View widget) {
                                        NBSActionInstrumentation.onClickEventEnter(widget);
                                        // folderId is cast to int for openTopicFolder.
                                        GroupUtils.openTopicFolder(context, prefixFolder.circleId, (int) prefixFolder.folderId, prefixFolder.folderName, operateCallbacks.getCurrentClass());
                                        NBSActionInstrumentation.onClickEventExit();
                                    }

                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        super.updateDrawState(ds);
                                        ds.setUnderlineText(false);
                                        ds.setColor(Color.parseColor("#0099FF"));
                                    }
                                },
                                firstIndex,
                                firstIndex + prefixFolder.folderName.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // Without LinkMovementMethod the ClickableSpan would be drawn but would
                        // not react to taps.
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                        textView.setText(spannableText);
                    } else
                        break;
                } else {
                    textView.setText(text);
                }
                return;
            } while (false);
        } catch (Exception pE) {
            pE.printStackTrace();
            return;
        }
    }

    /**
     * The image area is hidden first and shown only when the topic has at least one content image.
     */
    public final void bindImages(final TopicViewHolder holder, final Topic topic) {
        holder.imageLayout.setVisibility(View.GONE);
        List<TopicImage> contentImgs = topic.getContent_imgs();
        if (contentImgs != null && !contentImgs.isEmpty()) {
            holder.imagesView.setItems(contentImgs, null);
            holder.imagesView.setVisibility(View.VISIBLE);
            holder.imageLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hidden when the attachment list is null or empty; otherwise shown with the item click
     * listener cleared.
     */
    public final void bindAttachment(TopicViewHolder holder, Topic topic) {
        // Attachment
        if (topic.getAttachment() == null || topic.getAttachment().isEmpty()) {
            holder.attachmentView.setVisibility(View.GONE);
        } else {
            holder.attachmentView.setOnItemClickListener(null);
            holder.attachmentView.setAttachmentList(topic.getAttachment(), 0);
            holder.attachmentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Views of one folder row; the whole holder is passed to the listener through onFolderTouched.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final CheckBox checkBox;
        public final ImageView sortIcon;
        public final View container;
        public final TextView countView;

        public FolderViewHolder(View pV) {
            super(pV);
            nameView = (TextView) pV.findViewById(R.id.tvName);
            sortIcon = (ImageView) pV.findViewById(R.id.iv_sort);
            checkBox = (CheckBox) pV.findViewById(R.id.cbSelect);
            container = pV.findViewById(R.id.rlContainer);
            countView = (TextView) pV.findViewById(R.id.tv_group_count);
        }
    }

    /**
     * Handles a folder tap in view type 1, wrapped in the instrumentation enter and exit calls
     * like the other click handlers; does nothing without a listener.
     */
    private void onFolderClick(TopicFolder folder, View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (listener != null) {
            listener.onFolderClick(folder);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Callbacks the adapter uses for both state and events: isFolderChecked and isTopicChecked are
     * the source of truth for check marks, and the change callbacks get the new value.
     * onHeaderAction receives (1, 0) pending topics only, (1, 1) pending replies only, (1, 2)
     * both, (2, 0) recycle bin, (3, 0) labels and (4, 0) folder entry.
     */
    public interface ItemActionListener {
        void onFolderCheckChanged(TopicFolder folder, boolean checked);

        void onTopicCheckChanged(Topic topic, boolean checked);

        boolean isFolderChecked(TopicFolder folder);

        boolean isTopicChecked(Topic topic);

        void onHeaderAction(int type, int position);

        void onFolderTouched(FolderViewHolder holder);

        void onLongPress();

        void onFolderClick(TopicFolder folder);

        void onTopicLongClick(Topic topic);
    }

    /**
     * Finds every view of a topic row once at creation. The itemView field hides the base class
     * field of the same name and holds the same view.
     */
    public class TopicViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public CheckBox selectorCheckBox;
        public CircleImageView avatar;
        public TextView authorView;
        public StatisUserDataView flowerView;
        public Button attentionButton;
        public TextView unitView;
        public View titleLayout;
        public TextView titleView;
        public TextView titleTagView;
        public View textLayout;
        public TextView contentView;
        public TextView textTagView;
        public View imageLayout;
        public DynamicItemImageAndVideoLayout imagesView;
        public AttachmentViewLayout attachmentView;
        public View replyLayout;
        public TextView replierView;
        public TextView replyTextView;
        public TextView publishTimeView;
        public TextView shareButton;
        public TextView praiseButton;
        public TextView replyButton;
        public View contentCover;
        public View attachmentCover;
        public ImageView unreadTag;
        public android.widget.FrameLayout praiseLayout;
        public android.widget.FrameLayout shareLayout;
        public android.widget.FrameLayout replyCountLayout;
        public View deliverView;
        public View bottomDeliverView;
        public View viewCover;
        public RelativeLayout countLayout;
        public LinearLayout replyContainer;
        public View tabsView;
        public TagFlowLayout tagsLayout;

        public TopicViewHolder(View pV) {
            super(pV);
            itemView = pV;
            selectorCheckBox = (CheckBox) pV.findViewById(R.id.cb_selector);
            avatar = (CircleImageView) pV.findViewById(R.id.iv_avatar);
            authorView = (TextView) pV.findViewById(R.id.tv_author);
            flowerView = (StatisUserDataView) pV.findViewById(R.id.flower);

            attentionButton = (Button) pV.findViewById(R.id.btn_attention);
            unitView = (TextView) pV.findViewById(R.id.tv_unit);

            titleLayout = pV.findViewById(R.id.title);
            titleView = (TextView) pV.findViewById(R.id.tv_title);
            titleTagView = (TextView) pV.findViewById(R.id.tv_title_tag);
            textLayout = pV.findViewById(R.id.text);
            contentView = (TextView) pV.findViewById(R.id.tv_text);
            textTagView = (TextView) pV.findViewById(R.id.tv_text_tag);
            imageLayout = pV.findViewById(R.id.image);
            imagesView = (DynamicItemImageAndVideoLayout) pV.findViewById(R.id.vg_images);
            attachmentView = (AttachmentViewLayout) pV.findViewById(R.id.attachment);

            // replyLayout and replyContainer both look up R.id.reply.
            replyLayout = pV.findViewById(R.id.reply);
            replierView = (TextView) pV.findViewById(R.id.tv_replier);
            replyTextView = (TextView) pV.findViewById(R.id.tv_reply_text);
            publishTimeView = (TextView) pV.findViewById(R.id.tv_publish_time);
            shareButton = (TextView) pV.findViewById(R.id.btn_share);
            praiseButton = (TextView) pV.findViewById(R.id.btn_praise);
            replyButton = (TextView) pV.findViewById(R.id.btn_reply);
            contentCover = pV.findViewById(R.id.content_cover);
            attachmentCover = pV.findViewById(R.id.attachment_cover);
            unreadTag = (ImageView) pV.findViewById(R.id.ivUnreadTag);
            praiseLayout = (android.widget.FrameLayout) pV.findViewById(R.id.flPraise);
            shareLayout = (android.widget.FrameLayout) pV.findViewById(R.id.flShare);
            replyCountLayout = (android.widget.FrameLayout) pV.findViewById(R.id.flReply);
            deliverView = pV.findViewById(R.id.dliver);
            bottomDeliverView = pV.findViewById(R.id.bottom_dliver);
            viewCover = pV.findViewById(R.id.view_cover);
            countLayout = (RelativeLayout) pV.findViewById(R.id.count);
            replyContainer = (LinearLayout) pV.findViewById(R.id.reply);

            tabsView = pV.findViewById(R.id.ll_tabs_view);
            tagsLayout = (TagFlowLayout) pV.findViewById(R.id.id_flowlayout_tags);
        }
    }

    /**
     * Header row views: viewLayout is the review entry, viewLayout1 the recycle bin entry,
     * viewLabelLayout the label entry and folderLayout the folder entry, each with its count text.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView labelView1;
        public final View folderLayout;
        public final View viewLayout;
        public final TextView checkDesView;
        public final TextView labelView;
        public final View allLayout;
        public final View viewLayout1;
        public final View viewLabelLayout;
        public final TextView manageLabelView;
        public final TextView labelTextView;

        public HeaderViewHolder(View pV) {
            super(pV);
            allLayout = pV.findViewById(R.id.ll_all_layout);
            viewLayout = pV.findViewById(R.id.ll_view);
            checkDesView = (TextView) pV.findViewById(R.id.tv_check_des);
            labelView = (TextView) pV.findViewById(R.id.tv_label);
            viewLayout1 = pV.findViewById(R.id.ll_view1);
            labelView1 = (TextView) pV.findViewById(R.id.tv_label1);
            viewLabelLayout = pV.findViewById(R.id.ll_viewLabel);
            manageLabelView = (TextView) pV.findViewById(R.id.tv_mangeLabel);
            folderLayout = pV.findViewById(R.id.ll_folder_view);
            labelTextView = (TextView) pV.findViewById(R.id.tv_labelText);
        }
    }

    /**
     * Footer views in insertion order after all topics; the initializer runs before the
     * constructor body, so getItemCount can use the list at once.
     */
    public List<View> footers = new ArrayList<>();

    /**
     * Does not notify the adapter; a notify call is needed before the new row appears.
     */
    public void addFooter(View footer) {
        footers.add(footer);
    }

    public List<View> getFooters() {
        return footers;
    }

    public Group getGroup() {
        return group;
    }

    /**
     * The header is not rebound until a notify call.
     */
    public void setGroup(Group group) {
        this.group = group;
    }

    /**
     * Must be set before topic rows are bound, because bindTopic and toggleTopicChecked call it
     * directly.
     */
    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list by reference, so the limit checks read whatever the caller later puts in
     * it.
     */
    public void setSelectedFolders(ArrayList<TopicFolder> pSelectFolders) {
        selectedFolders = pSelectFolders;
    }

    public void setSelectedTopics(ArrayList<Topic> pSelectTopics) {
        selectedTopics = pSelectTopics;
    }

    public void setFootIsShow(boolean footIsShow) {
        this.footIsShow = footIsShow;
    }

    public boolean isFootIsShow() {
        return footIsShow;
    }
}
