package com.torsavel.mobile.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.control.ClientApplication;
import app.state.DeviceManager;
import app.state.LockedCounter;
import app.state.LockedFlag;
import app.ui.media.MediaFolderPopup;
import app.ui.media.PhotoListAdapter;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.torsavel.mobile.R;
import com.torsavel.mobile.base.BaseActivity;
import com.torsavel.mobile.base.HandlerManager;
import com.torsavel.mobile.bean.DeviceInfo;
import com.torsavel.mobile.common.AppStatusManager;
import com.torsavel.mobile.component.net.WebServerManager;
import com.torsavel.mobile.component.photo.PagerActivity;
import com.torsavel.mobile.component.view.sticky.StickyListView;
import com.torsavel.mobile.utils.LogHelper;
import com.torsavel.mobile.utils.MediaUtils;

import model.MediaFolder;
import model.MediaFolder.MediaItem;
import model.MediaListItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Acts as listener for the folder popup, the photo adapters and its own header views, so all UI
 * callbacks land on this one instance and share its fields.
 */
@NBSInstrumented
public class PhotosListActivity extends BaseActivity implements MediaFolderPopup.PopupListener, PhotoListAdapter.PhotoListener, View.OnClickListener
{
	
	/**
	 * Used as the log prefix and also as the reason text passed to stopFileServer.
	 */
	public static final String TAG = PhotosListActivity.class.getSimpleName();
	
	public ImageView backView;
	public TextView titleView;
	public ImageView patternView;
	public LinearLayout documentEmptyView;
	public LinearLayout listEmptyView;
	public LinearLayout chartLayout;
	public StickyListView stickyListView;
	public GridView chartGrid;
	public TextView  retryView;
	public TextView  emptyHintView;
	/**
	 * Each adapter is created once on first use and afterwards only fed a rebuilt list through
	 * setItems.
	 */
	public PhotoListAdapter photoAdapter;
	public PhotoListAdapter videoAdapter;
	public MediaFolderPopup folderPopup;
	
	/**
	 * Requested together under request code 1; onRequestPermissionsResult decides only on
	 * grantResults[0], the READ_EXTERNAL_STORAGE result.
	 */
	public static String[] PERMISSIONS = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
	public boolean         hasPermission;
	
	/**
	 * Grid entries, one per media item in folder order, each with dividerFlag 0.
	 */
	public List<MediaListItem>       photoItems  = new ArrayList<>();
	/**
	 * List entries, mixing date header entries (type 1) with media item entries (type 0).
	 */
	public List<MediaListItem>       videoItems  = new ArrayList<>();
	public LinkedHashMap<String, MediaFolder> folderMap   = new LinkedHashMap<String, MediaFolder>();
	/**
	 * Used only as a set of header texts already added while building videoItems.
	 */
	public LinkedHashMap<String, String> dateLabels = new LinkedHashMap<String, String>();
	
	/**
	 * Every lookup does folderMap.get(currentKey) and dereferences the result, so this must be a
	 * key present in folderMap once loading is done.
	 */
	public String  currentKey;
	public String  previousKey;
	/**
	 * Keys of the folders the photo and video lists were last built from; a view is rebuilt only
	 * when currentKey differs from its key.
	 */
	private String videoKey;
	private String photoKey;
	/**
	 * 当前视图
	 */
	public int     viewMode;
	/**
	 * Index into DeviceManager.lastIpList of the item being cast, kept so the 4210 resend, the
	 * 4297 viewer and the return from the overlay settings screen can reuse it.
	 */
	public int     selectedIndex;
	public SimpleDateFormat dateFormat;
	/**
	 * 0 means DeviceManager.checkFloatPermission reported the overlay permission as available; any
	 * other value sends the user to settings.
	 */
	public int overlayState = 0;
	/**
	 * Set in initViews and used only to post the delayed recheck after the overlay settings screen
	 * returns.
	 */
	public Handler activityHandler = null;
	
	/* 按钮过滤事件 */
	public long lastClickTime = 0;
	/**
	 * Example: lastClickTime 10000 and a tap at 10600 give 600, below 1000, so readyToPlay returns
	 * and lastClickTime stays 10000.
	 */
	public long clickTime = 0;
	
	/**
	 * 切换播发目录
	 */
	@Override
	public void onFolderSelected(MediaFolder folderData)
	{
		// Keeping the old key lets a re-pick of the same folder only refresh the title and close
		// the popup, without rebuilding anything.
		previousKey = currentKey;
		currentKey = folderData.key;
		titleView.setText(folderData.name + "(" + folderData.count + ")");
		
		if (!currentKey.equals(previousKey))
		{
			// The play list is rebuilt before the view, so adapter positions index into the new
			// folder's paths.
			updatePlayList(currentKey);
			// viewMode holds the icon offering the other mode, so bg_video_list means the grid is
			// currently showing and is redrawn.
			if (viewMode == R.drawable.bg_video_list)
				switchView(0);
			else if (viewMode == R.drawable.bg_video_chart)
				switchView(1);
		}
		
		folderPopup.dismiss();
	}
	
	/**
	 * 从图片内容中更新播发列表
	 * @param key 图片内容来源
	 */
	public final void updatePlayList(String key) {
		// Throws if key is not in folderMap, since the result is dereferenced without a check.
		MediaFolder folderData = folderMap.get(key);
		List<MediaItem> items = folderData.items;
		
		// lastIpList is static and shared with other screens; clearing it and refilling in item
		// order keeps index i equal to the folder's item i.
		DeviceManager.lastIpList.clear();
		for(int index = 0 ; index < items.size() ; ++index)
		{
			DeviceManager.lastIpList.add("file://" + items.get(index).path);
		}
	}
	
	/**
	 * 更新空数据状态视图
	 *
	 * @return true - 当前内容为非空数据；false - 当前内容为空数据，并且移除内容列表
	 */
	public final boolean refreshEmptyState()
	{
		// Three outcomes: no permission shows the retry view, an empty folder shows the empty
		// hint, otherwise only the empty container is hidden and the caller picks the content
		// view.
		if (!hasPermission)
		{
			stickyListView.setVisibility(View.GONE);
			chartLayout.setVisibility(View.GONE);
			documentEmptyView.setVisibility(View.VISIBLE);
			retryView.setVisibility(View.VISIBLE);
			listEmptyView.setVisibility(View.GONE);
			return false;
		}
		else if ( folderMap.get(currentKey).count == 0 )
		{
			stickyListView.setVisibility(View.GONE);
			chartLayout.setVisibility(View.GONE);
			documentEmptyView.setVisibility(View.VISIBLE);
			retryView.setVisibility(View.GONE);
			listEmptyView.setVisibility(View.VISIBLE);
			emptyHintView.setText(R.string.image_nophoto);
			return false;
		}
		else {
			// Content views are left as they were here; switchView sets which one is visible right
			// after.
			documentEmptyView.setVisibility(View.GONE);
			return true;
		}
		
	}
	
	/**
	 * 视图切换
	 * @param modeIndex 0=照片墙；1=视频列表
	 */
	public final void switchView(int modeIndex)
	{
		// On false both content views stay hidden, so nothing is built for an empty or unreadable
		// folder.
		if ( !refreshEmptyState() ) return;

		if (modeIndex == 0)
		{
			chartLayout.setVisibility(View.VISIBLE);
			stickyListView.setVisibility(View.GONE);
		
			if (photoAdapter == null || !currentKey.equals(photoKey))
			{
				photoKey = currentKey;
				photoItems.clear();
				MediaItem item;
				// Loops up to the folder's count field rather than items.size(), so count must not
				// exceed the items list length.
				int count = folderMap.get(currentKey).count;
				for (int index = 0; index < count; ++index)
				{
					item = folderMap.get(currentKey).items.get(index);
					MediaListItem mediaListItem = new MediaListItem(0,null);
					mediaListItem.entry = item;
					mediaListItem.dividerFlag = 0;
					photoItems.add(mediaListItem);
				}
				
				// Only the first build refreshes lastIpList here; later folder changes already did
				// so in onFolderSelected.
				if ( photoAdapter == null )
				{
					photoAdapter = new PhotoListAdapter(this, photoItems, R.layout.item_photo_chart);
					photoAdapter.setViewMode(0);
					photoAdapter.setListener(this);
					chartGrid.setAdapter(photoAdapter);
					
					updatePlayList(currentKey);
				}
				else photoAdapter.setItems(photoItems);
			}
		}
		else if (modeIndex == 1)
		{
			chartLayout.setVisibility(View.GONE);
			stickyListView.setVisibility(View.VISIBLE);
		
			// Example for items dated A, A, B: header A, item 0 (flag 0, next is same date), item
			// 1 (flag 1, next differs), header B, item 2 (flag 1, last), with positions 0, 1, 2.
			if (videoAdapter == null || !currentKey.equals(videoKey))
			{
				videoKey = currentKey;
				dateLabels.clear();
				videoItems.clear();
				MediaItem item;
				MediaItem nextItem;
				MediaListItem mediaListItem;
				String dateText;
				String todayText;
				String yesterdayText;
				String stickyHead;
				int index = 0;
				int count = folderMap.get(currentKey).count;
				for (int itemIndex = 0; itemIndex < count; ++itemIndex)
				{
					item = folderMap.get(currentKey).items.get(itemIndex);
					dateText = dateFormat.format(item.dateMillis);
					// Today's and yesterday's texts are recomputed for every item, so a list built
					// across midnight can label items by either day.
					todayText = dateFormat.format(System.currentTimeMillis());
					// Subtracting 24*3600*1000 ms (86,400,000) gives the same clock time one day
					// earlier, so the formatted date is yesterday's date in the device's zone.
					yesterdayText = dateFormat.format(System.currentTimeMillis() - 24*3600*1000);
					if (dateText.equals(todayText))
						stickyHead = getText(R.string.data_format_today).toString();
					else if (dateText.equals(yesterdayText))
						stickyHead = getText(R.string.data_format_yestoday).toString();
					else
						stickyHead = dateText;
					
					// A header is added only on the first item of a date, so items of one date
					// that are not adjacent share the single earlier header.
					if ( !dateLabels.containsKey(stickyHead) )
					{
						dateLabels.put(stickyHead,stickyHead);
						videoItems.add(new MediaListItem(1,stickyHead));
					}
					
					// dividerFlag 1 marks the last item of a run of same-date items, and the last
					// item of the list always gets it.
					if ( itemIndex == count - 1 )
					{
						mediaListItem = new MediaListItem(0,null);
						mediaListItem.dividerFlag = 1;
					}
					else 
					{
						nextItem = folderMap.get(currentKey).items.get(itemIndex + 1);
						if ( dateText.equals(dateFormat.format(nextItem.dateMillis)) )
						{
							mediaListItem = new MediaListItem(0,null);
							mediaListItem.dividerFlag = 0;
						}
						else 
						{
							mediaListItem = new MediaListItem(0,null);
							mediaListItem.dividerFlag = 1;
						}
					}
					
					mediaListItem.entry = item;
					// Counts only media items, skipping headers, so position matches the index in
					// lastIpList.
					mediaListItem.position = index;
					videoItems.add(mediaListItem);
					index ++;
				}
				
				if ( videoAdapter == null )
				{
					videoAdapter = new PhotoListAdapter(this, videoItems, R.layout.item_video_list);
					videoAdapter.setViewMode(1);
					videoAdapter.setListener(this);
					stickyListView.setAdapter(videoAdapter);
				}
				else videoAdapter.setItems(videoItems);
			}
		}
	}
	
	/**
	 * Stops any mirroring, drops taps within a second of the last accepted one, serves the file,
	 * then either sends the play command or hands off to the PIN flow.
	 */
	public final void readyToPlay( int position)
	{
		// Mirroring is stopped before the one-second check, so even a dropped repeat tap stops it.
		if ( AppStatusManager.isPlayingMirror() || AppStatusManager.isPlayedMirror() )
		{
			ClientApplication.getInstance().udpService.sendMirrorStop3();
			ClientApplication.getInstance().udpService.stopVideoRecord();
		}
		
		clickTime = System.currentTimeMillis();
		
		//每秒只能点击一次
		Log.e(TAG , TAG +" readyToPlay() enter. diffTime=" + (clickTime - lastClickTime) );
		if ((clickTime - lastClickTime) < 1000  ){
			return;
		}
		selectedIndex = position;
		lastClickTime = clickTime;
		
		String fileTemp = DeviceManager.lastIpList.get(position);
		fileTemp = fileTemp.substring("file://".length());
		boolean serverStartedSuccess = WebServerManager.getInstance().startFileServer(fileTemp);
		if (!serverStartedSuccess)
		{
			LogHelper.logErrorFormat("serverStartedSuccess="+serverStartedSuccess);
			return;
		}
		else
		{
			LogHelper.logErrorFormat("serverStartedSuccess="+serverStartedSuccess);
			
			String fileName;
			if (DeviceManager.getDeviceCount() > 0)
			{
				DeviceInfo deviceInfo = DeviceManager.getDeviceInfo(DeviceManager.currentIp);
				// With devices found but none at currentIp, the method returns without a message.
				if ( deviceInfo == null ) return ;
				
				// Only the no-PIN path sends the play command here; the PIN path broadcasts 4105
				// and the send is repeated by the 4210 case using selectedIndex.
				if ( DeviceManager.canPlayWithoutPinCode(deviceInfo) )
				{
					showLoadingDialog();
				}
				else if ( deviceInfo.isUsePinCode == 1 ) {
					// 需要输入PIN码
					HandlerManager.getInstance().broadcastMessageWithObject(4105, 2);
					return ;
				}
				else return ;
				
				fileName = fileTemp.substring(fileTemp.lastIndexOf('/') + 1);
				// The flag passed to sendPhotoPlay is true only when the play list holds a single
				// file.
				if (DeviceManager.lastIpList.size() == 1)
					ClientApplication.getInstance().udpService.sendPhotoPlay(DeviceManager.currentIp, fileName, true);
				else
					ClientApplication.getInstance().udpService.sendPhotoPlay(DeviceManager.currentIp, fileName, false);
			}
			else
			{
				showToastRes(R.string.device_unsearched);
			}
		}
	}

	@Override
	public void dispatchMessage(Message msg, int whatSwitch) {
		// The base class runs first; a stopped activity then ignores all cases.
		super.dispatchMessage(msg, whatSwitch);
		
		if ( stopped ) return;
		
		switch( whatSwitch )
		{
		// notify must be called while holding the object's monitor, hence the synchronized block;
		// the value 1 is set first so a waiting thread sees it when it wakes.
		case 4098: // 请求超时
		{
			hideDialog();
			WebServerManager.getInstance().stopFileServer(TAG + " case What.REQUEST_TIMEOUT" );
			showToastRes(R.string.request_timeout);
			
			synchronized ( LockedFlag.getInstance() ) {
				LogHelper.logErrorFormat(TAG , TAG +" handleMessages() case What.REQUEST_TIMEOUT" );
				LockedFlag.getInstance().setValue(1);
				LockedFlag.getInstance().notify();
			}
			break;
		}
		// Wakes a thread waiting on LockedCounter after setting it to 1, in the same way as the
		// timeout case.
		case 4298: // 停止播放
		{
			hideDialog();
			
			synchronized ( LockedCounter.getInstance() ) {
				LogHelper.logErrorFormat(TAG , TAG +" handleMessages() case What.STOP_MOVIE" );
				LockedCounter.getInstance().setValue(1);
				LockedCounter.getInstance().notify();
			}
			break;
		}
		// The viewer receives the tapped index and reads its files from the shared lastIpList.
		case 4297: // 打开图片浏览
		{
			hideDialog();
			Intent intent = new Intent(this, PagerActivity.class);
			intent.putExtra("photo_index", selectedIndex);
			startActivity(intent);
			break;
		}
		// Repeats the send from readyToPlay for selectedIndex without the device and permission
		// checks.
		case 4210: // 开始投放
		{
			showLoadingDialog();
			String fileTemp = DeviceManager.lastIpList.get(selectedIndex);
			fileTemp = fileTemp.substring("file://".length());
			String fileName = fileTemp.substring(fileTemp.lastIndexOf('/') + 1);
			if (DeviceManager.lastIpList.size() == 1)
				ClientApplication.getInstance().udpService.sendPhotoPlay(DeviceManager.currentIp, fileName, true);
			else
				ClientApplication.getInstance().udpService.sendPhotoPlay(DeviceManager.currentIp, fileName, false);
			
			break;
		}
		case 4211: // PIN码错误
		{
			showToastRes(R.string.pincode_input_error);
			break;
		}
		case 4397: // 相册扫描中
		{
			showProgressDialog(R.string.ablums_scanning);
			break;
		}
		// Folders go into the popup in folderMap's insertion order because it is a LinkedHashMap.
		case 4398: // 相册扫描完成
		{
			hideDialog();
			
			ArrayList<MediaFolder> mediaFolders = new ArrayList<>();
			MediaFolder folderData;
			Iterator<Map.Entry<String, MediaFolder>> entries = folderMap.entrySet().iterator();
			while (entries.hasNext())
			{
				Map.Entry<String, MediaFolder> entry = entries.next();
				folderData = entry.getValue();
				mediaFolders.add(folderData);
			}
			
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.photo_popup, null);
			folderPopup = new MediaFolderPopup(-1, -1, mediaFolders, view);
			folderPopup.setOnDismissListener(new PopupDismissWindowListener(this));
			folderPopup.setListener(this);
			// currentKey must by now name a loaded folder or this lookup throws.
			titleView.setText(folderMap.get(currentKey).name + "(" + folderMap.get(currentKey).count + ")");
			switchView(0);
			break;
		}
		// Reached from onRequestPermissionsResult on denial; refreshEmptyState then shows the
		// retry view.
		case 4399: // 没有存储权限
		{
			showToastRes(R.string.haveno_permission);
			hideDialog();
			refreshEmptyState();
			break;
		}
		}
	}


	
	@Override
	public void initViews()
	{
		activityHandler = getHandler();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		LogHelper.logMessageWithCaller("mRequestCode="+ requestCode + ", resultCode=" + resultCode + ", data=" + data);
		
		// 1001 is the request code used by playWithOverlayCheck when opening the overlay settings.
		if ( 1001 == requestCode ) /* 用户返回悬浮授权 */
		{
			overlayState = DeviceManager.checkFloatPermission();
			LogHelper.logErrorFormat("before f_permission=" + overlayState );
			
			// If initViews has not set the handler, the recheck and playback are skipped.
			Handler handler = activityHandler;
			if ( handler != null )
			{
				handler.postDelayed(new Runnable() {
					public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

					@Override
					public void run() {
						NBSRunnableInstrumentation.preRunMethod(this);
						overlayState = DeviceManager.checkFloatPermission();
						LogHelper.logErrorFormat("after f_permission=" + overlayState );
						// The permission is read again after the delay, since the first read above
						// decides only the delay: 500 ms when not yet granted, 0 when granted.
						if (overlayState == 0)
						{
							readyToPlay(selectedIndex);
						}
						else
							// 没有悬浮权限
							HandlerManager.getInstance().broadcastEmptyMessage(4110);
					}
				}, (overlayState != 0) ?500:0);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		NBSActionInstrumentation.onClickEventEnter(v);
		int id = v.getId();
		if (id == R.id.photo_back_imageView)
		{
			finish();
		}
		else if (id == R.id.photo_title_textView)
		{
			// The popup is created only in the scan-complete case, and this check is the only
			// guard before using it.
			if ( folderMap.size() > 0 )
				folderPopup.showAsDropDown(titleView, 0, 0);
		}
		else if (id == R.id.photo_pattern_ImageView)
		{
			// Toggles between grid and list and then shows the icon for the mode not on screen.
			if (viewMode == R.drawable.bg_video_list)
			{
				switchView(1);
				viewMode = R.drawable.bg_video_chart;
			}
			else
			{
				switchView(0);
				viewMode = R.drawable.bg_video_list;
			}
			patternView.setImageResource(viewMode);
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_list);
		
		// Formatting to a day pattern makes items on the same calendar day produce equal strings,
		// which the list headers rely on.
		dateFormat = new SimpleDateFormat(getText(R.string.data_format_ymd).toString());
		// Dates are bucketed in the device's time zone, and every comparison in the list view uses
		// this same zone.
		dateFormat.setTimeZone(TimeZone.getDefault());
		backView = findViewById(R.id.photo_back_imageView);
		titleView = findViewById(R.id.photo_title_textView);
		patternView = findViewById(R.id.photo_pattern_ImageView);
		documentEmptyView = findViewById(R.id.document_list_empty_view);
		listEmptyView = findViewById(R.id.list_empty_view);
		retryView   = findViewById(R.id.list_retry);
		emptyHintView = findViewById(R.id.empty_file_hint_view);
		retryView.setOnClickListener(new PhotosListClickListener(this));
		chartLayout = findViewById(R.id.ll_photo_chart);
		TextView clickPhotoHintView = findViewById(R.id.click_photo_hint_view);
		chartGrid = findViewById(R.id.photo_chart_gridView);
		stickyListView = findViewById(R.id.sticky_listview_photo_list);
		stickyListView.setShadowVisible(false);
		stickyListView.setFastScrollAlwaysVisible(false);
		backView.setOnClickListener(this);
		titleView.setOnClickListener(this);
		patternView.setOnClickListener(this);
		// The all-photos label doubles as the initial folder key for later folderMap lookups.
		currentKey = getText(R.string.pic_all).toString();
		viewMode = R.drawable.bg_video_list;
		titleView.setText(currentKey + "(0)");
		chartLayout.setVisibility(View.VISIBLE);
		stickyListView.setVisibility(View.GONE);
		// Called last, after every view is bound, because with permission already granted it
		// starts loading immediately.
		checkStoragePermission();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		LogHelper.logMessageWithCaller("mRequestCode="+ requestCode + ", permissions=" + permissions + ", grantResults=" + grantResults);
		
		// Request code 1 matches the one used in checkStoragePermission.
		switch (requestCode) {
			case 1:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					LogHelper.logErrorFormat("获得权限，继续对应的操作");
					
					hasPermission = true;
					MediaUtils.loadPictures(this, folderMap);
				}
				else
				{
					LogHelper.logErrorFormat("未能获得权限，取消该操作但不要让应用退出");
					hasPermission = false;
					// Posted through the handler, so the toast and retry view appear in
					// dispatchMessage rather than here.
					sendEmptyMessage(4399);
				}
				break;
		}
	}
	
	/**
	 * 检查读写权限
	 */
	public void checkStoragePermission() {
		// Only WRITE_EXTERNAL_STORAGE is checked, though both storage permissions are requested
		// when it is missing.
		int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		
		if (permission != PackageManager.PERMISSION_GRANTED) {
			LogHelper.logErrorFormat("We don't have permission so prompt the user");
			
			hasPermission = false;
			
			ActivityCompat.requestPermissions(
					this,
					PERMISSIONS,
					1
			);
		}
		else
		{
			LogHelper.logErrorFormat("We have permission so try again");
			
			hasPermission = true;
			MediaUtils.loadPictures(this, folderMap);
		}
	}
	/**
	 * 检查悬浮权限
	 */
	public void playWithOverlayCheck(int position){
		
		// Plays at once when overlay permission is available; otherwise stores the index and opens
		// settings, and onActivityResult resumes playback.
		overlayState = DeviceManager.checkFloatPermission();
		if (overlayState == 0)
		{
			readyToPlay(position);
		}
		else
		{
			//打开悬浮权限设置页面并提示
			selectedIndex = position;
			Intent overlayPermisionintent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
			overlayPermisionintent.setData(Uri.parse("package:"+ getPackageName()));
			// The result returns to onActivityResult under code 1001.
			startActivityForResult(overlayPermisionintent, 1001);
			Toast.makeText(this, R.string.haveno_float_permission, Toast.LENGTH_SHORT).show();
		}
	}
}
