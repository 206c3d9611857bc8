/*
 * Feeds a RecyclerView with DalneTiaFile1 entries for batch editing, using two row layouts:
 * entries that DalneTiaFileUtils.isCollectClass accepts get a resource row, and all others get a
 * file or folder row. For file rows, bindCloudItem sets the name, check box and top tag, then
 * hands off to bindFileItem or bindFolderItem, which reset the duration line through bindDuration,
 * and may finally overwrite that line with remaining-time text. For resource rows,
 * bindResourceItem parses the entry's extinfo JSON into a Resource, resets shared views, and picks
 * one bind method by the runtime type of its contents. Selection state and sort-handle touches go
 * to a single DalneTiaSelectionListener, while the selectable and sortable flags decide whether
 * check boxes and sort handles show. updateList replaces the list and redraws every row.
 */
package com.elnoren.mobile.dalnetia;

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

import app.json.JsonUtils;
import com.bumptech.glide.Glide;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.util.TimeFormatter;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.bean.SourceConfig;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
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
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no selection state of its own: which entries are checked is asked from selectListener on
 * every bind, so the listener owns that set.
 */
public class CloudBatchEditAdapter extends RecyclerView.Adapter {
    /**
     * These are the two values returned by getItemViewType; onCreateViewHolder treats any value
     * other than TYPE_RESOURCE as a file row.
     */
    public static final int TYPE_FILE = 1;
    public static final int TYPE_RESOURCE = 2;

    public Context context;
    public LayoutInflater inflater;
    /**
     * Starts empty, so getItemCount is 0 until updateList supplies a list. updateList stores the
     * caller's list object itself, so later changes the caller makes to it are seen on the next
     * bind or count.
     */
    public List<DalneTiaFile1> files = new ArrayList<>();
    /**
     * Both flags are read only while binding. The setters below do not notify, so rows already on
     * screen keep their check box and sort handle until they are rebound, for example by
     * updateList.
     */
    public boolean sortable = false;
    public boolean selectable = true;
    /**
     * May stay null because every use checks it. With no listener every row shows unchecked, and
     * check changes and sort touches are dropped.
     */
    public DalneTiaSelectionListener selectListener;

    @Override
    public int getItemViewType(int position) {
        // Looks up the entry at position in files, so position must be within 0..size-1. The
        // choice made here decides which holder class onBindViewHolder later receives.
        return DalneTiaFileUtils.isCollectClass(files.get(position))? TYPE_RESOURCE: TYPE_FILE;
    }

    public CloudBatchEditAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setSelectListener(DalneTiaSelectionListener onItemSelectedListener) {
        this.selectListener = onItemSelectedListener;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Resource rows inflate through the parent's context, and file rows through the inflater
        // built from the adapter's context in the constructor.
        if (viewType == TYPE_RESOURCE) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(com.elnoren.mobile.R.layout.item_cloud_resource, parent, false);
            return new ResourceViewHolder(itemView);

        } else {
            View view = inflater.inflate(com.elnoren.mobile.R.layout.cloud_batch_list_item, parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class created in onCreateViewHolder, which follows
        // getItemViewType for the same position, so each entry reaches the binder that matches its
        // layout.
        final DalneTiaFile1 dbFile = getItem(position);
        if (holder instanceof ResourceViewHolder) {
            bindResourceItem(((ResourceViewHolder) holder), getItem(position));
        } else if (holder instanceof ViewHolder) {
            bindCloudItem(((ViewHolder) holder), dbFile);
        }

    }

    public final void bindCloudItem(final ViewHolder holder, final DalneTiaFile1 dbFile) {
        holder.nameView.setText(dbFile.getName());
        if (selectable) {
            // The listener is removed before setChecked because a recycled holder still carries
            // the previous row's listener. Without this step, restoring the checked state would
            // report a change for the old entry to onItemChecked.
            holder.checkBox.setOnCheckedChangeListener(null);
            // The checked state comes only from the listener, so it must answer for any entry it
            // is asked about; with no listener the box is unchecked.
            boolean isSeleted = selectListener == null ? false : selectListener.isSelected(dbFile);
            holder.checkBox.setChecked(isSeleted);
            holder.checkBox.setEnabled(true);
            holder.checkBox.setButtonDrawable(R.drawable.checkbox_group_member);

            // The new listener captures this row's dbFile, so later user toggles are reported for
            // the entry now shown in the holder.
            holder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (selectListener != null) {
                        selectListener.onItemChecked(isChecked, dbFile);
                    }
                }
            });
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        // Any topsort value other than 0 shows the top tag.
        if (dbFile.getTopsort() == 0) {
            holder.topSignView.setVisibility(View.GONE);
        } else {
            holder.topSignView.setVisibility(View.VISIBLE);
        }

        // Entries whose isIsfile is false are drawn as folders.
        if (dbFile.isIsfile()) {
            bindFileItem(holder, dbFile);
        } else {
            bindFolderItem(holder, dbFile);
        }

        // bindFileItem has already set the sort handle for file entries. This block sets it for
        // folders too and ends in the same state either way.
        if (sortable) {
            holder.sortIcon.setVisibility(View.VISIBLE);
            // Only ACTION_DOWN reaches the listener, but returning true consumes every event on
            // the handle, so the touch does not also go to the row.
            holder.sortIcon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (selectListener != null) {
                            selectListener.onItemTouch(holder);
                        }
                    }
                    return true;
                }
            });
        } else {
            holder.sortIcon.setVisibility(View.GONE);
        }

        // Both dates must be non-blank and parse as longs, and the text from formatTimeSpan must
        // be non-blank, before the line changes. A parse failure is printed and leaves the line as
        // bindDuration set it.
        if (CommonUtils2.isNotBlank(dbFile.getExpireDate()) && CommonUtils2.isNotBlank(dbFile.getDeleteDate())) {
            try {
                long expiredMillis = Long.parseLong(dbFile.getExpireDate());
                long deletedMillis = Long.parseLong(dbFile.getDeleteDate());
                String expiredElapsedTime = DalneTiaFileUtils.formatTimeSpan(deletedMillis, expiredMillis);
                if (CommonUtils2.isNotBlank(expiredElapsedTime)) {
                    holder.durationView.setVisibility(View.VISIBLE);
                    // sizeView was just set by bindFileItem, which shows it when a size or date
                    // text exists, or hidden by bindFolderItem. The bar separator therefore
                    // appears only when size text precedes it on the line.
                    if (holder.sizeView.getVisibility() == View.VISIBLE) {
                        holder.durationView.setText("|  " + "剩余" + expiredElapsedTime);
                    } else {
                        holder.durationView.setText("剩余" + expiredElapsedTime);
                    }
                } else {
                    holder.durationView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Shows the folder image in place of the file icon; both views are toggled because a recycled
     * holder may last have shown a file.
     */
    public final void bindFolderItem(final ViewHolder holder, DalneTiaFile1 dalneTiaFile) {
        holder.folderIcon.setVisibility(View.VISIBLE);
        holder.icon.setVisibility(View.GONE);

        // 云盘共享文件夹
        if (StringUtils3.isEqual(DalneTiaFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name(), dalneTiaFile.getRestype())) {
            holder.folderIcon.setImageResource(R.drawable.ic_cloud_share_folder);
        } else {
            holder.folderIcon.setImageResource(R.drawable.ic_folder_private);
        }

        // Folders never show a size, so bindCloudItem writes remaining time for them without the
        // bar separator.
        holder.sizeView.setVisibility(View.GONE);
        // durationView is reset here, by hiding it and showing the media length for
        // video or audio. The remaining-time block in bindCloudItem may overwrite it afterwards.
        bindDuration(holder, dalneTiaFile);

    }

    /**
     * Hides the folder image, fills the size line and loads the file icon or thumbnail.
     * bindCloudItem relies on the sizeView visibility this method leaves behind.
     */
    public final void bindFileItem(final ViewHolder holder, DalneTiaFile1 dalneTiaFile) {

        holder.folderIcon.setVisibility(View.GONE);
        // Hidden first so that an exception in the block below leaves the size line hidden instead
        // of visible with a recycled row's text.
        holder.sizeView.setVisibility(View.GONE);
        bindDuration(holder, dalneTiaFile);
        try {
            // A size that fails to parse, including a null one, is printed and treated as 0, which
            // is still passed to FileSizeFormatter.
            double size = 0;
            try {
                size = Double.parseDouble(dalneTiaFile.getSize());
            } catch (Exception e) {
                e.printStackTrace();
            }

            String formattedSize;
            // For SPEED_CLASS entries the size line shows the upload time from formatPostTime
            // instead of a size. If getUploadDate does not parse as a long, the outer catch leaves
            // the line hidden.
            if (StringUtils3.isEqual(dalneTiaFile.getFiletype(), DalneTiaFile1.RES_TYPE.SPEED_CLASS.name())) {
                long sizeInt = Long.parseLong(dalneTiaFile.getUploadDate());
                formattedSize = TimeUtils.formatPostTime(sizeInt);
            } else {
                formattedSize = FileSizeFormatter.format(size);
            }
            // An empty formatted text hides the line, so bindCloudItem then writes remaining time
            // without the separator.
            if (!StringUtils3.isEmpty(formattedSize)) {
                holder.sizeView.setText(formattedSize);
                holder.sizeView.setVisibility(View.VISIBLE);
            } else {
                holder.sizeView.setVisibility(View.GONE);
            }
        } catch ( Exception e) {
            e.printStackTrace();
        }

        int resId = DalneTiaFileUtils.getCloudFileIconRes(context,dalneTiaFile);
        String thumbnail = dalneTiaFile.getThumbnail();
        boolean isImage = DalneTiaFileUtils.isImageCloudFile(dalneTiaFile);
        boolean isVideo = DalneTiaFileUtils.isVideoCloudFile(dalneTiaFile);
        String thumbnailUrl = "";
        // Only image or video entries with a thumbnail get a built URL, with 100, 100 and 50 as
        // the size arguments of buildThumbnailUrl. Every other file passes an empty URL, with the
        // type icon resId in both drawable arguments of the loader.
        if ((isImage || isVideo) && !StringUtils3.isEmpty(thumbnail)) {
            thumbnailUrl = DalneTiaFileUtils.buildThumbnailUrl(thumbnail, 100, 100, 50);
        }
        ImageLoader2.loadImage(context, thumbnailUrl, holder.icon, resId, resId);

        // The icon view is shown last, after bindFolderItem may have hidden it on a recycled
        // holder.
        holder.icon.setVisibility(View.VISIBLE);
        if (sortable) {
            holder.sortIcon.setVisibility(View.VISIBLE);
            holder.sortIcon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (selectListener != null) {
                            selectListener.onItemTouch(holder);
                        }
                    }
                    return true;
                }
            });
        } else {
            holder.sortIcon.setVisibility(View.GONE);

        }
    }

    /**
     * Draws a resource row from the JSON held in extinfo. The type binders only fill what differs
     * per type, so the resets before the dispatch must stay ahead of it.
     */
    public final void bindResourceItem(final ResourceViewHolder holder, DalneTiaFile1 dbFile) {
        // A row with blank extinfo only gets its name, the default icon and no check listener
        // before returning.
        if (StringUtils3.isBlank(dbFile.getExtinfo())) {
            holder.titleView.setText(dbFile.getName());
            loadIcon(holder.icon, R.drawable.ic_resource_default);
            holder.selectorBox.setOnCheckedChangeListener(null);
            return;
        }
        // The dispatch below reads getContents of the parsed Resource, so the runtime type of that
        // object decides which binder runs.
        Resource resource = JsonUtils.fromJson(dbFile.getExtinfo(), Resource.class);
        // These resets undo what binders may have set on a recycled holder: the play tag that
        // bindRss adds to the title, and the self tag, which bindRegion, bindCourse and bindApp
        // only ever show and never hide.
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        holder.titleView.setText(dbFile.getName());
        holder.titleView.setVisibility(View.VISIBLE);
        holder.tagSelfView.setVisibility(View.GONE);
        holder.relatedView.setVisibility(View.GONE);


        // Only a topsign of exactly 1 shows the top tag.
        final boolean topSignFlag = resource.getTopsign() == 1 ? true : false;
        if (topSignFlag) {
            holder.tagTopSignView.setVisibility(View.VISIBLE);
        } else {
            holder.tagTopSignView.setVisibility(View.GONE);
        }

        // Hidden by default and shown again by binders that have a content line, so YunPan, Region
        // and FolderInfo rows end with no content line.
        holder.rlContent.setVisibility(View.GONE);
        Object contents = resource.getContents();
        // The first instanceof that matches wins, so the order of these checks matters only for
        // types that extend one another.
        if (contents instanceof AppInfo) {
            bindApp(holder, resource, (AppInfo) contents);
        } else if (contents instanceof RssChannelInfo) {
            bindRss(holder, resource, (RssChannelInfo) contents);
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
        } else if (contents instanceof ResMicroCourse) {
            bindMicroCourse(holder, resource, (ResMicroCourse) contents);
        } else if (contents instanceof ResNotice) {
            bindNotice(holder, resource, (ResNotice) contents);
        } else if (contents instanceof ResLive) {
            bindLive(holder, resource, (ResLive) contents);
        } else {
            // Contents of any other type, or null contents, fall here: the default icon and a
            // fixed message replace the entry's name as the title.
            loadIcon(holder.icon, R.drawable.ic_resource_default);
            holder.titleView.setText("该版本暂不支持查看");
            holder.titleView.setVisibility(View.VISIBLE);
        }

        // Uses the same listener handling as bindCloudItem: detach the listener, restore the state
        // from selectListener, then attach a listener bound to this row's dbFile.
        if (selectable) {
            holder.selectorBox.setVisibility(View.VISIBLE);
            holder.selectorBox.setOnCheckedChangeListener(null);
            boolean isSeleted = selectListener == null ? false : selectListener.isSelected(dbFile);
            holder.selectorBox.setChecked(isSeleted);
            holder.selectorBox.setEnabled(true);
            holder.selectorBox.setButtonDrawable(R.drawable.checkbox_group_member);

            holder.selectorBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (selectListener != null) {
                        selectListener.onItemChecked(isChecked, dbFile);
                    }
                }
            });
        } else {
            holder.selectorBox.setVisibility(View.GONE);
        }

        if (sortable) {
            holder.sortIcon.setVisibility(View.VISIBLE);
            holder.sortIcon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (selectListener != null) {
                            selectListener.onItemTouch(holder);
                        }
                    }
                    return true;
                }
            });
        } else {
            holder.sortIcon.setVisibility(View.GONE);
        }

        // Unlike bindCloudItem there is no blank check here. A null or non-numeric date throws on
        // parse, the exception is printed, and the content line stays as the type binder left it.
        try {
            long expiredMillis = Long.parseLong(dbFile.getExpireDate());
            long deletedMillis = Long.parseLong(dbFile.getDeleteDate());
            String expiredElapsedTime = DalneTiaFileUtils.formatTimeSpan(deletedMillis, expiredMillis);
            if (CommonUtils2.isNotBlank(expiredElapsedTime)) {
                holder.contentView.setVisibility(View.VISIBLE);
                // When the content line already holds text, the remaining time is appended to it.
                // For example, text X becomes X|  剩余 followed by the span text, with no space
                // before the bar.
                if (CommonUtils2.isNotBlank(holder.contentView.getText())) {
                    StringBuilder builder = new StringBuilder(holder.contentView.getText())
                            .append("|  " + "剩余" + expiredElapsedTime);
                    holder.contentView.setText(builder);
                } else {
                    String expire = "剩余" + expiredElapsedTime;
                    holder.contentView.setText(expire);
                }

            } else {
                holder.contentView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DalneTiaFile1 getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an entry's id changes when the list is reordered or
        // replaced.
        return position;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }


    /**
     * Static accessor for the listener of a given adapter; the field itself is also public.
     */
    public static DalneTiaSelectionListener getSelectListener(CloudBatchEditAdapter adapter) {
        return adapter.selectListener;
    }

    /**
     * Callbacks through which the owner of selection and drag state is asked about rows and told
     * of user actions.
     */
    public interface DalneTiaSelectionListener {

        /**
         * Asked on every bind of a selectable row to restore its check box.
         */
        boolean isSelected(DalneTiaFile1 dbFile);

        /**
         * Called when a bound row's check box changes after binding; it is not called for the
         * state restored during bind, because the listener is detached then.
         */
        void onItemChecked(boolean checked, DalneTiaFile1 dbFile);

        /**
         * Called on ACTION_DOWN on a row's sort handle with that row's holder, which may be a
         * ViewHolder or a ResourceViewHolder.
         */
        void onItemTouch(RecyclerView.ViewHolder holder);
    }

    /**
     * Loads a drawable resource id into the view through Glide, using the adapter's context.
     */
    public final void loadIcon(ImageView ivIcon, int iconID) {
        Glide.with(context).load(iconID).into(ivIcon);
    }

    /**
     * Uses the same thumbnail rule as bindFileItem, with the YunPan variants of the icon and type
     * checks; this loader call passes resId once.
     */
    public final void bindYunPan(ResourceViewHolder holder, Resource resource, YunPan yunPan) {
        int resId = DalneTiaFileUtils.getYunPanIconRes(context, yunPan);;
        String thumbnail = yunPan.getThumbnail();
        boolean isImage = DalneTiaFileUtils.isImageYunPan(yunPan);
        boolean isVideo = DalneTiaFileUtils.isVideoYunPan(yunPan);
        String thumbnailUrl = "";
        if ((isImage || isVideo) && !StringUtils3.isEmpty(thumbnail)) {
            thumbnailUrl = DalneTiaFileUtils.buildThumbnailUrl(thumbnail, 100, 100, 50);
        }
        ImageLoader2.loadImage(context, thumbnailUrl, holder.icon, resId);
    }

    /**
     * The logo is requested as a 120 square through squareUrl. The self tag shows only when the
     * region's creator id equals the current account's puid.
     */
    public final void bindRegion(ResourceViewHolder holder, Resource resource, Region region) {
        String logo = ImageUrlUtils.squareUrl(region.getAppLogo(), 120);
        ImageLoader2.loadImage(context, logo, holder.icon, R.drawable.ic_resource_default);

        if(StringUtils3.isEqual(region.getCreatorId(), AccountManager.getInstance().getAccount().getPuid())){
            holder.tagSelfView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a one-line source description from the SourceConfig and shows it as content, falling
     * back to the resource text.
     */
    public final void bindWeb(ResourceViewHolder holder, Resource resource, ResWeb resWeb) {
        SourceConfig sourceConfig = resWeb.getSourceConfig();
        String sourceDetail = null;
        if (sourceConfig != null) {
            sourceDetail = sourceConfig.getSourceDetail();
            // A detail text supplied by the config is used as it is. Only when it is null is one
            // assembled, and only for the two cataids below.
            if (sourceDetail == null) {
                // Joins author and magazine name with a dot: author A and name M give A.M, and
                // either one alone gives just that value. Neither gives an empty string, which
                // falls back to getResContent below.
                if (StringUtils3.isEqual(resWeb.getSourceConfig().getCataid(), "100000001")) {
                    sourceDetail = "";
                    if (!StringUtils3.isEmpty(sourceConfig.getAuthor())) {
                        sourceDetail += sourceConfig.getAuthor();
                    }
                    if (!StringUtils3.isEmpty(sourceConfig.getMagname())) {
                        if (!StringUtils3.isEmpty(sourceDetail)) {
                            sourceDetail += ".";
                        }
                        sourceDetail += sourceConfig.getMagname();
                    }
                } else if (StringUtils3.isEqual(resWeb.getSourceConfig().getCataid(), "100000006")) {
                    //期刊论文 作者，期刊名称,年月，(期)页
                    sourceDetail = "";
                    // Each present part brings its own punctuation. Author A, name M, year Y,
                    // issue 3 and page 12 give A.M,Y(3):12., while a page alone gives 12. with no
                    // colon.
                    if (!StringUtils3.isEmpty(sourceConfig.getAuthor())) {
                        sourceDetail += sourceConfig.getAuthor() + ".";
                    }
                    if (!StringUtils3.isEmpty(sourceConfig.getMagname())) {
                        sourceDetail += sourceConfig.getMagname() + ",";
                    }
                    if (!StringUtils3.isEmpty(sourceConfig.getYear())) {
                        sourceDetail += sourceConfig.getYear();
                    }
                    if (!StringUtils3.isEmpty(sourceConfig.getIssue())) {
                        sourceDetail += "(" + sourceConfig.getIssue() + ")";
                    }
                    if (!StringUtils3.isEmpty(sourceConfig.getPage())) {
                        if (!StringUtils3.isEmpty(sourceDetail)) {
                            sourceDetail += ":";
                        }
                        sourceDetail += sourceConfig.getPage() + ".";
                    }
                }
            }
        }

        // Covers a null config, a null detail for other cataids, and a supplied or assembled text
        // that is blank.
        if (CommonUtils2.isBlank(sourceDetail)) {
            sourceDetail = resWeb.getResContent();
        }

        // Shows the content line only when some text remains after the fallback.
        if (!StringUtils3.isEmpty(sourceDetail)) {
            holder.contentView.setText(sourceDetail);
            holder.rlContent.setVisibility(View.VISIBLE);
        } else {
            holder.rlContent.setVisibility(View.GONE);
        }
        // The logo is loaded as a 120 square with the web-link drawable as the resource argument.
        final String logo = ImageUrlUtils.squareUrl(resWeb.getResLogo(), 120);
        int iconRes = com.elnoren.mobile.R.drawable.ic_resource_web_link;
        ImageLoader2.loadImage(context, logo, holder.icon, iconRes);
    }

    /**
     * Always shows the content line with the creator, even when the creator value is empty.
     */
    public final void bindVideo(ResourceViewHolder holder, Resource resource, ResVideo video) {
        holder.contentView.setText(video.getCreator());
        holder.rlContent.setVisibility(View.VISIBLE);

        final String logo = ImageUrlUtils.squareUrl(video.getImgUrl(), 120);
        ImageLoader2.loadImage(context, logo, holder.icon, R.drawable.ic_resource_default);
    }

    public final void bindFolder(ResourceViewHolder holder, Resource resource, FolderInfo folderInfo) {
        String logo = folderInfo.getLogopath();

        // Only this cataid loads the folder logo. Other folders show the default icon.
        if (StringUtils3.isEqual(resource.getCataid(), "100000014")) {//文件夹
            // squareUrl asks for a 120 square version of the logo path.
            logo = ImageUrlUtils.squareUrl(logo, 120);
            ImageLoader2.loadImage(context, logo, holder.icon, R.drawable.ic_resource_default);
        } else {
            loadIcon(holder.icon, R.drawable.ic_resource_default);
        }
    }

    /**
     * Shows teacherfactor as content without a blank check, and shows the self tag when createrid
     * equals the current account's puid. The logo is the course image as a 120 square.
     */
    public final void bindCourse(ResourceViewHolder holder, Resource resource, Course course) {
        String content = course.teacherfactor;
        holder.contentView.setText(content);
        holder.rlContent.setVisibility(View.VISIBLE);


        if (StringUtils3.isEqual(course.createrid, AccountManager.getInstance().getAccount().getPuid())) {
            holder.tagSelfView.setVisibility(View.VISIBLE);
        }

        final String logo = ImageUrlUtils.squareUrl(course.imageurl, 120);
        ImageLoader2.loadImage(context, logo, holder.icon, R.drawable.ic_resource_default);
    }

    /**
     * Reads everything from the embedded course, so clazz.course must be set; a blank
     * teacherfactor hides the content line.
     */
    public final void bindClazz(ResourceViewHolder holder, Resource resource, Clazz clazz) {
        String content = clazz.course.teacherfactor;
        if (!StringUtils3.isBlank(content)) {
            holder.contentView.setText(content);
            holder.rlContent.setVisibility(View.VISIBLE);
        } else {
            holder.rlContent.setVisibility(View.GONE);
        }

        final String logo = ImageUrlUtils.squareUrl(clazz.course.imageurl, 120);
        ImageLoader2.loadImage(context, logo, holder.icon, R.drawable.ic_resource_default);
    }

    public final void bindRss(ResourceViewHolder holder, Resource resource, RssChannelInfo rssChannelInfo) {
        // An empty logoUrl falls back to imgUrl before the chosen URL is squared to 120.
        String logo = rssChannelInfo.getLogoUrl();
        logo = StringUtils3.isEmpty(logo) ? rssChannelInfo.getImgUrl() : logo;
        logo = ImageUrlUtils.squareUrl(logo, 120);

        int iconRes = R.drawable.ic_resource_default;

        // The play tag is placed as the right compound drawable of the title. bindResourceItem
        // clears compound drawables before dispatch, so the tag does not carry over to other rows.
        if (StringUtils3.isEqual(resource.getCataid(), "100000011")) {//视频
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.elnoren.mobile.R.drawable.ic_play_tag, 0);
            holder.contentView.setText(rssChannelInfo.getVideoOwner());
            holder.rlContent.setVisibility(View.VISIBLE);
            iconRes = R.drawable.ic_resource_default;
            ImageLoader2.loadImage(context, logo, holder.icon, iconRes);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000012")) {//音频
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.elnoren.mobile.R.drawable.ic_play_tag, 0);
            // Shows the episode count; for example, episode 12 gives 共12集.
            holder.contentView.setText("共" + rssChannelInfo.getEpisode() + "集");
            holder.rlContent.setVisibility(View.VISIBLE);
            // Voice
            iconRes = com.elnoren.mobile.R.drawable.iv_audio_nomal;
            ImageLoader2.loadImage(context, logo, holder.icon, iconRes);
        } else {
            // Any other cataid shows the logo with the default resource and no content line.
            ImageLoader2.loadImage(context, logo, holder.icon, iconRes);
        }
    }

    /**
     * The icon resource comes from getAppIcon, and only the two cataids below fill the content
     * line. Other apps keep it hidden, as bindResourceItem left it.
     */
    public final void bindApp(ResourceViewHolder holder, final Resource resource, AppInfo appInfo) {
        int iconRes = getAppIcon(appInfo);

        final String logo = ImageUrlUtils.squareUrl(appInfo.getLogoUrl(), 120);

        ImageLoader2.loadImage(context, logo, holder.icon, iconRes);

        if (StringUtils3.isEqual(appInfo.getCataId(), "100000001")) {//图书
            final String author = appInfo.getAuthor();
            if (!StringUtils3.isBlank(author)) {
                holder.contentView.setText(author);
                holder.rlContent.setVisibility(View.VISIBLE);
            } else {
                holder.rlContent.setVisibility(View.GONE);
            }
            // The self tag needs otherConfigs to be present and its puid to equal the current
            // account's puid.
            if (appInfo.getOtherConfigs() != null && StringUtils3.isEqual(appInfo.getOtherConfigs().getPuid(), AccountManager.getInstance().getAccount().getPuid())) {//是否是我的图书
                holder.tagSelfView.setVisibility(View.VISIBLE);
            }
        } else if (StringUtils3.isEqual(appInfo.getCataId(), "100000006")) {//文章
            final String unit = appInfo.getUnit();
            if (!StringUtils3.isBlank(unit)) {
                holder.contentView.setText(unit);
                holder.rlContent.setVisibility(View.VISIBLE);
            } else {
                holder.rlContent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks the app id against a fixed value and string resources in order, and the first match
     * wins. The cataid check runs only if no id matched, and the default icon is returned
     * otherwise.
     */
    public final int getAppIcon(AppInfo appInfo) {
        int iconRes = R.drawable.ic_resource_default;

        if (StringUtils3.isEqual(appInfo.getAppId(), "tushu")) {//我的图书
            iconRes = com.elnoren.mobile.R.drawable.home_icon_bookshelf;
        } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_res_book_mark))) {//书签
            iconRes = com.elnoren.mobile.R.drawable.ic_resource_bookmark;
        } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_res_course))) {//收藏的课程
            iconRes = com.elnoren.mobile.R.drawable.ic_resource_course;
        } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_res_cloud))) {//云盘
            iconRes = com.elnoren.mobile.R.drawable.ic_resource_cloud;
        } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_res_down))) {//下载中心
            iconRes = com.elnoren.mobile.R.drawable.img_downloadcenter;
        } else if (StringUtils3.isEqual(appInfo.getCataId(), "0") || StringUtils3.isEqual(appInfo.getCataId(), "100000009") || StringUtils3.isEqual(appInfo.getCataId(), "100000003")) {//应用
            iconRes = com.elnoren.mobile.R.drawable.home_icon_default;
        }
        return iconRes;
    }

    /**
     * Shows a fixed local topic icon and the creator's name as content.
     */
    public final void bindTopic(ResourceViewHolder holder, Resource resource, ResTopic resTopic) {
        loadIcon(holder.icon, R.drawable.ic_resource_topic_40dp);
        holder.contentView.setText(resTopic.getCreaterName());
        holder.rlContent.setVisibility(View.VISIBLE);
    }

    /**
     * Same pattern as bindTopic, with the note icon.
     */
    public final void bindNote(ResourceViewHolder holder, Resource resource, ResNote resTopic) {
        loadIcon(holder.icon, com.elnoren.mobile.R.drawable.ic_resource_note_40dp);
        holder.contentView.setText(resTopic.getCreaterName());
        holder.rlContent.setVisibility(View.VISIBLE);
    }

    /**
     * Maps the opened state to a sharing label: 1 or 2 give 部分共享, 3 gives 公开, and 0 or any other
     * value gives 私有. The line is always shown.
     */
    public final void bindNoteBook(ResourceViewHolder holder, Resource resource, NoteBook resTopic) {
        loadIcon(holder.icon, com.elnoren.mobile.R.drawable.ic_resource_note_folder);
        if (resTopic.getOpenedState() == 1 || resTopic.getOpenedState() == 2) {
            holder.contentView.setText("部分共享");
        } else if (resTopic.getOpenedState() == 3) {
            holder.contentView.setText("公开");
        } else {
            holder.contentView.setText("私有");
        }
        holder.rlContent.setVisibility(View.VISIBLE);
    }

    /**
     * The cover URL is passed to the loader unchanged, without squareUrl. An insert time of 0 or
     * less hides the content line, and any positive time is shown through formatUpdateTime.
     */
    public final void bindMicroCourse(ResourceViewHolder holder, Resource resource, ResMicroCourse resMicroCourse) {
        final String logo = resMicroCourse.getCover();
        ImageLoader2.loadImage(context, logo, holder.icon, R.drawable.ic_resource_default);
        try {
            long time = resMicroCourse.getInsertTime();
            if (time > 0) {
                String parseMillisTime = TimeUtils.formatUpdateTime(resMicroCourse.getInsertTime());
                holder.contentView.setText(parseMillisTime);
                holder.rlContent.setVisibility(View.VISIBLE);
            } else {
                holder.rlContent.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the logo as given and always shows the creator's name as content.
     */
    public final void bindNotice(ResourceViewHolder holder, Resource resource, ResNotice resNotice) {
        final String logo = resNotice.getLogo();
        ImageLoader2.loadImage(context, logo, holder.icon, R.drawable.ic_resource_default);
        boolean hasTitle = false;
        if (!CommonUtils2.isBlank(resNotice.getTitle())) {
            hasTitle = true;
        } else {
            if (resNotice.getSourceType() != 0) {
                hasTitle = true;
            }
        }
        holder.contentView.setText(resNotice.getCreaterName());
        holder.rlContent.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a fixed live icon and the subtitle as content, hiding the line when the subtitle is
     * blank.
     */
    public final void bindLive(ResourceViewHolder holder, Resource resource, ResLive resLive) {
        loadIcon(holder.icon, com.elnoren.mobile.R.drawable.ic_resource_live);
        boolean hasTitle = false;
        if (!StringUtils3.isBlank(resLive.getTitle())) {
            hasTitle = true;
        }

        String channelName = resLive.getSubTitle();

        if (StringUtils3.isBlank(channelName)) {
            holder.rlContent.setVisibility(View.GONE);
        } else {
            holder.contentView.setText(channelName);
            holder.rlContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null list keeps the current one, but every row is still redrawn. Otherwise the given list
     * object replaces files, and all rows rebind with the current selectable and sortable flags.
     */
    public void updateList(List<DalneTiaFile1> allCloudList) {
        if (allCloudList != null) {
            this.files = allCloudList;
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the views of a file or folder row, looked up by id from cloud_batch_list_item.
     * bindCloudItem and its helpers set every field's visibility or content on each bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public CheckBox checkBox;
        public RoundedImageView icon;
        public ImageView folderIcon;
        public TextView nameView;
        public ImageView sortIcon;
        public TextView sizeView;
        public TextView topSignView;
        public TextView durationView;

        public ViewHolder(View convertView) {
            super(convertView);
            checkBox = (CheckBox) convertView.findViewById(com.elnoren.mobile.R.id.cb_selector);
            icon = (RoundedImageView) convertView.findViewById(com.elnoren.mobile.R.id.icon_file);
            folderIcon = (ImageView) convertView.findViewById(com.elnoren.mobile.R.id.icon_folder);
            nameView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_name);
            sizeView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_size);
            sortIcon = (ImageView) convertView.findViewById(com.elnoren.mobile.R.id.iv_sort);
            topSignView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_tag_top_sign);
            durationView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_duration);
        }
    }

    /**
     * Holds the views of a resource row, looked up by id from item_cloud_resource. Both row
     * layouts use the ids cb_selector and iv_sort for the check box and the sort handle.
     */
    public static class ResourceViewHolder extends RecyclerView.ViewHolder {

        /**
         * Declared here as well as in RecyclerView.ViewHolder and set in the constructor to the
         * same view passed to super, so both names reach the row root.
         */
        public View itemView;
        public RoundedImageView icon;
        public TextView titleView;
        public View tagsView;
        public TextView tagSelfView;
        public TextView tagTopSignView;
        public TextView contentView;
        public View rlContent;
        public View sideContent;
        public TextView relatedView;
        public TextView folderView;
        public CheckBox selectorBox;
        public ImageView sortIcon;

        public ResourceViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            icon = (RoundedImageView) itemView.findViewById(com.elnoren.mobile.R.id.iv_icon);
            titleView = (TextView) this.itemView.findViewById(com.elnoren.mobile.R.id.tv_title);
            tagsView = this.itemView.findViewById(com.elnoren.mobile.R.id.tags);
            tagSelfView = (TextView) this.itemView.findViewById(com.elnoren.mobile.R.id.tv_tag_self);
            tagTopSignView = (TextView) this.itemView.findViewById(com.elnoren.mobile.R.id.tv_tag_top_sign);
            contentView = (TextView) this.itemView.findViewById(com.elnoren.mobile.R.id.tv_content);
            rlContent = this.itemView.findViewById(com.elnoren.mobile.R.id.rl_content);
            sideContent = this.itemView.findViewById(com.elnoren.mobile.R.id.side_content);
            relatedView = (TextView) this.itemView.findViewById(com.elnoren.mobile.R.id.tv_related);
            folderView = (TextView) this.itemView.findViewById(com.elnoren.mobile.R.id.tv_folder);
            selectorBox = (CheckBox) this.itemView.findViewById(com.elnoren.mobile.R.id.cb_selector);
            sortIcon = (ImageView) this.itemView.findViewById(com.elnoren.mobile.R.id.iv_sort);
        }
    }

    /**
     * Hides the duration line first, then shows it only for video or audio entries with a positive
     * duration.
     */
    public final void bindDuration(ViewHolder holder, DalneTiaFile1 dalneTiaFile) {
        holder.durationView.setVisibility(View.GONE);
        boolean isVideo = DalneTiaFileUtils.isVideoCloudFile(dalneTiaFile);
        boolean isAudio = DalneTiaFileUtils.isAudioCloudFile(dalneTiaFile);
        long duration = dalneTiaFile.getDuration();
        if ((isVideo || isAudio) && duration > 0) {
            // The duration is treated as seconds and turned into milliseconds for the formatter;
            // for example, 95 becomes 95000. The formatter gets format TT and 2 as its level
            // argument.
            duration *= 1000;
            String time = TimeFormatter.formatDurationWithLevel(
                    duration, TimeFormatter.Format.TT, 2);
            holder.durationView.setText(time);
            holder.durationView.setVisibility(View.VISIBLE);
        }
    }

}
