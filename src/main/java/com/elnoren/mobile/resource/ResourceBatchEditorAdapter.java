/*
 * Shows a list of Resource entries in a RecyclerView for batch editing, with a checkbox and a drag
 * handle on each row. getItemViewType picks one of two layouts from the resource's cataid. A
 * cataid of 100000017 goes to FolderViewHolder and bindFolderHolder. Every other cataid goes to
 * ItemViewHolder2 and bindResource, which picks a per-type bind method from the runtime class of
 * getContents(). Selection and dragging are not kept here: each bind asks the
 * OnItemOperationListener whether the row is selected, and reports check changes and drag starts
 * back to it.
 */
package com.elnoren.mobile.resource;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.ExcellentCourse;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.bean.SourceConfig;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each bind call rewires listeners and resets the views it owns, because RecyclerView reuses
 * holders, so a holder still carries the listeners, text and visibility of whatever row it showed
 * last.
 */
public class ResourceBatchEditorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for string lookups in getAppIconRes and the folder share labels, and as the scope of
     * every image load.
     */
    public Context context;
    /**
     * Held by reference and never copied, so getItem and getItemCount always see the caller's
     * current contents; the caller has to notify the adapter after changing the list.
     */
    public List<Resource> resources;
    /**
     * May stay null: every callback checks it. With no listener, no row shows as selected, check
     * changes go nowhere and the drag handle does not consume touches.
     */
    public OnItemOperationListener listener;
    /**
     * Returned by getItemViewType and compared in onCreateViewHolder and onBindViewHolder; any
     * other value is treated as VIEW_TYPE_ITEM.
     */
    public static final int VIEW_TYPE_FOLDER = 1;
    public static final int VIEW_TYPE_ITEM = 2;

    /**
     * The listener is not part of construction. The row callbacks read the listener field when an
     * event fires, so a listener set later still gets events from rows that were already bound.
     */
    public ResourceBatchEditorAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
    }

    /**
     * Implemented by the host, which owns the selection state and reacts to drag starts; the
     * adapter only forwards user actions.
     */
    public interface OnItemOperationListener {
        /**
         * Fires only for user changes after a bind completes, because both bind paths detach the
         * checkbox listener before restoring the stored state.
         */
        void onItemChecked(Resource resource, boolean isChecked);

        /**
         * Receives the row's holder on ACTION_DOWN on the sort handle of either row kind, or on a
         * long press of a folder row.
         */
        void onStartDrag(RecyclerView.ViewHolder viewHolder);

        /**
         * Asked once per bind to restore the checkbox, since a recycled CheckBox keeps the checked
         * state of its previous row.
         */
        boolean isSelected(Resource resource);
    }

    public void setItemOperationListener(OnItemOperationListener listener) {
        this.listener = listener;
    }

    /**
     * Chooses the layout from the cataid string alone, not from the contents class. A row with
     * cataid 100000017 must therefore hold FolderInfo contents, because bindFolderHolder casts to
     * FolderInfo without checking.
     */
    @Override
    public int getItemViewType(int position) {
        return StringUtils3.isEqual(getItem(position).getCataid(), "100000017") ? VIEW_TYPE_FOLDER : VIEW_TYPE_ITEM;
    }

    /**
     * Inflates with attachToRoot false, since RecyclerView attaches the view itself and the layout
     * params of parent still apply.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_TYPE_FOLDER) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(com.elnoren.mobile.R.layout.item_resource_batch_editor_folder_adapter, parent, false);
            holder = new FolderViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(com.elnoren.mobile.R.layout.item_resource_batch_editor_adapter, parent, false);
            holder = new ItemViewHolder2(itemView);
        }
        return holder;
    }

    /**
     * Recomputes the view type from the position, so the cast matches the holder created for that
     * type only while the item's cataid is unchanged between creation and binding.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_FOLDER) {
            bindFolderHolder((FolderViewHolder) holder, getItem(position));
        } else {
            bindResource((ItemViewHolder2) holder, getItem(position));
        }
    }

    /**
     * No bounds check; a position outside the list makes List.get throw.
     */
    public Resource getItem(int position) {
        return resources.get(position);
    }

    /**
     * Wires selection and dragging for a folder row, then shows the folder name, the pinned tag
     * and a share label with a matching icon.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void bindFolderHolder(final FolderViewHolder holder, final Resource resource) {
        String contentText = null;
        int extraTypeIconRes = R.drawable.ic_folder_private;
        // Removing the old listener first keeps setChecked from reporting a change, against the
        // previous row's resource, while restoring the state.
        holder.checkBox.setOnCheckedChangeListener(null);
        // Without a listener, every folder row binds unchecked.
        final boolean isSelected = listener != null && listener.isSelected(resource);
        holder.checkBox.setChecked(isSelected);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onItemChecked(resource, isChecked);
                }
            }
        });
        // Returning true on ACTION_DOWN consumes the gesture, so touching the handle starts the
        // drag at once without a long press; every other action and the no-listener case fall
        // through.
        holder.sortView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && listener != null) {
                    listener.onStartDrag(holder);
                    return true;
                }
                return false;
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onStartDrag(holder);
                    return true;
                }
                return false;
            }
        });

        // Reads the name from the FolderInfo contents; the cast relies on the cataid rule in
        // getItemViewType.
        holder.titleView.setText(((FolderInfo) resource.getContents()).getFolderName());

        // Only a topsign of exactly 1 shows the pinned tag; any other value hides it, which also
        // clears a tag left by the recycled row.
        if (resource.getTopsign() == 1) {
            holder.topSignView.setVisibility(View.VISIBLE);
        } else {
            holder.topSignView.setVisibility(View.GONE);
        }

        // Share type 3 and share type 0 each get a sharing label with the shared-folder icon, and
        // 2 gets the private label with the private icon. Any other value leaves contentText null,
        // so the row shows empty text and the private icon it started with.
        if (((FolderInfo) resource.getContents()).getShareType() == 3) {
            contentText = context.getString(com.elnoren.mobile.R.string.note_SharewithFriends);
            extraTypeIconRes = R.drawable.ic_cloud_share_folder;
        } else if (((FolderInfo) resource.getContents()).getShareType() == 0) {
            contentText = context.getString(com.elnoren.mobile.R.string.note_SharewithPublic);
            extraTypeIconRes = R.drawable.ic_cloud_share_folder;
        } else if (((FolderInfo) resource.getContents()).getShareType() == 2) {
            contentText = context.getString(com.elnoren.mobile.R.string.bookCollections_Private);
            extraTypeIconRes = R.drawable.ic_folder_private;
        }
        loadIcon(holder.iconView, extraTypeIconRes);
        holder.contentView.setText(contentText);
    }

    /**
     * Wires the same checkbox and drag handle as bindFolderHolder, resets the shared views and
     * hands off to one bind method chosen by the contents class.
     */
    public final void bindResource(final ItemViewHolder2 holder, final Resource resource) {
        holder.checkBox.setOnCheckedChangeListener(null);
        final boolean isSelected = listener != null && listener.isSelected(resource);
        holder.checkBox.setChecked(isSelected);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onItemChecked(resource, isChecked);
                }
            }
        });
        holder.sortView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && listener != null) {
                    listener.onStartDrag(holder);
                    return true;
                }
                return false;
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onStartDrag(holder);
                    return true;
                }
                return false;
            }
        });

        // The reset is needed because one ItemViewHolder2 serves every content type. For example,
        // a video row puts a play drawable on the title, and a note row later bound to the same
        // holder must not keep it. Per-type binds then only show what they fill.
        holder.titleView.setVisibility(View.GONE);
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        holder.selfTagView.setVisibility(View.GONE);
        if (resource.getTopsign() == 1) {
            holder.topSignView.setVisibility(View.VISIBLE);
        } else {
            holder.topSignView.setVisibility(View.GONE);
        }
        holder.contentView.setVisibility(View.GONE);

        // The instanceof tests run in order, so contents matching more than one class go to the
        // first match. Contents of no listed class show a fixed notice in the title.
        Object contents = resource.getContents();
        if (contents instanceof AppInfo) {
            bindApp(holder, resource, (AppInfo) contents);
        } else if (contents instanceof RssChannelInfo) {
            bindRssChannel(holder, resource, (RssChannelInfo) contents);
        } else if (contents instanceof Clazz) {
            bindClazz(holder, resource, (Clazz) contents);
        } else if (contents instanceof Course) {
            bindCourse(holder, resource, (Course) contents);
        } else if (contents instanceof FolderInfo) {
            bindFolder(holder, resource, (FolderInfo) contents);
        } else if (contents instanceof ResVideo) {
            bindVideo(holder, resource, (ResVideo) contents);
        } else if (contents instanceof ResWeb) {
            bindWeb(holder, resource, (ResWeb) contents);
        } else if (contents instanceof Region) {
            bindRegion(holder, resource, (Region) contents);
        } else if (contents instanceof YunPan) {
            bindYunPan(holder, resource, (YunPan) contents);
        } else if (contents instanceof ResTopic) {
            bindTopic(holder, resource, (ResTopic) contents);
        } else if (contents instanceof ResNote) {
            bindNote(holder, resource, (ResNote) contents);
        } else if (contents instanceof NoteBook) {
            bindNoteBook(holder, resource, (NoteBook) contents);
        } else if (contents instanceof ResNotice) {
            bindNotice(holder, resource, (ResNotice) contents);
        } else if (contents instanceof ResMicroCourse) {
            bindMicroCourse(holder, resource, (ResMicroCourse) contents);
        } else if (contents instanceof ExcellentCourse) {
            bindExcellentCourse(holder, resource, (ExcellentCourse) contents);
        } else if (contents instanceof ResLive) {
            bindLive(holder, resource, (ResLive) contents);
        } else {
            holder.titleView.setText("该版本暂不支持查看");
            holder.titleView.setVisibility(View.VISIBLE);
        }
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

    }


    /**
     * Reads the size of the shared list each time, so the count follows the caller's list
     * directly.
     */
    @Override
    public int getItemCount() {
        return resources.size();
    }

    /**
     * Loads the logo as a square URL of size 120, with the appId/cataId icon as the fallback. The
     * title shows only for a non-blank name. cataId 100000001 shows the author, and sets the self
     * tag when the creator puid in otherConfigs equals the logged-in account's puid. cataId
     * 100000006 shows the unit. Other cataIds leave the content hidden.
     */
    public final void bindApp(ItemViewHolder2 holder, final Resource resource, AppInfo appInfo) {
        int logoId = getAppIconRes(appInfo);
        ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(appInfo.getLogoUrl(), 120), holder.iconView, logoId);
        if (!StringUtils3.isBlank(appInfo.getName())) {
            holder.titleView.setText(appInfo.getName());
            holder.titleView.setVisibility(View.VISIBLE);
        }
        if (StringUtils3.isEqual(appInfo.getCataId(), "100000001")) {
            String author = appInfo.getAuthor();
            if (!StringUtils3.isBlank(author)) {
                holder.contentView.setText(author);
                holder.contentView.setVisibility(View.VISIBLE);
            }
            if (appInfo.getOtherConfigs() != null && StringUtils3.isEqual(appInfo.getOtherConfigs().getCreatorPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                holder.selfTagView.setVisibility(View.VISIBLE);
            }
        } else if (StringUtils3.isEqual(appInfo.getCataId(), "100000006")) {
            String unit = appInfo.getUnit();
            if (!StringUtils3.isBlank(unit)) {
                holder.contentView.setText(unit);
                holder.contentView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Tests appId first: the literal tushu, then four site ids read from string resources. Only if
     * none of these match does it fall back on cataId 0, 100000009 or 100000003. Anything else
     * keeps the default resource icon. For example, an app whose appId equals site_id_res_cloud
     * and whose cataId is 0 gets the cloud icon, because the appId tests come first.
     */
    public final int getAppIconRes(AppInfo appInfo) {
        int ic = R.drawable.ic_resource_default;
        if (StringUtils3.isEqual(appInfo.getAppId(), "tushu")) {
            ic = com.elnoren.mobile.R.drawable.home_icon_bookshelf;
        } else{
            if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_res_book_mark))) {
                ic = com.elnoren.mobile.R.drawable.ic_resource_bookmark;
            } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_res_course))) {
                ic = com.elnoren.mobile.R.drawable.ic_resource_course;
            } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_res_cloud))) {
                ic = com.elnoren.mobile.R.drawable.ic_resource_cloud;
            } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_res_down))) {
                ic = com.elnoren.mobile.R.drawable.img_downloadcenter;
            } else if (StringUtils3.isEqual(appInfo.getCataId(), "0")
                    || StringUtils3.isEqual(appInfo.getCataId(), "100000009")
                    || StringUtils3.isEqual(appInfo.getCataId(), "100000003")) {
                ic = com.elnoren.mobile.R.drawable.home_icon_default;
            }
        }
        return ic;
    }

    /**
     * Always shows the channel name. The cover is logoUrl, or imgUrl when logoUrl is empty. The
     * resource's cataid, not the channel's, picks the extras: 100000011 adds a play drawable and
     * the video owner, 100000012 adds the play drawable, an episode count and an audio
     * placeholder, and other cataids show only the logo.
     */
    public final void bindRssChannel(ItemViewHolder2 holder, Resource resource, RssChannelInfo channelInfo) {
        String title = channelInfo.getChannel();
        holder.titleView.setText(title);
        holder.titleView.setVisibility(View.VISIBLE);

        String cover = channelInfo.getLogoUrl();
        cover = StringUtils3.isEmpty(cover) ? channelInfo.getImgUrl() : cover;
        String logo = ImageUrlUtils.squareUrl(cover, 120);
        if (StringUtils3.isEqual(resource.getCataid(), "100000011")) {
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.elnoren.mobile.R.drawable.ic_play_tag, 0);
            holder.contentView.setText(channelInfo.getVideoOwner());
            holder.contentView.setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(context, logo, holder.iconView, R.drawable.ic_resource_default);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000012")) {
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.elnoren.mobile.R.drawable.ic_play_tag, 0);
            // Builds the count by plain concatenation, so an episode value of 12 gives 共12集.
            holder.contentView.setText("共" + channelInfo.getEpisode() + "集");
            holder.contentView.setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(context, logo, holder.iconView, com.elnoren.mobile.R.drawable.iv_audio_nomal);
        } else {
            ImageLoader2.loadImage(context, logo, holder.iconView, R.drawable.ic_resource_default);
        }
    }


    /**
     * Receives FolderInfo contents that reach the item layout, which by getItemViewType means
     * folders whose cataid is not 100000017.
     */
    public final void bindFolder(ItemViewHolder2 holder, Resource resource, FolderInfo folderInfo) {
        holder.titleView.setText(folderInfo.getFolderName());
        holder.titleView.setVisibility(View.VISIBLE);
        String url = folderInfo.getLogopath();
        // Only one cataid loads the folder's logo path. Other folders show the default icon,
        // since the reset above does not clear iconView.
        if (StringUtils3.isEqual(resource.getCataid(), "100000014")) {
            ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(url, 120), holder.iconView, R.drawable.ic_resource_default);
        } else {
            loadIcon(holder.iconView, R.drawable.ic_resource_default);
        }
    }

    /**
     * Always shows the title with a play drawable and the creator line, even when the creator is
     * null, in which case the line is empty.
     */
    public final void bindVideo(ItemViewHolder2 holder, Resource resource, ResVideo resVideo) {
        holder.titleView.setText(resVideo.getTitle());
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.elnoren.mobile.R.drawable.ic_play_tag, 0);
        holder.titleView.setVisibility(View.VISIBLE);
        holder.contentView.setText(resVideo.getCreator());
        holder.contentView.setVisibility(View.VISIBLE);
        ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(resVideo.getImgUrl(), 120), holder.iconView, R.drawable.ic_resource_default);
    }

    /**
     * Builds the subtitle in three steps. The first is the source config's sourceDetail when it is
     * not null. The second is a citation assembled from the config's fields, by config cataid,
     * when sourceDetail is null. The last is the resource's resContent when the result so far is
     * empty.
     */
    public final void bindWeb(ItemViewHolder2 holder, Resource resource, ResWeb resWeb) {
        holder.titleView.setText(resWeb.getResTitle());
        holder.titleView.setVisibility(View.VISIBLE);
        String detail = "";
        SourceConfig sourceConfig = resWeb.getSourceConfig();
        if (sourceConfig != null) {
            detail = sourceConfig.getSourceDetail();
            if (detail == null) {
                detail = "";
                // Author A and magazine name M give A.M; either one alone gives just that value,
                // with no dot.
                if (StringUtils3.isEqual(resWeb.getSourceConfig().getCataid(), "100000001")) {
                    if (!StringUtils3.isEmpty(sourceConfig.getAuthor())) {
                        detail += sourceConfig.getAuthor();
                    }
                    if (!StringUtils3.isEmpty(sourceConfig.getMagname())) {
                        if (!StringUtils3.isEmpty(detail)) {
                            detail += ".";
                        }
                        detail += sourceConfig.getMagname();
                    }
                } else if (StringUtils3.isEqual(resWeb.getSourceConfig().getCataid(), "100000006")) {
                    if (!StringUtils3.isEmpty(sourceConfig.getAuthor())) {
                        detail += sourceConfig.getAuthor() + ".";
                    }
                    if (!StringUtils3.isEmpty(sourceConfig.getMagname())) {
                        detail += sourceConfig.getMagname() + ",";
                    }
                    if (!StringUtils3.isEmpty(sourceConfig.getYear())) {
                        detail += sourceConfig.getYear();
                    }
                    if (!StringUtils3.isEmpty(sourceConfig.getIssue())) {
                        detail += "(" + sourceConfig.getIssue() + ")";
                    }
                    if (!StringUtils3.isEmpty(sourceConfig.getPage())) {
                        if (!StringUtils3.isEmpty(detail)) {
                            detail += ":";
                        }
                        detail += sourceConfig.getPage() + ".";
                    }
                }
            }
        }
        // Also covers a null config, an empty sourceDetail, and a citation whose fields were all
        // empty, since detail is then still empty.
        if (CommonUtils2.isEmpty(detail)) {
            detail = resWeb.getResContent();
        }
        // Content stays hidden, as bindResource left it, when even resContent is empty.
        if (!StringUtils3.isEmpty(detail)) {
            holder.contentView.setText(detail);
            holder.contentView.setVisibility(View.VISIBLE);
        }

        // Falls back to the web-link icon when the logo is missing or fails to load.
        ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(resWeb.getResLogo(), 120), holder.iconView, com.elnoren.mobile.R.drawable.ic_resource_web_link);
    }

    /**
     * Reads name, teacher and image straight from the nested course object; the teacher line shows
     * only when it is not blank.
     */
    public final void bindClazz(ItemViewHolder2 holder, Resource resource, Clazz clazz) {
        holder.titleView.setText(clazz.course.name);
        holder.titleView.setVisibility(View.VISIBLE);
        String teacherName = clazz.course.teacherfactor;
        if (!StringUtils3.isBlank(teacherName)) {
            holder.contentView.setText(teacherName);
            holder.contentView.setVisibility(View.VISIBLE);
        }
        ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(clazz.course.imageurl, 120), holder.iconView, R.drawable.ic_resource_default);
    }

    /**
     * Unlike bindClazz, always shows the teacher line, and marks the row as the user's own when
     * createrid equals the logged-in account's puid.
     */
    public final void bindCourse(ItemViewHolder2 holder, Resource resource, Course course) {
        holder.titleView.setText(course.name);
        holder.titleView.setVisibility(View.VISIBLE);
        String teacherName = course.teacherfactor;
        holder.contentView.setText(teacherName);
        holder.contentView.setVisibility(View.VISIBLE);
        if (StringUtils3.isEqual(course.createrid, AccountManager.getInstance().getAccount().getPuid())) {
            holder.selfTagView.setVisibility(View.VISIBLE);
        }
        ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(course.imageurl, 120), holder.iconView, R.drawable.ic_resource_default);
    }

    /**
     * Passes the image URL as is, without the squareUrl resizing that most other binds apply.
     */
    public final void bindExcellentCourse(ItemViewHolder2 holder, Resource resource, ExcellentCourse excellentCourse) {
        ImageLoader2.loadImage(context, excellentCourse.getImageurl(), holder.iconView, R.drawable.ic_resource_default);
        holder.titleView.setText(excellentCourse.getName());
        holder.titleView.setVisibility(View.VISIBLE);
        holder.contentView.setText(excellentCourse.getTeacherfactor());
        holder.contentView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a fixed topic icon and the title only; content stays hidden from the reset.
     */
    public final void bindTopic(ItemViewHolder2 holder, Resource resource, ResTopic resTopic) {
        loadIcon(holder.iconView, R.drawable.ic_resource_topic_40dp);
        holder.titleView.setText(resTopic.getTitle());
        holder.titleView.setVisibility(View.VISIBLE);
    }

    /**
     * The fallback icon comes from DalneTiaFileUtils for the file type. Only image files with a
     * non-empty thumbnail get a URL, built by buildThumbnailUrl; for every other file the URL
     * stays empty and the fallback icon is passed along.
     */
    public final void bindYunPan(ItemViewHolder2 holder, Resource resource, YunPan yunPan) {
        String url = "";
        int fileIcon = DalneTiaFileUtils.getYunPanIconRes(context, yunPan);
        String thumbnail = yunPan.getThumbnail();
        if (DalneTiaFileUtils.isImageYunPan(yunPan) && !StringUtils3.isEmpty(thumbnail)) {
            url = DalneTiaFileUtils.buildThumbnailUrl(thumbnail, 100, 100, 50);
        }
        ImageLoader2.loadImage(context, url, holder.iconView, fileIcon);

        holder.titleView.setText(yunPan.getName());
        holder.titleView.setVisibility(View.VISIBLE);
    }


    /**
     * Uses the logo URL as is, and always shows the creator name line.
     */
    public final void bindNotice(ItemViewHolder2 holder, Resource resource, ResNotice notice) {
        ImageLoader2.loadImage(context, notice.getLogo(), holder.iconView, R.drawable.ic_resource_default);
        holder.titleView.setText(notice.getTitle());
        holder.titleView.setVisibility(View.VISIBLE);
        holder.contentView.setText(notice.getCreaterName());
        holder.contentView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the square logo and the name, and marks the row as the user's own when creatorId
     * equals the logged-in account's puid; content stays hidden.
     */
    public final void bindRegion(ItemViewHolder2 holder, Resource resource, Region region) {
        String logo = ImageUrlUtils.squareUrl(region.getAppLogo(), 120);
        ImageLoader2.loadImage(context, logo, holder.iconView, R.drawable.ic_resource_default);
        holder.titleView.setVisibility(View.VISIBLE);
        holder.titleView.setText(region.getName());
        if (StringUtils3.isEqual(region.getCreatorId(), AccountManager.getInstance().getAccount().getPuid())) {
            holder.selfTagView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the insert time, formatted by TimeUtils.formatUpdateTime, only when it is positive;
     * zero or a negative value hides the line. Exceptions thrown while reading or formatting the
     * time are caught and printed, so the rest of the row stays bound.
     */
    public final void bindMicroCourse(ItemViewHolder2 holder, Resource resource, ResMicroCourse resMicroCourse) {
        ImageLoader2.loadImage(context, resMicroCourse.getCover(), holder.iconView, R.drawable.ic_resource_default);
        holder.titleView.setText(resMicroCourse.getTitle());
        holder.titleView.setVisibility(View.VISIBLE);
        try {
            if (resMicroCourse.getInsertTime() > 0) {
                holder.contentView.setVisibility(View.VISIBLE);
                String updateTime = TimeUtils.formatUpdateTime(resMicroCourse.getInsertTime());
                holder.contentView.setText(updateTime);
            } else {
                holder.contentView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows a fixed note icon and the title only.
     */
    public final void bindNote(ItemViewHolder2 holder, Resource resource, ResNote resNote) {
        loadIcon(holder.iconView, com.elnoren.mobile.R.drawable.ic_resource_note_40dp);
        holder.titleView.setText(resNote.getTitle());
        holder.titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Opened state 1 or 2 maps to one sharing label, 3 to another, and every other value,
     * including 0, to the private label. The content line is always visible.
     */
    public final void bindNoteBook(ItemViewHolder2 holder, Resource resource, NoteBook noteBook) {
        loadIcon(holder.iconView, com.elnoren.mobile.R.drawable.ic_resource_note_folder);
        holder.titleView.setText(noteBook.getName());
        holder.titleView.setVisibility(View.VISIBLE);

        if (noteBook.getOpenedState() == 1
                || noteBook.getOpenedState() == 2) {
            holder.contentView.setText("部分共享");
        } else if (noteBook.getOpenedState() == 3) {
            holder.contentView.setText("公开");
        } else {
            holder.contentView.setText("私有");
        }
        holder.contentView.setVisibility(View.VISIBLE);
    }

    /**
     * Loads a drawable resource through Glide, scoped to the adapter's context, for rows whose
     * icon does not depend on a URL.
     */
    public final void loadIcon(ImageView iconView, int resId) {
        Glide.with(context).load(resId).into(iconView);
    }

    /**
     * Uses a fixed live label when the title is blank, and hides the content line when the
     * subtitle is blank.
     */
    public final void bindLive(ItemViewHolder2 holder, Resource resource, ResLive resLive) {
        ImageLoader2.loadImage(context, resLive.getLogo(), holder.iconView, R.drawable.ic_resource_default);
        String title = resLive.getTitle();
        title = StringUtils3.isBlank(title) ? "直播" : title;
        holder.titleView.setText(title);
        holder.titleView.setVisibility(View.VISIBLE);
        String subTitle = resLive.getSubTitle();
        if (StringUtils3.isBlank(subTitle)) {
            holder.contentView.setVisibility(View.GONE);
        } else {
            holder.contentView.setText(subTitle);
            holder.contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses the resource's content as a JSON object and returns the first entry of its imgs
     * array, but only for cataid 100000020 or 100000021. Every other cataid, blank content, a
     * missing or empty array, or unparsable JSON gives null. For example, content
     * {"imgs":["a.jpg","b.jpg"]} gives a.jpg.
     */
    public String getFirstImageUrl(Resource resource) {
        String imageUrl = null;
        if ("100000020".equals(resource.getCataid())
                || "100000021".equals(resource.getCataid())) {
            if (StringUtils3.isBlank(resource.getContent())) {
                return null;
            }
            try {
                JSONObject json = new JSONObject(resource.getContent());
                JSONArray imgs = json.optJSONArray("imgs");
                if (imgs != null && imgs.length() > 0) {
                    imageUrl = imgs.optString(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return imageUrl;
    }

    /**
     * Looks up every view of the item layout once, when the holder is created, so binds only set
     * properties. The public fields are read by every per-type bind method.
     */
    public static class ItemViewHolder2 extends RecyclerView.ViewHolder {
        public View itemView;
        public CheckBox checkBox;
        public RoundedImageView iconView;
        public TextView titleView;
        public View tagsView;
        public TextView selfTagView;
        public TextView topSignView;
        public TextView contentView;
        public ImageView sortView;

        public ItemViewHolder2(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            checkBox = this.itemView.findViewById(com.elnoren.mobile.R.id.cb_select);
            iconView = this.itemView.findViewById(com.elnoren.mobile.R.id.iv_icon);
            titleView = this.itemView.findViewById(com.elnoren.mobile.R.id.tv_title);
            tagsView = this.itemView.findViewById(com.elnoren.mobile.R.id.tags);
            selfTagView = this.itemView.findViewById(com.elnoren.mobile.R.id.tv_tag_self);
            topSignView = this.itemView.findViewById(com.elnoren.mobile.R.id.tv_tag_top_sign);
            contentView = this.itemView.findViewById(com.elnoren.mobile.R.id.tv_content);
            sortView = this.itemView.findViewById(com.elnoren.mobile.R.id.iv_sort);
        }
    }

    /**
     * Uses the same view ids as the item layout except that the title is tv_name. It has no self
     * tag, and its icon is a plain ImageView.
     */
    public static class FolderViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public CheckBox checkBox;
        public ImageView iconView;
        public TextView titleView;
        public View tagsView;
        public TextView contentView;
        public TextView topSignView;
        public ImageView sortView;

        public FolderViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            checkBox = this.itemView.findViewById(com.elnoren.mobile.R.id.cb_select);
            iconView = this.itemView.findViewById(com.elnoren.mobile.R.id.iv_icon);
            titleView = this.itemView.findViewById(com.elnoren.mobile.R.id.tv_name);
            tagsView = this.itemView.findViewById(com.elnoren.mobile.R.id.tags);
            contentView = this.itemView.findViewById(com.elnoren.mobile.R.id.tv_content);
            topSignView = this.itemView.findViewById(com.elnoren.mobile.R.id.tv_tag_top_sign);
            sortView = this.itemView.findViewById(com.elnoren.mobile.R.id.iv_sort);
        }
    }
}
