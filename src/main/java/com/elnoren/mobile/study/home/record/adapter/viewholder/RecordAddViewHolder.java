/*
 * Binds one row of a record-adding list to a ResourceLog, showing an icon and a title for
 * whichever resource type the log holds. The adapter calls bind, which checks the resource
 * contents type by type and hands off to a type-specific bind method. Each bind method resolves an
 * icon through one of two helpers. loadIcon shows a default drawable first and then fetches a
 * squared remote image. setIconResource loads a local drawable through Glide. The holder keeps its
 * views and context from construction, so every bind call overwrites what a recycled row showed
 * before.
 */
package com.elnoren.mobile.study.home.record.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.ExcellentCourse;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.group.Group;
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
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.resource.ui.ResCourseTask;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;

import java.util.Objects;

/**
 * Holds the three row views and the context, looked up once so that each later bind only sets
 * their contents.
 */
public class RecordAddViewHolder extends RecyclerView.ViewHolder {

    public Context context;
    public ImageView iconView;
    /**
     * Declared and looked up with the other views, but no bind method here sets its image or
     * visibility.
     */
    public ImageView optionView;// 选择状态
    public TextView titleView;

    /**
     * The item layout must contain the icon, option and title ids looked up here, or the fields
     * end up null and the first bind fails. The context comes from the item view so Glide and
     * string lookups follow that view's context.
     */
    public RecordAddViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();

        iconView = (ImageView) itemView.findViewById(R.id.iv_record_icon);

        optionView = (ImageView) itemView.findViewById(R.id.iv_record_option);

        titleView = (TextView) itemView.findViewById(R.id.tv_record_title);

    }


    /**
     * Uses the first topic image as the icon when the image list is non-empty. Otherwise it passes
     * a null URL, so loadIcon stops after showing the topic default.
     */
    public final void bindTopic(Resource resource, ResTopic topic) {
        if (topic.getImgs() != null && !topic.getImgs().isEmpty()) {
            loadIcon(iconView, ImageUrlUtils.squareUrl(topic.getImgs().get(0), 120), com.gartetor.R.drawable.ic_resource_topic);
        } else {
            loadIcon(iconView, null, com.gartetor.R.drawable.ic_resource_topic);
        }

        titleView.setText(topic.getTitle());
        titleView.setVisibility(View.VISIBLE);
    }

    public final void bindVideo(Resource resource, ResVideo video) {
        loadIcon(iconView, video.getImgUrl(), com.gartetor.R.drawable.ic_resource_default);
        titleView.setText(video.getTitle());
        titleView.setVisibility(View.VISIBLE);
    }

    public final void bindWeb(Resource resource, ResWeb web) {
        loadIcon(iconView, web.getResLogo(), R.drawable.ic_resource_webview);
        titleView.setText(web.getResTitle());
        titleView.setVisibility(View.VISIBLE);
    }


    /**
     * The icon defaults to the generic resource drawable. When the resource's catalog id equals
     * the fixed value checked below, it switches to the audio drawable and adds a play tag after
     * the title. bind clears that tag before every bind, so a recycled row does not keep it.
     */
    public final void bindRss(Resource resource, RssChannelInfo rss) {
        int defaultIcon = com.gartetor.R.drawable.ic_resource_default;
        titleView.setText(rss.getChannel());
        titleView.setVisibility(View.VISIBLE);

        String cata_id = resource.getCataid();
        if (StringUtils3.isEqual(cata_id, "100000012")) {
            defaultIcon = R.drawable.iv_audio_nomal;
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
        }

        // Prefers the logo URL and falls back to the image URL only when the logo is empty. If
        // both are empty, loadIcon leaves the chosen default showing.
        String icon = rss.getLogoUrl();
        if (StringUtils3.isEmpty(icon)) {
            icon = rss.getImgUrl();
        }

        loadIcon(iconView, icon, defaultIcon);
    }

    /**
     * With a thumbnail, the thumbnail is shown over the file default. Without one, the first block
     * picks an icon and the second block then replaces it. For files the icon comes from
     * DalneTiaFileUtils. For folders only the shared read-write type can get the shared icon.
     */
    public final void bindYunPan(Resource resource, YunPan yunPan, ResourceLog resourceLog) {
        // Any non-empty thumbnail wins for both files and folders, and the whole icon-choosing
        // branch below is skipped.
        if (!StringUtils3.isEmpty(yunPan.getThumbnail())) {
            String iconUrl = yunPan.getThumbnail();
            loadIcon(iconView, iconUrl, R.drawable.ic_default_file);
        } else {
            // With the thumbnail empty, loadIcon returns right after showing the default file
            // icon. The second block below then replaces it with the type-specific icon.
            if (yunPan.isfile()) {
                String iconUrl = yunPan.getThumbnail();
                loadIcon(iconView, iconUrl, R.drawable.ic_default_file);
            } else {
                // A folder with share info first gets the shared-folder icon and one without gets
                // the private icon. The second block may still replace either.
                if (yunPan.getShareInfo() != null) {
                    setIconResource(iconView, com.gartetor.R.drawable.ic_cloud_share_folder);
                    if (CommonUtils2.isNotBlank(yunPan.getShareInfo().getOwner())) {//所有者不为空
                        DalneTiaFile1.FOLDER_TYPE sharedRWFolder = DalneTiaFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER;
                        // The resource type is compared with the enum constant's name string, so
                        // it must match that constant name exactly.
                        if (Objects.equals(sharedRWFolder.name(), yunPan.getRestype())
                                && Objects.equals(AccountManager.getInstance().getAccount().getPuid(), yunPan.getShareInfo().getOwner())) {//自己分享
                            if (yunPan.getShareInfo().getRw() != null) {
                                String inviteCode = yunPan.getShareInfo().getRw().getInviteCode();
                                StringUtils3.isBlank(inviteCode);
                            }
                        } else if (Objects.equals(sharedRWFolder.name(), yunPan.getRestype())) {//别人分享
                            if (resourceLog.getParams() instanceof ContactPersonInfo) {
                                ContactPersonInfo personInfo = (ContactPersonInfo) resourceLog.getParams();
                                if (personInfo != null) {
                                    CommonUtils2.isNotBlank(personInfo.getName());
                                }
                            }
                        }
                    }
                } else {
                    setIconResource(iconView, com.gartetor.R.drawable.ic_folder_private);
                }
            }

            // Only a shared read-write folder whose owner is the current account's puid keeps the
            // shared icon. A different owner gives the private icon. If share info is null or the
            // owner is blank, the icon set by the first block stays. Any other folder type gets
            // the private icon, replacing a shared icon set above. For example, a folder with
            // share info but a different restype ends private.
            if (!yunPan.isfile()) {
                if (Objects.equals(DalneTiaFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name(), yunPan.getRestype())) {
                    if (yunPan.getShareInfo() != null) {
                        if (CommonUtils2.isNotBlank(yunPan.getShareInfo().getOwner())) {//所有者不为空
                            // Reads the current account from AccountManager, so an account must be
                            // present whenever a shared read-write folder is bound.
                            if (Objects.equals(yunPan.getShareInfo().getOwner(), AccountManager.getInstance().getAccount().getPuid())) {//自己
                                setIconResource(iconView, com.gartetor.R.drawable.ic_cloud_share_folder);
                            } else {
                                setIconResource(iconView, com.gartetor.R.drawable.ic_folder_private);
                            }
                        }
                    }
                } else {
                    setIconResource(iconView, com.gartetor.R.drawable.ic_folder_private);
                }
            } else {
                // For a file without a thumbnail, the icon resource is chosen from the file by
                // DalneTiaFileUtils.
                int resourceID = DalneTiaFileUtils.getYunPanIconRes(context, yunPan);
                setIconResource(iconView, resourceID);
            }
        }
        titleView.setText(yunPan.getName());
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Entry point called per row. Contents are matched against the types in a fixed order and the
     * first matching check wins. So for an object matching more than one type, the earlier branch
     * is used.
     */
    public void bind(ResourceLog resourceLog) {
        Resource resource = resourceLog.getResource();
        Object contents = resource.getContents();
        // Clears the play tag that bindRss may have put on this recycled title view, before any
        // branch runs.
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        if (contents instanceof FolderInfo) {
            bindFolder(resource, (FolderInfo) contents);
        } else if (contents instanceof AppInfo) {
            bindApp(resource, (AppInfo) contents);
        } else if (contents instanceof RssChannelInfo) {
            bindRss(resource, (RssChannelInfo) contents);
        } else if (contents instanceof Clazz) {
            bindClazz(resource, (Clazz) contents);
        } else if (contents instanceof Course) {
            bindCourse(resource, (Course) contents);
        } else if (contents instanceof ResVideo) {
            bindVideo(resource, (ResVideo) contents);
        } else if (contents instanceof ResWeb) {
            bindWeb(resource, (ResWeb) contents);
        } else if (contents instanceof Region) {
            bindRegion(resource, (Region) contents);
        } else if (contents instanceof YunPan) {
            bindYunPan(resource, (YunPan) contents, resourceLog);
        } else if (contents instanceof ResTopic) {
            bindTopic(resource, (ResTopic) contents);
        } else if (contents instanceof ResNote) {
            bindNote(resource, (ResNote) contents);
        } else if (contents instanceof Group) {
            bindGroup(resource, (Group) contents);
        } else if (contents instanceof NoteBook) {
            bindNoteBook(resource, (NoteBook) contents);
        } else if (contents instanceof ResMicroCourse) {
            bindMicroCourse(resource, (ResMicroCourse) contents);
        } else if (contents instanceof ResNotice) {
            bindNotice(resource, (ResNotice) contents);
        } else if (contents instanceof ExcellentCourse) {
            bindExcellentCourse(resource, (ExcellentCourse) contents);
        } else if (contents instanceof ResLive) {
            bindLive(resource, (ResLive) contents);
        } else if (contents instanceof ResCourseTask) {
            bindCourseTask(resource, (ResCourseTask) contents);
        } else { // unsupported type: show a default icon
            setIconResource(iconView, com.gartetor.R.drawable.ic_resource_default);
            titleView.setText(R.string.string_home_not_support);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the text after the first underscore, or the input unchanged when there is none. For
     * example, "abc_123" gives "123" and "a_b_c" gives "b_c". A null argument throws
     * NullPointerException at indexOf.
     */
    public final String stripPrefix(String cataId) {
        String id = cataId;
        int index = id.indexOf("_");
        if (index != -1) {
            id = id.substring(index + 1);
        }
        return id;
    }

    /**
     * All remote icons go through here. The default drawable is always shown first, so an empty
     * URL or a slow load never leaves the previous row's image.
     */
    public void loadIcon(ImageView ivIcon, String iconUrl, int defaultIconRes) {
        ivIcon.setVisibility(View.VISIBLE);
        // Cancels any Glide request still pending for this view. Otherwise an earlier row's load
        // could finish later and overwrite the new icon.
        Glide.with(context).clear(ivIcon);
        ivIcon.setImageResource(defaultIconRes);
        if (StringUtils3.isEmpty(iconUrl)) {
            return;
        }
        // Converts the URL to a 120-size square form before loading, and passes the default along
        // to the loader for this view.
        String imgUrl = ImageUrlUtils.squareUrl(iconUrl, 120);
        ImageLoader2.loadImage(context, imgUrl, ivIcon,defaultIconRes);
    }

    /**
     * Loads a local drawable through Glide rather than setImageResource. Glide's into replaces any
     * earlier request on the same view, so a pending remote load cannot overwrite this icon.
     */
    public final void setIconResource(ImageView ivIcon, int iconID) {
        ivIcon.setVisibility(View.VISIBLE);
        Glide.with(context)
                .load(iconID)
                .into(ivIcon);
    }

    /**
     * The logo URL is always tried, but the default under it changes. Only when the catalog id is
     * one of the three fixed values does the app id pick a built-in drawable. The literal "tushu"
     * is checked first, then ids read from string resources, and an unmatched app id keeps the
     * generic default.
     */
    public final void bindApp(Resource resource, AppInfo appInfo) {
        String cataId = appInfo.getCataId();

        titleView.setText(appInfo.getName());
        titleView.setVisibility(View.VISIBLE);

        String imgurl = appInfo.getLogoUrl();
        int iconRes = com.gartetor.R.drawable.ic_resource_default;
        // 显示自定义的系统图标
        if (StringUtils3.isEqual(cataId, "0") || StringUtils3.isEqual(cataId, "100000009") || StringUtils3.isEqual(cataId, "100000003")) {
            if (StringUtils3.isEqual(appInfo.getAppId(), "tushu")) {
                iconRes = R.drawable.home_icon_bookshelf;
            } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(R.string.site_id_res_book_mark))) {
                iconRes = R.drawable.ic_resource_bookmark;
            } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(R.string.site_id_res_course))) {
                iconRes = R.drawable.ic_resource_course;
            } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(R.string.site_id_res_cloud))) {
                iconRes = R.drawable.ic_resource_cloud;
            } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(R.string.site_id_res_down))) {
                iconRes = R.drawable.img_downloadcenter;
            }
        }

        // When the logo URL is empty, the drawable chosen above is all that shows.
        loadIcon(iconView, imgurl, iconRes);
    }

    /**
     * Reads the image and name through clazz.course, so course must be non-null. Both catalog-id
     * branches load that image over the generic default and show the course name.
     */
    public final void bindClazz(Resource resource, Clazz clazz) {
        String imgurl = clazz.course.imageurl;
        String cata_id = resource.getCataid();
        if (StringUtils3.isEqual(cata_id, "100000032")) {
            loadIcon(iconView, imgurl, com.gartetor.R.drawable.ic_resource_default);
            titleView.setText(clazz.course.name);
            titleView.setVisibility(View.VISIBLE);
        } else {
            loadIcon(iconView, imgurl, com.gartetor.R.drawable.ic_resource_default);
            titleView.setText(clazz.course.name);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    public final void bindCourse(Resource resource, Course course) {
        String imgurl = course.imageurl;
        loadIcon(iconView, imgurl, com.gartetor.R.drawable.ic_resource_default);
        titleView.setText(course.name);
        titleView.setVisibility(View.VISIBLE);
    }

    public final void bindExcellentCourse(Resource resource, ExcellentCourse course) {
        String imgurl = course.getImageurl();
        loadIcon(iconView, imgurl, com.gartetor.R.drawable.ic_resource_default);
        titleView.setText(course.getName());
        titleView.setVisibility(View.VISIBLE);
    }


    /**
     * With the fixed catalog id, the folder logo path is loaded as a remote icon. Otherwise the
     * share type picks a local drawable: 0 and 3 give the private folder icon, while 2 and every
     * other value give the 36dp variant.
     */
    public final void bindFolder(Resource resource, FolderInfo folder) {
        String cata_id = resource.getCataid();
        if (StringUtils3.isEqual(cata_id, "100000014")) {
            String imgurl = folder.getLogopath();
            loadIcon(iconView, imgurl, com.gartetor.R.drawable.ic_resource_default);
            titleView.setText(folder.getFolderName());
            titleView.setVisibility(View.VISIBLE);
        } else {
            if (folder.getShareType() == 0) {
                setIconResource(iconView, com.gartetor.R.drawable.ic_folder_private);
            } else if (folder.getShareType() == 2) {
                setIconResource(iconView, com.gartetor.R.drawable.ic_folder_private_36dp);
            } else if (folder.getShareType() == 3) {
                setIconResource(iconView, com.gartetor.R.drawable.ic_folder_private);
            } else {
                setIconResource(iconView, com.gartetor.R.drawable.ic_folder_private_36dp);
            }
            titleView.setText(folder.getFolderName());
            titleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A group flagged as a folder (isFolder equal to 1) gets the folder icon. Otherwise a non-null
     * logo image wins over the photo list, and only the first photo is used. With neither, the
     * group head drawable is set directly.
     */
    public final void bindGroup(Resource resource, Group group) {
        if (group.getIsFolder() == 1) {//文件夹
            setIconResource(iconView, com.gartetor.R.drawable.ic_folder_private);
        } else {
            if (group.getLogo_img() != null) {
                loadIcon(iconView, ImageUrlUtils.squareUrl(group.getLogo_img().getLitimg(), 120), com.gartetor.R.drawable.ic_group_head_item);
            } else if (group.getPhotoList() != null && !group.getPhotoList().isEmpty()) {
                loadIcon(iconView, ImageUrlUtils.squareUrl(group.getPhotoList().get(0), 120), com.gartetor.R.drawable.ic_group_head_item);
            } else {
                setIconResource(iconView, com.gartetor.R.drawable.ic_group_head_item);
            }
        }
        titleView.setText(group.getName());
        titleView.setVisibility(View.VISIBLE);
    }

    public final void bindMicroCourse(Resource resource, ResMicroCourse course) {
        loadIcon(iconView, course.getCover(), com.gartetor.R.drawable.ic_resource_default);
        titleView.setText(course.getTitle());
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Opened state 0 maps to the 36dp folder drawable, and any other value maps to the regular
     * private folder drawable.
     */
    public final void bindNoteBook(Resource resource, NoteBook notebook) {
        if (notebook.getOpenedState() == 0) {
            setIconResource(iconView, com.gartetor.R.drawable.ic_folder_private_36dp);
        } else {
            setIconResource(iconView, com.gartetor.R.drawable.ic_folder_private);
        }
        titleView.setText(notebook.getName());
        titleView.setVisibility(View.VISIBLE);
    }

    public final void bindNotice(Resource resource, ResNotice notice) {
        loadIcon(iconView, notice.getLogo(), com.gartetor.R.drawable.ic_resource_default);

        String title = notice.getTitle();

        // A blank title is replaced by a fixed fallback text only for source types 0 and 1000. Any
        // other source type keeps the blank title as it is.
        if (CommonUtils2.isBlank(title)) {
            if (notice.getSourceType() == 0) {
                title = "未命名的通知";
            } else if (notice.getSourceType() == 1000) {
                title = "未命名的站内信涵";
            }
        }
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public final void bindRegion(Resource resource, Region region) {
        loadIcon(iconView, region.getAppLogo(), com.gartetor.R.drawable.ic_resource_default);
        titleView.setText(region.getName());
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * The active type picks the icon: 2 gives the sign-in drawable, 41 gives the document
     * drawable, and every other value gives the generic default.
     */
    public final void bindCourseTask(Resource resource, ResCourseTask task) {
        int type = task.getActiveType();
        if (type == 2) {//签到
            setIconResource(iconView, R.drawable.course_task_sign_in_normal);
        } else if (type == 41) {// 文档任务
            setIconResource(iconView, R.drawable.ic_source_ppt);
        } else {
            setIconResource(iconView, com.gartetor.R.drawable.ic_resource_default);
        }
        titleView.setText(task.getTitle());
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Always uses the local live drawable, and a blank title falls back to a fixed label.
     */
    public final void bindLive(Resource resource, ResLive live) {
        setIconResource(iconView, R.drawable.ic_resource_live);
        String title = live.getTitle();
        if (StringUtils3.isBlank(title)) {
            title = "直播";
        }
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        live.getSubTitle();

    }


    /**
     * Same pattern as bindTopic: the first note image is the icon when present, otherwise the note
     * default stays.
     */
    public final void bindNote(Resource resource, ResNote note) {
        if (note.getImgs() != null && !note.getImgs().isEmpty()) {
            loadIcon(iconView, ImageUrlUtils.squareUrl(note.getImgs().get(0), 120), com.gartetor.R.drawable.ic_resource_note);
        } else {
            loadIcon(iconView, null, com.gartetor.R.drawable.ic_resource_note);
        }
        titleView.setText(note.getTitle());
        titleView.setVisibility(View.VISIBLE);
    }
}
