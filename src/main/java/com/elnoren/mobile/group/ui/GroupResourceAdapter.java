/*
 * Renders a list of Resource items as two kinds of row, folder rows and resource rows, chosen by
 * each item's cataid. getView dispatches on getItemViewType, and the row builders inflate a layout
 * only when no recycled view is given, cache its children in a view holder kept as the view's tag,
 * then bind content and then swipe actions. Content binding resets the shared fields and hands the
 * parsed content object to one type-specific bind method. Action binding fills the swipe option
 * buttons from the options listener and sets the container's right margin to minus the measured
 * options width. The edit mode and the three listener fields are read on every bind, so a change
 * shows only on rows bound after it; in EDIT mode selectedListener must be set, and in MOVE mode
 * itemOptionListener must be set before folder rows bind.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.bean.SourceConfig;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResVideo;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import com.gartetor.widget.ViewSwipeListItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util4.ImageUrlUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupResourceAdapter extends BaseAdapter {

    /**
     * Drives row appearance on every bind: NONE shows subscribe buttons and folder arrows, EDIT
     * shows checkboxes and sort icons, MOVE shows a folder's enter text and greys folders that the
     * item option listener reports as disabled.
     */
    public static enum EditMode {
        NONE, EDIT, MOVE
    }

    /**
     * The ordinals double as adapter view type ids, 0 and 1, which stay inside the range
     * getViewTypeCount reports because that count is values().length.
     */
    public static enum ItemType {
        RESOURCE, FOLDER
    }

    public Context context;
    public LayoutInflater inflater;
    /**
     * Held by reference, not copied, so changes the caller makes to this list reach the rows once
     * the adapter is told to refresh.
     */
    public List<Resource> resources;
    /**
     * May stay null; both action binders then hide every swipe option and make the row not
     * slideable.
     */
    public ResourceOptionsListener optionsClickedListener;
    /**
     * Read only in EDIT mode, for the initial checkbox state and for change callbacks, and called
     * without a null check there.
     */
    public ResourceSelectListener selectedListener;
    /**
     * Folder rows in MOVE mode call it with no null check, while the subscribe button click
     * handlers check for null first.
     */
    public ItemOptionListener itemOptionListener;

    /**
     * Starts as NONE, so until setEditMode is called rows show subscribe buttons and no
     * checkboxes.
     */
    public EditMode mode = EditMode.NONE;
    public int fromType;
    public int showFavorite;

    public GroupResourceAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public Resource getItem(int position) {
        return resources.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when items are inserted, removed or
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The same view type test used here is what ListView uses to pick recycled views, so the
        // holder cast in each builder meets only views that builder made.
        if (getItemViewType(position) == ItemType.FOLDER.ordinal()) {
            return getFolderView(position, convertView);
        } else {
            return getResourceView(position, convertView);
        }
    }

    @Override
    public int getViewTypeCount() {
        // Two types, matching the two layouts, let ListView keep separate recycle pools for folder
        // and resource rows.
        return ItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // Called more than once per row, once by ListView and again by getView and toggleCheck, so
        // it must give the same answer for the same item each time.
        Resource item = getItem(position);
        String cataId = item.getCataid();

        // Only an exact match of the cataid with this literal makes a folder row; every other
        // cataid is bound as a resource row.
        if (StringUtils3.isEqual(cataId, "100000017")) {
            return ItemType.FOLDER.ordinal();
        } else {
            return ItemType.RESOURCE.ordinal();
        }
    }

    /**
     * Acts only when the row root is a ViewSwipeListItem; isInstance is false for any other view
     * and for null, so such rows are left unchanged.
     */
    public final void setSlideable(View convertView,
            boolean isSlideable) {
        if (ViewSwipeListItem.class.isInstance(convertView)) {
            ((ViewSwipeListItem) convertView).setSlideable(isSlideable);
        }
    }

    public final View getFolderView(int position, View convertView) {
        // Inflating with a null parent means the layout's root attributes are not turned into list
        // layout params; the holder lookups then run once per created view instead of on every
        // bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_group_sub_resource_folder, null);
            FolderViewHolder holder = new FolderViewHolder();
            holder.itemContainer = (LinearLayout) convertView.findViewById(R.id.itemContainer);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_selector);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.optionsLayout = (LinearLayout) convertView.findViewById(R.id.ll_options);
            holder.option = (TextView) convertView.findViewById(R.id.tv_option);
            holder.option2 = (TextView) convertView.findViewById(R.id.tv_option2);
            holder.option3 = (TextView) convertView.findViewById(R.id.tv_option3);
            holder.subscribeButton = (ImageButton) convertView.findViewById(R.id.btn_subscribe);
            holder.sortIcon = (ImageView) convertView.findViewById(R.id.iv_sort);
            holder.enterText = (TextView) convertView.findViewById(R.id.tv_enter);
            holder.iconLayout = (RelativeLayout) convertView.findViewById(R.id.icon);
            holder.checkDivider = convertView.findViewById(R.id.cb_devider);
            holder.divider = convertView.findViewById(R.id.devider);
            convertView.setTag(holder);
        }
        // The holder comes from the tag set when this view was first inflated, which is safe
        // because ListView only hands back views of the same view type.
        FolderViewHolder holder = (FolderViewHolder) convertView.getTag();

        Resource item = getItem(position);
        // Content is bound before actions; bindFolderActions then measures the options layout
        // after setting which options are visible.
        bindFolderItem(holder, item);
        bindFolderActions(convertView, holder, item);

        return convertView;
    }

    public final View getResourceView(int position, View convertView) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_group_resource, null);
            ResourceViewHolder holder = new ResourceViewHolder();
            holder.itemContainer = (LinearLayout) convertView.findViewById(R.id.itemContainer);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_selector);
            holder.icon = (CircleImageView) convertView.findViewById(R.id.iv_icon);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tag = (TextView) convertView.findViewById(R.id.tv_tag);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.optionsLayout = (LinearLayout) convertView.findViewById(R.id.ll_options);
            holder.option = (TextView) convertView.findViewById(R.id.tv_option);
            holder.option2 = (TextView) convertView.findViewById(R.id.tv_option2);
            holder.subscribeButton = (ImageButton) convertView.findViewById(R.id.btn_subscribe);
            holder.sortIcon = (ImageView) convertView.findViewById(R.id.iv_sort);
            holder.checkDivider = convertView.findViewById(R.id.cb_devider);
            holder.divider = convertView.findViewById(R.id.devider);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.iv_play);
            convertView.setTag(holder);
        }
        ResourceViewHolder holder = (ResourceViewHolder) convertView.getTag();

        Resource item = getItem(position);
        bindResourceItem(holder, item);
        bindResourceActions(convertView, holder, item);

        return convertView;
    }

    /**
     * Sets checkbox, dividers, arrow, icon, name colour, sort icon and enter text for a folder
     * row. Every branch sets each of these views, so a recycled row never keeps state from its
     * previous item. In all three modes the icon layout ends up hidden exactly when the folder's
     * cfid is -1.
     */
    public final void bindFolderItem(FolderViewHolder holder,
            final Resource resource) {
        // The FolderInfo conversion gives the cfid and folder name used below; cfid -1 marks a
        // folder the row must not allow acting on.
        FolderInfo info = ResourceClassBridge.resourceToFolderInfo(resource);

        // Removing the old listener before setChecked stops the recycled checkbox from reporting
        // the previous row's resource when its state is restored for this one.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setOnCheckedChangeListener(null);
        if (mode.equals(EditMode.EDIT)) {
            // The checked state comes from the selection listener, not from the view, so selection
            // survives scrolling and recycling.
            holder.checkBox.setChecked(selectedListener.isSelected(resource));
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    if (isChecked) {
                        selectedListener.onSelectionChanged(isChecked, resource);
                    } else {
                        selectedListener.onSelectionChanged(isChecked, resource);
                    }
                }
            });
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkDivider.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.GONE);
            // In EDIT mode the right arrow is removed so the checkbox and sort icon are the row's
            // only affordances.
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            //cfid为-1时不允许操作
            if (info.getCfid() == -1L) {
                // INVISIBLE rather than GONE keeps the checkbox's space so the row lines up with
                // its neighbours; the listener is removed so toggleCheck on this row changes the
                // box without reporting a selection.
                holder.checkBox.setVisibility(View.INVISIBLE);
                holder.checkBox.setOnCheckedChangeListener(null);
            }
        } else {
            // Outside EDIT mode the checkbox and its divider are hidden and the right arrow marks
            // the row as openable.
            holder.checkBox.setVisibility(View.GONE);
            holder.checkDivider.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.ic_right_arrow, 0);
            if (info.getCfid() == -1L) {
                holder.iconLayout.setVisibility(View.GONE);
            } else {
                holder.iconLayout.setVisibility(View.VISIBLE);
            }
        }

        holder.name.setText(info.getFolderName());
        // The colour is reset on every bind because MOVE mode may have greyed this recycled view
        // for another folder.
        holder.name.setTextColor(Color.parseColor("#333333"));
        // This second mode check sets the sort icon and enter text, which the first check leaves
        // alone.
        if (mode.equals(EditMode.EDIT)) {
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.sortIcon.setVisibility(View.VISIBLE);
            holder.enterText.setVisibility(View.GONE);
            if (info.getCfid() == -1L) {
                holder.iconLayout.setVisibility(View.GONE);
            } else {
                holder.iconLayout.setVisibility(View.VISIBLE);
            }
        } else if (mode.equals(EditMode.MOVE)) {
            // In MOVE mode the arrow is cleared again, replacing the one the first block set for
            // non-EDIT modes.
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.sortIcon.setVisibility(View.GONE);
            // Tapping the enter text picks this folder as the move target through the item option
            // listener.
            holder.enterText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    itemOptionListener.onFolderChosen(resource);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // For example a folder reported as not enabled is drawn in #999999 while an enabled
            // one keeps #333333.
            if (itemOptionListener.isFolderEnabled(resource)) {
                holder.name.setTextColor(Color.parseColor("#333333"));
            } else {
                holder.name.setTextColor(Color.parseColor("#999999"));
            }
            if (itemOptionListener.isFolderSelectable(resource)) {
                holder.enterText.setVisibility(View.VISIBLE);
            } else {
                holder.enterText.setVisibility(View.GONE);
            }
        } else {
            holder.sortIcon.setVisibility(View.GONE);
            holder.enterText.setVisibility(View.GONE);
        }
    }

    /**
     * Resets title, content, tag and subscribe to GONE before type-specific binding, so a recycled
     * view shows only the fields this resource sets. The play icon and the title drawable are
     * also cleared here; the text colour is not reset.
     */
    public final void bindResourceItem(ResourceViewHolder holder,
            final Resource resource) {
        // Cleared before restoring the checked state for the same reason as in bindFolderItem: the
        // old listener holds another row's resource.
        holder.checkBox.setOnCheckedChangeListener(null);
        if (mode.equals(EditMode.EDIT)) {
            holder.checkBox.setChecked(selectedListener.isSelected(resource));
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    if (isChecked) {
                        selectedListener.onSelectionChanged(isChecked, resource);
                    } else {
                        selectedListener.onSelectionChanged(isChecked, resource);
                    }
                }
            });
            // Resource rows have no cfid rule, so every resource row shows its checkbox in EDIT
            // mode.
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkDivider.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.checkDivider.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
        }

        holder.title.setVisibility(View.GONE);
        holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        holder.playIcon.setVisibility(View.GONE);
        holder.content.setVisibility(View.GONE);
        holder.tag.setVisibility(View.GONE);
        holder.subscribeButton.setVisibility(View.GONE);

        // The class of the parsed object picks exactly one binder; a null or unmatched object
        // matches no branch, since instanceof is false for null, and the row keeps only the fields
        // reset above, with the title hidden.
        Object content = ResourceClassBridge.parseContentByCataid(resource);
        if (content instanceof AppInfo) {
            bindApp(holder, resource, (AppInfo) content);
        } else if (content instanceof RssChannelInfo) {
            bindRssChannel(holder, resource, (RssChannelInfo) content);
        } else if (content instanceof Clazz) {
            bindClazz(holder, resource, (Clazz) content);
        } else if (content instanceof Course) {
            bindCourse(holder, resource, (Course) content);
        } else if (content instanceof FolderInfo) {
            bindFolder(holder, resource, (FolderInfo) content);
        } else if (content instanceof ResVideo) {
            bindVideo(holder, resource, (ResVideo) content);
        } else if (content instanceof ResWeb) {
            bindWeb(holder, resource, (ResWeb) content);
        } else if (content instanceof Region) {
            bindRegion(holder, resource, (Region) content);
        } else if (content instanceof YunPan) {
            bindYunPan(holder, resource, (YunPan) content);
        } else if (content instanceof ResTopic) {
            bindTopic(holder, resource, (ResTopic) content);
        } else if (content instanceof ResNote) {
            bindNote(holder, resource, (ResNote) content);
        }

        // The subscribe button appears only in NONE mode and only for items the current account
        // did not author; isAuthor is false for every cataid except "100000001", so all other
        // items show it in NONE mode. The account from AccountManager must be non-null once
        // isAuthor reaches its puid comparison.
        if (mode.equals(EditMode.NONE) && !isAuthor(resource, AccountManager.getInstance().getAccount())) {
            // A resource not yet favourited gets the "on" drawable and an add action; a favourited
            // one gets the "off" drawable and a remove action.
            if (!resource.isFavoriteStatus()) {
                holder.subscribeButton.setBackgroundResource(R.drawable.channel_btn_add_save_on);
                holder.subscribeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        // A tap that isFastClick(300L) flags is dropped, and onClickEventExit is
                        // called before the early return so each enter call is paired with an exit
                        // on both paths.
                        if (CommonUtils.isFastClick(300L)) {
                            NBSActionInstrumentation.onClickEventExit();
                            return;
                        }
                        if (itemOptionListener != null) {
                            itemOptionListener.onAddFavorite(resource);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                holder.subscribeButton.setBackgroundResource(R.drawable.channel_btn_add_save_off);
                holder.subscribeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        if (CommonUtils.isFastClick(300L)) {
                            NBSActionInstrumentation.onClickEventExit();
                            return;
                        }
                        if (itemOptionListener != null) {
                            itemOptionListener.onRemoveFavorite(resource);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
            holder.subscribeButton.setVisibility(View.VISIBLE);
        } else {
            holder.subscribeButton.setVisibility(View.GONE);
        }

        // Only EDIT mode shows the sort handle; MOVE and NONE both hide it.
        if (mode.equals(EditMode.EDIT)) {
            holder.sortIcon.setVisibility(View.VISIBLE);
        } else if (mode.equals(EditMode.MOVE)) {
            holder.sortIcon.setVisibility(View.GONE);
        } else {
            holder.sortIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the folder name; the logo is loaded only when the resource's cataid is "100000014".
     */
    public final void bindFolder(ResourceViewHolder holder, Resource resource,
            FolderInfo folder) {
        holder.title.setText(folder.getFolderName());
        holder.title.setVisibility(View.VISIBLE);
        if (StringUtils3.isEqual(resource.getCataid(), "100000014")) {
            ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(folder.getLogopath(), 120),
                    holder.icon, com.gartetor.R.drawable.ic_elnoren_default);
        }
    }

    public final void bindYunPan(ResourceViewHolder holder, Resource resource,
            YunPan yunPan) {
        // Starts empty and gets a thumbnail URL only for image or video files that have a
        // thumbnail, so other files are loaded with an empty URL and the icon chosen from the file
        // type as placeholder.
        String logoUrl = "";
        int resId = DalneTiaFileUtils.getYunPanIconRes(context, yunPan);

        String thumbnail = yunPan.getThumbnail();
        if ((DalneTiaFileUtils.isImageYunPan(yunPan) || DalneTiaFileUtils.isVideoYunPan(yunPan)) && !StringUtils3.isEmpty(thumbnail)) {
            logoUrl = DalneTiaFileUtils.buildThumbnailUrl(thumbnail, 100, 100, 50);
        }
        ImageLoader2.loadImage(context, logoUrl, holder.icon, resId);

        // The play icon is shown only here. bindResourceItem hides it before every bind.
        if (DalneTiaFileUtils.isVideoYunPan(yunPan)) {
            holder.playIcon.setVisibility(View.VISIBLE);
        } else {
            holder.playIcon.setVisibility(View.GONE);
        }

        holder.title.setText(yunPan.getName());
        holder.title.setVisibility(View.VISIBLE);
    }

    /**
     * The logo goes through squareUrl at size 120, as most binders here do, with the default icon
     * as placeholder.
     */
    public final void bindRegion(ResourceViewHolder holder, Resource resource,
            Region region) {
        ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(region.getAppLogo(), 120),
                holder.icon, com.gartetor.R.drawable.ic_elnoren_default);
        holder.title.setVisibility(View.VISIBLE);
        holder.title.setText(region.getName());
        // The tag appears only when the region's creator is the current account; it was hidden in
        // bindResourceItem, so non-matching rows stay without it.
        if (StringUtils3.isEqual(region.getCreatorId(), AccountManager.getInstance().getAccount().getPuid())) {
            holder.tag.setVisibility(View.VISIBLE);
        }
    }

    public final void bindVideo(ResourceViewHolder holder, Resource resource,
            ResVideo video) {
        holder.title.setText(video.getTitle());
        // Sets a right-side play drawable. bindResourceItem clears it before every bind.
        holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
        holder.title.setVisibility(View.VISIBLE);
        // The creator is shown under the title as the content line.
        holder.content.setText(video.getCreator());
        holder.content.setVisibility(View.VISIBLE);
        ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(video.getImgUrl(), 120),
                holder.icon, com.gartetor.R.drawable.ic_elnoren_default);
    }

    /**
     * A fixed local icon is used, so no image request is made for topic rows.
     */
    public final void bindTopic(ResourceViewHolder holder, Resource resource,
            ResTopic topic) {
        holder.icon.setImageResource(com.gartetor.R.drawable.ic_resource_topic_40dp);
        holder.title.setText(topic.getTitle());
        holder.title.setVisibility(View.VISIBLE);
    }

    /**
     * Like bindTopic, a note row uses a fixed local icon and only a title.
     */
    public final void bindNote(ResourceViewHolder holder, Resource resource, ResNote note) {
        holder.icon.setImageResource(R.drawable.ic_resource_note_40dp);
        holder.title.setText(note.getTitle());
        holder.title.setVisibility(View.VISIBLE);
    }

    public final void bindWeb(ResourceViewHolder holder, Resource resource, ResWeb web) {
        holder.title.setText(web.getResTitle());
        holder.title.setVisibility(View.VISIBLE);
        SourceConfig config = web.getSourceConfig();

        String content = "";
        // A null config skips all of the building, so the row shows only title and icon.
        if (config != null) {
            if (StringUtils3.isEqual(web.getSourceConfig().getCataid(), "100000001")) {
                if (!StringUtils3.isEmpty(config.getAuthor())) {
                    content += config.getAuthor();
                }
                if (!StringUtils3.isEmpty(config.getMagname())) {
                    if (!StringUtils3.isEmpty(content)) {
                        content += ".";
                    }
                    content += config.getMagname();
                }
            } else if (StringUtils3.isEqual(web.getSourceConfig().getCataid(), "100000006")) {
                if (!StringUtils3.isEmpty(config.getAuthor())) {
                    content += config.getAuthor() + ".";
                }
                if (!StringUtils3.isEmpty(config.getMagname())) {
                    content += config.getMagname() + ",";
                }
                if (!StringUtils3.isEmpty(config.getYear())) {
                    content += config.getYear();
                }
                if (!StringUtils3.isEmpty(config.getIssue())) {
                    content += "(" + config.getIssue() + ")";
                }
                if (!StringUtils3.isEmpty(config.getPage())) {
                    if (!StringUtils3.isEmpty(content)) {
                        content += ":";
                    }
                    content += config.getPage() + ".";
                }
            }
        }
        if (!StringUtils3.isEmpty(content)) {
            holder.content.setText(content);
            holder.content.setVisibility(View.VISIBLE);
        }
        ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(web.getResLogo(), 120),
                holder.icon, R.drawable.ic_resource_web_link);
    }

    /**
     * Title, content line and tag are each shown only when their data is present, relying on
     * bindResourceItem having hidden them first.
     */
    public final void bindApp(ResourceViewHolder holder, final Resource resource,
            AppInfo app) {
        if (!StringUtils3.isBlank(app.getName())) {
            holder.title.setText(app.getName());
            holder.title.setVisibility(View.VISIBLE);
        }
        // For "100000001" the content line shows the author, and the tag marks items whose content
        // carries the current account's puid as author; for "100000006" the content line shows the
        // unit.
        if (StringUtils3.isEqual(app.getCataId(), "100000001")) {
            String auther = app.getAuthor();
            if (!StringUtils3.isBlank(auther)) {
                holder.content.setText(auther);
                holder.content.setVisibility(View.VISIBLE);
            }
            String creator = ResourceClassBridge.getAuthorPuid(resource.getContent());
            if (StringUtils3.isEqual(creator, AccountManager.getInstance().getAccount().getPuid())) {
                holder.tag.setVisibility(View.VISIBLE);
            }
        } else if (StringUtils3.isEqual(app.getCataId(), "100000006")) {
            String unit = app.getUnit();
            if (!StringUtils3.isBlank(unit)) {
                holder.content.setText(unit);
                holder.content.setVisibility(View.VISIBLE);
            }
        }
        // The per-app default icon from getAppIcon is the placeholder for the logo load.
        int res = getAppIcon(app);
        ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(app.getLogoUrl(), 120),
                holder.icon, res);
    }

    // 应用的默认图标，没有则返回-1
    public final int getAppIcon(AppInfo app) {
        if (StringUtils3.isEqual(app.getAppId(), "tushu")) {
            return R.drawable.home_icon_bookshelf;
        } else if (StringUtils3.isEqual(app.getAppId(), context.getString(R.string.site_id_res_book_mark))) {
            return R.drawable.ic_resource_bookmark;
        } else if (StringUtils3.isEqual(app.getAppId(), context.getString(R.string.site_id_res_course))) {
            return R.drawable.ic_resource_course;
        } else if (StringUtils3.isEqual(app.getAppId(), context.getString(R.string.site_id_res_cloud))) {
            return R.drawable.ic_resource_cloud;
        } else if (StringUtils3.isEqual(app.getAppId(), context.getString(R.string.site_id_res_down))) {
            return R.drawable.img_downloadcenter;
        } else if (StringUtils3.isEqual(app.getCataId(), "0")
                || StringUtils3.isEqual(app.getCataId(), "100000009")
                || StringUtils3.isEqual(app.getCataId(), "100000003")) {
            return R.drawable.home_icon_default;
        } else {
            return -1;
        }
    }

    public final void bindRssChannel(ResourceViewHolder holder, Resource resource,
            RssChannelInfo channel) {
        String channelName = channel.getChannel();
        holder.title.setText(channelName);
        holder.title.setVisibility(View.VISIBLE);
        String logoUrl = channel.getLogoUrl();
        // An empty logo URL falls back to the channel's image URL.
        logoUrl = StringUtils3.isEmpty(logoUrl) ? channel.getImgUrl() : logoUrl;
        String cataId = resource.getCataid();
        String iurl = ImageUrlUtils.squareUrl(logoUrl, 120);
        // Cataid "100000011" adds the play tag and shows the video owner; "100000012" adds the
        // play tag, shows an episode count such as "共12集" for 12 episodes and uses the audio
        // placeholder; any other cataid shows only title and icon.
        if (StringUtils3.isEqual(cataId, "100000011")) {
            holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
            holder.content.setText(channel.getVideoOwner());
            holder.content.setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(context, iurl, holder.icon, com.gartetor.R.drawable.ic_elnoren_default);
        } else if (StringUtils3.isEqual(cataId, "100000012")) {
            holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
            holder.content.setText("共" + channel.getEpisode() + "集");
            holder.content.setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(context, iurl, holder.icon, R.drawable.iv_audio_nomal);
        } else {
            ImageLoader2.loadImage(context, iurl, holder.icon, com.gartetor.R.drawable.ic_elnoren_default);
        }
    }

    /**
     * Reads everything from clazz.course, which must be non-null; the teacher line is shown only
     * when not blank.
     */
    public final void bindClazz(ResourceViewHolder holder, Resource resource,
            Clazz clazz) {
        String name = clazz.course.name;
        holder.title.setText(name);
        holder.title.setVisibility(View.VISIBLE);
        String teacherFactor = clazz.course.teacherfactor;
        if (!StringUtils3.isBlank(teacherFactor)) {
            holder.content.setText(teacherFactor);
            holder.content.setVisibility(View.VISIBLE);
        }
        ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(clazz.course.imageurl, 120),
                holder.icon, com.gartetor.R.drawable.ic_elnoren_default);
    }

    /**
     * Unlike bindClazz, the teacher line is made visible even when blank; the tag appears when the
     * course's creator is the current account.
     */
    public final void bindCourse(ResourceViewHolder holder, Resource resource,
            Course course) {
        String name = course.name;
        holder.title.setText(name);
        holder.title.setVisibility(View.VISIBLE);
        String teacherFactor = course.teacherfactor;
        holder.content.setText(teacherFactor);
        holder.content.setVisibility(View.VISIBLE);
        if (StringUtils3.isEqual(course.createrid, AccountManager.getInstance().getAccount().getPuid())) {
            holder.tag.setVisibility(View.VISIBLE);
        }
        ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(course.imageurl, 120),
                holder.icon, com.gartetor.R.drawable.ic_elnoren_default);
    }

    /**
     * Only "100000001" resources can have an author here. The content is parsed as JSON and the
     * author is read from otherConfig.authorPuid; a missing otherConfig gives false, and content
     * that fails to parse prints the stack trace and gives false. The cataid and the account must
     * be non-null.
     */
    public final boolean isAuthor(Resource resource, Account account) {
        if (!resource.getCataid().equals("100000001")) {
            return false;
        }
        String content = resource.getContent();
        try {
            JSONObject jObject = new JSONObject(content);
            JSONObject otherConfig = jObject.optJSONObject("otherConfig");
            if (null == otherConfig) {
                return false;
            }
            String puid = otherConfig.optString("authorPuid");
            if (account.getPuid().equals(puid)) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fills the move and delete swipe options from the options listener's answers and makes the
     * row slideable only when at least one applies. The margin is adjusted on every path,
     * including the early return, so it always matches the options just shown or hidden.
     */
    public final void bindResourceActions(View convertView, ResourceViewHolder holder, final Resource resource) {
        if (optionsClickedListener == null) {
            holder.option2.setVisibility(View.GONE);
            holder.option.setVisibility(View.GONE);
            setSlideable(convertView, false);
            adjustResourceMargin(holder);
            return;
        }

        // Each can method may be called twice per bind, so they should give the same answer
        // without side effects.
        if (optionsClickedListener.canMove(resource) || optionsClickedListener.canDelete(resource)) {
            if (optionsClickedListener.canMove(resource)) {
                holder.option.setText(R.string.move_resource);
                holder.option.setBackgroundResource(R.color.color_commen_move);
                holder.option.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        optionsClickedListener.onMove(resource);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                holder.option.setVisibility(View.VISIBLE);
            } else {
                holder.option.setVisibility(View.GONE);
            }

            if (optionsClickedListener.canDelete(resource)) {
                holder.option2.setText(context.getString(R.string.grouplist_Delete));
                holder.option2.setBackgroundResource(R.color.color_commen_del);
                holder.option2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        optionsClickedListener.onDelete(resource);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                holder.option2.setVisibility(View.VISIBLE);
            } else {
                holder.option2.setVisibility(View.GONE);
            }
            // At least one option is visible here, so swiping has something to reveal.
            setSlideable(convertView, true);
        } else {
            holder.option2.setVisibility(View.GONE);
            holder.option.setVisibility(View.GONE);
            setSlideable(convertView, false);
        }

        adjustResourceMargin(holder);
    }

    /**
     * Like bindResourceActions with a third option: move in option, rename in option2 and delete
     * in option3. Option positions are fixed per action, so a folder that can only be deleted
     * shows just option3.
     */
    public final void bindFolderActions(View convertView, FolderViewHolder holder, final Resource resource) {
        if (optionsClickedListener == null) {
            holder.option.setVisibility(View.GONE);
            holder.option2.setVisibility(View.GONE);
            holder.option3.setVisibility(View.GONE);
            setSlideable(convertView, false);
            adjustFolderMargin(holder);
            return;
        }

        // The row becomes slideable when any of move, rename or delete applies; otherwise all
        // three are hidden.
        if (optionsClickedListener.canMove(resource) || optionsClickedListener.canRename(resource) || optionsClickedListener.canDelete(resource)) {
            if (optionsClickedListener.canMove(resource)) {
                holder.option.setText(R.string.move_resource);
                holder.option.setBackgroundResource(R.color.color_commen_move);
                holder.option.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        optionsClickedListener.onMove(resource);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                holder.option.setVisibility(View.VISIBLE);
            } else {
                holder.option.setVisibility(View.GONE);
            }

            if (optionsClickedListener.canRename(resource)) {
                holder.option2.setText(R.string.common_rename);
                holder.option2.setBackgroundResource(R.color.color_commen_stick);
                holder.option2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        optionsClickedListener.onRename(resource);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                holder.option2.setVisibility(View.VISIBLE);
            } else {
                holder.option2.setVisibility(View.GONE);
            }

            if (optionsClickedListener.canDelete(resource)) {
                holder.option3.setText(context.getString(R.string.grouplist_Delete));
                holder.option3.setBackgroundResource(R.color.color_commen_del);
                holder.option3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        optionsClickedListener.onDelete(resource);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                holder.option3.setVisibility(View.VISIBLE);
            } else {
                holder.option3.setVisibility(View.GONE);
            }
            setSlideable(convertView, true);
        } else {
            holder.option.setVisibility(View.GONE);
            holder.option2.setVisibility(View.GONE);
            holder.option3.setVisibility(View.GONE);
            setSlideable(convertView, false);
        }
        adjustFolderMargin(holder);
    }

    /**
     * Measures the options layout with no size limit to get its natural width, then sets the
     * container's right margin to minus that width. GONE options take no space, so two visible
     * options measuring 160 px give rightMargin -160, and all options hidden give 0. The
     * container's layout params must be MarginLayoutParams or the cast fails.
     */
    public final void adjustResourceMargin(ResourceViewHolder holder) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.optionsLayout.measure(widthSpec, heightSpec);
        int width = holder.optionsLayout.getMeasuredWidth();
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.itemContainer.getLayoutParams();
        lp.rightMargin = -width;
        holder.itemContainer.setLayoutParams(lp);
    }

    /**
     * Same margin rule for folder rows, whose options layout can hold up to three visible options.
     */
    public final void adjustFolderMargin(FolderViewHolder holder) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.optionsLayout.measure(widthSpec, heightSpec);
        int width = holder.optionsLayout.getMeasuredWidth();
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.itemContainer.getLayoutParams();
        lp.rightMargin = -width;
        holder.itemContainer.setLayoutParams(lp);
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public void setShowFavorite(int showFavorite) {
        this.showFavorite = showFavorite;
    }

    /**
     * Only stores the mode; rows already on screen keep the old look until they are bound again.
     */
    public void setEditMode(EditMode mode) {
        this.mode = mode;
    }

    public void setItemOptionListener(ItemOptionListener listener) {
        this.itemOptionListener = listener;
    }

    public void setItemSelectedListener(ResourceSelectListener listener) {
        this.selectedListener = listener;
    }

    /**
     * Setting null makes the next bind hide all swipe options on every row.
     */
    public void setOptionsClickedListener(ResourceOptionsListener listener) {
        this.optionsClickedListener = listener;
    }

    /**
     * Flipping the checkbox fires the listener attached during bind, so in EDIT mode the selection
     * listener hears the change. Outside EDIT mode, and for folders with cfid -1, no listener is
     * attached and only the box changes. The view must be a row built by this adapter, since it
     * must contain cb_selector.
     */
    public void toggleCheck(View view, int position) {
        if (getItemViewType(position) == ItemType.FOLDER.ordinal()) {
            CheckBox check = (CheckBox) view.findViewById(R.id.cb_selector);
            check.setChecked(!check.isChecked());
        } else if (getItemViewType(position) == ItemType.RESOURCE.ordinal()) {
            CheckBox check = (CheckBox) view.findViewById(R.id.cb_selector);
            check.setChecked(!check.isChecked());
        }
    }

    /**
     * Cached child views of a folder row, filled once at inflation and reused on every bind of
     * that view.
     */
    public static class FolderViewHolder {
        public LinearLayout itemContainer;
        public CheckBox checkBox;
        public ImageView icon;
        public TextView name;
        public TextView option;
        public TextView option2;
        public TextView option3;
        public ImageButton subscribeButton;
        public ImageView sortIcon;
        public TextView enterText;
        public RelativeLayout iconLayout;
        public View checkDivider;
        public View divider;

        /**
         * Measured by adjustFolderMargin to size the container's negative right margin.
         */
        public LinearLayout optionsLayout;
    }

    /**
     * Cached child views of a resource row, filled once at inflation and reused on every bind of
     * that view.
     */
    public static class ResourceViewHolder {
        public LinearLayout itemContainer;
        public CheckBox checkBox;
        public CircleImageView icon;
        public TextView title;
        public TextView tag;
        public TextView content;
        public TextView option;
        public TextView option2;
        public ImageButton subscribeButton;
        public ImageView sortIcon;
        public View checkDivider;
        public View divider;
        public ImageView playIcon;

        /**
         * Measured by adjustResourceMargin to size the container's negative right margin.
         */
        public LinearLayout optionsLayout;
    }

    /**
     * The can methods are queried on every bind to decide which swipe options appear, and the on
     * methods run when a shown option is tapped; rename is asked only for folder rows.
     */
    public interface ResourceOptionsListener {
        void onDelete(Resource resource);

        void onRename(Resource folder);

        void onMove(Resource resource);

        boolean canDelete(Resource resource);

        boolean canRename(Resource folder);

        boolean canMove(Resource resource);
    }

    /**
     * isSelected supplies each checkbox's state when a row binds in EDIT mode, and
     * onSelectionChanged runs on every later check change, including those made by toggleCheck.
     */
    public interface ResourceSelectListener {
        void onSelectionChanged(boolean selected, Resource resource);

        boolean isSelected(Resource resource);
    }

    /**
     * The favourite callbacks come from the subscribe button in NONE mode; the folder callbacks
     * are used only for folder rows in MOVE mode, where enabled sets the name colour and
     * selectable shows the enter text.
     */
    public interface ItemOptionListener {
        void onAddFavorite(Resource resource);

        void onRemoveFavorite(Resource resource);

        void onFolderChosen(Resource folder);

        boolean isFolderEnabled(Resource folder);

        boolean isFolderSelectable(Resource folder);
    }
}
