/*
 * Fetches a JSON document from the given URL, fills the shared videoSeries from its "video" object
 * when none is set yet, and turns each object in "itemList" into a playlist entry appended to the
 * caller's list. Every entry also copies series-level fields such as id, title, abstract, speaker
 * and cover. The page info returned is always the freshly built one and is never filled from the
 * response.
 */
package com.elnoren.video.player;

import com.elnoren.video.database.ObdeNiaPlayListBean;
import com.elnoren.video.document.VideoSeriesInfo;
import com.gartetor.util.HttpUtil2;
import page.PageInfo2;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonPlayListLoader extends PlayListLoader {

	/**
	 * Page numbers play no part for this loader; every page maps to null.
	 */
	@Override
	public String getPageUrl(int page) {
		return null;
	}

	@Override
	public PageInfo2 parsePlayList(String url, List<ObdeNiaPlayListBean> chapters) {
		// Blocking network call; it runs on the base class's LoadThread, not the UI thread.
		String json = HttpUtil2.get(url);
		PageInfo2 pageInfo = new PageInfo2();
		// A null body ends early with default page info and adds no entries.
		if (json == null) {
			return pageInfo;
		}
		JSONObject obj = null;
		try {
			obj = new JSONObject(json);
			// Only a result of 1 is processed; any other value falls through to the default page
			// info. getInt throws if "result" is missing or not numeric, and the catch below only
			// logs that.
			if (obj.getInt("result") == 1) {
				obj = obj.optJSONObject("msg");
				if (obj == null) {
					return pageInfo;
				}
				// The series is built only when none is held yet, so later loads reuse the first
				// series even for a different URL. A missing "video" object returns before any
				// items are read.
				if (videoSeries == null) {
					JSONObject videoObj = obj.optJSONObject("video");
					if (videoObj == null) {
						return pageInfo;
					}
					videoSeries = new VideoSeriesInfo();
					// optString yields an empty string for a missing key, so absent fields become
					// "" rather than null.
					videoSeries.setSerid(videoObj.optString("videoid"));
					videoSeries.setTitle(videoObj.optString("videoname"));
					videoSeries.setKeywords(videoObj.optString("keyword"));
					videoSeries.setSearchtag(videoObj.optString("searchtag"));
					videoSeries.setInstitution(videoObj.optString("instructors"));
					videoSeries.setKeySpeaker(videoObj.optString("lecturer"));
					videoSeries.setSpeakerPosition(videoObj.optString("position"));
					videoSeries.setSpeakerPhoto(videoObj.optString("lecturercover"));
					videoSeries.setSpeakerIntroduction(videoObj.optString("instructors"));
					videoSeries.setSource(videoObj.optString("source"));
					videoSeries.setAbstracts(videoObj.optString("summary"));
					videoSeries.setCover(videoObj.optString("videocover"));
					videoSeries.setCoverLarge(videoObj.optString("videobigcover"));
				}
				// A missing "itemList" leaves chapters untouched, and non-object elements are
				// skipped.
				JSONArray lists = obj.optJSONArray("itemList");
				if (lists != null) {
					for (int i = 0; i < lists.length(); i++) {
						// obj is reused as the item cursor because the "msg" object is no longer
						// needed past this point.
						obj = lists.optJSONObject(i);
						if (obj == null) {
							continue;
						}
						ObdeNiaPlayListBean chapter = new ObdeNiaPlayListBean();
						chapter.setnCurrentPlay(1);
						chapter.setnCurrentPlayTime(0);// 指示文件视频当前播放时间
						chapter.setnVideoType(1);
						chapter.setStrM3u8Url(obj.optString("muepath"));// 指示视频文件的存放地址
						chapter.setStrVideoId(obj.optString("dxid"));// 指示视频文件的ID;
						chapter.setStrSeriesId(videoSeries.getSerid());// 指示视频分集文件的源文件ID;
						chapter.setStrVideoFileName(obj.optString("itemname"));// 指示视频文件的文件名
						chapter.setStrVideoName(videoSeries.getTitle());// 指示视频的名字
						chapter.setStrVideoRemoteUrl(obj.optString("mpepath"));// 指示视频文件的下载地址
						chapter.setStrAbstract(videoSeries.getAbstracts());// 指示视频简介
						chapter.setStrSpeaker(videoSeries.getKeySpeaker());// 指示视频演讲者
						chapter.setStrRemoteCoverUrl(videoSeries.getCover());// 指示封面远程地址
						chapters.add(chapter);
					}
				}
			}
		} catch (Exception e) {
			// Parse failures are only logged; entries added before the failure stay in chapters
			// and are still delivered by the caller.
			e.printStackTrace();
		}
		return pageInfo;
	}
}
