/*
 * Lays out search results from five sections in one flat ListView: resources, courses, groups,
 * notes with notebooks, and contacts. Each section is a run of header rows, then the rows shown,
 * then optional "more" rows. getCount adds up the sixteen display lists, and getItem walks their
 * running totals to map a flat position back to one list entry. getItemViewType turns that entry
 * into one of seven ItemType ordinals, and getView inflates or reuses a row of that type and hands
 * it to a bind method. Resource rows are split again by parsed content into per-content binders,
 * and an optional FolderCallback adds a clickable "position" line naming the folder that holds the
 * item.
 */
package com.elnoren.mobile.main.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util4.ImageUrlUtils;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.bean.SourceConfig;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.common.ListSeparation;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.widget.NoteBookItem;
import com.elnoren.mobile.note.widget.NoteItem;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResVideo;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.widget.PersonItemView;
import com.gartetor.R;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.ViewSwipeListItem;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class MineSearchAdapter extends BaseAdapter {
    /**
     * Used for string resources, image loading and singleton lookups; the inflater below is built
     * from it once in the constructor.
     */
    public Context context;
    public LayoutInflater inflater;
    /**
     * Called from the click handler of every "more" row without a null check, so it must be set
     * before such a row can be tapped.
     */
    public OperationListener operationListener;

    public interface AddFriendListener{
        void onAddFriend(ContactPersonInfo person, boolean isAlliance);
    }
    /**
     * Receives the ListSeparation of the tapped "more" row; its id (one of the MORE_* separator
     * ids) tells the listener which section to expand.
     */
    public interface OperationListener {
        void onMoreClick(ListSeparation separator);
    }
    public AddFriendListener addFriendListener;
    /**
     * The all* lists are only read by bindFolderSeparator to print the header count, while the
     * matching *List fields are the rows actually laid out by getCount and getItem, so the two can
     * differ in size.
     */
    public List<Resource> allResources;
    public List<Resource> resourceList;
    /**
     * Separator lists hold whole rows rather than flags, so a section's header or "more" row is
     * dropped simply by leaving its list empty: a size of 0 adds nothing to getCount and is
     * skipped by getItem.
     */
    public List<ListSeparation> bookRoomSeparator;
    public List<ListSeparation> moreResource;

    /**
     * Course rows are Resource objects like the first section, so getItemViewType gives them the
     * RESOURCE type and getView tells them apart only by parsed content.
     */
    public List<ListSeparation> courseSeparator;
    public List<ListSeparation> moreCourse;
    public List<Resource> allCourses;
    public List<Resource> courseList;

    /**
     * Group section: its header row, the group rows bound by bindGroup, and its trailing "more"
     * row.
     */
    public List<ListSeparation> groupSeparator;
    public List<ListSeparation> moreGroup;
    public List<Group> allGroups;
    public List<Group> groupList;

    /**
     * The note section shows every notebook row before every note row, and its header count adds
     * both full lists together.
     */
    public List<ListSeparation> noteSeparator;
    public List<ListSeparation> moreNote;
    public List<Note> allNotes;
    public List<Note> noteList;
    public List<NoteBook> allNoteBooks;
    public List<NoteBook> noteBookList;

    /**
     * Contact section comes last, so any position past the note section's "more" rows resolves
     * here in getItem.
     */
    public List<ListSeparation> contactSeparator;
    public List<ListSeparation> moreContact;
    public List<ContactPersonInfo> allContacts;
    public List<ContactPersonInfo> contactList;
    public PersonGroupDataManager contactsManager;


    /**
     * Makes the icon visible first because recycled rows may have it hidden. An empty URL shows
     * the local drawable; otherwise the URL is rewritten by ImageUrlUtils.squareUrl with 120 and
     * loaded with the same drawable as its default. For example, null goes straight to
     * setImageResource.
     */
    public final void setGroupIcon(GroupAvatar gaIcon, String imageUrl, int ic_group_default) {
        gaIcon.setVisibility(View.VISIBLE);
        gaIcon.setShape(3);
        if (StringUtils3.isEmpty(imageUrl)) {
            gaIcon.setImageResource(ic_group_default);
        } else {
            imageUrl = ImageUrlUtils.squareUrl(imageUrl, 120);
            gaIcon.setImageUrl(imageUrl, ic_group_default);
        }
    }

    /**
     * Fills an app entry: the title is always the app name, and the second line depends on the
     * catalog id, for example "100000001" shows getAuthor() and "100000006" shows getUnit().
     */
    public final void bindAppResource(ResourceViewHolder holder, Resource resource, AppInfo appInfo) {
        String cataid = appInfo.getCataId();
        String secondTitleText = null;
        holder.titleView.setText(appInfo.getName());
        holder.titleView.setVisibility(View.VISIBLE);

        String iconUrl = appInfo.getLogoUrl();
        int defaultIcon = R.drawable.ic_elnoren_default;
        // Only these three catalog ids pick a default icon from the app id, comparing against
        // string resources read on every bind; an app id that matches none keeps the generic
        // default drawable.
        if (StringUtils3.isEqual(cataid, "0") || StringUtils3.isEqual(cataid, "100000009") || StringUtils3.isEqual(cataid, "100000003")) {
            if (StringUtils3.isEqual(appInfo.getAppId(), "tushu")) {
                defaultIcon = com.elnoren.mobile.R.drawable.home_icon_bookshelf;
            } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_res_book_mark))) {
                defaultIcon = com.elnoren.mobile.R.drawable.ic_resource_bookmark;
            } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_res_course))) {
                defaultIcon = com.elnoren.mobile.R.drawable.ic_resource_course;
            } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_res_cloud))) {
                defaultIcon = com.elnoren.mobile.R.drawable.ic_resource_cloud;
            } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_res_down))) {
                defaultIcon = com.elnoren.mobile.R.drawable.img_downloadcenter;
            }
        } else if (StringUtils3.isEqual(cataid, "100000001")) {
            secondTitleText = appInfo.getAuthor();
        } else if (StringUtils3.isEqual(cataid, "100000006")) {
            secondTitleText = appInfo.getUnit();
        }

        // secondTitleText is still null for any catalog id outside the two branches above, so the
        // line is made visible with empty text rather than hidden.
        holder.authorView.setText(secondTitleText);
        holder.authorView.setVisibility(View.VISIBLE);
        setGroupIcon(holder.iconView, iconUrl, defaultIcon);
    }

    /**
     * Region rows show the app logo, the region name and its creator; the caller has already reset
     * the row, so only these views are turned on.
     */
    public final void bindRegion(ResourceViewHolder holder, Resource resource, Region region) {
        setGroupIcon(holder.iconView, region.getAppLogo(), R.drawable.ic_elnoren_default);
        holder.titleView.setText(region.getName());
        holder.titleView.setVisibility(View.VISIBLE);

        holder.authorView.setText(region.getCreatorName());
        holder.authorView.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the folder logo first, then, outside catalog "100000014", may swap the icon for a
     * fixed drawable based on share type.
     */
    public final void bindFolderResource(ResourceViewHolder holder, Resource resource, FolderInfo info) {
        // 显示文件夹的LOGO
        String logopath = info.getLogopath();
        setGroupIcon(holder.iconView, logopath, R.drawable.ic_elnoren_default);
        // 根据不同的文件夹类型显示文件夹的不同图标
        if (StringUtils3.isEqual(resource.getCataid(), "100000014")) {
            holder.titleView.setText(info.getFolderName());
            holder.titleView.setVisibility(View.VISIBLE);
        } else {
            // Share types 0 and 2 replace the icon just set with a fixed drawable, and any other
            // share type keeps the logo from setGroupIcon. This branch also hides the author line,
            // which the "100000014" branch leaves as the caller reset it.
            if (info.getShareType() == 0) {
                holder.iconView.setImageResource(R.drawable.ic_folder_private);
            } else if (info.getShareType() == 2) {
                holder.iconView.setImageResource(R.drawable.ic_folder_private_36dp);
            }
            holder.titleView.setText(info.getFolderName());
            holder.titleView.setVisibility(View.VISIBLE);
            holder.authorView.setVisibility(View.GONE);
        }
    }

    /**
     * Reached directly from getView rather than through bindResource, so it does its own reset of
     * the title, play tag, author and position views before filling them from clazz.course.
     */
    public final void bindClazzResource(ResourceViewHolder holder, Clazz clazz, final Resource resource) {
        holder.titleView.setVisibility(View.GONE);
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        holder.authorView.setVisibility(View.GONE);
        holder.positionView.setVisibility(View.GONE);

        setGroupIcon(holder.iconView, clazz.course.imageurl, R.drawable.ic_elnoren_default);
        String name = clazz.course.name;
        holder.titleView.setText(name);
        holder.titleView.setVisibility(View.VISIBLE);
        String author = clazz.course.teacherfactor;
        // The teacher line is only shown when non-blank; otherwise it stays hidden from the reset
        // above, unlike bindCourseResource, which always shows it.
        if (!StringUtils3.isBlank(author)) {
            holder.authorView.setText(author);
            holder.authorView.setVisibility(View.VISIBLE);
        }
        // Same folder-position step as in bindResource: the callback may return null or a folder
        // without a name, and in both cases the position line stays hidden.
        if (this.folderCallback != null) {
            Resource folder = folderCallback.resolveFolderResource(resource);
            if (folder != null) {
                FolderInfo folderInfo = ResourceClassBridge.resourceToFolderInfo(folder);
                if (folderInfo != null && !StringUtils3.isBlank(folderInfo.getFolderName())) {
                    holder.positionView.setText(folderInfo.getFolderName());
                    holder.positionView.setVisibility(View.VISIBLE);
                    final Resource finalFolder = folder;
                    holder.positionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            folderCallback.openFolder(finalFolder);
                        }
                    });
                }
            }
        }
    }

    /**
     * Works like bindClazzResource but reads a Course directly, and shows the teacher line even
     * when it is blank.
     */
    public final void bindCourseResource(ResourceViewHolder holder, Course course, final Resource resource) {
        holder.titleView.setVisibility(View.GONE);
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        holder.authorView.setVisibility(View.GONE);
        holder.positionView.setVisibility(View.GONE);

        setGroupIcon(holder.iconView, course.imageurl, R.drawable.ic_elnoren_default);
        String name = course.name;
        holder.titleView.setText(name);
        holder.titleView.setVisibility(View.VISIBLE);
        String teachername = course.teacherfactor;
        holder.authorView.setText(teachername);
        holder.authorView.setVisibility(View.VISIBLE);
        // The click listener is replaced on every bind, so a recycled row always opens the folder
        // of the item it currently shows; when the line is hidden, an old listener cannot be
        // reached because the view is GONE.
        if (this.folderCallback != null) {
            Resource folder = folderCallback.resolveFolderResource(resource);
            if (folder != null) {
                FolderInfo folderInfo = ResourceClassBridge.resourceToFolderInfo(folder);
                if (folderInfo != null && !StringUtils3.isBlank(folderInfo.getFolderName())) {
                    holder.positionView.setText(folderInfo.getFolderName());
                    holder.positionView.setVisibility(View.VISIBLE);
                    final Resource finalFolder = folder;
                    holder.positionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            folderCallback.openFolder(finalFolder);
                        }
                    });
                }
            }
        }
    }

    /**
     * Cloud-drive entries use their thumbnail, falling back to a cloud-file drawable when the
     * thumbnail is empty.
     */
    public final void bindYunPan(ResourceViewHolder holder, Resource resource, YunPan yunPan) {
        String thumbnail = yunPan.getThumbnail();
        int ic_group_default = com.elnoren.mobile.R.drawable.cloud_file_defualt_pic;
        setGroupIcon(holder.iconView, thumbnail, ic_group_default);
        holder.titleView.setText(yunPan.getName());
        holder.titleView.setVisibility(View.VISIBLE);

        holder.authorView.setText(yunPan.getAuthor());
        holder.authorView.setVisibility(View.VISIBLE);
    }

    /**
     * Passes a null URL, so setGroupIcon always takes its empty branch and shows the topic
     * drawable.
     */
    public final void bindResTopic(ResourceViewHolder holder, Resource resource, ResTopic resTopic) {
        int ic_group_default = R.drawable.ic_resource_topic;
        setGroupIcon(holder.iconView, null, ic_group_default);

        holder.titleView.setText(resTopic.getTitle());
        holder.titleView.setVisibility(View.VISIBLE);

        holder.authorView.setText(resTopic.getCreaterName());
        holder.authorView.setVisibility(View.VISIBLE);
    }

    /**
     * Like bindResTopic, always shows the fixed note drawable and the creator name.
     */
    public final void bindResNote(ResourceViewHolder holder, Resource resource, ResNote resNote) {
        int ic_group_default = R.drawable.ic_resource_note;
        setGroupIcon(holder.iconView, null, ic_group_default);

        holder.titleView.setText(resNote.getTitle());
        holder.titleView.setVisibility(View.VISIBLE);

        holder.authorView.setText(resNote.getCreaterName());
        holder.authorView.setVisibility(View.VISIBLE);
    }

    /**
     * Video entries load the image URL with the generic default and show the creator on the second
     * line.
     */
    public final void bindResVideo(ResourceViewHolder holder, Resource resource, ResVideo video) {
        String thumbnail = video.getImgUrl();
        int ic_group_default = R.drawable.ic_elnoren_default;
        setGroupIcon(holder.iconView, thumbnail, ic_group_default);
        holder.titleView.setText(video.getTitle());
        // The play tag is a compound drawable on the title. Recycled rows of other types clear it
        // when they are bound.
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.elnoren.mobile.R.drawable.ic_play_tag, 0);
        holder.titleView.setVisibility(View.VISIBLE);

        holder.authorView.setText(video.getCreator());
        holder.authorView.setVisibility(View.VISIBLE);
    }

    /**
     * Web entries use the resource logo, falling back to the web-view drawable.
     */
    public final void bindResWeb(ResourceViewHolder holder, Resource resource, ResWeb resWeb) {
        String thumbnail = resWeb.getResLogo();
        int defaultIcon = com.elnoren.mobile.R.drawable.ic_resource_webview;
        setGroupIcon(holder.iconView, thumbnail, defaultIcon);
        holder.titleView.setText(resWeb.getResTitle());
        holder.titleView.setVisibility(View.VISIBLE);

        // The author starts as "" so that a missing SourceConfig and an empty author both leave
        // the author line hidden from bindResource's reset.
        SourceConfig config = resWeb.getSourceConfig();
        String author = "";
        if (config != null) {
            author = config.getAuthor();
        }
        if (!StringUtils3.isEmpty(author)) {
            holder.authorView.setText(author);
            holder.authorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the title, author and fallback icon from the resource's catalog id, then loads the
     * logo.
     */
    public final void bindRss(ResourceViewHolder holder, Resource resource, RssChannelInfo rss) {
        int defaultIcon = R.drawable.ic_elnoren_default;
        holder.titleView.setVisibility(View.GONE);
        holder.titleView.setVisibility(View.GONE);

        // For this catalog id the channel is shown as the title.
        if (StringUtils3.isEqual(resource.getCataid(), "100000005")) {// RSS
            holder.titleView.setText(rss.getChannel());
            holder.titleView.setVisibility(View.VISIBLE);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000011")) {// 视频
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.elnoren.mobile.R.drawable.ic_play_tag, 0);
            holder.titleView.setVisibility(View.VISIBLE);
            holder.authorView.setText(rss.getVideoOwner());
            holder.authorView.setVisibility(View.VISIBLE);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000012")) {//音视频

            // This is the only branch that changes the fallback drawable passed to setGroupIcon
            // below.
            defaultIcon = com.elnoren.mobile.R.drawable.iv_audio_nomal;
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.elnoren.mobile.R.drawable.ic_play_tag, 0);
        }

        // Prefers the logo URL and falls back to the image URL, for example logo "" and image "u"
        // loads "u"; if both are empty the chosen default drawable is shown.
        String imageurl = rss.getLogoUrl();
        if (StringUtils3.isEmpty(imageurl)) {
            imageurl = rss.getImgUrl();
        }
        setGroupIcon(holder.iconView, imageurl, defaultIcon);
    }

    /**
     * Hides title, author and position and clears the title's compound drawable before
     * dispatching, because a recycled row may come from another content type and each binder only
     * turns on the views it needs.
     */
    public final void bindResource(ResourceViewHolder holder, Resource resource) {
        holder.authorView.setVisibility(View.GONE);
        holder.titleView.setVisibility(View.GONE);
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        holder.positionView.setVisibility(View.GONE);
        // Content is parsed from the catalog id; a result of any type not listed below leaves the
        // title, author and position hidden.
        Object o = ResourceClassBridge.parseContentByCataid(resource);
        if (o instanceof FolderInfo) {
            bindFolderResource(holder, resource, (FolderInfo) o);
        } else if (o instanceof AppInfo) {
            bindAppResource(holder, resource, (AppInfo) o);
        } else if (o instanceof RssChannelInfo) {
            bindRss(holder, resource, (RssChannelInfo) o);
        } else if (o instanceof ResVideo) {
            bindResVideo(holder, resource, (ResVideo) o);
        } else if (o instanceof ResWeb) {
            bindResWeb(holder, resource, (ResWeb) o);
        } else if (o instanceof Region) {
            bindRegion(holder, resource, (Region) o);
        } else if (o instanceof YunPan) {
            bindYunPan(holder, resource, (YunPan) o);
        } else if (o instanceof ResTopic) {
            bindResTopic(holder, resource, (ResTopic) o);
        } else if (o instanceof ResNote) {
            bindResNote(holder, resource, (ResNote) o);
        }
        // Runs after every content binder, so any resource row can show the folder that holds it
        // when a FolderCallback is set and it resolves a folder with a non-blank name.
        if (this.folderCallback != null) {
            Resource folder = folderCallback.resolveFolderResource(resource);
            if (folder != null) {
                FolderInfo folderInfo = ResourceClassBridge.resourceToFolderInfo(folder);
                if (folderInfo != null && !StringUtils3.isBlank(folderInfo.getFolderName())) {
                    holder.positionView.setText(folderInfo.getFolderName());
                    holder.positionView.setVisibility(View.VISIBLE);
                    final Resource finalFolder = folder;
                    holder.positionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            folderCallback.openFolder(finalFolder);
                        }
                    });
                }
            }
        }
    }

    /**
     * Only acts when the row is a ViewSwipeListItem; any other view is left as it is.
     */
    public final void setSlideable8(View v, boolean slideable) {
        if (ViewSwipeListItem.class.isInstance(v)) {
            ViewSwipeListItem viewSwipeListItem = (ViewSwipeListItem) v;
            viewSwipeListItem.setSlideable(slideable);
        }
    }

    /**
     * Measures the options layout with UNSPECIFIED specs to get its natural width, then sets that
     * width as a negative right margin on the item container. For example, options 180 px wide
     * give rightMargin -180. It needs itemContainer's layout params to be MarginLayoutParams, or
     * the cast throws.
     */
    public final void adjustSwipeOffset(GroupViewHolder holder) {
        // 测量优化显示后的最大偏移量
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.optionsLayout.measure(widthSpec, heightSpec);

        int width = holder.optionsLayout.getMeasuredWidth();
        ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) holder.itemContainer.getLayoutParams();
        params1.rightMargin = -width;
        holder.itemContainer.setLayoutParams(params1);
    }

    /**
     * Resets recycled state, fills avatar, unread tip, pin tag, name, member count and topic
     * count, then turns swiping off.
     */
    public final void bindGroup(final GroupViewHolder holder, Group item) {
        holder.contentView.setVisibility(View.VISIBLE);
        // The listener is cleared before the checkbox is touched, so a listener left from an
        // earlier bind cannot fire for this item.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setVisibility(View.GONE);


        // getLogo_img() must be non-null here; its small image URL goes through squareUrl with 120
        // before loading, with the group head drawable as default.
        String imageUrl = ImageUrlUtils.squareUrl(item.getLogo_img().getLitimg(), 120);
        ImageLoader2.loadImage(context, imageUrl, holder.avatarView, R.drawable.ic_group_head_item);

        // The unread tip depends on a count looked up by group id in the GroupManager singleton on
        // every bind, not on the item's own topic count.
        int i = GroupManager.getInstance(context).getTopicCountById(item.getId());
        if (i > 0)
            holder.messageTip.setVisibility(View.VISIBLE);
        else
            holder.messageTip.setVisibility(View.GONE);

        // A top value of 0 hides the tag; any other value shows the localized "top" label.
        if (item.getTop() == 0) {
            holder.tagView.setVisibility(View.GONE);
        } else {
            holder.tagView.setText(context.getString(com.elnoren.mobile.R.string.grouplist_Top));
            holder.tagView.setVisibility(View.VISIBLE);
        }

        holder.tagIcon.setVisibility(View.GONE);

        // 群组名称
        holder.nameView.setText(item.getName());
        // 群组成员数量
        if (item.getMem_count() > 100000) {
            holder.contentView.setVisibility(View.GONE);
        } else {
            String memberContent = context.getString(com.elnoren.mobile.R.string.grouplist_Sharedwith) + " " + item.getMem_count() + " " +
                    context.getString(com.elnoren.mobile.R.string.grouplist_people);
            holder.contentView.setText(memberContent);
        }

        // 群组新话题数量
        int topicCount = item.getTopic_Count();
        // A topic count of 0 shows an empty string rather than "0".
        if (topicCount == 0) {
            holder.topicCountView.setText("");
        } else {
            holder.topicCountView.setText("" + topicCount);
        }


        // All three options are hidden and swiping is disabled, but the offset is still measured
        // so the container margin matches the options layout as it is now.
        holder.option1View.setVisibility(View.GONE);
        holder.option2View.setVisibility(View.GONE);
        holder.option3View.setVisibility(View.GONE);

        setSlideable8(holder.itemView, false);
        adjustSwipeOffset(holder);
    }

    /**
     * Caches the views of the item_group layout once per inflated row; getView keeps it in the
     * row's tag.
     */
    public static class GroupViewHolder {
        public View itemView;
        public LinearLayout itemContainer;
        public CheckBox checkBox;
        public RelativeLayout avatarLayout;
        public RoundedImageView avatarView;
        public TextView messageTip;//群未读消息提示
        public TextView nameView;// 群组名称
        public TextView contentView;// 群组成员数量
        public TextView topicCountView;// 群组新话题数量
        public TextView tagView;
        public ImageView tagIcon;

        public LinearLayout optionsLayout;
        public TextView option1View;
        public TextView option2View;
        public TextView option3View;

        /**
         * The casts assume each id refers to a view of that type in the layout; a missing id
         * leaves the field null.
         */
        public GroupViewHolder(View itemView) {
            this.itemView = itemView;
            itemContainer = (LinearLayout) itemView.findViewById(com.elnoren.mobile.R.id.itemContainer);
            checkBox = (CheckBox) itemView.findViewById(com.elnoren.mobile.R.id.cb_selector);
            avatarLayout = itemView.findViewById(com.elnoren.mobile.R.id.rl_avatar);
            avatarView = itemView.findViewById(com.elnoren.mobile.R.id.ga_avatar);
            messageTip = itemView.findViewById(com.elnoren.mobile.R.id.tv_message_tip);
            nameView = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tv_name);
            contentView = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tv_content);
            topicCountView = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tv_topic_count);
            tagView = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tv_tag);
            tagIcon = (ImageView) itemView.findViewById(com.elnoren.mobile.R.id.iv_tag2);

            optionsLayout = (LinearLayout) itemView.findViewById(com.elnoren.mobile.R.id.ll_options);
            option1View = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tv_option);
            option2View = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tv_option2);
            option3View = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tv_option3);
        }
    }


    /**
     * The label is hidden, updated and shown again; the new click listener captures this row's
     * separation, so a reused row reports the right one.
     */
    public final void bindMoreSeparator(MoreViewHolder holder, final ListSeparation listSeparation) {
        holder.separatorView.setVisibility(View.GONE);
        holder.separatorView.setText(listSeparation.getTitle());
        holder.separatorView.setVisibility(View.VISIBLE);
        holder.separatorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operationListener.onMoreClick(listSeparation);
            }
        });
    }

    /**
     * Header rows show the section title and, in parentheses, the size of the full result list
     * rather than the number of rows shown.
     */
    public final void bindFolderSeparator(SeparatorViewHolder holder, ListSeparation separation, int position) {
        holder.separatorView.setVisibility(View.GONE);
        holder.divideView.setVisibility(View.GONE);
        holder.separatorView.setText(separation.getTitle());
        holder.countView.setVisibility(View.GONE);
        // Any id not matched here falls to the contact count. The note section adds both lists,
        // for example 3 notebooks and 5 notes give "(8)".
        if (separation.getId() == MineSearchFragment.SeparatorId.BOOK_ROOM.ordinal()) {
            holder.countView.setText("(" + allResources.size() + ")");
        } else if (separation.getId() == MineSearchFragment.SeparatorId.COURSE.ordinal()) {
            holder.countView.setText("(" + allCourses.size() + ")");
        } else if (separation.getId() == MineSearchFragment.SeparatorId.GROUP.ordinal()) {
            holder.countView.setText("(" + allGroups.size() + ")");
        } else if (separation.getId() == MineSearchFragment.SeparatorId.NOTE.ordinal()) {
            holder.countView.setText("(" + (allNoteBooks.size() + allNotes.size()) + ")");
        } else {
            holder.countView.setText("(" + allContacts.size() + ")");
        }

        holder.countView.setVisibility(View.VISIBLE);

        // The divider is hidden only at flat position 0, so the first header in the list has no
        // line above it, while later headers do.
        if (position == 0) {
            holder.divideView.setVisibility(View.GONE);
        } else {
            holder.divideView.setVisibility(View.VISIBLE);
        }
        holder.separatorView.setVisibility(View.VISIBLE);
    }


    /**
     * Clears attention, selection, check and invite state before bindPerson, because the row may
     * be recycled from another contact. Buttons are hidden after binding so that this call decides
     * their final state.
     */
    public final void bindContact(PersonItemView holder, final ContactPersonInfo item) {
        holder.attentionView.setVisibility(View.GONE);
        holder.setSelect(false);
        holder.setChecked(false);
        holder.inviteView.setVisibility(View.GONE);
        holder.bindPerson(item, -1);
        holder.setButtonsVisible(false, false);
    }

    /**
     * Keeps the caller's list objects as given, so the adapter shows whatever they hold when the
     * list next redraws. Many parameters share the same List types, so swapped arguments compile
     * without error; check the order against the fields.
     */
    public MineSearchAdapter(Context context, List<Resource> allPreviousResources, List<Resource> preResList, List<ListSeparation> bookSeparations, List<ListSeparation> moreResource, List<ListSeparation> courseSeparations, List<Resource> allCourseResources, List<Resource> preCourseList, List<ListSeparation> moreCourse, List<ListSeparation> groupSeparations, List<Group> allPreviousGroups, List<Group> preGroupList, List<ListSeparation> moreGroup, List<ListSeparation> noteSeparations, List<Note> allPreviousNotes, List<Note> preNoteList, List<NoteBook> allPreviousNoteBooks, List<NoteBook> preNoteBookList, List<ListSeparation> moreNote, List<ListSeparation> contactSeparations, List<ContactPersonInfo> allPreviousContacts, List<ContactPersonInfo> preContactList, List<ListSeparation> moreContact) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        this.resourceList = preResList;
        this.courseList = preCourseList;
        this.groupList = preGroupList;
        this.noteBookList = preNoteBookList;
        this.noteList = preNoteList;
        this.contactList = preContactList;

        this.allResources = allPreviousResources;
        this.allCourses = allCourseResources;
        this.allGroups = allPreviousGroups;
        this.allNotes = allPreviousNotes;
        this.allNoteBooks = allPreviousNoteBooks;
        this.allContacts = allPreviousContacts;

        this.bookRoomSeparator = bookSeparations;
        this.moreResource = moreResource;
        this.courseSeparator = courseSeparations;
        this.moreCourse = moreCourse;
        this.groupSeparator = groupSeparations;
        this.moreGroup = moreGroup;
        this.noteSeparator = noteSeparations;
        this.moreNote = moreNote;
        this.contactSeparator = contactSeparations;
        this.moreContact = moreContact;

        // Singleton fetched once at construction.
        this.contactsManager = PersonGroupDataManager.getInstance(this.context);

    }

    /**
     * The section order here must match the order of the checks in getItem, or positions would
     * resolve to the wrong list.
     */
    @Override
    public int getCount() {
        return bookRoomSeparator.size()
                + resourceList.size() + moreResource.size()
                + courseSeparator.size() + courseList.size()
                + moreCourse.size() + groupSeparator.size() + groupList.size() + moreGroup.size()
                + noteSeparator.size() + noteBookList.size() + noteList.size()
                + moreNote.size() + contactSeparator.size()
                + contactList.size() + moreContact.size();
    }

    /**
     * Compares the position against running totals of the list sizes and subtracts the previous
     * total to get the index. For example, with one resource header, three resources and one
     * "more" row, position 4 fails 4 < 4 and passes 4 < 5, giving moreResource.get(0). Any
     * position at or past getCount reaches the last return with an index out of range, which
     * List.get rejects with IndexOutOfBoundsException.
     */
    @Override
    public Object getItem(int position) {
        if (position < bookRoomSeparator.size()) {
            return bookRoomSeparator.get(position);
        } else if (position < bookRoomSeparator.size() + resourceList.size()) {
            return resourceList.get(position - bookRoomSeparator.size());
        } else if (position < bookRoomSeparator.size() + resourceList.size() + moreResource.size()) {
            return moreResource.get(position - (bookRoomSeparator.size() + resourceList.size()));
        } else if (position < bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size()) {
            return courseSeparator.get(position - (bookRoomSeparator.size() + resourceList.size() + moreResource.size()));
        } else if (position < bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size() + courseList.size()) {
            return courseList.get(position - (bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size()));
        } else if (position < bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size() + courseList.size() + moreCourse.size()) {
            return moreCourse.get(position - (bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size() + courseList.size()));
        } else if (position < bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size() + courseList.size() + moreCourse.size() + groupSeparator.size()) {
            return groupSeparator.get(position - (bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size() + courseList.size() + moreCourse.size()));
        } else if (position < bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size() + courseList.size() + moreCourse.size() + groupSeparator.size() + groupList.size()) {
            return groupList.get(position - (bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size() + courseList.size() + moreCourse.size() + groupSeparator.size()));
        } else if (position < bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size() + courseList.size() + moreCourse.size() + groupSeparator.size() + groupList.size() + moreGroup.size()) {
            return moreGroup.get(position - (bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size() + courseList.size() + moreCourse.size() + groupSeparator.size() + groupList.size()));
        } else if (position < bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size() + courseList.size() + moreCourse.size() + groupSeparator.size() + groupList.size() + moreGroup.size() + noteSeparator.size()) {
            return noteSeparator.get(position - (bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size() + courseList.size() + moreCourse.size() + groupSeparator.size() + groupList.size() + moreGroup.size()));
        } else if (position < bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size() + courseList.size() + moreCourse.size() + groupSeparator.size() + groupList.size() + moreGroup.size() + noteSeparator.size() + noteBookList.size()) {
            return noteBookList.get(position - (bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size() + courseList.size() + moreCourse.size() + groupSeparator.size() + groupList.size() + moreGroup.size() + noteSeparator.size()));
        } else if (position < bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size() + courseList.size() + moreCourse.size() + groupSeparator.size() + groupList.size() + moreGroup.size() + noteSeparator.size() + noteBookList.size() + noteList.size()) {
            return noteList.get(position - (bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size() + courseList.size() + moreCourse.size() + groupSeparator.size() + groupList.size() + moreGroup.size() + noteSeparator.size() + noteBookList.size()));
        } else if (position < bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size() + courseList.size() + moreCourse.size() + groupSeparator.size() + groupList.size() + moreGroup.size() + noteSeparator.size() + noteBookList.size() + noteList.size() + moreNote.size()) {
            return moreNote.get(position - (bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size() + courseList.size() + moreCourse.size() + groupSeparator.size() + groupList.size() + moreGroup.size() + noteSeparator.size() + noteBookList.size() + noteList.size()));
        } else if (position < bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size() + courseList.size() + moreCourse.size() + groupSeparator.size() + groupList.size() + moreGroup.size() + noteSeparator.size() + noteBookList.size() + noteList.size() + moreNote.size() + contactSeparator.size()) {
            return contactSeparator.get(position - (bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size() + courseList.size() + moreCourse.size() + groupSeparator.size() + groupList.size() + moreGroup.size() + noteSeparator.size() + noteBookList.size() + noteList.size() + moreNote.size()));
        } else if (position < bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size() + courseList.size() + moreCourse.size() + groupSeparator.size() + groupList.size() + moreGroup.size() + noteSeparator.size() + noteBookList.size() + noteList.size() + moreNote.size() + contactSeparator.size() + contactList.size()) {
            return contactList.get(position - (bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size() + courseList.size() + moreCourse.size() + groupSeparator.size() + groupList.size() + moreGroup.size() + noteSeparator.size() + noteBookList.size() + noteList.size() + moreNote.size() + contactSeparator.size()));
        }
        return moreContact.get(position - (bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size() + courseList.size() + moreCourse.size() + groupSeparator.size() + groupList.size() + moreGroup.size() + noteSeparator.size() + noteBookList.size() + noteList.size() + moreNote.size() + contactSeparator.size() + contactList.size()));
    }

    /**
     * The position itself is the id, so ids change whenever rows before it are added or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Separator rows split by id: section ids give COMMON_SEPARATOR, and MORE_* ids and any id not
     * listed give MORE_SEPARATOR. Other items go by class, and anything that is not a Resource,
     * Group, Note or NoteBook is treated as a contact.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof ListSeparation) {
            ListSeparation separation = (ListSeparation) item;
            if (separation.getId() == MineSearchFragment.SeparatorId.BOOK_ROOM.ordinal()) {
                return ItemType.COMMON_SEPARATOR.ordinal();
            } else if (separation.getId() == MineSearchFragment.SeparatorId.MORE_RESOURCE.ordinal()) {
                return ItemType.MORE_SEPARATOR.ordinal();
            } else if (separation.getId() == MineSearchFragment.SeparatorId.COURSE.ordinal()) {
                return ItemType.COMMON_SEPARATOR.ordinal();
            } else if (separation.getId() == MineSearchFragment.SeparatorId.MORE_COURSE.ordinal()) {
                return ItemType.MORE_SEPARATOR.ordinal();
            } else if (separation.getId() == MineSearchFragment.SeparatorId.NOTE.ordinal()) {
                return ItemType.COMMON_SEPARATOR.ordinal();
            } else if (separation.getId() == MineSearchFragment.SeparatorId.MORE_NOTE.ordinal()) {
                return ItemType.MORE_SEPARATOR.ordinal();
            } else if (separation.getId() == MineSearchFragment.SeparatorId.GROUP.ordinal()) {
                return ItemType.COMMON_SEPARATOR.ordinal();
            } else if (separation.getId() == MineSearchFragment.SeparatorId.MORE_GROUP.ordinal()) {
                return ItemType.MORE_SEPARATOR.ordinal();
            } else if (separation.getId() == MineSearchFragment.SeparatorId.CONTACT.ordinal()) {
                return ItemType.COMMON_SEPARATOR.ordinal();
            }
            return ItemType.MORE_SEPARATOR.ordinal();
        } else if (item instanceof Resource) {
            return ItemType.RESOURCE.ordinal();
        } else if (item instanceof Group) {
            return ItemType.GROUP.ordinal();
        } else if (item instanceof Note) {
            return ItemType.NOTE.ordinal();
        } else if (item instanceof NoteBook) {
            return ItemType.NOTEBOOK.ordinal();
        }

        return ItemType.CONTACT.ordinal();
    }

    /**
     * Returns all seven ItemType values, so every ordinal from getItemViewType is below this
     * count, as ListView requires for reusing views by type.
     */
    @Override
    public int getViewTypeCount() {
        return ItemType.values().length;
    }

    /**
     * Reuses convertView when given; the casts to a holder or a row class rely on ListView passing
     * back only views made earlier for the same view type.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        int type = getItemViewType(position);
        if (type == ItemType.COMMON_SEPARATOR.ordinal()) {
            SeparatorViewHolder holder;
            if (view == null) {
                view = inflater.inflate(com.elnoren.mobile.R.layout.common_search_separator, null);
                holder = new SeparatorViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (SeparatorViewHolder) view.getTag();
            }
            bindFolderSeparator(holder, (ListSeparation) getItem(position), position);
        } else if (type == ItemType.RESOURCE.ordinal()) {
            ResourceViewHolder holder;
            if (view == null) {
                view = inflater.inflate(com.elnoren.mobile.R.layout.item_search_resource, null);
                holder = new ResourceViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ResourceViewHolder) view.getTag();
            }

            // Clazz and Course content go to their own binders, which do their own reset; every
            // other resource goes through bindResource.
            Resource resource = (Resource) getItem(position);
            Object content = ResourceClassBridge.parseContentByCataid(resource);
            if (content instanceof Clazz) {
                bindClazzResource(holder, (Clazz) content, resource);
            } else if (content instanceof Course) {
                bindCourseResource(holder, (Course) content, resource);
            } else {
                bindResource(holder, resource);
            }

        } else if (type == ItemType.GROUP.ordinal()) {
            GroupViewHolder holder;
            if (view == null) {
                view = inflater.inflate(com.elnoren.mobile.R.layout.item_group, null);
                holder = new GroupViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (GroupViewHolder) view.getTag();
            }
            bindGroup(holder, (Group) getItem(position));
        } else if (type == ItemType.NOTEBOOK.ordinal()) {
            // Notebook rows have no holder: the NoteBookItem view is the row itself and is built
            // in code rather than inflated.
            NoteBookItem noteBookItem;
            if (view == null) {
                view = new NoteBookItem(parent.getContext());
            }
            noteBookItem = (NoteBookItem) view;
            noteBookItem.setNoteBook((NoteBook) getItem(position));
            noteBookItem.setNumCountVisible(true);
        } else if (type == ItemType.NOTE.ordinal()) {
            // The item_note layout's root must be a NoteItem for this cast to succeed.
            NoteItem item;
            if (view == null) {
                view = inflater.inflate(com.elnoren.mobile.R.layout.item_note, null);
            }
            item = (NoteItem) view;
            item.setChoiceModel(false);
            item.bind((Note) getItem(position), true);
            // The checkbox is hidden after bind, so this hidden state applies no matter what bind
            // set.
            item.selectedCheckBox.setVisibility(View.GONE);
        } else if (type == ItemType.CONTACT.ordinal()) {
            // The item_person layout's root must be a PersonItemView; it is bound directly with no
            // holder.
            if (view == null) {
                view = inflater.inflate(com.elnoren.study.contacts.R.layout.item_person, null);
            }
            PersonItemView item = (PersonItemView) view;
            ContactPersonInfo contactPersonInfo = (ContactPersonInfo) getItem(position);
            bindContact(item, contactPersonInfo);
        } else if (type == ItemType.MORE_SEPARATOR.ordinal()) {
            MoreViewHolder holder;
            if (view == null) {
                view = inflater.inflate(com.elnoren.mobile.R.layout.common_search_more, null);
                holder = new MoreViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (MoreViewHolder) view.getTag();
            }
            bindMoreSeparator(holder, (ListSeparation) getItem(position));
        }

        return view;
    }

    /**
     * Optional: while it is null, resource and course rows never show the folder position line.
     */
    public FolderCallback folderCallback;

    public void setFolderCallback(FolderCallback callback) {
        this.folderCallback = callback;
    }

    /**
     * resolveFolderResource maps an item to the Resource of its folder, or returns null to show no
     * position; openFolder is called when that line is tapped.
     */
    public interface FolderCallback {
        Resource resolveFolderResource(Resource content);

        void openFolder(Resource folder);
    }

    /**
     * Views of item_search_resource, shared by every resource binder; each binder sets visibility
     * itself because the same holder serves all content types.
     */
    public static class ResourceViewHolder {
        public TextView titleView;
        public TextView authorView;
        public TextView positionView;
        public GroupAvatar iconView;
        public ImageView folderIcon;

        public ResourceViewHolder(View itemView) {
            titleView = itemView.findViewById(com.elnoren.mobile.R.id.tv_title);
            authorView = itemView.findViewById(com.elnoren.mobile.R.id.tv_author);
            positionView = itemView.findViewById(com.elnoren.mobile.R.id.tv_resource_position);
            iconView = itemView.findViewById(com.elnoren.mobile.R.id.ga_icon);
            folderIcon = itemView.findViewById(com.elnoren.mobile.R.id.iv_folder);
        }
    }

    /**
     * Views of common_search_separator: title, the divider above it, and the count.
     */
    public static class SeparatorViewHolder {
        public TextView separatorView;
        public View divideView;
        public TextView countView;

        public SeparatorViewHolder(View itemView) {
            separatorView = itemView.findViewById(com.elnoren.mobile.R.id.tv_separator);
            divideView = itemView.findViewById(com.elnoren.mobile.R.id.divide_view);
            countView = itemView.findViewById(com.elnoren.mobile.R.id.tv_count);
        }
    }

    /**
     * Holds the label of the common_search_more layout, which uses the same tv_separator id as the
     * header layout.
     */
    public static class MoreViewHolder {
        public TextView separatorView;

        public MoreViewHolder(View itemView) {
            separatorView = itemView.findViewById(com.elnoren.mobile.R.id.tv_separator);
        }
    }

    /**
     * Ordinals are used directly as view type ids, so adding a value raises getViewTypeCount
     * automatically.
     */
    public enum ItemType {
        COMMON_SEPARATOR, MORE_SEPARATOR, RESOURCE, NOTE, NOTEBOOK, GROUP, CONTACT
    }


    /**
     * Stores the listener; the shown code only keeps it in the field.
     */
    public void setAddFriendListener(AddFriendListener addFriendListener) {
        this.addFriendListener = addFriendListener;
    }

    /**
     * Must be set before any "more" row can be tapped, since its click handler calls the listener
     * directly.
     */
    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }


}
