/*
 * Shows one entry of a list of study records in a RecyclerView row with a fixed set of views: an
 * icon, a title, a subtitle, tag icons, option icons and a select box. bindResource takes the
 * object stored in a ResourceLog's Resource and, based on its runtime type, passes it to one bind
 * method, which fills the title, subtitle, icon and tags. The bind methods mostly only make views
 * visible and seldom hide them, so the caller has to run reset() on a reused holder before
 * binding, or flags from the previous row stay on screen. Images go through loadImage or loadIcon,
 * which both route through Glide, so a late result from an earlier request cannot replace the new
 * icon.
 */
package com.elnoren.mobile.study.record.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elnoren.document.BookWeb;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.ExcellentCourse;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.bean.SourceConfig;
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
import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.R;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;

import java.util.Objects;

public class RecordViewHolder extends RecyclerView.ViewHolder {
    /**
     * Taken from the item view once, in the constructor; used for Glide, string lookups and the
     * file icon helper.
     */
    public Context context;

    public CheckBox selectBox;
    public ImageView leftOptionIcon;
    public RoundedImageView logoImage;
    public TextView createTagView;
    public ImageView videoTagIcon;
    public TextView titleText;
    public ImageView tagIcon;
    public ImageView secondTagIcon;
    public TextView contentText;
    public ImageView optionIcon;
    public ImageView secondOptionIcon;

    /**
     * The child views are looked up here, once per holder, so every later bind or reset works on
     * the same cached references.
     */
    public RecordViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        bindViews();
    }

    /**
     * The first instanceof branch that matches wins, so if one of these types extends another, the
     * earlier branch takes it. log.getResource() must not be null. Contents of any other type,
     * including null, get the default icon and a "not supported" title. Only the InviteCode branch
     * ignores the Resource.
     */
    public void bindResource(ResourceLog log, int i) {
        Resource resource = log.getResource();
        Object object = resource.getContents();
        if (object instanceof FolderInfo) {
            FolderInfo folderInfo = (FolderInfo) object;
            bindFolder(resource, folderInfo);
        } else if (object instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) object;
            bindApp(resource, appInfo);
        } else if (object instanceof RssChannelInfo) {
            RssChannelInfo rssChannelInfo = (RssChannelInfo) object;
            bindRss(resource, rssChannelInfo);
        } else if (object instanceof Clazz) {
            Clazz clazz = (Clazz) object;
            bindClazz(resource, clazz);
        } else if (object instanceof Course) {
            Course course = (Course) object;
            bindCourse(resource, course);
        } else if (object instanceof ResVideo) {
            ResVideo resVideo = (ResVideo) object;
            bindVideo(resource, resVideo);
        } else if (object instanceof ResWeb) {
            ResWeb resWeb = (ResWeb) object;
            bindWeb(resource, resWeb);
        } else if (object instanceof Region) {
            Region region = (Region) object;
            bindRegion(resource, region);
        } else if (object instanceof YunPan) {
            YunPan yunPan = (YunPan) object;
            bindYunPan(resource, yunPan, log);
        } else if (object instanceof ResTopic) {
            ResTopic resTopic = (ResTopic) object;
            bindTopic(resource, resTopic);
        } else if (object instanceof ResNote) {
            ResNote resNote = (ResNote) object;
            bindNote(resource, resNote);
        } else if (object instanceof Group) {
            Group group = (Group) object;
            bindGroup(resource, group);
        } else if (object instanceof NoteBook) {
            NoteBook book = (NoteBook) object;
            bindNoteBook(resource, book);
        } else if (object instanceof ResMicroCourse) {
            ResMicroCourse resMicroCourse = (ResMicroCourse) object;
            bindMicroCourse(resource, resMicroCourse);
        } else if (object instanceof ResNotice) {
            ResNotice resNotice = (ResNotice) object;
            bindNotice(resource, resNotice);
        } else if (object instanceof ExcellentCourse) {
            ExcellentCourse excellentCourse = (ExcellentCourse) object;
            bindExcellentCourse(resource, excellentCourse);
        } else if (object instanceof ResLive) {
            ResLive resLive = (ResLive) object;
            bindLive(resource, resLive);
        } else if (object instanceof ResCourseTask) {
            ResCourseTask resCourseTask = (ResCourseTask) object;
            bindCourseTask(resource, resCourseTask);
        } else if (object instanceof InviteCode) {
            InviteCode inviteCode = (InviteCode) object;
            bindInviteCode(inviteCode);
        } else if (object instanceof BookWeb) {
            BookWeb bookWeb = (BookWeb) object;
            bindBookWeb(resource, bookWeb);
        } else {
            loadIcon(logoImage, R.drawable.ic_resource_default);
            titleText.setText(com.elnoren.mobile.R.string.string_home_not_support);
            titleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An opened state of 0 gets one folder drawable; every other value gets the other.
     */
    public final void bindNoteBook(Resource resource, NoteBook book) {
        if (book.getOpenedState() == 0) {
            loadIcon(logoImage, R.drawable.ic_folder_private_36dp);
        } else {
            loadIcon(logoImage, R.drawable.ic_folder_private);
        }
        titleText.setText(book.getName());
        titleText.setVisibility(View.VISIBLE);
    }

    public final void bindNotice(Resource resource, ResNotice resNotice) {
        loadImage(logoImage, resNotice.getLogo(), R.drawable.ic_resource_default);
        String title = resNotice.getTitle();
        // The fallback title depends on the source type. Only 0 and 1000 have one, so other types
        // keep the empty title.
        if (CommonUtils2.isEmpty(title)) {
            if (resNotice.getSourceType() == 0)
                title = "未命名的通知";
            else if (resNotice.getSourceType() == 1000)
                title = "未命名的站内信涵";
        }
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
        contentText.setText(resNotice.getCreaterName());
        contentText.setVisibility(View.VISIBLE);
    }

    public final void bindRegion(Resource resource, Region region) {
        loadImage(logoImage, region.getAppLogo(), R.drawable.ic_resource_default);
        titleText.setText(region.getName());
        titleText.setVisibility(View.VISIBLE);
        // The create tag is shown when the region's creator id equals the signed-in account's
        // puid. It is never hidden here, so reset() is what clears it for other rows.
        if (StringUtils3.isEqual(region.getCreatorId(), AccountManager.getInstance().getAccount().getPuid()))
            createTagView.setVisibility(View.VISIBLE);
    }

    public final void bindCourseTask(Resource resource, ResCourseTask courseTask) {
        // Type 2 and type 41 each get their own drawable; any other value gets the default
        // resource icon.
        int activeType = courseTask.getActiveType();
        if (activeType == 2) {
            loadIcon(logoImage, com.elnoren.mobile.R.drawable.course_task_sign_in_normal);
        } else if (activeType == 41) {
            loadIcon(logoImage, com.elnoren.mobile.R.drawable.ic_source_ppt);
        } else {
            loadIcon(logoImage, R.drawable.ic_resource_default);
        }

        titleText.setText(courseTask.getTitle());
        titleText.setVisibility(View.VISIBLE);
        contentText.setVisibility(View.GONE);
    }

    public final void bindLive(Resource resource, ResLive resLive) {
        loadIcon(logoImage, com.elnoren.mobile.R.drawable.ic_resource_live);
        String title = resLive.getTitle();
        // A blank title is replaced by a fixed label, so the row always has text.
        if (StringUtils3.isBlank(title)) {
            title = "直播";
        }
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);

        String subTitle = resLive.getSubTitle();
        if (StringUtils3.isBlank(subTitle)) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setText(subTitle);
            contentText.setVisibility(View.VISIBLE);
        }
    }

    public final void bindNote(Resource resource, ResNote resNote) {
        // Only the first image is used. squareUrl is applied here with size 120 and applied again
        // inside loadImage. A null or empty list leaves only the note placeholder.
        if (resNote.getImgs() != null && !resNote.getImgs().isEmpty())
            loadImage(logoImage, ImageUrlUtils.squareUrl(resNote.getImgs().get(0),120), R.drawable.ic_resource_note);
        else
            loadImage(logoImage, null, R.drawable.ic_resource_note);
        titleText.setText(resNote.getTitle());
        titleText.setVisibility(View.VISIBLE);
    }

    public final void bindTopic(Resource resource, ResTopic resTopic) {
        // Same image rule as bindNote, with the topic placeholder.
        if (resTopic.getImgs() != null && !resTopic.getImgs().isEmpty())
            loadImage(logoImage, ImageUrlUtils.squareUrl(resTopic.getImgs().get(0),120), R.drawable.ic_resource_topic);
        else
            loadImage(logoImage, null, R.drawable.ic_resource_topic);
        titleText.setText(resTopic.getTitle());
        titleText.setVisibility(View.VISIBLE);
    }

    public final void bindVideo(Resource resource, ResVideo resVideo) {
        loadImage(logoImage, resVideo.getImgUrl(), R.drawable.ic_resource_default);

        titleText.setText(resVideo.getTitle());
        titleText.setVisibility(View.VISIBLE);
        videoTagIcon.setVisibility(View.VISIBLE);
        // With no creator the subtitle is hidden; otherwise it shows the creator after a fixed
        // label prefix.
        if (StringUtils3.isEmpty(resVideo.getCreator()))
            contentText.setVisibility(View.GONE);
        else {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText("讲师：" + resVideo.getCreator());
        }
    }

    public final void bindWeb(Resource resource, ResWeb resWeb) {

        loadImage(logoImage, resWeb.getResLogo(), com.elnoren.mobile.R.drawable.ic_resource_webview);
        titleText.setText(resWeb.getResTitle());
        titleText.setVisibility(View.VISIBLE);

        // The subtitle is chosen in order: the source config's detail text if present, else text
        // built from the config fields for two catalogue ids, else the resource's own content.
        String content = null;
        if (resWeb.getSourceConfig() != null) {
            content = resWeb.getSourceConfig().getSourceDetail();
            if (content == null) {
                content = "";
                // For this id the text is the author and the magazine name joined by "." when both
                // exist, e.g. author "A" and magname "M" give "A.M".
                if (StringUtils3.isEqual(resWeb.getSourceConfig().getCataid(), "100000001")) {
                    SourceConfig sourceConfig = resWeb.getSourceConfig();
                    if (!StringUtils3.isEmpty(sourceConfig.getAuthor())) {
                        content += sourceConfig.getAuthor();
                    }
                    if (!StringUtils3.isEmpty(sourceConfig.getMagname())) {
                        if (!StringUtils3.isEmpty(content)) {
                            content += ".";
                        }
                        content += sourceConfig.getMagname();
                    }
                } else if (StringUtils3.isEqual(resWeb.getSourceConfig().getCataid(), "100000006")) {
                    SourceConfig sourceConfig = resWeb.getSourceConfig();
                    if (!StringUtils3.isEmpty(sourceConfig.getAuthor())) {
                        content += sourceConfig.getAuthor() + ".";
                    }
                    if (!StringUtils3.isEmpty(sourceConfig.getMagname())) {
                        content += sourceConfig.getMagname() + ",";
                    }
                    if (!StringUtils3.isEmpty(sourceConfig.getYear())) {
                        content += sourceConfig.getYear();
                    }
                    if (!StringUtils3.isEmpty(sourceConfig.getIssue())) {
                        content += "(" + sourceConfig.getIssue() + ")";
                    }
                    if (!StringUtils3.isEmpty(sourceConfig.getPage())) {
                        if (!StringUtils3.isEmpty(content)) {
                            content += ":";
                        }
                        content += sourceConfig.getPage() + ".";
                    }
                }
            }
        }

        // Also reached when there is no source config (content is still null) or an id other than
        // the two above left it empty.
        if (CommonUtils2.isEmpty(content)) {
            content = resWeb.getResContent();
        }

        if (StringUtils3.isEmpty(content)) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(content);
        }
    }

    public final void bindRss(Resource resource, RssChannelInfo rssChannelInfo) {

        // The placeholder can be replaced below for one catalogue id, so the image is loaded last.
        int placeHolde = R.drawable.ic_resource_default;
        titleText.setText(rssChannelInfo.getChannel());
        titleText.setVisibility(View.VISIBLE);

        // This id marks a video channel: the video tag is shown and the owner, if present, appears
        // after a label prefix.
        if (StringUtils3.isEqual(resource.getCataid(), "100000011")) {
            titleText.setVisibility(View.VISIBLE);
            videoTagIcon.setVisibility(View.VISIBLE);
            if (StringUtils3.isEmpty(rssChannelInfo.getVideoOwner()))
                contentText.setVisibility(View.GONE);
            else {
                contentText.setVisibility(View.VISIBLE);
                contentText.setText("讲师：" + rssChannelInfo.getVideoOwner());
            }
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000012")) {
            placeHolde = com.elnoren.mobile.R.drawable.iv_audio_nomal;
            // The play tag is drawn at the title's right end; reset() clears compound drawables so
            // recycled rows lose it.
            titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.elnoren.mobile.R.drawable.ic_play_tag, 0);
        }
        // The channel logo URL is preferred; the image URL is used only when the logo is empty.
        String iconUrl = rssChannelInfo.getLogoUrl();
        if (StringUtils3.isEmpty(iconUrl)) {
            iconUrl = rssChannelInfo.getImgUrl();
        }
        loadImage(logoImage, iconUrl, placeHolde);
    }

    public final void bindYunPan(Resource resource, YunPan yunPan, ResourceLog log) {
        // The file-type icon from DalneTiaFileUtils is the placeholder for files; folders use
        // fixed drawables below instead.
        int placeHolde = DalneTiaFileUtils.getCloudFileIconRes(context, DalneTiaFileUtils.yunPanToCloudFile(yunPan));
        String thumbnailUrl = yunPan.getThumbnail();
        // Only image or video entries with a non-empty thumbnail get a remote URL, built with 100,
        // 100 and 50. Everything else is set to "", so loadImage shows just the placeholder.
        if ((DalneTiaFileUtils.isImageYunPan(yunPan) || DalneTiaFileUtils.isVideoCloudFile(DalneTiaFileUtils.yunPanToCloudFile(yunPan))) && !StringUtils3.isEmpty(thumbnailUrl)) {
            thumbnailUrl = DalneTiaFileUtils.buildThumbnailUrl(thumbnailUrl, 100, 100, 50);
        } else {
            thumbnailUrl = "";
        }
        // Folders never use the thumbnail: a shared folder (non-null share info) gets the shared
        // icon, others the private folder icon.
        if (!yunPan.isfile()) {
            if (yunPan.getShareInfo() != null) {
                loadIcon(logoImage, R.drawable.ic_cloud_share_folder);
                if (CommonUtils2.isNotEmpty(yunPan.getShareInfo().getOwner())) {
                    //群共享-云盘
                    if (Objects.equals(DalneTiaFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name(), yunPan.getRestype()) && Objects.equals(AccountManager.getInstance().getAccount().getPuid(), yunPan.getShareInfo().getOwner())) {
                        if (yunPan.getShareInfo().getRw() != null && !StringUtils3.isBlank(yunPan.getShareInfo().getRw().getInviteCode())) {
                            contentText.setText(context.getResources().getString(com.elnoren.mobile.R.string.invite_code) + yunPan.getShareInfo().getRw().getInviteCode());
                            contentText.setVisibility(View.VISIBLE);
                        }
                    } else if (Objects.equals(DalneTiaFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name(), yunPan.getRestype())) {
                        // For a shared read-write folder owned by someone else, the subtitle names
                        // the contact taken from the log's params. It is only touched when params
                        // is a ContactPersonInfo.
                        if (log.getParams() instanceof ContactPersonInfo) {
                            ContactPersonInfo infoBean = (ContactPersonInfo) log.getParams();
                            if (infoBean != null && CommonUtils2.isNotEmpty(infoBean.getName())) {
                                contentText.setText(context.getResources().getString(com.elnoren.mobile.R.string.cloud_folder_share_tip1) + infoBean.getName() +context.getResources().getString(com.elnoren.mobile.R.string.cloud_folder_share_tip2));
                                contentText.setVisibility(View.VISIBLE);
                            } else {
                                contentText.setVisibility(View.GONE);
                            }
                        }

                    }
                }
            } else {
                loadIcon(logoImage, R.drawable.ic_folder_private);
            }
        } else {
            loadImage(logoImage, thumbnailUrl, placeHolde);
        }
        titleText.setText(yunPan.getName());
        titleText.setVisibility(View.VISIBLE);
    }

    public final void bindApp(Resource resource, AppInfo appInfo) {
        final String cataId = appInfo.getCataId();
        final String appId = appInfo.getAppId();
        titleText.setText(appInfo.getName());
        titleText.setVisibility(View.VISIBLE);
        String logoUrl = appInfo.getLogoUrl();
        String content = null;
        int placeHolde = R.drawable.ic_resource_default;

        // For catalogue ids other than "0", "100000009" and "100000003", only the placeholder
        // stays default, and two ids supply a subtitle (author or unit). For those three ids the
        // placeholder is chosen by app id instead.
        if (StringUtils3.isEqual(cataId, "0") == false && StringUtils3.isEqual(cataId, "100000009") == false && StringUtils3.isEqual(cataId, "100000003") == false) {
            if (StringUtils3.isEqual(cataId, "100000001")) {
                content = appInfo.getAuthor();
            } else if (StringUtils3.isEqual(cataId, "100000006")) {
                content = appInfo.getUnit();
            }
        } else {
            if (StringUtils3.isEqual(appId, "tushu")) {
                placeHolde = com.elnoren.mobile.R.drawable.home_icon_bookshelf;
            }else if (StringUtils3.isEqual(appId, context.getString(com.elnoren.mobile.R.string.site_id_res_book_mark))) {
                placeHolde = com.elnoren.mobile.R.drawable.ic_resource_bookmark;
            } else if (StringUtils3.isEqual(appId, context.getString(com.elnoren.mobile.R.string.site_id_res_course))) {
                placeHolde = com.elnoren.mobile.R.drawable.ic_resource_course;
            } else if (StringUtils3.isEqual(appId, context.getString(com.elnoren.mobile.R.string.site_id_res_cloud))) {
                placeHolde = com.elnoren.mobile.R.drawable.ic_resource_cloud;
            } else if (StringUtils3.isEqual(appId, context.getString(com.elnoren.mobile.R.string.site_id_res_down))) {
                placeHolde = com.elnoren.mobile.R.drawable.img_downloadcenter;
            }
        }
        loadImage(logoImage, logoUrl, placeHolde);
        // The subtitle is only shown, never hidden, here; an empty content relies on reset()
        // having hidden it.
        if (!StringUtils3.isEmpty(content)) {
            contentText.setText(content);
            contentText.setVisibility(View.VISIBLE);
        }
    }

    public final void bindBookWeb(Resource resource, BookWeb bookWeb) {
        String logoUrl = bookWeb.getCoverUrl();
        // A cover URL is loaded over a generic file placeholder; without one, a fixed e-book
        // drawable is shown.
        if (!CommonUtils2.isEmpty(logoUrl)) {
            loadImage(logoImage, logoUrl, com.elnoren.mobile.R.drawable.ic_default_file);
        } else {
            loadIcon(logoImage, com.elnoren.mobile.R.drawable.ic_epub_file);
        }
        titleText.setText(bookWeb.getBookName());
        titleText.setVisibility(View.VISIBLE);
    }

    public final void bindClazz(Resource resource, Clazz clazz) {
        // clazz.course must be non-null, since its fields are read directly. Both branches show
        // the same logo and name; they differ only in the tag drawable, which for id "100000032"
        // matches the one used by bindCourse.
        String logoUrl = clazz.course.imageurl;
        if (StringUtils3.isEqual(resource.getCataid(), "100000032")) {
            loadImage(logoImage, logoUrl, R.drawable.ic_resource_default);
            titleText.setText(clazz.course.name);
            titleText.setVisibility(View.VISIBLE);
            tagIcon.setImageResource(com.elnoren.mobile.R.drawable.ic_record_teach);
            tagIcon.setVisibility(View.VISIBLE);
        } else {
            loadImage(logoImage, logoUrl, R.drawable.ic_resource_default);
            titleText.setText(clazz.course.name);
            titleText.setVisibility(View.VISIBLE);
            tagIcon.setImageResource(com.elnoren.mobile.R.drawable.ic_record_course);
            tagIcon.setVisibility(View.VISIBLE);
        }
    }

    public final void bindCourse(Resource resource, Course course) {
        String logoUrl = course.imageurl;
        loadImage(logoImage, logoUrl, R.drawable.ic_resource_default);
        titleText.setText(course.name);
        titleText.setVisibility(View.VISIBLE);
        tagIcon.setImageResource(com.elnoren.mobile.R.drawable.ic_record_teach);
        tagIcon.setVisibility(View.VISIBLE);
    }

    public final void bindExcellentCourse(Resource resource, ExcellentCourse excellentCourse) {
        loadImage(logoImage, excellentCourse.getImageurl(), R.drawable.ic_resource_default);
        titleText.setText(excellentCourse.getName());
        titleText.setVisibility(View.VISIBLE);
        // The subtitle is made visible even when the teacher text is empty.
        contentText.setText(excellentCourse.getTeacherfactor());
        contentText.setVisibility(View.VISIBLE);
    }

    public final void bindFolder(Resource resource, FolderInfo folderInfo) {
        // For this catalogue id the folder shows its own logo path; otherwise a fixed icon is
        // chosen by share type.
        if (StringUtils3.isEqual(resource.getCataid(), "100000014")) {
            String logoUrl = folderInfo.getLogopath();
            loadImage(logoImage, logoUrl, R.drawable.ic_resource_default);
            titleText.setText(folderInfo.getFolderName());
            titleText.setVisibility(View.VISIBLE);
        } else {
            // Share types 0 and 3 get one drawable; 2 and any other value get the other.
            if (folderInfo.getShareType() == 0) {
                loadIcon(logoImage, R.drawable.ic_folder_private);
            } else if (folderInfo.getShareType() == 2) {
                loadIcon(logoImage, R.drawable.ic_folder_private_36dp);
            } else if (folderInfo.getShareType() == 3) {
                loadIcon(logoImage, R.drawable.ic_folder_private);
            } else {
                loadIcon(logoImage, R.drawable.ic_folder_private_36dp);
            }
            titleText.setText(folderInfo.getFolderName());
            titleText.setVisibility(View.VISIBLE);
        }
    }

    public final void bindGroup(Resource resource, Group group) {
        // Icon priority: the folder flag equal to 1 first, then the logo's small image, then the
        // first photo, then the default group head.
        if (group.getIsFolder() == 1) {
            loadIcon(logoImage, R.drawable.ic_folder_private);
        } else if (group.getLogo_img() != null) {
            loadImage(logoImage, ImageUrlUtils.squareUrl(group.getLogo_img().getLitimg(),120), R.drawable.ic_group_head_item);
        } else if (group.getPhotoList() != null && !group.getPhotoList().isEmpty()) {
            loadImage(logoImage, ImageUrlUtils.squareUrl(group.getPhotoList().get(0),120), R.drawable.ic_group_head_item);
        } else {
            loadIcon(logoImage, R.drawable.ic_group_head_item);
        }
        titleText.setText(group.getName());
        titleText.setVisibility(View.VISIBLE);
        tagIcon.setImageResource(com.elnoren.mobile.R.drawable.ic_record_group);
        tagIcon.setVisibility(View.VISIBLE);
    }

    public final void bindInviteCode(InviteCode inviteCode) {
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(inviteCode.getDisplayname());
        contentText.setVisibility(View.GONE);
        loadIcon(logoImage, com.elnoren.mobile.R.drawable.ic_res_invite_code);
    }

    public final void bindMicroCourse(Resource resource, ResMicroCourse microCourse) {
        loadImage(logoImage, microCourse.getCover(), R.drawable.ic_resource_default);
        titleText.setText(microCourse.getTitle());
        titleText.setVisibility(View.VISIBLE);
        // Only a positive insert time is shown as formatted text; zero or negative hides the
        // subtitle. If formatting throws, the trace is printed and the subtitle keeps its earlier
        // visibility.
        try {
            if (microCourse.getInsertTime() > 0) {
                String strTime = TimeUtils.formatUpdateTime(microCourse.getInsertTime());
                contentText.setText(strTime);
                contentText.setVisibility(View.VISIBLE);
            } else {
                contentText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops everything up to and including the first underscore: "abc_12_3" becomes "12_3". An id
     * without an underscore comes back unchanged. A null id throws.
     */
    public final String removePrefix(String id) {
        int index = id.indexOf("_");
        if (index != -1) {
            id = id.substring(index + 1);
        }
        return id;
    }

    /**
     * Every id must exist in the item layout, or the field stays null and reset() fails on it
     * later.
     */
    public final void bindViews() {
        selectBox = itemView.findViewById(com.elnoren.mobile.R.id.cb_select);
        leftOptionIcon = itemView.findViewById(com.elnoren.mobile.R.id.iv_option_left);
        logoImage = itemView.findViewById(com.elnoren.mobile.R.id.iv_icon);
        createTagView = itemView.findViewById(com.elnoren.mobile.R.id.tv_create_tag);
        videoTagIcon = itemView.findViewById(com.elnoren.mobile.R.id.iv_video_tag);
        titleText = itemView.findViewById(com.elnoren.mobile.R.id.tv_title);
        tagIcon = itemView.findViewById(com.elnoren.mobile.R.id.iv_tag);
        secondTagIcon = itemView.findViewById(com.elnoren.mobile.R.id.iv_tag2);
        contentText = itemView.findViewById(com.elnoren.mobile.R.id.tv_content);
        optionIcon = itemView.findViewById(com.elnoren.mobile.R.id.iv_option);
        secondOptionIcon = itemView.findViewById(com.elnoren.mobile.R.id.iv_option2);
    }

    /**
     * Clearing Glide's request for this view first stops an earlier load from a recycled row from
     * landing after the placeholder. The placeholder is set at once, so an empty URL just leaves
     * it. Any non-empty URL is rewritten to its 120 square form.
     */
    public void loadImage(ImageView ivIcon, String url, int placeHolder) {
        ivIcon.setVisibility(View.VISIBLE);
        Glide.with(context).clear(ivIcon);
        ivIcon.setImageResource(placeHolder);
        if (StringUtils3.isEmpty(url)) {
            return;
        }
        url = ImageUrlUtils.squareUrl(url,120);
        ImageLoader2.loadImage(context, url, ivIcon, placeHolder);
    }

    /**
     * Loads a local drawable through Glide rather than setImageResource, so Glide replaces any
     * request still pending for the same view.
     */
    public final void loadIcon(ImageView ivIcon, int resId) {
        ivIcon.setVisibility(View.VISIBLE);
        Glide.with(context).load(resId).into(ivIcon);
    }

    public void resetElevation() {
        // Returns the row to its resting elevation; the counterpart of elevate().
        itemView.setTranslationZ(0);
    }

    public void elevate() {
        // Raises the row 10 pixels in Z above its base elevation, which draws a shadow and puts it
        // over its neighbours.
        itemView.setTranslationZ(10);
    }

    /**
     * Puts every optional view back to hidden, which the bind methods rely on because most of them
     * only show views.
     */
    public void reset() {
        selectBox.setVisibility(View.GONE);

        leftOptionIcon.setVisibility(View.GONE);
        logoImage.setVisibility(View.GONE);
        createTagView.setVisibility(View.GONE);
        videoTagIcon.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        // The title color and end drawable are restored because bindRss adds a play tag.
        titleText.setTextColor(Color.parseColor("#333333"));
        titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        contentText.setVisibility(View.GONE);
        tagIcon.setVisibility(View.GONE);
        secondTagIcon.setVisibility(View.GONE);
        optionIcon.setVisibility(View.GONE);
        // Listeners are removed so a recycled row cannot call back into the item it showed before.
        optionIcon.setOnClickListener(null);
        optionIcon.setClickable(false);
        secondOptionIcon.setVisibility(View.GONE);

        // Removing the listener before the caller next sets the checked state keeps that change
        // from firing the previous row's handler.
        selectBox.setOnCheckedChangeListener(null);
    }
}
