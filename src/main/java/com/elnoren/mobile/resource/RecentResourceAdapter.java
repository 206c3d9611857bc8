/*
 * Binds recently used resource log entries into rows of a swipeable list, one row per ResourceLog.
 * getView reuses each row's cached ViewHolder through the view tag and hands it to bindView.
 * bindView resets every row widget, wires the pin toggle and the swipe delete action, then picks
 * one bind method from the runtime type of the resource contents, and finally lays out the tag
 * strip. The context, inflater and download manager fields are shared by all bind methods. Clicks
 * are reported through the listener set with setListener; the pin click calls it without a null
 * check, so it has to be set before rows can be tapped.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util4.ImageUrlUtils;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.bean.SourceConfig;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.downloadcenter.download.DownloadDirs;
import com.elnoren.mobile.downloadcenter.download.DownloadManager;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import com.gartetor.widget.ViewSwipeListItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.io.File;
import java.util.List;

/**
 * List adapter whose items are ResourceLog records; every row is inflated from
 * item_resource_recent and filled by bindView.
 */
public class RecentResourceAdapter extends ArrayAdapter<ResourceLog> {
    /**
     * Context passed to the constructor, used for string and skin lookups and for image loading.
     */
    public Context context;
    /**
     * Inflater built once from the context and reused for every new row.
     */
    public LayoutInflater inflater;
    /**
     * Download manager singleton, queried while binding subscription apps to see whether a
     * download task exists for their key.
     */
    public DownloadManager downloadManager;

    /**
     * Callbacks for the two row actions: the pin icon calls onToggleTop and the swipe delete
     * button calls onDelete, each with the row's log.
     */
    public interface OnItemOptionClickedListener {
        void onToggleTop(ResourceLog log);

        void onDelete(ResourceLog log);
    }

    /**
     * Receiver of row actions; stays null until setListener is called.
     */
    public OnItemOptionClickedListener listener;

    /**
     * Passes the row layout id and backing list to ArrayAdapter, then caches the inflater and the
     * download manager for later binds.
     */
    public RecentResourceAdapter(Context context, List<ResourceLog> objects) {
        super(context, R.layout.item_resource_recent, objects);
        this.context = context;
        inflater = LayoutInflater.from(context);
        downloadManager = DownloadManager.getInstance(context);
    }

    /**
     * Drops everything up to and including the first underscore, so "ab_12_x" becomes "12_x"; a
     * key without an underscore comes back unchanged.
     */
    public final String stripPrefix(String key) {
        String result = key;
        int index = result.indexOf("_");
        if (index != -1) {
            result = result.substring(index + 1);
        }
        return result;
    }


    /**
     * Makes the view visible and sets the default drawable first, so a recycled row never keeps
     * the previous row's picture when the URL is empty or while loading runs. A non-empty URL is
     * rewritten to its 120 square variant and loaded with the default as placeholder.
     */
    public final void loadLogo(ImageView optionIcon, String logoUrl, int defaultResId) {
        optionIcon.setVisibility(View.VISIBLE);
        optionIcon.setImageResource(defaultResId);
        if (StringUtils3.isEmpty(logoUrl)) {
            return;
        }

        String url = ImageUrlUtils.squareUrl(logoUrl, 120);
        ImageLoader2.loadImage(context, url, optionIcon, defaultResId);
    }

    /**
     * Shows the app name, then chooses a default icon and a secondary text line from the app's
     * catalog id before loading the logo.
     */
    public final void bindAppInfo(ViewHolder holder, Resource resource, AppInfo app) {
        String cataid = app.getCataId();
        holder.title.setText(app.getName());
        holder.title.setVisibility(View.VISIBLE);
        String logoUrl = app.getLogoUrl();

        // 默认图标
        int defaultIcon = com.gartetor.R.drawable.ic_resource_default;
        String content = null;

        // For catalog ids 0, 100000009 and 100000003 the default icon depends on the app id,
        // compared with "tushu" and with site id strings from resources; an app id matching none
        // of them keeps the generic default.
        if (StringUtils3.isEqual(cataid, "0") || StringUtils3.isEqual(cataid, "100000009") || StringUtils3.isEqual(cataid, "100000003")) {
            if (StringUtils3.isEqual(app.getAppId(), "tushu")) {
                defaultIcon = R.drawable.home_icon_bookshelf;
            } else if (StringUtils3.isEqual(app.getAppId(), context.getString(R.string.site_id_res_book_mark))) {
                defaultIcon = R.drawable.ic_resource_bookmark;
            } else if (StringUtils3.isEqual(app.getAppId(), context.getString(R.string.site_id_res_course))) {
                defaultIcon = R.drawable.ic_resource_course;
            } else if (StringUtils3.isEqual(app.getAppId(), context.getString(R.string.site_id_res_cloud))) {
                defaultIcon = R.drawable.ic_resource_cloud;
            } else if (StringUtils3.isEqual(app.getAppId(), context.getString(R.string.site_id_res_down))) {
                defaultIcon = R.drawable.img_downloadcenter;  //下载中心icon
            }
        } else if (StringUtils3.isEqual(cataid, "100000001")) {
            // For catalog id 100000001 the key is stripped of its prefix; with key "s_42" the code
            // looks for "42.zip" in the temp subscription dir, "42" in the subscription dir and a
            // download task named "42". tagZero appears only when a task exists and at least one
            // of the two files is present.
            String key = resource.getKey();
            if (key != null) {
                key = stripPrefix(key);
                File tmepfile = new File(DownloadDirs.getTempSubscriptDir(getContext()).getDirectory(), key + ".zip");
                File file = new File(DownloadDirs.getSubscriptDir(getContext()).getDirectory(), key);
                DownloadTask downloadTask = downloadManager.findTask(key);
                if ((tmepfile.exists() && downloadTask != null) || (file.exists() && downloadTask != null)) {
                    holder.tagZero.setVisibility(View.VISIBLE);
                }
            }
            content = app.getAuthor();
            // The create tag is shown when the author puid read from the resource content equals
            // the puid of the signed-in account.
            if (StringUtils3.isEqual(ResourceClassBridge.getAuthorPuid(resource.getContent()),
                    AccountManager.getInstance().getAccount().getPuid())) {
                holder.createTag.setVisibility(View.VISIBLE);
            }

        } else if (StringUtils3.isEqual(cataid, "100000006")) {
            // For catalog id 100000006 the secondary line shows the app's unit instead of the
            // author.
            content = app.getUnit();
        }

        // The logo is loaded only after the default icon has been settled by the branches above,
        // so the placeholder matches the app kind.
        loadLogo(holder.logo, logoUrl, defaultIcon);
        // The content line stays hidden, as bindView left it, unless one of the branches produced
        // non-empty text.
        if (!StringUtils3.isEmpty(content)) {
            holder.content.setText(content);
            holder.content.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the image and name from the class's course and marks the row with the course tag in
     * tagThree.
     */
    public final void bindClazz(ViewHolder holder, Resource resource, Clazz clazz) {
        String logoUrl = clazz.course.imageurl;

        loadLogo(holder.logo, logoUrl, com.gartetor.R.drawable.ic_resource_default);
        holder.title.setText(clazz.course.name);
        holder.title.setVisibility(View.VISIBLE);

        holder.tagThree.setText(context.getString(R.string.bookCollections_course));
        holder.tagThree.setVisibility(View.VISIBLE);
        StringUtils3.isEmpty(clazz.course.teacherfactor);
    }

    /**
     * Shows tagMain, whose text bindView already set from the log's catalog id, while tagThree
     * gets the course text but stays hidden.
     */
    public final void bindCourse(ViewHolder holder, Resource resource, Course course) {
        String logoUrl = course.imageurl;

        loadLogo(holder.logo, logoUrl, com.gartetor.R.drawable.ic_resource_default);
        holder.title.setText(course.name);
        holder.title.setVisibility(View.VISIBLE);
        StringUtils3.isEmpty(course.teacherfactor);
        holder.tagMain.setVisibility(View.VISIBLE);
        holder.tagThree.setText(context.getString(R.string.bookCollections_course));
        holder.tagThree.setVisibility(View.GONE);
    }

    /**
     * Folders with catalog id 100000014 load a remote logo; all other folders get a local icon
     * chosen by share type.
     */
    public final void bindFolder(ViewHolder holder, Resource resource, FolderInfo fi) {
        String cataid = resource.getCataid();
        if (StringUtils3.isEqual(cataid, "100000014"))
        {
            String logoUrl = fi.getLogopath();
            loadLogo(holder.logo, logoUrl, com.gartetor.R.drawable.ic_resource_default);
            holder.title.setText(fi.getFolderName());
            holder.title.setVisibility(View.VISIBLE);
        } else {
            // Share types 0 and 3 use ic_folder_private; 2 and any other value use the 36dp
            // variant.
            if (fi.getShareType() == 0) {
                holder.logo.setImageResource(com.gartetor.R.drawable.ic_folder_private);
            } else if (fi.getShareType() == 2) {
                holder.logo.setImageResource(com.gartetor.R.drawable.ic_folder_private_36dp);
            } else if (fi.getShareType() == 3) {
                holder.logo.setImageResource(com.gartetor.R.drawable.ic_folder_private);
            } else {
                holder.logo.setImageResource(com.gartetor.R.drawable.ic_folder_private_36dp);
            }
            // setImageResource does not change visibility, so the logo hidden by bindView is shown
            // here explicitly.
            holder.logo.setVisibility(View.VISIBLE);
            holder.title.setText(fi.getFolderName());
            holder.title.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates a row and attaches a new ViewHolder only when no recycled view is offered;
     * otherwise the holder stored in the view tag is reused, so all per-row state must be reset in
     * bindView.
     */
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_resource_recent, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ResourceLog log = getItem(position);
        bindView(holder, log);

        return convertView;
    }

    /**
     * Groups always get the group tag in tagThree.
     */
    public final void bindGroup(ViewHolder holder, Resource resource, Group group) {
        // A folder group always uses the folder icon. Otherwise the logo image is tried first,
        // then the first photo; with neither, the default group icon is shown.
        if (group.getIsFolder() == 1) {
            holder.logo.setImageResource(com.gartetor.R.drawable.ic_folder_private);
        } else if (group.getLogo_img() != null) {
            loadLogo(holder.logo, ImageUrlUtils.squareUrl(group.getLogo_img().getLitimg(), 120), com.gartetor.R.drawable.ic_group_head_item);
        } else if (group.getPhotoList() != null && !group.getPhotoList().isEmpty()){
            loadLogo(holder.logo, ImageUrlUtils.squareUrl(group.getPhotoList().get(0), 120), com.gartetor.R.drawable.ic_group_head_item);
        } else {
            loadLogo(holder.logo, null, com.gartetor.R.drawable.ic_group_head_item);
        }
        // The folder branch sets the image without loadLogo, so visibility is set here for every
        // branch.
        holder.logo.setVisibility(View.VISIBLE);
        holder.title.setText(group.getName());
        holder.title.setVisibility(View.VISIBLE);
        holder.tagThree.setText(context.getString(R.string.bookCollections_tag_group));
        holder.tagThree.setVisibility(View.VISIBLE);
    }

    /**
     * A notebook with opened state 0 gets the 36dp folder icon, any other state the regular one;
     * the note tag marks the row.
     */
    public final void bindNoteBook(ViewHolder holder, Resource resource, NoteBook noteBook) {
        if(noteBook.getOpenedState()==0){
            holder.logo.setImageResource(com.gartetor.R.drawable.ic_folder_private_36dp);
        }else{
            holder.logo.setImageResource(com.gartetor.R.drawable.ic_folder_private);
        }
        holder.logo.setVisibility(View.VISIBLE);
        holder.title.setText(noteBook.getName());
        holder.title.setVisibility(View.VISIBLE);
        holder.tagThree.setText(context.getString(R.string.bookCollections_note));
        holder.tagThree.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces any earlier receiver; rows already bound see the new one because their click
     * handlers read the field at click time.
     */
    public void setListener(OnItemOptionClickedListener listener) {
        this.listener = listener;
    }

    /**
     * Resets the row, wires its actions, binds the contents by type and lays out the tags; order
     * matters because the tag layout measures what the bind methods left visible.
     */
    public final void bindView(ViewHolder holder, final ResourceLog log) {
        // Background and text colours are read through NightModeHelper on every bind, so recycled
        // rows follow the current skin.
        holder.itemContainer.setBackgroundResource(NightModeHelper.getSkinResId(context, R.color.background));
        holder.title.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor));
        holder.tagTwo.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor2));
        // Every optional widget is hidden and the title drawable cleared, because a recycled row
        // may still show what an earlier item turned on; bind methods then show only what they
        // need.
        holder.tagFour.setVisibility(View.GONE);
        holder.title.setVisibility(View.GONE);
        holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        holder.tagMain.setVisibility(View.GONE);
        holder.createTag.setVisibility(View.GONE);

        holder.tagThree.setVisibility(View.GONE);
        holder.content.setVisibility(View.GONE);
        holder.tagZero.setVisibility(View.GONE);
        holder.logo.setVisibility(View.GONE);
        // A log with topSign above zero gets the no-top icon, any other value the top icon; tagTwo
        // and tagFour stay hidden in both cases.
        if (log.getTopSign() > 0) {
            holder.tagTwo.setVisibility(View.GONE);
            holder.optionIcon.setImageResource(R.drawable.ic_recent_no_top_sign);
            holder.tagFour.setVisibility(View.GONE);
            holder.tagFour.setText(context.getString(R.string.bookCollections_comment));

        } else {
            holder.tagTwo.setVisibility(View.GONE);
            holder.optionIcon.setImageResource(R.drawable.ic_recent_top_sign);
            holder.tagFour.setVisibility(View.GONE);
        }
        // A new click listener is built on each bind so it captures this row's log rather than one
        // from an earlier use of the view.
        holder.optionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                listener.onToggleTop(log);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        Resource resource = log.getResource();
        bindSwipeActions(holder, log);
        Object content = resource.getContents();
        // Only the text of tagMain is chosen here from the log's catalog id; it stays hidden
        // unless a bind method such as bindCourse shows it.
        if (StringUtils3.isEqual(log.getCataid(), "100000002")) {
            holder.tagMain.setText(context.getString(R.string.bookCollections_teach));
        } else {
            holder.tagMain.setText(R.string.bookCollections_Own);
        }
        // Dispatches on the runtime type of the contents; if no type matches, title and logo stay
        // hidden from the reset above.
        if (content instanceof FolderInfo) {
            bindFolder(holder, resource, (FolderInfo) content);
        } else if (content instanceof AppInfo) {
            bindAppInfo(holder, resource, (AppInfo) content);
        } else if (content instanceof RssChannelInfo) {
            bindRssChannel(holder, resource, (RssChannelInfo) content);
        } else if (content instanceof Clazz) {
            bindClazz(holder, resource, (Clazz) content);
        } else if (content instanceof Course) {
            bindCourse(holder, resource, (Course) content);
        } else if (content instanceof ResVideo) {
            bindResVideo(holder, resource, (ResVideo) content);
        } else if (content instanceof ResWeb) {
            bindResWeb(holder, resource, (ResWeb) content);
        } else if (content instanceof Region) {
            bindRegion(holder, resource, (Region) content);
        } else if (content instanceof YunPan) {
            bindYunPan(holder, resource, (YunPan) content);
        } else if (content instanceof ResTopic) {
            bindResTopic(holder, resource, (ResTopic) content);
        } else if (content instanceof ResNote) {
            bindResNote(holder, resource, (ResNote) content);
        } else if (content instanceof Group) {
            bindGroup(holder, resource, (Group) content);
        } else if (content instanceof NoteBook) {
            bindNoteBook(holder, resource, (NoteBook) content);
        }
        // Runs last because the tag strip's width depends on which tags the bind methods made
        // visible.
        adjustTagsLayout(holder);
    }


    /**
     * Hides the first swipe option, turns the second into a delete button reporting to the
     * listener, and enables sliding when the row root is a ViewSwipeListItem.
     */
    public final void bindSwipeActions(ViewHolder holder, final ResourceLog log) {
        holder.option.setVisibility(View.GONE);
        holder.option2.setText(R.string.record_del);
        holder.option2.setBackgroundResource(R.color.color_commen_del);
        holder.option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Delete is ignored while no listener is set.
                if (listener != null) listener.onDelete(log);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.option2.setVisibility(View.VISIBLE);
        if (holder.itemView instanceof ViewSwipeListItem) {
            ((ViewSwipeListItem) holder.itemView).setSlideable(true);
        }

        // Runs after option2 is made visible so its width is included in the measured options
        // panel.
        hideOptionsMargin(holder);
    }

    /**
     * Measures the options panel without constraints and gives the item container a matching
     * negative right margin, so with options 80px wide the margin is -80 and the panel sits past
     * the row's edge until swiped in.
     */
    public final void hideOptionsMargin(ViewHolder holder) {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.options.measure(w, h);
        int width = holder.options.getMeasuredWidth();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemContainer.getLayoutParams();
        layoutParams.rightMargin = -width;
        holder.itemContainer.setLayoutParams(layoutParams);
    }

    /**
     * Measures the tag strip unconstrained and reserves that width as right padding on the title,
     * then pulls the strip left by the same amount so it overlaps the padded area; for tags 60px
     * wide the title gets padding 60 and the strip leftMargin -60, keeping long titles from
     * running under the tags.
     */
    public final void adjustTagsLayout(ViewHolder holder) {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.tags.measure(w, h);
        int width = holder.tags.getMeasuredWidth();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.title.getLayoutParams();
        holder.title.setPadding(0, 0, width, 0);
        layoutParams = (ViewGroup.MarginLayoutParams) holder.tags.getLayoutParams();
        layoutParams.leftMargin = -width;
        holder.tags.setLayoutParams(layoutParams);
    }

    /**
     * Loads the region's app logo and shows the create tag when the region's creator id equals the
     * signed-in account's puid.
     */
    public final void bindRegion(ViewHolder holder, Resource resource, Region region) {
        loadLogo(holder.logo, region.getAppLogo(), com.gartetor.R.drawable.ic_resource_default);
        holder.title.setText(region.getName());
        holder.title.setVisibility(View.VISIBLE);
        if (StringUtils3.isEqual(region.getCreatorId(), AccountManager.getInstance().getAccount().getPuid())) {
            holder.createTag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the note's first image as logo when the image list is non-empty, else only the note
     * placeholder is shown.
     */
    public final void bindResNote(ViewHolder holder, Resource resource, ResNote note) {
        if (note.getImgs() != null && !note.getImgs().isEmpty()) {
            loadLogo(holder.logo, ImageUrlUtils.squareUrl(note.getImgs().get(0), 120), com.gartetor.R.drawable.ic_resource_note);
        } else {
            loadLogo(holder.logo, null, com.gartetor.R.drawable.ic_resource_note);
        }

        holder.title.setText(note.getTitle());
        holder.title.setVisibility(View.VISIBLE);
    }

    /**
     * Same rule as notes: first image if any, otherwise the topic placeholder.
     */
    public final void bindResTopic(ViewHolder holder, Resource resource, ResTopic topic) {
        if (topic.getImgs() != null && !topic.getImgs().isEmpty()) {
            loadLogo(holder.logo, ImageUrlUtils.squareUrl(topic.getImgs().get(0), 120), com.gartetor.R.drawable.ic_resource_topic);
        } else {
            loadLogo(holder.logo, null, com.gartetor.R.drawable.ic_resource_topic);
        }
        holder.title.setText(topic.getTitle());
        holder.title.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the video thumbnail and title.
     */
    public final void bindResVideo(ViewHolder holder, Resource resource, ResVideo video) {
        loadLogo(holder.logo, video.getImgUrl(), com.gartetor.R.drawable.ic_resource_default);
        holder.title.setText(video.getTitle());
        // The play tag drawable is set here; bindView clears it before every bind.
        holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
        holder.title.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the web resource logo, with the web placeholder as default, and its title.
     */
    public final void bindResWeb(ViewHolder holder, Resource resource, ResWeb web) {
        loadLogo(holder.logo, web.getResLogo(), R.drawable.ic_resource_webview);
        holder.title.setText(web.getResTitle());
        holder.title.setVisibility(View.VISIBLE);

        String content = "";
        SourceConfig sc = web.getSourceConfig();
        if (sc != null) {
            if (StringUtils3.isEqual(web.getSourceConfig().getCataid(), "100000001")) {
                if (!StringUtils3.isEmpty(sc.getAuthor())) {
                    content += sc.getAuthor();
                }
                if (!StringUtils3.isEmpty(sc.getMagname())) {
                    if (!StringUtils3.isEmpty(content))
                        content += ".";
                    content += sc.getMagname();
                }
            } else if (StringUtils3.isEqual(web.getSourceConfig().getCataid(), "100000006")) {
                if (!StringUtils3.isEmpty(sc.getAuthor())) {
                    content += sc.getAuthor() + ".";
                }
                if (!StringUtils3.isEmpty(sc.getMagname())) {
                    content += sc.getMagname() + ",";
                }
                if (!StringUtils3.isEmpty(sc.getYear())) {
                    content += sc.getYear();
                }
                if (!StringUtils3.isEmpty(sc.getIssue())) {
                    content += "(" + sc.getIssue() + ")";
                }
                if (!StringUtils3.isEmpty(sc.getPage())) {
                    if (!StringUtils3.isEmpty(content))
                        content += ":";
                    content += sc.getPage() + ".";
                }

            }
        }
        StringUtils3.isEmpty(content);
    }

    public final void bindRssChannel(ViewHolder holder, Resource resource, RssChannelInfo channel) {
        int defaultIcon = com.gartetor.R.drawable.ic_resource_default;
        // The channel title is shown for every catalog id; 100000011 and 100000012 also add the
        // play tag.
        if (StringUtils3.isEqual(resource.getCataid(), "100000011")) {
            holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000012")) {
            defaultIcon = R.drawable.iv_audio_nomal;
            holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
        }
        holder.title.setText(channel.getChannel());
        holder.title.setVisibility(View.VISIBLE);

        // An empty logo URL falls back to the channel's image URL; if both are empty loadLogo
        // leaves the default icon chosen above.
        String logoUrl = channel.getLogoUrl();
        if (StringUtils3.isEmpty(logoUrl)) {
            logoUrl = channel.getImgUrl();
        }
        loadLogo(holder.logo, logoUrl, defaultIcon);
    }

    /**
     * A non-empty thumbnail is loaded with the generic file icon as placeholder; otherwise
     * DalneTiaFileUtils picks an icon for the file.
     */
    public final void bindYunPan(ViewHolder holder, Resource resource, YunPan yunPan) {

        if (!StringUtils3.isEmpty(yunPan.getThumbnail())) {
            loadLogo(holder.logo, yunPan.getThumbnail(), R.drawable.ic_default_file);
        } else {
            int resId = DalneTiaFileUtils.getYunPanIconRes(context, yunPan);
            holder.logo.setImageResource(resId);
            // Set explicitly because setImageResource keeps the hidden state left by bindView.
            holder.logo.setVisibility(View.VISIBLE);
        }
        holder.title.setText(yunPan.getName());
        holder.title.setVisibility(View.VISIBLE);
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    public static class ViewHolder {
        public View itemView;
        public View options;
        public View itemContainer;
        public CircleImageView logo;
        public TextView title;
        public LinearLayout tags;
        public TextView tagMain;
        public TextView tagZero;
        public TextView createTag;
        public TextView tagTwo;
        public TextView tagThree;
        public TextView tagFour;
        public TextView content;
        public TextView option;
        public TextView option2;
        public ImageView optionIcon;


        /**
         * Looks up every child by id in the given row; itemView keeps the row root so
         * bindSwipeActions can check whether it is a ViewSwipeListItem.
         */
        public ViewHolder(View convertView) {
            itemView = convertView;
            itemContainer = convertView.findViewById(R.id.itemContainer);
            logo = (CircleImageView) convertView.findViewById(R.id.ivLogo);
            title = (TextView) convertView.findViewById(R.id.tv_title);
            tags = (LinearLayout) convertView.findViewById(R.id.tags);
            tagMain = (TextView) convertView.findViewById(R.id.tv_tag);
            tagZero = (TextView) convertView.findViewById(R.id.tv_tag0);
            createTag = (TextView) convertView.findViewById(R.id.tvCreateTag);
            tagTwo = (TextView) convertView.findViewById(R.id.tv_tag2);
            tagThree = (TextView) convertView.findViewById(R.id.tv_tag3);
            tagFour = convertView.findViewById(R.id.tv_tag4);
            content = (TextView) convertView.findViewById(R.id.tvContent);

            optionIcon = convertView.findViewById(R.id.iv_option);
            options = convertView.findViewById(R.id.options);
            option = convertView.findViewById(R.id.tv_option);
            option2 = convertView.findViewById(R.id.tv_option2);
        }

    }


}
