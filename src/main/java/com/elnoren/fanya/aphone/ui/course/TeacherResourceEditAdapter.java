/*
 * Shows a batch-edit list of resources. Each row has a checkbox and a layout inflated once and
 * cached in a ResourceViewHolder. For each row, bindItem resets the views, then asks
 * ResourceClassBridge to parse the resource's content and hands it to one bind method chosen by
 * the content's runtime class. Selection state lives in the ResourceSelectionListener: it is read
 * when a row is bound and told about each checkbox change, so setOnItemSelectedListener must be
 * called before the first row is drawn. The isTeacher flag is read only when a folder row is
 * bound.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.bean.SourceConfig;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.FileSizeFormatter;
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
import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.ViewSwipeListItem;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util4.ImageUrlUtils;

import java.util.List;
import java.util.regex.Pattern;

public class TeacherResourceEditAdapter extends BaseAdapter {

    public Context context;
    /**
     * Read only by bindFolder; until setTeacher is called it is false, which gives folder rows the
     * plain public icon and no label.
     */
    public boolean isTeacher;
    public LayoutInflater inflater;
    /**
     * Held by reference as passed in, so later changes to this list show up on the next getView
     * after notifyDataSetChanged.
     */
    public List<Resource> resources;

    public interface ResourceActionCallback {
        void onResourceOpen(Resource resource);

        void onResourceShare(Resource resource);

        void onResourceEdit(Resource resource);

        boolean canResourceEdit(Resource resource);

        boolean canResourceDelete(Resource resource);
    }

    public interface ResourceOperationCallback {
        void onResourceMove(Resource resource);

        void onResourceRename(Resource resource);

        void onResourceRemove(Resource resource);

        boolean isResourceChecked(Resource resource);

        boolean canResourceMove(Resource resource);

        boolean canResourceRemove(Resource resource);
    }

    public static class FolderViewHolder {
        public RelativeLayout rootLayout;
        public CheckBox checkBox;
        public ImageView iconView;
        public TextView titleText;
        public ImageView sortIcon;
    }

    /**
     * Its two constants make getViewTypeCount return 2, but getItemViewType returns RESOURCE for
     * every position, so every row is built from the one resource layout.
     */
    public enum ItemType {
        RESOURCE,
        FOLDER
    }

    /**
     * bindItem calls isSelected each time a row is bound, and onSelectionChanged receives each
     * checkbox change made while the row shows that resource.
     */
    public interface ResourceSelectionListener {
        void onSelectionChanged(boolean isSelected, Resource resource);

        boolean isSelected(Resource resource);
    }

    /**
     * Views looked up once from item_teacher_batchedit_type_resource and reused while the row is
     * recycled.
     */
    public static class ResourceViewHolder {
        public RoundedImageView typeIcon;
        public ImageView folderIcon;
        public TextView nameText;
        public TextView descText;
        public RelativeLayout clickLayout;
        public RelativeLayout notFolderLayout;
        public TextView createTv;
        public CheckBox selectorBox;
        public ImageView sortIcon;
    }

    /**
     * bindItem calls this without a null check, so it must be set before getView runs.
     */
    public ResourceSelectionListener listener;

    public TeacherResourceEditAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public int getViewTypeCount() {
        return ItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return ItemType.RESOURCE.ordinal();
    }

    @Override
    public Resource getItem(int position) {
        return resources.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return inflateItemView(position, convertView);
    }

    public final View inflateItemView(int position, View convertView) {
        ResourceViewHolder viewHolder;
        // A new row builds its holder once and keeps it as the view tag. A recycled row reuses
        // that tag, and the cast expects convertView to come from this adapter.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_teacher_batchedit_type_resource, null);
            viewHolder = new ResourceViewHolder();
            viewHolder.clickLayout = convertView.findViewById(R.id.clickLayout);
            viewHolder.createTv = convertView.findViewById(R.id.myCreateTv);
            viewHolder.selectorBox = convertView.findViewById(R.id.cb_selector);
            viewHolder.typeIcon = convertView.findViewById(R.id.typeIv);
            viewHolder.folderIcon = convertView.findViewById(R.id.folderIv);
            viewHolder.nameText = convertView.findViewById(R.id.nameTv);
            viewHolder.descText = convertView.findViewById(R.id.descTv);
            viewHolder.sortIcon = convertView.findViewById(R.id.iv_sort);
            viewHolder.notFolderLayout = convertView.findViewById(R.id.notFolderLayout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ResourceViewHolder) convertView.getTag();
        }

        Resource resource = getItem(position);

        // Recycled rows still show the previous resource, so bindItem resets the shared views
        // before filling them.
        bindItem(viewHolder, resource);

        return convertView;
    }

    /**
     * Compiles the pattern on each call. Digits only pass: "123" gives true, while "1.5", "-3" and
     * " 4" give false. The only caller here, bindYunPan, passes text it has already checked is not
     * blank.
     */
    public final boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("[0-9]*");
        if(!pattern.matcher(str).matches()){
            return false;
        }
        return true;
    }
    /**
     * Flips the cb_selector checkbox inside the given row view the same way for either item type.
     * If the checked state changes, the listener bindItem attached fires and reports the change to
     * listener.onSelectionChanged.
     */
    public void toggleCheck(View view, int position) {
        if (getItemViewType(position) == ItemType.FOLDER.ordinal()) {
            CheckBox checkBox = view.findViewById(R.id.cb_selector);
            boolean flag = checkBox.isChecked();
            checkBox.setChecked(!flag);
        } else if (getItemViewType(position) == ItemType.RESOURCE.ordinal()) {
            CheckBox checkBox = view.findViewById(R.id.cb_selector);
            boolean flag = checkBox.isChecked();
            checkBox.setChecked(!flag);
        }
    }

    /**
     * Name and description stay hidden, as bindItem left them, when their source fields are blank.
     * The description depends on cataid: 100000001 shows the author, 100000006 shows the unit, and
     * any other cataid shows none.
     */
    public final void bindAppInfo(ResourceViewHolder viewHolder, Resource resource, AppInfo appInfo) {
        String name = appInfo.getName();
        if (!StringUtils3.isBlank(name)) {
            viewHolder.nameText.setText(name);
            viewHolder.nameText.setVisibility(View.VISIBLE);
        }

        if (StringUtils3.isEqual(appInfo.getCataId(), "100000001")) {
            String author = appInfo.getAuthor();
            if (!StringUtils3.isBlank(author)) {
                viewHolder.descText.setText(author);
                viewHolder.descText.setVisibility(View.VISIBLE);
            }
        } else if (StringUtils3.isEqual(appInfo.getCataId(), "100000006")) {
            String unit = appInfo.getUnit();
            if (!StringUtils3.isBlank(unit)) {
                viewHolder.descText.setText(unit);
                viewHolder.descText.setVisibility(View.VISIBLE);
            }
        }
        // The created-by-me tag shows only when other configs exist and the signed-in account's
        // puid equals the creator puid, ignoring case.
        if (appInfo.getOtherConfigs() != null && AccountManager.getInstance().getAccount().getPuid().equalsIgnoreCase(appInfo.getOtherConfigs().getCreatorPuid())) {//自建
            viewHolder.createTv.setVisibility(View.VISIBLE);
            viewHolder.typeIcon.setVisibility(View.VISIBLE);
            viewHolder.notFolderLayout.setVisibility(View.VISIBLE);
        }
        // The fallback image is picked in order: appId tushu gives the bookshelf icon; otherwise
        // cataid 100000001 or 100000006 gives ic_elnoren_default; anything else keeps
        // resource_logo_default.
        int defaultImgResId = R.drawable.resource_logo_default;
        if (StringUtils3.isEqual(appInfo.getAppId(), "tushu")) {
            defaultImgResId = R.drawable.home_icon_bookshelf;
        } else {
            if (StringUtils3.isEqual(appInfo.getCataId(), "100000001")
                    || StringUtils3.isEqual(appInfo.getCataId(), "100000006")) {
                defaultImgResId = com.gartetor.R.drawable.ic_elnoren_default;
            }
        }
        // The logo URL goes through ImageUrlUtils.squareUrl with 120, the same size most bind
        // methods here use.
        ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(appInfo.getLogoUrl(), 120), viewHolder.typeIcon,
                defaultImgResId);
    }

    public final void bindRssChannel(ResourceViewHolder viewHolder, Resource resource, RssChannelInfo rssChannelInfo) {
        String channelName = rssChannelInfo.getChannel();
        viewHolder.nameText.setText(channelName);
        viewHolder.nameText.setVisibility(View.VISIBLE);

        String logoUrl = rssChannelInfo.getLogoUrl();
        // Falls back to the image URL when the logo URL is empty.
        logoUrl = StringUtils3.isEmpty(logoUrl) ? rssChannelInfo.getImgUrl() : logoUrl;
        String url = ImageUrlUtils.squareUrl(logoUrl, 120);

        // The branch is chosen by the resource's cataid, not by anything in the channel. Cataid
        // 100000011 adds the play tag and the video owner. Cataid 100000012 adds the play tag and
        // an episode count, so an episode value of 12 shows 共12集. Any other cataid shows only the
        // name and icon.
        if (StringUtils3.isEqual(resource.getCataid(), "100000011")) {
            viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
            viewHolder.descText.setText(rssChannelInfo.getVideoOwner());
            viewHolder.descText.setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(context, url, viewHolder.typeIcon, com.gartetor.R.drawable.ic_elnoren_default);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000012")) {
            viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
            viewHolder.descText.setText("共" + rssChannelInfo.getEpisode() + "集");
            viewHolder.descText.setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(context, url, viewHolder.typeIcon,
                    R.drawable.iv_audio_nomal);
        } else {
            ImageLoader2.loadImage(context, url, viewHolder.typeIcon, com.gartetor.R.drawable.ic_elnoren_default);
        }
    }

    /**
     * Reads all fields through clazz.course. The description is shown only when teacherfactor is
     * not blank.
     */
    public final void bindClazz(ResourceViewHolder viewHolder, Resource resource, Clazz clazz) {
        String name = clazz.course.name;
        viewHolder.nameText.setText(name);
        viewHolder.nameText.setVisibility(View.VISIBLE);

        String teacherfactor = clazz.course.teacherfactor;
        if (!StringUtils3.isBlank(teacherfactor)) {
            viewHolder.descText.setText(teacherfactor);
            viewHolder.descText.setVisibility(View.VISIBLE);
        }
        ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(clazz.course.imageurl, 120), viewHolder.typeIcon,
                com.gartetor.R.drawable.ic_elnoren_default);
    }

    /**
     * Unlike bindClazz, the description is made visible even when teacherfactor is blank.
     */
    public final void bindCourse(ResourceViewHolder viewHolder, Resource resource, Course course) {
        viewHolder.nameText.setText(course.name);
        viewHolder.nameText.setVisibility(View.VISIBLE);

        String teacherfactor = course.teacherfactor;
        viewHolder.descText.setText(teacherfactor);
        viewHolder.descText.setVisibility(View.VISIBLE);

        ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(course.imageurl, 120), viewHolder.typeIcon,
                com.gartetor.R.drawable.ic_elnoren_default);
    }

    /**
     * Swaps the row to folder form by hiding notFolderLayout and showing folderIcon.
     */
    public final void bindFolder(ResourceViewHolder viewHolder, Resource resource, FolderInfo folder) {
        viewHolder.notFolderLayout.setVisibility(View.GONE);
        viewHolder.folderIcon.setVisibility(View.VISIBLE);
        viewHolder.nameText.setText(folder.getFolderName());
        viewHolder.nameText.setVisibility(View.VISIBLE);
        // For teachers, isOpen "-2" gives the private icon and label, and "-1" gives the public
        // icon with the share-to-teacher label. Any other value, including blank, gives the public
        // icon with the topic-permissions label.
        if (isTeacher) {//教师版 个人文件夹 有公开私密标签
            if (!StringUtils3.isBlank(folder.getIsOpen()) && folder.getIsOpen().equals("-2")) {
                viewHolder.descText.setVisibility(View.VISIBLE);
                viewHolder.folderIcon.setImageResource(R.drawable.ic_folder_private_30dp);
                viewHolder.descText.setText(context.getResources().getString(R.string.bookCollections_Private));

            } else if (!StringUtils3.isBlank(folder.getIsOpen()) && folder.getIsOpen().equals("-1")) {
                viewHolder.folderIcon.setImageResource(R.drawable.ic_folder_public_30dp);
                viewHolder.descText.setVisibility(View.VISIBLE);
                viewHolder.descText.setText(context.getResources().getString(R.string.share_to_teacher));

            } else {
                viewHolder.folderIcon.setImageResource(R.drawable.ic_folder_public_30dp);
                viewHolder.descText.setVisibility(View.VISIBLE);
                viewHolder.descText.setText(context.getResources().getString(R.string.topic_permissions));
            }
        } else {//学生版， 文件夹 没有标签
            viewHolder.folderIcon.setImageResource(R.drawable.ic_folder_public_30dp);
        }
        // For cataid 100000014, the folder icon set above is replaced by the folder's logo, with
        // ic_elnoren_default as the fallback.
        if (StringUtils3.isEqual(resource.getCataid(), "100000014")) {
            ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(folder.getLogopath(), 120), viewHolder.folderIcon,
                    com.gartetor.R.drawable.ic_elnoren_default);
        }
    }

    /**
     * Takes no Resource, unlike the other bind methods. The cover URL is passed as is, with
     * ic_resource_default given for both image arguments.
     */
    public final void bindMicroCourse(ResourceViewHolder viewHolder, ResMicroCourse microCourse) {
        viewHolder.nameText.setText(microCourse.getTitle());
        viewHolder.nameText.setVisibility(View.VISIBLE);
        viewHolder.descText.setVisibility(View.VISIBLE);
        try {
            // An insert time of zero or less hides the description. If formatting throws, the
            // stack trace is printed and binding goes on to load the cover.
            if (microCourse.getInsertTime() > 0) {
                String timeText = TimeUtils.formatUpdateTime(microCourse.getInsertTime());
                viewHolder.descText.setText(timeText);
                viewHolder.descText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.descText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageLoader2.loadImage(context, microCourse.getCover(), viewHolder.typeIcon,
                com.gartetor.R.drawable.ic_resource_default, com.gartetor.R.drawable.ic_resource_default);
    }

    /**
     * The first image, if any, is loaded as a 120 square with the note icon as fallback; with no
     * images the note icon is set directly.
     */
    public final void bindNote(ResourceViewHolder viewHolder, Resource resource, ResNote resNote) {
        // 图片
        if (!com.elnoren.mobile.util.CollectionUtils.isEmpty(resNote.getImgs())) {
            String url = ImageUrlUtils.squareUrl(resNote.getImgs().get(0), 120);
            ImageLoader2.loadImage(context, url, viewHolder.typeIcon,
                    R.drawable.ic_resource_note_40dp);
        } else {
            viewHolder.typeIcon.setImageResource(R.drawable.ic_resource_note_40dp);
        }
        viewHolder.nameText.setText(resNote.getTitle());
        viewHolder.nameText.setVisibility(View.VISIBLE);

        // The creator name is shown when it is not blank; otherwise the description is hidden
        // again.
        if (!StringUtils3.isBlank(resNote.getCreaterName())) {
            viewHolder.descText.setVisibility(View.VISIBLE);
            viewHolder.descText.setText(resNote.getCreaterName());
        } else
            viewHolder.descText.setVisibility(View.GONE);

    }

    /**
     * Shows only the logo and name, so the description keeps the hidden state bindItem set.
     */
    public final void bindRegion(ResourceViewHolder viewHolder, Resource resource, Region region) {
        ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(region.getAppLogo(), 120), viewHolder.typeIcon,
                com.gartetor.R.drawable.ic_elnoren_default);
        viewHolder.nameText.setVisibility(View.VISIBLE);
        viewHolder.nameText.setText(region.getName());

    }

    /**
     * Uses the same first-image pattern as bindNote, with the topic icon. No description is set.
     */
    public final void bindTopic(ResourceViewHolder viewHolder, Resource resource, ResTopic resTopic) {
        // 图片
        if (resTopic.getImgs() != null && !resTopic.getImgs().isEmpty()) {
            String url = ImageUrlUtils.squareUrl(resTopic.getImgs().get(0), 120);
            ImageLoader2.loadImage(context, url, viewHolder.typeIcon,
                    com.gartetor.R.drawable.ic_resource_topic_40dp);
        } else {
            viewHolder.typeIcon.setImageResource(com.gartetor.R.drawable.ic_resource_topic_40dp);
        }
        viewHolder.nameText.setText(resTopic.getTitle());
        viewHolder.nameText.setVisibility(View.VISIBLE);
    }

    /**
     * The play tag added here is cleared by bindItem the next time this row view is bound.
     */
    public final void bindVideo(ResourceViewHolder viewHolder, Resource resource, ResVideo video) {
        viewHolder.nameText.setText(video.getTitle());
        viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
        viewHolder.nameText.setVisibility(View.VISIBLE);

        viewHolder.descText.setText(video.getCreator());
        viewHolder.descText.setVisibility(View.VISIBLE);

        ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(video.getImgUrl(), 120), viewHolder.typeIcon,
                com.gartetor.R.drawable.ic_elnoren_default);
    }

    /**
     * Builds a source line from SourceConfig; if it stays empty, the description stays hidden.
     */
    public final void bindWeb(ResourceViewHolder viewHolder, Resource resource, ResWeb web) {
        viewHolder.nameText.setText(web.getResTitle());
        viewHolder.nameText.setVisibility(View.VISIBLE);

        SourceConfig config = web.getSourceConfig();
        String sourceText = "";
        if (config != null) {
            // For cataid 100000001, author "A" and magname "M" give "A.M". With only the magname,
            // the result is "M" without a leading dot.
            if (StringUtils3.isEqual(web.getSourceConfig().getCataid(), "100000001")) {
                if (!StringUtils3.isEmpty(config.getAuthor())) {
                    sourceText += config.getAuthor();
                }

                if (!StringUtils3.isEmpty(config.getMagname())) {
                    sourceText = StringUtils3.isEmpty(sourceText) ? sourceText : sourceText + ".";
                    sourceText += config.getMagname();
                }
            } else if (StringUtils3.isEqual(web.getSourceConfig().getCataid(), "100000006")) {
                if (!StringUtils3.isEmpty(config.getAuthor())) {
                    sourceText += config.getAuthor() + ".";
                }

                if (!StringUtils3.isEmpty(config.getMagname())) {
                    sourceText += config.getMagname() + ",";
                }
                if (!StringUtils3.isEmpty(config.getYear())) {
                    sourceText += config.getYear();
                }
                if (!StringUtils3.isEmpty(config.getIssue())) {
                    sourceText += "(" + config.getIssue() + ")";
                }
                if (!StringUtils3.isEmpty(config.getPage())) {
                    sourceText = StringUtils3.isEmpty(sourceText) ? sourceText : sourceText + ":";
                    sourceText += config.getPage() + ".";
                }
            }
        }

        if (!StringUtils3.isEmpty(sourceText)) {
            viewHolder.descText.setText(sourceText);
            viewHolder.descText.setVisibility(View.VISIBLE);
        }

        ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(web.getResLogo(), 120), viewHolder.typeIcon,
                R.drawable.ic_resource_web_link);
    }

    /**
     * The title comes from the resource's data name, not from the YunPan object.
     */
    public final void bindYunPan(ResourceViewHolder viewHolder, Resource resource, YunPan yunPan) {
        viewHolder.nameText.setText(resource.getDataName());
        viewHolder.nameText.setVisibility(View.VISIBLE);

        if (!StringUtils3.isBlank(yunPan.getSize())) {
            viewHolder.descText.setVisibility(View.VISIBLE);
            // The pattern "[0-9]*" accepts digits only. Decimals, signs and spaces fall through
            // and are shown as raw text. A size of exactly zero hides the description.
            if (isNumeric(yunPan.getSize())) {
                // A size such as "2048" is parsed to 2048.0 and passed to
                // FileSizeFormatter.format. Text like "1.5" is shown as is by the else branch.
                double size = Double.parseDouble(yunPan.getSize());
                if (size != 0) {
                    viewHolder.descText.setText(FileSizeFormatter.format(size));
                } else {
                    viewHolder.descText.setVisibility(View.GONE);
                }
            } else {
                viewHolder.descText.setText(yunPan.getSize());
            }
        }
        // Each file gets a default icon from DalneTiaFileUtils, used as the fallback for the load
        // below.
        int defaultImgResId = DalneTiaFileUtils.getYunPanIconRes(context, yunPan);
        String thumbNailUrl = "";
        String url = yunPan.getThumbnail();
        // Only image or video files with a non-empty thumbnail get a thumbnail URL, built with
        // 100, 100 and 50. For other files loadImage receives an empty URL along with the per-file
        // default icon.
        if (DalneTiaFileUtils.isImageYunPan(yunPan) || DalneTiaFileUtils.isVideoYunPan(yunPan)) {
            if (!StringUtils3.isEmpty(url)) {
                thumbNailUrl = DalneTiaFileUtils.buildThumbnailUrl(url, 100, 100, 50);
            }
        }
        ImageLoader2.loadImage(context, thumbNailUrl, viewHolder.typeIcon,
                defaultImgResId);
    }

    public void setOnItemSelectedListener(ResourceSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Resets every view that any bind method may change, then dispatches on the parsed content's
     * class. Content that matches none of the checks keeps only the reset state, with the type
     * icon still showing its last image.
     */
    public final void bindItem(ResourceViewHolder viewHolder, final Resource resource) {
        // 选择多项
        viewHolder.selectorBox.setOnCheckedChangeListener(null);

        viewHolder.nameText.setVisibility(View.GONE);
        viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        viewHolder.descText.setVisibility(View.GONE);

        boolean checked = listener.isSelected(resource);
        viewHolder.selectorBox.setChecked(checked);
        viewHolder.selectorBox.setEnabled(true);
        viewHolder.selectorBox.setButtonDrawable(com.gartetor.R.drawable.checkbox_group_member);
        // A new listener is made on each bind, so it always reports for the resource the row shows
        // now.
        viewHolder.selectorBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onSelectionChanged(isChecked, resource);
            }
        });
        // Undoes bindFolder and bindAppInfo changes left on a recycled row.
        viewHolder.typeIcon.setVisibility(View.VISIBLE);
        viewHolder.folderIcon.setVisibility(View.GONE);
        viewHolder.createTv.setVisibility(View.GONE);
        viewHolder.notFolderLayout.setVisibility(View.VISIBLE);
        Object content = ResourceClassBridge.parseContentByCataid(resource);
        if (content instanceof AppInfo) {
            bindAppInfo(viewHolder, resource, (AppInfo) content);
        } else if (content instanceof RssChannelInfo) {
            bindRssChannel(viewHolder, resource, (RssChannelInfo) content);
        } else if (content instanceof Clazz) {
            bindClazz(viewHolder, resource, (Clazz) content);
        } else if (content instanceof Course) {
            bindCourse(viewHolder, resource, (Course) content);
        } else if (content instanceof FolderInfo) {
            bindFolder(viewHolder, resource, (FolderInfo) content);
        } else if (content instanceof ResVideo) {
            bindVideo(viewHolder, resource, (ResVideo) content);
        } else if (content instanceof ResWeb) {
            bindWeb(viewHolder, resource, (ResWeb) content);
        } else if (content instanceof Region) {
            bindRegion(viewHolder, resource, (Region) content);
        } else if (content instanceof YunPan) {
            bindYunPan(viewHolder, resource, (YunPan) content);
        } else if (content instanceof ResTopic) {
            bindTopic(viewHolder, resource, (ResTopic) content);
        } else if (content instanceof ResNote) {
            bindNote(viewHolder, resource, (ResNote) content);
        } else if (content instanceof ResMicroCourse) {
            bindMicroCourse(viewHolder, (ResMicroCourse) content);
        }
    }

    /**
     * Does nothing unless the view is a ViewSwipeListItem.
     */
    public final void setSlideable2(View view, boolean enable) {
        if (ViewSwipeListItem.class.isInstance(view)) {
            ((ViewSwipeListItem) view).setSlideable(enable);
        }
    }

    /**
     * Rows already bound keep their folder labels until they are bound again.
     */
    public void setTeacher(boolean teacher) {
        isTeacher = teacher;
    }


}
