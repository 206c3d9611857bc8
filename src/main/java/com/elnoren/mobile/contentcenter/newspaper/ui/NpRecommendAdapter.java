/*
 * Adapts a list of channels to rows showing a cover image and the channel name. getView creates or
 * reuses a tagged holder and hands it to bindView. bindView tries the local image cache first;
 * otherwise it starts a download that writes the image to the cache and shows it if the row still
 * belongs to the same URL.
 */
package com.elnoren.mobile.contentcenter.newspaper.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.gartetor.util.ImageLoader2;

import image.ImageLoadingListener2;
import resource.cache.CacheFileUtil;

import java.util.List;

public class NpRecommendAdapter extends BaseAdapter {
	public List<RssChannelInfo> channelList;
	public com.gartetor.loader.SSImageLoader imageLoader = com.gartetor.loader.SSImageLoader.getInstance();
	public LayoutInflater inflater;

	public NpRecommendAdapter(Context context, List<RssChannelInfo> rssChannels) {
		super();
		channelList = rssChannels;
		inflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return channelList.size();
	}

	@Override
	public Object getItem(int position) {
		return channelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecommendViewHolder viewHolder = null;
		// Only a new row is inflated and tagged with a holder; a recycled row gets its holder back
		// from the tag.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.np_recomment_fragment_layout, null);
			viewHolder = new RecommendViewHolder();
			viewHolder.coverView = (ImageView)convertView.findViewById(R.id.ivCover);
			viewHolder.nameView = (TextView)convertView.findViewById(R.id.tvName);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (RecommendViewHolder)convertView.getTag();
		}
		final RecommendViewHolder holder = viewHolder;
		bindView(holder, position);
		return convertView;
	}
	
	/**
	 * Must run on every bind, including recycled rows, because it resets the name, the URL tag and
	 * the cover.
	 */
	public final void bindView(final RecommendViewHolder holder, int position) {
		final RssChannelInfo rssChannelInfo = channelList.get(position);
		holder.nameView.setText(rssChannelInfo.getChannel());
		// The URL tag is set before any loading so that the download callback can tell whether
		// this view was rebound to another channel meanwhile.
		holder.coverView.setTag(rssChannelInfo.getImgUrl());
		final String cachePath = CacheFileUtil.getImagePath(rssChannelInfo.getImgUrl());
		Bitmap bmp = imageLoader.loadLocalImageSync(cachePath);
		if (bmp != null) {
			holder.coverView.setImageBitmap(bmp);
		} else {
			// On a miss, the download callback sets the image on the holder captured now, but only
			// if the view's tag still names this URL, so a recycled row keeps its own cover.
			imageLoader.loadImage(rssChannelInfo.getImgUrl(), new ImageLoadingListener2() {
				@Override
				public void onComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage != null) {
						if (rssChannelInfo.getImgUrl() != null && rssChannelInfo.getImgUrl().equals(holder.coverView.getTag())) {
							holder.coverView.setImageBitmap(loadedImage);
						}
						// Saved to the cache whether or not the row still matches, so the next
						// bind of this channel finds it locally.
						ImageLoader2.saveBitmap(loadedImage, cachePath);
					}
				}
			});
		}
	}

	public class RecommendViewHolder {
		public ImageView coverView;
		public TextView nameView;
	}
}
