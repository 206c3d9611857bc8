/*
 * Adapter that shows VideoCollectionData rows inflated from item_group_video, each with a cover,
 * title, video count, update time and a selection checkbox. Rows are recycled through a
 * VideoViewHolder kept in the view's tag. Checked state lives with the VideoCheckListener:
 * bindItem reads it from isVideoChecked and reports user toggles back through
 * onVideoCheckedChanged. updateData replaces the whole list and redraws.
 */
package com.elnoren.mobile.group.branch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.DateUtils;
import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.bean.VideoCollectionData;
import com.elnoren.mobile.live.LiveStatusManager2;
import com.gartetor.R;
import com.gartetor.util.ImageLoader2;

import app.util4.ImageUrlUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoCollectionAdapter extends BaseAdapter {

    public static final int ITEM_TYPE_DEFAULT = 1;
    public Context context;
    public List<VideoCollectionData> videoList;

    /**
     * 当前编辑类型
     */

    public int editMode = -1;


    public int fromSource;
    public VideoOptionsListener optionsListener;
    public LiveStatusManager2 liveHelper;

    public VideoCheckListener checkListener;

    public RecommendGroupCallback recommendCallback;
    public boolean showFlag = true;
    public List<DynamicDataInfo> dynamicDataList;

    /**
     * A null list is replaced with an empty one so getCount returns 0; a non-null list is kept by
     * reference, so later changes to it show after notifyDataSetChanged.
     */
    public VideoCollectionAdapter(Context context, List<VideoCollectionData> videoCollectionlist) {
        this.context = context;
        this.videoList = videoCollectionlist;
        if (videoCollectionlist == null) {
            videoList = new ArrayList<>();
        }
    }

    public int getEditMode() {
        return editMode;
    }

    public int getFromSource() {
        return fromSource;
    }

    /**
     * 加载头像
     */
    public final void loadAvatar(ImageView ivAvatar, String avatar, int defaultPic) {
        // 修改圈子头像显示的图片的尺寸
        String resizedAvatar = ImageUrlUtils.squareUrl(avatar, 120);
        // The URL is first passed through ImageUrlUtils.squareUrl with 120; bindItem calls this
        // for the video cover, with the group head drawable as defaultPic.
        ImageLoader2.loadImage(ivAvatar.getContext(), resizedAvatar, ivAvatar, defaultPic);
    }

    /**
     * Keeps the given list by reference and redraws every row.
     */
    public void updateData(List<VideoCollectionData> list) {
        this.videoList = list;
        notifyDataSetChanged();

    }


    /**
     * Looks up each child view once, when a row is inflated, so recycled rows reuse the found
     * views.
     */
    public static class VideoViewHolder {
        public View itemView;
        public RelativeLayout avatarLayout;
        public LinearLayout itemContainer;
        public ImageView coverView;
        public TextView timeView;
        public TextView nameView;
        public TextView seeCountView;
        public CheckBox checkBox;

        public VideoViewHolder(final View itemView) {
            this.itemView = itemView;
            itemContainer = itemView.findViewById(com.elnoren.mobile.R.id.itemContainer);
            checkBox = itemView.findViewById(com.elnoren.mobile.R.id.cb_selector);
            avatarLayout = itemView.findViewById(com.elnoren.mobile.R.id.rl_avatar);
            coverView = itemView.findViewById(com.elnoren.mobile.R.id.video_cover);
            nameView = itemView.findViewById(com.elnoren.mobile.R.id.tv_name);
            timeView = itemView.findViewById(com.elnoren.mobile.R.id.tv_time);
            seeCountView = itemView.findViewById(com.elnoren.mobile.R.id.tv_see_num);
        }
    }

    @Override
    public int getCount() {
        return videoList.size();
    }

    @Override
    public Object getItem(int position) {
        return videoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id refers to whatever item sits at that index
        // after updateData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoCollectionData item = (VideoCollectionData) getItem(position);
        VideoViewHolder holder = null;
        // Only a freshly inflated view gets a new holder; recycled views already carry theirs in
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.item_group_video, parent, false);
            holder = new VideoViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (VideoViewHolder) convertView.getTag();
        }
        // The checkbox's view id is overwritten with the row position on every bind.
        holder.checkBox.setId(position);
        bindItem(holder, item);
        return convertView;
    }

    /**
     * 绑定数据与监听者
     */
    public final void bindItem(final VideoViewHolder holder, final VideoCollectionData data) {
        // The old listener is removed first because a recycled checkbox still carries the listener
        // bound to its previous item, and setChecked would otherwise report that item as toggled.
        holder.checkBox.setOnCheckedChangeListener(null);
        // setCheckListener has to be called before the list is drawn, since every bind queries it.
        boolean checked = checkListener.isVideoChecked(data);
        holder.checkBox.setChecked(checked);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkListener.onVideoCheckedChanged(buttonView, data, isChecked);
            }
        });
        String coverUrl = (data.getCoverUrl() != null) ? data.getCoverUrl() : null;
        loadAvatar(holder.coverView, coverUrl, R.drawable.ic_group_head_item);
        holder.nameView.setText(data.getTitle());
        holder.seeCountView.setText(data.getVideoCount());
        holder.timeView.setText(DateUtils.getDateTimeStr(data.getUpdateTime()));
    }


    public void setFromSource(int fromSource) {
        this.fromSource = fromSource;
    }

    public void setLiveHelper(LiveStatusManager2 liveHelper) {
        this.liveHelper = liveHelper;
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    public void setOptionsListener(VideoOptionsListener optionsListener) {
        this.optionsListener = optionsListener;
    }

    public void setCheckListener(VideoCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    public void setRecommendCallback(RecommendGroupCallback recommendCallback) {
        this.recommendCallback = recommendCallback;
    }

    public void setShowFlag(boolean showFlag) {
        this.showFlag = showFlag;
    }

    public interface VideoOptionsListener {
        void onVideoMore(VideoCollectionData data);
        void onVideoPlay(VideoCollectionData data);
        void onVideoReport(VideoCollectionData data);
        void onVideoShare(VideoCollectionData data);
        void onVideoTop(VideoCollectionData data);
        void onVideoCollect(VideoCollectionData data);
        void onVideoMove(VideoCollectionData data);
        void onVideoEdit(VideoCollectionData data);
        void onVideoDelete(VideoCollectionData data);
    }

    /**
     * isVideoChecked is the only source of checked state; the adapter stores no selection of its
     * own.
     */
    public interface VideoCheckListener {
        void onVideoCheckedChanged(CompoundButton view, VideoCollectionData data, boolean checked);

        boolean isVideoChecked(VideoCollectionData data);
    }

    public interface RecommendGroupCallback {
        void onRecommendRefresh();
        boolean isLoading();
    }

    /**
     * Static, so all adapter instances share one value; it starts at -1.
     */
    public static int selectedPosition = -1;

    @Override
    public void notifyDataSetChanged() {
        // Logs each refresh before delegating, so updateData calls also show up in the log.
        LogFacade.createWriter().d("notifyDataSetChanged", "-------------notifyDataSetChanged");
        super.notifyDataSetChanged();
    }
}
