/*
 * Feeds a RecyclerView with one flat list built from three sources: the user's own resources
 * first, then an optional tab bar row, then one of three recommendation lists chosen by the tab
 * field. getItemCount, getItemViewType and getItem all use the same position arithmetic
 * (resources, then one bar row when headerTexts is non-empty, then the active recommend list), so
 * any change to that order must be made in all three. onCreateViewHolder maps view types to five
 * holder classes, and onBindViewHolder dispatches by holder class to bind methods. bindResource
 * then dispatches again on the runtime type of Resource.getContents(). User actions such as long
 * press, folder, favor, more and tab clicks are reported through ResourceCallback, and tab clicks
 * also change the shared tab field.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;

import com.bumptech.glide.Glide;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.ExcellentCourse;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.bean.SourceConfig;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.attention.model.SharedData;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.ui.HisSubscripeDataFragment;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.R;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Recommendation view types are single bits from 1024 up, above every bit used by the folder
     * and item types, so no recommend type can equal any folder or item type.
     */
    public static final int VIEW_TYPE_RECOMMEND_BAR = 1024;
    public static final int VIEW_TYPE_RECOMMEND_RESOURCE = 2048;
    public static final int VIEW_TYPE_RECOMMEND_COLLECTION = 4096;
    public static final int VIEW_TYPE_RECOMMEND_STUDY_ROOM = 8192;

    /**
     * Bit values that are summed below into the folder and item view types. For example
     * VIEW_TYPE_FOLDER is 16+8+4+1 = 29 and VIEW_TYPE_FOLDER_TOP is 16+8+4+2 = 30.
     */
    public static final int FLAG_VALUE_1 = 1;
    public static final int FLAG_VALUE_2 = 2;
    public static final int FLAG_VALUE_4 = 4;
    public static final int FLAG_VALUE_8 = 8;
    public static final int FLAG_VALUE_16 = 16;
    public static final int FLAG_VALUE_32 = 32;
    public static final int FLAG_VALUE_64 = 64;
    public static final int FLAG_VALUE_128 = 128;
    public static final int FLAG_VALUE_256 = 256;
    public static final int FLAG_VALUE_512 = 512;
    public static final int VIEW_TYPE_FOLDER = FLAG_VALUE_16 + FLAG_VALUE_8 + FLAG_VALUE_4 + FLAG_VALUE_1;
    public static final int VIEW_TYPE_FOLDER_TOP = FLAG_VALUE_16 + FLAG_VALUE_8 + FLAG_VALUE_4 + FLAG_VALUE_2;
    /**
     * ITEM = 256+128+32 = 416, ITEM_SHARED = 512+128+32 = 672, ITEM_TOP = 256+128+64 = 448,
     * ITEM_TOP_SHARED = 512+128+64 = 704. The 512 bit replaces 256 for the shared variant, and 64
     * replaces 32 for the pinned variant. The four distinct values keep separate recycling pools
     * even though they inflate the same layout.
     */
    public static final int VIEW_TYPE_ITEM = FLAG_VALUE_256 + FLAG_VALUE_128 + FLAG_VALUE_32;
    public static final int VIEW_TYPE_ITEM_SHARED = FLAG_VALUE_512 + FLAG_VALUE_128 + FLAG_VALUE_32;
    public static final int VIEW_TYPE_ITEM_TOP = FLAG_VALUE_256 + FLAG_VALUE_128 + FLAG_VALUE_64;
    public static final int VIEW_TYPE_ITEM_TOP_SHARED = FLAG_VALUE_512 + FLAG_VALUE_128 + FLAG_VALUE_64;

    public Context context;
    /**
     * Rows 0 to size-1 of the list. getItemViewType reads each entry's cataid, topsign and
     * contents on every call, so changes to an entry's fields can change its row type.
     */
    public List<Resource> resources;
    /**
     * Only its emptiness is read in this adapter: a non-empty list adds exactly one recommend bar
     * row right after the resources.
     */
    public List<String> headerTexts = new ArrayList<>();
    /**
     * Value 1 makes bindResource show the parent folder link and hide the related button. Any
     * other value hides the folder link and shows the related button for cataid "100000001".
     */
    public int mode;
    public ResourceCallback callback;
    public com.elnoren.study.contacts.PersonGroupDataManager contactsManager;

    public List<Resource> recommendResources = new ArrayList<>();
    public List<SharedData> recommendCollections = new ArrayList<>();
    /**
     * Unlike the two lists above it has no default value, so it is set only by the constructor.
     */
    public List<TalentData> recommendTalents;

    /**
     * Selects which recommend list follows the bar: 0 resources, 1 collections, 2 talents. Any
     * other value adds no recommend rows. It is written by the bar's label clicks and read by
     * getItemCount, getItemViewType and bindRecommendBar.
     */
    public int tab = 0;

    /**
     * Keeps the caller's lists by reference, so later changes the caller makes to them change the
     * count and positions once the RecyclerView is notified.
     */
    public ResourceAdapter(Context context, List<Resource> resources, List<String> headerTexts, List<Resource> recommendResources, List<SharedData> recommendCollections, List<TalentData> recommendTalents) {
        this.context = context;
        this.resources = resources;
        this.headerTexts = headerTexts;
        this.recommendResources = recommendResources;
        this.recommendCollections = recommendCollections;
        this.recommendTalents = recommendTalents;

        // Fetched once and used in the recommend collection and talent rows to look up a display
        // name by uid or puid.
        contactsManager = com.elnoren.study.contacts.PersonGroupDataManager.getInstance(context);
    }

    /**
     * Takes effect only when item rows are next bound; nothing is redrawn here.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Click handlers read this field when the click happens, so a callback set later still reaches
     * rows that were bound earlier.
     */
    public void setCallback(ResourceCallback callback) {
        this.callback = callback;
    }

    /**
     * Maps an adapter position back to its data object. Resource rows index resources directly.
     * Recommend rows subtract resources.size() plus one bar row when headerTexts is non-empty:
     * with 5 resources and headers present, position 6 becomes index 0 of the active list. The bar
     * row returns null.
     */
    public Object getItem(int position) {
        Object object = null;
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_FOLDER || viewType == VIEW_TYPE_FOLDER_TOP ||
                viewType == VIEW_TYPE_ITEM || viewType == VIEW_TYPE_ITEM_TOP || viewType == VIEW_TYPE_ITEM_SHARED || viewType == VIEW_TYPE_ITEM_TOP_SHARED) {
            object = resources.get(position);
        } else if (viewType == VIEW_TYPE_RECOMMEND_RESOURCE) {
            // The same offset is repeated in the two branches below and must match the bar logic
            // in getItemCount and getItemViewType.
            int index = position - resources.size() - (headerTexts.isEmpty() ? 0 : 1);
            object = recommendResources.get(index);
        } else if (viewType == VIEW_TYPE_RECOMMEND_COLLECTION) {
            int index = position - resources.size() - (headerTexts.isEmpty() ? 0 : 1);
            object = recommendCollections.get(index);
        } else if (viewType == VIEW_TYPE_RECOMMEND_STUDY_ROOM) {
            int index = position - resources.size() - (headerTexts.isEmpty() ? 0 : 1);
            object = recommendTalents.get(index);
        }
        return object;
    }

    @Override
    public int getItemCount() {
        // Worked count: 5 resources, non-empty headers and tab 1 with 3 collections give 5 + 1 + 3
        // = 9 rows. With empty headers the recommend rows follow the resources directly and there
        // is no bar.
        int count = resources.size() + (headerTexts.isEmpty() ? 0 : 1);
        if (tab == 0) {
            count += recommendResources.size();
        } else if (tab == 1) {
            count += recommendCollections.size();
        } else if (tab == 2) {
            count += recommendTalents.size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Starts as VIEW_TYPE_FOLDER. The final else leaves it unchanged only for a tab outside 0
        // to 2, and in that case getItemCount adds no rows past the bar.
        int viewType = VIEW_TYPE_FOLDER;
        if (position < resources.size()) {
            Resource resource = resources.get(position);
            // Cataid "100000017" marks a folder row, and bindFolder later casts its contents to
            // FolderInfo. Topsign 1 chooses the pinned folder type.
            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                if (resource.getTopsign() == 1) {
                    viewType = VIEW_TYPE_FOLDER_TOP;
                } else {
                    viewType = VIEW_TYPE_FOLDER;
                }
            } else {
                boolean sticked = resource.getTopsign() == 1;
                // True only when the contents are an AppInfo whose creator puid equals the
                // signed-in account's puid. It selects the shared variant of the item type. Other
                // content types and a null other-configs object leave it false.
                boolean readed = false;

                Object object = resource.getContents();
                if (object instanceof AppInfo) {
                    AppInfo appInfo = (AppInfo) object;
                    if (appInfo.getOtherConfigs() != null) {
                        readed = StringUtils3.isEqual(appInfo.getOtherConfigs().getCreatorPuid(), AccountManager.getInstance().getAccount().getPuid());
                    }
                }

                // The two flags yield four types: pinned and own gives 704, pinned only gives 448,
                // own only gives 672, and neither gives 416.
                if (sticked) {
                    viewType = readed ? VIEW_TYPE_ITEM_TOP_SHARED : VIEW_TYPE_ITEM_TOP;
                } else {
                    viewType = readed ? VIEW_TYPE_ITEM_SHARED : VIEW_TYPE_ITEM;
                }
            }
        } else if (position < resources.size() + (headerTexts.isEmpty() ? 0 : 1)) {
            viewType = VIEW_TYPE_RECOMMEND_BAR;
        } else {
            if (tab == 0) {
                viewType = VIEW_TYPE_RECOMMEND_RESOURCE;
            } else if (tab == 1) {
                viewType = VIEW_TYPE_RECOMMEND_COLLECTION;
            } else if (tab == 2) {
                viewType = VIEW_TYPE_RECOMMEND_STUDY_ROOM;
            }
        }
        return viewType;
    }

    /**
     * Dispatches on the holder's class rather than the view type, so all four item types reach
     * bindResource and both folder types reach bindFolder. Each cast relies on getItem returning
     * the object type that matches that holder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FolderHolder) {
            Resource resource = (Resource) getItem(position);
            bindFolder((FolderHolder) holder, resource);
        } else if (holder instanceof ResourceHolder) {
            Resource resource = (Resource) getItem(position);
            bindResource((ResourceHolder) holder, resource);
        } else if (holder instanceof RecommendBarHolder) {
            // The bar row has no data object; it reads only the tab field.
            bindRecommendBar((RecommendBarHolder) holder);
        } else if (holder instanceof RecommendResourceHolder) {
            Resource resource = (Resource) getItem(position);
            bindRecommendResource((RecommendResourceHolder) holder, resource);
        } else if (holder instanceof SharedHolder) {
            SharedData sharedData = (SharedData) getItem(position);
            bindRecommendCollection((SharedHolder) holder, sharedData);
        } else if (holder instanceof TalentHolder) {
            TalentData talentData = (TalentData) getItem(position);
            bindRecommendTalent((TalentHolder) holder, talentData);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both folder types share one layout, and all four item types share another.
        if (viewType == VIEW_TYPE_FOLDER || viewType == VIEW_TYPE_FOLDER_TOP) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(com.elnoren.mobile.R.layout.item_resource_adapter_folder, parent, false);
            return new FolderHolder(itemView);
        } else if (viewType == VIEW_TYPE_ITEM || viewType == VIEW_TYPE_ITEM_TOP || viewType == VIEW_TYPE_ITEM_SHARED || viewType == VIEW_TYPE_ITEM_TOP_SHARED) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(com.elnoren.mobile.R.layout.item_resource_adapter, parent, false);
            return new ResourceHolder(itemView);
        } else if (viewType == VIEW_TYPE_RECOMMEND_BAR) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(com.elnoren.mobile.R.layout.resource_list_recommend_bar, parent, false);
            return new RecommendBarHolder(itemView);
        } else if (viewType == VIEW_TYPE_RECOMMEND_RESOURCE) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(com.elnoren.mobile.R.layout.item_resource_adapter_recommend_resource, parent, false);
            return new RecommendResourceHolder(itemView);
        } else if (viewType == VIEW_TYPE_RECOMMEND_COLLECTION) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(com.elnoren.mobile.R.layout.item_resource_adapter_recommend_collections, parent, false);
            return new SharedHolder(itemView);
        } else {
            // Reached by VIEW_TYPE_RECOMMEND_STUDY_ROOM and by any view type not matched above.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(com.elnoren.mobile.R.layout.item_resource_adapter_recommend_study_room, parent, false);
            return new TalentHolder(itemView);
        }
    }

    /**
     * Picks a local fallback icon for an app row. The "tushu" app id and four app ids stored in
     * string resources get their own drawables. Otherwise cataId "0", "100000009" or "100000003"
     * gets the home default, and anything else gets ic_resource_default. App id checks run first,
     * so an app id match wins over its cataId.
     */
    public final int getAppIconRes(AppInfo appInfo) {
        int appIconId = R.drawable.ic_resource_default;
        if (StringUtils3.isEqual(appInfo.getAppId(),"tushu")) {
            appIconId = com.elnoren.mobile.R.drawable.home_icon_bookshelf;
        } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_res_book_mark))) {
            appIconId = com.elnoren.mobile.R.drawable.ic_resource_bookmark;
        } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_res_course))) {
            appIconId = com.elnoren.mobile.R.drawable.ic_resource_course;
        } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_res_cloud))) {
            appIconId = com.elnoren.mobile.R.drawable.ic_resource_cloud;
        } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_res_down))) {
            appIconId = com.elnoren.mobile.R.drawable.img_downloadcenter;
        } else if (StringUtils3.isEqual(appInfo.getCataId(), "0")
                || StringUtils3.isEqual(appInfo.getCataId(), "100000009")
                || StringUtils3.isEqual(appInfo.getCataId(), "100000003")) {
            appIconId = com.elnoren.mobile.R.drawable.home_icon_default;
        }
        return appIconId;
    }

    public final void bindResource(ResourceHolder holder, final Resource resource) {
        // Holders are recycled, so the title, its end drawable, the self tag and the content line
        // are hidden or cleared here before the per-type binder runs. Most binders only turn views
        // on, so without this reset a previous row's tag, subtitle or play marker would stay
        // visible.
        holder.title.setVisibility(View.GONE);
        holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        holder.tagSelf.setVisibility(View.GONE);
        if (resource.getTopsign() == 1) {
            holder.tagTopSign.setVisibility(View.VISIBLE);
        } else {
            holder.tagTopSign.setVisibility(View.GONE);
        }
        holder.content.setVisibility(View.GONE);

        // The first matching instanceof branch chooses the binder. Each binder fills the title,
        // the icon and optionally the content line and self tag.
        Object object = resource.getContents();
        if (object instanceof AppInfo) {
            AppInfo data = (AppInfo) object;
            bindApp(holder, resource, data);
        } else if (object instanceof RssChannelInfo) {
            RssChannelInfo data = (RssChannelInfo) object;
            bindRss(holder, resource, data);
        } else if (object instanceof Clazz) {
            Clazz data = (Clazz) object;
            bindClazz(holder, resource, data);
        } else if (object instanceof Course) {
            Course data = (Course) object;
            bindCourse(holder, resource, data);
        } else if (object instanceof FolderInfo) {
            FolderInfo data = (FolderInfo) object;
            bindFolderInfo(holder, resource, data);
        } else if (object instanceof ResVideo) {
            ResVideo data = (ResVideo) object;
            bindVideo(holder, resource, data);
        } else if (object instanceof ResWeb) {
            ResWeb data = (ResWeb) object;
            bindWeb(holder, resource, data);
        } else if (object instanceof Region) {
            Region data = (Region) object;
            bindRegion(holder, resource, data);
        } else if (object instanceof YunPan) {
            YunPan data = (YunPan) object;
            bindYunPan(holder, resource, data);
        } else if (object instanceof ResTopic) {
            ResTopic data = (ResTopic) object;
            bindTopic(holder, resource, data);
        } else if (object instanceof ResNote) {
            ResNote data = (ResNote) object;
            bindNote(holder, resource, data);
        } else if (object instanceof NoteBook) {
            NoteBook data = (NoteBook) object;
            bindNoteBook(holder, resource, data);
        } else if (object instanceof ResMicroCourse) {
            ResMicroCourse data = (ResMicroCourse) object;
            bindMicroCourse(holder, resource, data);
        } else if (object instanceof ResNotice) {
            ResNotice data = (ResNotice) object;
            bindNotice(holder, resource, data);
        } else if (object instanceof ExcellentCourse) {
            ExcellentCourse data = (ExcellentCourse) object;
            bindExcellentCourse(holder, resource, data);
        } else if (object instanceof ResLive) {
            ResLive data = (ResLive) object;
            bindLive(holder, resource, data);
        } else {
            // Content types with no branch get the default icon and a fixed notice in the title.
            loadIcon(holder.icon, R.drawable.ic_resource_default);
            holder.title.setText("该版本暂不支持查看");
            holder.title.setVisibility(View.VISIBLE);
        }

        // Mode 1 hides the related button and shows the parent folder's name. A parent's contents
        // must be a FolderInfo, because they are cast without a check.
        if (mode == 1) {
            holder.related.setVisibility(View.GONE);
            long cfid = -1;
            String folderName = null;
            if (resource.getParent() != null) {
                FolderInfo parentFolder = (FolderInfo) resource.getParent().getContents();
                cfid = parentFolder.getCfid();
                folderName = parentFolder.getFolderName();
            }
            if (folderName != null) {
                holder.folder.setText(folderName);
                // Because folderName is non-null only when a parent exists, this grey, unclickable
                // branch is taken only for a parent FolderInfo whose cfid is -1.
                if (cfid == -1) {
                    holder.folder.setTextColor(0xff999999);
                    holder.folder.setOnClickListener(null);
                } else {
                    holder.folder.setTextColor(0xff0099ff);
                    // The callback and parent are read when the click happens, not when the row is
                    // bound.
                    holder.folder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callback != null && resource.getParent() != null) {
                                callback.onParentFolderClick(resource.getParent());
                            }
                        }
                    });
                }
                holder.folder.setVisibility(View.VISIBLE);
            } else {
                holder.folder.setVisibility(View.GONE);
            }

        } else {
            holder.folder.setVisibility(View.GONE);
            // Outside mode 1, only resources with cataid "100000001" get the related button, which
            // reports the resource through onActionClick.
            if (StringUtils3.isEqual(resource.getCataid(), "100000001")) {
                holder.related.setVisibility(View.VISIBLE);
                holder.related.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onActionClick(resource);
                        }
                    }
                });
            } else {
                holder.related.setVisibility(View.GONE);
            }
        }

        // Set again on every bind so a recycled view never keeps the previous row's resource.
        // Returning true consumes the long press even when no callback is set.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (callback != null) {
                    callback.onItemLongPress(resource);
                }
                return true;
            }
        });
    }

    /**
     * Only cataid "100000014" loads the folder's logo, sized through ImageUrlUtils.squareUrl with
     * 120. Every other folder item shows the default icon through Glide.
     */
    public final void bindFolderInfo(ResourceHolder holder, Resource resource, FolderInfo data) {
        holder.title.setText(data.getFolderName());
        holder.title.setVisibility(View.VISIBLE);
        if (StringUtils3.isEqual(resource.getCataid(), "100000014")) {
            String thumb = data.getLogopath();
            thumb = ImageUrlUtils.squareUrl(thumb, 120);
            ImageLoader2.loadImage(context, thumb, holder.icon, R.drawable.ic_resource_default);
        } else {
            loadIcon(holder.icon, R.drawable.ic_resource_default);
        }
    }

    public final void bindYunPan(ResourceHolder holder, Resource resource, YunPan data) {
        // The file-type icon from DalneTiaFileUtils, used as the placeholder for the thumbnail
        // load below.
        int resId = DalneTiaFileUtils.getYunPanIconRes(context, data);
        String thumb = data.getThumbnail();
        // By operator precedence this reads (not image and not video) or blank thumbnail. Only
        // image or video files with a non-blank thumbnail get a thumbnail URL built with arguments
        // 100, 100 and 50. All other files pass an empty URL, and resId is their placeholder.
        if (!DalneTiaFileUtils.isImageYunPan(data) && !DalneTiaFileUtils.isVideoYunPan(data) || StringUtils3.isBlank(thumb)) {
            thumb = "";
        } else {
            thumb = DalneTiaFileUtils.buildThumbnailUrl(thumb, 100, 100, 50);
        }
        ImageLoader2.loadImage(context, thumb, holder.icon, resId);
        holder.title.setText(data.getName());
        holder.title.setVisibility(View.VISIBLE);
    }

    public final void bindTopic(ResourceHolder holder, Resource resource, ResTopic data) {
        loadIcon(holder.icon, R.drawable.ic_resource_topic_40dp);
        holder.title.setText(data.getTitle());
        holder.title.setVisibility(View.VISIBLE);

        // The creator name becomes the subtitle, undoing the hide done by bindResource.
        holder.content.setText(data.getCreaterName());
        holder.content.setVisibility(View.VISIBLE);
    }

    public final void bindNote(ResourceHolder holder, Resource resource, ResNote data) {
        loadIcon(holder.icon, com.elnoren.mobile.R.drawable.ic_resource_note_40dp);
        holder.title.setText(data.getTitle());
        holder.title.setVisibility(View.VISIBLE);

        holder.content.setText(data.getCreaterName());
        holder.content.setVisibility(View.VISIBLE);
    }

    public final void bindNoteBook(ResourceHolder holder, Resource resource, NoteBook data) {
        loadIcon(holder.icon, com.elnoren.mobile.R.drawable.ic_resource_note_folder);
        holder.title.setText(data.getName());
        holder.title.setVisibility(View.VISIBLE);

        // Opened states 1 and 2 share one label and 3 has its own. Every other value, including 0
        // and negatives, falls through to the third label.
        if (data.getOpenedState() == 1 || data.getOpenedState() == 2) {
            holder.content.setText("部分共享");
        } else if (data.getOpenedState() == 3) {
            holder.content.setText("公开");
        } else {
            holder.content.setText("私有");
        }
        holder.content.setVisibility(View.VISIBLE);
    }

    public final void bindMicroCourse(ResourceHolder holder, Resource resource, ResMicroCourse data) {
        // The cover URL is passed unresized, unlike most binders, which go through squareUrl.
        ImageLoader2.loadImage(context, data.getCover(), holder.icon, R.drawable.ic_resource_default);
        holder.title.setText(data.getTitle());
        holder.title.setVisibility(View.VISIBLE);

        // Formatting runs inside try, so an exception from TimeUtils only prints a stack trace.
        // Because it would be thrown before setText, the content line then stays hidden as
        // bindResource left it.
        try {
            if (data.getInsertTime() > 0) {
                String subTitle = TimeUtils.formatUpdateTime(data.getInsertTime());
                holder.content.setText(subTitle);
                holder.content.setVisibility(View.VISIBLE);
            } else {
                holder.content.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public final void bindRegion(ResourceHolder holder, Resource resource, com.elnoren.mobile.attachment.model.Region data) {
        // The app logo is resized through squareUrl with 120 before loading.
        ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(data.getAppLogo(), 120), holder.icon, R.drawable.ic_resource_default);
        holder.title.setVisibility(View.VISIBLE);
        holder.title.setText(data.getName());
        // The self tag is shown only on a creator match. bindResource has already hidden it, so a
        // non-matching creator leaves it hidden.
        if (StringUtils3.isEqual(data.getCreatorId(), AccountManager.getInstance().getAccount().getPuid())) {
            holder.tagSelf.setVisibility(View.VISIBLE);
        }
    }

    public final void bindVideo(ResourceHolder holder, Resource resource, ResVideo data) {
        holder.title.setText(data.getTitle());
        // Adds a play marker at the end of the title. bindResource clears it on the next bind of
        // this holder.
        holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.elnoren.mobile.R.drawable.ic_play_tag, 0);
        holder.title.setVisibility(View.VISIBLE);

        holder.content.setText(data.getCreator());
        holder.content.setVisibility(View.VISIBLE);

        String thumb = data.getImgUrl();
        thumb = ImageUrlUtils.squareUrl(thumb, 120);
        ImageLoader2.loadImage(context, thumb, holder.icon, R.drawable.ic_resource_default);
    }

    public final void bindWeb(ResourceHolder holder, Resource resource, ResWeb data) {
        holder.title.setText(data.getResTitle());
        holder.title.setVisibility(View.VISIBLE);

        // A citation-style subtitle is built only when the source config has no sourceDetail. A
        // non-null sourceDetail, even an empty one, is used as is, and an empty one later falls
        // back to the resource content.
        String sourceDetail = null;
        SourceConfig sourceConfig = data.getSourceConfig();
        if (sourceConfig != null) {
            sourceDetail = sourceConfig.getSourceDetail();
            if (sourceDetail == null) {
                // For cataid "100000001", author and magazine name are joined with a dot: author
                // "Au" and magname "Mg" give "Au.Mg", and a blank author gives just "Mg".
                if (StringUtils3.isEqual(data.getSourceConfig().getCataid(), "100000001")) {
                    sourceDetail = "";
                    if (!StringUtils3.isBlank(sourceConfig.getAuthor())) {
                        sourceDetail = sourceDetail + sourceConfig.getAuthor();
                    }
                    if (!StringUtils3.isBlank(sourceConfig.getMagname())) {
                        if (!StringUtils3.isBlank(sourceDetail)) {
                            sourceDetail += ".";
                        }
                        sourceDetail += sourceConfig.getMagname();
                    }
                } else if (StringUtils3.isEqual(data.getSourceConfig().getCataid(), "100000006")) {
                    // For cataid "100000006", pieces are appended in the order author, magname,
                    // year, issue, page. Trace with author "Au", magname "Mg", blank year, issue
                    // "3" and page "7": "Au." then "Au.Mg," then "Au.Mg,(3)" then ":" and "7."
                    // giving "Au.Mg,(3):7.".
                    sourceDetail = "";
                    if (!StringUtils3.isBlank(sourceConfig.getAuthor())) {
                        sourceDetail += sourceConfig.getAuthor() + ".";
                    }
                    if (!StringUtils3.isBlank(sourceConfig.getMagname())) {
                        sourceDetail += sourceConfig.getMagname() + ",";
                    }
                    if (!StringUtils3.isBlank(sourceConfig.getYear())) {
                        sourceDetail += sourceConfig.getYear();
                    }
                    if (!StringUtils3.isBlank(sourceConfig.getIssue())) {
                        sourceDetail += "(" + sourceConfig.getIssue() + ")";
                    }
                    if (!StringUtils3.isBlank(sourceConfig.getPage())) {
                        if (!StringUtils3.isBlank(sourceDetail)) {
                            sourceDetail += ":";
                        }
                        sourceDetail += sourceConfig.getPage() + ".";
                    }
                } else {
                    // Other cataids build nothing, so the resource content is used below.
                    sourceDetail = "";
                }
            }
        }
        // A blank or null detail, from any branch or from a missing source config, falls back to
        // the resource's content text. If that is blank too, the content line stays hidden from
        // bindResource.
        if (CommonUtils2.isBlank(sourceDetail)) {
            sourceDetail = data.getResContent();
        }
        if (!StringUtils3.isBlank(sourceDetail)) {
            holder.content.setText(sourceDetail);
            holder.content.setVisibility(View.VISIBLE);
        }

        String thumb = data.getResLogo();
        thumb = ImageUrlUtils.squareUrl(thumb, 120);
        // The web link drawable is the placeholder while the resized logo loads.
        ImageLoader2.loadImage(context, thumb, holder.icon, com.elnoren.mobile.R.drawable.ic_resource_web_link);
    }

    public final void bindCourse(ResourceHolder holder, Resource resource, Course data) {
        holder.title.setText(data.name);
        holder.title.setVisibility(View.VISIBLE);

        // Course fields are read directly as public fields, not through getters.
        holder.content.setText(data.teacherfactor);
        holder.content.setVisibility(View.VISIBLE);

        // Shows the self tag when the course creator id equals the signed-in account's puid.
        if (StringUtils3.isEqual(data.createrid, AccountManager.getInstance().getAccount().getPuid())) {
            holder.tagSelf.setVisibility(View.VISIBLE);
        }

        String thumb = data.imageurl;
        thumb = ImageUrlUtils.squareUrl(thumb, 120);
        ImageLoader2.loadImage(context, thumb, holder.icon, R.drawable.ic_resource_default);
    }

    public final void bindExcellentCourse(ResourceHolder holder, Resource resource, ExcellentCourse data) {
        // The image URL is used as is, without the squareUrl resize that bindCourse applies.
        ImageLoader2.loadImage(context, data.getImageurl(), holder.icon, R.drawable.ic_resource_default);
        holder.title.setText(data.getName());
        holder.title.setVisibility(View.VISIBLE);

        holder.content.setText(data.getTeacherfactor());
        holder.content.setVisibility(View.VISIBLE);
    }


    /**
     * Loads a drawable resource through Glide rather than setting it directly, so it replaces any
     * Glide request still pending on the same ImageView from a recycled row.
     */
    public final void loadIcon(ImageView ivIcon, int iconID) {
        Glide.with(context)
                .load(iconID)
                .into(ivIcon);
    }

    public final void bindApp(ResourceHolder holder, Resource resource, AppInfo data) {
        // The local icon from getAppIconRes is the placeholder while the remote logo loads.
        int appIconId = getAppIconRes(data);
        String thumb = data.getLogoUrl();
        thumb = ImageUrlUtils.squareUrl(thumb, 120);
        ImageLoader2.loadImage(context, thumb, holder.icon, appIconId);
        // An empty name leaves the title hidden, as bindResource left it.
        if (!StringUtils3.isEmpty(data.getName())) {
            holder.title.setText(data.getName());
            holder.title.setVisibility(View.VISIBLE);
        }
        // Cataid "100000001" shows the author and may show the self tag, using the same creator
        // puid test as getItemViewType. Cataid "100000006" shows the unit instead. Other cataIds
        // get no subtitle.
        if (StringUtils3.isEqual(data.getCataId(), "100000001")) {
            String author = data.getAuthor();
            if (!StringUtils3.isEmpty(author)) {
                holder.content.setText(author);
                holder.content.setVisibility(View.VISIBLE);
            }
            if (data.getOtherConfigs() != null && StringUtils3.isEqual(data.getOtherConfigs().getCreatorPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                holder.tagSelf.setVisibility(View.VISIBLE);
            }
        } else if (StringUtils3.isEqual(data.getCataId(), "100000006")) {
            String unit = data.getUnit();
            if (!StringUtils3.isEmpty(unit)) {
                holder.content.setText(unit);
                holder.content.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void bindRss(ResourceHolder holder, Resource resource, RssChannelInfo data) {
        String title = data.getChannel();
        holder.title.setText(title);
        holder.title.setVisibility(View.VISIBLE);

        // Falls back to the image URL when the logo URL is blank; the result can still be blank.
        String logoUrl = data.getLogoUrl();
        if (StringUtils3.isBlank(logoUrl)) {
            logoUrl = data.getImgUrl();
        }
        String thumb = ImageUrlUtils.squareUrl(logoUrl, 120);
        // The resource's cataid, not the channel data, chooses the style. "100000011" shows the
        // play marker and the video owner. "100000012" shows the marker, an episode count line and
        // an audio placeholder icon. Others show only the title and icon.
        if (StringUtils3.isEqual(resource.getCataid(), "100000011")) {
            holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.elnoren.mobile.R.drawable.ic_play_tag, 0);
            holder.content.setText(data.getVideoOwner());
            holder.content.setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(context, thumb, holder.icon, R.drawable.ic_resource_default);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000012")) {
            holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.elnoren.mobile.R.drawable.ic_play_tag, 0);
            holder.content.setText("共" + data.getEpisode() + "集");
            holder.content.setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(context, thumb, holder.icon, com.elnoren.mobile.R.drawable.iv_audio_nomal);
        } else {
            ImageLoader2.loadImage(context, thumb, holder.icon, R.drawable.ic_resource_default);
        }
    }

    public final void bindClazz(ResourceHolder holder, Resource resource, Clazz data) {
        // Course fields are read through data.course, so a Clazz bound here must carry a non-null
        // course.
        String name = data.course.name;
        holder.title.setText(name);
        holder.title.setVisibility(View.VISIBLE);

        String subString = data.course.teacherfactor;
        if (!StringUtils3.isEmpty(subString)) {
            holder.content.setText(subString);
            holder.content.setVisibility(View.VISIBLE);
        }

        String thumb = data.course.imageurl;
        thumb = ImageUrlUtils.squareUrl(thumb, 120);
        ImageLoader2.loadImage(context, thumb, holder.icon, R.drawable.ic_resource_default);
    }

    public final void bindLive(ResourceHolder holder, Resource resource, ResLive data) {
        loadIcon(holder.icon, com.elnoren.mobile.R.drawable.ic_resource_live);

        String title = data.getTitle();
        // An empty title is replaced by a fixed default label.
        if (StringUtils3.isEmpty(title)) {
            title = "直播";
        }
        holder.title.setText(title);
        holder.title.setVisibility(View.VISIBLE);

        String subString = data.getSubTitle();
        if (StringUtils3.isEmpty(subString)) {
            // Hidden again even though bindResource already hid it, so an empty subtitle can never
            // show stale text.
            holder.content.setVisibility(View.GONE);
        } else {
            holder.content.setText(subString);
            holder.content.setVisibility(View.VISIBLE);
        }
    }

    public final void bindNotice(ResourceHolder holder, Resource resource, ResNotice data) {
        String thumb = data.getLogo();
        // The logo is passed unresized, with the default icon as placeholder.
        ImageLoader2.loadImage(context, thumb, holder.icon, R.drawable.ic_resource_default);

        String title = data.getTitle();
        // A blank title gets a default only for source type 0 or 1000. Other source types keep the
        // blank title.
        if (CommonUtils2.isBlank(title)) {
            if (data.getSourceType() == 0) {
                title = "未命名的通知";
            } else if (data.getSourceType() == 1000) {
                title = "未命名的站内信涵";
            }
        }

        holder.title.setText(title);
        holder.title.setVisibility(View.VISIBLE);
        holder.content.setText(data.getCreaterName());
        holder.content.setVisibility(View.VISIBLE);
    }

    public final void bindFolder(final FolderHolder holder, final Resource resource) {
        // Folder rows must hold FolderInfo contents. getItemViewType sends them here by cataid
        // "100000017".
        holder.name.setText(((FolderInfo) resource.getContents()).getFolderName());
        if (resource.getTopsign() == 1) {
            holder.tagTopSign.setVisibility(View.VISIBLE);
        } else {
            holder.tagTopSign.setVisibility(View.GONE);
        }
        // Shows the count from ResourceManager.countLeaves for this folder resource, recomputed on
        // every bind.
        int count = ResourceManager.countLeaves(resource);
        holder.count.setText("" + count);

        String content = null;
        int resId = R.drawable.ic_folder_private;
        // Share types 0 and 3 use the shared folder icon with their own labels. Type 2 uses the
        // private icon and label. Any other value keeps the private icon and sets null text, which
        // clears the previous row's label.
        int shareType = ((FolderInfo) resource.getContents()).getShareType();
        if (shareType == 0) {
            content = context.getString(com.elnoren.mobile.R.string.note_SharewithPublic);
            resId = R.drawable.ic_cloud_share_folder;
        } else if (shareType == 2) {
            content = context.getString(com.elnoren.mobile.R.string.bookCollections_Private);
            resId = R.drawable.ic_folder_private;
        } else if (shareType == 3) {
            content = context.getString(com.elnoren.mobile.R.string.note_SharewithFriends);
            resId = R.drawable.ic_cloud_share_folder;
        }
        loadIcon(holder.icon, resId);
        holder.content.setText(content);


        // Set again on every bind, like the item rows, so the long press always reports this row's
        // resource.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (callback != null) {
                    callback.onItemLongPress(resource);
                }
                return true;
            }
        });
    }

    /**
     * Only for cataid "100000020" or "100000021": parses the content as JSON and returns element 0
     * of the "imgs" array. Other cataids, empty content, a missing or empty array, or a parse
     * error all return null.
     */
    public String getFirstImage(Resource resource) {
        if ("100000020".equals(resource.getCataid()) || "100000021".equals(resource.getCataid())) {
            String defaultText = null;
            if (!StringUtils3.isEmpty(resource.getContent())) {
                try {
                    JSONObject jsonObject = new JSONObject(resource.getContent());
                    JSONArray array = jsonObject.optJSONArray("imgs");
                    if (array != null && array.length() > 0) {
                        defaultText = array.optString(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return defaultText;
        }
        return null;
    }

    /**
     * Lets the host read which recommend list is active, for example to load it after
     * onTabChanged.
     */
    public int getTab() {
        return tab;
    }

    /**
     * Click handlers only set tab and call onTabChanged. This adapter makes no notify call itself,
     * so the row count, row types and highlight stay unchanged until the list is refreshed.
     */
    public final void bindRecommendBar(RecommendBarHolder holder) {
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tab = 0;
                if (callback != null) {
                    callback.onTabChanged();
                }
            }
        });

        holder.label2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tab = 1;
                if (callback != null) {
                    callback.onTabChanged();
                }
            }
        });

        holder.label3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tab = 2;
                if (callback != null) {
                    callback.onTabChanged();
                }
            }
        });

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onMoreClick();
                }
            }
        });

        // The selected label gets blue text and its underline; the other two get grey text with no
        // underline. For a tab outside 0 to 2 nothing is repainted, and a recycled view keeps its
        // old colors.
        if (tab == 0) {
            holder.labelText.setTextColor(0xff0099ff);
            holder.line.setVisibility(View.VISIBLE);
            holder.labelText2.setTextColor(0xff666666);
            holder.line2.setVisibility(View.GONE);
            holder.labelText3.setTextColor(0xff666666);
            holder.line3.setVisibility(View.GONE);
        } else if (tab == 1) {
            holder.labelText.setTextColor(0xff666666);
            holder.line.setVisibility(View.GONE);
            holder.labelText2.setTextColor(0xff0099ff);
            holder.line2.setVisibility(View.VISIBLE);
            holder.labelText3.setTextColor(0xff666666);
            holder.line3.setVisibility(View.GONE);
        } else if (tab == 2) {
            holder.labelText.setTextColor(0xff666666);
            holder.line.setVisibility(View.GONE);
            holder.labelText2.setTextColor(0xff666666);
            holder.line2.setVisibility(View.GONE);
            holder.labelText3.setTextColor(0xff0099ff);
            holder.line3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only AppInfo contents are bound here. The subtitle joins the author, a space, the favor
     * label and the count. Author "Au" and a count of 5 give "Au " followed by the label and "5".
     * A blank author omits the prefix, and without a callback the count shows 0.
     */
    public final void bindRecommendResource(RecommendResourceHolder holder, final Resource resource) {
        Object object = resource.getContents();
        if (object instanceof AppInfo) {
            AppInfo data = (AppInfo) object;

            int appIconId = getAppIconRes(data);
            String thumb = data.getLogoUrl();
            thumb = ImageUrlUtils.squareUrl(thumb, 120);
            ImageLoader2.loadImage(context, thumb, holder.icon, appIconId);
            holder.title.setText(data.getName());

            int favorCount = 0;
            if (callback != null) {
                favorCount = callback.getFavorCount(resource);
            }
            String favorString = "";
            if (!com.gartetor.util.StringUtils3.isBlank(data.getAuthor())) {
                favorString += data.getAuthor() + " ";
            }
            favorString += context.getString(com.elnoren.mobile.R.string.bookCollections_favor) + favorCount;
            holder.content.setText(favorString);

            // The collect button is restyled in blue with a rounded border on every bind. It
            // reports the resource through onFavorClick.
            holder.collection.setText(context.getString(com.elnoren.mobile.R.string.bookCollections_add_favor));
            holder.collection.setTextColor(0xff0099ff);
            holder.collection.setBackgroundResource(com.elnoren.mobile.R.drawable.border_radius_blue);
            holder.collection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onFavorClick(resource);
                    }
                }
            });
        }
    }

    public final void bindRecommendCollection(SharedHolder holder, final SharedData sharedData) {
        // Looks up the shown name from the contacts manager by the uid as a string, passing the
        // user name as the second argument.
        String name = contactsManager.getRemarkByUidOrDefault("" + sharedData.getUid(), sharedData.getUname());
        holder.title.setText(name);
        holder.operation.setText(sharedData.getActionStr());
        // The insert time is formatted with formatPostTime, while micro course rows use
        // formatUpdateTime.
        holder.date.setText(TimeUtils.formatPostTime(sharedData.getInsertTime()));
        holder.content.setText(sharedData.getTitle());
        String thumb = sharedData.getCover();
        thumb = ImageUrlUtils.squareUrl(thumb, 120);
        ImageLoader2.loadImage(context, thumb, holder.icon, R.drawable.ic_resource_default);

        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ContainerFragmentActivity with HisSubscripeDataFragment's class name in
                // the "class" extra and a Bundle under "data" holding uid, puid and name. Uid and
                // puid are converted to strings before they are stored.
                Intent subscribeData = new Intent(context, ContainerFragmentActivity.class);
                subscribeData.putExtra("class", HisSubscripeDataFragment.class.getName());
                Bundle bundle = new Bundle();
                bundle.putString("uid", "" + sharedData.getUid());
                bundle.putString("puid", "" + sharedData.getPuid());
                bundle.putString("name", sharedData.getUname());
                subscribeData.putExtra("data", bundle);
                v.getContext().startActivity(subscribeData);
            }
        });
    }

    public final void bindRecommendTalent(TalentHolder holder, final TalentData talent) {

        // Looks up the shown name by puid, with the talent's own name as the second argument.
        String name = contactsManager.getRemarkByPuidOrDefault(talent.getPuid(), talent.getName());
        holder.title.setText(name);

        // Stays 0 when no callback is set; otherwise the host supplies the count on every bind.
        int talentCount = 0;
        if (callback != null) {
            talentCount = callback.getTalentCount(talent);
        }
        holder.count.setText("" + talentCount);

        String thumb = talent.getPic();
        thumb = ImageUrlUtils.squareUrl(thumb, 120);
        ImageLoader2.loadImage(context, thumb, holder.icon, R.drawable.ic_resource_default);
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the profile intent from the talent's puid and tid and starts it from the
                // clicked view's context.
                Intent intent = ProfileIntents.createIntentWithUid(view.getContext(), talent.getPuid(), talent.getTid());
                view.getContext().startActivity(intent);
            }
        });
    }

    /**
     * The label views receive the tab clicks, while the labelText and line views carry the
     * highlight that bindRecommendBar repaints.
     */
    public static class RecommendBarHolder extends RecyclerView.ViewHolder {
        /**
         * Shadows ViewHolder.itemView and is given the same view.
         */
        public View itemView;
        public View label;
        public TextView labelText;
        public View line;
        public View label2;
        public TextView labelText2;
        public View line2;
        public View label3;
        public TextView labelText3;
        public View line3;
        public Button moreButton;

        public RecommendBarHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            label = itemView.findViewById(com.elnoren.mobile.R.id.label);
            labelText = itemView.findViewById(com.elnoren.mobile.R.id.tv_label);
            line = itemView.findViewById(com.elnoren.mobile.R.id.line);
            label2 = itemView.findViewById(com.elnoren.mobile.R.id.label2);
            labelText2 = itemView.findViewById(com.elnoren.mobile.R.id.tv_label2);
            line2 = itemView.findViewById(com.elnoren.mobile.R.id.line2);
            label3 = itemView.findViewById(com.elnoren.mobile.R.id.label3);
            labelText3 = itemView.findViewById(com.elnoren.mobile.R.id.tv_label3);
            line3 = itemView.findViewById(com.elnoren.mobile.R.id.line3);
            moreButton = itemView.findViewById(com.elnoren.mobile.R.id.btn_more);

        }
    }

    /**
     * Used for both folder view types. bindFolder fills the name, pin tag, leaf count, share label
     * and icon.
     */
    public static class FolderHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public ImageView icon;
        public TextView name;
        public View tags;
        public TextView content;
        public TextView tagTopSign;
        public TextView count;

        public FolderHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            icon = itemView.findViewById(com.elnoren.mobile.R.id.iv_icon);
            name = itemView.findViewById(com.elnoren.mobile.R.id.tv_name);
            tags = itemView.findViewById(com.elnoren.mobile.R.id.tags);
            content = itemView.findViewById(com.elnoren.mobile.R.id.tv_content);
            tagTopSign = itemView.findViewById(com.elnoren.mobile.R.id.tv_tag_top_sign);
            count = itemView.findViewById(com.elnoren.mobile.R.id.tv_count);
        }
    }

    /**
     * Shared by all four item view types. bindResource resets its optional views on every bind
     * before a per-type binder fills them.
     */
    public static class ResourceHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public RoundedImageView icon;
        public TextView title;
        public View tags;
        public TextView tagSelf; // 标志：我自己
        public TextView tagTopSign; // 标志：置顶
        public TextView content;

        /**
         * Looked up but not read by any bind method in this adapter.
         */
        public View sideContent;
        public TextView related; // 相关
        public TextView folder; // 目录

        public ResourceHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            icon = itemView.findViewById(com.elnoren.mobile.R.id.iv_icon);
            title = itemView.findViewById(com.elnoren.mobile.R.id.tv_title);
            tags = itemView.findViewById(com.elnoren.mobile.R.id.tags);
            tagSelf = itemView.findViewById(com.elnoren.mobile.R.id.tv_tag_self);
            tagTopSign = itemView.findViewById(com.elnoren.mobile.R.id.tv_tag_top_sign);
            content = itemView.findViewById(com.elnoren.mobile.R.id.tv_content);
            sideContent = itemView.findViewById(com.elnoren.mobile.R.id.side_content);
            related = itemView.findViewById(com.elnoren.mobile.R.id.tv_related);
            folder = itemView.findViewById(com.elnoren.mobile.R.id.tv_folder);
        }
    }

    /**
     * Used for recommend resource rows. collection is the favor button that bindRecommendResource
     * restyles on each bind.
     */
    public static class RecommendResourceHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public RoundedImageView icon;
        public TextView title;
        public TextView content;
        public TextView collection;

        public RecommendResourceHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            icon = itemView.findViewById(com.elnoren.mobile.R.id.iv_icon);
            title = itemView.findViewById(com.elnoren.mobile.R.id.tv_title);
            content = itemView.findViewById(com.elnoren.mobile.R.id.tv_content);
            collection = itemView.findViewById(com.elnoren.mobile.R.id.tv_collection);

        }
    }

    /**
     * Used for recommend collection rows: the name, the action text, the post time, the title and
     * the cover.
     */
    public static class SharedHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public RoundedImageView icon;
        public TextView title;
        public TextView operation;
        public TextView date;
        public TextView content;

        public SharedHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            icon = itemView.findViewById(com.elnoren.mobile.R.id.iv_icon);
            title = itemView.findViewById(com.elnoren.mobile.R.id.tv_title);
            operation = itemView.findViewById(com.elnoren.mobile.R.id.tv_operation);
            date = itemView.findViewById(com.elnoren.mobile.R.id.tv_date);
            content = itemView.findViewById(com.elnoren.mobile.R.id.tv_content);

        }
    }

    /**
     * Used for recommend talent rows. count shows the number from getTalentCount.
     */
    public static class TalentHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public RoundedImageView icon;
        public TextView title;
        public TextView count;

        public TalentHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            icon = itemView.findViewById(com.elnoren.mobile.R.id.iv_icon);
            title = itemView.findViewById(com.elnoren.mobile.R.id.tv_title);
            count = itemView.findViewById(com.elnoren.mobile.R.id.tv_count);
        }
    }

    /**
     * Implemented by the host to receive row actions and supply counts. Every call site in this
     * adapter checks for a null callback first.
     */
    public interface ResourceCallback {
        /**
         * Called after a bar label has already written the new tab value.
         */
        void onTabChanged();

        void onMoreClick();

        void onItemLongPress(Resource resource);

        void onParentFolderClick(Resource resource);

        void onActionClick(Resource resource);

        void onShareClick(Resource resource);

        void onFavorClick(Resource resource);

        /**
         * Queried during binding, so it runs on every bind of a recommend resource row and should
         * return quickly.
         */
        int getFavorCount(Resource resource);

        int getTalentCount(TalentData talent);
    }

}
