/*
 * Shows the live sessions of a group passed in the host activity's intent and returns the one
 * tapped. onActivityCreated reads the ChatLiveList extra "chatLiveList" and the "title" extra,
 * then builds a ChatLiveAdapter over the session list. A tap puts the chosen ChatLiveInfo2 under
 * "chatLiveInfo" in an OK result and finishes the activity. Only avatars are loaded from the
 * network; loadAvatar reads them from a file cache first and saves network loads there.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.chat.ChatLiveInfo2;
import com.elnoren.mobile.chat.ChatLiveList;
import com.elnoren.mobile.common.DefaultListFragment;
import com.gartetor.R;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import image.ImageLoadingListener2;

import resource.cache.CacheFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 群视频直播直播列表界面
 */
public class ChatLiveListFragment extends DefaultListFragment {
    public ChatLiveList chatLiveList;
    /**
     * Set in onAttach and used for the intent, the result and inflating rows, so it must be set
     * before onActivityCreated runs.
     */
    public Activity attachedActivity;
    public List<ChatLiveInfo2> liveList;
    public SSImageLoader imageLoader = SSImageLoader.getInstance();

    /**
     * Shows the default group icon at once, then loads url over it; a blank url keeps the default.
     * If the cache file for url exists, the image comes from that file and is not saved again;
     * otherwise the downloaded bitmap is written to the cache path for the next call.
     */
    public final void loadAvatar(final ImageView ivImage, String url) {
        ivImage.setImageResource(R.drawable.ic_group_head_item);
        if (StringUtils3.isBlank(url)) {
            return;
        }
        final boolean cached;
        final String cachePath = CacheFileUtil.getImagePath(url);
        File file = new File(cachePath);
        if (file.exists()) {
            url = Uri.fromFile(file).toString();
            cached = true;
        } else {
            cached = false;
        }
        imageLoader.displayImage(url, ivImage, null, new ImageLoadingListener2() {
            @Override
            public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                // A failed load, or a load that came from the cache file, writes nothing.
                if (loadedImage == null || cached) {
                    return;
                }
                ImageLoader2.saveBitmap(loadedImage, cachePath);
            }
        }, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //隐藏标题栏右侧按钮
        titleBar.rightButton.setVisibility(View.GONE);
        titleBar.rightButton2.setVisibility(View.GONE);
        //不显示加载动画
        loadingView.setVisibility(View.GONE);
        //进来时不显示重新加载按钮
        reloadView.setVisibility(View.GONE);

        //获取数据
        chatLiveList = attachedActivity.getIntent().getParcelableExtra("chatLiveList");
        String title = attachedActivity.getIntent().getStringExtra("title");
        titleBar.titleText.setText(title);
        // Without the extra, or without a list inside it, no adapter is set and the no-data tip is
        // left as it is.
        if (chatLiveList != null) {
            liveList = chatLiveList.getLiveList();
            if (liveList != null) {
                final ChatLiveAdapter adapter = new ChatLiveAdapter(liveList);
                listView.setAdapter(adapter);
                //隐藏无内容提示
                noDataTip.setVisibility(View.GONE);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        NBSActionInstrumentation.onItemClickEnter(view, position, this);
                        // The chosen entry goes back to the caller under "chatLiveInfo" with
                        // RESULT_OK, and the activity closes.
                        ChatLiveInfo2 info = (ChatLiveInfo2) adapter.getItem(position);
                        Intent data = new Intent();
                        data.putExtra("chatLiveInfo", info);
                        attachedActivity.setResult(Activity.RESULT_OK, data);
                        attachedActivity.finish();
                        NBSActionInstrumentation.onItemClickExit();
                    }
                });
            }
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachedActivity = activity;
    }

    /**
     * Adapter over the list given to its constructor; a null list counts as empty in getCount and
     * getItem.
     */
    public class ChatLiveAdapter extends BaseAdapter {
        public List<ChatLiveInfo2> liveList = new ArrayList<>();

        public ChatLiveAdapter(List<ChatLiveInfo2> liveList) {
            this.liveList = liveList;
        }

        @Override
        public int getCount() {
            return liveList == null ? 0 : liveList.size();
        }

        @Override
        public Object getItem(int position) {
            return liveList == null ? null : liveList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled with a ViewHolder stored in the view's tag, so the findViewById
            // calls run only when a new row is inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(attachedActivity).inflate(com.elnoren.mobile.R.layout.chatlivelist_item, null);
                holder.avatarView = (ImageView) convertView
                        .findViewById(com.elnoren.mobile.R.id.ivAvatar);
                holder.nameView = convertView.findViewById(com.elnoren.mobile.R.id.tvName);
                holder.playView = convertView.findViewById(com.elnoren.mobile.R.id.ivPlay);
                holder.titleView = convertView.findViewById(com.elnoren.mobile.R.id.tvTitle);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ChatLiveInfo2 info = liveList.get(position);
            // Each bind calls loadAvatar, which first resets the image to the default icon before
            // loading this row's picture.
            loadAvatar(holder.avatarView, info.getIconUrl());
            holder.nameView.setText(info.getUserName());
            holder.titleView.setText(info.getLiveTitle());

            return convertView;
        }
    }

    public class ViewHolder {
        public ImageView avatarView; //头像
        public TextView nameView; //名称
        public ImageView playView; //播放图标
        public TextView titleView; //标题
    }
}
