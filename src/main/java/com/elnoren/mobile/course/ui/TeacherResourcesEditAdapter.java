/*
 * Shows a list of Resource rows for batch editing, each with a checkbox and a drag handle, all in
 * one row layout. onBindViewHolder passes each resource to bindItem. bindItem first resets the
 * recycled row and its checkbox, then asks ResourceClassBridge to parse the resource's content,
 * and calls the bind method that matches the parsed object's class to fill in name, description
 * and icon. Checked state is kept outside the adapter: bindItem reads it from the
 * SelectionListener and reports checkbox changes and presses on the drag handle back to it. The
 * isTeacher flag, set through setTeacher, changes only how folder rows are labelled.
 */
package com.elnoren.mobile.course.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.bean.SourceConfig;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.dalnetia.FileSizeFormatter;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ResMicroCourse;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResVideo;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util4.ImageUrlUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TeacherResourcesEditAdapter extends RecyclerView.Adapter {

    /**
     * Owner of the checked state and receiver of drag presses. It may be null; then every row
     * binds unchecked, and checkbox and touch events go nowhere.
     */
    public SelectionListener listener;

    /**
     * The ordinals of these constants serve as view-type codes for getItemViewType and
     * toggleCheckBox.
     */
    public enum ItemType {
        RESOURCE,
        FOLDER
    }

    public Context context;
    /**
     * Backing list, read by position in onBindViewHolder and by size in getItemCount. The adapter
     * keeps the reference passed to the constructor.
     */
    public List<Resource> resources;
    /**
     * Read only by bindFolder. It stays false until setTeacher is called, and while false, folders
     * show only the public icon with no description.
     */
    public boolean isTeacher;

    public TeacherResourcesEditAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type inflates the same row layout, which matches getItemViewType returning
        // one value for all positions.
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_teacher_batchedit_type_resource, null);
        return new ResourceViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Resource resource = resources.get(position);
        if (holder instanceof ResourceViewHolder) {
            bindItem((ResourceViewHolder) holder, resource);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports RESOURCE, whatever the resource's content turns out to be.
        return ItemType.RESOURCE.ordinal();
    }

    @Override
    public int getItemCount() {
        return resources.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item ID, so an ID belongs to a slot in the list rather than
        // to a resource.
        return position;
    }

    /**
     * Fills the row from an AppInfo. The name is shown only if it is not blank. The description
     * comes from the author when cataId is 100000001, from the unit when it is 100000006, and is
     * left hidden for any other cataId.
     */
    public final void bindApp(final ResourceViewHolder holder, final Resource resource, AppInfo appInfo) {
        if (!StringUtils3.isBlank(appInfo.getName())) {
            holder.nameText.setText(appInfo.getName());
            holder.nameText.setVisibility(View.VISIBLE);
        }

        if (StringUtils3.isEqual(appInfo.getCataId(), "100000001")) {
            String teacher = appInfo.getAuthor();
            if (!StringUtils3.isBlank(teacher)) {
                holder.descText.setText(teacher);
                holder.descText.setVisibility(View.VISIBLE);
            }
        } else if (StringUtils3.isEqual(appInfo.getCataId(), "100000006")) {
            String teacher = appInfo.getUnit();
            if (!StringUtils3.isBlank(teacher)) {
                holder.descText.setText(teacher);
                holder.descText.setVisibility(View.VISIBLE);
            }
        }
        // Shows the creator label when the current account's puid matches the app's configured
        // puid, ignoring case. bindItem hides the label before this, so rows that fail the match
        // stay unlabelled.
        if (appInfo.getOtherConfigs() != null) {
            if (AccountManager.getInstance().getAccount().getPuid().equalsIgnoreCase(
                    appInfo.getOtherConfigs().getPuid())) {
                holder.createLabel.setVisibility(View.VISIBLE);
                holder.typeImage.setVisibility(View.VISIBLE);
                holder.notFolderLayout.setVisibility(View.VISIBLE);
            }
        }

        // The fallback icon is chosen in order. An appId of "tushu" wins over the cataId checks,
        // so an app with appId "tushu" and cataId 100000001 gets the bookshelf icon, not the
        // default course icon.
        int defaultIcon = R.drawable.resource_logo_default;

        if (StringUtils3.isEqual(appInfo.getAppId(), "tushu")) {
            defaultIcon = R.drawable.home_icon_bookshelf;
        } else if (StringUtils3.isEqual(appInfo.getCataId(), "100000001") || StringUtils3.isEqual(appInfo.getCataId(), "100000006")) {
            defaultIcon = com.gartetor.R.drawable.ic_elnoren_default;
        }
        // The logo URL is requested as a 120-pixel square, and defaultIcon is passed as the
        // fallback drawable.
        ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(appInfo.getLogoUrl(), 120), holder.typeImage, defaultIcon);
    }

    /**
     * Takes the name, teacherfactor and image from the clazz's nested course. The description
     * stays hidden when teacherfactor is blank.
     */
    public final void bindClazz(final ResourceViewHolder holder, final Resource resource, Clazz clazzInfo) {
        String className = clazzInfo.course.name;
        holder.nameText.setText(className);
        holder.nameText.setVisibility(View.VISIBLE);

        String school = clazzInfo.course.teacherfactor;
        if (!StringUtils3.isBlank(school)) {
            holder.descText.setText(school);
            holder.descText.setVisibility(View.VISIBLE);
        }

        ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(clazzInfo.course.imageurl, 120), holder.typeImage, com.gartetor.R.drawable.ic_elnoren_default);
    }

    /**
     * Unlike bindClazz, this always makes the description visible, even when teacherfactor is
     * blank.
     */
    public final void bindCourse(final ResourceViewHolder holder, final Resource resource, Course course) {
        holder.nameText.setText(course.name);
        holder.nameText.setVisibility(View.VISIBLE);

        String school = course.teacherfactor;
        holder.descText.setText(school);
        holder.descText.setVisibility(View.VISIBLE);
        ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(course.imageurl, 120), holder.typeImage, com.gartetor.R.drawable.ic_elnoren_default);
    }

    /**
     * Hides the non-folder layout and shows the folder icon instead. For teachers, isOpen "-2"
     * selects the private icon and bookCollections_Private text, "-1" selects share_to_teacher,
     * and any other value, blank included, selects topic_permissions; the last two use the public
     * icon. Non-teachers get only the public icon and no description.
     */
    public final void bindFolder(final TeacherResourcesEditAdapter.ResourceViewHolder holder, final Resource resource, FolderInfo folderInfo) {
        holder.notFolderLayout.setVisibility(View.GONE);
        holder.folderImage.setVisibility(View.VISIBLE);
        holder.nameText.setText(folderInfo.getFolderName());
        holder.nameText.setVisibility(View.VISIBLE);
        if (isTeacher) {

            // The blank check runs before equals, so a null isOpen is never compared and falls
            // through to the final else.
            if (!StringUtils3.isBlank(folderInfo.getIsOpen()) && folderInfo.getIsOpen().equals("-2")) {
                holder.descText.setVisibility(View.VISIBLE);
                holder.folderImage.setImageResource(R.drawable.ic_folder_private_30dp);
                holder.descText.setText(context.getResources().getString(R.string.bookCollections_Private));
            } else if (!StringUtils3.isBlank(folderInfo.getIsOpen()) && folderInfo.getIsOpen().equals("-1")) {
                holder.folderImage.setImageResource(R.drawable.ic_folder_public_30dp);
                holder.descText.setVisibility(View.VISIBLE);
                holder.descText.setText(context.getResources().getString(R.string.share_to_teacher));
            } else {
                holder.folderImage.setImageResource(R.drawable.ic_folder_public_30dp);
                holder.descText.setVisibility(View.VISIBLE);
                holder.descText.setText(context.getResources().getString(R.string.topic_permissions));
            }
        } else {
            holder.folderImage.setImageResource(R.drawable.ic_folder_public_30dp);
        }
        // For cataid 100000014, the folder's logo, loaded as a 120-pixel square, replaces the
        // folder icon set above.
        if (StringUtils3.isEqual(resource.getCataid(), "100000014")) {
            ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(folderInfo.getLogopath(), 120), holder.folderImage, com.gartetor.R.drawable.ic_elnoren_default);
        }
    }

    /**
     * Rows are recycled, so every view that some bind method may change is reset here before
     * dispatch. The order is: detach the checkbox listener, hide the texts and clear the name's
     * drawable, restore the checked state, attach fresh listeners, reset visibilities, then bind
     * the content.
     */
    public final void bindItem(final ResourceViewHolder holder, final Resource resource) {
        // 下面这行代码的作用是防止CheckBox滑动时错乱
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.nameText.setVisibility(View.GONE);
        holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        holder.descText.setVisibility(View.GONE);
        // 设置复位状态

        boolean isItemChecked = false;
        // With no listener, every row starts unchecked.
        if (listener != null) {
            isItemChecked = listener.isItemChecked(resource);
        }
        // setChecked runs while no listener is attached, so restoring the state does not reach
        // onItemChecked.
        holder.checkBox.setChecked(isItemChecked);
        holder.checkBox.setEnabled(true);
        holder.checkBox.setButtonDrawable(com.gartetor.R.drawable.checkbox_group_member);
        // The listener captures this row's resource, so a change is reported for the resource the
        // row currently shows.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onItemChecked(isChecked, resource);
                }
            }
        });
        // Returning true consumes every touch event on the sort icon. Only ACTION_DOWN is
        // forwarded, with this holder, to onItemTouched.
        holder.sortIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (listener != null) listener.onItemTouched(holder);
                }
                return true;
            }
        });

        // Default visibilities for a non-folder row. bindFolder and bindApp change these
        // afterwards.
        holder.typeImage.setVisibility(View.VISIBLE);
        holder.folderImage.setVisibility(View.GONE);
        holder.createLabel.setVisibility(View.GONE);
        holder.notFolderLayout.setVisibility(View.VISIBLE);


        // The instanceof chain picks one bind method by the parsed object's class. Any other
        // result, null included, leaves the row as reset: name and description hidden, and the
        // type icon keeping whatever image it last showed.
        Object data = ResourceClassBridge.parseContentByCataid(resource);
        if (data instanceof AppInfo) {
            bindApp(holder, resource, (AppInfo) data);
        } else if (data instanceof RssChannelInfo) {
            bindRssChannel(holder, resource, (RssChannelInfo) data);
        } else if (data instanceof Clazz) {
            bindClazz(holder, resource, (Clazz) data);
        } else if (data instanceof Course) {
            bindCourse(holder, resource, (Course) data);
        } else if (data instanceof FolderInfo) {
            bindFolder(holder, resource, (FolderInfo) data);
        } else if (data instanceof ResVideo) {
            bindVideo(holder, resource, (ResVideo) data);
        } else if (data instanceof ResWeb) {
            bindWeb(holder, resource, (ResWeb) data);
        } else if (data instanceof Region) {
            bindRegion(holder, resource, (Region) data);
        } else if (data instanceof YunPan) {
            bindYunPan(holder, resource, (YunPan) data);
        } else if (data instanceof ResTopic) {
            bindTopic(holder, resource, (ResTopic) data);
        } else if (data instanceof ResNote) {
            bindNote(holder, resource, (ResNote) data);
        } else if (data instanceof ResMicroCourse) {
            // bindMicroCourse sets nameText visible again after the reset above.
            bindMicroCourse(holder, (ResMicroCourse) data);
        }
    }

    /**
     * Uses the logo URL and falls back to imgUrl when the logo is empty. The chosen URL is squared
     * to 120 before the cataid branch, so all three branches load the same URL.
     */
    public final void bindRssChannel(final ResourceViewHolder holder, final Resource resource, @NonNull RssChannelInfo channelInfo) {
        String channelName = channelInfo.getChannel();
        holder.nameText.setText(channelName);
        holder.nameText.setVisibility(View.VISIBLE);
        String url = channelInfo.getLogoUrl();
        if (StringUtils3.isEmpty(url)) {
            url = channelInfo.getImgUrl();
        }
        url = ImageUrlUtils.squareUrl(url, 120);
        // Cataids 100000011 and 100000012 both add the play tag. They differ in description (the
        // video owner versus an episode count, e.g. 12 episodes gives "共12集") and in fallback
        // icon. Any other cataid shows only name and image.
        if (StringUtils3.isEqual(resource.getCataid(), "100000011")) { // 直播
            // The play tag is drawn at the right end of the name; bindItem clears it for recycled
            // rows.
            holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
            holder.descText.setText(channelInfo.getVideoOwner());
            holder.descText.setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(context, url, holder.typeImage, com.gartetor.R.drawable.ic_elnoren_default);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000012")) { // 广播
            holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
            holder.descText.setText("共" + channelInfo.getEpisode() + "集");
            holder.descText.setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(context, url, holder.typeImage, R.drawable.iv_audio_nomal);
        } else {
            ImageLoader2.loadImage(context, url, holder.typeImage, com.gartetor.R.drawable.ic_elnoren_default);
        }
    }

    /**
     * Always adds the play tag and shows the creator as the description, without checking whether
     * it is blank.
     */
    public final void bindVideo(final ResourceViewHolder holder, final Resource resource, ResVideo video) {
        holder.nameText.setText(video.getTitle());
        holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
        holder.nameText.setVisibility(View.VISIBLE);
        holder.descText.setText(video.getCreator());
        holder.descText.setVisibility(View.VISIBLE);
        ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(video.getImgUrl(), 120), holder.typeImage, com.gartetor.R.drawable.ic_elnoren_default);
    }

    /**
     * The note's first image, if it has any, becomes a 120-pixel square thumbnail; otherwise the
     * note icon is set directly. The description is shown only for a non-blank creator name and is
     * explicitly hidden otherwise.
     */
    public final void bindNote(final ResourceViewHolder holder, final Resource resource, ResNote resNote) {
        if (!CollectionUtils.isEmpty(resNote.getImgs())) {
            String imgUrl = resNote.getImgs().get(0);
            imgUrl = ImageUrlUtils.squareUrl(imgUrl, 120);
            ImageLoader2.loadImage(context, imgUrl, holder.typeImage, R.drawable.ic_resource_note_40dp);
        } else {
            holder.typeImage.setImageResource(R.drawable.ic_resource_note_40dp);
        }
        holder.nameText.setText(resNote.getTitle());
        holder.nameText.setVisibility(View.VISIBLE);
        if (!StringUtils3.isBlank(resNote.getCreaterName())) {
            holder.descText.setVisibility(View.VISIBLE);
            holder.descText.setText(resNote.getCreaterName());
        } else {
            holder.descText.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same thumbnail rule as bindNote, with the topic icon. No description is set, so it
     * stays hidden from bindItem's reset.
     */
    public final void bindTopic(final ResourceViewHolder holder, final Resource resource, ResTopic resTopic) {
        if (resTopic.getImgs() == null || resTopic.getImgs().isEmpty()) {
            holder.typeImage.setImageResource(com.gartetor.R.drawable.ic_resource_topic_40dp);
        } else {
            String imgUrl = resTopic.getImgs().get(0);
            imgUrl = ImageUrlUtils.squareUrl(imgUrl, 120);
            ImageLoader2.loadImage(context, imgUrl, holder.typeImage, com.gartetor.R.drawable.ic_resource_topic_40dp);
        }
        holder.nameText.setText(resTopic.getTitle());
        holder.nameText.setVisibility(View.VISIBLE);
    }

    /**
     * Takes no Resource argument. The description shows the formatted insert time only when that
     * time is positive; zero or a negative value hides it. The cover URL is passed unsquared, with
     * ic_resource_default given twice.
     */
    public final void bindMicroCourse(final ResourceViewHolder holder, ResMicroCourse resMicroCourse) {
        holder.nameText.setText(resMicroCourse.getTitle());
        holder.nameText.setVisibility(View.VISIBLE);
        holder.descText.setVisibility(View.VISIBLE);
        // If formatting throws, the stack trace is printed and the description stays visible, as
        // set just above.
        try {
            if (resMicroCourse.getInsertTime() > 0) {
                String date = TimeUtils.formatUpdateTime(resMicroCourse.getInsertTime());
                holder.descText.setText(date);
                holder.descText.setVisibility(View.VISIBLE);
            } else {
                holder.descText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageLoader2.loadImage(context, resMicroCourse.getCover(), holder.typeImage, com.gartetor.R.drawable.ic_resource_default,
                com.gartetor.R.drawable.ic_resource_default);
    }

    public final void bindWeb(final ResourceViewHolder holder, final Resource resource, ResWeb resWeb) {
        holder.nameText.setText(resWeb.getResTitle());
        holder.nameText.setVisibility(View.VISIBLE);
        // The description is built up in desc from the source config. Its format depends on the
        // config's cataid.
        String desc = "";
        SourceConfig sourceConfig = resWeb.getSourceConfig();
        if (sourceConfig != null) {
            // For 100000001, the author and magname are joined by a dot. Author "A" and magname
            // "M" give "A.M"; either one alone appears without the dot.
            if (StringUtils3.isEqual(resWeb.getSourceConfig().getCataid(), "100000001")) { //图书
                if (!StringUtils3.isEmpty(sourceConfig.getAuthor())) {
                    desc += sourceConfig.getAuthor();
                }
                if (!StringUtils3.isEmpty(sourceConfig.getMagname())) {
                    if (!StringUtils3.isEmpty(desc)) {
                        desc += ".";
                    }
                    desc += sourceConfig.getMagname();
                }
            } else if (StringUtils3.isEqual(resWeb.getSourceConfig().getCataid(), "100000006")) { //期刊
                if (!StringUtils3.isEmpty(sourceConfig.getAuthor())) {
                    desc += sourceConfig.getAuthor() + ".";
                }
                if (!StringUtils3.isEmpty(sourceConfig.getMagname())) {
                    desc += sourceConfig.getMagname() + ",";
                }
                if (!StringUtils3.isEmpty(sourceConfig.getYear())) {
                    desc += sourceConfig.getYear();
                }
                if (!StringUtils3.isEmpty(sourceConfig.getIssue())) {
                    desc += "(" + sourceConfig.getIssue() + ")";
                }
                if (!StringUtils3.isEmpty(sourceConfig.getPage())) {
                    if (!StringUtils3.isEmpty(desc)) {
                        desc += ":";
                    }
                    desc += sourceConfig.getPage() + ".";
                }
            }
        }
        // An empty desc, as with no source config or another cataid, leaves the description
        // hidden.
        if (!StringUtils3.isEmpty(desc)) {
            holder.descText.setText(desc);
            holder.descText.setVisibility(View.VISIBLE);
        }
        String logoUrl = resWeb.getResLogo();
        ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(logoUrl, 120), holder.typeImage, R.drawable.ic_resource_web_link);
    }

    /**
     * Shows only the region's name and its logo as a 120-pixel square; the description stays
     * hidden.
     */
    public final void bindRegion(final ResourceViewHolder holder, final Resource resource, Region region) {
        ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(region.getAppLogo(), 120), holder.typeImage, com.gartetor.R.drawable.ic_elnoren_default);
        holder.nameText.setVisibility(View.VISIBLE);
        holder.nameText.setText(region.getName());
    }

    /**
     * The name comes from the resource's dataName, not from the YunPan.
     */
    public final void bindYunPan(final ResourceViewHolder holder, final Resource resource, YunPan yunPan) {
        holder.nameText.setText(resource.getDataName());
        holder.nameText.setVisibility(View.VISIBLE);
        // A digit-only size is parsed and passed to FileSizeFormatter, and a size of zero hides
        // the description. Any other non-blank text, such as "1.5MB", which fails isNumeric
        // because of the dot, is shown as it stands.
        if (!StringUtils3.isBlank(yunPan.getSize())) {
            holder.descText.setVisibility(View.VISIBLE);
            if (isNumeric(yunPan.getSize())) {
                double size = Double.parseDouble(yunPan.getSize());
                // A size of 0 hides the description.
                if (size != 0)
                    holder.descText.setText(FileSizeFormatter.format(size));
                else
                    holder.descText.setVisibility(View.GONE);
            } else {
                holder.descText.setText(yunPan.getSize());
            }
        }


        // The thumbnail URL stays empty unless the file is an image or video with a thumbnail;
        // then it is built with 100, 100 and 50. In every case the type icon from
        // DalneTiaFileUtils is passed as the fallback.
        int defaultIcon = DalneTiaFileUtils.getYunPanIconRes(context, yunPan);
        String thumbnailUrl = "";
        String url = yunPan.getThumbnail();
        if (DalneTiaFileUtils.isImageYunPan(yunPan) || DalneTiaFileUtils.isVideoYunPan(yunPan)) {
            if (!StringUtils3.isEmpty(url)) {
                thumbnailUrl = DalneTiaFileUtils.buildThumbnailUrl(url, 100, 100, 50);
            }
        }

        ImageLoader2.loadImage(context, thumbnailUrl, holder.typeImage, defaultIcon);
    }

    /**
     * True when every character is an ASCII digit. The pattern also matches the empty string, so
     * bindYunPan checks for blank first. A new Pattern is compiled on each call.
     */
    public final boolean isNumeric(String text) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(text);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * Looks up the row layout's views once per holder, so bindItem and the bind methods can reach
     * them without searching the view tree again.
     */
    public static class ResourceViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout clickLayout;
        public TextView createLabel;
        public CheckBox checkBox;
        public RoundedImageView typeImage;
        public ImageView folderImage;
        public TextView nameText;
        public TextView descText;
        public ImageView sortIcon;
        public RelativeLayout notFolderLayout;

        public ResourceViewHolder(@NonNull View itemView) {
            super(itemView);
            clickLayout = itemView.findViewById(R.id.clickLayout);
            createLabel = itemView.findViewById(R.id.myCreateTv);
            checkBox = itemView.findViewById(R.id.cb_selector);
            typeImage = itemView.findViewById(R.id.typeIv);
            folderImage = itemView.findViewById(R.id.folderIv);
            nameText = itemView.findViewById(R.id.nameTv);
            descText = itemView.findViewById(R.id.descTv);
            sortIcon = itemView.findViewById(R.id.iv_sort);
            notFolderLayout = itemView.findViewById(R.id.notFolderLayout);
        }
    }

    /**
     * Flips the cb_selector checkbox inside the given row view. The checkbox still has the
     * listener attached in bindItem, so the flip reaches onItemChecked. The position is used only
     * to read the view type.
     */
    public void toggleCheckBox(View item, int position) {

        if (getItemViewType(position) == ItemType.FOLDER.ordinal()) {
            CheckBox checkBox = (CheckBox) item.findViewById(R.id.cb_selector);
            checkBox.setChecked(!checkBox.isChecked());
        } else if (getItemViewType(position) == ItemType.RESOURCE.ordinal()) {
            CheckBox checkBox = (CheckBox) item.findViewById(R.id.cb_selector);
            checkBox.setChecked(!checkBox.isChecked());
        }
    }

    /**
     * isItemChecked is queried on every bind, onItemChecked on each checkbox change, and
     * onItemTouched on a press of the sort icon, with that row's holder.
     */
    public interface SelectionListener {
        boolean isItemChecked(Resource resourceInfo);

        void onItemChecked(boolean isChecked, Resource resourceInfo);

        void onItemTouched(ResourceViewHolder holder);
    }

    /**
     * Affects only rows bound after the call; folders already on screen keep their labels until
     * they are rebound.
     */
    public void setTeacher(boolean teacher) {
        isTeacher = teacher;
    }

    /**
     * 设置监听器
     *
     * @param listener 监听器
     */
    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }
}
