/*
 * Renders audio channel rows in the home grid on top of HomeResourceAdapter, and changes a row's
 * title styling depending on whether its channel is the one recorded as current. The owner sets
 * playingUuid and playing through the setters, and the next bind reads them. A matching uuid with
 * playing true shows the pause badge and the channel name. A match with playing false shows the
 * loading badge, the wait view and a fixed text, and every other channel row gets the normal look.
 * Tapping the badge reports the row to itemClickListener with a true flag unless editMode is on.
 */
package com.elnoren.mobile.main.home.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class AudioAdapter extends HomeResourceAdapter {

	/**
	 * Uuid of the current channel, compared with equals against each channel's uuid in bindTitle;
	 * null means no row gets the current styling.
	 */
	public String playingUuid;
	/**
	 * Read only for the row whose uuid matches playingUuid: true picks the pause badge, false the
	 * loading badge plus the wait view.
	 */
	public boolean playing;
	/**
	 * Read from resources once and filled with the episode count in bindTitle, e.g. a count of 12
	 * is the single format argument.
	 */
	public String episodeFormat;
	
	public AudioAdapter(Context context, List<IResourceInfo> items) {
		super(context, items, R.layout.audio);
		episodeFormat = context.getString(R.string.episodeCount);
	}
	
	@Override
	public void findViews(View convertView, ViewHolder holder) {
		super.findViews(convertView, holder);
		holder.badgeImage = (ImageView)convertView.findViewById(R.id.ivState);
		holder.badgeView = convertView.findViewById(R.id.pbWait);
	}
	
	@Override
	public void resetViewHolder(ViewHolder holder) {
		// Only the title is reset here: its text is cleared and the add drawable is put behind it.
		holder.titleText.setText("");
		holder.titleText.setBackgroundResource(R.drawable.audio_add);
	}
	
	@Override
	public void bindTitle(ViewHolder holder, IResourceInfo item) {
		super.bindTitle(holder, item);
		if (item instanceof RssChannelInfo) {
			RssChannelInfo channel = (RssChannelInfo)item;
			// A count of zero or less hides the episode line instead of showing a formatted zero.
			if (channel.getEpisode() > 0) {
				holder.episodeText.setVisibility(View.VISIBLE);
				holder.episodeText.setText(String.format(episodeFormat, channel.getEpisode()));
			} else {
				holder.episodeText.setVisibility(View.GONE);
			}
			
			// The null check comes first, so a null playingUuid sends every row to the normal
			// branch without calling equals.
			if (playingUuid == null || !(channel.getUuid().equals(playingUuid))) {
				holder.titleLayout.setBackgroundResource(R.drawable.audio_title_normal);
				holder.badgeImage.setImageResource(R.drawable.audio_normal);
				holder.badgeView.setVisibility(View.GONE);
				// Colors are set again in this branch because row views are recycled, and a view
				// last styled as current would otherwise keep those colors.
				holder.titleText.setTextColor(context.getResources().getColor(R.color.normal_black));
				holder.episodeText.setTextColor(context.getResources().getColor(R.color.normal_gray));
			} else {
				holder.titleLayout.setBackgroundResource(R.drawable.audio_title_paly);
				if (playing) {
					holder.badgeImage.setImageResource(R.drawable.audio_pause);
					holder.badgeView.setVisibility(View.GONE);
					// Set after super.bindTitle, so this text replaces whatever the base wrote;
					// the loading branch below puts a fixed literal there instead.
					holder.titleText.setText(channel.getChannel());
					holder.episodeText.setVisibility(View.VISIBLE);
				} else {
					holder.badgeImage.setImageResource(R.drawable.audio_loading);
					holder.badgeView.setVisibility(View.VISIBLE);
					holder.titleText.setText("\u6b63\u5728\u52a0\u8f7d\uff0c\u7247\u523b\u540e\u5c3d\u4eab\u7545\u542c\u3002");
					holder.episodeText.setVisibility(View.GONE);
				}
				holder.titleText.setTextColor(context.getResources().getColor(com.gartetor.R.color.side_menu_bg));
				holder.episodeText.setTextColor(context.getResources().getColor(com.gartetor.R.color.side_menu_bg));
			}
		}
	}

	@Override
	public void onBindItem(ViewHolder holder, final int index) {
		super.onBindItem(holder, index);
		// A new listener is attached on each bind so the captured index matches the row the
		// recycled view shows now.
		holder.badgeImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				// In edit mode badge taps do nothing.
				if (!editMode) {
					itemClickListener.onItemClick(index, true);
				}
				NBSActionInstrumentation.onClickEventExit();
			}});
	}
	
	@Override
	public void setupTouchListener(View convertView) {
		convertView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				ViewHolder holder = (ViewHolder)v.getTag();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// While pressed, the overlay gets black at alpha 0x80 (about half opacity). UP
					// and CANCEL clear it, and returning false leaves the event for the view's own
					// click handling.
					holder.coverTopImage.setImageDrawable(new ColorDrawable(0x80000000));
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					holder.coverTopImage.setImageResource(android.R.color.transparent);
					break;
				}

				return false;
			}});
	}

	public String getPlayingUuid() {
		return playingUuid;
	}
	
	public boolean isPlaying() {
		return playing;
	}
	
	public void setPlaying(boolean isPlaying) {
		this.playing = isPlaying;
	}
	
	public void setPlayingUuid(String uuid) {
		this.playingUuid = uuid;
	}
}
