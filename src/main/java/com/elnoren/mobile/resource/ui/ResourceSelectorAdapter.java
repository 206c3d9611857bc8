/*
 * A list adapter that shows a mixed list of Resource rows, where each row is either a folder row
 * or a content row, and lets the user pick rows with checkboxes under limits set by a host
 * listener. getItemViewType sorts each row by its cataid, and getView sends it to getFolderView or
 * getResourceView, which reuse a view-holder and then call bindFolder or bindResource.
 * bindResource turns the resource into a typed object through
 * ResourceClassBridge.parseContentByCataid and passes it to one bindXxx method, which fills the
 * title, subtitle and icon. Checkbox changes are checked against counts from
 * OnItemSelectedListener before onSelectChanged is called, and subscribe taps go to
 * OnItemOptionListener. The selectable and subscribable flags apply only to rows bound after they
 * are set, because the setters do not refresh the list.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.ExcellentCourse;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.bean.SourceConfig;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ResLive;
import com.elnoren.mobile.resource.ResMicroCourse;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResNotice;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResVideo;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;

import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;

import java.util.List;

public class ResourceSelectorAdapter extends BaseAdapter {

    /**
     * Values compared with the number returned by getSelectedCountOf in the checkbox listeners,
     * and with getMaxCount when deciding whether to hide the folder checkbox.
     */
    public static final int SELECT_NONE = 0x00;
    public static final int SELECT_ONE = 0x01;
    public static final int SELECT_TWO = 0x02;

    /**
     * Aliases of SELECT_ONE and SELECT_TWO, used as case labels and in the max-count check.
     */
    public static final int SELECT_LIMIT_ONE = SELECT_ONE;
    public static final int SELECT_LIMIT_TWO = SELECT_TWO;

    public SSImageLoader imageLoader = SSImageLoader.getInstance();
    /**
     * Static, so each new adapter overwrites it for every instance; the constructor reads it from
     * a dimension resource.
     */
    public static int imageWidth;

    public LayoutInflater inflater;
    public Context context;
    /**
     * Backs getCount and getItem directly, so the caller's list is the adapter's data and changes
     * to it show after the next refresh.
     */
    public List<Resource> resourceList;

    /**
     * Read by isSelectable; when true, both listeners below must be set before rows bind, since
     * bindFolder calls them without null checks.
     */
    public boolean selectable;
    /**
     * When true, bindResource shows and wires the subscribe button on content rows.
     */
    public boolean subscribable;

    /**
     * Supplies checked state, selection counts and the max count, and receives accepted selection
     * changes.
     */
    public OnItemSelectedListener onItemSelectedListener;
    /**
     * Gates folder checkboxes through canSelect and receives subscribe clicks; only the subscribe
     * click checks it for null.
     */
    public OnItemOptionListener onItemOptionListener;

    /**
     * Ordinals 0 and 1 serve as the ListView view-type ids, which keeps them inside the 0 to
     * getViewTypeCount range that ListView requires.
     */
    public enum ITEM_TYPES {RESOURCE, FOLDER}

    public ResourceSelectorAdapter(Context context, List<Resource> resourceList) {
        this.context = context;
        this.resourceList = resourceList;
        inflater = LayoutInflater.from(context);
        // Needs a Context with resources, because the image size is read here at construction.
        imageWidth = context.getResources().getDimensionPixelSize(R.dimen.resource_image_size_width);
    }

    /**
     * Does not call notifyDataSetChanged, so rows already on screen keep their old checkbox state
     * until they are rebound.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setSubscribable(boolean subscribable) {
        this.subscribable = subscribable;
    }

    /**
     * View-holder stored as the tag of content rows, so recycled rows skip findViewById.
     */
    public static class ResourceHolder {
        public CheckBox checkBox;
        public CircleImageView icon;
        public TextView titleView;
        public TextView tagSelfView;
        public TextView contentView;
        public TextView topView;
        public TextView rightTagView;
        public ImageButton subscribeButton;
    }

    /**
     * View-holder stored as the tag of folder rows; toggleItemChecked tells the two row kinds
     * apart by the tag's class.
     */
    public static class FolderHolder {
        public CheckBox checkBox;
        public ImageView icon;
        public TextView nameView;
        public TextView contentView;
        public TextView topView;
    }

    @Override
    public Resource getItem(int position) {
        return resourceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public int getCount() {
        return resourceList.size();
    }

    @Override
    public int getItemViewType(int position) {
        Resource resource = getItem(position);
        // A fixed cataid marks a row as a folder; every other cataid, including a null one, gives
        // a content row.
        if (StringUtils3.isEqual(resource.getCataid(),
                "")) {
            return ITEM_TYPES.FOLDER.ordinal();
        }
        return ITEM_TYPES.RESOURCE.ordinal();
    }

    /**
     * Two view types, so ListView keeps separate recycle pools and never hands a folder view to a
     * content row.
     */
    @Override
    public int getViewTypeCount() {
        return ITEM_TYPES.values().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        boolean isFolder = (viewType == ITEM_TYPES.FOLDER.ordinal());
        // Because recycling stays within one view type, the tag cast in each getXxxView matches
        // the holder it created.
        return isFolder ? getFolderView(position, convertView, parent) : getResourceView(position, convertView, parent);
    }

    public final void bindFolder(final FolderHolder holder, final Resource resource) {


        // Recycled rows may still hold the special-folder state set at the end of this method, so
        // visibility, enabled state and text color are reset first.
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.checkBox.setEnabled(true);
        holder.icon.setVisibility(View.VISIBLE);
        holder.nameView.setTextColor(0xFF333333);
        holder.contentView.setVisibility(View.VISIBLE);
        // The icon defaults to the private folder with no tip, which also covers unselectable
        // mode, the special cfid and any share type other than 0, 2 or 3.
        FolderInfo folderInfo = ResourceClassBridge.resourceToFolderInfo(resource);
        int folderIcon = com.gartetor.R.drawable.ic_folder_private;
        String topTipText = null;
        // A share label and icon are chosen only in selectable mode and only for folders other
        // than the fixed cfid; for example, shareType 3 gives the shared-folder icon with the
        // friends label.
        if (isSelectable() && folderInfo.getCfid() != -65281L) {
            if (folderInfo.getShareType() == 0) {
                folderIcon = com.gartetor.R.drawable.ic_cloud_share_folder;
                topTipText = context.getString(R.string.note_SharewithPublic);
            } else if (folderInfo.getShareType() == 2) {
                folderIcon = com.gartetor.R.drawable.ic_folder_private;
                topTipText = context.getString(R.string.bookCollections_Private);
            } else if (folderInfo.getShareType() == 3) {
                folderIcon = com.gartetor.R.drawable.ic_cloud_share_folder;
                topTipText = context.getString(R.string.note_SharewithFriends);
            }
        }
        holder.icon.setImageResource(folderIcon);
        holder.contentView.setText(topTipText);
        // With no tip there is no subtitle line, so the row shrinks to the folder name.
        if (topTipText == null) {
            holder.contentView.setVisibility(View.GONE);
        }
        holder.nameView.setText(folderInfo.getFolderName());
        // Clears the listener of the previous binding before setChecked, so restoring the state of
        // a recycled row neither reports a change nor reports it for the wrong resource.
        holder.checkBox.setOnCheckedChangeListener(null);
        if (isSelectable()) {

            // canSelect decides, for all folders alike, whether folder checkboxes are active; when
            // it returns false they are disabled and hidden.
            if (onItemOptionListener.canSelect()) {
                holder.checkBox.setEnabled(true);
                // The checked state always comes from the listener, never from the recycled view,
                // so scrolling cannot invent selections.
                holder.checkBox.setChecked(onItemSelectedListener.isSelected(resource));
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // Folders ask for the count of class type 1, and the result picks the
                            // case: 0 or any value above 2 lets the selection through, while 1 or
                            // 2 blocks it with a toast.
                            int selectCount = onItemSelectedListener.getSelectedCountOf(1);
                            switch (selectCount) {
                                case SELECT_NONE:
                                    onItemSelectedListener.onSelectChanged(isChecked, resource);
                                    break;
                                case SELECT_LIMIT_ONE:
                                    CxToast.makeText(context, "" + onItemSelectedListener.getMaxCount() + "").show();
                                    // Rebinding clears the listener and re-reads isSelected, so a
                                    // blocked tap is undone without firing this callback again;
                                    // with a count of 1, the toast shows getMaxCount.
                                    bindFolder(holder, resource);
                                    break;
                                // The same block as the case above, but the toast shows
                                // getSelectedCount instead of the max count.
                                case SELECT_LIMIT_TWO:
                                    CxToast.makeText(context, "" + onItemSelectedListener.getSelectedCount() + "").show();
                                    bindFolder(holder, resource);
                                    break;
                                default:
                                    onItemSelectedListener.onSelectChanged(isChecked, resource);
                                    break;
                            }
                        } else {
                            //选择-》未选
                            onItemSelectedListener.onSelectChanged(isChecked, resource);
                        }
                    }
                });
                // The enabled and disabled branches set different button drawables, so a recycled
                // row must always get one of them.
                holder.checkBox.setButtonDrawable(com.gartetor.R.drawable.checkbox_group_member);
            } else {
                holder.checkBox.setEnabled(false);
                holder.checkBox.setButtonDrawable(R.drawable.checkbox_unnable);
                holder.checkBox.setVisibility(View.GONE);
            }
            // In single-select mode the checkbox is hidden even when enabled, yet
            // toggleItemChecked can still flip it and run the listener above.
            if (onItemSelectedListener.getMaxCount() == SELECT_LIMIT_ONE) {
                holder.checkBox.setVisibility(View.GONE);
            }
        } else {
            holder.checkBox.setEnabled(false);
            holder.checkBox.setVisibility(View.GONE);
        }
        // The pin marker shows only in selectable mode, for rows whose topsign is 1.
        if (isSelectable() && resource.getTopsign() == 1) {
            holder.topView.setVisibility(View.VISIBLE);
        } else {
            holder.topView.setVisibility(View.GONE);
        }
        // Done last so it overrides everything above: the fixed cfid row gets no checkbox or icon
        // and uses another text color, and the reset at the top undoes this on reuse.
        if (folderInfo.getCfid() == -65281L) {
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setEnabled(false);
            holder.icon.setVisibility(View.GONE);
            holder.nameView.setTextColor(0xFF0099FF);
        }
    }

    public final void bindResource(final ResourceHolder holder, final Resource resource) {
        // Every optional view is hidden first, so each type binder below only shows what it fills
        // and a recycled row shows none of the previous type's fields.
        holder.titleView.setVisibility(View.GONE);
        holder.contentView.setVisibility(View.GONE);
        holder.tagSelfView.setVisibility(View.GONE);
        // Cleared before setChecked for the same reason as in bindFolder; in unselectable mode it
        // stays null, so flipping the hidden checkbox reports nothing.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.rightTagView.setVisibility(View.GONE);
        if (isSelectable()) {
            holder.checkBox.setChecked(onItemSelectedListener.isSelected(resource));
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Content rows ask for the count of class type 2, and only a count of
                        // exactly 0 lets the selection through.
                        int selectCount = onItemSelectedListener.getSelectedCountOf(2);
                        switch (selectCount) {
                            case SELECT_NONE:
                                onItemSelectedListener.onSelectChanged(isChecked, resource);
                                break;
                            // Any nonzero count shows getMaxCount in a toast and rebinds, which
                            // puts the checkbox back to the listener's isSelected state.
                            default:
                                CxToast.makeText(context, "" + onItemSelectedListener.getMaxCount() + "").show();
                                bindResource(holder, resource);
                                break;
                        }
                    } else {
                        // Unchecking is never limited, so the listener is always told.
                        onItemSelectedListener.onSelectChanged(isChecked, resource);
                    }
                }
            });
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        // Hidden by default and shown again only when subscribable, so recycled rows do not keep a
        // button from an earlier binding.
        holder.subscribeButton.setVisibility(View.GONE);
        //set数据
        Object target = ResourceClassBridge.parseContentByCataid(resource);
        // The instanceof chain is tested in order, and the first matching type wins; a subclass
        // placed before its parent type would take the branch written earlier.
        if (target instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) target;

            bindApp(holder, resource, appInfo);
        } else if (target instanceof RssChannelInfo) {
            RssChannelInfo channelInfo = (RssChannelInfo) target;
            bindRssChannel(holder, resource, channelInfo);
        } else if (target instanceof Clazz) {
            Clazz clazz = (Clazz) target;
            bindClazz(holder, resource, clazz);
        } else if (target instanceof Course) {
            Course course = (Course) target;
            bindCourse(holder, resource, course);
        } else if (target instanceof FolderInfo) {
            FolderInfo folderInfo = (FolderInfo) target;
            bindFolderResource(holder, resource, folderInfo);
        } else if (target instanceof ResVideo) {
            ResVideo video = (ResVideo) target;
            bindVideo(holder, resource, video);
        } else if (target instanceof ResWeb) {
            ResWeb web = (ResWeb) target;
            bindWeb(holder, resource, web);
        } else if (target instanceof Region) {
            Region region = (Region) target;
            bindRegion(holder, resource, region);
        } else if (target instanceof YunPan) {
            YunPan cloudFile = (YunPan) target;
            bindYunPan(holder, resource, cloudFile);
        } else if (target instanceof ResTopic) {
            ResTopic resTopic = (ResTopic) target;
            bindTopic(holder, resource, resTopic);
        } else if (target instanceof ResNote) {
            ResNote resNote = (ResNote) target;
            bindNote(holder, resource, resNote);
        } else if (target instanceof NoteBook) {
            NoteBook noteBook = (NoteBook) target;
            bindNoteBook(holder, resource, noteBook);
        } else if (target instanceof ResMicroCourse) {
            ResMicroCourse resMicroCourse = (ResMicroCourse) target;
            bindMicroCourse(holder, resource, resMicroCourse);
        } else if (target instanceof ResNotice) {
            ResNotice resNotice = (ResNotice) target;
            bindNotice(holder, resource, resNotice);
        } else if (target instanceof ExcellentCourse) {
            ExcellentCourse excellentCourse = (ExcellentCourse) target;
            bindExcellentCourse(holder, resource, excellentCourse);
        } else if (target instanceof ResLive) {
            ResLive live = (ResLive) target;
            bindLive(holder, resource, live);
        } else {
            // Fallback for content that parseContentByCataid could not map: default icon and a
            // visible empty title.
            holder.icon.setImageResource(com.gartetor.R.drawable.ic_resource_default);
            holder.titleView.setText("");
            holder.titleView.setVisibility(View.VISIBLE);
        }
        //显示按钮
        if (subscribable) {

            // The click handler captures this row's resource, and it is replaced on every bind, so
            // a recycled button reports the row it now shows.
            holder.subscribeButton.setBackgroundResource(R.drawable.channel_btn_add);
            holder.subscribeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Taps that CommonUtils.isFastClick(300) flags are dropped, so a quick double
                    // tap subscribes once.
                    if (CommonUtils.isFastClick(300))
                        return;
                    if (onItemOptionListener != null) {
                        onItemOptionListener.onSubscribeClick(resource);
                    }
                }
            });
            holder.subscribeButton.setVisibility(View.VISIBLE);
        }
    }

    public final View getFolderView(int position, View convertView, ViewGroup parent) {
        FolderHolder holder = null;
        if (convertView == null) {
            // Inflating with attachToRoot false takes the parent's layout params without adding
            // the view, because ListView adds the returned view itself.
            convertView = inflater.inflate(R.layout.item_resource_folder, parent, false);
            holder = new FolderHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbSelector);
            holder.icon = (ImageView) convertView.findViewById(R.id.ivIcon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.topView = (TextView) convertView.findViewById(R.id.tv_top);
            convertView.setTag(holder);
        } else {
            // A recycled view already has its holder as its tag from the branch above.
            holder = (FolderHolder) convertView.getTag();
        }
        bindFolder(holder, getItem(position));
        return convertView;
    }

    /**
     * Same holder pattern as getFolderView, but with the content-row layout and its extra views.
     */
    public final View getResourceView(int position, View convertView, ViewGroup parent) {
        ResourceHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_resource_selector, parent, false);
            holder = new ResourceHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbSelector);
            holder.icon = (CircleImageView) convertView.findViewById(R.id.ivIcon);
            holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tagSelfView = (TextView) convertView.findViewById(R.id.tvTagSelf);
            holder.contentView = (TextView) convertView.findViewById(R.id.tvContent);
            holder.subscribeButton = (ImageButton) convertView.findViewById(R.id.btn_subscribe);
            holder.topView = (TextView) convertView.findViewById(R.id.tv_top);
            holder.rightTagView = (TextView) convertView.findViewById(R.id.tv_right);
            convertView.setTag(holder);
        } else {
            holder = (ResourceHolder) convertView.getTag();
        }
        Resource resource = getItem(position);
        // Only the tag text is set here; its visibility comes from bindResource, which hides it,
        // and from binders that find the current account is the creator.
        if (StringUtils3.isEqual(resource.getCataid(),
                "")) {
            holder.tagSelfView.setText("");
        } else {
            holder.tagSelfView.setText(R.string.bookCollections_Own);
        }
        // Binding runs after the tag text is set and before the button and pin fixes below, so
        // those fixes have the final say.
        bindResource(holder, resource);
        if (!subscribable) {
            holder.subscribeButton.setVisibility(View.GONE);
        }
        // Repeats the pin rule of bindFolder for content rows.
        if (isSelectable() && resource.getTopsign() == 1) {
            holder.topView.setVisibility(View.VISIBLE);
        } else {
            holder.topView.setVisibility(View.GONE);
        }
        return convertView;
    }

    public boolean isSelectable() {
        return selectable;
    }

    /**
     * For a row tap: it flips the row's checkbox, which runs the same listener and limit checks as
     * tapping the checkbox; a view whose tag is neither holder is ignored.
     */
    public void toggleItemChecked(View itemView, int position) {
        if (FolderHolder.class.isInstance(itemView.getTag())) {
            CheckBox checkBox = ((FolderHolder) itemView.getTag()).checkBox;
            checkBox.setChecked(!checkBox.isChecked());
        } else if (ResourceHolder.class.isInstance(itemView.getTag())) {
            CheckBox checkBox = ((ResourceHolder) itemView.getTag()).checkBox;
            checkBox.setChecked(!checkBox.isChecked());
        }
    }

    /**
     * 应用
     */
    public final void bindApp(ResourceHolder holder, final Resource resource, AppInfo appInfo) {
        // The title is filled only for a non-blank name; otherwise it stays hidden from the reset
        // in bindResource.
        if (!StringUtils3.isBlank(appInfo.getName())) {
            holder.titleView.setText(appInfo.getName());

            holder
                    .titleView.setVisibility(View.VISIBLE);
        }
        // The first cataid branch shows the author and, in selectable mode, the right tag.
        if (StringUtils3.isEqual(appInfo.getCataId(),
                "")) {
            String author = appInfo.getAuthor();
            if (!StringUtils3.isBlank(author)) {
                holder.contentView.setText(author);
                holder.contentView.setVisibility(View.VISIBLE);
            }
            // The author puid is taken from the resource's content rather than from appInfo, then
            // compared with the signed-in account to decide on the self tag.
            String currPuid = ResourceClassBridge.getAuthorPuid(resource.getContent());
            if (StringUtils3.isEqual(currPuid,
                    AccountManager.getInstance().getAccount().getPuid())) {
                holder.tagSelfView.setVisibility(View.VISIBLE);
            }
            if (isSelectable()) {
                holder.rightTagView.setVisibility(View.VISIBLE);
            } else {
                holder.rightTagView.setVisibility(View.GONE);
            }
        } else if (StringUtils3.isEqual(appInfo.getCataId(),
                "")) {
            String unit = appInfo.getUnit();
            if (!StringUtils3.isBlank(unit)) {
                holder.contentView.setText(unit);
                holder.contentView.setVisibility(View.VISIBLE);
            }
        }
        // 图标
        int defId = R.drawable.resource_logo_default;
        // The placeholder is chosen by app id first, then by cataid, and otherwise defaults to the
        // generic resource logo; it is used while the logo loads or if the load fails.
        if (StringUtils3.isEqual(appInfo.getAppId(),
                ""))
            defId = R.drawable.home_icon_bookshelf;
        else if (StringUtils3.isEqual(appInfo.getCataId(),
                "") || StringUtils3.isEqual(appInfo.getCataId(),
                ""))
            defId = com.gartetor.R.drawable.ic_elnoren_default;
        ImageLoader2.loadImage(context,
                ImageUrlUtils.squareUrl(appInfo.getLogoUrl(), 120),
                holder.icon, defId);
    }

    /**
     * RSS
     */
    public final void bindRssChannel(ResourceHolder holder, Resource resource, RssChannelInfo channelInfo) {
        // The channel title is always shown, even if getChannel returns null.
        String channel = channelInfo.getChannel();
        holder.titleView.setText(channel);
        holder.titleView.setVisibility(View.VISIBLE);
        // An empty logo URL falls back to the image URL before sizing.
        String logoUrl = channelInfo.getLogoUrl();
        if (StringUtils3.isEmpty(logoUrl)) {
            logoUrl = channelInfo.getImgUrl();
        }
        logoUrl = ImageUrlUtils.squareUrl(logoUrl, 120);
        //视频标签
        if (StringUtils3.isEqual(resource.getCataid(), "")) {
            // The first cataid branch adds a play marker and shows the video owner under the
            // title.
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
            holder.contentView.setText(channelInfo.getVideoOwner());
            holder.contentView.setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(context, logoUrl,
                    holder.icon, com.gartetor.R.drawable.ic_elnoren_default);
            // 音频
        } else if (StringUtils3.isEqual(resource.getCataid(), "")) {
            // This branch shows the episode number as the subtitle and uses an audio placeholder.
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
            holder.contentView.setText("" +
                    channelInfo.getEpisode() + "");
            holder.contentView.setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(context, logoUrl,
                    holder.icon, R.drawable.iv_audio_nomal);
            // RSS订阅
        } else {
            ImageLoader2.loadImage(context, logoUrl,
                    holder.icon, com.gartetor.R.drawable.ic_elnoren_default);
        }
    }

    /**
     * 班级
     */
    public final void bindClazz(ResourceHolder holder, Resource resource, Clazz clazz) {
        // Reads clazz.course directly, so a Clazz without a course cannot be bound.
        String name = clazz.course.name;
        holder.titleView.setText(name);
        holder.titleView.setVisibility(View.VISIBLE);
        // The teacher line appears only when non-blank; the course binder below shows it even when
        // blank.
        String teacherName = clazz.course.teacherfactor;
        if (!StringUtils3.isBlank(teacherName)) {
            holder.contentView.setText(teacherName);
            holder.contentView.setVisibility(View.VISIBLE);
        }
        String logoUrl = clazz.course.imageurl;
        logoUrl = ImageUrlUtils.squareUrl(logoUrl, 120);
        ImageLoader2.loadImage(context, logoUrl, holder.icon,
                com.gartetor.R.drawable.ic_elnoren_default);
    }

    /**
     * 课程
     */
    public final void bindCourse(ResourceHolder holder, Resource resource, Course course) {
        String name = course.name;
        holder.titleView.setText(name);
        holder.titleView.setVisibility(View.VISIBLE);
        String creatorName = course.teacherfactor;
        holder.contentView.setText(creatorName);
        holder.contentView.setVisibility(View.VISIBLE);
        // The self tag is shown when the course creator id equals the signed-in account's puid.
        String currPuid = course.createrid;
        if (StringUtils3.isEqual(currPuid,
                AccountManager.getInstance().getAccount().getPuid())) {
            holder.tagSelfView.setVisibility(View.VISIBLE);
        }
        String logoUrl = course.imageurl;
        logoUrl = ImageUrlUtils.squareUrl(logoUrl, 120);
        ImageLoader2.loadImage(context, logoUrl, holder.icon,
                com.gartetor.R.drawable.ic_elnoren_default);
    }

    /**
     * 精品课程
     */
    public final void bindExcellentCourse(ResourceHolder holder, Resource resource,
                   ExcellentCourse excellentCourse) {
        // Unlike most binders, the image URL is passed without squareUrl.
        ImageLoader2.loadImage(context, excellentCourse.getImageurl(), holder.icon,
                com.gartetor.R.drawable.ic_resource_default);
        String title = excellentCourse.getName();
        holder.titleView.setText(title);
        holder.titleView.setVisibility(View.VISIBLE);
        holder.contentView.setText(excellentCourse.getTeacherfactor());
        holder.contentView.setVisibility(View.VISIBLE);
    }

    /**
     * 文件夹
     */
    public final void bindFolderResource(ResourceHolder holder, Resource resource, FolderInfo folderInfo) {
        String folderName = folderInfo.getFolderName();
        holder.titleView.setText(folderName);
        holder.titleView.setVisibility(View.VISIBLE);
        // The icon is loaded only for the matching cataid; other folder resources keep whatever
        // the holder's icon already shows.
        if (StringUtils3.isEqual(resource.getCataid(),
                "")) {
            String logoUrl = folderInfo.getLogopath();
            logoUrl = ImageUrlUtils.squareUrl(logoUrl, 120);
            ImageLoader2.loadImage(context, logoUrl, holder.icon,
                    com.gartetor.R.drawable.ic_elnoren_default);
        }
    }

    /**
     * 微课
     */
    public final void bindMicroCourse(ResourceHolder holder, Resource resource,
                   ResMicroCourse microCourse) {
        // Loaded before the title is set, with the generic resource placeholder.
        ImageLoader2.loadImage(context, microCourse.getCover(), holder.icon,
                com.gartetor.R.drawable.ic_resource_default);
        String title = microCourse.getTitle();
        holder.titleView.setText(title);
        holder.titleView.setVisibility(View.VISIBLE);
        try {
            // The time is shown only for a positive insert time; formatting errors are caught and
            // printed, so one bad timestamp does not stop the list from binding.
            if (microCourse.getInsertTime() > 0) {
                holder.contentView.setVisibility(View.VISIBLE);
                String time = TimeUtils.formatUpdateTime(microCourse
                        .getInsertTime());
                holder.contentView.setText(time);
            } else {
                holder.contentView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 笔记本
     */
    public final void bindNoteBook(ResourceHolder holder, Resource resource, NoteBook noteBook) {
        // A fixed notebook icon; nothing is loaded from the network.
        holder.icon.setImageResource(R.drawable.ic_resource_note_folder);
        holder.titleView.setText(noteBook.getName());
        holder.titleView.setVisibility(View.VISIBLE);
        // The branches on opened state 1 or 2, 3 and anything else only choose the subtitle text,
        // and the subtitle is always made visible below.
        if (noteBook.getOpenedState() == 1
                || noteBook.getOpenedState() == 2) {
            holder.contentView.setText("");
        } else if (noteBook.getOpenedState() == 3) {
            holder.contentView.setText("");
        } else {
            holder.contentView.setText("");
        }
        holder.contentView.setVisibility(View.VISIBLE);
    }

    /**
     * 活动通告
     */
    public final void bindNotice(ResourceHolder holder, Resource resource,
                   ResNotice resNotice) {
        // Uses the logo URL without squareUrl, with the generic resource placeholder.
        ImageLoader2
                .loadImage(context, resNotice.getLogo(), holder.icon,
                        com.gartetor.R.drawable.ic_resource_default);
        String content = resNotice.getTitle();

        holder.titleView.setText(content);
        holder.titleView.setVisibility(View.VISIBLE);
        holder.contentView.setText(resNotice.getCreaterName());
        holder.contentView.setVisibility(View.VISIBLE);
    }

    /**
     * 话题
     */
    public final void bindTopic(ResourceHolder holder, Resource resource, ResTopic resTopic) {
        // Topics show only a fixed icon and the title.
        holder.icon.setImageResource(com.gartetor.R.drawable.ic_resource_topic_40dp);
        holder.titleView.setText(resTopic.getTitle());
        holder.titleView.setVisibility(View.VISIBLE);
    }

    /**
     * 笔记
     */
    public final void bindNote(ResourceHolder holder, Resource resource, ResNote resNote) {
        // Notes show a fixed icon, the title, and the creator as the subtitle.
        holder.icon.setImageResource(R.drawable.ic_resource_note_40dp);
        holder.titleView.setText(resNote.getTitle());
        holder.titleView.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        holder.contentView.setText(resNote.getCreaterName());
    }

    /**
     * 网页
     */
    public final void bindWeb(ResourceHolder holder, Resource resource, ResWeb web) {
        String title = web.getResTitle();
        holder.titleView.setText(title);
        holder.titleView.setVisibility(View.VISIBLE);
        // A source detail provided by the server wins; a detail is built from the config fields
        // only when that value is null, and the config's cataid picks which fields are joined and
        // in what order.
        SourceConfig sourceConfig = web.getSourceConfig();
        String sourceDetail = "";
        if (sourceConfig != null) {
            sourceDetail = sourceConfig.getSourceDetail();
            if (sourceDetail == null) {
                sourceDetail = "";
                // First format: author, then magazine name, with a separator only when both are
                // present.
                if (StringUtils3.isEqual(web.getSourceConfig().getCataid(), "")) {
                    if (!StringUtils3.isEmpty(sourceConfig.getAuthor())) {
                        sourceDetail += sourceConfig.getAuthor();
                    }
                    if (!StringUtils3.isEmpty(sourceConfig.getMagname())) {
                        if (!StringUtils3.isEmpty(sourceDetail)) {
                            sourceDetail += "";
                        }
                        sourceDetail += sourceConfig.getMagname();
                    }
                } else if (StringUtils3.isEqual(web.getSourceConfig().getCataid(), "")) {
                    // Second format: author, magazine, year, issue and page, each added only when
                    // non-empty, with the page separated from anything before it.
                    if (!StringUtils3.isEmpty(sourceConfig.getAuthor())) {
                        sourceDetail += sourceConfig.getAuthor() + "";
                    }
                    if (!StringUtils3.isEmpty(sourceConfig.getMagname())) {
                        sourceDetail += sourceConfig.getMagname() + "";
                    }
                    if (!StringUtils3.isEmpty(sourceConfig.getYear())) {
                        sourceDetail += sourceConfig.getYear();
                    }
                    if (!StringUtils3.isEmpty(sourceConfig.getIssue())) {
                        sourceDetail += "" + sourceConfig.getIssue() + "";
                    }
                    if (!StringUtils3.isEmpty(sourceConfig.getPage())) {
                        if (!StringUtils3.isEmpty(sourceDetail)) {
                            sourceDetail += "";
                        }
                        sourceDetail += sourceConfig.getPage() + "";
                    }
                }
            }
        }
        // When the source line is blank, the page's own content text is shown instead; the
        // subtitle appears only if the final text is non-empty.
        if (CommonUtils2.isBlank(sourceDetail)) {
            sourceDetail = web.getResContent();
        }
        if (!StringUtils3.isEmpty(sourceDetail)) {
            holder.contentView.setText(sourceDetail);
            holder.contentView.setVisibility(View.VISIBLE);
        }
        // The web-link icon is the placeholder when the page has no logo.
        ImageLoader2.loadImage(context,
                ImageUrlUtils.squareUrl(web.getResLogo(), 120), holder.icon,
                R.drawable.ic_resource_web_link);
    }

    /**
     * 视频文件
     */
    public final void bindVideo(ResourceHolder holder, Resource resource, ResVideo resVideo) {
        holder.titleView.setText(resVideo.getTitle());
        // Sets a play marker at the right end of the title; bindResource does not clear it, so it
        // stays on the holder's title view.
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
        holder.titleView.setVisibility(View.VISIBLE);
        holder.contentView.setText(resVideo.getCreator());
        holder.contentView.setVisibility(View.VISIBLE);
        ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(resVideo.getImgUrl(), 120), holder.icon, com.gartetor.R.drawable.ic_elnoren_default);
    }

    /************************* 分区 ***********************/

    /**
     * 分区类型
     */
    public final void bindRegion(ResourceHolder holder, Resource resource, Region region) {
        // Loads the app logo of the region as the icon and shows the self tag when the current
        // account created the region.
        String cover = region.getAppLogo();
        ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(cover, 120), holder.icon, com.gartetor.R.drawable.ic_elnoren_default);
        holder.titleView.setVisibility(View.VISIBLE);
        holder.titleView.setText(region.getName());
        String currPuid = region.getCreatorId();
        if (StringUtils3.isEqual(currPuid, AccountManager.getInstance().getAccount().getPuid())) {
            holder.tagSelfView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 直播
     */
    public final void bindLive(ResourceHolder holder, Resource resource, ResLive live) {
        // A fixed live icon; a blank title is replaced with a fixed string so the title line still
        // shows.
        holder.icon.setImageResource(R.drawable.ic_resource_live);
        String title = live.getTitle();
        if (StringUtils3.isBlank(title)) {
            title = "";
        }
        holder.titleView.setText(title);
        holder.titleView.setVisibility(View.VISIBLE);
        String content = live.getSubTitle();
        // Unlike most binders, this one sets the subtitle's visibility in both cases instead of
        // relying on the reset in bindResource.
        if (StringUtils3.isBlank(content)) {
            holder.contentView.setVisibility(View.GONE);
        } else {
            holder.contentView.setText(content);
            holder.contentView.setVisibility(View.VISIBLE);
        }
    }

    /************************* 云盘 ************************/
    /**
     * 云盘文件
     */
    public final void bindYunPan(ResourceHolder holder, Resource resource, YunPan yunPan) {
        String cover = yunPan.getThumbnail();
        // A thumbnail is loaded when present; otherwise DalneTiaFileUtils picks an icon resource
        // for the file, so non-image files still get a type-specific icon.
        if (!StringUtils3.isEmpty(cover)) {
            //封面
            ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(cover, 120), holder.icon, R.drawable.ic_default_file);
        } else {
            int res = DalneTiaFileUtils.getYunPanIconRes(context, yunPan);
            holder.icon.setImageResource(res);
        }
        holder.titleView.setText(yunPan.getName());
        holder.titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Must be set before selectable folder rows bind, because canSelect is called without a null
     * check.
     */
    public void setOnItemOptionListener(OnItemOptionListener onItemOptionListener) {
        this.onItemOptionListener = onItemOptionListener;
    }

    /**
     * Must be set whenever the adapter is selectable, because every selectable bind calls
     * isSelected.
     */
    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /**
     * Host-side selection state; the adapter keeps no selection of its own and asks these methods
     * on every bind and every checkbox change.
     */
    public interface OnItemSelectedListener {
        /**
         * Read on each bind to restore the checkbox, and after a blocked tap to undo it.
         */
        boolean isSelected(Resource resource);

        /**
         * Called only for changes the adapter accepts: every uncheck, and checks that pass the
         * count rules.
         */
        void onSelectChanged(boolean selected, Resource resource);

        /**
         * Folders pass 1 and content rows pass 2; the returned number is matched against the
         * SELECT constants to allow or block a check.
         */
        int getSelectedCountOf(int clsType);

        /**
         * Shown in a toast only when a folder check is blocked by a count of 2.
         */
        int getSelectedCount();

        /**
         * Shown in the blocked-check toasts, and a value equal to SELECT_LIMIT_ONE hides folder
         * checkboxes.
         */
        int getMaxCount();
    }

    /**
     * Host callbacks for row options; the adapter calls canSelect while binding folders and
     * onSubscribeClick from the subscribe button.
     */
    public interface OnItemOptionListener {
        boolean canSubscribe();

        /**
         * A single answer for all folder rows, asked again on every folder bind.
         */
        boolean canSelect();

        void onItemMore(Resource resource);

        /**
         * Called with the row's resource after the fast-click filter, only when this listener is
         * set.
         */
        void onSubscribeClick(Resource resource);
    }

}
