/*
 * Feeds an Android ListView that shows, in one scroll, the user's groups and folders, an optional
 * block of recommended groups, and a feed of recent topic posts. getCount and getItem lay the
 * three lists end to end. getItemViewType maps each entry to one of seven row kinds, including
 * header rows kept in the same lists as sentinel values. getView reuses or inflates the matching
 * holder and passes it to a bind method. The bind methods read the flag fields and listeners set
 * through the setters, and turn taps into calls on the host's interfaces, so those should be set
 * before the list binds.
 */
package com.elnoren.mobile.group.branch;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.live.LiveStatusManager2;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.note.widget.DynamicItemImageAndVideoLayout;
import com.elnoren.mobile.resource.CourseGroupHelper;
import com.elnoren.mobile.study.bean.ServiceAppConfig;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.gartetor.widget.CircleImageView;
import com.gartetor.widget.ViewSwipeListItem;
import com.makeramen.roundedimageview.RoundedImageView;

import app.format.CountFormatter;
import app.util4.ImageUrlUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter extends BaseAdapter {
    /**
     * TYPE_NONE has the same value 0 as TYPE_GROUP_DEFAULT, so the two cannot be told apart by
     * value alone.
     */
    public final static int TYPE_GROUP_DEFAULT = 0;
    public final static int TYPE_FOLDER_DEFAULT = 1;
    public final static int TYPE_NONE = 0x00;
    public Context context;
    /**
     * groupList holds ordinary groups, folders (isFolder 1) and header markers side by side.
     * recommendGroupList is appended after it unless the service config hides recommendations.
     * Both are read on every getCount, getItem and getView call.
     */
    public List<Group> groupList, recommendGroupList;
    public RecommendGroupCallback recommendGroupCallback;
    public GroupCheckListener checkListener;
    public GroupOperationCallback optionsListener;
    public GroupStateChecker checkedCallback;
    public FolderMoveListener folderMoveListener;
    public DynamicItemListener dynamicListener;
    /**
     * Default -1 matches neither branch the bind methods test. Group rows keep their topic count
     * view visible, and folder rows get no extra count pass at the end of bindFolderItem. 0 and 1
     * are the only other values acted on.
     */
    public int editMode = -1;
    public boolean showMessageTip = true;
    /**
     * fromSource is set only by the five-argument constructor and is read by bindGroupItem, where
     * 1 shows the parent folder name. fromSource2 is set by setFromSource, returned by
     * getFromSource and read by bindFolderCount, where 1 hides the count. Setting one does not
     * change the other.
     */
    public int fromSource, fromSource2;
    public boolean slideable = true;
    public boolean folderSelectable = true;
    public boolean showAll = true;
    public boolean sortable;
    public boolean selectable;
    public boolean showFolderList;
    /**
     * Post items for the feed section. An entry whose getType() equals SEPARATOR_DYNAMIC_TYPE is
     * drawn as the feed header with a refresh control instead of as a post.
     */
    public List<DynamicDataInfo> dynamicList;
    public LiveStatusManager2 liveHelper;

    /**
     * The first three constants are placed in a Group's isFolder field and SEPARATOR_DYNAMIC_TYPE
     * in a DynamicDataInfo's type. This lets header rows live inside the data lists. They are
     * negative and distinct from the folder flag 1, and any other isFolder value falls through to
     * an ordinary group row.
     */
    public static final int SEPARATOR_MY_GROUP_TYPE = -0xff82;
    public static final int SEPARATOR_RECOMMEND_TYPE = -0xff80;
    public static final int RECOMMEND_GROUP_TYPE = -0xff81;
    public static final int SEPARATOR_DYNAMIC_TYPE = -0xff83;
    public static final String SEPARATOR_COLOR_TAG = "-0xFF84";

    /**
     * getItemViewType returns these ordinals as ListView view type ids. getViewTypeCount returns
     * the number of constants, so every id stays below the count as ListView requires. Adding a
     * constant keeps that true without touching the count.
     */
    public enum ViewType {
        GROUP,
        FOLDER,
        SEPARATOR_RECOMMEND,
        RECOMMEND_GROUP,
        SEPARATOR_MY_GROUP,
        SEPARATOR_DYNAMIC,
        DYNAMIC
    }

    /**
     * Consulted only while selectable is true. isChecked sets the checkbox state during binding,
     * and onCheckChanged fires when the user toggles it. Both bind methods call it without a null
     * check, so it must be set before selectable is turned on.
     */
    public interface GroupCheckListener {
        public boolean isChecked(Group group);

        public void onCheckChanged(Group group, boolean isChecked);
    }

    /**
     * The swipe-option click handlers call this interface directly when tapped, while
     * ItemClickListener checks it for null first. onTopGroup receives folder pin and unpin taps
     * alike, whichever label is shown.
     */
    public interface GroupOperationCallback {
        void onGroupClick(Group group);

        void onRenameGroup(Group group);

        void onDeleteGroup(Group group);

        void onPinGroup(Group group);

        void onUnpinGroup(Group group);

        void onJoinGroup(Group group);          //加入小组

        void onQuitGroup(Group group);

        void onTopGroup(Group group);

        void onMoveGroup(Group group);
    }

    /**
     * getGroupCount and isLoading3 are read while separator rows are bound. The other methods fire
     * from taps inside bindDynamicItem and from the feed header's refresh control.
     */
    public interface DynamicItemListener {
        //点赞
        void onPraiseClick(DynamicDataInfo dynamic);

        //点击评论
        void onReplyClick(DynamicDataInfo dynamic);

        //刷新
        void onRefreshClick();

        //点击更多
        void onMoreClick(DynamicDataInfo dynamic, View v);

        //判断是否刷新中
        boolean isLoading3();

        //点击分享
        void onShareClick(DynamicDataInfo dynamic);

        //点击头像
        void onAvatarClick(DynamicDataInfo dynamic);

        //点击名字
        void onNameClick(DynamicDataInfo dynamic);

        //点击作者
        void onAuthorClick(DynamicDataInfo dynamic);

        /**
         * Declared for row clicks on a post; none of the bind methods shown attach a listener that
         * calls it.
         */
        void onItemClick2(DynamicDataInfo dynamic);

        //获取分组数量
        int getGroupCount();
    }

    /**
     * When set, bindFolderItem draws a folder's name in #333333 if isHighlighted returns true and
     * in #999999 otherwise. When it is null, the name color is left unchanged.
     */
    public interface GroupStateChecker {
        boolean isHighlighted(Group group);
    }

    /**
     * shouldShowMoveOption and canSelectFolder are asked only while showFolderList is true.
     * onFolderClick fires from the move-into-folder label on a folder row and from the
     * parent-folder label on a group row.
     */
    public interface FolderMoveListener {
        boolean shouldShowMoveOption(Group folder);

        boolean canSelectFolder(Group folder);

        void onFolderClick(Group folder);
    }

    /**
     * 推荐列表更新回调
     */
    public interface RecommendGroupCallback {
        /**
         * Checked on every bind of the recommend header: true shows the progress bar in place of
         * the refresh icon. onLoadMore fires when the refresh icon is tapped.
         */
        boolean isLoading();

        void onLoadMore();
    }

    /**
     * These static readers let the static ItemClickListener and the anonymous click handlers fetch
     * the listener at click time rather than at bind time. A listener swapped in after a row was
     * bound still receives that row's taps.
     */
    public static RecommendGroupCallback getRecommendGroupCallback(GroupListAdapter adapter) {
        return adapter.recommendGroupCallback;
    }

    public static FolderMoveListener getFolderMoveListener(GroupListAdapter adapter) {
        return adapter.folderMoveListener;
    }

    public static GroupOperationCallback getOptionsListener(GroupListAdapter adapter) {
        return adapter.optionsListener;
    }

    public static GroupCheckListener getCheckListener(GroupListAdapter adapter) {
        return adapter.checkListener;
    }

    public static DynamicItemListener getDynamicListener(GroupListAdapter adapter) {
        return adapter.dynamicListener;
    }

    public void setRecommendGroupCallback(RecommendGroupCallback callback) {
        this.recommendGroupCallback = callback;
    }

    public void setGroupStateChecker(GroupStateChecker checkedCallback) {
        this.checkedCallback = checkedCallback;
    }

    /**
     * editMode 0 hides the group topic count and recounts folder children. editMode 1 hides both
     * counts. Other values leave counts as the rest of binding set them.
     */
    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    /**
     * Read at bind time by bindMyGroupOptions and bindFolderOptions. false hides the swipe options
     * and switches swiping off on ViewSwipeListItem rows, so a change needs a notifyDataSetChanged
     * to reach rows already on screen.
     */
    public void setSlideable4(boolean slideable) {
        this.slideable = slideable;
    }

    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    public void setCheckListener(GroupCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    public void setOptionsListener(GroupOperationCallback optionsListener) {
        this.optionsListener = optionsListener;
    }

    public void setDynamicListener(DynamicItemListener dynamicListener) {
        this.dynamicListener = dynamicListener;
    }

    public void setFolderMoveListener(FolderMoveListener listener) {
        this.folderMoveListener = listener;
    }

    public void setShowFolderList(boolean showFolderList) {
        this.showFolderList = showFolderList;
    }

    public void setShowMessageTip(boolean showMessageTip) {
        this.showMessageTip = showMessageTip;
    }

    /**
     * Returns fromSource2, the value set by setFromSource, not the fromSource passed to the
     * constructor.
     */
    public int getFromSource() {
        return fromSource2;
    }

    /**
     * Writes fromSource2, which only bindFolderCount and getFromSource read. The fromSource used
     * by bindGroupItem keeps its constructor value.
     */
    public void setFromSource(int fromSource) {
        this.fromSource2 = fromSource;
    }

    public void setFolderSelectable(boolean selectable) {
        this.folderSelectable = selectable;
    }

    public boolean isFolderSelectable() {
        return folderSelectable;
    }

    public int getEditMode() {
        return editMode;
    }

    /**
     * Builds a list with only the given groups: recommend and feed lists become empty and
     * fromSource is 0.
     */
    public GroupListAdapter(Context context, List<Group> groupList) {
        this(context, groupList, null, null, 0);
    }

    /**
     * The lists are stored as given, so changes the caller makes to them appear on the next
     * getView pass after notifyDataSetChanged.
     */
    public GroupListAdapter(Context context, List<Group> list, List<Group> recommendGroupList, List<DynamicDataInfo> dynamicList, int fromSource) {
        super();
        this.context = context;
        this.fromSource = fromSource;
        this.groupList = list;
        this.dynamicList = dynamicList;
        this.recommendGroupList = recommendGroupList;
        // Any null list is replaced by an empty one so that getCount and getItem can call size()
        // without checks. This test reads the field already assigned from list, which has the same
        // effect as testing the argument.
        if (groupList == null) {
            this.groupList = new ArrayList<Group>();
        }
        if (dynamicList == null) {
            this.dynamicList = new ArrayList<DynamicDataInfo>();
        }
        if (recommendGroupList == null){
            this.recommendGroupList = new ArrayList<Group>();
        }
    }

    @Override
    public int getCount() {
        // The config is read on every call. getItem applies the same test, so both agree on how
        // many rows there are and where each section starts, as long as the flag does not change
        // between the two calls.
        if (ServiceAppConfig.getCurConfig().getNoGroupRecommendList() == 1){
            return groupList.size() + dynamicList.size();
        }else {
            return groupList.size() + recommendGroupList.size() + dynamicList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Flag 1 skips the recommend list. With 3 groups and 4 posts, positions 0 to 2 are groups
        // and 3 to 6 are posts, so position 5 gives dynamicList index 2.
        if (ServiceAppConfig.getCurConfig().getNoGroupRecommendList() == 1){
            if (position < groupList.size()) {
                return groupList.get(position);
            } else {
                return dynamicList.get(position - groupList.size());
            }
        }else {
            // Sections in order: groups, then recommendations, then posts. With 3 groups, 2
            // recommendations and 4 posts, position 4 gives recommend index 1 and position 6 gives
            // post index 6 - 3 - 2 = 1.
            if (position < groupList.size()) {
                return groupList.get(position);
            } else if (position - groupList.size() < recommendGroupList.size()){
                return recommendGroupList.get(position - groupList.size());
            } else {
                return dynamicList.get(position - groupList.size() - recommendGroupList.size());
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever rows are inserted or removed and do not
        // identify an item across updates.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from what the item is, not from which list it sits in. A Group whose
        // isFolder is RECOMMEND_GROUP_TYPE is drawn as a recommendation even inside groupList.
        Object object = getItem(position);
        if (object instanceof DynamicDataInfo) {
            DynamicDataInfo dynamic = (DynamicDataInfo) object;
            if (dynamic.getType() == SEPARATOR_DYNAMIC_TYPE) {
                return ViewType.SEPARATOR_DYNAMIC.ordinal();
            } else {
                return ViewType.DYNAMIC.ordinal();
            }
        }
        Group group = (Group) object;
        // isFolder is compared against each marker in turn. 1 means folder, and any value not
        // matched, such as 0, becomes an ordinary group row.
        if (group.getIsFolder() == SEPARATOR_RECOMMEND_TYPE) {
            return ViewType.SEPARATOR_RECOMMEND.ordinal();
        } else if (group.getIsFolder() == 1) {
            return ViewType.FOLDER.ordinal();
        } else if (group.getIsFolder() == RECOMMEND_GROUP_TYPE) {
            return ViewType.RECOMMEND_GROUP.ordinal();
        } else if (group.getIsFolder() == SEPARATOR_MY_GROUP_TYPE) {
            return ViewType.SEPARATOR_MY_GROUP.ordinal();
        } else {
            return ViewType.GROUP.ordinal();
        }
    }

    @Override
    public int getViewTypeCount() {
        // Seven types, one per ViewType constant.
        return ViewType.values().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Group-backed types go to the first branch and feed types to the second. Each branch then
        // picks a layout and holder matching the type.
        int type = getItemViewType(position);
        if (type == ViewType.GROUP.ordinal() || type == ViewType.FOLDER.ordinal() ||
                type == ViewType.SEPARATOR_MY_GROUP.ordinal() || type == ViewType.SEPARATOR_RECOMMEND.ordinal() ||
                type == ViewType.RECOMMEND_GROUP.ordinal()) {
            Group group = (Group) getItem(position);
            if (type == ViewType.SEPARATOR_RECOMMEND.ordinal()) {
                // ListView only hands back a convertView that was created for the same view type.
                // This is why the tag cast in each else-branch matches the holder class created
                // for that layout.
                LoadingSeparatorHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.item_group_separator, parent, false);
                    holder = new LoadingSeparatorHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (LoadingSeparatorHolder) convertView.getTag();
                }
                bindRecommendSeparator(holder, group);
            } else if (type == ViewType.FOLDER.ordinal()) {
                FolderHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.item_group_folder, parent, false);
                    holder = new FolderHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (FolderHolder) convertView.getTag();
                }
                bindFolderItem(holder, group);
            } else if (type == ViewType.RECOMMEND_GROUP.ordinal()) {
                RecommendGroupHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.item_recommend_group, parent, false);
                    holder = new RecommendGroupHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (RecommendGroupHolder) convertView.getTag();
                }
                bindRecommendGroup(holder, group, position);
            } else if (type == ViewType.SEPARATOR_MY_GROUP.ordinal()) {
                MySeparatorHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.item_my_group_separator, parent, false);
                    holder = new MySeparatorHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (MySeparatorHolder) convertView.getTag();
                }
                bindMySeparator(holder, group);
            } else {
                GroupHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.item_group, parent, false);
                    holder = new GroupHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (GroupHolder) convertView.getTag();
                }
                // A recycled row may still have its content view hidden from an earlier group with
                // more than 100000 members. It is shown again here first, and bindGroupItem hides
                // it again where needed.
                showGroupIndicator(holder);
                bindGroupItem(holder, group);
            }
        } else {
            DynamicDataInfo item = (DynamicDataInfo) getItem(position);
            if (item.getType() == SEPARATOR_DYNAMIC_TYPE) {
                RefreshSeparatorHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.item_separator_group_list_dynamic, null);
                    holder = new RefreshSeparatorHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (RefreshSeparatorHolder) convertView.getTag();
                }
                bindRefreshSeparator(holder);
            } else {
                DynamicHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.item_group_list_dynamic, parent, false);
                    holder = new DynamicHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (DynamicHolder) convertView.getTag();
                }
                bindDynamicItem(holder, item);
            }
        }

        return convertView;
    }

    /**
     * The label appends the count from dynamicListener.getGroupCount() when it is positive, e.g. 5
     * gives "我的小组(5)". A missing listener or a count of 0 leaves the bare label.
     */
    public final void bindMySeparator(MySeparatorHolder holder, Group group) {
        int count = 0;
        if (dynamicListener != null) {
            count = dynamicListener.getGroupCount();
        }
        String separatorTxt;
        if (count > 0) {
            separatorTxt = "我的小组" + "(" + count + ")";
        } else {
            separatorTxt = "我的小组";
        }
        MySeparatorHolder.getSeparatorView(holder).setText(separatorTxt);

        // The arrow depends only on groupList holding exactly one entry: a size of 1 shows ic_up,
        // and any other size shows ic_down.
        if (groupList.size() == 1) {
            MySeparatorHolder.getOperationIcon(holder).setImageResource(R.drawable.ic_up);
        } else {
            MySeparatorHolder.getOperationIcon(holder).setImageResource(R.drawable.ic_down);
        }
    }

    /**
     * isLoading3 is called without a null check, so the dynamic listener must be set before a feed
     * header is bound. While loading, the click listener is removed so taps on the header do
     * nothing until the next bind.
     */
    public final void bindRefreshSeparator(RefreshSeparatorHolder holder) {
        if (dynamicListener.isLoading3()) {
            RefreshSeparatorHolder.getRefreshIcon(holder).setVisibility(View.GONE);
            RefreshSeparatorHolder.getProgressBar(holder).setVisibility(View.VISIBLE);
            RefreshSeparatorHolder.getRefreshView(holder).setOnClickListener(null);
        } else {
            RefreshSeparatorHolder.getProgressBar(holder).setVisibility(View.GONE);
            RefreshSeparatorHolder.getRefreshIcon(holder).setVisibility(View.VISIBLE);
            // The holder is passed as the tag so ItemClickListener routes the tap to
            // onRefreshClick. No group is needed, hence null.
            RefreshSeparatorHolder.getRefreshView(holder).setOnClickListener(new ItemClickListener(holder, this, null));
        }
    }

    /**
     * Returns null for a null or empty input but an empty list when nothing matches. Callers check
     * for both. Only attachments whose type is 29 are kept, in their original order.
     */
    public final ArrayList<Attachment> filterImageAttachments(List<Attachment> attachmentList) {
        if (attachmentList == null || attachmentList.isEmpty()) {
            return null;
        }
        ArrayList<Attachment> imageList = new ArrayList<>();
        for (int i = 0; i < attachmentList.size(); i++) {
            Attachment attachment = attachmentList.get(i);
            if (attachment.getAttachmentType() == 29) {
                imageList.add(attachment);
            }
        }
        return imageList;
    }

    /**
     * One tap handler shared by several row kinds. The holder passed in picks the callback, and
     * group is the item handed to it.
     */
    public static class ItemClickListener implements View.OnClickListener {
        /**
         * The adapter is held weakly. If it has been collected by the time of the tap, onClick
         * returns without doing anything.
         */
        public WeakReference<GroupListAdapter> adapterRef;
        public Group group;
        public Object holderTag;

        public ItemClickListener(Object holder, GroupListAdapter adapter, Group group) {
            adapterRef = new WeakReference<GroupListAdapter>(adapter);
            this.group = group;
            this.holderTag = holder;
        }

        @Override
        public void onClick(View view) {
            GroupListAdapter adapter = adapterRef.get();
            if (holderTag == null || adapter == null) {
                return;
            }
            // Routing by holder class: a folder holder calls onFolderClick, the recommend header
            // holder onLoadMore, a recommendation onJoinGroup, a group holder onGroupClick, and
            // the feed header onRefreshClick. A group holder is only used for the parent-folder
            // label, so group is then that folder.
            if (holderTag instanceof FolderHolder) {
                if (getFolderMoveListener(adapter) != null) {
                    getFolderMoveListener(adapter).onFolderClick(group);
                }
            } else if (holderTag instanceof LoadingSeparatorHolder) {
                if (getRecommendGroupCallback(adapter) != null) {
                    getRecommendGroupCallback(adapter).onLoadMore();
                }
            } else if (holderTag instanceof RecommendGroupHolder) {
                if (getOptionsListener(adapter) != null) {
                    getOptionsListener(adapter).onJoinGroup(group);
                }
            } else if (holderTag instanceof GroupHolder) {
                if (getOptionsListener(adapter) != null) {
                    getOptionsListener(adapter).onGroupClick(group);
                }
            } else if (holderTag instanceof RefreshSeparatorHolder) {
                //刷新按钮
                if (getDynamicListener(adapter) != null) {
                    getDynamicListener(adapter).onRefreshClick();
                }
            }
        }
    }

    /**
     *  移动/退出/置顶事件
     *
     */
    public final void bindMyGroupOptions(final GroupHolder holder, final Group group) {
        // When slideable, option 1 is always Move, option 2 is Quit only if the group's auth
        // allows quitting, and option 3 is Pin or Unpin depending on getTop(). The handlers call
        // the options listener with no null check.
        if (slideable) {
            GroupHolder.getOption1View(holder).setText(context.getString(com.elnoren.mobile.R.string.grouplist_Move));
            GroupHolder.getOption1View(holder).setBackgroundResource(com.elnoren.mobile.R.color.color_commen_move);

            GroupHolder.getOption1View(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getOptionsListener(GroupListAdapter.this).onMoveGroup(group);
                }
            });

            // A group without auth data gets an empty GroupAuth, which is stored back on the group
            // itself. Later binds of the same group then see that object.
            GroupAuth groupAuth = group.getGroupAuth();
            if (groupAuth == null) {
                groupAuth = new GroupAuth();
                group.setGroupAuth(groupAuth);
            }

            // Only getQuit() == 1 offers Quit. Any other value hides the option, so a recycled row
            // does not keep a Quit button from an earlier group.
            if (groupAuth.getQuit() == 1) {
                GroupHolder.getOption2View(holder).setText(context.getString(com.elnoren.mobile.R.string.grouplist_Quit));
                GroupHolder.getOption2View(holder).setBackgroundResource(com.elnoren.mobile.R.color.color_commen_del);

                GroupHolder.getOption2View(holder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getOptionsListener(GroupListAdapter.this).onQuitGroup(group);
                    }
                });

                GroupHolder.getOption2View(holder).setVisibility(View.VISIBLE);
            } else {
                GroupHolder.getOption2View(holder).setVisibility(View.GONE);
            }

            // getTop() 0 offers Pin (onPinGroup). Any other value offers Unpin (onUnpinGroup).
            // Both use the same background and stay visible.
            if (group.getTop() == 0) {
                GroupHolder.getOption3View(holder).setText(context.getString(com.elnoren.mobile.R.string.grouplist_Top));
                GroupHolder.getOption3View(holder).setBackgroundResource(com.elnoren.mobile.R.color.color_commen_edit);

                GroupHolder.getOption3View(holder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getOptionsListener(GroupListAdapter.this).onPinGroup(group);
                    }
                });

                GroupHolder.getOption3View(holder).setVisibility(View.VISIBLE);
            } else {
                GroupHolder.getOption3View(holder).setText(context.getString(com.elnoren.mobile.R.string.grouplist_Unpin));
                GroupHolder.getOption3View(holder).setBackgroundResource(com.elnoren.mobile.R.color.color_commen_edit);

                GroupHolder.getOption3View(holder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getOptionsListener(GroupListAdapter.this).onUnpinGroup(group);
                    }
                });

                GroupHolder.getOption3View(holder).setVisibility(View.VISIBLE);
            }

            setViewSlideable(GroupHolder.getItemView(holder), true);
        } else {
            GroupHolder.getOption1View(holder).setVisibility(View.GONE);
            GroupHolder.getOption2View(holder).setVisibility(View.GONE);
            GroupHolder.getOption3View(holder).setVisibility(View.GONE);
            // Turning swipe off only matters when the row root is a ViewSwipeListItem.
            // setViewSlideable ignores other views.
            setViewSlideable(GroupHolder.getItemView(holder), false);
        }
        // Runs after the visibility changes above. The options container is measured with its
        // current children, and GONE children add no width, so the offset matches the options
        // actually shown.
        offsetGroupOptions(holder);
    }

    /**
     * 推荐列表
     *
     */
    public final void bindRecommendGroup(RecommendGroupHolder holder, final Group group, int position) {
        // With no logo the avatar is loaded with a null URL, so the placeholder is shown.
        String url = null;
        if (group.getLogo_img() != null) {
            url = group.getLogo_img().getLitimg();
        }
        loadAvatar(RecommendGroupHolder.getAvatarView(holder), url, R.drawable.ic_group_head_item);

        RecommendGroupHolder.getNameView(holder).setText(group.getName());

        // A missing creator name becomes "" so the description starts with ", " rather than the
        // text "null".
        String creator = group.getCreateRealName();
        if (creator == null) {
            creator = "";
        }
        String desc = "";
        // Above 100000 members the member count is left out. For example, creator "Li", 20 members
        // and 3 topics gives "Li, 20" + people label + "3" + topic label, while 200000 members
        // gives just "Li, 3" + topic label.
        if (group.getMem_count() > 100000) {
            desc = creator + ", " + group.getTopic_Count() + this.context.getString(com.elnoren.mobile.R.string.grouplist_list_recommend_tag_topic);
        } else {
            desc = creator + ", " + group.getMem_count() + this.context.getString(com.elnoren.mobile.R.string.grouplist_list_recommend_tag_people)
                    + group.getTopic_Count() + this.context.getString(com.elnoren.mobile.R.string.grouplist_list_recommend_tag_topic);
        }

        RecommendGroupHolder.getContentView(holder).setText(desc);

        // getStatus_join() 0 shows the Join button wired to onJoinGroup. Any other value shows the
        // joined state and clears the listener so a reused row cannot join again.
        if (group.getStatus_join() == 0) { // not joined in
            RecommendGroupHolder.getJoinView(holder).setBackgroundResource(com.elnoren.mobile.R.drawable.btn_join);

            RecommendGroupHolder.getJoinView(holder).setOnClickListener(new ItemClickListener(holder, this, group));
        } else { // joined
            RecommendGroupHolder.getJoinView(holder).setBackgroundResource(com.elnoren.mobile.R.drawable.btn_joined);
            RecommendGroupHolder.getJoinView(holder).setOnClickListener(null);
        }
    }

    /**
     * 推荐分组
     *
     */
    public final void bindRecommendSeparator(LoadingSeparatorHolder holder, Group group) {
        // The header is reset to its idle state (refresh icon visible, progress hidden, tap calls
        // onLoadMore) and then switched to progress only if the callback reports loading. A
        // recycled header therefore never keeps a stale spinner.
        LoadingSeparatorHolder.getSeparatorText(holder).setText(group.getName());
        LoadingSeparatorHolder.getProgressBar(holder).setVisibility(View.GONE);
        LoadingSeparatorHolder.getRefreshIcon(holder).setVisibility(View.VISIBLE);
        LoadingSeparatorHolder.getRefreshIcon(holder).setOnClickListener(new ItemClickListener(holder, this, group));
        if (recommendGroupCallback != null && recommendGroupCallback.isLoading()){
            LoadingSeparatorHolder.getProgressBar(holder).setVisibility(View.VISIBLE);
            LoadingSeparatorHolder.getRefreshIcon(holder).setVisibility(View.GONE);
        }
    }

    /**
     *  重命名/删除/移动/置顶事件
     *
     */
    public final void bindFolderOptions(FolderHolder holder, final Group group) {
        // When slideable, a folder row offers Rename, Delete and Move, plus a third option
        // labelled Pin or Unpin. All handlers call the options listener directly when tapped.
        if (slideable) {
            FolderHolder.getOption1View(holder).setText(context.getString(com.elnoren.mobile.R.string.common_rename));
            FolderHolder.getOption1View(holder).setBackgroundResource(com.elnoren.mobile.R.color.color_commen_stick);

            FolderHolder.getOption1View(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getOptionsListener(GroupListAdapter.this).onRenameGroup(group);
                }
            });
            FolderHolder.getOption2View(holder).setText(context.getString(com.elnoren.mobile.R.string.grouplist_Delete));
            FolderHolder.getOption2View(holder).setBackgroundResource(com.elnoren.mobile.R.color.color_commen_del);

            FolderHolder.getOption2View(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getOptionsListener(GroupListAdapter.this).onDeleteGroup(group);
                }
            });

            FolderHolder.getMoveView(holder).setText(context.getString(com.elnoren.mobile.R.string.bookCollections_Move));
            FolderHolder.getMoveView(holder).setBackgroundResource(com.elnoren.mobile.R.color.color_commen_move);

            FolderHolder.getMoveView(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getOptionsListener(GroupListAdapter.this).onMoveGroup(group);
                }
            });

            // Pin is offered only for a real folder (isFolder 1) that is not pinned. Everything
            // else gets the Unpin label. Both labels call onTopGroup, so the callback has to tell
            // the two cases apart itself, e.g. from getTop().
            if (group.getIsFolder() == 1 && group.getTop() == 0) {
                FolderHolder.getOption3View(holder).setText(context.getString(com.elnoren.mobile.R.string.grouplist_Top));
                FolderHolder.getOption3View(holder).setBackgroundResource(com.elnoren.mobile.R.color.color_commen_edit);

                FolderHolder.getOption3View(holder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getOptionsListener(GroupListAdapter.this).onTopGroup(group);
                    }
                });

                FolderHolder.getOption3View(holder).setVisibility(View.VISIBLE);
            } else {
                FolderHolder.getOption3View(holder).setText(context.getString(com.elnoren.mobile.R.string.grouplist_Unpin));
                FolderHolder.getOption3View(holder).setBackgroundResource(com.elnoren.mobile.R.color.color_commen_edit);

                FolderHolder.getOption3View(holder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getOptionsListener(GroupListAdapter.this).onTopGroup(group);
                    }
                });

                FolderHolder.getOption3View(holder).setVisibility(View.VISIBLE);
            }

            // The options are configured either way, but course groups get swiping turned off, so
            // their options stay hidden behind the negative margin.
            setViewSlideable(FolderHolder.getItemView(holder), !CourseGroupHelper.isCourseGroup(group));
        } else {
            // Only options 1 and 2 are hidden here. option3View and moveView keep whatever state
            // the view already had.
            FolderHolder.getOption1View(holder).setVisibility(View.GONE);
            FolderHolder.getOption2View(holder).setVisibility(View.GONE);
            setViewSlideable(FolderHolder.getItemView(holder), false);
        }
        offsetFolderOptions(holder);
    }

    /**
     *  最新动态
     *
     */
    public final void bindDynamicItem(final DynamicHolder holder, final DynamicDataInfo item) {
        // getCircle() may be null, in which case no avatar URL and no name are set, and the
        // placeholder and empty name show.
        Group4Newest group = item.getCircle();
        Topic topic = item.getTopic();

        String url = null;
        if (group != null && group.getLogo_img() != null) {
            url = ImageUrlUtils.squareUrl(group.getLogo_img().getImgUrl(), 120);
        }

        loadAvatar(DynamicHolder.getAvatarView(holder), url, R.drawable.ic_group_head_item);
        DynamicHolder.getAvatarView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDynamicListener(GroupListAdapter.this).onAvatarClick(item);
            }
        });

        // The tag icon is always hidden on feed rows.
        DynamicHolder.getTagIcon(holder).setVisibility(View.GONE);

        String name = null;
        {
            if (group != null) {
                name = group.getName();
            }
            DynamicHolder.getNameView(holder).setText(name);
        }
        DynamicHolder.getNameView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDynamicListener(GroupListAdapter.this).onNameClick(item);
            }
        });

        // The arrow is hidden on every bind, yet still gets a handler passing the arrow view to
        // onMoreClick so a menu can anchor to it.
        DynamicHolder.getArrowIcon(holder).setVisibility(View.GONE);
        DynamicHolder.getArrowIcon(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDynamicListener(GroupListAdapter.this).onMoreClick(item, DynamicHolder.getArrowIcon(holder));
            }
        });

        // The topic is used directly here and below, so every feed item that is not a header must
        // carry a non-null topic. An empty title or content hides that view instead of leaving a
        // blank gap.
        if (com.gartetor.util.StringUtils3.isEmpty(topic.getTitle())) {
            DynamicHolder.getTitleView(holder).setVisibility(View.GONE);
        } else {
            DynamicHolder.getTitleView(holder).setText(topic.getTitle());
            DynamicHolder.getTitleView(holder).setVisibility(View.VISIBLE);
        }

        if (com.gartetor.util.StringUtils3.isEmpty(topic.getContent())) {
            DynamicHolder.getContentView(holder).setVisibility(View.GONE);
        } else {
            DynamicHolder.getContentView(holder).setText(topic.getContent());
            DynamicHolder.getContentView(holder).setVisibility(View.VISIBLE);
        }
        List<TopicImage> imageList = topic.getContent_imgs();
        List<Attachment> attachment = topic.getAttachment();
        // With no inline images and no attachments the content may run to 5 lines. Otherwise it is
        // limited to 3 to leave room for the media. The title gets 3 lines in both cases.
        if (CollectionUtils.isEmpty(imageList) && CollectionUtils.isEmpty(attachment)) {
            DynamicHolder.getTitleView(holder).setMaxLines(3);
            DynamicHolder.getContentView(holder).setMaxLines(5);
        } else {
            DynamicHolder.getTitleView(holder).setMaxLines(3);
            DynamicHolder.getContentView(holder).setMaxLines(3);
        }

        //动态添加图片
        bindDynamicImages(holder, imageList, item.getTopic());

        if (attachment != null && !attachment.isEmpty()) {
            // showReport is true when the signed-in account's puid differs from the topic
            // creator's puid, so the long-press menu offers reporting only for other people's
            // posts.
            boolean showReport = !com.gartetor.util.StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), topic.getCreate_puid());
            AttachmentShareHelper.bindLayoutLongClickWithReport(DynamicHolder.getAttachmentLayout(holder), showReport);
            List<Attachment> attachments = topic.getAttachment();
            // The attachment strip starts at the index findFirstImageIndex returns. -1 hides the
            // strip, for example when all attachments are type 29 and there are at most six of
            // them.
            int index = findFirstImageIndex(attachments);
            if (index != -1) {
                DynamicHolder.getAttachmentLayout(holder).setVisibility(View.VISIBLE);
                DynamicHolder.getAttachmentLayout(holder).setAttachmentList(attachments, index);
            } else {
                DynamicHolder.getAttachmentLayout(holder).setVisibility(View.GONE);
            }
        } else {
            DynamicHolder.getAttachmentLayout(holder).setVisibility(View.GONE);
        }

        {
            String author = topic.getCreaterName();
            DynamicHolder.getAuthorView(holder).setText(author);
            DynamicHolder.getAuthorView(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDynamicListener(GroupListAdapter.this).onAuthorClick(item);
                }
            });
        }

        {
            // The post time shown is the topic's update time, not its creation time, formatted by
            // TimeUtils.formatPostTime.
            String time = TimeUtils.formatPostTime(topic.getUpdate_time());
            DynamicHolder.getTimeView(holder).setText(time);
        }

        {
            // Sharing is wired only when the topic's read-person count is positive. With 0 the
            // share frame's listener is cleared, though the Share label is still shown.
            int num = topic.getReadPersonCount();
            DynamicHolder.getShareView(holder).setText(context.getString(com.elnoren.mobile.R.string.topic_share));
            if (num > 0) {
                DynamicHolder.getShareFrame(holder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getDynamicListener(GroupListAdapter.this).onShareClick(item);
                    }
                });
            } else {
                DynamicHolder.getShareFrame(holder).setOnClickListener(null);
            }
        }

        {
            // getIsPraise() 0 shows the unliked icon and any other value the liked one. The count
            // text falls back to the Like label at 0 and otherwise uses CountFormatter.
            if (topic.getIsPraise() == 0) {
                DynamicHolder.getPraiseView(holder).setCompoundDrawablesWithIntrinsicBounds(com.elnoren.mobile.R.drawable.dynamic_prise, 0, 0, 0);
            } else {
                DynamicHolder.getPraiseView(holder).setCompoundDrawablesWithIntrinsicBounds(com.elnoren.mobile.R.drawable.dynamic_prised, 0, 0, 0);
            }

            if (topic.getPraise_count() == 0) {
                DynamicHolder.getPraiseView(holder).setText(context.getString(com.elnoren.mobile.R.string.topic_like));
            } else {
                DynamicHolder.getPraiseView(holder).setText(CountFormatter.formatCount(topic.getPraise_count()));
            }

            DynamicHolder.getPraiseFrame(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDynamicListener(GroupListAdapter.this).onPraiseClick(item);
                }
            });
        }

        {
            // Same pattern as praise: 0 replies shows the Review label, otherwise the formatted
            // count. A tap anywhere in the frame calls onReplyClick.
            if (topic.getReply_count() == 0) {
                DynamicHolder.getReplyView(holder).setText(context.getString(com.elnoren.mobile.R.string.topic_review));
            } else {
                DynamicHolder.getReplyView(holder).setText(CountFormatter.formatCount(topic.getReply_count()));
            }

            DynamicHolder.getReplyFrame(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDynamicListener(GroupListAdapter.this).onReplyClick(item);
                }
            });
        }
    }

    /**
     * Only ViewSwipeListItem roots can slide. For any other view the call does nothing, so layouts
     * without swipe support bind without error.
     */
    public final void setViewSlideable(View itemView, boolean slideable) {

        if (ViewSwipeListItem.class.isInstance(itemView)) {
            ViewSwipeListItem swipeListItem = (ViewSwipeListItem) itemView;
            swipeListItem.setSlideable(slideable);
        }
    }

    /**
     *  文件夹
     *
     */
    public final void bindFolderItem(final FolderHolder holder, final Group group) {
        // The old listener is removed first. Otherwise setChecked on a recycled checkbox would
        // report the new state to the previous row's group.
        FolderHolder.getCheckBox(holder).setOnCheckedChangeListener(null);
        FolderHolder.getMoveEnterFolderView(holder).setVisibility(View.GONE);
        if (selectable) {
            // checkListener is used without a null check, so it must be set whenever selectable is
            // true.
            boolean checked = checkListener.isChecked(group);
            FolderHolder.getCheckBox(holder).setChecked(checked);
            FolderHolder.getCheckBox(holder).setEnabled(true);

            FolderHolder.getCheckBox(holder).setButtonDrawable(R.drawable.checkbox_group_member);

            FolderHolder.getCheckBox(holder).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    checkListener.onCheckChanged(group, isChecked);
                }
            });
            FolderHolder.getCheckBox(holder).setVisibility(View.VISIBLE);
        } else {
            FolderHolder.getCheckBox(holder).setVisibility(View.GONE);
        }

        // A folder whose parsed id is 0 loses both its options area and its icon, whatever the
        // other flags say.
        if (GroupUtils.parseGroupId(group) == 0) {
            FolderHolder.getOptionsLayout(holder).setVisibility(View.GONE);
            FolderHolder.getIconContainer(holder).setVisibility(View.GONE);
        } else if (showFolderList) {
            if (folderMoveListener != null) {
                if (folderMoveListener.canSelectFolder(group)) {

                    FolderHolder.getIconContainer(holder).setVisibility(View.VISIBLE);
                } else {
                    FolderHolder.getIconContainer(holder).setVisibility(View.GONE);
                }
            }
        } else {
            FolderHolder.getIconContainer(holder).setVisibility(View.VISIBLE);
        }

        // getTop() 1 shows the Top tag. Any other value hides it.
        FolderHolder.getMessageTipView(holder).setVisibility(View.GONE);
        if (group.getTop() == 1) {
            FolderHolder.getTopTagView(holder).setText(context.getString(com.elnoren.mobile.R.string.grouplist_Top));
            FolderHolder.getTopTagView(holder).setVisibility(View.VISIBLE);
        } else {
            FolderHolder.getTopTagView(holder).setVisibility(View.GONE);
        }
        FolderHolder.getNameView(holder).setText(group.getName());

        // In folder-list mode the count is replaced by the move-into-folder label when the
        // listener allows it. This label was hidden at the start of the method, so recycled rows
        // do not keep it. Outside that mode the child count is shown.
        if (showFolderList) {
            if (folderMoveListener != null && folderMoveListener.shouldShowMoveOption(group)) {
                FolderHolder.getMoveEnterFolderView(holder).setVisibility(View.VISIBLE);
                FolderHolder.getGroupCountView(holder).setVisibility(View.GONE);

                FolderHolder.getMoveEnterFolderView(holder).setOnClickListener(new ItemClickListener(holder, this, group));
            }
        } else {
            bindFolderCount(holder, group);
        }

        if (checkedCallback != null) {
            if (checkedCallback.isHighlighted(group)) {
                FolderHolder.getNameView(holder).setTextColor(Color.parseColor("#333333"));
            } else {
                FolderHolder.getNameView(holder).setTextColor(Color.parseColor("#999999"));
            }
        }

        // Course groups override earlier steps, so this block must stay after them: the checkbox
        // is hidden and unwired, the course icon replaces the folder icon, the top tag is hidden
        // and the count text is cleared.
        if (CourseGroupHelper.isCourseGroup(group)) {
            FolderHolder.getCheckBox(holder).setOnCheckedChangeListener(null);
            FolderHolder.getCheckBox(holder).setVisibility(View.GONE);
            FolderHolder.getCircleIcon(holder).setImageResource(com.elnoren.mobile.R.drawable.ic_group_course);
            FolderHolder.getTopTagView(holder).setVisibility(View.GONE);
            FolderHolder.getGroupCountView(holder).setText("");
        } else {
            FolderHolder.getCircleIcon(holder).setImageResource(com.elnoren.mobile.R.drawable.ic_group_folder_blue);
        }

        // The sort handle shows only when sorting is on and the folder is pinned (getTop() 1).
        if (sortable) {
            if (group.getTop() == 1) {
                FolderHolder.getSortIcon(holder).setVisibility(View.VISIBLE);
            } else {
                FolderHolder.getSortIcon(holder).setVisibility(View.GONE);
            }
        } else {
            FolderHolder.getSortIcon(holder).setVisibility(View.GONE);
        }

        FolderHolder.getMessageView(holder).setVisibility(View.GONE);

        bindFolderOptions(holder, group);

        // Runs after the course block, so in editMode 0 the count text cleared there is written
        // again by bindFolderCount. editMode 1 hides the count.
        if (editMode == 0) {
            bindFolderCount(holder, group);
        } else if (editMode == 1) {
            FolderHolder.getGroupCountView(holder).setVisibility(View.GONE);
        }
    }

    //未读角标数
    public int getItemBadgeCount(int position) {
        // Returns the unread topic count from GroupManager for group and folder rows when message
        // tips are on. Separator, recommendation and feed rows, and all rows when tips are off,
        // return 0.
        if (showMessageTip) {
            int type = getItemViewType(position);
            if (type == ViewType.GROUP.ordinal() || type == ViewType.FOLDER.ordinal()) {
                Group group = (Group) getItem(position);
                return GroupManager.getInstance(context).getTopicCount(group);
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * 我的小组
     *
     */
    public final void bindGroupItem(final GroupHolder holder, final Group group) {
        // Same reason as in bindFolderItem: clearing the listener before setChecked keeps a
        // recycled checkbox from firing the previous row's callback.
        GroupHolder.getCheckBox(holder).setOnCheckedChangeListener(null);
        if (selectable) {
            boolean checked = checkListener.isChecked(group);
            GroupHolder.getCheckBox(holder).setChecked(checked);
            GroupHolder.getCheckBox(holder).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    checkListener.onCheckChanged(group, isChecked);
                }
            });
            GroupHolder.getCheckBox(holder).setVisibility(View.VISIBLE);
        } else {
            GroupHolder.getCheckBox(holder).setVisibility(View.GONE);
        }

        String url = null;
        if (group.getLogo_img() != null) {
            url = group.getLogo_img().getLitimg();
        }
        loadAvatar(GroupHolder.getAvatarView(holder), url, R.drawable.ic_group_head_item);
        GroupHolder.getMessageTipView(holder).setVisibility(View.GONE);
        // The self tag shows when the user created the group (getIsCreater() 1).
        if (group.getIsCreater() == 1) {
            GroupHolder.getSelfView(holder).setVisibility(View.VISIBLE);
        } else {
            GroupHolder.getSelfView(holder).setVisibility(View.GONE);
        }
        if (group.getTop() == 0) {
            GroupHolder.getTagView(holder).setVisibility(View.GONE);
        } else {
            GroupHolder.getTagView(holder).setText(context.getString(com.elnoren.mobile.R.string.grouplist_Top));
            GroupHolder.getTagView(holder).setVisibility(View.VISIBLE);
        }
        // The second tag icon shows for any getShowActivity() value other than 1.
        if (group.getShowActivity() != 1) {
            GroupHolder.getTagIcon2(holder).setVisibility(View.VISIBLE);
        } else {
            GroupHolder.getTagIcon2(holder).setVisibility(View.GONE);
        }
        GroupHolder.getNameView(holder).setText(group.getName());

        int newMsgCount = 0;
        if (showMessageTip) {
            newMsgCount = GroupManager.getInstance(context).getTopicCount(group);
        }

        // Above 100000 members the member-count line is hidden. Otherwise it reads shared-with
        // label, count, people label and a trailing space.
        if (group.getMem_count() > 100000) {
            GroupHolder.getContentView(holder).setVisibility(View.GONE);
        } else {
            String memberCountString = context.getString(com.elnoren.mobile.R.string.grouplist_Sharedwith) + group.getMem_count() +
                    context.getString(com.elnoren.mobile.R.string.grouplist_people) + " ";
            GroupHolder.getContentView(holder).setText(memberCountString);
        }
        if (newMsgCount > 0) {
            // For example, 3 new topics gives "[3" + the plural label + "]", 1 gives the singular
            // label, and 150 gives "[99+" + plural label + "]". 99 itself already shows as "99+".
            String text = "[" + (newMsgCount >= 99 ? "99+" : newMsgCount) + formatNewTopicCount(newMsgCount) + "]";
            GroupHolder.getMessageView(holder).setText(text);
            GroupHolder.getMessageView(holder).setVisibility(View.VISIBLE);
        } else {
            GroupHolder.getMessageView(holder).setVisibility(View.GONE);
        }
        // When fromSource is 1, the topic-count slot shows the parent folder's name instead. If
        // getParent() is null, the slot is not touched.
        if (fromSource == 1) {
            Group folder = group.getParent();
            if (folder != null) {
                GroupHolder.getTopicCountView(holder).setText(folder.getName());
                // A parent folder with id "0" is shown in grey and cannot be tapped. Any other
                // folder is blue and its tap goes through ItemClickListener with this group
                // holder, which calls onGroupClick with the folder.
                if (com.gartetor.util.StringUtils3.isEqual("0", folder.getId())) {
                    GroupHolder.getTopicCountView(holder).setOnClickListener(null);
                    GroupHolder.getTopicCountView(holder).setTextColor(0xffb3b3b3);
                } else {
                    GroupHolder.getTopicCountView(holder).setTextColor(context.getResources().getColor(com.elnoren.mobile.R.color.blue_0099ff));
                    GroupHolder.getTopicCountView(holder).setOnClickListener(new ItemClickListener(holder, this, folder));
                }
            }
        } else {
            // Otherwise the slot shows the group's topic count in grey with a right arrow, and an
            // empty string when the count is 0.
            int activityCount = group.getTopic_Count();
            GroupHolder.getTopicCountView(holder).setCompoundDrawablesWithIntrinsicBounds(0, 0, com.elnoren.mobile.R.drawable.ic_right_arrow, 0);
            GroupHolder.getTopicCountView(holder).setTextColor(0xffb3b3b3);

            if (activityCount == 0) {
                GroupHolder.getTopicCountView(holder).setText("");
            } else {
                GroupHolder.getTopicCountView(holder).setText("" + activityCount);
            }
        }
        if (sortable) {
            if (group.getTop() == 1) {
                GroupHolder.getSortIcon(holder).setVisibility(View.VISIBLE);
            } else {
                GroupHolder.getSortIcon(holder).setVisibility(View.GONE);
            }
        } else {
            GroupHolder.getSortIcon(holder).setVisibility(View.GONE);
        }

        bindMyGroupOptions(holder, group);

        // editMode 0 or 1 hides the count slot. Any other mode, including the default -1, shows
        // it.
        if (editMode == 1 || editMode == 0) {
            GroupHolder.getTopicCountView(holder).setVisibility(View.GONE);
        } else {
            GroupHolder.getTopicCountView(holder).setVisibility(View.VISIBLE);
        }

        // getExtendType() 1 shows the extra tag with the group's extend-type name.
        if (group.getExtendType() == 1) {
            GroupHolder.getTagView1(holder).setText("" + group.getExtendTypeName());
            GroupHolder.getTagView1(holder).setVisibility(View.VISIBLE);
        } else {
            GroupHolder.getTagView1(holder).setVisibility(View.GONE);
        }
    }

    // Shifts the item container left by the options width so the swipe options start hidden
    public final void offsetFolderOptions(FolderHolder holder) {
        // An UNSPECIFIED spec lets the options container report its natural width, which is the
        // total of its visible option views.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        FolderHolder.getOptionsContainer(holder).measure(w, h);
        int optionWidth = FolderHolder.getOptionsContainer(holder).getMeasuredWidth();

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) FolderHolder.getContainerLayout(holder).getLayoutParams();
        // For example, options measuring 240 px give a right margin of -240, so the row content
        // fills the width and the options sit just past the right edge until swiped in.
        layoutParams.rightMargin = -optionWidth;
        FolderHolder.getContainerLayout(holder).setLayoutParams(layoutParams);
    }

    /**
     * Same measuring and negative right margin as offsetFolderOptions, applied to a group row's
     * options container and content layout.
     */
    public final void offsetGroupOptions(GroupHolder holder) {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        GroupHolder.getOptionsContainer(holder).measure(w, h);
        int optionWidth = GroupHolder.getOptionsContainer(holder).getMeasuredWidth();

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) GroupHolder.getContainerLayout(holder).getLayoutParams();
        layoutParams.rightMargin = -optionWidth;
        GroupHolder.getContainerLayout(holder).setLayoutParams(layoutParams);
    }

    /**
     * Restores the member-count view before binding, since bindGroupItem only ever hides it.
     */
    public final void showGroupIndicator(GroupHolder holder) {
        GroupHolder.getContentView(holder).setVisibility(View.VISIBLE);
    }

    /**
     * Caches the views of one group row so binding does not repeat findViewById lookups. It is
     * stored as the row's tag and reused for every group drawn into that row.
     */
    public static class GroupHolder {
        public View itemView;
        public LinearLayout containerLayout;
        public CheckBox checkBox;
        public RelativeLayout avatarContainer;
        public TextView messageTipView;
        public TextView messageView;
        public TextView topicCountView;
        public TextView selfView;
        public TextView tagView;
        public ImageView tagIcon2;
        public ImageView sortIcon;
        public TextView tagView1;
        public TextView nameView;
        public TextView contentView;
        public ImageView avatarView;
        public LinearLayout optionsContainer;
        public TextView option1View;
        public TextView option2View;
        public TextView option3View;

        /**
         * All lookups run once, when the row is first inflated. An id missing from the layout
         * leaves its field null.
         */
        public GroupHolder(View convertView) {
            itemView = convertView;
            containerLayout = (LinearLayout) convertView.findViewById(com.elnoren.mobile.R.id.itemContainer);
            checkBox = (CheckBox) convertView.findViewById(com.elnoren.mobile.R.id.cb_selector);

            avatarContainer = (RelativeLayout) convertView.findViewById(com.elnoren.mobile.R.id.rl_avatar);
            avatarView = (RoundedImageView) convertView.findViewById(com.elnoren.mobile.R.id.ga_avatar);
            selfView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_self);
            messageTipView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_message_tip);
            nameView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_name);
            contentView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_content);
            messageView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_message);
            topicCountView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_topic_count);
            tagView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_tag);
            tagIcon2 = (ImageView) convertView.findViewById(com.elnoren.mobile.R.id.iv_tag2);
            tagView1 = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_tag_1);

            sortIcon = (ImageView) convertView.findViewById(com.elnoren.mobile.R.id.iv_sort);

            optionsContainer = (LinearLayout) convertView.findViewById(com.elnoren.mobile.R.id.ll_options);
            option1View = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_option);
            option2View = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_option2);
            option3View = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_option3);
        }

        public static TextView getContentView(GroupHolder holder) {
            return holder.contentView;
        }

        public static CheckBox getCheckBox(GroupHolder holder) {
            return holder.checkBox;
        }

        public static ImageView getAvatarView(GroupHolder holder) {
            return holder.avatarView;
        }

        public static TextView getMessageTipView(GroupHolder holder) {
            return holder.messageTipView;
        }

        public static TextView getSelfView(GroupHolder holder) {
            return holder.selfView;
        }

        public static TextView getTagView(GroupHolder holder) {
            return holder.tagView;
        }

        public static ImageView getTagIcon2(GroupHolder holder) {
            return holder.tagIcon2;
        }

        public static TextView getNameView(GroupHolder holder) {
            return holder.nameView;
        }

        public static TextView getMessageView(GroupHolder holder) {
            return holder.messageView;
        }

        public static TextView getTopicCountView(GroupHolder holder) {
            return holder.topicCountView;
        }

        public static ImageView getSortIcon(GroupHolder holder) {
            return holder.sortIcon;
        }

        public static TextView getTagView1(GroupHolder holder) {
            return holder.tagView1;
        }

        public static TextView getOption1View(GroupHolder holder) {
            return holder.option1View;
        }

        public static TextView getOption2View(GroupHolder holder) {
            return holder.option2View;
        }

        public static TextView getOption3View(GroupHolder holder) {
            return holder.option3View;
        }

        public static View getItemView(GroupHolder holder) {
            return holder.itemView;
        }

        public static LinearLayout getOptionsContainer(GroupHolder holder) {
            return holder.optionsContainer;
        }

        public static LinearLayout getContainerLayout(GroupHolder holder) {
            return holder.containerLayout;
        }
    }

    /**
     * Views of the "my groups" header: the label and the up or down arrow set by bindMySeparator.
     */
    public static class MySeparatorHolder {

        public TextView separatorView;
        public ImageView operationIcon;    // 回纳or展开
        public View itemView;
        public MySeparatorHolder(View convertView) {
            itemView = convertView;
            separatorView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_separator);
            operationIcon = (ImageView) convertView.findViewById(com.elnoren.mobile.R.id.iv_operation);
        }

        public static TextView getSeparatorView(MySeparatorHolder holder) { return  holder.separatorView; }
        public static ImageView getOperationIcon(MySeparatorHolder holder) {
            return holder.operationIcon;
        }
    }

    /**
     * Views of the recommend header. bindRecommendSeparator switches between the refresh icon and
     * progress bar depending on the recommend callback's loading state.
     */
    public static class LoadingSeparatorHolder {
        public TextView separatorText;
        public ImageView refreshIcon;
        public ProgressBar progressBar;

        public LoadingSeparatorHolder(View convertView) {
            separatorText = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_separator);
            refreshIcon = (ImageView) convertView.findViewById(com.elnoren.mobile.R.id.iv_refresh);
            progressBar = (ProgressBar) convertView.findViewById(com.elnoren.mobile.R.id.pbLoading);
        }

        public static TextView getSeparatorText(LoadingSeparatorHolder holder) {
            return holder.separatorText;
        }

        public static ProgressBar getProgressBar(LoadingSeparatorHolder holder) {
            return holder.progressBar;
        }

        public static ImageView getRefreshIcon(LoadingSeparatorHolder holder) {
            return holder.refreshIcon;
        }
    }

    /**
     * Views of one recommended group row. divider is looked up but not read by the bind methods
     * shown.
     */
    public static class RecommendGroupHolder {
        public RoundedImageView avatarView;
        public TextView nameView;
        public TextView contentView;
        public TextView joinView;
        public View divider;

        public RecommendGroupHolder(View convertView) {
            avatarView = (RoundedImageView) convertView.findViewById(com.elnoren.mobile.R.id.ga_avatar);
            nameView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_name);
            contentView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_content);
            joinView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_join);

            // set divider
            divider = convertView.findViewById(com.elnoren.mobile.R.id.divider);
        }

        public static RoundedImageView getAvatarView(RecommendGroupHolder holder) {
            return holder.avatarView;
        }

        public static TextView getNameView(RecommendGroupHolder holder) {
            return holder.nameView;
        }

        public static TextView getContentView(RecommendGroupHolder holder) {
            return holder.contentView;
        }

        public static TextView getJoinView(RecommendGroupHolder holder) {
            return holder.joinView;
        }
    }

    /**
     * Caches the views of a folder row, covering selection, icon, labels, count, sort handle, the
     * move-into-folder label and the four swipe options including Move.
     */
    public static class FolderHolder {
        public View itemView;
        public LinearLayout containerLayout;
        public CheckBox checkBox;

        public RelativeLayout iconContainer;

        public TextView messageTipView;
        public TextView nameView;

        public TextView topTagView;
        public RelativeLayout optionsLayout;

        public TextView groupCountView;

        public CircleImageView circleIcon;
        public ImageView sortIcon;
        public TextView moveEnterFolderView;
        public TextView messageView;

        public LinearLayout optionsContainer;
        public TextView option1View;
        public TextView option2View;
        public TextView option3View;
        public TextView moveView;

        public FolderHolder(View convertView) {
            itemView = convertView;
            containerLayout = (LinearLayout) convertView.findViewById(com.elnoren.mobile.R.id.itemContainer);
            checkBox = (CheckBox) convertView.findViewById(com.elnoren.mobile.R.id.cb_selector);

            iconContainer = (RelativeLayout) convertView.findViewById(com.elnoren.mobile.R.id.rl_icon);
            circleIcon = (CircleImageView) convertView.findViewById(com.elnoren.mobile.R.id.iv_icon);

            messageTipView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_message_tip);
            nameView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_name);
            topTagView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_top_tag);
            optionsLayout = (RelativeLayout) convertView.findViewById(com.elnoren.mobile.R.id.rl_option);
            groupCountView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_group_count);
            sortIcon = (ImageView) convertView.findViewById(com.elnoren.mobile.R.id.iv_sort);
            moveEnterFolderView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tvMoveEnterFolder);

            optionsContainer = (LinearLayout) convertView.findViewById(com.elnoren.mobile.R.id.ll_options);
            option1View = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_option);
            option2View = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_option2);
            option2View = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_option2);
            option3View = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_option3);
            moveView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tvMove);
            messageView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_message);
        }

        public static CheckBox getCheckBox(FolderHolder holder) {
            return holder.checkBox;
        }

        public static TextView getMoveEnterFolderView(FolderHolder holder) {
            return holder.moveEnterFolderView;
        }

        public static RelativeLayout getOptionsLayout(FolderHolder holder) {
            return holder.optionsLayout;
        }

        public static RelativeLayout getIconContainer(FolderHolder holder) {
            return holder.iconContainer;
        }

        public static TextView getMessageTipView(FolderHolder holder) {
            return holder.messageTipView;
        }

        public static TextView getTopTagView(FolderHolder holder) {
            return holder.topTagView;
        }

        public static TextView getNameView(FolderHolder holder) {
            return holder.nameView;
        }

        public static TextView getGroupCountView(FolderHolder holder) {
            return holder.groupCountView;
        }

        public static CircleImageView getCircleIcon(FolderHolder holder) {
            return holder.circleIcon;
        }

        public static ImageView getSortIcon(FolderHolder holder) {
            return holder.sortIcon;
        }

        public static TextView getMessageView(FolderHolder holder) {
            return holder.messageView;
        }

        public static TextView getOption1View(FolderHolder holder) {
            return holder.option1View;
        }

        public static TextView getOption2View(FolderHolder holder) {
            return holder.option2View;
        }

        public static TextView getMoveView(FolderHolder holder) {
            return holder.moveView;
        }

        public static TextView getOption3View(FolderHolder holder) {
            return holder.option3View;
        }

        public static View getItemView(FolderHolder holder) {
            return holder.itemView;
        }

        public static LinearLayout getOptionsContainer(FolderHolder holder) {
            return holder.optionsContainer;
        }

        public static LinearLayout getContainerLayout(FolderHolder holder) {
            return holder.containerLayout;
        }
    }

    /**
     * Views of the feed header. refreshView is the tap target, and its icon and progress bar swap
     * visibility while loading.
     */
    public static class RefreshSeparatorHolder {
        public View itemView;
        public TextView separatorText;
        public ImageView refreshIcon;
        public ProgressBar progressBar;
        public View refreshView;

        public RefreshSeparatorHolder(View convertView) {
            itemView = convertView;
            separatorText = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_separator);
            refreshView = convertView.findViewById(com.elnoren.mobile.R.id.refresh);
            refreshIcon = (ImageView) convertView.findViewById(com.elnoren.mobile.R.id.iv_refresh);
            progressBar = (ProgressBar) convertView.findViewById(com.elnoren.mobile.R.id.pb_loading);
        }

        public static ImageView getRefreshIcon(RefreshSeparatorHolder holder) {
            return holder.refreshIcon;
        }

        public static ProgressBar getProgressBar(RefreshSeparatorHolder holder) {
            return holder.progressBar;
        }

        public static View getRefreshView(RefreshSeparatorHolder holder) {
            return holder.refreshView;
        }
    }

    /**
     * Caches the views of one feed post: header (avatar, name, arrow), text, media (image layout
     * and attachment strip), author and time, and the praise, reply and share frames that take the
     * taps.
     */
    public static class DynamicHolder {
        public View itemView;
        public ImageView tagIcon;
        public TextView nameView;
        public RoundedImageView avatarView;
        public ImageView arrowIcon;
        public TextView titleView;
        public TextView contentView;
        public AttachmentViewLayout attachmentLayout;
        public TextView authorView;
        public TextView timeView;
        public TextView praiseView;
        public TextView replyView;
        public TextView shareView;
        //图片
        public LinearLayout imagesContainer;
        public DynamicItemImageAndVideoLayout imageLayout;
        public FrameLayout praiseFrame;
        public FrameLayout shareFrame;
        public FrameLayout replyFrame;

        public DynamicHolder(View convertView) {
            itemView = convertView;
            avatarView = (RoundedImageView) convertView.findViewById(com.elnoren.mobile.R.id.ga_avatar);
            tagIcon = (ImageView) convertView.findViewById(com.elnoren.mobile.R.id.iv_tag);
            nameView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_name);
            arrowIcon = (ImageView) convertView.findViewById(com.elnoren.mobile.R.id.iv_arrow);
            titleView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_title);
            contentView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_content);
            imagesContainer = (LinearLayout) convertView.findViewById(com.elnoren.mobile.R.id.ll_images);
            attachmentLayout = (AttachmentViewLayout) convertView.findViewById(com.elnoren.mobile.R.id.view_attachment);
            authorView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_author);
            timeView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_time);
            praiseView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_praise);
            replyView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_reply);
            imageLayout = (DynamicItemImageAndVideoLayout) convertView.findViewById(com.elnoren.mobile.R.id.vg_images);
            praiseFrame = (FrameLayout) convertView.findViewById(com.elnoren.mobile.R.id.flPraise);
            shareFrame = (FrameLayout) convertView.findViewById(com.elnoren.mobile.R.id.flShare);
            replyFrame = (FrameLayout) convertView.findViewById(com.elnoren.mobile.R.id.flReply);
            shareView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tvShare);
        }

        public static ImageView getTagIcon(DynamicHolder holder) {
            return holder.tagIcon;
        }

        public static TextView getNameView(DynamicHolder holder) {
            return holder.nameView;
        }

        public static ImageView getArrowIcon(DynamicHolder holder) {
            return holder.arrowIcon;
        }

        public static TextView getTitleView(DynamicHolder holder) {
            return holder.titleView;
        }

        public static TextView getContentView(DynamicHolder holder) {
            return holder.contentView;
        }

        public static AttachmentViewLayout getAttachmentLayout(DynamicHolder holder) {
            return holder.attachmentLayout;
        }

        public static TextView getAuthorView(DynamicHolder holder) {
            return holder.authorView;
        }

        public static TextView getTimeView(DynamicHolder holder) {
            return holder.timeView;
        }

        public static TextView getShareView(DynamicHolder holder) {
            return holder.shareView;
        }

        public static FrameLayout getShareFrame(DynamicHolder holder) {
            return holder.shareFrame;
        }

        public static TextView getPraiseView(DynamicHolder holder) {
            return holder.praiseView;
        }

        public static FrameLayout getPraiseFrame(DynamicHolder holder) {
            return holder.praiseFrame;
        }

        public static TextView getReplyView(DynamicHolder holder) {
            return holder.replyView;
        }

        public static FrameLayout getReplyFrame(DynamicHolder holder) {
            return holder.replyFrame;
        }

        public static DynamicItemImageAndVideoLayout getImageLayout(DynamicHolder holder) {
            return holder.imageLayout;
        }

        public static LinearLayout getImagesContainer(DynamicHolder holder) {
            return holder.imagesContainer;
        }

        public static RoundedImageView getAvatarView(DynamicHolder holder) {
            return holder.avatarView;
        }
    }

    //设置小组条目上的字样
    public final String formatNewTopicCount(int count) {
        // Picks the singular label for exactly one new topic and the other label for any other
        // count.
        if (count == 1) {
            return context.getString(com.elnoren.mobile.R.string.group_list_new_topic_count);
        } else {
            return context.getString(com.elnoren.mobile.R.string.group_list_new_topic_count1);
        }
    }

    /**
     * The URL is first turned into a 120 square variant by ImageUrlUtils.squareUrl, and the image
     * loader then fills the view, using the placeholder resource as its fallback.
     */
    public final void loadAvatar(ImageView ivAvatar, String url, int placeHolderResId) {
        url = ImageUrlUtils.squareUrl(url, 120);
        com.gartetor.util.ImageLoader2.loadImage(ivAvatar.getContext(), url, ivAvatar, placeHolderResId);
    }

    public final void bindFolderCount(FolderHolder holder, Group group) {
        int count = 0;
        // fromSource2 1 hides the count view; any other value shows it. The text is set in both
        // cases, so it is ready if the view is shown later.
        boolean showNull = fromSource2 == 1;
        if (showNull) {
            FolderHolder.getGroupCountView(holder).setVisibility(View.GONE);
        } else {
            FolderHolder.getGroupCountView(holder).setVisibility(View.VISIBLE);
        }
        // The count is the size of the folder's child list, with a null list treated as 0. For
        // example, 4 children gives "4" and 0 children gives an empty string rather than "0".
        if (group.getList() != null) {
            count = group.getList().size();
        }

        if (count == 0) {
            FolderHolder.getGroupCountView(holder).setText("");
        } else {
            String countString = count + "";
            FolderHolder.getGroupCountView(holder).setText(countString);
        }

    }

    /**
     * Fills the post's image grid. Inline topic images come first, together with any type-29
     * attachments. Without inline images only the type-29 attachments are shown. With neither, the
     * grid is hidden.
     */
    public final void bindDynamicImages(final DynamicHolder holder, List<TopicImage> pTopicImageList, final Topic topic) {
        List<Attachment> attachmentList = topic.getAttachment();
        ArrayList<Attachment> attachmentImageList = filterImageAttachments(attachmentList);
        // The same creator check as in bindDynamicItem. It is captured once here so every
        // long-press on an item opens the attachment menu with the matching report option.
        final boolean showReport = !com.gartetor.util.StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), topic.getCreate_puid());
        DynamicHolder.getImageLayout(holder).setOnOperateItemCallbacks(new DynamicItemImageAndVideoLayout.OnOperateItemCallbacks() {
            @Override
            public boolean onItemLongClick(Attachment attachment, View view) {
                AttachmentShareHelper.showAttachmentMenuWithReport(view, attachment, showReport);
                return true;
            }
        });
        // When inline images exist, the type-29 attachments are passed alongside them, or null
        // when there are none.
        if (pTopicImageList != null && !pTopicImageList.isEmpty()) {
            DynamicHolder.getImagesContainer(holder).setVisibility(View.VISIBLE);
            DynamicHolder.getImageLayout(holder).setVisibility(View.VISIBLE);
            int count = pTopicImageList.size();
            if (attachmentImageList != null && !attachmentImageList.isEmpty()) {
                DynamicHolder.getImageLayout(holder).setItems(pTopicImageList, attachmentImageList);
            } else {
                DynamicHolder.getImageLayout(holder).setItems(pTopicImageList, null);
            }
        } else if (attachmentList != null && !attachmentList.isEmpty()) {
            // Attachments that are all of other types leave the grid hidden. The attachment strip
            // in bindDynamicItem handles them instead.
            if (attachmentImageList != null && !attachmentImageList.isEmpty()) {
                DynamicHolder.getImageLayout(holder).setItems(null, attachmentImageList);
                DynamicHolder.getImagesContainer(holder).setVisibility(View.VISIBLE);
                DynamicHolder.getImageLayout(holder).setVisibility(View.VISIBLE);
            } else {
                DynamicHolder.getImagesContainer(holder).setVisibility(View.GONE);
                DynamicHolder.getImageLayout(holder).setVisibility(View.GONE);
            }
        } else {
            DynamicHolder.getImagesContainer(holder).setVisibility(View.GONE);
            DynamicHolder.getImageLayout(holder).setVisibility(View.GONE);

        }
    }

    /**
     * Returns the index of the first attachment whose type is not 29. For example, types [29, 29,
     * 5] give 2. A null or empty list gives -1.
     */
    public final int findFirstImageIndex(List<Attachment> attachment) {
        if (attachment == null || attachment.isEmpty()) {
            return -1;
        }
        int index = -1;

        for (int i = 0; i < attachment.size(); i++) {
            Attachment item = attachment.get(i);
            if (item.getAttachmentType() != 29) {
                index = i;
                break;
            }
        }
        // When every attachment is type 29, more than six of them gives index 6 and six or fewer
        // gives -1. For example, eight type-29 attachments start the strip at index 6.
        if (index == -1 && attachment.size() > 6) {
            index = 6;
        }

        return index;
    }

    public void setLiveHelper(LiveStatusManager2 liveHelper) {
        this.liveHelper = liveHelper;
    }
}
