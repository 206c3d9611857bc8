/*
 * Fills a selectable list of resources. Each row shows a checkbox, a logo or folder icon, a title,
 * an optional subtitle, and "top" and "self" tags. getView inflates or reuses a row, syncs its
 * checkbox with the external ResourceSelectListener, sends checkbox toggles back to it as select
 * or unselect calls, then hands off to bindView. bindView turns the resource into a typed object
 * with ResourceClassBridge.parseContentByCataid and picks the title, subtitle and image by that
 * object's runtime type, with loadLogo doing all image loading. The listener is shared state that
 * must be set through setListener before the list is shown, since getView queries it for every
 * row.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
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
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;

import app.util4.ImageUrlUtils;

import java.util.List;

public class ResourceAdapter2 extends BaseAdapter {

    /**
     * Read on every getView and, through getListener, at each checkbox toggle, so a listener set
     * later takes over even for rows already shown.
     */
    public ResourceSelectListener listener;
    public Context context;
    public LayoutInflater inflater;

    /**
     * Kept as given, not copied; getCount and getItem read it live, so its contents must not
     * change without the adapter being notified.
     */
    public List<Resource> items;

    /**
     * Pixel sizes read once from dimension resources when the adapter is built.
     */
    public final int itemWidth, itemHeight;

    public ResourceAdapter2(Context context, List<Resource> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        itemWidth = context.getResources().getDimensionPixelSize(R.dimen.resource_image_size_width);
        itemHeight = context.getResources().getDimensionPixelSize(R.dimen.resource_image_size_height);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Resource getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so an id follows its position and does not stay with
        // a resource when the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is none to reuse; its ViewHolder is built once and
        // stored as the view's tag, so the cast below works for both new and recycled rows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.edit_subscription_data_item, null);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        final Resource resource = getItem(position);
        // Removes the listener left over from the row's previous resource before the checked state
        // is set; otherwise setChecked on a recycled row would fire select or unselect for the
        // wrong resource.
        holder.checkBox.setOnCheckedChangeListener(null);
        // The checked state comes only from the listener, so a selection survives scrolling even
        // though row views are reused.
        if (listener.isSelected(resource)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        holder.checkBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true, consuming the editor action, while CommonUtils.isFastClick reports
                // a rapid repeat; returning false leaves the action to default handling.
                if (CommonUtils.isFastClick()) {
                    return true;
                }
                return false;
            }
        });
        // Attached after the initial setChecked so that only later toggles reach the listener; the
        // captured resource is the one bound in this call.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ResourceAdapter2.getListener(ResourceAdapter2.this).select(resource);
                } else {
                    ResourceAdapter2.getListener(ResourceAdapter2.this).unselect(resource);
                }
            }
        });
        // Category "0" shows a disabled checkbox
        if (StringUtils3.isEqual(resource.getCataid(), "0")) {
            holder.checkBox.setButtonDrawable(R.drawable.checkbox_unnable);
        } else {
            holder.checkBox.setButtonDrawable(com.gartetor.R.drawable.checkbox_group_member);
        }
        // bindView fills the remaining views, looking up the same item by position.
        bindView(holder, position);
        // For the cataid "100000017" the self tag is always hidden; for any other cataid it shows
        // only when the author puid that ResourceClassBridge reads from the content equals the
        // puid of the current account.
        if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
            holder.selfTagView.setVisibility(View.GONE);
        } else {
            String crtPuid = ResourceClassBridge.getAuthorPuid(resource.getContent());
            String puid = AccountManager.getInstance().getAccount().getPuid();
            if (StringUtils3.isEqual(crtPuid, puid)) {
                holder.selfTagView.setVisibility(View.VISIBLE);
            } else {
                holder.selfTagView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    public void setListener(ResourceSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Static accessor used by the checkbox callback; it reads the field when the toggle happens,
     * not when the row was bound.
     */
    public static ResourceSelectListener getListener(ResourceAdapter2 adapter) {
        return adapter.listener;
    }

    /**
     * Implemented by the code that owns the selection; the adapter keeps no selection state of its
     * own.
     */
    public interface ResourceSelectListener {
        boolean isSelected(Resource r);

        void select(Resource r);

        void unselect(Resource r);
    }

    public final void bindView(ViewHolder holder, final int position) {
        Resource r = getItem(position);
        // Views that some branch below changes are first reset to a neutral state, because a
        // recycled row may still carry the subtitle, play tag, line limit or folder icon of a
        // different resource type.
        holder.logoView.setVisibility(View.VISIBLE);
        holder.folderIcon.setVisibility(View.GONE);
        // A topsign of exactly 1 shows the top tag; any other value hides it.
        if (r.getTopsign() == 1) {
            holder.topTagView.setVisibility(View.VISIBLE);
        } else {
            holder.topTagView.setVisibility(View.GONE);
        }
        int defaultLogoId = com.gartetor.R.drawable.ic_resource_default;
        // The runtime type of the returned object chooses the branch below; the checks run in
        // order and the first match wins.
        Object contents = ResourceClassBridge.parseContentByCataid(r);
        holder.contentView.setVisibility(View.GONE);
        holder.titleView.setMaxLines(2);
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        holder.logoView.setVisibility(View.VISIBLE);
        // For apps, the subtitle and the placeholder depend on the app's own cataId, not the
        // resource's.
        if (contents instanceof AppInfo) {
            AppInfo app = (AppInfo) contents;
            holder.titleView.setText(app.getName());
            // For example, cataId "100000009" switches the placeholder to home_icon_default, while
            // "100000001" adds the author and "100000006" adds the unit as subtitle, each only
            // when non-blank.
            if (StringUtils3.isEqual(app.getCataId(), "0")
                    || StringUtils3.isEqual(app.getCataId(), "100000009")
                    || StringUtils3.isEqual(app.getCataId(), "100000003")) {
                defaultLogoId = R.drawable.home_icon_default;
            }
            if (StringUtils3.isEqual(app.getCataId(), "100000001")) {
                String content = app.getAuthor();
                if (!StringUtils3.isBlank(content)) {
                    holder.contentView.setText(content);
                    holder.contentView.setVisibility(View.VISIBLE);
                }
            } else if (StringUtils3.isEqual(app.getCataId(), "100000006")) {
                String content = app.getUnit();
                if (!StringUtils3.isBlank(content)) {
                    holder.contentView.setText(content);
                    holder.contentView.setVisibility(View.VISIBLE);
                }
            }
            // The app id "tushu" always shows the bookshelf drawable: an empty URL is passed, so
            // the app's logo URL is never fetched.
            if (StringUtils3.isEqual(app.getAppId(), "tushu")) {
                defaultLogoId = R.drawable.home_icon_bookshelf;
                loadLogo(holder.logoView, "", defaultLogoId);
            } else {
                loadLogo(holder.logoView, app.getLogoUrl(), defaultLogoId);
            }
        } else if (contents instanceof RssChannelInfo) {
            RssChannelInfo app = (RssChannelInfo) contents;
            holder.titleView.setText(app.getChannel());
            // Falls back to the image URL when the channel has no logo URL.
            String logoUrl = app.getLogoUrl();
            if (StringUtils3.isBlank(logoUrl)) {
                logoUrl = app.getImgUrl();
            }
            // These checks use the resource's cataid; both cases add a play tag to the right of
            // the title.
            if (StringUtils3.isEqual(r.getCataid(), "100000011")) {
                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_play_tag), null);
                holder.contentView.setText(app.getVideoOwner());
                holder.contentView.setVisibility(View.VISIBLE);
            }
            if (StringUtils3.isEqual(r.getCataid(), "100000012")) {
                defaultLogoId = R.drawable.iv_audio_nomal;
                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_play_tag), null);
                // The episode count is wrapped in text, so 12 episodes appear as "共12集".
                holder.contentView.setText("共" + app.getEpisode() + "集");
                holder.contentView.setVisibility(View.VISIBLE);
            }
            loadLogo(holder.logoView, logoUrl, defaultLogoId);
        } else if (contents instanceof Clazz) {
            // Title and subtitle come from the class's course; the logo is always the fixed course
            // drawable, with no URL loaded.
            Clazz cl = (Clazz) contents;
            holder.titleView.setText(cl.course.name);
            String teacherfactor = cl.course.teacherfactor;
            if (!StringUtils3.isBlank(teacherfactor)) {
                holder.contentView.setText(teacherfactor);
                holder.contentView.setVisibility(View.VISIBLE);
            }
            defaultLogoId = R.drawable.resource_course_logo;
            loadLogo(holder.logoView, "", defaultLogoId);
        } else if (contents instanceof Course) {
            Course cl = (Course) contents;
            holder.titleView.setText(cl.name);
            String teacherfactor = cl.teacherfactor;
            if (!StringUtils3.isBlank(teacherfactor)) {
                holder.contentView.setText(teacherfactor);
                holder.contentView.setVisibility(View.VISIBLE);
            }
            defaultLogoId = R.drawable.resource_course_logo;
            loadLogo(holder.logoView, "", defaultLogoId);
        } else if (contents instanceof FolderInfo) {
            // Folders hide the logo and show folderIcon in its place, always with a sharing label
            // as subtitle.
            FolderInfo folderInfo = (FolderInfo) contents;
            holder.titleView.setText(folderInfo.getFolderName());
            holder.logoView.setVisibility(View.GONE);
            String mode;
            // shareType 0 and 3 use ic_folder_private with their own labels; 2 and any other
            // value, such as 5, share the bookCollections_Private label and the 36dp icon.
            if (folderInfo.getShareType() == 0) {
                mode = context.getString(R.string.note_SharewithPublic);
                holder.folderIcon.setImageResource(com.gartetor.R.drawable.ic_folder_private);
            } else if (folderInfo.getShareType() == 2) {
                mode = context.getString(R.string.bookCollections_Private);
                holder.folderIcon.setImageResource(com.gartetor.R.drawable.ic_folder_private_36dp);
            } else if (folderInfo.getShareType() == 3) {
                mode = context.getString(R.string.note_SharewithFriends);
                holder.folderIcon.setImageResource(com.gartetor.R.drawable.ic_folder_private);
            } else {
                mode = context.getString(R.string.bookCollections_Private);
                holder.folderIcon.setImageResource(com.gartetor.R.drawable.ic_folder_private_36dp);
            }
            holder.contentView.setText(mode);
            holder.contentView.setVisibility(View.VISIBLE);
            holder.folderIcon.setVisibility(View.VISIBLE);
        } else if (contents instanceof ResVideo) {
            // Videos get a play tag after the title and the creator as subtitle, with the generic
            // default as placeholder.
            ResVideo video = (ResVideo) contents;
            holder.titleView.setText(video.getTitle());
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_play_tag), null);
            holder.contentView.setText(video.getCreator());
            holder.contentView.setVisibility(View.VISIBLE);
            loadLogo(holder.logoView, video.getImgUrl(), defaultLogoId);
        } else if (contents instanceof ResWeb) {
            ResWeb resweb = (ResWeb) contents;
            holder.titleView.setText(resweb.getResTitle());
            SourceConfig mSorConfig = resweb.getSourceConfig();
            // sourceStr stays empty unless the source config exists and its cataid is one of the
            // two handled below; an empty result keeps the subtitle hidden.
            String sourceStr = "";
            if (mSorConfig != null) {
                // For "100000001" the author and magazine name are joined by "." only when both
                // are present: author A and magname M give "A.M", and magname alone gives "M".
                if (StringUtils3.isEqual(resweb.getSourceConfig().getCataid(), "100000001")) {
                    if (!StringUtils3.isEmpty(mSorConfig.getAuthor())) {
                        sourceStr = sourceStr + mSorConfig.getAuthor();
                    }
                    if (!StringUtils3.isEmpty(mSorConfig.getMagname())) {
                        if (!StringUtils3.isEmpty(sourceStr)) {
                            sourceStr += ".";
                        }
                        sourceStr = sourceStr + mSorConfig.getMagname();
                    }
                } else if (StringUtils3.isEqual(resweb.getSourceConfig().getCataid(), "100000006")) {

                    // For "100000006" the parts are appended in order with fixed separators:
                    // author A, magname M, year Y, issue 3 and page 12 build "A.", then "A.M,",
                    // then "A.M,Y", then "A.M,Y(3)", then "A.M,Y(3):12.". The ":" is skipped when
                    // nothing comes before the page.
                    if (!StringUtils3.isEmpty(mSorConfig.getAuthor())) {
                        sourceStr = mSorConfig.getAuthor() + ".";
                    }
                    if (!StringUtils3.isEmpty(mSorConfig.getMagname())) {
                        sourceStr = sourceStr + mSorConfig.getMagname() + ",";
                    }
                    if (!StringUtils3.isEmpty(mSorConfig.getYear())) {
                        sourceStr = sourceStr + mSorConfig.getYear();
                    }
                    if (!StringUtils3.isEmpty(mSorConfig.getIssue())) {
                        sourceStr = sourceStr + "(" + mSorConfig.getIssue() + ")";
                    }
                    if (!StringUtils3.isEmpty(mSorConfig.getPage())) {
                        if (!StringUtils3.isEmpty(sourceStr)) {
                            sourceStr += ":";
                        }
                        sourceStr = sourceStr + mSorConfig.getPage() + ".";
                    }
                }
            }
            if (!StringUtils3.isEmpty(sourceStr)) {
                holder.contentView.setText(sourceStr);
                holder.contentView.setVisibility(View.VISIBLE);
            }
            // Web resources use their own webview placeholder instead of the generic default.
            loadLogo(holder.logoView, resweb.getResLogo(), R.drawable.ic_resource_webview);
        } else if (contents instanceof YunPan) {
            YunPan yp = (YunPan) contents;
            holder.titleView.setText(yp.getName());
            // The icon comes only from the file's type via DalneTiaFileUtils; no remote image is
            // loaded.
            int id = DalneTiaFileUtils.getYunPanIconRes(context, yp);
            loadLogo(holder.logoView, "", id);
        } else if (contents instanceof Region) {
            // Regions show their app logo URL over the generic default icon and use their name as
            // title.
            Region region = (Region) contents;
            loadLogo(holder.logoView, region.getAppLogo(), defaultLogoId);
            holder.titleView.setText(region.getName());
        } else if (contents instanceof ResTopic) {
            int placeHolder = com.gartetor.R.drawable.ic_resource_topic;
            ResTopic topic = (ResTopic) contents;
            // With no images, only the placeholder is shown; otherwise the first image is used,
            // requested as a square URL of size 120.
            if (topic.getImgs() == null || topic.getImgs().isEmpty()) {
                loadLogo(holder.logoView, null, placeHolder);
            } else {
                loadLogo(holder.logoView, ImageUrlUtils.squareUrl(topic.getImgs().get(0), 120), placeHolder);
            }
            holder.titleView.setText(topic.getTitle());
        } else if (contents instanceof ResNote) {
            int placeHolder = com.gartetor.R.drawable.ic_resource_note;
            ResNote note = (ResNote) contents;
            // Same image rule as topics, with the note placeholder.
            if (note.getImgs() == null || note.getImgs().isEmpty()) {
                loadLogo(holder.logoView, null, placeHolder);
            } else {
                loadLogo(holder.logoView, ImageUrlUtils.squareUrl(note.getImgs().get(0), 120), placeHolder);
            }
            holder.titleView.setText(note.getTitle());
        }

    }

    // Shows the default icon, then loads the resized image when a URL is given
    public final void loadLogo(ImageView view, String logoUrl, int defaultLogoRid) {
        // Setting the placeholder first clears any image left from the view's previous row, and it
        // stays as the final image when the URL is empty.
        view.setImageResource(defaultLogoRid);
        if (StringUtils3.isEmpty(logoUrl)) return;
        // Every fetched image is requested as a square URL of size 120 and handed to ImageLoader2
        // together with the same placeholder.
        String picUrl = ImageUrlUtils.squareUrl(logoUrl, 120);
        ImageLoader2.loadImage(context, picUrl, view, defaultLogoRid);
    }

    /**
     * Caches the row's child views so each reuse skips the findViewById lookups; bindView shows
     * logoView or folderIcon, one at a time.
     */
    public class ViewHolder {
        public CheckBox checkBox;
        public CircleImageView logoView;
        public ImageView folderIcon;
        public TextView titleView;
        public TextView topTagView;
        public TextView contentView;
        public TextView selfTagView;

        public ViewHolder(View view) {
            checkBox = view.findViewById(R.id.cb_check);
            logoView = view.findViewById(R.id.ivLogo);
            folderIcon = view.findViewById(R.id.ivFolder);
            titleView = view.findViewById(R.id.tvTitle);
            topTagView = view.findViewById(R.id.tv_top);
            contentView = view.findViewById(R.id.tvContent);
            selfTagView = view.findViewById(R.id.tv_self);
        }
    }

}
