/*
 * Backs a two-level expandable list where each group is an area from areaList and its children are
 * the channels stored in npChannelList under that area's id. Every child lookup goes from group
 * position to area id through getAreaId2 and then into the map, so the list and the map must
 * agree. A child row shows a cached logo, the channel name and an add control. Tapping add opens a
 * folder picker, runs AddChannelTask, and marks the channel first as adding and then, when the
 * task posts back, as added. collectionsDao and the listener come from setters and are read only
 * when a row is tapped.
 */
package com.elnoren.mobile.contentcenter.newspaper.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.ui.RssChannelAdapter;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceFolderDialog;
import com.elnoren.mobile.resource.ui.FolderMoveDialog;
import com.elnoren.mobile.rss.NPAreaInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ActivityUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.favorite.RssPrefs;
import app.favorite.SubscriptionDb;
import app.rss.AddChannelTask;
import resource.cache.CacheFileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@NBSInstrumented
public class NpAreaExpandableAdapter extends BaseExpandableListAdapter {
	
	public ArrayList<NPAreaInfo> areaList;
	/**
	 * Channels keyed by area id rather than by group position.
	 */
	public Map<Integer, List<RssChannelInfo>> npChannelList;
	/**
	 * Shared empty list that getGroup returns for an area with no map entry, so such a group
	 * reports zero children instead of failing.
	 */
	public List<RssChannelInfo> emptyChannelList = new ArrayList<RssChannelInfo>();
	public LayoutInflater inflater;
	public Context context;
	public SSImageLoader imageLoader = SSImageLoader.getInstance();
	/**
	 * When true, getChildView inflates a fresh row on every call instead of reusing convertView.
	 */
	public boolean added;
	public SubscriptionDb collectionsDao;
	public RssChannelAdapter.SubscriptionListener subscriptionListener;

	/**
	 * Keeps the given list and map by reference, so later changes to them show up after the list
	 * is notified.
	 */
	public NpAreaExpandableAdapter(Context context, ArrayList<NPAreaInfo> areaList, Map<Integer, List<RssChannelInfo>> npChannelList) {
		super();
		this.context = context;
		this.areaList = areaList;
		this.npChannelList = npChannelList;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Appends a full-width view one pixel high, in the divider colour and pinned to the bottom of
	 * the row's channelLayout; the row must contain a RelativeLayout with that id.
	 */
	@SuppressLint("ResourceAsColor") public final void addDivider(View view){
		View divider = new ImageView(context);
		divider.setBackgroundColor(context.getResources().getColor(R.color.divider_line));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 1);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		divider.setLayoutParams(params);
		RelativeLayout channelLayout = (RelativeLayout)view.findViewById(R.id.channelLayout);
		channelLayout.addView(divider);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The group position is turned into an area id first because npChannelList is keyed by id.
		return this.npChannelList.get(getAreaId2(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is the channel's uuid passed through Long.valueOf; with hasStableIds
		// returning true, the list can track rows by it across data changes.
		return Long.valueOf(this.npChannelList.get(getAreaId2(groupPosition)).get(childPosition).getUuid());
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChannelViewHolder viewHolder;
		// A new row is built when there is nothing to recycle or when the added flag asks for
		// fresh views. The divider is added only in this branch, so a recycled row never gets a
		// second one.
		if(convertView==null || isAdded()){
			viewHolder = new ChannelViewHolder();
			// Inflates through the Activity's inflater, so context must be an Activity or this
			// cast fails.
			convertView = ((Activity)this.context).getLayoutInflater().inflate(R.layout.rss_channel_list_item, null);				
			addDivider(convertView);
			viewHolder.logoView = (ImageView)convertView.findViewById(R.id.ivRssChannelLogo);
			viewHolder.nameView = (TextView)convertView.findViewById(R.id.tvRssChannelName);
			viewHolder.addButton = (ImageButton)convertView.findViewById(R.id.ibtnRssChannelAdd);
			viewHolder.addedView = (TextView)convertView.findViewById(R.id.tvRssChannelAdded);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ChannelViewHolder)convertView.getTag();
		}
		
		final RssChannelInfo channelInfo = this.npChannelList.get(getAreaId2(groupPosition)).get(childPosition);
		// The logo is read synchronously from the local image cache only; on a miss the bundled
		// newspaper drawable is decoded instead, and no download starts.
		String cachePath = CacheFileUtil.getImagePath(channelInfo.getImgUrl());
		Bitmap bitmap = imageLoader.loadLocalImageSync(cachePath);
		if (bitmap == null) {
			bitmap = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.channel_newspaper);
		}
		viewHolder.logoView.setImageBitmap(bitmap);
		viewHolder.nameView.setText(channelInfo.getChannel());
		// addState 2 shows the added label, 1 shows the adding label, and any other value shows
		// the add button; the label and the button are never visible together.
		if(channelInfo.getAddState()==2){
			viewHolder.addedView.setVisibility(View.VISIBLE);
			viewHolder.addButton.setVisibility(View.GONE);
			viewHolder.addedView.setText(R.string.added);
		}else if(channelInfo.getAddState()==1){
			viewHolder.addedView.setVisibility(View.VISIBLE);
			viewHolder.addButton.setVisibility(View.GONE);
			viewHolder.addedView.setText(R.string.adding);
		}else{
			viewHolder.addedView.setVisibility(View.GONE);
			viewHolder.addButton.setVisibility(View.VISIBLE);
		}
		// Final copies of the holder's views let the click and task callbacks update this row
		// after the bind has returned.
		final TextView addedView = viewHolder.addedView;
		final ImageButton addButton = viewHolder.addButton;
		//添加按钮
		addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The instrumentation enter and exit calls bracket the whole handler.
				NBSActionInstrumentation.onClickEventEnter(v);
				ResourceFolderDialog dialog= new ResourceFolderDialog(context);
				dialog.setOnDialogPositiveListener(new FolderMoveDialog.OnFolderSelectListener() {
					@Override
					public void onFolderSelected(final long fid, Resource folder) {
						addedView.setVisibility(View.VISIBLE);
						addButton.setVisibility(View.GONE);
						addedView.setText(R.string.adding);
						channelInfo.setAddState(1);
						// The DAO is read through the getter at the moment a folder is picked, not
						// when the row is bound.
						AddChannelTask task=new AddChannelTask(context,getCollectionsDao());
						task.setCallback(new TaskCallback() {
							@Override
							public void onPostExecute(Object result) {
								channelInfo.setAddState(2);
								addedView.setText(R.string.added);
								//更改本地订阅数据版本
								RssPrefs.setSubscriptionVersion(context, System.currentTimeMillis());
								if (getSubscriptionListener() != null) {
									getSubscriptionListener().onChannelAdded(channelInfo, fid);
								}
							}
						});
						task.execute(channelInfo);
						// Called right after the task is started, before onPostExecute has run.
						ActivityUtils.notifyChanged(context);
					}
				});
				dialog.showRoot();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Counts through getGroup, so an area missing from the map yields zero children.
		return ((List<?>) this.getGroup(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		if(this.npChannelList.get(getAreaId2(groupPosition))!=null){
			return this.npChannelList.get(getAreaId2(groupPosition));
		}
		return emptyChannelList;
	}

	@Override
	public int getGroupCount() {
		return this.areaList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The group id is the area id, which stays the same when the order of areaList changes.
		return this.getAreaId2(groupPosition);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		AreaViewHolder viewHolder;
		// Only the no-convertView case builds a holder; createAreaViewHolder tags the inflated
		// layout with it, and the else branch reads that tag back.
		if(convertView==null){
			viewHolder = createAreaViewHolder();
		}else{
			viewHolder = (AreaViewHolder)convertView.getTag();
		}
		viewHolder.nameView.setText(this.areaList.get(groupPosition).getAreaName());
		if (isExpanded) {
			this.npChannelList.get(getAreaId2(groupPosition));
		} else {
			// A collapsed group has the background of its name cleared by passing resource 0.
			viewHolder.nameView.setBackgroundResource(0);
		}
		// Returns the holder's layout, which on reuse is the recycled convertView itself.
		return viewHolder.areaLayout;
	}
	
	public AreaViewHolder createAreaViewHolder() {
		AreaViewHolder holder = new AreaViewHolder();
		holder.areaLayout = (LinearLayout)inflater.inflate(R.layout.np_area_item, null);
		holder.nameView = (TextView)holder.areaLayout.findViewById(R.id.tvNPareaName);
		holder.arrowView = (ImageView)holder.areaLayout.findViewById(R.id.ivnext);
		holder.areaLayout.setTag(holder);
		return holder;
	}
	
	public class AreaViewHolder{
		public LinearLayout areaLayout;
		public TextView nameView;
		public ImageView arrowView;
	}
	
	public class ChannelViewHolder {
		public ImageView logoView;
		public TextView nameView;
		public ImageButton addButton;
		public TextView addedView;
		public LinearLayout extraLayout;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows cannot be selected; the only interaction is through the add button's
		// listener.
		return false;
	}
	
	public final int getAreaId2(int groupPosition){
		// A position outside areaList throws IndexOutOfBoundsException from the list.
		return this.areaList.get(groupPosition).getAreaId();
	}
	
	public boolean isAdded() {
		return added;
	}

	public void setAdded(boolean added) {
		this.added = added;
	}

	public SubscriptionDb getCollectionsDao() {
		return collectionsDao;
	}

	public void setCollectionsDao(SubscriptionDb collectionsDao) {
		this.collectionsDao = collectionsDao;
	}
	
	public RssChannelAdapter.SubscriptionListener getSubscriptionListener() {
		return subscriptionListener;
	}

	public void setSubscriptionListener(RssChannelAdapter.SubscriptionListener onAddSubscriptionListener) {
		this.subscriptionListener = onAddSubscriptionListener;
	}
}
