/*
 * Shows download progress for a list of RSS collections: each row holds the site name, a state
 * image and a label, all chosen from the item's percent value. Row views are inflated once, cached
 * in a ViewHolder through the tag, and rebound on each getView call.
 */
package com.elnoren.mobile.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssDownloadCollectionsInfo;

import java.util.List;

public class DownloadListAdapter extends BaseAdapter {
    public static class ViewHolder {
        public TextView nameText;
        public TextView labelText;
        public ImageView stateImage;
    }
    public List<RssDownloadCollectionsInfo> collections;
    public LayoutInflater inflater;

    public DownloadListAdapter(Context context, List<RssDownloadCollectionsInfo> downCollectionsList){
        inflater = LayoutInflater.from(context);
        collections = downCollectionsList;
    }
    @Override
    public int getCount() {
        // A null list is shown as empty.
        return collections == null ? 0 : collections.size();
    }

    @Override
    public Object getItem(int position) {
        return collections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        RssDownloadCollectionsInfo info=collections.get(position);
        if(convertView==null){
            holder=new ViewHolder();
            convertView=inflater.inflate(R.layout.download_list_item,null);
            holder.nameText=(TextView)convertView.findViewById(R.id.tv_downloadName);
            holder.labelText=(TextView)convertView.findViewById(R.id.tv_downloadLable);
            holder.stateImage=(ImageView)convertView.findViewById(R.id.iv_downloadState);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        holder.nameText.setText(info.getSiteName());
        // percent works as a state code: -1 hides the label, -2 and -3 show fixed text, 0 to 99
        // show progress, and 100 hides the label again. For example, 42 shows the label "42%" next
        // to the downloading image.
        if(info.getPercent()==-1){
            holder.stateImage.setBackgroundResource(R.drawable.rss_offline_downloading_waiting);
            holder.labelText.setVisibility(View.GONE);
        }else if(info.getPercent()==-2){
            holder.stateImage.setBackgroundResource(R.drawable.rss_offline_downloading_error);
            holder.labelText.setVisibility(View.VISIBLE);
            holder.labelText.setText("下载失败");
        }else if(info.getPercent()==-3){
            // Resource id 0 clears the background, so a cancelled row shows no image.
            holder.stateImage.setBackgroundResource(0);
            holder.labelText.setText("取消下载");
            holder.labelText.setVisibility(View.VISIBLE);
        }else if(info.getPercent()>=0&&info.getPercent()<100){
            holder.stateImage.setBackgroundResource(R.drawable.rss_offline_downloading);
            holder.labelText.setText(info.getPercent()+"%");
            holder.labelText.setVisibility(View.VISIBLE);
        }else if(info.getPercent()==100){
            holder.labelText.setVisibility(View.GONE);
            holder.stateImage.setBackgroundResource(R.drawable.channel_btn_unadd);
        }
        // A percent that matches none of the branches, such as 101 or -4, leaves the row exactly
        // as the recycled view last had it.
        return convertView;
    }

}
