/*
 * Renders a RecyclerView list of Resource rows followed by footer views. Each row's cataid picks
 * either a folder layout or a generic resource layout, and the final position is always treated as
 * the footer. For resource rows, onBindViewHolder hides the optional views, asks
 * ResourceClassBridge.parseContentByCataid for a typed content object and hands it to the matching
 * bind method, which shows only the views it fills. The shared segWord field makes bindTitle color
 * every match in titles. Row taps and favorite taps go to the OnItemOperateListener, so
 * setItemOperateListener must run before rows are tapped; binding a ListFooter footer asks it to
 * load more.
 */
package com.elnoren.mobile.group.branch;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.common.utils.CommonUtils;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.bean.SourceConfig;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.common.FooterViewHolder;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResVideo;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.resource.ResourceHelper;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.R;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.ListFooter;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util4.ImageUrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns these ordinals and onCreateViewHolder compares against them, so both
     * sides stay consistent only while they both use ordinal().
     */
    public enum ViewType {
        FOLDER, RESOURCE, FOOTER
    }

    public LayoutInflater inflater;
    /**
     * The constructor stores the caller's list itself, not a copy, so the caller changes rows by
     * editing that list and then notifying the adapter.
     */
    public final List<Resource> resources;
    /**
     * Footer views sit after all resources; onCreateViewHolder only ever wraps the first entry of
     * this list.
     */
    public List<View> footerViews = new ArrayList<>();
    public Context context;
    public OnItemOperateListener itemOperateListener;
    /**
     * Null or empty disables highlighting in bindTitle.
     */
    public String segWord;
    public int fromType; // 数据来源类型

    public int showFavorite;

    /**
     * The LayoutInflater is taken once from this context and reused by onCreateViewHolder for
     * every row.
     */
    public ResourceAdapter(Context context, List<Resource> resources) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.resources = resources;
    }

    public void setItemOperateListener(OnItemOperateListener itemOperateListener) {
        this.itemOperateListener = itemOperateListener;
    }

    /**
     * No notify happens here, so the new term only colors rows that are bound after the call.
     */
    public void setSegWord(String segWords) {
        this.segWord = segWords;
    }

    /**
     * Only the final position is routed to footerViews, at index position minus resources.size().
     * For example, with 5 resources and 1 footer, getItemCount is 6 and position 5 maps to
     * footerViews index 0; positions 0 to 4 return resources.
     */
    public Object getItem(int position) {
        if (position == getItemCount() - 1) {
            return footerViews.get(position - resources.size());
        }
        return resources.get(position);
    }

    @Override
    public int getItemCount() {
        // A null resource list yields 0 even if footers were added, so footers never show without
        // a list; otherwise footers are counted after the resources.
        return resources == null ? 0 : resources.size() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position reports FOOTER; every earlier position indexes resources
        // directly, so the layout relies on resources coming first and the footer last.
        if (position == getItemCount() - 1) {
            return ViewType.FOOTER.ordinal();
        }
        // Rows whose cataid equals "100000017" get the folder layout; every other cataid,
        // including null, gets the generic resource layout.
        return StringUtils3.isEqual(resources.get(position).getCataid(), "100000017") ? ViewType.FOLDER.ordinal() : ViewType.RESOURCE.ordinal();
    }

    /**
     * Appends without notifying the adapter, so a footer added after attachment only appears once
     * the adapter is notified.
     */
    public void addFooter(View footer) {
        footerViews.add(footer);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FolderViewHolder) {
            FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
            // Folder rows fill only the name, taken from ResourceHelper.getFolderInfo; the folder
            // layout's icon view is left as inflated.
            Resource resource = resources.get(position);
            FolderInfo folderInfo = ResourceHelper.getFolderInfo(resource);
            folderViewHolder.nameView.setText(folderInfo.getFolderName());
            // A new listener is set on every bind and captures this row's resource, so a recycled
            // holder never reports the item it showed before.
            folderViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    itemOperateListener.onItemClick(resource);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else if (holder instanceof ResourceViewHolder) {
            final ResourceViewHolder resourceViewHolder = (ResourceViewHolder) holder;
            final Resource resource = resources.get(position);

            resourceViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The instrumentation enter and exit calls bracket each handler; every return
                    // path in these click handlers calls onClickEventExit, so the pair stays
                    // balanced.
                    NBSActionInstrumentation.onClickEventEnter(view);
                    itemOperateListener.onItemClick(resource);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            // 自己创建的不显示收藏按钮
            if (isAuthorSelf(resource, AccountManager.getInstance().getAccount())) {
                // isAuthorSelf can only return true for cataid "100000001" rows, so the button is
                // hidden only for some of those.
                resourceViewHolder.subscribeButton.setVisibility(View.GONE);
            } else {
                resourceViewHolder.subscribeButton.setVisibility(View.VISIBLE);

                // The drawable and the action are fixed at bind time: unfavored rows call
                // onAddFavorite, favored rows call onRemoveFavorite. Tapping does not change the
                // button itself; its icon only flips when the row is bound again with an updated
                // isFavoriteStatus.
                if (!resource.isFavoriteStatus()) {
                    resourceViewHolder.subscribeButton.setBackgroundResource(com.elnoren.mobile.R.drawable.channel_btn_add_save_on);
                    resourceViewHolder.subscribeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            // Taps that CommonUtils.isFastClick flags within the 300L window are
                            // dropped, so a quick double tap sends only one request; the early
                            // return still closes the instrumentation bracket.
                            if (CommonUtils.isFastClick(300L)) {
                                NBSActionInstrumentation.onClickEventExit();
                                return;
                            }
                            if (itemOperateListener != null) {
                                itemOperateListener.onAddFavorite(resource);
                            }
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                } else {
                    resourceViewHolder.subscribeButton.setBackgroundResource(com.elnoren.mobile.R.drawable.channel_btn_add_save_off);
                    resourceViewHolder.subscribeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            if (CommonUtils.isFastClick(300L)) {
                                NBSActionInstrumentation.onClickEventExit();
                                return;
                            }
                            if (itemOperateListener != null) {
                                itemOperateListener.onRemoveFavorite(resource);
                            }
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            }

            // Holders are recycled, so before dispatching, every optional view is hidden and the
            // title's trailing drawable is cleared. Each bind method then shows only what its
            // content type fills; without this reset, a course row could keep a previous video's
            // play tag or tag label. contentView text is only hidden here, not cleared.
            resourceViewHolder.titleView.setVisibility(View.GONE);
            resourceViewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            resourceViewHolder.contentView.setVisibility(View.GONE);
            resourceViewHolder.tagView.setVisibility(View.GONE);
            resourceViewHolder.playIcon.setVisibility(View.GONE);

            // If the parsed content matches none of the types below, the row keeps title, content,
            // tag and play views hidden, and only the click and favorite setup applies.
            Object content = ResourceClassBridge.parseContentByCataid(resource);
            if (content instanceof AppInfo) {
                AppInfo appInfo = (AppInfo)content;
                bindApp(resourceViewHolder, resource, appInfo);
            } else if (content instanceof RssChannelInfo) {
                RssChannelInfo channelInfo = (RssChannelInfo)content;
                bindChannel(resourceViewHolder, resource, channelInfo);
            } else if (content instanceof Clazz) {
                Clazz clazz = (Clazz)content;
                bindClazz(resourceViewHolder, resource, clazz);
            } else if (content instanceof Course) {
                Course course = (Course)content;
                bindCourse(resourceViewHolder, resource, course);
            } else if (content instanceof FolderInfo) {
                FolderInfo folder = (FolderInfo)content;
                bindFolder(resourceViewHolder, resource, folder);
            } else if (content instanceof ResVideo) {
                ResVideo video = (ResVideo)content;
                bindVideo(resourceViewHolder, resource, video);
            } else if (content instanceof ResWeb) {
                ResWeb web = (ResWeb)content;
                bindWeb(resourceViewHolder, resource, web);
            } else if (content instanceof Region) {
                Region region = (Region)content;
                bindRegion(resourceViewHolder, resource, region);
            } else if (content instanceof YunPan) {
                YunPan yunPan = (YunPan)content;
                bindYunPan(resourceViewHolder, resource, yunPan);
            } else if (content instanceof ResTopic) {
                ResTopic resTopic = (ResTopic)content;
                bindTopic(resourceViewHolder, resource, resTopic);
            } else if (content instanceof ResNote) {
                ResNote resNote = (ResNote)content;
                bindNote(resourceViewHolder, resource, resNote);
            }
        } else if (holder instanceof FooterViewHolder) {
            // Binding the footer position is the load-more trigger: when the last row is bound and
            // its footer is a ListFooter, loadMore runs. Every rebind of that position calls it
            // again.
            Object item = getItem(position);
            if (item instanceof ListFooter) {
                ((ListFooter) item).loadMore();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // The layout is chosen by comparing against the ordinals that getItemViewType returned.
        if (viewType == ViewType.FOLDER.ordinal()) {
            View view = inflater.inflate(com.elnoren.mobile.R.layout.item_group_root_resource_folder, parent, false);
            holder = new FolderViewHolder(view);
        } else if (viewType == ViewType.RESOURCE.ordinal()) {
            View view = inflater.inflate(com.elnoren.mobile.R.layout.item_group_resource_2, parent, false);
            holder = new ResourceViewHolder(view);
        } else {
            // The footer holder always wraps the first footer view, so at least one footer must
            // have been added before the last position is created.
            holder = new FooterViewHolder(footerViews.get(0));
        }
        return holder;
    }

    public final void bindTitle(String title, ResourceViewHolder holder) {
        // A null or empty title clears titleView, so a recycled holder never shows the previous
        // row's text.
        if (!TextUtils.isEmpty(title)) {
            SpannableString spannableString = new SpannableString(title == null ? "" : title);
            // Highlighting needs a non-empty segWord that occurs in the title; for example, title
            // "abcab" with segWord "ab" gets colored spans over 0–2 and 3–5.
            if (!TextUtils.isEmpty(segWord) && title.contains(segWord)) {
                // 搜索到的字符串 变色处理
                applyHighlight(title, segWord, spannableString);
            }
            holder.titleView.setText(spannableString);
        } else {
            holder.titleView.setText("");
        }
    }

    /**
     * The appId is checked first, against "tushu" and then four site ids read from string
     * resources. Only when none of them matches does cataId "0", "100000009" or "100000003" select
     * the default home icon. Any other app yields -1, which bindApp passes unchanged to
     * ImageLoader2 as the fallback resource.
     */
    public final int getAppIconRes(AppInfo appInfo) {
        int iconRes = -1;

        if (StringUtils3.isEqual(appInfo.getAppId(), "tushu")) {
            iconRes = com.elnoren.mobile.R.drawable.home_icon_bookshelf;
        } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_res_book_mark))) {
            iconRes = com.elnoren.mobile.R.drawable.ic_resource_bookmark;
        } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_res_course))) {
            iconRes = com.elnoren.mobile.R.drawable.ic_resource_course;
        } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_res_cloud))) {
            iconRes = com.elnoren.mobile.R.drawable.ic_resource_cloud;
        } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_res_down))) {
            iconRes = com.elnoren.mobile.R.drawable.img_downloadcenter;
        } else if (StringUtils3.isEqual(appInfo.getCataId(), "0")
                || StringUtils3.isEqual(appInfo.getCataId(), "100000009")
                || StringUtils3.isEqual(appInfo.getCataId(), "100000003")) {
            iconRes = com.elnoren.mobile.R.drawable.home_icon_default;
        }

        return iconRes;
    }

    public final void bindApp(ResourceViewHolder holder, final Resource resource, AppInfo appInfo) {
        // A blank name leaves titleView hidden from the reset in onBindViewHolder, so unnamed apps
        // show no title.
        if (!StringUtils3.isBlank(appInfo.getName())) {
            bindTitle(appInfo.getName(), holder);
            holder.titleView.setVisibility(View.VISIBLE);
        }

        // The subtitle depends on cataId. "100000001" shows the author and compares the author
        // puid read from the raw resource content, not from appInfo, with the current account;
        // "100000006" shows the unit. Other cataIds leave the subtitle hidden.
        if (StringUtils3.isEqual(appInfo.getCataId(), "100000001")) {
            String author = appInfo.getAuthor();
            if (!StringUtils3.isBlank(author)) {
                holder.contentView.setText(author);
                holder.contentView.setVisibility(View.VISIBLE);
            }

            String authorPuid = ResourceClassBridge.getAuthorPuid(resource.getContent());
            // 作者是自己时显示标签
            if (StringUtils3.isEqual(authorPuid, AccountManager.getInstance().getAccount().getPuid())) {
                holder.tagView.setVisibility(View.VISIBLE);
            }
        } else if (StringUtils3.isEqual(appInfo.getCataId(), "100000006")) {
            String unit = appInfo.getUnit();
            if (!StringUtils3.isBlank(unit)) {
                holder.contentView.setText(unit);
                holder.contentView.setVisibility(View.VISIBLE);
            }
        }

        int iconRes = getAppIconRes(appInfo);
        String imgUrl = appInfo.getLogoUrl();
        // Remote icons are rewritten by squareUrl with 120 before loading; the same call is used
        // by every bind method here except those for cloud files, folders other than cataid
        // "100000014", topics and notes.
        imgUrl = ImageUrlUtils.squareUrl(imgUrl, 120);
        ImageLoader2.loadImage(context, imgUrl, holder.iconView, iconRes);
    }

    public final void bindChannel(ResourceViewHolder holder, Resource resource, RssChannelInfo channelInfo) {
        // Channel rows always make the title visible, even when the channel name is empty; in that
        // case bindTitle sets empty text.
        bindTitle(channelInfo.getChannel(), holder);
        holder.titleView.setVisibility(View.VISIBLE);

        String imgUrl = channelInfo.getLogoUrl();
        // The logo URL is preferred; imgUrl is used only when the logo is null or empty.
        if (StringUtils3.isEmpty(imgUrl)) {
            imgUrl = channelInfo.getImgUrl();
        }
        imgUrl = ImageUrlUtils.squareUrl(imgUrl, 120);

        // Video and audio channels get the play tag after the title. For example, getEpisode() of
        // 12 with cataid "100000012" produces the subtitle "共12集". Other cataids show no subtitle
        // and use the default image.
        if (StringUtils3.isEqual(resource.getCataid(), "100000011")) { // 订阅号-视频
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.elnoren.mobile.R.drawable.ic_play_tag, 0);
            holder.contentView.setText(channelInfo.getVideoOwner());
            holder.contentView.setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(context, imgUrl, holder.iconView, R.drawable.ic_elnoren_default);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000012")) { // 订阅号-音频
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.elnoren.mobile.R.drawable.ic_play_tag, 0);
            holder.contentView.setText("共" + channelInfo.getEpisode() + "集");
            holder.contentView.setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(context, imgUrl, holder.iconView, com.elnoren.mobile.R.drawable.iv_audio_nomal);
        } else {
            ImageLoader2.loadImage(context, imgUrl, holder.iconView, R.drawable.ic_elnoren_default);
        }

    }

    public final void bindClazz(ResourceViewHolder holder, Resource resource, Clazz clazz) {
        // Every displayed field comes from the nested course object, so clazz.course must be
        // non-null here.
        bindTitle(clazz.course.name, holder);
        holder.titleView.setVisibility(View.VISIBLE);

        String content = clazz.course.teacherfactor;
        if (!StringUtils3.isBlank(content)) {
            holder.contentView.setText(content);
            holder.contentView.setVisibility(View.VISIBLE);
        }

        String imgUrl = clazz.course.imageurl;
        imgUrl = ImageUrlUtils.squareUrl(imgUrl, 120);
        ImageLoader2.loadImage(context, imgUrl, holder.iconView, R.drawable.ic_elnoren_default);
    }

    public final void bindCourse(ResourceViewHolder holder, Resource resource, Course course) {
        bindTitle(course.name, holder);
        holder.titleView.setVisibility(View.VISIBLE);

        // Unlike bindClazz, the teacher text is made visible even when it is blank, which leaves
        // an empty subtitle line.
        String content = course.teacherfactor;
        holder.contentView.setText(content);
        holder.contentView.setVisibility(View.VISIBLE);

        // 作者是自己时显示标签
        if (StringUtils3.isEqual(course.createrid, AccountManager.getInstance().getAccount().getPuid())) {
            holder.tagView.setVisibility(View.VISIBLE);
        }

        String imgUrl = course.imageurl;
        imgUrl = ImageUrlUtils.squareUrl(imgUrl, 120);
        ImageLoader2.loadImage(context, imgUrl, holder.iconView, R.drawable.ic_elnoren_default);
    }

    public final void bindFolder(ResourceViewHolder holder, Resource resource, FolderInfo folder) {
        bindTitle(folder.getFolderName(), holder);
        holder.titleView.setVisibility(View.VISIBLE);

        // Only cataid "100000014" folders load a logo. Other folders show the default image.
        if (StringUtils3.isEqual(resource.getCataid(), "100000014")) {
            ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(folder.getLogopath(), 120), holder.iconView, R.drawable.ic_elnoren_default);
        } else {
            ImageLoader2.loadImage(context, "", holder.iconView, R.drawable.ic_elnoren_default);
        }
    }

    public final void bindVideo(ResourceViewHolder holder, Resource resource, ResVideo video) {
        // Video rows always carry the play tag drawable; the reset in onBindViewHolder removes it
        // when this holder is next bound to another type.
        bindTitle(video.getTitle(), holder);
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.elnoren.mobile.R.drawable.ic_play_tag, 0);
        holder.titleView.setVisibility(View.VISIBLE);

        holder.contentView.setText(video.getCreator());
        holder.contentView.setVisibility(View.VISIBLE);

        String imgUrl = video.getImgUrl();
        imgUrl = ImageUrlUtils.squareUrl(imgUrl, 120);
        ImageLoader2.loadImage(context, imgUrl, holder.iconView, R.drawable.ic_elnoren_default);
    }

    public final void bindWeb(ResourceViewHolder holder, Resource resource, ResWeb web) {
        bindTitle(web.getResTitle(), holder);
        holder.titleView.setVisibility(View.VISIBLE);

        // Starts empty, and each present field is appended. In the "100000001" branch, a separator
        // is added only between fields: author "A" and magname "M" give "A.M", while magname alone
        // gives "M".
        String contentStr = "";
        SourceConfig sourceConfig = web.getSourceConfig();
        if (sourceConfig != null) {
            if (StringUtils3.isEqual(web.getSourceConfig().getCataid(), "100000001")) { // 显示编者和刊名
                if (!StringUtils3.isEmpty(sourceConfig.getAuthor())) {
                    contentStr += sourceConfig.getAuthor();
                }
                if (!StringUtils3.isEmpty(sourceConfig.getMagname())) {
                    if (!StringUtils3.isEmpty(contentStr)) {
                        contentStr += ".";
                    }
                    contentStr += sourceConfig.getMagname();
                }
            } else if (StringUtils3.isEqual(web.getSourceConfig().getCataid(), "100000006")) { // 显示编者、刊名、日期、期数、页码
                // In this branch most fields carry their own separator, so author "A", magname
                // "M", year "Y", issue "2" and page "5" build "A.", then "A.M,", "A.M,Y",
                // "A.M,Y(2)" and finally "A.M,Y(2):5.". With only the page set, the colon is
                // skipped and the result is "5.".
                if (!StringUtils3.isEmpty(sourceConfig.getAuthor())) {
                    contentStr += sourceConfig.getAuthor() + ".";
                }
                if (!StringUtils3.isEmpty(sourceConfig.getMagname())) {
                    contentStr += sourceConfig.getMagname() + ",";
                }
                if (!StringUtils3.isEmpty(sourceConfig.getYear())) {
                    contentStr += sourceConfig.getYear();
                }
                if (!StringUtils3.isEmpty(sourceConfig.getIssue())) {
                    contentStr += "(" + sourceConfig.getIssue() + ")";
                }
                if (!StringUtils3.isEmpty(sourceConfig.getPage())) {
                    if (!StringUtils3.isEmpty(contentStr)) {
                        contentStr += ":";
                    }
                    contentStr += sourceConfig.getPage() + ".";
                }

            }
        }
        // An empty result keeps the subtitle hidden from the reset.
        if (!StringUtils3.isEmpty(contentStr)) {
            holder.contentView.setText(contentStr);
            holder.contentView.setVisibility(View.VISIBLE);
        }

        String imgUrl = web.getResLogo();
        imgUrl = ImageUrlUtils.squareUrl(imgUrl, 120);
        // Web rows fall back to the web-link drawable instead of the generic default image.
        ImageLoader2.loadImage(context, imgUrl, holder.iconView, com.elnoren.mobile.R.drawable.ic_resource_web_link);
    }

    public final void bindRegion(ResourceViewHolder holder, Resource resource, Region region) {
        String imgUrl = region.getAppLogo();
        imgUrl = ImageUrlUtils.squareUrl(imgUrl, 120);
        ImageLoader2.loadImage(context, imgUrl, holder.iconView, R.drawable.ic_elnoren_default);

        holder.titleView.setVisibility(View.VISIBLE);
        bindTitle(region.getName(), holder);

        // 作者是自己时显示标签
        if (StringUtils3.isEqual(region.getCreatorId(), AccountManager.getInstance().getAccount().getPuid())) {
            holder.tagView.setVisibility(View.VISIBLE);
        }
    }

    public final void bindYunPan(ResourceViewHolder holder, Resource resource, YunPan yunPan) {
        // The fallback drawable depends on the file type. A remote thumbnail URL is built, with
        // 100, 100 and 50, only for image or video files that have a non-empty thumbnail; every
        // other case passes an empty URL, so only the type icon is shown.
        int iconRes = DalneTiaFileUtils.getYunPanIconRes(context, yunPan);
        String thumbnail = yunPan.getThumbnail();
        String imgUrl;
        if (DalneTiaFileUtils.isImageYunPan(yunPan) || DalneTiaFileUtils.isVideoYunPan(yunPan)) {
            if (!StringUtils3.isEmpty(thumbnail)) {
                imgUrl = DalneTiaFileUtils.buildThumbnailUrl(thumbnail, 100, 100, 50);
            } else {
                imgUrl = "";
            }
        } else {
            imgUrl = "";
        }

        ImageLoader2.loadImage(context, imgUrl, holder.iconView, iconRes);
        // Only video files show playIcon.
        if (DalneTiaFileUtils.isVideoYunPan(yunPan)) {
            holder.playIcon.setVisibility(View.VISIBLE);
        } else {
            holder.playIcon.setVisibility(View.GONE);
        }

        holder.titleView.setVisibility(View.VISIBLE);
        bindTitle(yunPan.getName(), holder);
    }

    public final void bindTopic(ResourceViewHolder holder, Resource resource, ResTopic topic) {
        getFirstImage(resource);
        // An empty URL is passed, so topic rows get their icon from the fixed topic drawable.
        ImageLoader2.loadImage(context, "", holder.iconView, R.drawable.ic_resource_topic_40dp);

        bindTitle(topic.getTitle(), holder);
        holder.titleView.setVisibility(View.VISIBLE);
    }

    public final void bindNote(ResourceViewHolder holder, Resource resource, ResNote note) {
        getFirstImage(resource);
        // Notes, like topics, pass an empty URL and rely on the fixed note drawable.
        ImageLoader2.loadImage(context, "", holder.iconView, com.elnoren.mobile.R.drawable.ic_resource_note_40dp);

        bindTitle(note.getTitle(), holder);
        holder.titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Callbacks receive the bound Resource itself. The adapter never changes favorite state, so
     * implementations update the resource and rebind the row for the button to change.
     */
    public interface OnItemOperateListener {
        void onItemClick(Resource resource);
        void onAddFavorite(Resource resource);
        void onRemoveFavorite(Resource resource);
    }

    /**
     * Returns the live list, so adding to it has the same effect as addFooter.
     */
    public List<View> getFooterViews() {
        return footerViews;
    }

    /**
     * Views are looked up once when the holder is created, so binding does not repeat findViewById
     * while scrolling.
     */
    public static class FolderViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public ImageView iconView;
        public TextView nameView;

        public FolderViewHolder(View view) {
            super(view);
            rootView = view;
            iconView = (ImageView) view.findViewById(com.elnoren.mobile.R.id.iv_icon);
            nameView = (TextView) view.findViewById(com.elnoren.mobile.R.id.tv_name);
        }
    }

    /**
     * Fields map to ids in item_group_resource_2; the bind methods use all six without null
     * checks, so the layout must contain each of them.
     */
    public static class ResourceViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public RoundedImageView iconView;
        public TextView titleView;
        public TextView tagView;
        public TextView contentView;
        public ImageButton subscribeButton;
        public ImageView playIcon;

        public ResourceViewHolder(View view) {
            super(view);
            rootView = view;
            iconView = (RoundedImageView) view.findViewById(com.elnoren.mobile.R.id.iv_icon);
            titleView = (TextView) view.findViewById(com.elnoren.mobile.R.id.tv_title);
            tagView = (TextView) view.findViewById(com.elnoren.mobile.R.id.tv_tag);
            contentView = (TextView) view.findViewById(com.elnoren.mobile.R.id.tv_content);
            subscribeButton = (ImageButton) view.findViewById(com.elnoren.mobile.R.id.btn_subscribe);
            playIcon = (ImageView) view.findViewById(com.elnoren.mobile.R.id.iv_play);
        }
    }

    /**
     * Returns the first entry of the "imgs" array in the resource's JSON content, but only for
     * cataid "100000020" or "100000021". Any other cataid, blank content, a missing or empty
     * array, or malformed JSON gives null; parse errors are printed, not thrown.
     */
    public String getFirstImage(Resource resource) {
        if ("100000020".equals(resource.getCataid()) || "100000021".equals(resource.getCataid())) {
            if (StringUtils3.isBlank(resource.getContent())) {
                return null;
            }
            try {
                JSONObject json = new JSONObject(resource.getContent());
                JSONArray imgs = json.optJSONArray("imgs");
                if (imgs != null && imgs.length() > 0) {
                    String url = imgs.optString(0);
                    return url;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * True only when the cataid is "100000001" and the JSON content holds an "otherConfig" object
     * whose "authorPuid" equals the account's puid. A missing otherConfig, a different puid or
     * unparsable content all give false, with parse errors printed rather than thrown.
     */
    public final boolean isAuthorSelf(Resource resource, Account account) {
        if (!resource.getCataid().equals("100000001")){
          return false;
        }
        String content = resource.getContent();

        try {
            JSONObject object = new JSONObject(content);
            JSONObject otherConfig = object.optJSONObject("otherConfig");
            if (otherConfig == null) {
                return false;
            }
            String authorPuid = otherConfig.optString("authorPuid");
            if (account.getPuid().equals(authorPuid)) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    // 搜索到的字符串 变色处理
    public final void applyHighlight(String title, String segWord, SpannableString spannableString) {
        // Each search resumes just past the previous match, so matches never overlap: "aaa" with
        // segWord "aa" colors only 0–2. An empty segWord would never advance the index; bindTitle
        // only calls this with a non-empty one.
        int index = title.indexOf(segWord);// 循环找到所有匹配的字符串并高亮//当等于-1的时候说明没找到了
        while (index != -1) {// 设置高亮
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#0099FF"));
            spannableString.setSpan(span, index, index + segWord.length(), Spannable
                    .SPAN_INCLUSIVE_INCLUSIVE);
            // 获取下一个位置
            index = title.indexOf(segWord, index + segWord.length());
        }
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public void setShowFavorite(int isShowFavorite) {
        this.showFavorite = isShowFavorite;
    }
}
