/*
 * Renders a course's resource list as RecyclerView rows in two layouts: entries whose cataid is
 * "100000017" become folder rows, and all others become resource rows. For resource rows,
 * onBindViewHolder first blanks the holder with resetHolder and parses the Resource through
 * ResourceClassBridge. It then picks one bind method by the class of the parsed object, and that
 * method fills only the title, description and icon fields it needs. Selection is shared with the
 * host through the selectMode flag and the OnItemActionListener: each bound row ends by wiring its
 * checkbox, which reads the selected state from the listener and reports toggles back to it. The
 * list passed to the constructor is stored as given, so the caller owns changes to it and the
 * matching notify calls.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.FileSizeFormatter;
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
import com.elnoren.mobile.resource.ResourceHelper;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 课程资料适配器
 * Package:com.elnoren.fanya.aphone.ui.course
 */
public class CourseResourceDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType returns these ordinals and onCreateViewHolder matches them, so both sides
     * follow any reordering of the constants together.
     */
    public enum ViewType {TYPE_FOLDER, TYPE_RESOURCE}

    /**
     * Implemented by the hosting screen. Checkbox state lives with the listener rather than in the
     * adapter or holders, because isResourceSelected is asked again on every bind in select mode.
     */
    public interface OnItemActionListener {
        /**
         * Called only from the related link, which is shown on resource rows whose cataid is
         * "100000001". It receives the Resource that was captured when that row was bound.
         */
        void onResourceClick(Resource element);

        /**
         * Called with the new state when the user toggles a row checkbox in select mode. The
         * setChecked done during binding does not reach it, because the new listener is attached
         * only after the state is set.
         */
        void onResourceCheckChanged(boolean isChecked, Resource resource);

        /**
         * Asked for the row's Resource each time a row is bound in select mode, so its answer
         * decides whether the checkbox appears checked.
         */
        boolean isResourceSelected(Resource resource);
    }

    /**
     * Used to inflate both row layouts, as the image loaders' context, and to read the folder
     * description strings.
     */
    public Context context;
    /**
     * Indexed directly by adapter position for the item count, the view type, binding and the
     * position getters below.
     */
    public List<Resource> resources;

    /**
     * When this is null, select mode only makes the checkboxes visible without setting or wiring
     * them, and taps on the related link do nothing.
     */
    public OnItemActionListener itemActionListener;
    /**
     * Read only while binding, so changing it affects rows already on screen only after the caller
     * asks the RecyclerView to rebind them.
     */
    public boolean selectMode = false;
    public boolean isTeacher;

    public CourseResourceDataAdapter(Context context, List<Resource> data) {
        this.context = context;
        this.resources = data;
    }

    /**
     * Compares the cataid case-insensitively against the same folder id that getItemViewType uses,
     * so a caller can tell by position which layout a row has.
     */
    public boolean isFolderAt(int position) {
        return resources.get(position).getCataid().equalsIgnoreCase("100000017");
    }

    public void setItemActionListener(OnItemActionListener itemClickListener) {
        this.itemActionListener = itemClickListener;
    }

    public void setTeacher(boolean isTeacher) {
        this.isTeacher = isTeacher;
    }

    @Override
    public int getItemCount() {
        return resources.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An empty cataid always yields the resource type, because the emptiness check runs before
        // the case-insensitive comparison.
        String cataid = resources.get(position).getCataid();
        if (!StringUtils3.isEmpty(cataid)
                && cataid.equalsIgnoreCase("100000017")) {
            return ViewType.TYPE_FOLDER.ordinal();
        }
        return ViewType.TYPE_RESOURCE.ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        // Branches on the holder class rather than the view type. The holder class follows from
        // the view type through onCreateViewHolder.
        if (h instanceof FolderViewHolder) {
            final FolderViewHolder holder = (FolderViewHolder) h;
            final Resource data = resources.get(position);
            // The folder's name and isOpen value come from the parsed folder info, not from the
            // Resource fields.
            final FolderInfo folderInfo = ResourceHelper.getFolderInfo(data);
            holder.getTitleText().setText(folderInfo.getFolderName());
            // Hidden first, but each of the three branches below makes it visible again with its
            // own label.
            holder.getDescText().setVisibility(View.GONE);
            // An isOpen of "-2" gets the private icon and label, and "-1" gets the share icon with
            // the share-to-teacher label. Any other value, including an empty one, gets the share
            // icon with the topic-permissions label.
            if (!StringUtils3.isEmpty(folderInfo.getIsOpen())
                    && folderInfo.getIsOpen().equals("-2")) {
                holder.getDescText().setVisibility(View.VISIBLE);
                holder.getFolderImage().setImageResource(R.drawable.ic_folder_private);
                holder.getDescText().setText(context.getResources().getString(com.elnoren.mobile.R.string.bookCollections_Private));
            } else if (!StringUtils3.isEmpty(folderInfo.getIsOpen())
                    && folderInfo.getIsOpen().equals("-1")) {
                holder.getFolderImage().setImageResource(R.drawable.ic_cloud_share_folder);
                holder.getDescText().setVisibility(View.VISIBLE);
                holder.getDescText().setText(context.getResources().getString(com.elnoren.mobile.R.string.share_to_teacher));
            } else {
                holder.getFolderImage().setImageResource(R.drawable.ic_cloud_share_folder);
                holder.getDescText().setVisibility(View.VISIBLE);
                holder.getDescText().setText(context.getResources().getString(com.elnoren.mobile.R.string.topic_permissions));
            }
            // Folder rows take part in selection through the same listener as resource rows, with
            // the folder's Resource as the key.
            bindFolderCheckbox(holder, data, folderInfo);
        } else if (h instanceof NormalViewHolder) {
            NormalViewHolder holder = (NormalViewHolder) h;
            // Must run before any bind method, because a recycled holder may still show another
            // kind's text, icon or play tag. The bind methods set only their own fields; for
            // example, bindTopic never touches the description, so it stays hidden and empty from
            // this reset.
            resetHolder(holder);
            final Resource data = resources.get(position);
            // A resource with an empty cataid keeps the blank reset state, hides the related link,
            // binds its own checkbox and returns early.
            if (StringUtils3.isEmpty(data.getCataid())) {
                holder.relatedText.setVisibility(View.GONE);
                bindSelectCheckbox(holder, data);
                return;
            }
            // Only bindApp can show this label again, so every other kind of row keeps it hidden.
            holder.getCreateText().setVisibility(View.GONE);
            // The class of the returned object picks the branch below. A null result matches no
            // instanceof test and falls to the final else.
            Object object = ResourceClassBridge.parseContentByCataid(data); //分类
            if (object instanceof ResWeb) {
                ResWeb resWeb = (ResWeb) object;
                bindWeb(holder, resWeb, data);

            } else if (object instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) object;
                bindApp(holder, appInfo, data);
            } else if (object instanceof RssChannelInfo) {
                RssChannelInfo rssChannelInfo = (RssChannelInfo) object;
                bindRss(holder, data, rssChannelInfo);
            } else if (object instanceof Clazz) {
                Clazz clazz = (Clazz) object;
                bindClazz(holder, clazz, data);
            } else if (object instanceof Course) {
                Course course = (Course) object;
                bindCourse(holder, course, data);
            } else if (object instanceof ResVideo) {
                ResVideo resVideo = (ResVideo) object;
                bindVideo(holder, resVideo, data);
            } else if (object instanceof Region) {
                Region region = (Region) object;
                bindRegion(holder, region, data);
            } else if (object instanceof YunPan) {
                YunPan yunPan = (YunPan) object;
                bindYunPan(holder, yunPan, data);
            } else if (object instanceof ResTopic) {
                ResTopic resTopic = (ResTopic) object;
                bindTopic(holder, resTopic, data);
            } else if (object instanceof ResNote) {
                ResNote resNote = (ResNote) object;
                bindNote(holder, resNote, data);
            } else if (object instanceof ResMicroCourse) {
                //微课
                ResMicroCourse resMicroCourse = (ResMicroCourse) object;
                bindMicroCourse(holder, resMicroCourse, data);
            } else if (object instanceof ResNotice) {
                //通知
                ResNotice resNotice = (ResNotice) object;
                bindNotice(holder, data, resNotice);
            } else if (object instanceof ResLive) {
                //直播
                ResLive resLive = (ResLive) object;
                bindLive(holder, data, resLive);
            } else {
                // With no recognised content only the icon is set, and the title stays blank from
                // resetHolder.
                ImageLoader2.loadImage(context, "", holder.getTypeImage(), R.drawable.ic_resource_default, R.drawable.ic_resource_default);
            }
            // The else branch is needed because a recycled holder may have had the link visible.
            // The click handler captures this row's data, so a tap reports the item bound here and
            // not a later one.
            if (StringUtils3.isEqual(data.getCataid(), "100000001")) {
                holder.relatedText.setVisibility(View.VISIBLE);
                holder.relatedText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemActionListener != null) {
                            itemActionListener.onResourceClick(data);
                        }
                    }
                });
            } else {
                holder.relatedText.setVisibility(View.GONE);
            }
            // Runs last for every bound resource row, so the checkbox reflects the current
            // selectMode whatever kind the row is.
            bindSelectCheckbox(holder, data);
        }
    }

    /**
     * A blank title is replaced by fixed fallback text only for sourceType 0 or 1000. Any other
     * sourceType leaves the blank title in place. The description shows the creator name.
     */
    public final void bindNotice(NormalViewHolder holder, Resource data, ResNotice resNotice) {
        //发布通告和站内信息
        ImageLoader2.loadImage(context, resNotice.getLogo(),
                holder.getTypeImage(), R.drawable.ic_resource_default);
        String title = resNotice.getTitle();
        if (CommonUtils2.isBlank(title)) {
            if (resNotice.getSourceType() == 0) {
                title = "未命名的通知";
            } else if (resNotice.getSourceType() == 1000) {
                title = "未命名的站内信涵";
            }
        }
        holder.getTitleText().setText(title);
        holder.getTitleText().setVisibility(View.VISIBLE);
        holder.getDescText().setText(resNotice.getCreaterName());
        holder.getDescText().setVisibility(View.VISIBLE);
    }

    /**
     * The description shows the formatted insert time only when the time is positive; otherwise it
     * is hidden. An exception while formatting is printed and binding continues to the cover
     * image.
     */
    public final void bindMicroCourse(NormalViewHolder holder, ResMicroCourse resMicroCourse, Resource data) {
        holder.getTitleText().setText(data.getDataName());//资源名称
        holder.getDescText().setVisibility(View.VISIBLE);
        try {
            if (resMicroCourse.getInsertTime() > 0) {
                String timeStr = TimeUtils.formatPostTime(resMicroCourse.getInsertTime());
                holder.getDescText().setText(timeStr);
                holder.getDescText().setVisibility(View.VISIBLE);
            } else {
                holder.getDescText().setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ImageLoader2.loadImage(context, resMicroCourse.getCover(),
                holder.getTypeImage(), R.drawable.ic_resource_default, R.drawable.ic_resource_default);
    }

    /**
     * The icon is always the live drawable, loaded with an empty URL. A missing title falls back
     * to fixed text, and an empty subtitle hides the description.
     */
    public final void bindLive(NormalViewHolder holder, Resource data, ResLive resLive) {
        ImageLoader2.loadImage(context, "",
                holder.getTypeImage(), com.elnoren.mobile.R.drawable.ic_resource_live, com.elnoren.mobile.R.drawable.ic_resource_live);
        String title = resLive.getTitle();//直播
        if (StringUtils3.isEmpty(title)) {
            title = "直播";
        }
        holder.getTitleText().setText(title);
        holder.getTitleText().setVisibility(View.VISIBLE);
        String subTitle = resLive.getSubTitle();
        if (StringUtils3.isEmpty(subTitle)) {
            holder.getDescText().setVisibility(View.GONE);
        } else {
            holder.getDescText().setText(subTitle);
            holder.getDescText().setVisibility(View.VISIBLE);
        }
    }

    /**
     * When both are present, the Resource dataName wins over the note's own title because it is
     * set second. If both are empty, the title stays blank from resetHolder.
     */
    public final void bindNote(NormalViewHolder holder, ResNote resNote, Resource data) {
        if (!StringUtils3.isEmpty(resNote.getTitle())) {
            holder.getTitleText().setText(resNote.getTitle());//资源名称
        }
        if (!StringUtils3.isEmpty(data.getDataName())) {
            holder.getTitleText().setText(data.getDataName());//资源名称
        }
        if (!StringUtils3.isEmpty(resNote.getCreaterName())) {
            holder.getDescText().setVisibility(View.VISIBLE);
            holder.getDescText().setText(resNote.getCreaterName());
        } else {
            holder.getDescText().setVisibility(View.GONE);
        }
        // The first note image, resized to 120, becomes the icon with the note drawable as
        // fallback. With no images, the note drawable is set directly.
        if (!CollectionUtils.isEmpty(resNote.getImgs())) {
            String imgUrl = ImageUrlUtils.squareUrl(resNote.getImgs().get(0), 120);
            ImageLoader2.loadImage(context, imgUrl,
                    holder.getTypeImage(), com.elnoren.mobile.R.drawable.ic_resource_note_40dp);
        } else {
            holder.getTypeImage().setImageResource(com.elnoren.mobile.R.drawable.ic_resource_note_40dp);
        }
    }

    /**
     * The title always comes from the Resource dataName. The icon comes from the first topic image
     * or the topic drawable, in the same way as bindNote.
     */
    public final void bindTopic(NormalViewHolder holder, ResTopic resTopic, Resource data) {
        holder.getTitleText().setText(data.getDataName());//资源名称
        if (resTopic.getImgs() != null && !resTopic.getImgs().isEmpty()) {
            String imgUrl = ImageUrlUtils.squareUrl(resTopic.getImgs().get(0), 120);
            ImageLoader2.loadImage(context, imgUrl,
                    holder.getTypeImage(), R.drawable.ic_resource_topic_40dp);
        } else {
            holder.getTypeImage().setImageResource(R.drawable.ic_resource_topic_40dp);
        }
    }

    /**
     * An empty size leaves the description hidden. A size of only digits, such as "2048", is
     * parsed and passed to FileSizeFormatter. "0" leaves the description visible but empty from
     * reset. Any other text, such as "2.5M", is shown unchanged.
     */
    public final void bindYunPan(NormalViewHolder holder, YunPan yunPan, Resource data) {
        holder.getTitleText().setText(data.getDataName());
        if (!StringUtils3.isEmpty(yunPan.getSize())) {
            holder.getDescText().setVisibility(View.VISIBLE);
            if (isNumeric(yunPan.getSize())) {
                double fileSize = Double.parseDouble(yunPan.getSize());
                if (fileSize != 0) {
                    holder.getDescText().setText(FileSizeFormatter.format(fileSize));
                }
            } else {
                holder.getDescText().setText(yunPan.getSize());
            }

        }
        // The file-type icon doubles as the loader's fallback. When no thumbnail is used, it is
        // the image the row ends up with.
        int resId = DalneTiaFileUtils.getYunPanIconRes(context, yunPan);
        String thumbnailUrl = yunPan.getThumbnail();
        // A thumbnail is used only for image or video files that have a non-blank thumbnail URL,
        // rebuilt with the fixed size arguments. Every other file passes an empty URL.
        if ((DalneTiaFileUtils.isImageYunPan(yunPan) || DalneTiaFileUtils.isVideoYunPan(yunPan)) && !StringUtils3.isBlank(thumbnailUrl)) {
            thumbnailUrl = DalneTiaFileUtils.buildThumbnailUrl(thumbnailUrl, 100, 100, 50);
        } else {
            thumbnailUrl = "";
        }
        ImageLoader2.loadImage(context, thumbnailUrl, holder.getTypeImage(), resId);
    }

    /**
     * The title comes from the Resource and the description from the region's name. The
     * description is always made visible, even if that name is empty.
     */
    public final void bindRegion(NormalViewHolder holder, Region region, Resource data) {
        holder.getTitleText().setText(data.getDataName());
        holder.getDescText().setVisibility(View.VISIBLE);
        holder.getDescText().setText(region.getName());
        // The region app logo is resized to 120 and falls back to the default elnoren icon.
        String url = ImageUrlUtils.squareUrl(region.getAppLogo(), 120);
        ImageLoader2.loadImage(context, url, holder.getTypeImage(), R.drawable.ic_elnoren_default);
    }

    /**
     * matches() requires the whole string to fit "[0-9]*", so only ASCII digits pass: "1024" is
     * true, while "-5", "1.5" and " 12" are false. An empty string also matches. bindYunPan checks
     * for emptiness before calling this. The pattern is compiled on every call.
     */
    public final boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * Loads the cover through Glide directly, without the placeholder or size options used in the
     * ImageLoader2 paths. The description shows the creator.
     */
    public final void bindVideo(NormalViewHolder holder, ResVideo resVideo, Resource data) {
        holder.getTitleText().setText(data.getDataName());
        holder.getDescText().setVisibility(View.VISIBLE);
        holder.getDescText().setText(resVideo.getCreator());
        Glide.with(context).load(resVideo.getImgUrl()).into(holder.getTypeImage());
    }

    public final void bindFolder(NormalViewHolder holder, FolderInfo folderInfo) {
        holder.getTitleText().setText(folderInfo.getFolderName());
        Glide.with(context).load(folderInfo.getLogopath()).into(holder.getTypeImage());
    }

    public final void bindCourse(NormalViewHolder holder, Course course, Resource data) {
        holder.getTitleText().setText(data.getDataName());
        // Course and class covers are requested at width 120, with the default elnoren icon as
        // placeholder.
        String url = ImageUrlUtils.squareUrl(course.imageurl, 120);
        ImageLoader2.loadImage(context, url, holder.getTypeImage(), R.drawable.ic_elnoren_default);
    }

    /**
     * The cover is read from the course nested inside the class, at the same 120 size and with the
     * same placeholder as bindCourse.
     */
    public final void bindClazz(NormalViewHolder holder, Clazz clazz, Resource data) {
        holder.getTitleText().setText(data.getDataName());

        String url = ImageUrlUtils.squareUrl(clazz.course.imageurl, 120);
        ImageLoader2.loadImage(context, url, holder.getTypeImage(), R.drawable.ic_elnoren_default);
    }

    /**
     * Web links show no description. The site logo is resized to 120 and falls back to the
     * web-link drawable.
     */
    public final void bindWeb(NormalViewHolder holder, ResWeb resWeb, Resource data) {
        holder.getTitleText().setText(data.getDataName());
        holder.getDescText().setVisibility(View.GONE);
        String url = ImageUrlUtils.squareUrl(resWeb.getResLogo(), 120);
        ImageLoader2.loadImage(context, url, holder.getTypeImage(), com.elnoren.mobile.R.drawable.ic_resource_web_link);
    }

    /**
     * The channel's category name is the default description. When the logo URL is blank, the
     * channel's image URL is used as the icon source.
     */
    public final void bindRss(NormalViewHolder holder, Resource data, RssChannelInfo rssChannelInfo) {
        holder.getTitleText().setText(data.getDataName());//资源名称
        holder.getDescText().setVisibility(View.VISIBLE);
        holder.getDescText().setText(rssChannelInfo.getCataName());
        String logo = rssChannelInfo.getLogoUrl();
        if (StringUtils3.isBlank(logo)) {
            logo = rssChannelInfo.getImgUrl();
        }
        String url = ImageUrlUtils.squareUrl(logo, 120);
        // Video and audio channels add a play tag to the right of the title. resetHolder clears
        // that drawable on recycled titles.
        if (StringUtils3.isEqual(data.getCataid(), "100000011")) {//视频
            holder.getTitleText().setCompoundDrawablesWithIntrinsicBounds(0, 0, com.elnoren.mobile.R.drawable.ic_play_tag, 0);
            holder.getDescText().setText(rssChannelInfo.getVideoOwner());
            holder.getDescText().setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(context, url, holder.getTypeImage(), R.drawable.ic_elnoren_default);
        } else if (StringUtils3.isEqual(data.getCataid(), "100000012")) {//音频
            holder.getTitleText().setCompoundDrawablesWithIntrinsicBounds(0, 0, com.elnoren.mobile.R.drawable.ic_play_tag, 0);
            // The episode count is wrapped in fixed text, so an episode value of 12 gives "共12集".
            holder.getDescText().setText("共" + rssChannelInfo.getEpisode() + "集");
            holder.getDescText().setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(context, url, holder.getTypeImage(), com.elnoren.mobile.R.drawable.iv_audio_nomal);
        } else {
            ImageLoader2.loadImage(context, url, holder.getTypeImage(), R.drawable.ic_elnoren_default);
        }
    }

    /**
     * The author fills the description. The created-by-me label appears only when the app has
     * other configs and the current account's puid equals their creator puid, ignoring case.
     */
    public final void bindApp(NormalViewHolder holder, AppInfo appInfo, Resource data) {
        holder.getTitleText().setText(data.getDataName());
        holder.getDescText().setVisibility(View.VISIBLE);
        holder.getDescText().setText(appInfo.getAuthor());
        if (appInfo.getOtherConfigs() != null && AccountManager.getInstance().getAccount().getPuid().equalsIgnoreCase(appInfo.getOtherConfigs().getCreatorPuid())) {
            holder.getCreateText().setVisibility(View.VISIBLE);
        } else {
            holder.getCreateText().setVisibility(View.GONE);
        }
        // Icon precedence: the bookshelf app always gets its own icon. Otherwise the two listed
        // cataids get the default elnoren icon, and everything else uses the generic resource
        // logo. The network logo replaces these once it loads.
        int id = com.elnoren.mobile.R.drawable.resource_logo_default;
        if (StringUtils3.isEqual(appInfo.getAppId(), "tushu")) {
            id = com.elnoren.mobile.R.drawable.home_icon_bookshelf;
        } else {
            if (StringUtils3.isEqual(appInfo.getCataId(), "100000001") || StringUtils3.isEqual(appInfo.getCataId(), "100000006"))//站内应用||推荐应用
                id = R.drawable.ic_elnoren_default;
        }
        ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(appInfo.getLogoUrl(), 120), holder.getTypeImage(), id);
    }

    /**
     * Clears only the fields the bind methods write: the title text and its compound drawables,
     * the description, and the icon. The create label, related link and checkbox are set on every
     * bind by onBindViewHolder and the checkbox binders.
     */
    public final void resetHolder(NormalViewHolder holder) {
        holder.getTitleText().setText("");
        holder.getTitleText().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        holder.getDescText().setVisibility(View.GONE);
        holder.getDescText().setText("");
        holder.getTypeImage().setImageResource(R.drawable.ic_resource_default);
    }

    /**
     * Only the two ordinals produced by getItemViewType are handled, each with its own row layout
     * and holder class.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ViewType.TYPE_FOLDER.ordinal()) {
            View view = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.item_student_course_data_type_folder, parent, false);
            return new FolderViewHolder(view);
        } else if (viewType == ViewType.TYPE_RESOURCE.ordinal()) {
            View view = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.item_student_course_data_type_resource, parent, false);
            return new NormalViewHolder(view);
        }
        return null;
    }

    /**
     * Reads straight from the backing list, so the position must be within the current list.
     */
    public String getDataIdAt(int position) {
        return resources.get(position).getDataId();
    }

    public String getDataNameAt(int position) {
        return resources.get(position).getDataName();
    }

    /**
     * Casts the parsed content to FolderInfo, so it holds only for positions where isFolderAt is
     * true. At a position whose content parses to another class, the cast throws.
     */
    public long getFolderIdAt(int position) {
        FolderInfo folderInfo = (FolderInfo) ResourceClassBridge.parseContentByCataid(resources.get(position));
        return folderInfo.getCfid();
    }

    /**
     * Same precondition as getFolderIdAt. The returned string is the value that picks the folder
     * icon and label in onBindViewHolder.
     */
    public String getFolderIsOpenAt(int position) {
        FolderInfo folderInfo = (FolderInfo) ResourceClassBridge.parseContentByCataid(resources.get(position));
        return folderInfo.getIsOpen();
    }

    /**
     * The views are looked up once when the holder is created and reused on every later bind.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView descText;
        public ImageView folderImage;
        public CheckBox checkBox;

        public FolderViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.nameTv);
            folderImage = (ImageView) itemView.findViewById(com.elnoren.mobile.R.id.folderIv);
            descText = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.descTv);
            checkBox = (CheckBox) itemView.findViewById(com.elnoren.mobile.R.id.cb_selector);
        }

        public TextView getTitleText() {
            return titleText;
        }

        public TextView getDescText() {
            return descText;
        }

        public ImageView getFolderImage() {
            return folderImage;
        }

        public CheckBox getCheckBox() {
            return checkBox;
        }
    }

    /**
     * relatedText has no getter and is read directly by onBindViewHolder. typeImage is a
     * RoundedImageView, which all the icon loads target.
     */
    public class NormalViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView descText;
        public TextView createText;
        public RoundedImageView typeImage;
        public CheckBox checkBox;
        public TextView relatedText;

        public NormalViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.nameTv);
            descText = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.descTv);
            typeImage = (RoundedImageView) itemView.findViewById(com.elnoren.mobile.R.id.typeIv);
            createText = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.myCreateTv);
            relatedText = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tv_related);
            checkBox = (CheckBox) itemView.findViewById(com.elnoren.mobile.R.id.cb_selector);
        }

        public TextView getTitleText() {
            return titleText;
        }

        public TextView getDescText() {
            return descText;
        }

        public TextView getCreateText() {
            return createText;
        }

        public RoundedImageView getTypeImage() {
            return typeImage;
        }

        public CheckBox getCheckBox() {
            return checkBox;
        }
    }

    /**
     * The old listener is removed first, because a recycled holder still carries the callback of
     * its previous Resource. Without this, setChecked below would report a change for that old
     * item. The order is: detach, set the state, attach the new listener.
     */
    public final void bindSelectCheckbox(NormalViewHolder holder, final Resource resource) {
        holder.getCheckBox().setOnCheckedChangeListener(null);
        if (selectMode) {
            holder.getCheckBox().setVisibility(View.VISIBLE);
            if (itemActionListener != null) {
                boolean selected = itemActionListener.isResourceSelected(resource);
                holder.getCheckBox().setEnabled(true);
                holder.getCheckBox().setChecked(selected);
                holder.getCheckBox().setButtonDrawable(R.drawable.checkbox_group_member);
                holder.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        itemActionListener.onResourceCheckChanged(isChecked, resource);
                    }
                });
            }

        } else {
            holder.getCheckBox().setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors bindSelectCheckbox for folder rows and reports the folder's Resource through the
     * same listener methods, so folders and resources share one selection set.
     */
    public final void bindFolderCheckbox(FolderViewHolder holder, final Resource resource, FolderInfo folderInfo) {
        // a recycled holder still carries the listener of its previous item
        holder.getCheckBox().setOnCheckedChangeListener(null);
        if (selectMode) {
            holder.getCheckBox().setVisibility(View.VISIBLE);
            if (itemActionListener != null) {
                boolean selected = itemActionListener.isResourceSelected(resource);
                holder.getCheckBox().setEnabled(true);
                holder.getCheckBox().setChecked(selected);
                holder.getCheckBox().setButtonDrawable(R.drawable.checkbox_group_member);
                holder.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        itemActionListener.onResourceCheckChanged(isChecked, resource);
                    }
                });
            }

        } else {
            holder.getCheckBox().setVisibility(View.GONE);
        }
    }

    /**
     * Only stores the flag; it neither notifies nor rebinds. Rows pick up the new mode on their
     * next bind.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }
}
