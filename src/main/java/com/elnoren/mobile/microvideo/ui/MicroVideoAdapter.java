/*
 * Fills a grid of micro-video items and starts playback when a cover is tapped. getView inflates
 * or reuses an item layout, keeps its views in a ViewHolder stored as the tag of both the row and
 * the cover image, and fills them from the MicroVideoInfo at that position. The touch and click
 * handlers read that holder back from the cover's tag. Touch shows or hides an overlay while the
 * cover is pressed, and click passes the holder's video to startVideoPlayer, which copies its
 * fields into two extras and launches the player activity. addVideoInfo and clear2 change the list
 * on the UI thread.
 */
package com.elnoren.mobile.microvideo.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.microvideo.MicroVideoInfo;
import com.elnoren.video.database.ObdeNiaPlayListBean;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.ObdeniaPlayerActivity;
import com.gartetor.loader.SSImageLoader;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.List;

import resource.cache.CacheFileUtil;

@NBSInstrumented
public class MicroVideoAdapter extends BaseAdapter implements
		View.OnClickListener, View.OnTouchListener {

	public FragmentActivity activity;
	/**
	 * Held by reference, not copied, so the caller and this adapter share the same list; getCount
	 * reads its size on every call.
	 */
	public List<MicroVideoInfo> videoInfos;
	public SSImageLoader imageLoader = SSImageLoader.getInstance();

	public MicroVideoAdapter(FragmentActivity activity,
			List<MicroVideoInfo> videoInfos) {
		this.activity = activity;
		this.videoInfos = videoInfos;
	}

	@Override
	public int getCount() {
		return videoInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View layout = convertView;
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// views are looked up once; otherwise the holder saved in the row's tag is reused.
		if (layout == null) {
			holder = new ViewHolder();
			layout = activity.getLayoutInflater().inflate(
					R.layout.tittlevideo_gv_item, parent, false);

			holder.coverView = (ImageView) layout.findViewById(R.id.ivCover);
			holder.coverLayout = layout.findViewById(R.id.rlCover);
			holder.coverTopView = (ImageView) layout
					.findViewById(R.id.ivCoverTop);
			holder.titleView = (TextView) layout.findViewById(R.id.tvTitle);
			holder.playTimeView = (TextView) layout
					.findViewById(R.id.tvPlayTime);
			holder.playLengthView = (TextView) layout
					.findViewById(R.id.tvPlayLength);

			holder.coverView.setOnTouchListener(this);
			// The cover carries the holder as its tag because onTouch and onClick receive only the
			// view, and they need the row's overlay and video.
			holder.coverView.setTag(holder);

			layout.setTag(holder);
		} else {
			holder = (ViewHolder) layout.getTag();
		}

		// Set on every bind, not only when inflating; the listener is this adapter either way.
		holder.coverView.setOnClickListener(this);
		holder.coverView.setTag(holder);

		MicroVideoInfo videoInfo = videoInfos.get(position);
		// Reassigned on each bind because a recycled row may still hold the video of the position
		// it showed before.
		holder.videoInfo = videoInfo;

		Bitmap bitmap = null;
		// The cover is read synchronously from its cache path; if the cover is null or nothing is
		// loaded, the bitmap stays null.
		if (videoInfo.getCover() != null) {
			String imageUrl = CacheFileUtil.getImagePath(videoInfo.getCover());
			bitmap = imageLoader.loadLocalImageSync(imageUrl);
		}
		// Without an image the border background is removed, and setImageBitmap(null) below clears
		// any picture left from a recycled row.
		if (bitmap == null) {
			holder.coverLayout.setBackgroundResource(0);
		} else {
			holder.coverLayout.setBackgroundResource(R.drawable.storke_one_pix);
		}
		holder.coverView.setImageBitmap(bitmap);
		holder.titleView.setText(videoInfo.getVideoName());
		holder.playTimeView.setText(formatPlaytimes(videoInfo));
		holder.playLengthView.setText(videoInfo.getLonger());

		return layout;
	}

	public final String formatPlaytimes(MicroVideoInfo videoInfo) {
		int playtimes = videoInfo.getPlaytimes();
		StringBuffer stringBuffer = new StringBuffer();
		int i = 0;
		while (playtimes > 0) {
			// Digits come off the least significant end, so each is inserted at the front, and
			// after every third digit a comma goes in front only if more digits remain. For
			// example, 1234567 builds 567, then ,567, then ,234,567, then 1,234,567, while 999
			// gives 999 with no leading comma.
			stringBuffer.insert(0, playtimes % 10);
			playtimes = playtimes / 10;

			i++;
			if (i % 3 == 0 && playtimes > 0) {
				stringBuffer.insert(0, ",");
			}
		}
		return stringBuffer.toString();
	}



	/**
	 * Per-row cache of the item's views plus the video currently bound to that row.
	 */
	public class ViewHolder {
		public ImageView coverView;
		public View coverLayout;
		public ImageView coverTopView;
		public TextView titleView;
		public TextView playTimeView;
		public TextView playLengthView;

		public MicroVideoInfo videoInfo;
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v);
		// The holder comes from the cover's tag set in getView, so the video is whichever one was
		// last bound to that row.
		ViewHolder holder = (ViewHolder) v.getTag();
		MicroVideoInfo videoInfo = holder.videoInfo;

		startVideoPlayer(activity, videoInfo);
		NBSActionInstrumentation.onClickEventExit();
	}

	/**
	 * Static so it can launch playback from any Activity, not only through this adapter; it maps
	 * one MicroVideoInfo into both objects the player receives.
	 */
	public static void startVideoPlayer(Activity context,
			MicroVideoInfo videoInfo) {
		VideoSeriesInfo ss = new VideoSeriesInfo();
		// The video's id also fills the series id, here and again in setStrSeriesId below.
		ss.setSerid(videoInfo.getVideodxid() + "");
		ss.setTitle(videoInfo.getVideoName());
		ss.setCover(videoInfo.getCover());
		ss.setAbstracts(videoInfo.getSummary());
		// The same cover URL fills both the normal and the large cover.
		ss.setCoverLarge(videoInfo.getCover());
		ss.setKeywords(videoInfo.getKeyword());
		ss.setKeySpeaker(videoInfo.getAuthor());
		ss.setSpeakerIntroduction(videoInfo.getAuthorIntroductor());
		ss.setPlaytimes(videoInfo.getPlaytimes() + "");

		ObdeNiaPlayListBean videoInfo2ObdeNiaPlayListBean = new ObdeNiaPlayListBean();
		videoInfo2ObdeNiaPlayListBean.setStrAbstract(videoInfo.getSummary());
		videoInfo2ObdeNiaPlayListBean.setStrM3u8Url(videoInfo.getIphoneAddr());
		videoInfo2ObdeNiaPlayListBean.setStrPlayTimes(videoInfo.getPlaytimes()
				+ "");
		videoInfo2ObdeNiaPlayListBean
				.setStrRemoteCoverUrl(videoInfo.getCover());
		videoInfo2ObdeNiaPlayListBean.setStrSpeaker(videoInfo.getAuthor());
		videoInfo2ObdeNiaPlayListBean.setStrVideoId(videoInfo.getVideodxid());
		videoInfo2ObdeNiaPlayListBean.setStrVideoName(videoInfo.getVideoName());
		videoInfo2ObdeNiaPlayListBean
				.setStrVideoRemoteUrl(videoInfo.getPath());
		videoInfo2ObdeNiaPlayListBean.setStrSeriesId(videoInfo.getVideodxid());

		// Both objects travel as Serializable extras under fixed keys, along with flags for video
		// type, tracing, source and module.
		Intent in = new Intent(context, ObdeniaPlayerActivity.class);
		Bundle args = new Bundle();
		args.putSerializable("SeriesInfo", ss);
		args.putSerializable("playListBean", videoInfo2ObdeNiaPlayListBean);
		args.putInt("videoType", 1);
		args.putBoolean("canTraceAfter",true);
		args.putString("from",  "tittlevideo");
		args.putInt("moduleId", 2);
		in.putExtras(args);
		context.startActivity(in);

	}

	/**
	 * Can be called off the UI thread: the add and the notifyDataSetChanged both run later on the
	 * UI thread, so the list changes there together with the refresh.
	 */
	public void addVideoInfo(final MicroVideoInfo recommendInfo) {
		activity.runOnUiThread(new Runnable() {
			public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

			@Override
			public void run() {
				NBSRunnableInstrumentation.preRunMethod(this);
				videoInfos.add(recommendInfo);
				notifyDataSetChanged();
				NBSRunnableInstrumentation.sufRunMethod(this);
			}
		});
	}

	/**
	 * Same pattern as addVideoInfo: it empties the shared list and refreshes the view on the UI
	 * thread.
	 */
	public void clear2() {
		activity.runOnUiThread(new Runnable() {
			public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

			@Override
			public void run() {
				NBSRunnableInstrumentation.preRunMethod(this);
				videoInfos.clear();
				notifyDataSetChanged();
				NBSRunnableInstrumentation.sufRunMethod(this);
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		ViewHolder holder = (ViewHolder) v.getTag();
		// The overlay shows while the cover is pressed and hides again on release or cancel.
		if (action == MotionEvent.ACTION_DOWN) {
			holder.coverTopView.setVisibility(View.VISIBLE);
		} else if (action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL) {
			holder.coverTopView.setVisibility(View.GONE);
		}
		// Returning false leaves the event unconsumed, so the click listener still receives the
		// tap.
		return false;
	}

}
