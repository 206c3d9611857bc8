/*
 * Renders a list of cloud-drive entries (DalneTiaFile1) in a RecyclerView, either as list rows or
 * as grid cells. getItemViewType sorts each entry into folder, plain file or resource, where a
 * resource is a file whose extinfo JSON parses into a Resource. onCreateViewHolder picks one of
 * three list layouts, or the single grid layout, from actionMode. onBindViewHolder then sends the
 * holder to a bind method chosen by holder class, and the resource binders branch again on the
 * runtime type of Resource.getContents(). The public fields set through the setters (edit mode,
 * single choice, suffix and cataid lists, chooseType, folderSelectable, comeFrom, keyword,
 * ownerMap) are read on every bind, while checked state is kept by the ItemOperationCallbacks
 * owner.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.ExcellentCourse;
import com.elnoren.library.util.TimeFormatter;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.bean.SourceConfig;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.FileSizeFormatter;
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
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.json.JsonUtils;
import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Binding follows the holder's class rather than the current actionMode, so a holder created in
 * one mode keeps that mode's layout until RecyclerView creates new holders.
 */
public class CloudListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Values for actionMode, which only onCreateViewHolder reads to choose between the three list
     * layouts and the single grid layout.
     */
    public static final int MODE_LIST = 0;
    public static final int MODE_GRID = 1;
    public final static int TYPE_FOLDER_VIEW = 0;
    public final static int TYPE_FILE_VIEW = 1;
    /**
     * Returned by getItemViewType and compared in onCreateViewHolder and bindGridItem;
     * TYPE_FOLDER_VIEW and TYPE_FILE_VIEW above carry the same numbers as TYPE_FOLDER and
     * TYPE_FILE.
     */
    public final static int TYPE_FOLDER = 0;
    public final static int TYPE_FILE = 1;
    public final static int TYPE_RESOURCE = 2;

    public Context context;
    /**
     * Kept as the reference the caller passed in, so getItemCount, getItem and getItemViewType
     * read the caller's list directly.
     */
    public List<DalneTiaFile1> items;
    public LayoutInflater inflater;
    /**
     * Only the value 1 turns on the selection checkboxes in folder, file and resource rows; any
     * other value hides them. Grid cells have no checkbox.
     */
    public int editMode;

    /**
     * An empty list accepts every suffix in isSuffixSupported.
     */
    public List<String> supportedSuffixes = new ArrayList<>();
    /**
     * An empty list rejects every resource in isCataIdSupported, the opposite default to
     * supportedSuffixes.
     */
    public List<String> supportedCataIds = new ArrayList<>();
    /**
     * Folders can be selected only while this is 0; any other value disables every folder
     * checkbox.
     */
    public int folderSelectable;
    /**
     * Supplies checked state and receives check and parent-folder clicks. When null, edit mode
     * still shows checkboxes in file and resource rows, but their state and listeners are left
     * untouched.
     */
    public ItemOperationCallbacks operationCallbacks;
    public DalneTiaFile1 parentFolder;
    /**
     * Matched by highlightKeyword when comeFrom is 20497; a null or empty keyword turns
     * highlighting off.
     */
    public String keyword;
    public boolean originalData;
    //共享文件夹所有者信息
    public Map<String, Object> ownerMap = new HashMap<>();
    public boolean superAdmin = false;
    /**
     * Read only when holders are created, defaulting to the list layouts.
     */
    public int actionMode = MODE_LIST;
    /**
     * When true, checkboxes are hidden even in edit mode, although checked state and listeners are
     * still bound to them.
     */
    public boolean singleChoose = false;
    //限制选择（为 1 时可选择 SPEED_CLASS 类型的文件）
    public int chooseType;
    /**
     * Only the value 20497 is tested: it turns on keyword highlighting and the parent-folder line.
     */
    public int comeFrom;

    /**
     * The inflater built here is not used by onCreateViewHolder, which inflates from the parent's
     * context.
     */
    public CloudListAdapter(Context context, List<DalneTiaFile1> mList) {
        this.context = context;
        this.items = mList;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns every start index of sub in s, ignoring case and ignoring spaces in sub. Matches are
     * appended to array, which is also returned. Example: s "Report report" with sub "report"
     * gives [0, 7].
     */
    public static List<Integer> findAllIndices(String s, String sub, int fromIndex,
                                               List<Integer> array) {
        // Spaces are removed from sub only, so a keyword "a b" is searched for as "AB".
        sub = sub.replaceAll(" ", "");
        sub = sub.toUpperCase();
        // Both strings are upper-cased so that indexOf finds matches whatever their case.
        String newS = s.toUpperCase();
        int loc = newS.indexOf(sub, fromIndex);
        if (loc >= 0) {
            array.add(loc);
        }
        // The search stops on a miss, or when the match starts at the last character, because no
        // further start position is left.
        if (loc < 0 || loc == s.length() - 1) {
            return array;
        } else {
            // Restarting at loc + 1 rather than after the match counts overlapping hits. Example:
            // "aaa" with "aa" yields [0, 1].
            return findAllIndices(newS, sub, loc + 1, array);
        }
    }

    public void setActionMode(int actionMode) {
        this.actionMode = actionMode;
    }

    public void setSupportedSuffixes(List<String> supportList) {
        this.supportedSuffixes = supportList;
    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the caller's list.
        return items.size();
    }

    /**
     * Loads the app logo as a 120-pixel square URL with the icon from getAppIconRes as fallback.
     * For two specific cataids it also fills the content line from either the author or the unit.
     */
    public final void bindAppInfo(ResourceViewHolder holder, final Resource resource, AppInfo appInfo) {
        int iconRes = getAppIconRes(appInfo);
        String url = ImageUrlUtils.squareUrl(appInfo.getLogoUrl(), 120);
        ImageLoader2.loadImage(context, url, holder.ivIcon, iconRes);
        // Content is shown only for these two cataids. For any other cataid it stays hidden,
        // because bindResourceItem sets rlContent to GONE before dispatching here.
        if (StringUtils3.isEqual(appInfo.getCataId(), "100000001")) {
            String content = appInfo.getAuthor();
            if (!StringUtils3.isBlank(content)) {
                holder.tvContent.setText(content);
                holder.rlContent.setVisibility(View.VISIBLE);
            } else {
                holder.rlContent.setVisibility(View.GONE);
            }

            // The "self" tag is shown only when the owner puid in the other configs equals the
            // signed-in account's puid. bindResourceItem hides it first, so a reused holder does
            // not keep it.
            if (appInfo.getOtherConfigs() != null && StringUtils3.isEqual(appInfo.getOtherConfigs().getOwnerPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                holder.tvTagSelf.setVisibility(View.VISIBLE);
            }
        } else if (StringUtils3.isEqual(appInfo.getCataId(), "100000006")) {
            String content = appInfo.getUnit();
            if (!StringUtils3.isBlank(content)) {
                holder.tvContent.setText(content);
                holder.rlContent.setVisibility(View.VISIBLE);
            } else {
                holder.rlContent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the list-row icon for a plain file. A thumbnail is used only for image or video files,
     * and the type icon is the fallback.
     */
    public final void bindFileThumbnail(FileViewHolder viewHolder, DalneTiaFile1 dalneTiaFile) {
        int iconRes = DalneTiaFileUtils.getCloudFileIconRes(context, dalneTiaFile);
        String thumbnail = dalneTiaFile.getThumbnail();
        String url = "";
        // For other file types, or when the thumbnail is empty, url stays "" and only the type
        // icon iconRes can appear.
        if ((DalneTiaFileUtils.isImageCloudFile(dalneTiaFile) || DalneTiaFileUtils.isVideoCloudFile(dalneTiaFile))
                && !StringUtils3.isEmpty(thumbnail)) {
            url = DalneTiaFileUtils.buildThumbnailUrl(thumbnail, 100, 100, 50);
        }

        // The play overlay depends only on the file being a video, whether or not a thumbnail
        // exists.
        if (DalneTiaFileUtils.isVideoCloudFile(dalneTiaFile)) {
            viewHolder.ivPlay.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivPlay.setVisibility(View.GONE);
        }
        ImageLoader2.loadImage(context, url, viewHolder.ivIcon, iconRes, iconRes);
    }

    public void setSupportedCataIds(List<String> cataidSupportList) {
        this.supportedCataIds = cataidSupportList;
    }

    public void setSuperAdmin(boolean superAdmin) {
        this.superAdmin = superAdmin;
    }

    /**
     * Chooses the play tag, content line and default drawable by the resource's cataid. The branch
     * marked by the existing comment and the following one both add the play tag to the title.
     */
    public final void bindRssChannel(ResourceViewHolder holder, Resource resource, RssChannelInfo channel) {
        String logoUrl = channel.getLogoUrl();
        // The logo URL wins, and the image URL is used only when the logo is empty.
        String url = ImageUrlUtils.squareUrl(StringUtils3.isEmpty(logoUrl) ? channel.getImgUrl() : logoUrl, 120);
        if (StringUtils3.isEqual(resource.getCataid(), "100000011")) {
            //视频
            holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
            holder.tvContent.setText(channel.getVideoOwner());
            holder.rlContent.setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(context, url, holder.ivIcon, com.gartetor.R.drawable.ic_resource_default);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000012")) {
            holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
            // Shows the episode count, e.g. 12 becomes "共12集".
            holder.tvContent.setText("共" + channel.getEpisode() + "集");
            holder.rlContent.setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(context, url, holder.ivIcon, R.drawable.iv_audio_nomal);
        } else {
            ImageLoader2.loadImage(context, url, holder.ivIcon, com.gartetor.R.drawable.ic_resource_default);
        }
    }

    /**
     * Binds a cloud-drive entry that is wrapped inside a resource. It follows the same thumbnail
     * rule as bindFileThumbnail and also puts the YunPan name in the title.
     */
    public final void bindYunPan(ResourceViewHolder holder, Resource resource, YunPan yunPan) {
        int iconRes = DalneTiaFileUtils.getYunPanIconRes(context, yunPan);
        String thumbnail = yunPan.getThumbnail();
        String url = "";
        if ((DalneTiaFileUtils.isImageYunPan(yunPan) || DalneTiaFileUtils.isVideoYunPan(yunPan))
                && !StringUtils3.isEmpty(thumbnail)) {
            url = DalneTiaFileUtils.buildThumbnailUrl(thumbnail, 100, 100, 50);
        }
        ImageLoader2.loadImage(context, url, holder.ivIcon, iconRes);

        holder.tvTitle.setText(yunPan.getName());
        holder.tvTitle.setVisibility(View.VISIBLE);
    }

    public void setChooseType(int chooseType) {
        this.chooseType = chooseType;
    }

    /**
     * 是否是共享空间
     */
    public final boolean isSharedRwFolder(DalneTiaFile1 dalneTiaFile) {
        // Compares the enum constant's name with restype; Objects.equals gives false for a null
        // restype.
        return Objects.equals(DalneTiaFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name(), dalneTiaFile.getRestype());
    }

    /**
     * clazz.course must be non-null, because its teacher text and image URL are read without a
     * check.
     */
    public final void bindClazz(ResourceViewHolder holder, Resource resource, Clazz clazz) {
        String content = clazz.course.teacherfactor;
        if (!StringUtils3.isBlank(content)) {
            holder.tvContent.setText(content);
            holder.rlContent.setVisibility(View.VISIBLE);
        } else {
            holder.rlContent.setVisibility(View.GONE);
        }
        String url = ImageUrlUtils.squareUrl(clazz.course.imageurl, 120);
        ImageLoader2.loadImage(context, url, holder.ivIcon, com.gartetor.R.drawable.ic_resource_default);
    }

    /**
     * Binds a plain-file list row: checkbox, top tag, name, size or time, duration, parent folder
     * and thumbnail, in that order.
     */
    public final void bindFileItem(FileViewHolder holder, final DalneTiaFile1 dalneTiaFile) {

        // The listener is removed before setChecked. Otherwise setting the state of a recycled row
        // would fire the previous item's listener and report a change for the wrong file.
        holder.cbSelector.setOnCheckedChangeListener(null);

        // The checkbox is made visible here, and the singleChoose test below then decides whether
        // it stays visible.
        if (editMode == 1) {
            holder.cbSelector.setVisibility(View.VISIBLE);
            if (operationCallbacks != null) {
                boolean checked = operationCallbacks.isItemChecked(dalneTiaFile);
                // Selectable files get the normal drawable, their stored checked state and a
                // listener that forwards changes. Other files get a disabled, unchecked box with a
                // different drawable and no listener.
                if (isSelectableFile(dalneTiaFile)) {
                    holder.cbSelector.setEnabled(true);
                    holder.cbSelector.setChecked(checked);
                    holder.cbSelector.setButtonDrawable(com.gartetor.R.drawable.checkbox_group_member);
                    holder.cbSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            operationCallbacks.onItemCheckedChanged(isChecked, dalneTiaFile);
                        }
                    });
                } else {
                    holder.cbSelector.setEnabled(false);
                    holder.cbSelector.setChecked(false);
                    holder.cbSelector.setButtonDrawable(com.gartetor.R.drawable.group_member_mr_checked);
                    holder.cbSelector.setOnCheckedChangeListener(null);
                }
            }
            // This overrides the visibility set above, so single-choice mode hides the box even
            // when it is selectable.
            if (singleChoose) {
                holder.cbSelector.setVisibility(View.GONE);
            } else {
                holder.cbSelector.setVisibility(View.VISIBLE);
            }
        } else {
            holder.cbSelector.setVisibility(View.GONE);
        }

        // Any non-zero topsort shows the top tag.
        if (dalneTiaFile.getTopsort() == 0) {
            holder.tvTagTopSign.setVisibility(View.GONE);
        } else {
            holder.tvTagTopSign.setVisibility(View.VISIBLE);
        }

        holder.tvName.setText(dalneTiaFile.getName());
        // Hidden before the try block, so a parse failure inside it leaves the size line hidden.
        holder.tvSize.setVisibility(View.GONE);
        try {
            String size = dalneTiaFile.getSize();
            String mSize;
            // SPEED_CLASS entries show their upload time in place of a size. getUploadDate must
            // parse as a long.
            if (StringUtils3.isEqual(dalneTiaFile.getFiletype(), DalneTiaFile1.RES_TYPE.SPEED_CLASS.name())) {
                mSize = TimeUtils.formatPostTime(Long.parseLong(dalneTiaFile.getUploadDate()));
            } else {
                // size is parsed as a double. A null or non-numeric size throws, and the exception
                // is caught below.
                mSize = FileSizeFormatter.format(Double.parseDouble(size));
            }
            if (!StringUtils3.isEmpty(mSize)) {
                holder.tvSize.setText(mSize);
                holder.tvSize.setVisibility(View.VISIBLE);
            } else {
                holder.tvSize.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // bindParentFolder must run after tvName is set, because it may replace that text with the
        // highlighted version.
        bindDuration(holder, dalneTiaFile);

        bindParentFolder(holder, dalneTiaFile);

        bindFileThumbnail(holder, dalneTiaFile);
    }

    /**
     * Binds a folder list row: checkbox, top tag, name with optional highlight, subtitle, dividers
     * and icon.
     */
    public final void bindFolderItem(FolderViewHolder holder, final DalneTiaFile1 dalneTiaFile) {
        holder.cbSelector.setOnCheckedChangeListener(null);
        if (editMode == 1) {
            // Folders whose resid is "-1000" or "-2000" never show a checkbox in edit mode.
            boolean noBox = StringUtils3.isEqual("-1000", dalneTiaFile.getResid())
                    || "-2000".equals(dalneTiaFile.getResid());
            if (noBox) {
                holder.cbSelector.setVisibility(View.GONE);
            } else {
                // A folder is selectable when folderSelectable is 0 and the current user can edit
                // it. Unlike file rows, the checkbox state is set here only when callbacks are
                // present.
                if (isSelectableFolder(dalneTiaFile)) {
                    holder.cbSelector.setVisibility(View.VISIBLE);
                    if (operationCallbacks != null) {
                        boolean checked = operationCallbacks.isItemChecked(dalneTiaFile);
                        holder.cbSelector.setEnabled(true);
                        holder.cbSelector.setChecked(checked);
                        holder.cbSelector.setButtonDrawable(com.gartetor.R.drawable.checkbox_group_member);
                        holder.cbSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                operationCallbacks.onItemCheckedChanged(isChecked, dalneTiaFile);
                            }
                        });
                    }
                } else {
                    // A folder that cannot be selected gets a disabled, unchecked box. Its
                    // listener was already cleared at the top.
                    holder.cbSelector.setVisibility(View.VISIBLE);
                    holder.cbSelector.setEnabled(false);
                    holder.cbSelector.setChecked(false);
                    holder.cbSelector.setButtonDrawable(com.gartetor.R.drawable.group_member_mr_checked);
                }
            }
            // This decides the final visibility, so singleChoose or noBox hides the box even after
            // the branches above made it visible.
            if (singleChoose || noBox) {
                holder.cbSelector.setVisibility(View.GONE);
            } else {
                holder.cbSelector.setVisibility(View.VISIBLE);
            }

        } else {
            holder.cbSelector.setVisibility(View.GONE);
        }
        if (dalneTiaFile.getTopsort() == 0) {
            holder.tvTagTopSign.setVisibility(View.GONE);
        } else {
            holder.tvTagTopSign.setVisibility(View.VISIBLE);
        }
        holder.tvName.setText(dalneTiaFile.getName());
        // 高亮名称中的关键字
        if ( comeFrom==20497){

            // Highlighting applies only when the name contains the keyword with matching case.
            // findAllIndices then colours every occurrence regardless of case, so "Report report"
            // with "report" colours both words.
            SpannableString s = new SpannableString(dalneTiaFile.getName());
            if (!StringUtils3.isEmpty(keyword) && dalneTiaFile.getName().contains(keyword)){
                s= highlightKeyword(dalneTiaFile.getName(), keyword, s);
                holder.tvName.setText(s);
            }

        }
        // Subtitle and both dividers are reset first, because reused holders may still show them
        // from another folder.
        holder.tvSubtitle.setVisibility(View.GONE);
        holder.divider2.setVisibility(View.GONE);
        holder.divider1.setVisibility(View.GONE);

        // Checked in order: resid "-2000", then the root folder (which also shows divider2), then
        // shared read-write folders, then every other folder.
        if ("-2000".equals(dalneTiaFile.getResid())) {
            holder.ivIcon.setImageResource(R.drawable.ic_my_subscrip);
        } else if (DalneTiaFileUtils.isRootFolder(dalneTiaFile)) {
            holder.ivIcon.setImageResource(com.gartetor.R.drawable.ic_cloud_other_share_folder);
            holder.divider2.setVisibility(View.VISIBLE);
            holder.divider1.setVisibility(View.GONE);
        } else if (isSharedRwFolder(dalneTiaFile)) {
            // With no share info or a blank owner, neither the icon nor the subtitle is set in
            // this branch.
            if (dalneTiaFile.getShareInfo() != null && CommonUtils2.isNotBlank(dalneTiaFile.getShareInfo().getOwner())
            ) {
                // Owner is the signed-in account: show the invite code when one exists, and the
                // shared-folder icon.
                if (Objects.equals(dalneTiaFile.getShareInfo().getOwner(), AccountManager.getInstance().getAccount().getPuid())){
                    if (dalneTiaFile.getShareInfo().getRw() != null && !StringUtils3.isBlank(dalneTiaFile.getShareInfo().getRw().getInviteCode())) {
                        holder.tvSubtitle.setText(context.getResources().getString(R.string.invite_code) + dalneTiaFile.getShareInfo().getRw().getInviteCode());
                        holder.tvSubtitle.setVisibility(View.VISIBLE);
                    }
                    holder.ivIcon.setImageResource(com.gartetor.R.drawable.ic_cloud_share_folder);
                }else {
                    holder.ivIcon.setImageResource(com.gartetor.R.drawable.ic_folder_private);
                    // ownerMap is keyed by owner puid, and every value must be a ContactPersonInfo
                    // or this cast throws. A missing entry or a blank name hides the subtitle.
                    ContactPersonInfo info = (ContactPersonInfo) ownerMap.get(dalneTiaFile.getShareInfo().getOwner());
                    if (info != null && CommonUtils2.isNotBlank(info.getName())) {
                        holder.tvSubtitle.setText(context.getResources().getString(R.string.cloud_folder_share_tip1) + info.getName() + context.getResources().getString(R.string.cloud_folder_share_tip2));
                        holder.tvSubtitle.setVisibility(View.VISIBLE);
                    } else {
                        holder.tvSubtitle.setVisibility(View.GONE);
                    }
                }
            }

        } else {
            holder.ivIcon.setImageResource(com.gartetor.R.drawable.ic_folder_private);
        }
    }

    /**
     * Binds a file grid cell. It resets the three image views, then shows the type logo and either
     * a sized preview or a plain icon.
     */
    public final void bindGridFile(GridViewHolder holder, DalneTiaFile1 dalneTiaFile) {
        holder.ivPreview.setVisibility(View.GONE);
        holder.ivLogo.setVisibility(View.GONE);
        holder.ivIcon.setVisibility(View.GONE);
        holder.tvName.setText(dalneTiaFile.getName());
        if (dalneTiaFile.getTopsort() == 0) {
            holder.tvTagTopSign.setVisibility(View.GONE);
        } else {
            holder.tvTagTopSign.setVisibility(View.VISIBLE);
        }
        int iconRes = DalneTiaFileUtils.getCloudFileIconRes(context, dalneTiaFile);
        String thumbnail = dalneTiaFile.getThumbnail();
        String url = "";
        // The small logo always shows the type icon, whether or not a preview is loaded.
        holder.ivLogo.setImageResource(iconRes);
        holder.ivLogo.setVisibility(View.VISIBLE);
        // Unlike the list row, any non-empty thumbnail is used here whatever the file type, sized
        // to 157 by 85 dp converted to pixels.
        url = StringUtils3.isEmpty(thumbnail) ? "" : DalneTiaFileUtils.buildThumbnailUrl(thumbnail, (int) DimensionUtils.dpToPx(context, 157), (int) DimensionUtils.dpToPx(context, 85), 50);
        // A non-blank URL shows the preview and hides the icon; otherwise the icon shows the type
        // drawable.
        if (CommonUtils2.isNotBlank(url)) {
            holder.ivPreview.setVisibility(View.VISIBLE);
            holder.ivIcon.setVisibility(View.GONE);
            ImageLoader2.loadImage(context, url, holder.ivPreview, iconRes);
        } else {
            holder.ivIcon.setImageResource(iconRes);
            holder.ivPreview.setVisibility(View.GONE);
            holder.ivIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds a folder grid cell with the same icon precedence as bindFolderItem, but without
     * subtitles or checkboxes.
     */
    public final void bindGridFolder(GridViewHolder holder, DalneTiaFile1 dalneTiaFile) {
        holder.tvName.setText(dalneTiaFile.getName());
        holder.ivPreview.setVisibility(View.GONE);
        holder.ivLogo.setVisibility(View.GONE);
        if (dalneTiaFile.getTopsort() == 0) {
            holder.tvTagTopSign.setVisibility(View.GONE);
        } else {
            holder.tvTagTopSign.setVisibility(View.VISIBLE);
        }
        // A shared folder that lacks share info or an owner gets no icon set in this chain.
        if ("-2000".equals(dalneTiaFile.getResid())) {
            holder.ivIcon.setImageResource(R.drawable.ic_my_subscrip);
        } else if (DalneTiaFileUtils.isRootFolder(dalneTiaFile)) {
            holder.ivIcon.setImageResource(com.gartetor.R.drawable.ic_cloud_other_share_folder);
        } else if (isSharedRwFolder(dalneTiaFile)) {
            if (dalneTiaFile.getShareInfo() != null && CommonUtils2.isNotBlank(dalneTiaFile.getShareInfo().getOwner())
            ) {
                if (Objects.equals(dalneTiaFile.getShareInfo().getOwner(), AccountManager.getInstance().getAccount().getPuid())){
                    holder.ivIcon.setImageResource(com.gartetor.R.drawable.ic_cloud_share_folder);
                }else {
                    holder.ivIcon.setImageResource(com.gartetor.R.drawable.ic_folder_private);
                }
            }
        } else {
            holder.ivIcon.setImageResource(com.gartetor.R.drawable.ic_folder_private);
        }
    }

    /**
     * Binds a resource grid cell by parsing extinfo into a Resource and dispatching on the type of
     * its contents.
     */
    public final void bindGridResource(GridViewHolder holder, DalneTiaFile1 dalneTiaFile) {
        // With a blank extinfo, nothing in the cell is updated.
        if (StringUtils3.isBlank(dalneTiaFile.getExtinfo())) {
            return;
        }

        holder.ivLogo.setVisibility(View.GONE);
        holder.tvName.setText(dalneTiaFile.getName());
        holder.tvName.setVisibility(View.VISIBLE);

        if (dalneTiaFile.getTopsort() == 0) {
            holder.tvTagTopSign.setVisibility(View.GONE);
        } else {
            holder.tvTagTopSign.setVisibility(View.VISIBLE);
        }

        // JsonUtils.fromJson turns the stored JSON into a Resource, and its contents decide which
        // grid binder runs.
        Resource resource = JsonUtils.fromJson(dalneTiaFile.getExtinfo(), Resource.class);
        Object object = resource.getContents();
        // The instanceof order matters only if a contents object matches more than one of these
        // types; the first match wins.
        if (object instanceof AppInfo) {
            bindGridApp(holder, resource, (AppInfo) object);
        } else if (object instanceof RssChannelInfo) {
            bindGridRss(holder, resource, (RssChannelInfo) object);
        } else if (object instanceof Clazz) {
            bindGridClazz(holder, resource, (Clazz) object);
        } else if (object instanceof Course) {
            bindGridCourse(holder, resource, (Course) object);
        } else if (object instanceof FolderInfo) {
            bindGridFolderInfo(holder, resource, (FolderInfo) object);
        } else if (object instanceof ResVideo) {
            bindGridVideo(holder, resource, (ResVideo) object);
        } else if (object instanceof ResWeb) {
            bindGridWeb(holder, resource, (ResWeb) object);
        } else if (object instanceof Region) {
            bindGridRegion(holder, resource, (Region) object);
        } else if (object instanceof YunPan) {
            bindGridYunPan(holder, resource, (YunPan) object);
        } else if (object instanceof ResTopic) {
            bindGridTopic(holder, resource, (ResTopic) object);
        } else if (object instanceof ResNote) {
            bindGridNote(holder, resource, (ResNote) object);
        } else if (object instanceof NoteBook) {
            bindGridNoteBook(holder, resource, (NoteBook) object);
        } else if (object instanceof ResMicroCourse) {
            bindGridMicroCourse(holder, resource, (ResMicroCourse) object);
        } else if (object instanceof ResNotice) {
            bindGridNotice(holder, resource, (ResNotice) object);
        } else if (object instanceof ExcellentCourse) {
            bindGridExcellentCourse(holder, resource, (ExcellentCourse) object);
        } else if (object instanceof ResLive) {
            bindGridLive(holder, resource, (ResLive) object);
        } else {
            // Unknown content types get the default icon and a fixed "unsupported in this version"
            // label in place of the name.
            loadIcon(holder.ivIcon, com.gartetor.R.drawable.ic_resource_default);
            holder.tvName.setText("该版本暂不支持查看");
            holder.tvName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * In grid mode every type shares GridViewHolder, so the type is worked out again from the
     * position to choose the binder.
     */
    public final void bindGridItem(GridViewHolder holder, int pos) {
        DalneTiaFile1 dalneTiaFile = getItem(pos);
        int type = getItemViewType(pos);
        if (type == TYPE_FILE) {
            bindGridFile(holder, dalneTiaFile);
        } else if (type == TYPE_FOLDER) {
            bindGridFolder(holder, dalneTiaFile);
        } else if (type == TYPE_RESOURCE) {
            bindGridResource(holder, dalneTiaFile);
        }
    }

    /**
     * Always shows the course's teacher text, even when it is blank, and adds the self tag when
     * the creator id equals the current puid.
     */
    public final void bindCourse(ResourceViewHolder holder, Resource resource, Course course) {
        String content = course.teacherfactor;
        holder.tvContent.setText(content);
        holder.rlContent.setVisibility(View.VISIBLE);

        if (StringUtils3.isEqual(course.createrid, AccountManager.getInstance().getAccount().getPuid())) {
            holder.tvTagSelf.setVisibility(View.VISIBLE);
        }

        String url = ImageUrlUtils.squareUrl(course.imageurl, 120);
        ImageLoader2.loadImage(context, url, holder.ivIcon, com.gartetor.R.drawable.ic_resource_default);
    }

    /**
     * Shows a duration only for video or audio files whose duration is positive; otherwise the
     * view stays hidden.
     */
    public final void bindDuration(FileViewHolder viewHolder, DalneTiaFile1 dalneTiaFile) {
        viewHolder.tvDuration.setVisibility(View.GONE);
        if ((DalneTiaFileUtils.isVideoCloudFile(dalneTiaFile) || DalneTiaFileUtils.isAudioCloudFile(dalneTiaFile))
                && dalneTiaFile.getDuration() > 0L) {
            // The stored value is multiplied by 1000, so it is treated as seconds and formatted as
            // milliseconds, e.g. 125 becomes 125000.
            String duration = TimeFormatter.formatDurationWithLevel(
                    dalneTiaFile.getDuration() * 1000L,
                    TimeFormatter.Format.TT,
                    2);
            viewHolder.tvDuration.setText(duration);
            viewHolder.tvDuration.setVisibility(View.VISIBLE);
        }
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    /**
     * The image URL is passed as stored, without squareUrl, and the teacher text is always shown.
     */
    public final void bindExcellentCourse(ResourceViewHolder holder, Resource resource, ExcellentCourse excellentCourse) {
        ImageLoader2.loadImage(context, excellentCourse.getImageurl(), holder.ivIcon,
                com.gartetor.R.drawable.ic_resource_default);

        holder.tvContent.setText(excellentCourse.getTeacherfactor());
        holder.rlContent.setVisibility(View.VISIBLE);
    }

    public void setFolderSelectable(int folderSelectAble) {
        this.folderSelectable = folderSelectAble;
    }

    public void setComeFrom(int comeFrom) {
        this.comeFrom = comeFrom;
    }

    /**
     * Builds the same square logo URL as bindAppInfo. bindGridIcon shows the static app icon
     * whenever getAppIconRes found one.
     */
    public final void bindGridApp(GridViewHolder holder, final Resource resource, AppInfo appInfo) {
        int iconRes = getAppIconRes(appInfo);
        String url = ImageUrlUtils.squareUrl(appInfo.getLogoUrl(), 120);
        bindGridIcon(holder, iconRes, url);
    }

    /**
     * The logo URL falls back to the image URL as in bindRssChannel, and cataid then chooses the
     * icon argument.
     */
    public final void bindGridRss(GridViewHolder holder, Resource resource, RssChannelInfo channel) {
        String logoUrl = channel.getLogoUrl();
        String url = ImageUrlUtils.squareUrl(StringUtils3.isEmpty(logoUrl) ? channel.getImgUrl() : logoUrl, 120);
        // The branch marked audio passes a real drawable, so bindGridIcon shows that icon and
        // ignores the logo URL. The other branches pass -1 and show the URL when it is not blank.
        if (StringUtils3.isEqual(resource.getCataid(), "100000011")) {
            //视频
            bindGridIcon(holder, -1, url);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000012")) {
            //音频
            bindGridIcon(holder, R.drawable.iv_audio_nomal, url);
        } else {
            // Passing -1 means "no fixed icon": bindGridIcon loads the URL, or the default
            // drawable if the URL is blank.
            bindGridIcon(holder, -1, url);
        }
    }

    /**
     * clazz.course must be non-null here as well.
     */
    public final void bindGridClazz(GridViewHolder holder, Resource resource, Clazz clazz) {
        String url = ImageUrlUtils.squareUrl(clazz.course.imageurl, 120);
        bindGridIcon(holder, -1, url);
    }

    public final void bindGridCourse(GridViewHolder holder, Resource resource, Course course) {
        String url = ImageUrlUtils.squareUrl(course.imageurl, 120);
        bindGridIcon(holder, -1, url);
    }

    /**
     * The raw image URL is passed on, and bindGridIcon resizes it before loading.
     */
    public final void bindGridExcellentCourse(GridViewHolder holder, Resource resource, ExcellentCourse excellentCourse) {
        bindGridIcon(holder, -1, excellentCourse.getImageurl());
    }

    /**
     * The cover URL is passed unchanged and resized in bindGridIcon.
     */
    public final void bindGridMicroCourse(GridViewHolder holder, Resource resource, ResMicroCourse resMicroCourse) {
        bindGridIcon(holder, -1, resMicroCourse.getCover());
    }

    /**
     * A fixed icon with an empty URL always takes the icon branch of bindGridIcon.
     */
    public final void bindGridNoteBook(GridViewHolder holder, Resource resource, NoteBook noteBook) {
        bindGridIcon(holder, R.drawable.ic_resource_note_folder, "");
    }

    /**
     * The notice logo is passed as stored and resized in bindGridIcon.
     */
    public final void bindGridNotice(GridViewHolder holder, Resource resource, ResNotice resNotice) {
        bindGridIcon(holder, -1, resNotice.getLogo());
    }

    /**
     * Same square logo URL as bindRegion, shown as a preview when not blank.
     */
    public final void bindGridRegion(GridViewHolder holder, Resource resource, Region region) {
        String url = ImageUrlUtils.squareUrl(region.getAppLogo(), 120);
        bindGridIcon(holder, -1, url);
    }

    /**
     * Live items always show the fixed live icon.
     */
    public final void bindGridLive(GridViewHolder holder, Resource resource, ResLive live) {
        bindGridIcon(holder, R.drawable.ic_resource_live, "");
    }

    /**
     * Notes always show the fixed note icon.
     */
    public final void bindGridNote(GridViewHolder holder, Resource resource, ResNote resNote) {
        bindGridIcon(holder, R.drawable.ic_resource_note_40dp, "");
    }

    public final void bindGridTopic(GridViewHolder holder, Resource resource, ResTopic resTopic) {
        // Topics always show the fixed topic icon.
        bindGridIcon(holder, com.gartetor.R.drawable.ic_resource_topic_40dp, "");
    }

    /**
     * The video image is squared to 120 pixels, then resized again by bindGridIcon.
     */
    public final void bindGridVideo(GridViewHolder holder, Resource resource, ResVideo resVideo) {
        String url = ImageUrlUtils.squareUrl(resVideo.getImgUrl(), 120);
        bindGridIcon(holder, -1, url);
    }

    /**
     * The web logo is squared to 120 pixels, then resized again by bindGridIcon.
     */
    public final void bindGridWeb(GridViewHolder holder, Resource resource, ResWeb resWeb) {
        String url = ImageUrlUtils.squareUrl(resWeb.getResLogo(), 120);
        bindGridIcon(holder, -1, url);
    }

    /**
     * The folder logo is loaded into ivIcon, not ivPreview, and only for cataid "100000014"; every
     * other cataid gets the default drawable.
     */
    public final void bindGridFolderInfo(GridViewHolder holder, Resource resource, FolderInfo folderInfo) {
        holder.ivPreview.setVisibility(View.GONE);
        holder.ivIcon.setVisibility(View.VISIBLE);
        if (StringUtils3.isEqual(resource.getCataid(), "100000014")) {
            String url = ImageUrlUtils.squareUrl(folderInfo.getLogopath(), 120);
            ImageLoader2.loadImage(context, url, holder.ivIcon, com.gartetor.R.drawable.ic_resource_default);
        } else {
            loadIcon(holder.ivIcon, com.gartetor.R.drawable.ic_resource_default);
        }
    }

    @Override
    public int getItemViewType(int position) {
        DalneTiaFile1 dalneTiaFile = items.get(position);
        // Non-files are folders. Files that DalneTiaFileUtils.isCollectClass accepts are
        // resources, and the rest are plain files.
        if (!dalneTiaFile.isIsfile()) {
            return TYPE_FOLDER;
        }
        if (DalneTiaFileUtils.isCollectClass(dalneTiaFile)) {
            return TYPE_RESOURCE;
        }
        return TYPE_FILE;
    }

    /**
     * When the thumbnail URL is not blank it goes into the preview; otherwise bindGridIcon is
     * called with a blank URL, so it always shows iconRes.
     */
    public final void bindGridYunPan(GridViewHolder holder, Resource resource, YunPan yunPan) {
        int iconRes = DalneTiaFileUtils.getYunPanIconRes(context, yunPan);
        String thumbnail = yunPan.getThumbnail();
        String url = "";
        if ((DalneTiaFileUtils.isImageYunPan(yunPan) || DalneTiaFileUtils.isVideoYunPan(yunPan))
                && !StringUtils3.isEmpty(thumbnail)) {
            url = DalneTiaFileUtils.buildThumbnailUrl(thumbnail, 100, 100, 50);
        }
        // The URL is loaded as built, without the 157 by 85 dp resize that bindGridIcon applies.
        if (CommonUtils2.isNotBlank(url)) {
            ImageLoader2.loadImage(context, url, holder.ivPreview, R.drawable.resource_logo_default);
            holder.ivPreview.setVisibility(View.VISIBLE);
            holder.ivIcon.setVisibility(View.GONE);
        } else {
            bindGridIcon(holder, iconRes, url);
        }
    }

    public void setSearchKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Shows the cover, and the insert time as update time when it is positive. Formatting errors
     * are caught, and rlContent keeps the state bindResourceItem gave it.
     */
    public final void bindMicroCourse(ResourceViewHolder holder, Resource resource, ResMicroCourse resMicroCourse) {
        ImageLoader2.loadImage(context, resMicroCourse.getCover(), holder.ivIcon, com.gartetor.R.drawable.ic_resource_default);

        try {
            if (resMicroCourse.getInsertTime() > 0L) {
                String content = TimeUtils.formatUpdateTime(resMicroCourse.getInsertTime());
                holder.tvContent.setText(content);
                holder.rlContent.setVisibility(View.VISIBLE);
            } else {
                holder.rlContent.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setShowOriginalData(boolean originalData) {
        this.originalData = originalData;
    }

    /**
     * Uses a fixed notebook icon and always shows a sharing label derived from getOpenedState.
     */
    public final void bindNoteBook(ResourceViewHolder holder, Resource resource, NoteBook noteBook) {
        loadIcon(holder.ivIcon, R.drawable.ic_resource_note_folder);
        // States 1 and 2 show the partly-shared label, 3 shows the public label, and any other
        // value shows the private label.
        if (noteBook.getOpenedState() == 1
                || noteBook.getOpenedState() == 2) {
            holder.tvContent.setText("部分共享");
        } else if (noteBook.getOpenedState() == 3) {
            holder.tvContent.setText("公开");
        } else {
            holder.tvContent.setText("私有");
        }

        holder.rlContent.setVisibility(View.VISIBLE);
    }

    /**
     * The content line always shows the creator name, even when it is blank.
     */
    public final void bindNotice(ResourceViewHolder holder, Resource resource, ResNotice resNotice) {
        ImageLoader2.loadImage(context, resNotice.getLogo(), holder.ivIcon, com.gartetor.R.drawable.ic_resource_default);
        if (CommonUtils2.isBlank(resNotice.getTitle())
                && resNotice.getSourceType() != 0) {
            resNotice.getSourceType();
        }
        String content = resNotice.getCreaterName();
        holder.tvContent.setText(content);
        holder.rlContent.setVisibility(View.VISIBLE);
    }

    public void setItemOperationCallbacks(ItemOperationCallbacks onItemOperationCallbacks) {
        operationCallbacks = onItemOperationCallbacks;
    }

    /**
     * Both conditions must hold: folder selection enabled (folderSelectable 0) and edit permission
     * for the current user.
     */
    public final boolean isSelectableFolder(DalneTiaFile1 dalneTiaFile) {
        return folderSelectable == 0
                && DalneTiaFileUtils.isEditableByCurrentUser(dalneTiaFile);
    }

    /**
     * Keys are owner puids and values must be ContactPersonInfo, because bindFolderItem casts
     * them. The map replaces the default empty one.
     */
    public void setOwnerMap(Map<String, Object> ownerMap) {
        this.ownerMap = ownerMap;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // GridViewHolder is tested before the fallback, and any other holder is cast to
        // FileViewHolder.
        if (holder instanceof FolderViewHolder) {
            bindFolderItem((FolderViewHolder) holder, getItem(position));
        } else if (holder instanceof ResourceViewHolder) {
            bindResourceItem((ResourceViewHolder) holder, getItem(position));
        } else if (holder instanceof GridViewHolder) {
            bindGridItem((GridViewHolder) holder, position);
        } else {
            bindFileItem((FileViewHolder) holder, getItem(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
        // pos carries the view type from getItemViewType. In list mode, any value other than
        // folder or resource gets the file layout; grid mode ignores it.
        if (actionMode == MODE_LIST) {
            if (pos == TYPE_FOLDER) {
                View folderView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_cloud_folder, parent, false);
                return new FolderViewHolder(folderView);
            } else if (pos == TYPE_RESOURCE) {
                View resourceView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_cloud_resource, parent, false);
                return new ResourceViewHolder(resourceView);
            }
            View fileView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_cloud_file, parent, false);
            return new FileViewHolder(fileView);
        } else {
            View gridView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_cloud_grid, parent, false);
            return new GridViewHolder(gridView);
        }
    }

    /**
     * Chooses between a static icon and a remote preview. An iconRes of -1 stands for "none" and
     * becomes the default drawable.
     */
    public final void bindGridIcon(GridViewHolder holder, int iconRes, String url) {
        // The icon branch is taken whenever a positive drawable is given, even if a URL exists,
        // and also when the URL is blank. Example: (-1, "") shows the default icon, while (-1,
        // url) loads url into the preview.
        if (iconRes > 0 || CommonUtils2.isBlank(url)) {
            int defaultRes = iconRes == -1 ? com.gartetor.R.drawable.ic_resource_default : iconRes;
            holder.ivIcon.setImageResource(defaultRes);
            holder.ivPreview.setVisibility(View.GONE);
            holder.ivIcon.setVisibility(View.VISIBLE);
        } else {
            int defaultRes = com.gartetor.R.drawable.ic_resource_default;
            // The URL is resized to 157 by 85 dp in pixels before loading, the same size that
            // bindGridFile uses for thumbnails.
            url = ImageUrlUtils.sizeUrl(url, (int) DimensionUtils.dpToPx(context, 157), (int) DimensionUtils.dpToPx(context, 85));
            ImageLoader2.loadImage(context, url, holder.ivPreview, defaultRes);
            holder.ivPreview.setVisibility(View.VISIBLE);
            holder.ivIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Indexes the caller's list directly, so the position must be within its current size.
     */
    public DalneTiaFile1 getItem(int position) {
        return items.get(position);
    }

    public void setParentFolder(DalneTiaFile1 parentFolder) {
        this.parentFolder = parentFolder;
    }

    /**
     * Folders are never selectable files. Resources and plain files are judged by different lists,
     * and SPEED_CLASS files by chooseType.
     */
    public boolean isSelectableFile(DalneTiaFile1 dalneTiaFile) {
        if (dalneTiaFile.isIsfile()) {
            // A non-null extinfo that parses to a non-null Resource decides the result here. If
            // parsing gives null, the plain-file checks below run.
            if (dalneTiaFile.getExtinfo() != null) {
                Resource resource = JsonUtils.fromJson(dalneTiaFile.getExtinfo(), Resource.class);
                if (resource != null) {
                    // Resources with cataid "100000019" are turned back into a file and judged by
                    // suffix. fromResource returning null makes them unselectable.
                    if (StringUtils3.isEqual("100000019", resource.getCataid())) {
                        DalneTiaFile1 file = DalneTiaFileUtils.fromResource(resource);
                        return file != null && isSuffixSupported(file.getSuffix());
                    }
                    // All other resources depend on supportedCataIds, so an empty list makes every
                    // one of them unselectable.
                    return isCataIdSupported(resource);
                }
            }
            // SPEED_CLASS files are selectable only when chooseType is 1, matching the note on
            // that field.
            if (StringUtils3.isEqual(dalneTiaFile.getFiletype(), DalneTiaFile1.RES_TYPE.SPEED_CLASS.name())) {
                return chooseType == 1;
            }
            String suffix = dalneTiaFile.getSuffix();
            String res = dalneTiaFile.getName();
            // Without a stored suffix, the text after the last dot is used: "report.pdf" gives
            // "pdf". A name with no dot gives lastIndexOf -1, so the whole name is used.
            return isSuffixSupported(StringUtils3.isEmpty(suffix) ? res.substring(res.lastIndexOf(".") + 1, res.length()) : suffix);
        } else {
            return false;
        }
    }

    /**
     * The self tag is shown when the region's creator id equals the current puid; the logo is
     * loaded as a 120-pixel square.
     */
    public final void bindRegion(ResourceViewHolder holder, Resource resource, Region region) {
        String url = ImageUrlUtils.squareUrl(region.getAppLogo(), 120);
        ImageLoader2.loadImage(context, url, holder.ivIcon, com.gartetor.R.drawable.ic_resource_default);
        if (StringUtils3.isEqual(region.getCreatorId(), AccountManager.getInstance().getAccount().getPuid())) {
            holder.tvTagSelf.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true for any candidate while the list is empty; otherwise the first configured
     * suffix that StringUtils3.contains matches returns true.
     */
    public final boolean isSuffixSupported(String s) {
        if (supportedSuffixes.isEmpty()) {
            return true;
        }

        for (String suffix : supportedSuffixes) {
            if (StringUtils3.contains(s, suffix)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses a fixed live icon, and shows the subtitle as content only when it is not blank.
     */
    public final void bindLive(ResourceViewHolder holder, Resource resource, ResLive live) {
        loadIcon(holder.ivIcon, R.drawable.ic_resource_live);
        StringUtils3.isBlank(live.getTitle());
        String content = live.getSubTitle();
        if (StringUtils3.isBlank(content)) {
            holder.rlContent.setVisibility(View.GONE);
        } else {
            holder.tvContent.setText(content);
            holder.rlContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Matches the resource's cataid exactly against each configured id, returning false for an
     * empty list or no match.
     */
    public final boolean isCataIdSupported(Resource resource) {
        if (supportedCataIds.isEmpty()) {
            return false;
        }

        for (String cataid : supportedCataIds) {
            if (StringUtils3.isEqual(resource.getCataid(), cataid)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses a fixed note icon, and shows the creator name only when it is not blank.
     */
    public final void bindNote(ResourceViewHolder holder, Resource resource, ResNote resNote) {
        loadIcon(holder.ivIcon, R.drawable.ic_resource_note_40dp);
        if (!StringUtils3.isBlank(resNote.getCreaterName())) {
            String content = resNote.getCreaterName();
            holder.tvContent.setText(content);
            holder.rlContent.setVisibility(View.VISIBLE);
        } else {
            holder.rlContent.setVisibility(View.GONE);
        }
    }

    public int getActionMode() {
        return actionMode;
    }

    /**
     * Uses a fixed topic icon, and shows the creator name only when it is not blank.
     */
    public final void bindTopic(ResourceViewHolder holder, Resource resource, ResTopic resTopic) {
        loadIcon(holder.ivIcon, com.gartetor.R.drawable.ic_resource_topic_40dp);
        if (!StringUtils3.isBlank(resTopic.getCreaterName())) {
            holder.tvContent.setText(resTopic.getCreaterName());
            holder.rlContent.setVisibility(View.VISIBLE);
        } else {
            holder.rlContent.setVisibility(View.GONE);
        }
    }

    /**
     * Checks app ids first (one literal, then four site ids from string resources), then three
     * cataids that share a default icon. Any other app returns -1.
     */
    public final int getAppIconRes(AppInfo appInfo) {
        if (StringUtils3.isEqual(appInfo.getAppId(), "tushu")) {
            return R.drawable.home_icon_bookshelf;
        } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(R.string.site_id_res_book_mark))) {
            return R.drawable.ic_resource_bookmark;
        } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(R.string.site_id_res_course))) {
            return R.drawable.ic_resource_course;
        } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(R.string.site_id_res_cloud))) {
            return R.drawable.ic_resource_cloud;
        } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(R.string.site_id_res_down))) {
            return R.drawable.img_downloadcenter;
        } else if (StringUtils3.isEqual(appInfo.getCataId(), "0")
                || StringUtils3.isEqual(appInfo.getCataId(), "100000009")
                || StringUtils3.isEqual(appInfo.getCataId(), "100000003")) {
            // The cataids "0", "100000009" and "100000003" all map to the same default home icon.
            return R.drawable.home_icon_default;
        }

        // -1 means no fixed icon, which bindGridIcon turns into the default drawable or a URL
        // preview.
        return -1;
    }

    /**
     * Sets the title from the video with a play tag, and the content line from the creator, both
     * always visible.
     */
    public final void bindVideo(ResourceViewHolder holder, Resource resource, ResVideo video) {
        holder.tvTitle.setText(video.getTitle());
        holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
        holder.tvTitle.setVisibility(View.VISIBLE);
        String content = video.getCreator();
        holder.tvContent.setText(content);
        holder.tvContent.setVisibility(View.VISIBLE);
        holder.rlContent.setVisibility(View.VISIBLE);

        String url = ImageUrlUtils.squareUrl(video.getImgUrl(), 120);
        // Videos use a different fallback drawable from the other resource types.
        ImageLoader2.loadImage(context, url, holder.ivIcon, com.gartetor.R.drawable.ic_elnoren_default);
    }

    /**
     * Builds a source line from the source config. It uses a preset detail when there is one,
     * otherwise assembles it for two cataids, and finally falls back to the resource's content
     * text.
     */
    public final void bindWeb(ResourceViewHolder holder, Resource resource, ResWeb resWeb) {
        SourceConfig config = resWeb.getSourceConfig();
        String sourceDetail = null;
        if (config != null) {
            sourceDetail = config.getSourceDetail();
            // A non-null preset detail is used as is; assembly runs only when it is null.
            if (sourceDetail == null) {
                // Author and journal name are joined with a dot. Author "A" and name "M" give
                // "A.M", and a name alone gives "M".
                if (StringUtils3.isEqual(resWeb.getSourceConfig().getCataid(), "100000001")) {
                    sourceDetail = "";
                    if (!StringUtils3.isEmpty(config.getAuthor())) {
                        sourceDetail += config.getAuthor();
                    }
                    if (!StringUtils3.isEmpty(config.getMagname())) {
                        if (!StringUtils3.isEmpty(sourceDetail)) {
                            sourceDetail += ".";
                        }
                        sourceDetail += config.getMagname();
                    }
                } else if (StringUtils3.isEqual(resWeb.getSourceConfig().getCataid(), "100000006")) {
                    // Author "A", name "M", year "Y", issue "3" and page "12" give "A.M,Y(3):12."
                    // Each part is added only when it is not empty.
                    sourceDetail = "";
                    if (!StringUtils3.isEmpty(config.getAuthor())) {
                        sourceDetail += config.getAuthor() + ".";
                    }
                    if (!StringUtils3.isEmpty(config.getMagname())) {
                        sourceDetail += config.getMagname() + ",";
                    }
                    if (!StringUtils3.isEmpty(config.getYear())) {
                        sourceDetail += config.getYear();
                    }
                    if (!StringUtils3.isEmpty(config.getIssue())) {
                        sourceDetail += "(" + config.getIssue() + ")";
                    }
                    if (!StringUtils3.isEmpty(config.getPage())) {
                        // The colon is added only if something came before the page, so a page
                        // alone gives "12.".
                        if (!StringUtils3.isEmpty(sourceDetail)) {
                            sourceDetail += ":";
                        }
                        sourceDetail += config.getPage() + ".";
                    }
                }
            }
        }


        // A null config, another cataid or a blank result all fall back to getResContent.
        if (CommonUtils2.isBlank(sourceDetail)) {
            sourceDetail = resWeb.getResContent();
        }

        String content = sourceDetail;

        // Content is shown only when it is not empty; otherwise the line is hidden.
        if (!StringUtils3.isEmpty(content)) {
            holder.tvContent.setText(content);
            holder.rlContent.setVisibility(View.VISIBLE);
        } else {
            holder.rlContent.setVisibility(View.GONE);
        }

        String iconUrl = resWeb.getResLogo();
        String url = ImageUrlUtils.squareUrl(iconUrl, 120);
        ImageLoader2.loadImage(context, url, holder.ivIcon, R.drawable.ic_resource_web_link);
    }

    public Map<String, Object> getOwnerMap() {
        return ownerMap;
    }

    /**
     * Binds a resource list row. It resets shared views, sets the title and top tag, dispatches on
     * the contents type, then sets up the checkbox as bindFileItem does.
     */
    public final void bindResourceItem(ResourceViewHolder holder, DalneTiaFile1 dalneTiaFile) {
        // With a blank extinfo the row is left exactly as its previous binding set it.
        if (StringUtils3.isBlank(dalneTiaFile.getExtinfo())) {
            return;
        }
        Resource resource = JsonUtils.fromJson(dalneTiaFile.getExtinfo(), Resource.class);
        // Title drawables, self tag, related text and content line are reset before dispatch,
        // because each sub-binder only sets what applies to it.
        holder.tvTitle.setVisibility(View.GONE);
        holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        holder.tvTitle.setText(dalneTiaFile.getName());
        holder.tvTitle.setVisibility(View.VISIBLE);
        holder.tvTagSelf.setVisibility(View.GONE);
        holder.tvRelated.setVisibility(View.GONE);

        // Here the top tag comes from the parsed resource's topsign equalling 1, not from the
        // entry's topsort as in the other rows.
        if (resource.getTopsign() == 1) {
            holder.tvTagTopSign.setVisibility(View.VISIBLE);
        } else {
            holder.tvTagTopSign.setVisibility(View.GONE);
        }
        holder.rlContent.setVisibility(View.GONE);

        // Each branch fills only the icon and content fields that apply to its type, on top of the
        // resets above.
        Object object = resource.getContents();
        if (object instanceof AppInfo) {
            //应用
            bindAppInfo(holder, resource, (AppInfo) object);
        } else if (object instanceof RssChannelInfo) {
            //视频和音频
            bindRssChannel(holder, resource, (RssChannelInfo) object);
        } else if (object instanceof Clazz) {
            bindClazz(holder, resource, (Clazz) object);
        } else if (object instanceof Course) {
            //课程
            bindCourse(holder, resource, (Course) object);
        } else if (object instanceof FolderInfo) {
            bindFolderInfo(holder, resource, (FolderInfo) object);
        } else if (object instanceof ResVideo) {
            //视频
            bindVideo(holder, resource, (ResVideo) object);
        } else if (object instanceof ResWeb) {
            bindWeb(holder, resource, (ResWeb) object);
        } else if (object instanceof Region) {
            bindRegion(holder, resource, (Region) object);
        } else if (object instanceof YunPan) {
            bindYunPan(holder, resource, (YunPan) object);
        } else if (object instanceof ResTopic) {
            bindTopic(holder, resource, (ResTopic) object);
        } else if (object instanceof ResNote) {
            bindNote(holder, resource, (ResNote) object);
        } else if (object instanceof NoteBook) {
            bindNoteBook(holder, resource, (NoteBook) object);
        } else if (object instanceof ResMicroCourse) {
            bindMicroCourse(holder, resource, (ResMicroCourse) object);
        } else if (object instanceof ResNotice) {
            bindNotice(holder, resource, (ResNotice) object);
        } else if (object instanceof ExcellentCourse) {
            bindExcellentCourse(holder, resource, (ExcellentCourse) object);
        } else if (object instanceof ResLive) {
            bindLive(holder, resource, (ResLive) object);
        } else {
            // Unknown content types get the default icon and a fixed "unsupported in this version"
            // title in place of the name.
            loadIcon(holder.ivIcon, com.gartetor.R.drawable.ic_resource_default);
            holder.tvTitle.setText("该版本暂不支持查看");
            holder.tvTitle.setVisibility(View.VISIBLE);
        }

        // The listener is cleared before setChecked for the same reuse reason as in bindFileItem.
        holder.cbSelector.setOnCheckedChangeListener(null);
        if (editMode == 1) {
            holder.cbSelector.setVisibility(View.VISIBLE);
            if (operationCallbacks != null) {
                boolean checked = operationCallbacks.isItemChecked(dalneTiaFile);
                // For resource rows, isSelectableFile goes through its extinfo branch, so
                // supportedCataIds or the "100000019" suffix rule decides.
                if (isSelectableFile(dalneTiaFile)) {
                    holder.cbSelector.setEnabled(true);
                    holder.cbSelector.setChecked(checked);
                    holder.cbSelector.setButtonDrawable(com.gartetor.R.drawable.checkbox_group_member);
                    holder.cbSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            operationCallbacks.onItemCheckedChanged(isChecked, dalneTiaFile);
                        }
                    });
                } else {
                    holder.cbSelector.setEnabled(false);
                    holder.cbSelector.setChecked(false);
                    holder.cbSelector.setButtonDrawable(com.gartetor.R.drawable.group_member_mr_checked);
                    holder.cbSelector.setOnCheckedChangeListener(null);
                }
            }
            if (singleChoose) {
                holder.cbSelector.setVisibility(View.GONE);
            } else {
                holder.cbSelector.setVisibility(View.VISIBLE);
            }
        } else {
            holder.cbSelector.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a colour span over each occurrence of keyword in sourceStr to keywordStyle and returns
     * that same object.
     */
    public final SpannableString highlightKeyword(String sourceStr, String keyword, SpannableString keywordStyle) {
        // A null source string is treated as empty, so no indices are found.
        if (sourceStr == null) {
            sourceStr = "";
        }
        // An empty or null keyword returns the spannable unchanged.
        if (StringUtils3.isEmpty(keyword)) return keywordStyle;
        List<Integer> allIndex = new ArrayList<>();
        // A new list is passed as the accumulator, so each call collects fresh indices.
        List<Integer> allIndices = findAllIndices(sourceStr, keyword, 0, allIndex);
        Iterator<Integer> iterator = allIndices.iterator();
        while (iterator.hasNext()) {
            int index = iterator.next();
            // Each span covers keyword.length() characters from the match start, coloured with one
            // fixed ARGB value.
            keywordStyle.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), index, index + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return keywordStyle;
    }

    /**
     * Shows the parent-folder line and highlights the name, but only when comeFrom is 20497;
     * otherwise it hides the folder line.
     */
    public final void bindParentFolder(FileViewHolder viewHolder, final DalneTiaFile1 dalneTiaFile) {
        // 显示所在文件夹并高亮名称中的关键字
        if ( comeFrom==20497){
            // Made visible even when there is no parent, in which case its text is set to ""
            // below.
            viewHolder.tvFolder.setVisibility(View.VISIBLE);
            if (dalneTiaFile.getParentFolder() != null) {
                viewHolder.tvFolder.setText(dalneTiaFile.getParentFolder().getName());
                // A parent named "根目录" is grey and not clickable.
                if (StringUtils3.isEqual("根目录", dalneTiaFile.getParentFolder().getName())) {
                    viewHolder.tvFolder.setTextColor(context.getResources().getColor(R.color.gray_999999));
                    viewHolder.tvFolder.setOnClickListener(null);
                } else {
                    // Any other parent is blue, and a click hands that parent to
                    // onParentFolderClick when callbacks are set.
                    viewHolder.tvFolder.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
                    viewHolder.tvFolder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The instrumentation enter and exit calls bracket the click handling.
                            NBSActionInstrumentation.onClickEventEnter(v);
                            if (operationCallbacks != null) {
                                operationCallbacks.onParentFolderClick(dalneTiaFile.getParentFolder());
                            }
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            } else {
                // The text and listener are cleared so that a reused row does not keep the last
                // item's parent.
                viewHolder.tvFolder.setText("");
                viewHolder.tvFolder.setOnClickListener(null);
            }


            // Replaces the plain name set by bindFileItem only when the keyword appears in it with
            // matching case.
            SpannableString s = new SpannableString(dalneTiaFile.getName());
            if (!StringUtils3.isEmpty(keyword) && dalneTiaFile.getName().contains(keyword)){
                s = highlightKeyword(dalneTiaFile.getName(), keyword, s);
                viewHolder.tvName.setText(s);
            }

        }else {
            viewHolder.tvFolder.setVisibility(View.GONE);
        }

    }

    /**
     * Loads a drawable resource through Glide. Glide's into() replaces an earlier Glide request on
     * the same view, so an older load cannot later overwrite the icon.
     */
    public final void loadIcon(ImageView ivIcon, int iconID) {
        Glide.with(context).load(iconID).into(ivIcon);
    }

    public void setSingleChoose(boolean singleChoose) {
        this.singleChoose = singleChoose;
    }

    /**
     * The folder logo URL is loaded only for cataid "100000014"; every other cataid gets the
     * default drawable through Glide.
     */
    public final void bindFolderInfo(ResourceViewHolder holder, Resource resource, FolderInfo folderInfo) {
        if (StringUtils3.isEqual(resource.getCataid(), "100000014")) {
            String url = ImageUrlUtils.squareUrl(folderInfo.getLogopath(), 120);
            ImageLoader2.loadImage(context, url, holder.ivIcon, com.gartetor.R.drawable.ic_resource_default);
        } else {
            loadIcon(holder.ivIcon, com.gartetor.R.drawable.ic_resource_default);
        }
    }

    /**
     * Holds the views of the resource list row. Of these fields, tagsView, sideContent and
     * tvFolder are looked up but not used by this adapter's binders.
     */
    public static class ResourceViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public RoundedImageView ivIcon;
        public TextView tvTitle;
        public View tagsView;
        public TextView tvTagSelf;
        public TextView tvTagTopSign;
        public TextView tvContent;
        public View rlContent;
        public View sideContent;
        public TextView tvRelated;
        public TextView tvFolder;
        public CheckBox cbSelector;

        public ResourceViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvTitle = rootView.findViewById(R.id.tv_title);
            tagsView = rootView.findViewById(R.id.tags);
            tvTagSelf = rootView.findViewById(R.id.tv_tag_self);
            tvTagTopSign = rootView.findViewById(R.id.tv_tag_top_sign);
            tvContent = rootView.findViewById(R.id.tv_content);
            rlContent = rootView.findViewById(R.id.rl_content);
            sideContent = rootView.findViewById(R.id.side_content);
            tvRelated = rootView.findViewById(R.id.tv_related);
            tvFolder = rootView.findViewById(R.id.tv_folder);
            cbSelector = rootView.findViewById(R.id.cb_selector);
        }
    }

    /**
     * Holds the views of the plain-file list row. tvFolder is filled by bindParentFolder and
     * tvSize by bindFileItem.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public RoundedImageView ivIcon;
        public ImageView ivPlay;
        public TextView tvName;
        public CheckBox cbSelector;
        public TextView tvSize;
        public TextView tvDuration;
        public TextView tvFolder;
        public TextView tvTagTopSign;

        public FileViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            ivIcon = itemView.findViewById(R.id.iv_icon);
            ivPlay = rootView.findViewById(R.id.iv_play);
            tvName = rootView.findViewById(R.id.tv_name);
            cbSelector = rootView.findViewById(R.id.cb_selector);
            tvSize = rootView.findViewById(R.id.tv_size);
            tvDuration = rootView.findViewById(R.id.tv_duration);
            tvFolder = rootView.findViewById(R.id.tv_folder);
            tvTagTopSign = rootView.findViewById(R.id.tv_tag_top_sign);
        }
    }

    /**
     * Holds the views of the folder list row. The dividers are looked up by ids spelled divier1
     * and divier2 in the layout.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView ivIcon;
        public TextView tvName;
        public TextView tvCount;
        public CheckBox cbSelector;
        public TextView tvSubtitle;
        public TextView tvTagTopSign;
        public View divider1;
        public View divider2;

        public FolderViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvName = rootView.findViewById(R.id.tv_name);
            tvCount = rootView.findViewById(R.id.tv_count);
            cbSelector = rootView.findViewById(R.id.cb_selector);
            tvSubtitle = rootView.findViewById(R.id.tv_subtitle);
            tvTagTopSign = rootView.findViewById(R.id.tv_tag_top_sign);
            divider1 = rootView.findViewById(R.id.divier1);
            divider2 = rootView.findViewById(R.id.divier2);
        }
    }

    /**
     * Holds the views of the shared grid cell used for every type. ivLogo is the small type badge,
     * ivPreview the remote image and ivIcon the static icon.
     */
    public class GridViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView ivLogo;
        public RoundedImageView ivIcon;
        public RoundedImageView ivPreview;
        public TextView tvName;
        public TextView tvTagTopSign;

        public GridViewHolder(View itemView) {
            super(itemView);
            ivLogo = itemView.findViewById(R.id.logo);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            ivPreview = itemView.findViewById(R.id.iv_preview);
            tvName = itemView.findViewById(R.id.tv_name);
            tvTagTopSign = itemView.findViewById(R.id.tv_tag_top_sign);
        }
    }

    /**
     * Implemented by the screen that owns selection. The adapter only asks it for checked state
     * and reports changes and parent-folder clicks.
     */
    public interface ItemOperationCallbacks {
        /**
         * Asked on every bind of a selectable row to restore its checkbox.
         */
        boolean isItemChecked(DalneTiaFile1 dalneTiaFile);

        /**
         * Called from the checkbox listener with the row's entry as it was bound.
         */
        void onItemCheckedChanged(boolean isChecked, DalneTiaFile1 dalneTiaFile);

        /**
         * Receives the entry's parent folder when the blue folder line is tapped.
         */
        void onParentFolderClick(DalneTiaFile1 item);
    }
}
