/*
 * Turns a list of SharedData records into rows showing a cover image, user name, operation text,
 * time and title. getView reuses rows through a view holder and fills them in that order.
 * loadCover first shows a default image, then loads from a local cache file when one exists,
 * otherwise from the URI, saving a freshly loaded bitmap to the cache path. A tap on the user name
 * goes to the SharedDataClickListener when one is set.
 */
package com.elnoren.mobile.attention.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attention.model.SharedData;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;

import resource.cache.CacheFileUtil;
import image.ImageLoadingListener2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SharedDataAdapter extends BaseAdapter {
	public int layoutId = R.layout.shareddata_list_item;
	public Context context;
	public List<SharedData> dataList;
	
	public com.gartetor.loader.SSImageLoader imageLoader = com.gartetor.loader.SSImageLoader.getInstance();
	public SharedDataClickListener listener;
	public static final int THUMB_WIDTH = 74;
	public static final int THUMB_HEIGHT = 84;

	public SharedDataAdapter(Context context, List<SharedData> dataList) {
		super();
		this.context = context;
		this.dataList = dataList;
	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SharedDataViewHolder viewHolder;
		if(convertView==null){
			viewHolder = new SharedDataViewHolder();
			// With a null parent, the root layout params from the XML are not applied.
			convertView = LayoutInflater.from(context).inflate(layoutId, null);
			
			viewHolder.cover = (ImageView)convertView.findViewById(R.id.ivData);
			viewHolder.userName = (TextView)convertView.findViewById(R.id.tvUserName);
			viewHolder.operation = (TextView)convertView.findViewById(R.id.tvOpera);
			viewHolder.time = (TextView)convertView.findViewById(R.id.tvTime);
			viewHolder.dataTitle = (TextView)convertView.findViewById(R.id.tvDataTitle);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (SharedDataViewHolder) convertView.getTag();
		}
		
		// Declared final so the click listener below can capture it.
		final SharedData data = dataList.get(position);
		loadCover(viewHolder.cover, data.getCover());
		viewHolder.userName.setText(data.getUname());
		viewHolder.operation.setText(data.getActionStr());
		viewHolder.time.setText(formatTime(data.getInsertTime()));
		viewHolder.dataTitle.setText(data.getTitle());
		// Only the user-name view is wired, and it reports the whole data item, not a user id.
		viewHolder.userName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onDataClick(data);
				}
			}
		});
		return convertView;
	}

	/**
	 * Uses the same rule as the other adapter: the year is dropped when the date falls in the
	 * current year by the default time zone.
	 */
	public final String formatTime(long insertTime) {
		String showTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(insertTime)).toString();
		String year = Calendar.getInstance().get(Calendar.YEAR)+"";
		if(showTime.startsWith(year)){
			showTime = new SimpleDateFormat("MM-dd HH:mm").format(new Date(insertTime)).toString();
		}
		return showTime;
	}
	
	public final void loadCover(final ImageView ivImage, String cover) {
		// The default is set first, so a recycled row never keeps an earlier cover while loading
		// or when the cover is empty.
		ivImage.setImageResource(com.gartetor.R.drawable.ic_elnoren_default);
		if(StringUtils3.isEmpty(cover)){
			return;
		}
		final String imageUri = cover;
		// The cache file path is derived from the remote URI, so the same URI maps to the same
		// file.
		final String cachePath = CacheFileUtil.getImagePath(imageUri);
		// Final so the anonymous loading listener can read it.
		final boolean cached;
		File cacheFile = new File(cachePath);
		//有本地缓存时直接加载缓存文件
		if(cacheFile.exists()){
			cover = Uri.fromFile(cacheFile).toString();
			cached = true;
		}else{
			cached = false;
		}
		
		imageLoader.displayImage(cover, ivImage, null, new ImageLoadingListener2() {
			@Override
			public void onComplete(String imageUri, View view, final Bitmap loadedImage) {
				// Saves only a successful load that came from the remote URI; images read from the
				// cache are not written back.
				if(loadedImage != null){
					if(!cached){
						ImageLoader2.saveBitmap(loadedImage, cachePath);
					}
				}
			}
			
		}, null);
	}
	
	/**
	 * Copies the bitmap into a new ARGB_8888 bitmap of the same size and strokes a 2-pixel grey
	 * rectangle around the canvas clip bounds. The source bitmap is left unchanged.
	 */
	public final Bitmap addBorder(Bitmap source){
		Bitmap drawingBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(drawingBitmap);
		canvas.drawBitmap(source, 0, 0, null);
		
		Paint paint = new Paint();
		paint.setColor(Color.parseColor("#d9d9d9"));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		canvas.drawRect(canvas.getClipBounds(), paint);
		
		return drawingBitmap;
	}
	
	public void setListener(SharedDataClickListener listener) {
		this.listener = listener;
	}

	public interface SharedDataClickListener{
		public void onDataClick(SharedData data);
	}
	
	public class SharedDataViewHolder {
		public ImageView cover;
		public TextView userName;
		public TextView operation;
		public TextView time;
		public TextView dataTitle;
		public TextView extraText;
	}
}
