/*
 * Keeps one shared ExtendVideoPlayer and the activity that owns it, and creates and configures a
 * new player when playback is requested from a different activity. play sets decoder options on
 * the player's IjkVideoManager. setupPlayer then builds a VideoItem through buildVideoItem, shows
 * the player controls and starts, then pauses, playback. release drops the player, the host and
 * the singleton together.
 */
package com.elnoren.mobile.player.attachment;

import android.app.Activity;
import android.view.View;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.player.ExtendVideoPlayer;
import com.elnoren.videoplayer.playermanager.IjkVideoManager;
import com.gartetor.util.StringUtils3;

import media.PlayerOption;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayerManager {
	
	// 这里记录是哪一个 Activity 在播放视频.
	public Activity hostActivity = null;
	/**
	 * Created lazily by getInstance and cleared by release, so the first getInstance after release
	 * returns a fresh manager.
	 */
	public static VideoPlayerManager instance;
	public ExtendVideoPlayer player;

	public static VideoPlayerManager getInstance() {
		if(instance == null) {
			instance = new VideoPlayerManager();
		}
		return instance;
	}
	
	public void release() {
		player = null;
		hostActivity = null;
		instance = null;
	}
	
	/**
	 * The HD entry always takes value as its url. An SD entry is added only when urlSd is
	 * non-empty, so the clarity list has one or two items, with HD first.
	 */
	public final VideoItem buildVideoItem(Activity context, String value, String videoName, String urlHd, String urlSd) {
		VideoItem item = new VideoItem();
		VideoAddress address = new VideoAddress();
		List<ClarityItem> list = new ArrayList<ClarityItem>();
		ClarityItem itemHd = new ClarityItem();
		itemHd.setType("HD");
		itemHd.setUrl(value);
		itemHd.setClarityString(context.getString(R.string.clarity_HD));
		list.add(itemHd);

		if(!StringUtils3.isEmpty(urlSd)) {
			ClarityItem itemSd = new ClarityItem();
			itemSd.setType("SD");
			itemSd.setUrl(urlSd);
			itemSd.setClarityString(context.getString(R.string.clarity_SD));
			list.add(itemSd);
		}

		address.setCarityList(list);
		item.setAddress(address);
		item.setName(videoName);
		return item;
	}

	public ExtendVideoPlayer getPlayer() {
		return player;
	}
    
	public void play(Activity context, String address, String urlHd, String urlSd, String urlMd, Attachment mAttachment) {
		// Only the first call, or a call from another activity, builds a player; calling play
		// again from the same activity does nothing, even with other urls. player is tested first,
		// so hostActivity is dereferenced only when a player exists.
		if(player == null || !hostActivity.equals(context)) {
			player = new ExtendVideoPlayer(context);
            /*设置播放器选项*/
			IjkVideoManager emanager = (IjkVideoManager) player.getVideoManager();
			// The six options are appended to the manager's existing list, or to a new one when it
			// has none, before setupPlayer starts playback.
			List<PlayerOption> options = emanager.getOptionModelList();
			if(options == null) {
				options = new ArrayList<PlayerOption>();
			}
			PlayerOption analyzeduration = new PlayerOption(1,"analyzeduration",100);
			PlayerOption packetbuffering = new PlayerOption(4,"packet-buffering",0);
			PlayerOption enableAccurateSeek = new PlayerOption(4,"enable-accurate-seek",1);
			PlayerOption probesize = new PlayerOption(1,"probesize",10240);
			PlayerOption fflags = new PlayerOption(1,"fflags","fastseek");
			PlayerOption framedrop = new PlayerOption(4,"framedrop",1);
			options.add(analyzeduration);
			options.add(packetbuffering);
			options.add(enableAccurateSeek);
			options.add(probesize);
			options.add(fflags);
			options.add(framedrop);
			emanager.setOptionModelList(options);
			
			setupPlayer(context, address, urlHd, urlSd, urlMd, mAttachment);
			hostActivity = context;
		}
	}
	
	public final void setupPlayer(Activity context, String address, String urlHd, String urlSd, String urlMd, Attachment mAttachment) {
		// The title comes from the first present attachment kind, in the order video, cloud-drive
		// file, note video, and stays empty when none is set.
		String videoName = "";
		if (mAttachment.getAtt_video() != null) {
			videoName = mAttachment.getAtt_video().getFileTitle();
		} else if (mAttachment.getAtt_dalnetia() != null) {
			videoName = mAttachment.getAtt_dalnetia().getName();
		} else if (mAttachment.getAtt_noteVideo() != null) {
			videoName = mAttachment.getAtt_noteVideo().getFileTitle();
		}
		VideoItem item = buildVideoItem(context, address, videoName, urlHd, urlSd);
		player.setVideoItem(item, true, item.getName());
		if(!StringUtils3.isEmpty(item.getSubtitleUrl())) {
			player.loadSubtitle(item.getSubtitleUrl());
		}
		player.setDismissControlTime(4000);
		player.getTitleTextView().setVisibility(View.VISIBLE);
		player.getBackButton().setVisibility(View.VISIBLE);
		player.getSpeedButton().setVisibility(View.VISIBLE);
		player.setFullscreenButtonVisibility(View.VISIBLE);
		// startPlay and onPauseVideo run back to back, so this call ends with the player in its
		// paused state.
		player.startPlay();
		player.onPauseVideo();
	}
}
