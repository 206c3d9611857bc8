/*
 * Runs the listener callback on the looper of the thread that built the loader, passing msg.arg1
 * and msg.arg2 as page and total; null or empty lists and a missing listener drop the message.
 */
package com.elnoren.video.player;

import android.os.Handler;
import android.os.Message;

import com.elnoren.video.database.ObdeNiaPlayListBean;

import java.util.List;

@SuppressWarnings("unchecked")
final class PlayListHandler extends Handler {
	final PlayListLoader outer;

	PlayListHandler(PlayListLoader outer) {
		this.outer = outer;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0 && msg.obj != null && outer.getPlayListListener() != null) {
			List<ObdeNiaPlayListBean> bookChapters = (List<ObdeNiaPlayListBean>) msg.obj;
			if (bookChapters.size() > 0) {
				outer.getPlayListListener().onPlayListLoaded(bookChapters, outer.getVideoSeries(), msg.arg1, msg.arg2);
			}
		}
	}
}
