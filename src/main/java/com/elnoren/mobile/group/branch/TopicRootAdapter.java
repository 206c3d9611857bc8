/*
 * Shows a course group's topic list as one RecyclerView list made from three lists and a set of
 * footer views. Positions follow a fixed order: pinned topics first, then folders, then ordinary
 * topics, then footers, and each position maps to its list by running totals of the list sizes.
 * onCreateViewHolder inflates one layout per view type, and onBindViewHolder casts the holder and
 * fills it: pinned rows through bindTopSign, folders inline, and topics through bindTopic and its
 * bind helpers. User actions and selection queries go to the OperateCallbacks object, and most
 * bind steps call it without a null check, so setCallbacks must run before the first bind. The
 * flags choiceMode, restricted, headerShown and footShown and the classItems list are read again
 * on every bind.
 */
package com.elnoren.mobile.group.branch;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.format.CountFormatter;
import app.util4.ImageUrlUtils;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttMission;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.util.ChatTimeUtil;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.common.FooterViewHolder;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.ManagersBean;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.ui.TopicFolderListItem;
import com.elnoren.mobile.group.widget.TopicRootItemView;
import com.elnoren.mobile.live.LiveStatusManager2;
import com.elnoren.mobile.note.widget.DynamicItemImageAndVideoLayout;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.CircleImageView;
import com.gartetor.widget.ListFooter;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程群组话题列表适配器
 * 包含置顶话题， 普通话题，各个话题文件夹等信息的适配
 */
public class TopicRootAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<Topic> topSignTopics;   // 置顶 topic 列表
    public List<TopicFolder> folders;   // 话题文件夹列表
    public List<Topic> topics;          // 所有话题列表
    /**
     * When true, bindClassInfo hides the class label, bindReplyCount may show the reply marker,
     * and bindLastReply and bindActions may hide replies when the topic's reply setting forbids
     * viewing them.
     */
    public boolean restricted;          // 话题是否受限
    /**
     * Read only for the last ordinary topic row, whose bottom divider is hidden while this is
     * true.
     */
    public boolean footShown;
    public boolean headerShown;        // 表示是否设置 Header 布局
    /**
     * Passed to each topic view as it is created in onCreateViewHolder, and read by bindCheckBox
     * on every bind to show or hide the selection box.
     */
    public boolean choiceMode;         // 是否为选择模式（显示选择框）
    public OperateCallbacks callbacks;
    public LiveStatusManager2 liveHelper;
    public LayoutInflater inflater;
    /**
     * Set once in the constructor to a third of the screen width after 100dp is taken off. For
     * example, a 1080px screen at density 3 gives (1080 - 300) / 3 = 260px.
     */
    public int itemWidth;

    /**
     * Filled by addFooter. A footer's index in this list is added to the FOOTER ordinal to make
     * its view type, so onCreateViewHolder can find the matching view again.
     */
    public List<View> footerViews = new ArrayList<>();
    /**
     * Compared with topic tags in getClassNames. When it is null or empty, no class label is
     * shown.
     */
    public ArrayList<CourseGroupClassItem> classItems;//本群所拥有班级列表
    /**
     * Used by bindAttention to decide whether a topic's creator is already a contact.
     */
    public PersonGroupDataManager contactsManager;

    /**
     * The ordinals (0 to 3) are used directly as view types, and FOOTER's ordinal is the base
     * value for every footer type.
     */
    public enum ItemType {
        TOP_SIGN_TOPIC, // 置顶数据 topic
        FOLDER,  // 话题文件夹数据
        TOPIC,  // 非置顶数据 topic
        FOOTER,// footer view
    }

    /**
     * The three lists are kept as given, not copied, so later changes by the caller show up in
     * positions and counts. None of them may be null, because getItemCount and getItem call size()
     * on each one.
     */
    public TopicRootAdapter(Context context, List<Topic> tops, List<TopicFolder> folders, List<Topic> topics) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.topSignTopics = tops;
        this.folders = folders;
        this.topics = topics;
        Display display = ScreenUtil.getDisplay(ScreenUtil.getWindowManager(context));
        itemWidth = (int) ((display.getWidth() -
                DimensionUtils.dpToPx(context, 100)) / 3f);
        contactsManager = PersonGroupDataManager.getInstance(context);
    }

    /**
     * 操作回调接口
     */
    public interface OperateCallbacks {
        // 点赞
        void onPraise(Topic topic);

        // 评论
        void onReply(Topic topic);

        // 点击评论列表等相关
        void onOpenReplies(Topic topic);

        void onShare(Topic topic);

        void onAttention(Topic topic);

        /**
         * Receives the creator's puid from avatar and author clicks, and the last replier's puid
         * from the replier name. Clicks on anonymous topics never reach it.
         */
        void onUserClick(String puid);

        // 长按点击事件
        boolean onTopicLongClick(View v, View content, View attachment, Topic topic);

        /**
         * Called only from ordinary topic rows, always with top set to false.
         */
        void onTopicClick(Topic topic, boolean top, View v);

        // 文件夹长按事件
        boolean onFolderLongClick(View v,TopicFolder folder);

        //是否可以删除文件夹
        boolean canDeleteFolder();

        //是否可以更新、移入移除文件夹
        boolean canMoveFolder();

        // 文件夹内容数量是否隐藏
        boolean isFolderCountHidden();

        /**
         * bindCheckBox always passes exactly one of topic and folder; the other is null.
         */
        void onCheckChanged(Topic topic, TopicFolder folder, boolean checked);

        /**
         * Asked first during bindCheckBox. Only when it returns false does the adapter ask the
         * matching pending-check method.
         */
        boolean isChecked(Topic topic, TopicFolder folder);

        void onFolderClick(TopicFolder folder,View v);

        /**
         * Called when an attachment is long-pressed, with the attachment layout and the attachment
         * cover so the callback can style them.
         */
        void onAttachmentClick(View content, View divider, Topic topic, Attachment att);

        /**
         * Pinned rows call it with isTop true. The last-reply text of an ordinary topic calls it
         * with false.
         */
        void onOpenTopic(Topic topic,boolean isTop);
        /******************删除文件夹   移入 移除***********************/
        void onFolderMove(TopicFolder folder);

        void onFolderUpdate(TopicFolder folder);

        void onFolderDelete(TopicFolder folder);

        /******************批量操作*************************/
        boolean isTopicPendingCheck(Topic topic);

        boolean isFolderPendingCheck(TopicFolder folder);

        /**
         * Read by isReplyVisibleByClass and by the folder prefix link in setHighlightedText. It
         * may return null, which isReplyVisibleByClass treats as having no class.
         */
        CourseGroupClassItem getCurrentClass();
    }

    /**
     * 类型 ：置顶话题类型数据
     */
    public static class TopSignViewHolder extends RecyclerView.ViewHolder {
        public View rootView;

        //标题
        public TextView titleText;

        //点击时黑色层次变化
        public View coverView;

        //图标标记
        public ImageView missionHeader;

        //是否已读
        public TextView notReadTag;

        //设置标识（通知任务、要记得）
        public TextView tagText;

        //分割线
        public View divider1;

        //分割线
        public View divider2;

        //是否为精选
        public View digestView;

        /**
         * Looks up the pinned-row child views once, so binding a recycled row does not search the
         * view tree again.
         */
        public TopSignViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            titleText = itemView.findViewById(R.id.tv_title);
            coverView = itemView.findViewById(R.id.cover);
            missionHeader = itemView.findViewById(R.id.ivMissionHeader);
            notReadTag = itemView.findViewById(R.id.tvNotReadTag);
            tagText = itemView.findViewById(R.id.tv_tag);
            divider1 = itemView.findViewById(R.id.viewDiveder);
            divider2 = itemView.findViewById(R.id.viewDiveder);
            digestView = itemView.findViewById(R.id.tvDigest);
        }
    }

    /**
     * 类型：话题文件夹类型数据
     */
    public static class FolderViewHolder extends RecyclerView.ViewHolder {

        //整体View
        public View rootView;

        //话题文件夹名称
        public TextView nameText;

        //覆盖层次
        public View coverView;

        //新话题标识
        public ImageView redTag;

        //分割线
        public View deliverView;

        //移入文件夹
        public TextView moveText;

        //删除文件夹
        public TextView deleteText;

        //更新文件夹
        public TextView updateText;

        //点击事件主体（去除文件夹移入移除按钮）
        public View mainView;

        //文件夹内话题数量
        public TextView groupCount;

        //选择框
        public CheckBox selector;

        //图标
        public ImageView iconView;

        /**
         * mainView is the part of the row without the slide-out action texts. Clicks and long
         * presses on it go to the folder, while move, update and delete keep their own listeners.
         */
        public FolderViewHolder(View v) {
            super(v);
            rootView = v;
            nameText = v.findViewById(R.id.tv_name);
            coverView = v.findViewById(R.id.cover);
            redTag = v.findViewById(R.id.ivRedTag);
            deliverView = v.findViewById(R.id.view_deliver);
            moveText = v.findViewById(R.id.tv_topicfolder_move);
            deleteText = v.findViewById(R.id.tv_topicfolder_delete);
            updateText = v.findViewById(R.id.tv_topicfolder_updata);
            mainView = (LinearLayout) v.findViewById(R.id.mainView);
            groupCount = v.findViewById(R.id.tv_group_count);
            selector = v.findViewById(R.id.cb_selector);
            iconView = v.findViewById(R.id.iv_icon);
        }
    }

    /**
     * 类型：话题类型数据
     */
    public static class TopicViewHolder extends RecyclerView.ViewHolder {

        // 显示整体的 view
        public View rootView;

        //作者头像
        public CircleImageView avatar;

        //作者名字
        public TextView author;

        //显示赞 小红花
        public StatisUserDataView flower;

        //关注
        public Button attentionButton;

        //单位
        public TextView unitView;

        //群主，管理员标签
        public TextView memberTag;

        //标题总体布局
        public View titleView;

        //标题内容
        public TextView titleText;

        //标题标签
        public TextView titleTag;

        //话题内容总体部分
        public View textContainer;

        //话题内容
        public TextView contentText;

        //内容标签
        public TextView contentTag;

        //图片容器
        public View imageContainer;

        //展示的图片
        public DynamicItemImageAndVideoLayout images;

        //附件
        public AttachmentViewLayout attachments;

        //评论总界面
        public View replyRow;

        //回复的人
        public TextView replier;

        //回复的内容信息
        public TextView replyText;

        //发布时间相关
        public TextView publishTime;

        //分享
        public TextView shareText;

        //点赞
        public TextView praiseText;

        //评论
        public TextView replyButton;

        //话题覆盖层
        public View contentCover;

        //附件覆盖层
        public View attachmentCover;

        //未读标识
        public ImageView unreadTag;

        //回复标识
        public TextView replyCount;

        //点赞的控件整体
        public FrameLayout praiseLayout;

        //分享的控件整体
        public FrameLayout shareLayout;

        //评论的控件整体
        public FrameLayout replyLayout;

        //分割层
        public View divider;
        // 分割层 底部
        public View bottomDivider;

        //覆盖层（onLongClick 时颜色改变）
        public View viewCover;

        //选择框
        public CheckBox selector;

        //标签布局容器
        public View tabsView;

        //标签布局
        public TagFlowLayout tagLayout;

        //班级信息
        public TextView classInfo;

        /**
         * Finds every child view of the topic row layout once. The bind helpers rely on all of
         * these being present in item_root_topic.
         */
        public TopicViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            avatar = itemView.findViewById(R.id.iv_avatar);
            author = itemView.findViewById(R.id.tv_author);
            flower = itemView.findViewById(R.id.flower);
            attentionButton = itemView.findViewById(R.id.btn_attention);
            unitView = itemView.findViewById(R.id.tv_unit);
            memberTag = itemView.findViewById(R.id.tvMemberTag);

            titleView = itemView.findViewById(R.id.title);
            titleText = itemView.findViewById(R.id.tv_title);
            titleTag = itemView.findViewById(R.id.tv_title_tag);

            textContainer = itemView.findViewById(R.id.text);
            contentText = itemView.findViewById(R.id.tv_text);
            contentTag = itemView.findViewById(R.id.tv_text_tag);

            imageContainer = itemView.findViewById(R.id.image);
            images = itemView.findViewById(R.id.vg_images);
            attachments = itemView.findViewById(R.id.attachment);

            replyRow = itemView.findViewById(R.id.reply);
            replier = itemView.findViewById(R.id.tv_replier);
            replyText = itemView.findViewById(R.id.tv_reply_text);

            publishTime = itemView.findViewById(R.id.tv_publish_time);

            shareText = itemView.findViewById(R.id.btn_share);
            praiseText = itemView.findViewById(R.id.btn_praise);
            replyButton = itemView.findViewById(R.id.btn_reply);

            contentCover = itemView.findViewById(R.id.content_cover);
            attachmentCover = itemView.findViewById(R.id.attachment_cover);
            unreadTag = itemView.findViewById(R.id.ivUnreadTag);
            replyCount = itemView.findViewById(R.id.tv_reply);
            praiseLayout = itemView.findViewById(R.id.flPraise);
            shareLayout = itemView.findViewById(R.id.flShare);
            replyLayout = itemView.findViewById(R.id.flReply);
            divider = itemView.findViewById(R.id.dliver);
            bottomDivider = itemView.findViewById(R.id.bottom_dliver);
            viewCover = itemView.findViewById(R.id.view_cover);
            selector = itemView.findViewById(R.id.cb_selector);
            tabsView = itemView.findViewById(R.id.ll_tabs_view);
            tagLayout = itemView.findViewById(R.id.id_flowlayout_tags);
            classInfo = itemView.findViewById(R.id.tv_topic_class_info);
        }
    }

    /**
     * Walks the running totals of the lists. For example, with 2 pinned topics, 3 folders and 10
     * topics, position 4 gives folders.get(2), position 5 gives topics.get(0), and position 15
     * gives footerViews.get(0). A position past the last footer makes the list get call throw.
     */
    public Object getItem(int position) {
        if (position < topSignTopics.size()) {
            return topSignTopics.get(position);
        } else if (position < topSignTopics.size() + folders.size()) {
            return folders.get(position - topSignTopics.size());
        } else if (position < topSignTopics.size() + folders.size() + topics.size()) {
            return topics.get(position - topSignTopics.size() - folders.size());
        } else {
            return footerViews.get(position - topSignTopics.size() - folders.size() - topics.size());
        }
    }


    @Override
    public int getItemCount() {
        // The total count must match getItem's ranges; any list change needs a notify call before
        // the RecyclerView asks for positions again.
        return topSignTopics.size() + folders.size() + topics.size() + footerViews.size();
    }

    /**
     * The view type is the enum ordinal, plus the footer index for footers, so reordering
     * ItemType changes the values that onCreateViewHolder compares against.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < topSignTopics.size()) {
            return ItemType.TOP_SIGN_TOPIC.ordinal();
        }
        if (position < topSignTopics.size() + folders.size()) {
            return ItemType.FOLDER.ordinal();
        }
        if (position < topSignTopics.size() + folders.size() + topics.size()) {
            return ItemType.TOPIC.ordinal();
        }
        // Each footer gets its own type. For example, with 2 pinned, 3 folders and 10 topics,
        // position 16 is footer index 1, so its type is 3 + 1 = 4.
        return ItemType.FOOTER.ordinal() + (position - topSignTopics.size() - folders.size() - topics.size());
    }

    /**
     * 填充数据
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        // The type is worked out again from the position rather than read from the holder. Each
        // branch casts the holder, which only works because onCreateViewHolder made that holder
        // class for the same type.
        int type = getItemViewType(position);
        if (type == ItemType.TOP_SIGN_TOPIC.ordinal()) {
            final TopSignViewHolder holder = (TopSignViewHolder) h;
            final Topic topic = (Topic) getItem(position);
            // Both views are set again on every bind because holders are reused between rows.
            holder.tagText.setVisibility(View.VISIBLE);
            holder.missionHeader.setVisibility(View.GONE);
            bindTopSign(holder, topic);

            // Hides the unread label at once on tap so the row updates before the topic opens,
            // then opens it as a pinned topic.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.notReadTag.setVisibility(View.GONE);
                    callbacks.onOpenTopic(topic,true);
                }
            });

            holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return   callbacks.onTopicLongClick(holder.rootView, holder.coverView,null,topic);
                }
            });
            if (topSignTopics != null && !topSignTopics.isEmpty()) {
                if (topSignTopics.size() - 1 == position) {
                    holder.divider1.setVisibility(View.GONE);
                    holder.divider2.setVisibility(View.GONE);
                } else {
                    holder.divider1.setVisibility(View.GONE);
                    holder.divider2.setVisibility(View.GONE);
                }
            }

        } else if (type == ItemType.FOLDER.ordinal()) {
            // 话题文件夹适配数据
            final FolderViewHolder holder = (FolderViewHolder) h;
            // Listeners are set again on each bind so that a reused holder points at the folder
            // now at this position.
            final TopicFolder folder = (TopicFolder) getItem(position);
            holder.nameText.setText(folder.getName());
            holder.rootView.setTag(holder);
            holder.mainView.setTag(holder);
            holder.mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbacks.onFolderClick(folder,v);
                }
            });


            // The red dot shows only when the folder has at least one unread item.
            if (folder.getUnReadCount() > 0) {
                holder.redTag.setVisibility(View.VISIBLE);
            } else {
                holder.redTag.setVisibility(View.GONE);
            }

            // When no callbacks object is set, the count is shown.
            boolean hide = callbacks != null ? callbacks.isFolderCountHidden() : false;
            int countNum = folder.getCount();
            if (hide) {
                holder.groupCount.setVisibility(View.GONE);
            } else {
                // A count of zero or below is shown as "0".
                if (countNum > 0) {
                    holder.groupCount.setText(countNum + "");
                } else {
                    holder.groupCount.setText(0 + "");
                }

                holder.groupCount.setVisibility(View.VISIBLE);
            }

            if (position + 1 == topSignTopics.size() + folders.size()) {
                holder.deliverView.setVisibility(View.GONE);
            } else {
                holder.deliverView.setVisibility(View.GONE);
            }

            // Set when the callback allows delete or move. Only then is sliding turned on and the
            // folder long-press listener set.
            boolean hasActions = false;

            //是否有删除操作
            if (callbacks.canDeleteFolder()) {
                hasActions = true;

                holder.deleteText.setVisibility(View.VISIBLE);
                holder.deleteText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callbacks.onFolderDelete(folder);
                    }
                });

            }


            //是否可以操作文件夹（更新、移入移除）
            if (callbacks.canMoveFolder()) {

                hasActions = true;
                holder.updateText.setVisibility(View.VISIBLE);
                holder.updateText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callbacks.onFolderUpdate(folder);
                    }
                });

                //是否有移入移除操作文件夹
                holder.moveText.setVisibility(View.VISIBLE);
                holder.moveText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callbacks.onFolderMove(folder);
                    }
                });


            }


            if (hasActions) {
                if (holder.rootView instanceof TopicFolderListItem) {
                    TopicFolderListItem item = (TopicFolderListItem) holder.rootView;
                    item.setCanSlide(true);
                }
                holder.mainView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return callbacks.onFolderLongClick(v, folder);
                    }
                });
            }


            //草稿箱文件夹
            if (folder.getId() == -1) {
                if (holder.rootView instanceof TopicFolderListItem) {
                    TopicFolderListItem item = (TopicFolderListItem) holder.rootView;
                    item.setCanSlide(false);
                }

                holder.iconView.setImageResource(R.drawable.icon_group_caogaox);
                holder.redTag.setVisibility(View.GONE);
            }else{
                holder.iconView.setImageResource(R.drawable.icon_topiclist_topicfolder);
            }



            // Passes a null topic, so bindCheckBox asks the folder-based selection callbacks.
            bindCheckBox(holder.selector, null, folder);


        } else if (type == ItemType.TOPIC.ordinal()) {
            final TopicViewHolder holder = (TopicViewHolder) h;
            final Topic topic = (Topic) getItem(position);

            //是否显示分隔线
            final int headerCount = topSignTopics.size() + folders.size();
            if (headerShown || headerCount > 0) {
                if (position == headerCount) {
                    holder.divider.setVisibility(View.VISIBLE);
                } else {
                    holder.divider.setVisibility(View.GONE);
                }
            } else {
                holder.divider.setVisibility(View.GONE);
            }

            //是否显示底部分割线
            if (footShown && position == topSignTopics.size() + folders.size() + topics.size() - 1) {
                holder.bottomDivider.setVisibility(View.GONE);
            } else {
                holder.bottomDivider.setVisibility(View.VISIBLE);
            }

            bindTopic(holder, topic);

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbacks.onTopicClick(topic, false, v);
                }
            });

            // Passes the whole row plus both cover views so the callback can change the row's look
            // during the long press.
            holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    boolean result = callbacks.onTopicLongClick(holder.itemView, holder.viewCover,
                            holder.attachmentCover, topic);
                    return result;
                }
            });

            // A long press on an image or video goes to the same callback as a long press on the
            // row, so media do not need their own menu.
            holder.images.setOnOperateItemCallbacks(new DynamicItemImageAndVideoLayout.OnOperateItemCallbacks() {
                @Override
                public boolean onItemLongClick(Attachment att, View v) {
                    boolean result = callbacks.onTopicLongClick(holder.itemView, holder.viewCover,
                            holder.attachmentCover, topic);
                    return result;
                }
            });
        } else if (type >= ItemType.FOOTER.ordinal()) {
            // Binding a footer that is a ListFooter starts its loadMore, so scrolling the footer
            // into view asks for the next page.
            Object item = getItem(position);
            if (item instanceof ListFooter) {
                ListFooter footer = (ListFooter) item;
                footer.loadMore();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each branch must return the holder class that onBindViewHolder casts to for the same
        // type.
        if (viewType == ItemType.TOP_SIGN_TOPIC.ordinal()) {
            View v = inflater.inflate(R.layout.item_top_sign_topic, parent, false);
            return new TopSignViewHolder(v);
        } else if (viewType == ItemType.FOLDER.ordinal()) {
            View v = inflater.inflate(R.layout.item_topic_folder, parent, false);
            v.setTag(new FolderViewHolder(v));
            return new FolderViewHolder(v);
        } else if (viewType == ItemType.TOPIC.ordinal()) {
            // The root of item_root_topic must be a TopicRootItemView, or this cast throws.
            TopicRootItemView v = (TopicRootItemView) inflater.inflate(R.layout.item_root_topic, parent, false);
            v.setTag(new TopicViewHolder(v));
            // The choice mode is fixed into the view when it is created. On later binds only the
            // checkbox visibility follows the current flag.
            v.setChoiceModel(choiceMode);
            return new TopicViewHolder(v);
        } else {
            // Each footer holder wraps the footer view whose index is encoded in the view type.
            // With no footers, this line is never reached, because no position maps to FOOTER.
            View v = footerViews.get(viewType - ItemType.FOOTER.ordinal());
            // Footer views are used as they are, not inflated, so each footer view can be attached
            // to only one holder.
            return new FooterViewHolder(v);
        }
    }


    /**
     * 置顶话题适配器
     */
    public void bindTopSign(final TopSignViewHolder holder, final Topic topic) {
        // Works out the row title in steps. It uses the topic title, then the content, then an
        // image label if there are content images, then an attachment label if there are
        // attachments; later special cases may replace the result.
        holder.notReadTag.setVisibility(View.GONE);

        //未读标识
        if (topic.getAlreadlyRead() == 1 && topic.getRemind() == 1) {
            holder.notReadTag.setVisibility(View.VISIBLE);
        }else{
            holder.notReadTag.setVisibility(View.GONE);
        }
        //精选
        if (topic.getChoice() == 1) {
            holder.digestView.setVisibility(View.VISIBLE);
        } else {
            holder.digestView.setVisibility(View.GONE);
        }

        String topicTitle = topic.getTitle();
        List<Attachment> attachments = topic.getAttachment();

        if (StringUtils3.isEmpty(topicTitle)) {
            topicTitle = topic.getContent();
        }

        if (StringUtils3.isEmpty(topicTitle) && topic.getContent_imgs() != null && !topic.getContent_imgs().isEmpty()) {
            topicTitle = "[图片]";
        }

        if (StringUtils3.isEmpty(topicTitle) && attachments != null && !attachments.isEmpty()) {
            topicTitle = "[附件]";
        }

        if (attachments != null && !attachments.isEmpty()) {
            // For active topics, the first attachment's mission type may replace the title. Type
            // 37 with chat-group data gives the group-chat label plus the group name, 34 gives the
            // notice label plus the mission title, and 2 gives the sign-in label plus the mission
            // title. Other types keep the earlier title.
            if (topic.isActiveTopic()) {
                AttMission attMission = attachments.get(0).getAtt_mission();
                if (attMission != null) {
                    int aType = attMission.getAtype();
                    if (aType == 37) {
                        AttChatGroup attGroup = attachments.get(0).getAtt_chat_group();
                        if (attGroup != null) {
                            topicTitle = "[群聊]" + attGroup.getGroupName();
                        }
                    } else if (aType == 34) {
                        topicTitle = "[通知]" + attMission.getTitle();
                    } else if (aType == 2) {
                        topicTitle = "[签到]" + attMission.getTitle();
                    }
                }
            }

            //课程签到
            if (!attachments.isEmpty()) {
                // The first type-15 attachment whose course data has type 1 replaces any title
                // chosen above. It uses the sign-in label plus the title, or the content when the
                // title is empty, or the course title when both are blank. The loop stops at that
                // first match.
                for (Attachment att : attachments) {
                    if (att.getAttachmentType() == 15) {
                        AttChatCourse attChatCourse = att.getAtt_chat_course();
                        if (attChatCourse != null && attChatCourse.getType() == 1) {
                            String content = topic.getTitle();
                            if (StringUtils3.isEmpty(content)) {
                                content = topic.getContent();
                            }
                            topicTitle = "[签到]" + (StringUtils3.isBlank(content) ? attChatCourse.getTitle() : content);
                            break;
                        }
                    }
                }
            }
        }
        holder.titleText.setText(topicTitle);
    }

    /**
     * 数据填充
     */
    public final void bindTopic(final TopicViewHolder holder, final Topic topic) {

        //白色覆盖
        holder.contentCover.setBackgroundColor(Color.TRANSPARENT);
        //透明翻盖
        holder.attachmentCover.setBackgroundColor(Color.TRANSPARENT);

        // 加载头像
        ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(topic.getPhoto(), 120), holder.avatar,
                com.gartetor.R.drawable.icon_user_head_portrait);

        // Anonymous topics (getIsAnonymous() equal to 1) ignore the click, so the creator's page
        // cannot be opened from them.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topic.getIsAnonymous() != 1) {
                    callbacks.onUserClick(topic.getCreate_puid());
                }
            }
        });

        // 点击进入个人主页
        holder.author.setText(topic.getCreaterName());
        holder.author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topic.getIsAnonymous() != 1) {
                    callbacks.onUserClick(topic.getCreate_puid());
                }
            }
        });

        //隐藏小红花
        hideFlower(holder, topic);

        //显示关注按钮
        bindAttention(holder, topic);

        //新话题标识
        bindUnreadTag(holder.unreadTag, topic);

        //显示回复标识
        bindReplyCount(holder.replyCount, topic);

        //显示对应班级的信息
        bindClassInfo(holder, topic);

        //工作单位   公司价值开关相关
        if (topic.getGroup() != null && topic.getGroup().getIsShowCompanyValue() == 1 && !StringUtils3.isBlank(topic.getCreaterFacility())) {
            holder.unitView.setText(topic.getCreaterFacility());
            holder.unitView.setVisibility(View.VISIBLE);
        } else {
            holder.unitView.setVisibility(View.GONE);
        }

        //话题内容相关
        bindContent(holder, topic);

        //显示图片和视频相关
        bindMedia(holder, topic);

        //最后回复布局设置
        bindLastReply(holder, topic);

        //分享  点赞  评论相关
        bindActions(holder, topic);

        bindCheckBox(holder.selector, topic, null);

        bindLabels(holder, topic);

        bindManagerTag(holder, topic);
    }

    /**
     * 绑定管理员标签
     */
    public final void bindManagerTag(TopicViewHolder holder, final Topic topic) {
        if (topic == null) {
            return;
        }

        Group group = topic.getGroup();
        if (group != null) {
            if (group.getShowManager() == 1) {

                holder.memberTag.setVisibility(View.VISIBLE);
                int managerRole = 0;
                List<ManagersBean> managers = group.getManagers();
                if (managers != null && !managers.isEmpty()) {
                    String userId = topic.getCreate_puid();
                    for (ManagersBean managersBean : managers) {
                        if (TextUtils.equals("" + userId, managersBean.getPuid())) {
                            managerRole = managersBean.getManager();
                            break;
                        }
                    }
                }

                if (managerRole == 5) {
                    holder.memberTag.setText(context.getString(R.string.topiclist_code_Owner));
                    holder.memberTag.setBackgroundResource(R.drawable.bg_circular_bead_ff0099ff);
                    holder.memberTag.setVisibility(View.VISIBLE);
                    return;
                }

                if (managerRole == 1) {
                    holder.memberTag.setText(context.getString(R.string.topiclist_code_Admin));
                    holder.memberTag.setBackgroundResource(R.drawable.bg_circular_administrators_flag);
                    holder.memberTag.setVisibility(View.VISIBLE);
                    return;
                }


                holder.memberTag.setVisibility(View.GONE);
            } else {
                holder.memberTag.setVisibility(View.GONE);
            }
        } else {
            holder.memberTag.setVisibility(View.GONE);
        }


    }

    /**
     * Removes the old listener first. Otherwise setChecked below would fire onCheckChanged for the
     * item a recycled box showed before.
     */
    public final void bindCheckBox(CheckBox selector, final Topic topic, final TopicFolder folder) {
        selector.setOnCheckedChangeListener(null);

        boolean b = choiceMode;
        if (b) {
            selector.setVisibility(View.VISIBLE);
        } else {
            selector.setVisibility(View.GONE);
        }

        //是否在已选中的list里面
        b = topic != null ? callbacks.isChecked(topic, null) :
                folder != null ? callbacks.isChecked(null, folder) : false;
        // The box is checked when the item is already selected. If not, it is checked when the
        // item is pending. For example, an item that is not selected but is pending shows as
        // checked.
        if (b) {
            selector.setChecked(true);
        } else {//不在已选中的里面  则判断是否在待选中的list里面
            b = topic != null ? callbacks.isTopicPendingCheck(topic) : folder != null ? callbacks.isFolderPendingCheck(folder) : false;
            selector.setChecked(b);
        }

        // Only an enabled box gets the member checkbox image and a change listener. A disabled box
        // gets the disabled image and keeps the null listener set at the start.
        if (selector.isEnabled()) {
            selector.setButtonDrawable(com.gartetor.R.drawable.checkbox_group_member);
            selector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (callbacks != null) {
                        callbacks.onCheckChanged(topic, folder, isChecked);
                    }
                }
            });
        } else {
            selector.setButtonDrawable(R.drawable.checkbox_unnable);
        }
    }


    /**
     * 绑定对应班级信息
     */
    public final void bindClassInfo(TopicViewHolder holder, Topic topic) {

        //受限时不显示标签（和对应的功能）
        if (restricted) {
            holder.classInfo.setVisibility(View.GONE);
            return;
        }

        final String className = getClassNames(topic);
        if (StringUtils3.isBlank(className)) {
            holder.classInfo.setVisibility(View.GONE);
        } else {

            //最大显示宽度
            int maxWidth = (int) DimensionUtils.dpToPx(context, 185);
            //文本实际宽度
            int have = (int) holder.classInfo.getPaint().measureText(className);

            if (have >= maxWidth) {
                holder.classInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.topic_arrow_down, 0);
                holder.classInfo.setMaxLines(1);
                holder.classInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new popup is built on each tap. The arrow turns up while the popup
                        // shows and turns down again in onDismiss, so the icon follows the popup's
                        // state.
                        View contentView = LayoutInflater.from(context).inflate(R.layout.topic_clazz_info_popwin, null);
                        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        TextView tvClazz = contentView.findViewById(R.id.popwin_tv_clazz);
                        tvClazz.setText(className);


                        // 设置PopupWindow是否能响应外部点击事件
                        popupWindow.setOutsideTouchable(true);
                        // 设置PopupWindow是否能响应点击事件
                        popupWindow.setFocusable(true);
                        popupWindow.setAnimationStyle(com.gartetor.R.style.popup_window);
                        // 显示PopupWindow
                        holder.classInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.topic_arrow_up, 0);
                        popupWindow.showAsDropDown(v);
                        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                holder.classInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.topic_arrow_down, 0);
                            }
                        });
                    }
                });

            } else {
                // Short text clears the listener and the arrow, because this holder may have shown
                // long text before.
                holder.classInfo.setOnClickListener(null);
                holder.classInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            holder.classInfo.setText(className);
            holder.classInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns an empty string when there are no class items or no tags. Tags containing the
     * all-classes id return the all-classes label. Otherwise each comma-separated tag adds the
     * name of the first class whose id appears inside that tag, followed by "、".
     */
    public final String getClassNames(Topic topic) {
        StringBuilder stringBuilder = new StringBuilder();
        if (classItems == null || classItems.size() == 0) {
            return stringBuilder.toString();
        }
        String tags = topic.getTags();
        if (StringUtils3.isBlank(tags)) {
            return "";
        }
        if (tags.contains("classId0000001")) {
            return "全部班级";
        } else {
            String[] temp = tags.split(",");
            if (temp.length == 0) {
                return stringBuilder.toString();
            }
            // For example, tags "a1,b2" with classes a1 named "Class A" and b2 named "Class B"
            // build "Class A、Class B、", and the last separator is then cut off. A tag that matches
            // no class adds nothing.
            for (String s : temp) {
                for (CourseGroupClassItem item : classItems) {
                    if (s.contains(item.getClassId())) {
                        stringBuilder.append(item.getbName());
                        stringBuilder.append("、");
                        break;
                    }
                }
            }
            // An empty builder is returned as it is, so nothing is cut from an empty result.
            return (stringBuilder.length() - 1 < 0) ? stringBuilder.toString() :
                    stringBuilder.substring(0, stringBuilder.length() - 1);
        }
    }

    /**
     * 绑定标签数据
     */
    public final void bindLabels(TopicViewHolder holder, final Topic topic) {
        if (topic != null) {
            List iconInfos = topic.getLabel();
            if (iconInfos != null && !iconInfos.isEmpty()) {
                holder.tabsView.setVisibility(View.VISIBLE);
                //设置标签数据
                TagAdapter tagAdapter = new TagAdapter(iconInfos) {
                    @Override
                    public View getView(FlowLayout parent, final int position, Object tagInfo) {
                        View tabView = LayoutInflater.from(context).inflate(R.layout.layout_topic_list_tabs, null);
                        TextView tabViewName = tabView.findViewById(R.id.tv_tab_name);
                        if (tagInfo instanceof TopicTagsInfo) {
                            TopicTagsInfo commonApps = (TopicTagsInfo) tagInfo;
                            tabViewName.setText(commonApps.getName() + "");
                        }
                        return tabView;
                    }
                };
                holder.tagLayout.setAdapter(tagAdapter);
            } else {
                holder.tabsView.setVisibility(View.GONE);
            }
        } else {
            holder.tabsView.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定回复标识
     */
    public final void bindReplyCount(TextView textView, Topic topic) {

        //受限且有回复时间时显示
        long re_time = topic.getTopicReplyTime();
        if (re_time > 0 && restricted) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定关注按钮对应数据
     */
    public final void bindAttention(TopicViewHolder holder, final Topic topic) {
        if (topic.getIsAnonymous() == 1) {
            holder.attentionButton.setVisibility(View.GONE);//匿名话题不会显示关注
        } else {
            holder.attentionButton.setVisibility(View.GONE);
            if (contactsManager == null) {
                return;
            }

            if (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), topic.getCreate_puid())) {
                return;
            }

            if (!contactsManager.isFriendByPuid(topic.getCreate_puid())) {
                holder.attentionButton.setVisibility(View.VISIBLE);
                holder.attentionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callbacks.onAttention(topic);
                    }
                });
            }
        }
    }


    /**
     * 绑定未读标识
     */
    public final void bindUnreadTag(ImageView v, Topic topic) {
        if (topic.getAlreadlyRead() == 1) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }

        if (topic.getTopicReadTime() > 0) {
            v.setVisibility(View.GONE);
        }
    }

    //隐藏小红花
    public final void hideFlower(TopicViewHolder holder, Topic topic) {
        // Always hides the flower view. The topic argument is not read.
        holder.flower.setVisibility(View.GONE);
    }

    /**
     * Shows content images first, with any video attachments alongside. With no images, it shows
     * the videos alone when there are any; otherwise it hides the image area.
     */
    public final void bindImages(final TopicViewHolder holder, final Topic topic) {
        List<TopicImage> imageInfos = topic.getContent_imgs();
        List<Attachment> attachments = topic.getAttachment();
        ArrayList<Attachment> videos = filterVideoAttachments(attachments);
        if (imageInfos != null && !imageInfos.isEmpty()) {
            holder.imageContainer.setVisibility(View.VISIBLE);
            holder.images.setVisibility(View.VISIBLE);
            imageInfos.size();
            if (videos != null && !videos.isEmpty()) {
                holder.images.setItems(imageInfos, videos);
            } else {
                holder.images.setItems(imageInfos, null);
            }
        } else if (attachments != null && !attachments.isEmpty()) {
            if (videos != null && !videos.isEmpty()) {
                holder.images.setItems(null, videos);
                holder.imageContainer.setVisibility(View.VISIBLE);
                holder.images.setVisibility(View.VISIBLE);
            } else {
                holder.imageContainer.setVisibility(View.GONE);
                holder.images.setVisibility(View.GONE);
            }

        } else {
            holder.imageContainer.setVisibility(View.GONE);
            holder.images.setVisibility(View.GONE);
        }

    }

    /**
     * Returns null for a null or empty input. Otherwise it returns a new list, possibly empty,
     * holding the type-29 attachments in their original order.
     */
    public final ArrayList<Attachment> filterVideoAttachments(List<Attachment> attachments) {
        if (attachments != null && !attachments.isEmpty()) {
            ArrayList<Attachment> videos = new ArrayList<>();
            for (int i = 0; i < attachments.size(); i++) {
                Attachment a = attachments.get(i);
                if (a.getAttachmentType() == 29) {
                    videos.add(a);
                }
            }
            return videos;
        } else {
            return null;
        }
    }

    /**
     * Copies the attachment list, so the image layout and the attachment layout both get the same
     * list, separate from the topic's own list. A null list stays null.
     */
    public final void bindMedia(TopicViewHolder holder, final Topic topic) {
        List<TopicImage> imageInfos = topic.getContent_imgs();
        List<Attachment> attachments = topic.getAttachment();
        if (attachments!=null){
            attachments = new ArrayList<>(attachments);
        }
        holder.images.setItems(imageInfos, attachments);
        bindAttachments(holder, topic, attachments);
    }

    /**
     * Whether to show anything depends on the topic's own attachment list, but the start index and
     * the shown items come from the list passed in.
     */
    public final void bindAttachments(final TopicViewHolder holder, final Topic topic, List<Attachment> attachments) {
        //附件展示相关
        if (topic.getAttachment() != null && !topic.getAttachment().isEmpty()) {

            //长按事件
            holder.attachments.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(boolean isExternal, AttachmentView v) {
                    // Returns true only when a callbacks object is set, so that the long press
                    // counts as handled.
                    if (callbacks != null) {
                        callbacks.onAttachmentClick(holder.attachments, holder.attachmentCover, topic, v.getAttachment());
                        return true;
                    }
                    return false;
                }
            });


            // An index of -1 means there is nothing to show, so the layout is hidden.
            int startIndex = findAttachmentStart(attachments);
            if (startIndex != -1) {
                holder.attachments.setVisibility(View.VISIBLE);
                holder.attachments.setAttachmentList(attachments, startIndex);
            } else {
                holder.attachments.setVisibility(View.GONE);
            }
        } else {
            holder.attachments.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the index of the first attachment whose type is not 29. If all are type 29, it
     * returns 6 when there are seven or more, and -1 otherwise. For example, [29, 29, 5] gives 2,
     * seven type-29 items give 6, and three give -1.
     */
    public final int findAttachmentStart(List<Attachment> attachments) {
        int ret = -1;
        if (attachments == null || attachments.isEmpty()) {
            return ret;
        }
        int maxCount = 7;
        for (int i = 0; i < attachments.size(); i++) {
            Attachment a = attachments.get(i);
            int type = a.getAttachmentType();
            if (type != 29) {
                return i;
            }
        }

        if (attachments.size() > (maxCount - 1)) {
            return maxCount - 1;
        } else {
            return ret;
        }

    }

    /**
     * Fills the last-reply line under a topic and decides whether it is shown at all.
     */
    public final void bindLastReply(TopicViewHolder holder, final Topic topic) {
        final LastReply lastReply = topic.getLastReply();

        // Defaults to 1 and is replaced only when the topic has quote info with a reply setting.
        int reAllowed = 1; //1是可以查看评论 0是不可以查看评论
        if (topic.getQuoteInfo() != null && topic.getQuoteInfo().getReplySetting() != null) {
            reAllowed = topic.getQuoteInfo().getReplySetting().getAllowViewReply();
        }

        // The row is hidden when there is no last reply, or its uid is 0, or the list is
        // restricted and reply viewing is off (0) and the topic has no reply time.
        if (lastReply == null || lastReply.getUid() == 0 || (reAllowed == 0 && topic.getTopicReplyTime() <= 0 && restricted)) {
            holder.replyRow.setVisibility(View.GONE);
        } else {
            // Uses the name, then the nick when the name is empty. A null nick becomes an empty
            // string before the full-width colon is added.
            String nick = lastReply.getName();
            if (StringUtils3.isEmpty(nick)) {
                nick = lastReply.getNick();
            }
            if (nick == null) {
                nick = "";
            }
            nick = nick + "：";
            holder.replier.setText(nick);

            holder.replier.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //判断是否是匿名用户（匿名状态下不能跳转用户详情）
                    if (topic.getIsAnonymous() == 1) {
                        return;
                    }
                    callbacks.onUserClick("" + lastReply.getPuid());
                }
            });

            String replyText = lastReply.getContent();
            if (replyText == null) {
                replyText = "";
            }
            // Uses the text with smileys when it is not blank, and the raw text otherwise.
            Spannable span = SmileUtils.getSmiledText(context, replyText, true);
            if (span != null && !StringUtils3.isBlank(span + "")) {
                holder.replyText.setText(span);
            } else {
                holder.replyText.setText(replyText);
            }



            holder.rootView.setTag(holder);
            holder.replyText.setTag(holder);

            holder.replyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbacks.onOpenTopic(topic,false);
                }
            });

            holder.replyRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callbacks.onOpenReplies(topic);
                }
            });

            // When the group's show-reply-by-class switch is 1, the row is hidden only when the
            // tags exactly equal the all-classes id. Every other case shows the row.
            Group cultureGroup = topic.getGroup();
            if (cultureGroup != null && cultureGroup.getGroupAuth() != null) {
                if (cultureGroup.getGroupAuth().getShowReplyByClass() == 1) {//开关打开
                    if (TextUtils.equals(topic.getTags(), "classId0000001")) {//查看是否全班级群组
                        holder.replyRow.setVisibility(View.GONE);//不显示
                    } else {
                        holder.replyRow.setVisibility(View.VISIBLE);//显示
                    }
                } else {
                    holder.replyRow.setVisibility(View.VISIBLE);
                }
            } else {
                holder.replyRow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills the time, share, praise and reply controls and sets their listeners to the matching
     * callbacks.
     */
    public final void bindActions(TopicViewHolder holder, final Topic topic) {
        //设置topic 发布时间
        final long originCreateTime = topic.getCreate_time();
        // A create time of zero or below hides the time label. Otherwise the label shows the post
        // time, and its content description holds a localized time-ago text for accessibility.
        if (originCreateTime > 0) {
            holder.publishTime.setText(TimeUtils.formatPostTime(originCreateTime));
            holder.publishTime.setContentDescription(ChatTimeUtil.formatTimeAgoLocalized(originCreateTime));
            holder.publishTime.setVisibility(View.VISIBLE);
        } else {
            holder.publishTime.setVisibility(View.GONE);
        }

        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onShare(topic);
            }
        });

        holder.shareText.setText(R.string.topic_share);

        // A praise count of zero or below shows the like label instead of a number. The icon shows
        // as praised when getIsPraise() is anything other than 0.
        if (topic.getPraise_count() <= 0) {
            holder.praiseText.setText(R.string.topic_like);
        } else {
            holder.praiseText.setText(CountFormatter.formatCount(topic.getPraise_count()));
        }
        if (topic.getIsPraise() == 0) {
            holder.praiseText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dynamic_prise, 0, 0, 0);
        } else {
            holder.praiseText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dynamic_prised, 0, 0, 0);
        }
        holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onPraise(topic);
            }
        });

        int reAllowed = 1; //1是可以查看评论 0是不可以查看评论
        if (topic.getQuoteInfo() != null && topic.getQuoteInfo().getReplySetting() != null) {
            reAllowed = topic.getQuoteInfo().getReplySetting().getAllowViewReply();
        }

        // The reply button shows the review label instead of a count when there are no replies,
        // when isReplyVisibleByClass returns true, or when the same restricted condition used in
        // bindLastReply holds.
        if (topic.getReply_count() <= 0 || isReplyVisibleByClass(topic) || (reAllowed == 0 && topic.getTopicReplyTime() <= 0 && restricted)) {
            holder.replyButton.setText(context.getString(R.string.topic_review));
        } else {
            holder.replyButton.setText(CountFormatter.formatCount(topic.getReply_count()));
        }

        holder.replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onReply(topic);
            }
        });
    }


    /**
     * Returns true only when the group has auth data, its show-reply-by-class switch is 1, and the
     * current class from the callbacks is not null and its id is not "-1". A missing callbacks
     * object counts as having no class.
     */
    public final boolean isReplyVisibleByClass(Topic topic) {
        CourseGroupClassItem currentClass = null;
        if (callbacks != null) {
            currentClass = callbacks.getCurrentClass();
        }

        Group cultureGroup = topic.getGroup();

        if (cultureGroup == null || cultureGroup.getGroupAuth() == null) {
            return false;
        }
        if (!(cultureGroup.getGroupAuth().getShowReplyByClass() == 1 && currentClass != null && !StringUtils3.isEqual(currentClass.getClassId(), "-1"))) {
            return false;
        }
        return true;
    }

    /**
     * 设置内容文本，前缀文件夹名称部分设置为可点击样式
     *
     * @param content 内容
     * @param tvContent 显示内容的TextView控件
     * @param prefixFolder 前缀文件夹，为null时直接显示内容
     */
    public final void setHighlightedText(String content, TextView tvContent, PrefixItem.PrefixFolder prefixFolder) {

        // Null or empty content becomes an empty string before any trimming, so the text set below
        // is never null.
        String preContent = content;
        if (StringUtils3.isEmpty(preContent)) {
            preContent = "";
        }

        try {
            // The folder link applies only when a prefix folder with a non-blank name is given.
            // Without one, the trimmed text is set as plain text.
            if (prefixFolder != null && !StringUtils3.isBlank(prefixFolder.folderName)) {

                preContent = preContent.trim();
                // Only the first match of the folder name is linked. If the name is missing from
                // the trimmed text, the method returns without setting any text.
                int start = preContent.indexOf(prefixFolder.folderName);
                if (start < 0) {
                    return;
                }
                SpannableString textSpan = new SpannableString(preContent);

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The folder id is cast to int for the open call, and the current class
                        // from the callbacks is passed along.
                        GroupUtils.openTopicFolder(context, prefixFolder.circleId, (int) prefixFolder.folderId,
                                prefixFolder.folderName,callbacks.getCurrentClass());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // The link has no underline and is drawn in a fixed blue.
                        ds.setUnderlineText(false);
                        ds.setColor(Color.parseColor("#0099FF"));
                    }
                };
                //设置点击事件和样式
                textSpan.setSpan(clickableSpan, start, start + prefixFolder.folderName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // LinkMovementMethod is needed for a ClickableSpan in a TextView to receive taps.
                tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                // The spannable is set directly, so the clickable span created above is carried
                // into the view together with the movement method.
                tvContent.setText(textSpan);
            } else {
                tvContent.setText(preContent.trim());
            }

        } catch (Exception ex) {
            // Any exception is only printed, so the TextView may keep its old text.
            ex.printStackTrace();
        }
    }

    /**
     * 处理文本
     */
    public final void bindContent(TopicViewHolder holder, Topic topic) {
        // Sets line limits from contentType: type 0 gives 3 content and 3 title lines, type 1
        // gives 5 and 3, and type 2 gives 3 and 2.
        int type = contentType(topic);
        if (type == 0) {
            holder.contentText.setMaxLines(3);
            holder.titleText.setMaxLines(3);
        } else if (type == 1) {
            holder.contentText.setMaxLines(5);
            holder.titleText.setMaxLines(3);
        } else if (type == 2) {
            holder.contentText.setMaxLines(3);
            holder.titleText.setMaxLines(2);
        } else {
            holder.contentText.setMaxLines(4);
            holder.titleText.setMaxLines(4);
        }

        String mContent = topic.getContent();

        if (StringUtils3.isBlank(mContent)) {
            mContent = ("");
        }

        holder.contentText.setText(mContent.trim());

        // Blank lines are removed from the title before it is shown and measured.
        String topicTitle = trimTitle(topic.getTitle());
        if (StringUtils3.isBlank(topicTitle)) {
            topicTitle = ("");
        }

        holder.titleText.setText(topicTitle);

        // The title row shows only for a non-empty title on a topic that is not active.
        if (!StringUtils3.isEmpty(topicTitle) && !topic.isActiveTopic()) {
            holder.titleView.setVisibility(View.VISIBLE);
        } else {
            holder.titleView.setVisibility(View.GONE);
        }

        int maxCount = 0;
        PrefixItem.PrefixFolder prefixFolder = null;
        // Only the first prefix is checked. When it is a folder prefix (type 1), the folder name
        // is placed before the content. This makes the text container visible even when the
        // content itself is empty, for example a folder named "Notes" with empty content.
        if (topic.getPrefix() != null && !topic.getPrefix().isEmpty()) {
            PrefixItem prefix = topic.getPrefix().get(0);
            if (prefix != null && prefix.getPrefixType() == 1 && prefix.getPrefixFolder() != null) {
                prefixFolder = prefix.getPrefixFolder();
                mContent = prefixFolder.folderName + mContent;
            }
        }

        if (!StringUtils3.isEmpty(mContent) && !topic.isActiveTopic()) {
            holder.textContainer.setVisibility(View.VISIBLE);
        } else {
            holder.textContainer.setVisibility(View.GONE);
        }

        // Measures the title with no size limit and divides its height by 18sp in pixels to
        // estimate the line count. For example, at a scaled density of 3, 18sp is 54px, so a
        // height of 220px gives 4 lines, and the content is hidden.
        if (holder.titleView.getVisibility() == View.VISIBLE) {
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            holder.titleText.measure(w, h);
            int lineCount = (int) (holder.titleText.getMeasuredHeight() / DimensionUtils.spToPx(context, 18));
            maxCount = lineCount;
        }

        if (maxCount >= 4) {
            holder.textContainer.setVisibility(View.GONE);
        }

        //精选
        holder.titleTag.setVisibility(View.GONE);
        holder.contentTag.setVisibility(View.GONE);
        // For a digest topic, the tag goes on the title when the title is visible or when both
        // title and content are hidden, and the title row is then forced visible. Otherwise, when
        // only the content is visible, the tag goes on the content.
        if (topic.getChoice() == 1) {
            if (holder.titleView.getVisibility() == View.VISIBLE
                    || (holder.titleView.getVisibility() == View.GONE && holder.textContainer.getVisibility() == View.GONE)) {
                holder.titleTag.setVisibility(View.VISIBLE);
                holder.contentTag.setVisibility(View.GONE);

                topicTitle = "      " + topicTitle;
                holder.titleView.setVisibility(View.VISIBLE);
            } else if (holder.textContainer.getVisibility() == View.VISIBLE) {
                holder.contentTag.setVisibility(View.VISIBLE);
                mContent = "      " + mContent;
            }
        }
        // The title never gets a folder link. Only the content text passes the prefix folder on.
        setHighlightedText(topicTitle, holder.titleText, null);
        setHighlightedText(mContent, holder.contentText, prefixFolder);
    }

    /**
     * Removes empty lines from a title. For example, "A\n\nB" splits into "A", "" and "B", builds
     * "\nA\nB", and returns "A\nB" after the first character is dropped. Null or empty input, or
     * input with only line breaks, gives an empty string.
     */
    public final String trimTitle(String input) {
        if (TextUtils.isEmpty(input) == true) {
            return "";
        } else {
            if (input.contains("\n")) {
                String temp = "";
                String[] temps = input.split("\n");
                for (int i = 0; i < temps.length; i++) {
                    if (!TextUtils.isEmpty(temps[i])) {
                        temp += "\n" + temps[i];
                    }
                }
                if (!TextUtils.isEmpty(temp)) {
                    return temp.substring(1, temp.length());
                } else {
                    return temp;
                }
            } else {
                return input;
            }
        }
    }

    /**
     * 话题显示类型
     *
     * @return 0-第一种类型（文字多）    1-第二种类型（标题多，文字少）   2-第三种类型（图片）
     */
    public final int contentType(Topic pTopic) {
        // A null topic gives 0. A title with no content and no media gives 0, a title with content
        // and no media gives 1, and any attachment or image gives 2. Any other mix, such as
        // content without a title and no media, stays 0.
        int result = 0;
        if (pTopic != null) {
            List<Attachment> att = pTopic.getAttachment();
            if (att == null) {
                att = new ArrayList<>();
            }
            List<TopicImage> imgs = pTopic.getContent_imgs();
            if (imgs == null) {
                imgs = new ArrayList<>();
            }
            if (!TextUtils.isEmpty(pTopic.getTitle()) && TextUtils.isEmpty(pTopic.getContent())
                    && att.isEmpty() && imgs.isEmpty()) {//只有标题（走标题）
                result = 0;
            } else if (!TextUtils.isEmpty(pTopic.getTitle()) && !TextUtils.isEmpty(pTopic.getContent())
                    && att.isEmpty() && imgs.isEmpty()) {//只有标题和内容（走标题，内容）
                result = 1;
            } else if (!att.isEmpty() || !imgs.isEmpty()) {//还有其他的（走标题，内容）
                result = 2;
            }
        }
        return result;
    }

    /**
     * Only stores the flag. bindCheckBox reads it on the next bind, and onCreateViewHolder passes
     * it to topic views created after this call.
     */
    public void setChoiceMode(boolean choiceMode) {
        this.choiceMode = choiceMode;
    }

    /**
     * The new footer's view type is the FOOTER ordinal plus its index in the list. The adapter is
     * not notified here.
     */
    public void addFooter(View v) {
        footerViews.add(v);
    }

    public void setFootShown(boolean footShown) {
        this.footShown = footShown;
    }

    public void setHeaderShown(boolean headerShown) {
        this.headerShown = headerShown;
    }

    public void setCallbacks(OperateCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public boolean isChoiceMode() {
        return choiceMode;
    }

    public boolean isFootShown() {
        return footShown;
    }

    /**
     * Stores the list as given. Class labels change only on the next bind.
     */
    public void setClassItems(ArrayList<CourseGroupClassItem> classItems) {
        this.classItems = classItems;
    }

    /**
     * Wraps the topic as forward source type 1 and starts forwarding that one item.
     */
    public final void forwardTopic(Topic topic) {
        SourceData data = new SourceData();
        data.setSourceType(1);
        data.setTopic(topic);
        ForwardAttachmentFactory.startForwardSingle(context, data);
    }

    public void setLiveHelper(LiveStatusManager2 liveHelper) {
        this.liveHelper = liveHelper;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    /**
     * Returns the live list, so changes to it also change positions and view types.
     */
    public List<View> getFooterViews() {
        return footerViews;
    }
}
